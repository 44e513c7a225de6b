/*
 * Declares a module manager that answers support queries, routes page calls by module name and
 * releases its modules.
 */
package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * The module manager behind YYJSInterface.
 */
interface IApiModuleManager2 : ISupportApi {

    fun release()

    fun invoke(moduleName: String, method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult?
}
