/*
 * Tests the older JavascriptInterface bridge, which reaches its WebView only through a WebViewApi:
 * naming, module calls, callback replies, removal and release. Api passes every call straight to
 * the WebView, and Legacy answers only action reply.
 */
package com.yy.mobile.util.javascript

import android.app.Activity
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yy.mobile.js.webapi.WebViewApi
import com.yy.mobile.util.javascript.apiModule.IApiModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JavascriptInterfaceTest {

    /** The caller's side: the Activity hands its WebView in. */
    class Api(private val webView: WebView) : WebViewApi {
        override fun getWebView() = webView
        override fun addJavascriptInterface(any: Any, interfaceName: String) = webView.addJavascriptInterface(any, interfaceName)
        override fun removeJavascriptInterface(interfaceName: String) = webView.removeJavascriptInterface(interfaceName)
        override fun setWebViewClient(webviewClient: WebViewClient) = webView.setWebViewClient(webviewClient)
        override fun setWebChromeClient(chromClient: WebChromeClient) = webView.setWebChromeClient(chromClient)
        override fun loadUrl(url: String) = webView.loadUrl(url)
    }

    class Legacy(private val name: String) : IApiModule {
        var released = false
        override fun moduleName() = name
        /**
         * For reply the data is sent back in single quotes so JSON.parse sees a string literal,
         * e.g. {"p":"50%"} becomes '{"p":"50%"}'; any other action is unsupported and has an empty
         * result.
         */
        override fun invoke(action: String, data: String, cb: IApiModule.IJSCallback?) = IApiModule.JsInvokeResult().apply {
            invokeSupport = action == "reply"
            if (invokeSupport) cb?.invokeCallback("'$data'") else invokeResult = ""
        }
        override fun release() {
            released = true
        }
    }

    @Test
    fun legacyBridge() {
        val webView = WebView(Robolectric.buildActivity(Activity::class.java).setup().get())
        val bridge = JavascriptInterface(Api(webView))
        bridge.create()
        // The list form adds more names, all bound to the same bridge as AndroidJSInterfaceV2.
        bridge.create(listOf("Extra"))
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("AndroidJSInterfaceV2"))
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("Extra"))

        val kept = Legacy("kept")
        val removed = Legacy("removed")
        bridge.addApiModule(kept)
        bridge.addApiModule(removed)
        // The module answers through the callback, so invoke itself returns {}.
        assertEquals("{}", bridge.invoke("kept", "reply", "{\"p\":\"50%\"}", "cb"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:try{window.YYApiCore.invokeWebMethod('cb',JSON.parse('{\"p\":\"50\\u0025\"}'))}catch(e){if(console)console.log(e)}",
            shadowOf(webView).lastLoadedUrl)
        assertEquals("{}", bridge.invoke("kept", "other", "", null))

        // Removal releases the module, and afterwards the name gets code -1 like an unknown
        // module.
        bridge.removeApiModule("removed")
        assertTrue(removed.released)
        assertEquals("{\"code\":-1,\"msg\":\"\"}", bridge.invoke("removed", "reply", "", null))

        // Releasing the extra names takes them off the WebView and already releases the modules,
        // kept among them.
        bridge.release(listOf("Extra"))
        assertNull(shadowOf(webView).getJavascriptInterface("Extra"))
        assertTrue(kept.released)
        bridge.release()
        assertNull(shadowOf(webView).getJavascriptInterface("AndroidJSInterfaceV2"))
    }

    @Test
    fun failedLoadIsLogged() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // loadUrl throws, so the posted reply fails; with no assertion, the test passes as long as
        // that exception does not escape idle.
        val bridge = JavascriptInterface(Api(object : WebView(activity) {
            override fun loadUrl(url: String) { throw NullPointerException() }
        }))
        bridge.addApiModule(Legacy("broken"))
        bridge.invoke("broken", "reply", "{}", "cb")
        shadowOf(Looper.getMainLooper()).idle()
    }
}
