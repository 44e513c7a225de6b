package com.yy.mobile.js.example

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.duowan.mobile.jsannotation.JsModuleMethod
import com.yy.mobile.js.YYJSInterface
import com.yy.mobile.js.YYJSInterfaceAdapter
import com.yy.mobile.js.module.AbsMethodModule
import com.yy.mobile.util.javascript.apiModule.IApiModule

/** An app screen: a WebView whose page can call the "greeter" module. */
class ExampleActivity : Activity() {

    class GreeterModule : AbsMethodModule() {
        override fun moduleName() = "greeter"

        /**
         * Answers synchronously: the JSON string is returned to the page as it is.
         */
        @JsModuleMethod("hello")
        fun hello(name: String) = "{\"greeting\":\"hello $name\"}"

        @JsModuleMethod("helloLater")
        fun helloLater(name: String, callback: IApiModule.IJSCallback) {
            // The reply is a JS string literal holding JSON, which the page's JSON.parse reads.
            callback.invokeCallback("'{\"greeting\":\"hello later $name\"}'")
        }
    }

    /**
     * Left public so ExampleRun can reach the WebView of the activity it built.
     */
    lateinit var webView: WebView
    private lateinit var bridge: YYJSInterface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        bridge = YYJSInterface(webView)
        bridge.initialize()
        bridge.addApiModule(GreeterModule())
        val adapter = YYJSInterfaceAdapter.obtain(bridge)
        webView.webViewClient = object : WebViewClient() {
            // Returning true means the adapter took the URL and the WebView loads nothing for it.
            @Deprecated("Deprecated in Android")
            override fun shouldOverrideUrlLoading(view: WebView, url: String) =
                adapter.shouldOverrideUrlLoading(url)
        }
    }

    override fun onDestroy() {
        // Released before super.onDestroy, so no reply is written into the WebView once the screen
        // is gone.
        bridge.release()
        super.onDestroy()
    }
}
