package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * Like IApiModule, but each call carries the bound object whose per-object state it uses.
 */
interface IBindApiModule {

    /**
     * get BindApiModule name
     */
    fun moduleName(): String

    /**
     * execute the method
     * @param method execute method
     * @param param params
     * @param callback call back
     */
    fun invoke(any: Any, method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult?

    /**
     * release, need to release the resources
     */
    fun release(any: Any)
}
