/*
 * Builds and caches a JSCallbackInfo for each class by reflection. getInfo returns the cached
 * value or calls createInfo. createInfo first merges the entries of the superclass and the
 * interfaces, which getInfo resolves recursively. It then adds this class's declared methods that
 * carry JsModuleMethod, after checking their parameter shapes. A method name that is already bound
 * to a different JS name throws.
 */
package com.yy.mobile.js.module

import com.duowan.mobile.jsannotation.JsModuleMethod
import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.lang.reflect.Method

/**
 * ApiModule class缓存
 *
 */
internal object JSClassesInfoCache {

    private val mCallbackMap = HashMap<Class<*>, JSCallbackInfo>()

    /** Cache of classes that use the js method*/
    private val mHasModuleMethods = HashMap<Class<*>, Boolean>()

    internal fun getInfo(clazz: Class<*>): JSCallbackInfo? {
        return mCallbackMap[clazz] ?: createInfo(clazz)
    }

    /**
     * declaredMethods defaults to null, and in that case the class's own declared methods are
     * read.
     */
    private fun createInfo(clazz: Class<*>, declaredMethods: Array<Method>? = null): JSCallbackInfo? {
        val superClass: Class<*>? = clazz.superclass
        val handlerToMethod = mutableMapOf<JSCallbackInfo.MethodReference, String>()
        if (superClass != null) {
            getInfo(superClass)?.apply {
                handlerToMethod.putAll(handlerToJSMethod)
            }
        }
        clazz.interfaces.forEach { interfaceClass ->
            getInfo(interfaceClass)?.apply {
                handlerToJSMethod.forEach { entry ->
                    checkAndSetToMap(handlerToMethod, entry.key, entry.value, clazz)
                }
            }
        }
        // Returns null only for a class already recorded as having no annotated methods.
        if (mHasModuleMethods[clazz] == false) {
            return null
        }
        val methods = declaredMethods ?: getDeclaredMethods(clazz)
        var hasModuleMethod = false
        for (method in methods) {
            val jsModuleAnnotation = method.getAnnotation(JsModuleMethod::class.java)
            if (jsModuleAnnotation != null) {
                hasModuleMethod = true
                // Allows zero, one or two parameters, and each must accept a String or an
                // IJSCallback. The check uses isAssignableFrom, so a parameter typed Any or
                // CharSequence also passes.
                method.parameterTypes.let { types ->
                    if (types.size > 2) {
                        throw IllegalArgumentException("JSMethod param size error")
                    }
                    types.forEach {
                        if (!it.isAssignableFrom(String::class.java) && !it.isAssignableFrom(IApiModule.IJSCallback::class.java)) {
                            throw IllegalArgumentException("JSMethod param type error which is $it")
                        }
                    }
                }
                val methodReference = JSCallbackInfo.MethodReference(method)
                checkAndSetToMap(handlerToMethod, methodReference, jsModuleAnnotation.value, clazz)
            }
        }
        // The result is cached even when no method is annotated, so every class that is queried
        // gets an entry. The JSCallbackInfo constructor throws if two different methods map to the
        // same JS name.
        return JSCallbackInfo(handlerToMethod).also {
            mCallbackMap[clazz] = it
            mHasModuleMethods[clazz] = hasModuleMethod
        }
    }

    private fun checkAndSetToMap(handlerToMethod: MutableMap<JSCallbackInfo.MethodReference, String>, methodReference: JSCallbackInfo.MethodReference, jsMethodName: String, clazz: Class<*>) {
        // For example, if a superclass binds foo to "a" and a subclass binds foo to "b", this
        // throws. If both bind foo to "a", the value is simply written again.
        handlerToMethod[methodReference]?.also {
            if (jsMethodName != it) {
                throw IllegalArgumentException("Method ${methodReference.method.name} in ${clazz.name} already declared with" +
                        " different @JsModuleMethod value: previous value $it, new value $jsMethodName")
            }
        }
        handlerToMethod[methodReference] = jsMethodName
    }

    private fun getDeclaredMethods(clazz: Class<*>): Array<Method> {
        try {
            // Reading declared methods can fail when a signature refers to a class that is not
            // available at runtime; that failure is rethrown as IllegalArgumentException.
            return clazz.declaredMethods
        } catch (e: NoClassDefFoundError) {
            throw IllegalArgumentException("The ApiModule class has some methods which are not available")
        }
    }
}
