/*
 * Pins down how AbsMethodModule maps @JsModuleMethod methods to JS method names, and which
 * declarations make its construction throw. It then checks the name rules of JsModules,
 * ApiModuleManagerV2 and JSBinderModuleAdapter. Forms is called through its own invoke, with no
 * bridge, using a callback that stores the last reply in answered.
 */
package com.yy.mobile.js.module

import android.app.Activity
import android.webkit.WebView
import com.duowan.mobile.jsannotation.JsModuleMethod
import com.yy.mobile.js.JsManager
import com.yy.mobile.js.JsonParam
import com.yy.mobile.js.YYJSInterface
import com.yy.mobile.util.javascript.apiModule.IApiModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModuleRulesTest {

    class Forms : AbsMethodModule() {
        var answered: String? = null
        override fun moduleName() = "forms"
        /**
         * Every call passes this callback, so answered holds the last reply that any method sent.
         */
        private val callback = IApiModule.IJSCallback { answered = it }

        @JsModuleMethod("none") fun none() = "none"
        @JsModuleMethod("param") fun param(p: String) = "param:$p"
        /**
         * Private, yet still dispatched: parameterForms expects its result.
         */
        @JsModuleMethod("callback") private fun callback(cb: IApiModule.IJSCallback): String {
            cb.invokeCallback("cb")
            return "callback"
        }
        /**
         * A String and a callback are accepted in either order, as reversed shows.
         */
        @JsModuleMethod("both") fun both(p: String, cb: IApiModule.IJSCallback) = "both:$p".also { cb.invokeCallback(p) }
        @JsModuleMethod("reversed") fun reversed(cb: IApiModule.IJSCallback, p: String) = "reversed:$p".also { cb.invokeCallback(p) }
        /**
         * JsonParam reads p into a Point, so {"x":3} gives 3.
         */
        @JsModuleMethod("typed") fun typed(p: String) = JsonParam(p, Point::class.java).data!!.x.toString()

        fun call(method: String, param: String = "") = invoke(method, param, callback)
    }

    class Point(val x: Int)

    class TooMany : AbsMethodModule() {
        override fun moduleName() = "tooMany"
        /**
         * Three parameters make construction throw the param size error.
         */
        @JsModuleMethod("m") fun m(a: String, b: String, c: String) = a
    }

    class WrongType : AbsMethodModule() {
        override fun moduleName() = "wrongType"
        /**
         * An Int parameter makes construction throw the param type error.
         */
        @JsModuleMethod("m") fun m(a: Int) = "$a"
    }

    class SameName : AbsMethodModule() {
        override fun moduleName() = "sameName"
        /**
         * Two methods under one JS name make construction throw.
         */
        @JsModuleMethod("m") fun a() = "a"
        @JsModuleMethod("m") fun b() = "b"
    }

    /**
     * Supports any action only when answer is non-null, and returns answer as the result.
     */
    class Child(private val name: String, private val answer: String?) : IApiModule {
        var released = false
        override fun moduleName() = name
        override fun invoke(action: String?, data: String?, cb: IApiModule.IJSCallback?) =
            IApiModule.JsInvokeResult().apply {
                invokeSupport = answer != null
                invokeResult = answer
            }
        override fun release() {
            released = true
        }
    }

    @Test
    fun annotatedModuleAnswersThePage() {
        val webView = WebView(Robolectric.buildActivity(Activity::class.java).setup().get())
        val bridge = YYJSInterface(webView).apply { initialize() }
        bridge.addApiModule(Forms())
        assertEquals("both:x", bridge.invoke("forms", "both", "x", "cb"))
    }

    @Test
    fun parameterForms() {
        val module = Forms()
        assertEquals("none", module.call("none").invokeResult)
        assertEquals("param:p", module.call("param", "p").invokeResult)
        assertEquals("callback", module.call("callback").invokeResult)
        assertEquals("cb", module.answered)
        assertEquals("both:p", module.call("both", "p").invokeResult)
        assertEquals("reversed:q", module.call("reversed", "q").invokeResult)
        // reversed replied last, so answered holds its q.
        assertEquals("q", module.answered)
        assertEquals("3", module.call("typed", "{\"x\":3}").invokeResult)
        // An unknown method is unsupported and has no result.
        val missing = module.call("missing")
        assertFalse(missing.invokeSupport)
        assertNull(missing.invokeResult)
    }

    @Test
    fun declarationErrors() {
        // Each lambda constructs a module, so these errors surface when the object is built, not
        // when the page calls it.
        assertEquals("JSMethod param size error", assertThrows(IllegalArgumentException::class.java) { TooMany() }.message)
        assertTrue(assertThrows(IllegalArgumentException::class.java) { WrongType() }.message!!.startsWith("JSMethod param type error"))
        assertTrue(assertThrows(RuntimeException::class.java) { SameName() }.message!!.contains("has more than 1"))
    }

    @Test
    fun modulesRegisterByName() {
        val first = object : AbsTypeModule() { override fun moduleName() = "byName" }
        val second = object : AbsTypeModule() { override fun moduleName() = "byName" }
        JsManager.registerModule(first)
        // The repeated instance is kept once, and the second instance with the same name follows
        // it.
        JsManager.registerModule(first)
        JsManager.registerModule(second)
        assertEquals(listOf(first, second), JsModules.getModulesByName("byName"))
        // false because the name already had modules.
        assertEquals(false to listOf(first, second), JsModules.getOrRegisterModulesByName("byName"))

        // A name with no modules gets one module created under that name, and true is returned.
        val created = JsModules.getOrRegisterModulesByName("placeholder")
        assertTrue(created.first)
        assertEquals("placeholder", created.second.single().moduleName())
        // A later call returns the same list instance, not a new placeholder.
        assertSame(created.second, JsModules.getOrRegisterModulesByName("placeholder").second)
    }

    @Test
    fun earlierManagerTakesNameRegisteredLater() {
        // earlier exists before another manager registers lateName, yet its own module under that
        // name answers its calls.
        val earlier = ApiModuleManagerV2(null)
        ApiModuleManagerV2(null).addApiModule(Child("lateName", "later"))
        earlier.addApiModule(Child("lateName", "earlier"))
        assertEquals("earlier", earlier.invoke("lateName", "m", null, null)?.invokeResult)
    }

    @Test
    fun childModuleRules() {
        val adapter = JSBinderModuleAdapter("children")
        // The adapter accepts only children whose name matches its own.
        assertThrows(RuntimeException::class.java) { adapter.addApiModule(Child("other", "x")) }

        val silent = Child("children", null)
        val first = Child("children", "first")
        val last = Child("children", "last")
        listOf(silent, first, first, last).forEach(adapter::addApiModule)
        assertEquals(listOf(silent, first, last), adapter.getModules())
        // silent declines, first and last both answer, and the result is last's.
        assertEquals("last", adapter.invoke("m", null, null).invokeResult)

        adapter.removeApiModuleByName("children")
        // After removing by the adapter's name, first and last remain.
        assertEquals(listOf(first, last), adapter.getModules())
        adapter.release()
        // release reaches each remaining child.
        assertTrue(first.released && last.released)
    }
}
