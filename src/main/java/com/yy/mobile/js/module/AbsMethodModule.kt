/*
 * Dispatches JavaScript method calls: each instance looks up its own runtime class in
 * JSClassesInfoCache once, and invoke passes the method, parameter, callback and the instance
 * itself to that cached entry.
 */
package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * 通过[JSClassesInfoCache]中缓存的类信息分发方法调用
 */
abstract class AbsMethodModule : IApiModule {


    private val mCallbackInfo = JSClassesInfoCache.getInfo(this.javaClass)


    override fun invoke(method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult {
        val invokeResult = IApiModule.JsInvokeResult()
        if (method.isNullOrEmpty()) {
            return invokeResult
        }
        // If there is no cached entry or it returns null, the fresh result goes back unchanged.
        val invoke = mCallbackInfo?.invoke(method, param, callback, this)
        if (invoke != null) {
            invokeResult.invokeSupport = invoke.first
            invokeResult.invokeResult = invoke.second
        }
        return invokeResult
    }


    override fun release() {

    }
}
