/*
 * Bridges JavaScript in a WebView to native API modules and sends their answers back into the
 * page. initialize registers this object on the WebView under Const.JAVA_SCRIPT_INTERFACE_V2 and
 * creates the ApiModuleManagerV2, so addApiModule, removeApiModule and invoke do nothing useful
 * before it runs. release removes the interface, releases the manager and sets a flag that stops
 * later callbacks. invoke passes the module, method, parameters and an optional callback wrapper
 * to the manager and returns its result string at once. A module that answers later goes through
 * the wrapper: the answer is posted to the main thread, checked against the host Activity's state,
 * built into a JavaScript snippet and run in the WebView.
 */
package com.yy.mobile.js

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson
import com.yy.mobile.js.module.ApiModuleManagerV2
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.javascript.apiModule.INewJSCallback
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import tv.athena.klog.api.KLog

open class YYJSInterface(wv: WebView) {

    companion object {
        private const val TAG = "YYJSInterface"
    }

    /**
     * The WebView is held weakly, so every access goes through webView, which turns null once the
     * view is collected; the calls on it then do nothing.
     */
    private val mWebViewRef = WeakReference<WebView>(wv)

    protected val mMainThreadTool: ToMainThread = ToMainThread()
    protected var v2ApiModuleManager: ApiModuleManagerV2? = null
    /**
     * release sets this and initialize clears it. preCheckloadUrl reads it on the main thread so
     * that callbacks arriving after release are dropped.
     */
    private val isRelease: AtomicBoolean = AtomicBoolean(false)

    protected val webView: WebView?
        get() = mWebViewRef.get()

    /**
     * @param param JsApiParam回调
     */
    @SuppressLint("AddJavascriptInterface")
    open fun initialize(param: (() -> JsApiParam)? = null) {
        KLog.i(TAG, "addJavascriptInterface: ${Const.JAVA_SCRIPT_INTERFACE_V2}")
        webView?.addJavascriptInterface(this, Const.JAVA_SCRIPT_INTERFACE_V2)
        // The lambda, if given, is called once here, and the manager gets its JsApiParam, or null
        // when no lambda is passed.
        v2ApiModuleManager = ApiModuleManagerV2(param?.invoke())
        isRelease.set(false)
    }

    open fun release() {
        webView?.removeJavascriptInterface(Const.JAVA_SCRIPT_INTERFACE_V2)
        KLog.i(TAG, "removeJavascriptInterface: ${Const.JAVA_SCRIPT_INTERFACE_V2}")
        v2ApiModuleManager?.release()
        isRelease.set(true)
    }

    open fun addApiModule(module: IApiModule) {
        v2ApiModuleManager?.addApiModule(module)
    }

    open fun removeApiModule(moduleName: String) {
        v2ApiModuleManager?.removeApiModuleByName(moduleName)
    }

    /**
     * JavaScript calls this through the registered interface, and YYJSInterfaceAdapter calls it
     * with callback names prefixed by IDENTIFY. Any Throwable, including the one thrown when the
     * manager is null, ends in the serialized ResultData(-1).
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    open fun invoke(module: String, name: String, parameters: String, callback: String?): String {
        try {
            KLog.i(TAG, "invoke module = $module, name = $name, param = $parameters")
            val cb = genJSCallback(callback)
            val result = v2ApiModuleManager?.invoke(module, name, parameters, cb)
            if(null != result) {
                if (!result.invokeSupport) {
                    KLog.e(
                        TAG,
                        "not invokeSupport module %s name %s params %s callback %s result %s",
                        module,
                        name,
                        parameters,
                        callback,
                        result
                    )
                    // A module that reports invokeSupport false still has its invokeResult
                    // returned below. The wrapper passed here is null when no callback name was
                    // given.
                    callbackJsNotMatch(cb)
                }
                // A null or empty result becomes "{}", so the caller always receives JSON object
                // text.
                if (result.invokeResult == "" || result.invokeResult == null) {
                    result.invokeResult = "{}"
                }
                return result.invokeResult
            }else{
                // This is thrown only to reach the catch below, so a missing manager returns the
                // same error JSON as a failing module.
                throw RuntimeException("can not invoke apiModule")
            }
        } catch (e: Throwable) {
            KLog.e(
                TAG,
                "invoke module = $module, name = $name, parameters = $parameters, error happen e = $e",
                e
            )
        }
        return jsGson.toJson(ResultData(-1))
    }

    /**
     * @param cbName js函数名
     * @param jsonParam 要求是json字符串
     */
    private fun invokeJSCallback(cbName: String, jsonParam: String) {
        // Modules may call back from any thread. The work is posted because WebView methods must
        // run on the UI thread.
        mMainThreadTool.run(Runnable {
            try {
                if (preCheckloadUrl(cbName)) {
                    return@Runnable
                }
                val invokeStr = genInvokeStr(cbName, jsonParam, true)
                KLog.i(TAG, "invokeJSCallback : %s", invokeStr)
                webView?.loadUrl(javascriptUrl(invokeStr))
            } catch (e: Throwable) {
                KLog.e(TAG, "$e")
            }
        })

    }

