package com.yy.mobile.js

import android.app.Activity
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import com.duowan.mobile.jsannotation.JsModuleMethod
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.yy.mobile.js.module.AbsMethodModule
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.javascript.apiModule.INewJSCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    /**
     * Records what the tests inspect: the callback kept for a later reply, the release flag, and
     * the thread that served the URL route.
     */
    class DemoModule : AbsMethodModule() {
        var callback: IApiModule.IJSCallback? = null
        var released = false
        var thread: Thread? = null
        /**
         * replyNow counts it down once, which lets urlBridge wait for the worker thread.
         */
        val replied = CountDownLatch(1)

        override fun moduleName() = "bridgeDemo"

        @JsModuleMethod("echo")
        fun echo(param: String) = "echo:$param"

        @JsModuleMethod("later")
        fun later(callback: IApiModule.IJSCallback): String? {
            this.callback = callback
            return null
        }

        @JsModuleMethod("replyNow")
        fun replyNow(param: String, callback: IApiModule.IJSCallback): String {
            thread = Thread.currentThread()
            callback.invokeCallback(param)
            replied.countDown()
            return "sent"
        }

        /**
         * Throws on every call; unservedCalls expects the bridge to answer code -1 instead of
         * letting the exception out.
         */
        @JsModuleMethod("fail")
        fun fail(): String = throw IllegalStateException("broken")

        override fun release() {
            released = true
        }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val webView = WebView(activity)
    private val module = DemoModule()
    private val bridge = YYJSInterface(webView).apply {
        initialize()
        addApiModule(module)
    }
    /**
     * The cast fails unless the WebView holds a YYJSInterface under that name, so calls through
     * page are the calls a page would make.
     */
    private val page get() = shadowOf(webView).getJavascriptInterface("AndroidJSInterfaceV2") as YYJSInterface

    /**
     * Callback replies reach the WebView only after the tasks queued on the main looper have run.
     */
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pageCallsModule() {
        assertEquals("echo:hi", page.invoke("bridgeDemo", "echo", "hi", null))
        assertEquals("{}", page.invoke("bridgeDemo", "later", "", "cb"))
    }

    @Test
    fun moduleRepliesLaterOnMainThread() {
        page.invoke("bridgeDemo", "later", "", "cb1")
        val callback = module.callback as INewJSCallback
        // The reply is a JS string literal that holds JSON, so the script reads it with
        // JSON.parse.
        callback.invokeCallback("'{\"a\":\"1%\"}'")
        // Nothing has been loaded yet, because the reply was posted to the main looper rather than
        // loaded on the calling thread.
        assertNull(shadowOf(webView).lastLoadedUrl)
        idleMain()
        assertEquals("javascript:try{window.YYApiCore.invokeWebMethod(\"cb1\",JSON.parse('{\"a\":\"1\\u0025\"}'))}catch(e){if(console)console.log(e)}",
            shadowOf(webView).lastLoadedUrl)
        // Without JSON.parse, the expression is inserted as it is and goes through
        // evaluateJavascript.
        callback.invokeCallbackWithoutJsonParse("{a:2}")
        idleMain()
        assertEquals("javascript:try{window.YYApiCore.invokeWebMethod(\"cb1\",{a:2})}catch(e){if(console)console.log(e)}",
            shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun noReplyOnceActivityFinishesOrBridgeReleased() {
        page.invoke("bridgeDemo", "later", "", "cb")
        bridge.release()
        // The callback was handed out before release, and its reply must not reach the WebView.
        module.callback!!.invokeCallback("1")
        idleMain()
        assertNull(shadowOf(webView).lastLoadedUrl)

        // The same bridge is set up again after release and then serves the next call.
        bridge.initialize()
        bridge.addApiModule(module)
        page.invoke("bridgeDemo", "later", "", "cb")
        // Finishing the activity that owns the WebView must also keep the reply from loading.
        activity.finish()
        module.callback!!.invokeCallback("1")
        idleMain()
        assertNull(shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun failedLoadIsLogged() {
        val broken = object : WebView(activity) {
            override fun loadUrl(url: String) { throw NullPointerException() }
            override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) { throw NullPointerException() }
        }
        YYJSInterface(broken).apply { initialize() }.run {
            addApiModule(module)
            invoke("bridgeDemo", "later", "", "cb")
        }
        (module.callback as INewJSCallback).run {
            invokeCallback("1")
            invokeCallbackWithoutJsonParse("1")
        }
        // There is no assertion: the test fails only if an exception from the throwing loads
        // escapes while the posted replies run.
        idleMain()
    }

    @Test
    fun unservedCalls() {
        // A known module without this method returns {} to the caller, while the callback receives
        // code 404 with an empty msg.
        assertEquals("{}", page.invoke("bridgeDemo", "missing", "", "cb"))
        idleMain()
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("JSON.parse('{\"code\":404,\"msg\":\"\"}')"))
        // An unknown module gets code -1 straight back, and data is left out because default Gson
        // skips null fields.
        assertEquals("{\"code\":-1,\"msg\":\"\"}", page.invoke("noSuchModule", "echo", "", null))
        assertEquals("{\"code\":-1,\"msg\":\"\"}", page.invoke("bridgeDemo", "fail", "", null))
    }

    @Test
    fun removeModuleAndRelease() {
        // After removal the bridge answers {} for this name, not the -1 that an unknown name gets.
        bridge.removeApiModule("bridgeDemo")
        assertEquals("{}", page.invoke("bridgeDemo", "echo", "hi", null))
        bridge.addApiModule(module)
        // release takes the bridge off the WebView and releases each module it still holds.
        bridge.release()
        assertNull(shadowOf(webView).getJavascriptInterface("AndroidJSInterfaceV2"))
        assertTrue(module.released)
    }

    @Test
    fun urlBridge() {
        val adapter = YYJSInterfaceAdapter.obtain(bridge)
        // The path names module bridgeDemo and method replyNow, params decodes to {"name":"50%
        // `v`"}, and callback gives the dotted path a.b.fn.
        val url = "yymobile://jsbridge/v1/bridgeDemo/replyNow?params=%7B%22name%22%3A%2250%25%20%60v%60%22%7D&callback=a.b.fn"
        assertTrue(adapter.shouldOverrideUrlLoading(url))
        assertTrue(module.replied.await(5, TimeUnit.SECONDS))
        // The URL route must serve the call off the main thread.
        assertNotSame(Looper.getMainLooper().thread, module.thread)
        idleMain()
        val loaded = shadowOf(webView).lastLoadedUrl
        // The reply script splits a.b.fn on its dots and walks from window to reach the function.
        assertTrue(loaded, loaded.startsWith("javascript:try{var p=\"a.b.fn\".split('.'),o=window;"))
        assertTrue(loaded, loaded.contains("""(JSON.parse("{\"code\":0,\"msg\":\"\",\"data\":{\"name\":\"50\u0025 `v`\"}}"))"""))

        // A URL with another scheme, a path without a method, or null is not consumed, so the
        // WebView handles it.
        assertFalse(adapter.shouldOverrideUrlLoading("https://example.com/v1/bridgeDemo/echo"))
        assertFalse(adapter.shouldOverrideUrlLoading("yymobile://jsbridge/v1/bridgeDemo"))
        assertFalse(adapter.shouldOverrideUrlLoading(null))
    }

    @Test
    fun settings() {
        val posted = mutableListOf<Runnable>()
        // serializeNulls makes the -1 answer below include data:null.
        JsManager.setGson(GsonBuilder().serializeNulls().create())
        // This tool records each runnable and runs it at once, so the reply is loaded without
        // idleMain.
        JsManager.setMainThreadToolGenerator {
            object : IToMainThread {
                override fun run(runnable: Runnable) {
                    posted.add(runnable)
                    runnable.run()
                }
                override fun remove(runnable: Runnable) {}
                override fun clear() {}
            }
        }
        try {
            val other = YYJSInterface(webView).apply { initialize() }
            assertEquals("{\"code\":-1,\"msg\":\"\",\"data\":null}", other.invoke("noSuchModule", "echo", "", null))
            other.addApiModule(module)
            other.invoke("bridgeDemo", "later", "", "cb")
            module.callback!!.invokeCallback("1")
            assertEquals(1, posted.size)
            assertTrue(shadowOf(webView).lastLoadedUrl.contains("JSON.parse(1)"))
        } finally {
            // Puts back a plain Gson and DefaultToMainThread so later tests see the default
            // answers and reply timing.
            JsManager.setGson(Gson())
            JsManager.setMainThreadToolGenerator { DefaultToMainThread() }
        }
    }
}
