/*
 * Maps JS method names to reflected handler methods and runs them on a target object. The
 * constructor turns the handler-to-name map into name-to-handler lists and throws if a name is
 * bound to more than one method. invoke looks up the name and runs its handlers until one returns
 * a non-null String. MethodReference matches the JS string parameter and the callback to the order
 * of the handler's Java parameters.
 */
package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.lang.reflect.Method

/**
 * JsModuleMethod方法信息类
 */
internal class JSCallbackInfo(val handlerToJSMethod: Map<MethodReference, String>) {

    private val mJsMethodToHandler = HashMap<String, MutableList<MethodReference>>()

    /**
     * Builds the reverse index one entry at a time and checks after each add, so a second handler
     * for the same JS name throws at once.
     */
    init {
        handlerToJSMethod.forEach { (method, jsMethod) ->
            val handlerList = (mJsMethodToHandler[jsMethod] ?: mutableListOf()).also { mJsMethodToHandler[jsMethod] = it }
            handlerList.add(method)
            checkJSMethodClassMethod(jsMethod, handlerList)
        }
    }

    fun invoke(method: String, param: String?, callback: IApiModule.IJSCallback?, target: Any): Pair<Boolean, String?> {
        val handles = mJsMethodToHandler[method]
        // The first value is true whenever the name is known, even if the handler returned null or
        // a non-String; the second value is null in those cases.
        return (handles != null) to invokeMethodsForJSMethodName(handles, param, callback, target)
    }

    private fun invokeMethodsForJSMethodName(handles: MutableList<MethodReference>?, param: String?, callback: IApiModule.IJSCallback?, target: Any): String? {
        // Because the constructor forbids more than one handler per name, this list holds one
        // handler in practice, and its String result is returned.
        handles?.forEach { handler ->
            handler.invoke(param, callback, target)?.also { return it }
        }
        return null
    }

    private fun checkJSMethodClassMethod(jsMethodName: String, handlerList: List<MethodReference>) {
        if (handlerList.size > 1) {
            val methods = handlerList.map { it.method.name }
            throw RuntimeException("@JsModuleMethod name:$jsMethodName has more than 1 in class,"
                    + " the methods are $methods")
        }
    }

    class MethodReference(val method: Method) {

        init {
            // Made accessible so private or non-public annotated methods can still be called
            // through reflection.
            method.isAccessible = true
        }

        fun invoke(param: String?, callback: IApiModule.IJSCallback?, target: Any): String? {
            val types = method.parameterTypes
            // Chooses the arguments by parameter count and type. For example, a handler declared
            // as (IJSCallback, String) gets the second branch of case 2 and is called as
            // (callback, param). Any return that is not a String becomes null through the safe
            // cast.
            return when (types.size) {
                0 -> method.invoke(target) as? String
                1 -> if (types[0].isAssignableFrom(String::class.java)) {
                    method.invoke(target, param) as? String
                } else if (types[0].isAssignableFrom(IApiModule.IJSCallback::class.java)) {
                    method.invoke(target, callback) as? String
                } else {
                    throw IllegalArgumentException("JSMethod param type error which is ${types[0]}")
                }
                2 -> if (types[0].isAssignableFrom(String::class.java) && types[1].isAssignableFrom(IApiModule.IJSCallback::class.java)) {
                    method.invoke(target, param, callback) as? String
                } else if (types[1].isAssignableFrom(String::class.java) && types[0].isAssignableFrom(IApiModule.IJSCallback::class.java)) {
                    method.invoke(target, callback, param) as? String
                } else {
                    throw IllegalArgumentException("JSMethod param type error which are ${types[0]} and ${types[1]}")
                }
                else -> throw IllegalArgumentException("JSMethod param size error")
            }
        }

        override fun equals(other: Any?): Boolean {
            // Two references from the same class are equal when their method names match, whatever
            // their declaring classes or parameter lists are. An override and the method it
            // overrides therefore share one map key.
            if (System.identityHashCode(this) == System.identityHashCode(other)) {
                return true
            } else if (other != null && javaClass.canonicalName == other.javaClass.canonicalName) {
                val objectMethod = other as MethodReference
                return method.name == objectMethod.method.name
            }
            return false
        }

        override fun hashCode(): Int {
            return method.name.hashCode()
        }
    }
}