    private fun invokeJSCallbackWithOutJsonParse(cbName: String, jsonParam: String) {
        mMainThreadTool.run(Runnable {
            try {
                if (preCheckloadUrl(cbName)) {
                    return@Runnable
                }
                val invokeStr = genInvokeStr(cbName, jsonParam, false)
                // evaluateJavascript exists only from API 19, so older devices use a javascript:
                // URL. Newer ones fall back to loadUrl if evaluateJavascript throws.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    webView?.loadUrl(javascriptUrl(invokeStr))
                } else {
                    try {
                        webView?.evaluateJavascript(invokeStr, null)
                    } catch (e: Throwable) {
                        KLog.e(TAG, "$e")
                        webView?.loadUrl(javascriptUrl(invokeStr))
                    }
                }
            } catch (e: Throwable) {
                KLog.e(TAG, "$e")
            }
        })
    }

    private fun genJSCallback(callbackName: String?): IApiModule.IJSCallback? {
        // A null or empty name yields no wrapper, so the module receives a null callback.
        if (callbackName != null && callbackName.isNotEmpty()) {
            return object : INewJSCallback {
                override fun invokeCallback(param: String) {
                    invokeJSCallback(callbackName, param)
                }

                override fun invokeCallbackWithoutJsonParse(param: String) {
                    invokeJSCallbackWithOutJsonParse(callbackName, param)

                }
            }
        }
        return null
    }

    /**
     * Names carrying IDENTIFY come from YYJSInterfaceAdapter's URL route. All others are sent to
     * window.YYApiCore.invokeWebMethod.
     */
    private fun genInvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        //H5调用原生提供的jsbridgeSDK封装公共方法
        return if (cbName.startsWith(YYJSInterfaceAdapter.IDENTIFY)) {
            genCommonH5InvokeStr(cbName, jsonParam, needParseJson)
        } else {
            //H5调用原生旧版本YYJSInterface提供的接口，老接口兼容方法
            genYYH5InvokeStr(cbName, jsonParam, needParseJson)
        }
    }

    private fun genYYH5InvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        KLog.d(TAG, "genYYH5InvokeStr. cb: $cbName, param: $jsonParam, needParseJson: $needParseJson")
        val parseArg = if (needParseJson) {
            "javascript:try{window.YYApiCore.invokeWebMethod(%s,JSON.parse(%s))}catch(e){if(console)console.log(e)}"
        } else {
            "javascript:try{window.YYApiCore.invokeWebMethod(%s,%s)}catch(e){if(console)console.log(e)}"
        }
        // Only cbName is quoted; jsonParam is placed into the script exactly as given.
        return String.format(parseArg, quoteJsString(cbName), jsonParam)
    }

    private fun genCommonH5InvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        KLog.d(TAG, "genCommonH5InvokeStr. cb: $cbName, param: $jsonParam, needParseJson: $needParseJson")
        val parseArg = if (needParseJson) {
            "javascript:try{var p=%s.split('.'),o=window;for(var i=0;i<p.length-1;i++)o=o[p[i]];o[p[p.length-1]](JSON.parse(%s))}catch(e){if(console)console.log(e)}"
        } else {
            "javascript:try{var p=%s.split('.'),o=window;for(var i=0;i<p.length-1;i++)o=o[p[i]];o[p[p.length-1]](%s)}catch(e){if(console)console.log(e)}"
        }
        // After the prefix is removed, the name is a dotted path that the script walks from
        // window. For "a.b.cb", p is ["a","b","cb"], the loop reaches window.a.b, and then its cb
        // member is called. In both modes the payload first passes through wrapResultData.
        return String.format(parseArg, quoteJsString(cbName.removePrefix(YYJSInterfaceAdapter.IDENTIFY)), wrapResultData(jsonParam))
    }

    private fun quoteJsString(value: String): String {
        return JSONObject.quote(value).replace("%", "\\u0025")
    }

    /**
     * Payloads that already have code, msg and data are returned unchanged. Anything else becomes
     * ResultData.data, and the result is quoted as a JS string literal, so JSON.parse gets a
     * string. Single quotes are stripped before parsing. If Gson also fails, the exception
     * reaches the caller's catch.
     */
    private fun wrapResultData(jsonParam: String): String {
        val gson = Gson()
        // The quote-stripped copy is used only for parsing. A payload that already has code, msg
        // and data comes back with its quotes intact.
        val jsonParamWithoutQuote = jsonParam.replace("'", "")
        val resultData = ResultData()
        try {
            val jsonObj = JSONObject(jsonParamWithoutQuote)
            if (jsonObj.has("code") &&
                jsonObj.has("msg") &&
                jsonObj.has("data")) {
                KLog.d(TAG,"genCommonH5InvokeStr-legal result $jsonParam")
                return jsonParam
            } else {
                resultData.data = gson.fromJson(jsonParamWithoutQuote, Any::class.java)
            }
        } catch (e: Exception) {
            KLog.d(TAG,"genCommonH5InvokeStr-catchException ${e.localizedMessage}")
            // Text that is not a JSON object, such as an array or a bare number, lands here and is
            // parsed by Gson instead.
            resultData.data = gson.fromJson(jsonParamWithoutQuote, Any::class.java)
        }
        return quoteJsString(gson.toJson(resultData)).also {
            KLog.d(TAG,"genCommonH5InvokeStr-wrapResultData: $it")
        }
    }

    /**
     * A true result means the callback is dropped. That happens when the WebView is gone or its
     * context is not an Activity, when the Activity is finishing or destroyed, or after release.
     */
    private fun preCheckloadUrl(callbackName: String): Boolean {
        val activity = webView?.context as? Activity

        if (activity != null) {
            KLog.i(
                TAG, "$activity cbName: $callbackName," +
                        "isFinishing: ${activity.isFinishing}, isDestory:${activity.isDestroyed}, " +
                        "webview isRelease: ${isRelease.get()}"
            )
            return activity.isFinishing || activity.isDestroyed || isRelease.get()
        }
        return true
    }
}
