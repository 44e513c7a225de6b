/*
 * Declares the lifecycle of a JavaScript bridge: create registers it on a WebView under one or
 * more names, release removes it, and modules are added or removed by name in between.
 */
package com.yy.mobile.js.webapi

import com.yy.mobile.util.javascript.apiModule.IApiModule

interface JavascriptApi {
    /**
     * 在创建一个WebView 的时候，我们需要addJavascriptInterface。
     * 然后这里是用的名字是： AndroidJSInterfaceV2
     */
    fun create()
    fun create(projectName: List<String>)

    /**
     * 在销毁一个WebView 的时候，我们需要removeJavascriptInterface。
     * 然后这里是用的名字是： AndroidJSInterfaceV2
     */
    fun release()
    fun release(projectName: List<String>)

    /**
     * 添加并启动一个Module
     */
    fun addApiModule(module: IApiModule)
    /**
     * 移除一个Module
     */
    fun removeApiModule(moduleName: String)
}
