package com.yy.mobile.js.module

import com.yy.mobile.js.JsApiParam
import com.yy.mobile.js.JsBinders
import com.yy.mobile.js.JsModuleFinder
import com.yy.mobile.js.notMatchMethodResultStr
import com.yy.mobile.util.javascript.apiModule.IApiModule
import tv.athena.klog.api.KLog

/** *
 * JS方法的适配器
 * JSBinderModuleAdapter can have many JSBinderModule which must be the same moduleName as JSBinderModuleAdapter.
 * JSBinderModuleAdapter can also [invoke] method which [JsBinders] can not support
 */
class JSBinderModuleAdapter(private val name: String) : ISupportApiModule {

    /**
     * Lazy, so the finder is built from moduleName() on first use rather than during construction.
     */
    protected val mFinder: JsModuleFinder by lazy {
        JsModuleFinder(moduleName())
    }
    /** Extra param passed to [mFinder] on invoke */
    protected var mJsParam: JsApiParam? = null

    /** It support multi modules with the same name*/
    protected val mChildModules: MutableList<IApiModule> = mutableListOf()

    fun bindJSParam(param: JsApiParam?) {
        mJsParam = param
    }

    override fun moduleName(): String = name

    /**
     * Children are released but stay in the list.
     */
    override fun release() {
        mFinder.release()
        mJsParam = null
        mChildModules.forEach(IApiModule::release)
    }

    /** Child modules are tried first; the result of the last one supporting the method is returned.*/
    override fun invoke(method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult {
        // If any child supports the method, its result is returned and the finder is never
        // consulted.
        invokeModules(method, param, callback)?.also { return it }
        val result = IApiModule.JsInvokeResult()
        result.invokeResult = mFinder.invoke(method, param, callback, mJsParam)
        if (JsBinders.NOT_FOUND_METHOD != result.invokeResult) {
            result.invokeSupport = true
        } else {
            // method not found: hand the not-match result back to the js side
            result.invokeResult = notMatchMethodResultStr
            JsBinders.onMethodNoExists(callback)
        }
        return result
    }

    override fun addApiModule(module: IApiModule) {
        if (module is AbsTypeModule) {
            throw RuntimeException("can not addApiModule which is AbsTypeModule")
        }
        // Every child must share this adapter's name, so all of them answer the same JS module.
        if (module.moduleName() != this.moduleName()) {
            throw RuntimeException("can not addApiModule which the moduleName is not same as it")
        }
        // Duplicates are found with equals and only logged, so the list never holds the same
        // module twice.
        if (!mChildModules.contains(module)) {
            mChildModules.add(module)
        } else {
            KLog.w("addApiModule", "you have added same module")
        }
    }

    override fun removeApiModule(module: IApiModule) {
        mChildModules.remove(module)
    }

    override fun removeApiModuleByName(name: String) {
        // Only the first child with that name is removed; since add enforces one shared name, this
        // drops the earliest-added child.
        mChildModules.firstOrNull { it.moduleName() == name }?.apply {
            mChildModules.remove(this)
        }
    }

    /**
     * Returns the backing list itself, so later adds and removes show through it.
     */
    override fun getModules(): List<IApiModule> = mChildModules

    private fun invokeModules(method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult? {
        var result: IApiModule.JsInvokeResult? = null
        // Every child is invoked even after one supports the method, so all supporting children
        // run and the last one's result wins.
        mChildModules.forEach {
            val childResult = it.invoke(method, param, callback)
            if (childResult.invokeSupport) {
                result = childResult
            }
        }
        return result
    }
}
