/*
 * Exposes one object to page scripts as a JavaScript interface. Pages call invoke, which looks up
 * a module in an ApiModuleManager and returns the module's synchronous result as a string. When
 * the page passes a callback name, the module receives an IJSCallback whose calls are posted to
 * the main thread and run in the page as YYApiCore.invokeWebMethod. create must run before pages
 * can reach invoke, and release both removes the interface names and releases the manager.
 */
package com.yy.mobile.util.javascript

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.WebView

import com.google.gson.Gson
import com.yy.mobile.js.javascriptUrl
import com.yy.mobile.js.webapi.JavascriptApi
import com.yy.mobile.js.webapi.WebViewApi
import com.yy.mobile.util.javascript.apiModule.ApiModuleManager
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.javascript.apiModule.INewJSCallback

import tv.athena.klog.api.KLog

/**
 * 把webview作为web到Android的call通道。
 */
open class JavascriptInterface(private val webViewApi:WebViewApi) : JavascriptApi {
	private val v2ApiModuleManager = ApiModuleManager()
	/** 主线程 */
	private val mtHandler = Handler(Looper.getMainLooper())

	override fun create() {
		KLog.i(TAG, "addJavascriptInterface: $JAVA_SCRIPT_INTERFACE_V2")
		webViewApi.addJavascriptInterface(this, JAVA_SCRIPT_INTERFACE_V2)
	}

	override fun create(projectName: List<String>) {
		KLog.i(TAG, "addJavascriptInterface: $projectName")
		// The same object is registered under every given name, so each name reaches the same
		// modules.
		projectName.forEach { webViewApi.addJavascriptInterface(this, it) }
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	override fun release() {
		webViewApi.removeJavascriptInterface(JAVA_SCRIPT_INTERFACE_V2)
		KLog.i(TAG, "removeJavascriptInterface: $JAVA_SCRIPT_INTERFACE_V2")
		v2ApiModuleManager.release()
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	override fun release(projectName: List<String>) {
		KLog.i(TAG, "removeJavascriptInterface: $projectName")
		projectName.forEach { webViewApi.removeJavascriptInterface(it) }
		// The whole manager is released even when only some of the names are removed.
		v2ApiModuleManager.release()
	}

	override fun addApiModule(module: IApiModule) {
		v2ApiModuleManager.addModule(module)
	}

	override fun removeApiModule(moduleName: String) {
		// The module is released before it is dropped; an unknown name skips the release but still
		// calls remove.
		v2ApiModuleManager.getModule(moduleName)?.release()
		v2ApiModuleManager.removeModuleByName(moduleName)
	}

	@android.webkit.JavascriptInterface
	@SuppressLint("JavascriptInterface")
	fun invoke(module: String, name: String, parameters: String, callback: String?): String {
		try {
			KLog.i(TAG, "invoke module = $module, name = $name, param = $parameters")
			v2ApiModuleManager.getModule(module)?.let { aModule ->
				val result = aModule.invoke(name, parameters, genJSCallback(callback))
				if (!result.invokeSupport) {
					KLog.e(TAG, "not invokeSupport module %s name %s params %s callback %s result %s", module, name, parameters, callback, result)
				}
				// An empty or null result becomes "{}" so that this path returns JSON text.
				if ("" == result.invokeResult || result.invokeResult == null) {
					result.invokeResult = "{}"
				}
				return result.invokeResult!!
			}
		} catch (e: Throwable) {
			KLog.e(TAG, "invoke module = $module, name = $name, parameters = $parameters, error happen e = $e", e)
		}
		// Reached when no module has that name or when anything above threw.
		return Gson().toJson(ResultData(-1))
	}

	private fun invokeJSCallback(cbName: String, jsonParam: String) {
		mtHandler.post {
			webViewApi.getWebView()?.let { webView ->
				try {
					// jsonParam is inserted verbatim as the argument of JSON.parse in the page.
					val invokeStr = String.format(INVOKE_WEB_METHOD, escapeJsStringContent(cbName), jsonParam)
					KLog.i(TAG, "invokeJSCallback : %s", invokeStr)
					webView.loadUrl(javascriptUrl(invokeStr))
				} catch (e: Throwable) {
					KLog.e(TAG, "$e")
				}
			}
		}
	}

	private fun invokeJSCallbackWithOutJsonParse(cbName: String, jsonParam: String) {
		mtHandler.post {
			webViewApi.getWebView()?.let {webView ->
				try {
					val invokeStr = String.format(INVOKE_WEB_METHOD_WITHOUT_JSON_PARSE, escapeJsStringContent(cbName), jsonParam)
					// evaluateJavascript exists only from API 19 on, so older versions run the
					// script as a javascript: URL. A throw from evaluateJavascript also falls back
					// to loadUrl.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						webView.loadUrl(javascriptUrl(invokeStr))
					} else {
						try {
							// The javascript: prefix stays in the script, where JavaScript reads
							// it as a statement label.
							webView.evaluateJavascript(invokeStr, null)
						} catch (e: Throwable) {
							KLog.e(TAG, "$e")
							webView.loadUrl(javascriptUrl(invokeStr))
						}
					}
				} catch (e: Throwable) {
					KLog.e(TAG, "$e")
				}
			}
		}

	}

	/**
	 * 把字符串转义为可放入JS单引号字符串字面量中的内容。
	 */
	private fun escapeJsStringContent(value: String): String {
		val json = Gson().toJson(value)
		return json.substring(1, json.length - 1).replace("%", "\\u0025")
	}

	private fun genJSCallback(callbackName: String?): IApiModule.IJSCallback? {
		// A null or empty name gives no callback, so the module has no way to answer later.
		return if (callbackName.isNullOrEmpty()) {
			null
		} else {
			object : INewJSCallback {
				override fun invokeCallback(param: String) = invokeJSCallback(callbackName, param)
				override fun invokeCallbackWithoutJsonParse(param: String) = invokeJSCallbackWithOutJsonParse(callbackName, param)
			}
		}
	}

	companion object {
		private const val TAG = "JavascriptInterface"
		const val JAVA_SCRIPT_INTERFACE_V2 = "AndroidJSInterfaceV2"
		const val INVOKE_WEB_METHOD = "javascript:try{window.YYApiCore.invokeWebMethod('%s',JSON.parse(%s))}catch(e){if(console)console.log(e)}"
		const val INVOKE_WEB_METHOD_WITHOUT_JSON_PARSE = "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s)}catch(e){if(console)console.log(e)}"
	}
}
