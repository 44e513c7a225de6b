/*
 * A per-module binder that injects and releases a host object and dispatches method calls by name.
 */
package com.yy.mobile.js

import com.yy.mobile.util.javascript.apiModule.IApiModule

interface JsBinder {

    fun inject(any: Any)

    fun invoke(any: Any, method: String?, param: String?, callback: IApiModule.IJSCallback?, jsParam: JsApiParam?): String?

    fun release (any: Any)

    fun contains(method: String?): Boolean

    // 获取注册的插件名
    fun getModuleName(): String
}
