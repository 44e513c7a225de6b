/*
 * Binds itself as the host object to the named module's binders when constructed, forwards calls
 * through them, and detaches on release.
 */
package com.yy.mobile.js

import com.yy.mobile.util.javascript.apiModule.IApiModule

class JsModuleFinder(private val moduleName: String) {

    init {
        JsBinders.injectModule(this, moduleName)
    }

    operator fun invoke(method: String?, param: String?, callback: IApiModule.IJSCallback?, jsApiParam: JsApiParam?): String? = JsBinders.invoke(this, moduleName, method, param, callback, jsApiParam)

    fun release() {
        JsBinders.release(this, moduleName)
    }
}
