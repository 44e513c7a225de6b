/*
 * Checks that page calls reach JsBinder implementations for a module from the generated house and
 * for one registered by hand. It also checks that the JsApiParam returned by the supplier given to
 * initialize is passed through unchanged.
 */
package com.example.app

import android.app.Activity
import android.webkit.WebView
import com.example.app.js.binder.`genDemo$$Binder`
import com.yy.mobile.js.JsApiParam
import com.yy.mobile.js.JsManager
import com.yy.mobile.js.YYJSInterface
import com.yy.mobile.js.module.AbsTypeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistryTest {

    @Test
    fun generatedAndHandRegisteredModulesReachTheirBinders() {
        JsManager.registerModule(object : AbsTypeModule() {
            override fun moduleName() = "handDemo"
        })
        // Both inject calls, on the test and on a bare object, only have to return without
        // throwing; no assertion reads what they do.
        JsManager.inject(this)
        JsManager.inject(Any())

        val param = JsApiParam()
        val webView = WebView(Robolectric.buildActivity(Activity::class.java).setup().get())
        val bridge = YYJSInterface(webView).apply { initialize { param } }
        // The binder answers module:method:param, and the object in lastParam must be the very one
        // the supplier returned.
        assertEquals("genDemo:hello:p", bridge.invoke("genDemo", "hello", "p", null))
        assertSame(param, `genDemo$$Binder`.lastParam)
        // handDemo's binder inherits invoke, so it also overwrites lastParam, which is why the
        // identity check comes first.
        assertEquals("handDemo:hello:q", bridge.invoke("handDemo", "hello", "q", null))
        // contains accepts only hello, so method other is not served and the bridge answers {}.
        assertEquals("{}", bridge.invoke("genDemo", "other", "", null))
    }
}
