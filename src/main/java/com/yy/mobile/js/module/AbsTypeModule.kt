/*
 * Keeps one JSBinderModuleAdapter per bound object, in a concurrent map keyed by the object's
 * identity hash code. buildBinderModule must run for an object before any other call. Until then,
 * each call made with that object logs a warning and does nothing. Calls made with a bound object
 * go to its adapter: invoke, adding, removing and listing modules, and release. Release also
 * removes the object's entry from the map.
 */
package com.yy.mobile.js.module

import com.yy.mobile.js.JsApiParam
import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

/**
 * 每个绑定对象对应一个[JSBinderModuleAdapter]，通过对象的[System.identityHashCode]来区分。
 */
abstract class AbsTypeModule : IBindSupportApiModule {

    /**
     * Keys are identity hashes, not equals or hashCode, so two equal but distinct objects get
     * separate adapters.
     */
    protected val mBinderModules: MutableMap<Int, JSBinderModuleAdapter> = ConcurrentHashMap()

    /**
     * Binding an object that is already bound replaces its adapter, so modules added to the old
     * adapter are dropped.
     */
    fun buildBinderModule(any: Any, param: JsApiParam?) {
        mBinderModules[getIdentity(any)] = JSBinderModuleAdapter(moduleName()).also {
            it.bindJSParam(param)
        }
    }

    fun isBound(any: Any): Boolean = mBinderModules.containsKey(getIdentity(any))

    /**
     * Returns a fresh result both when the object is unbound and when its adapter does not support
     * the method.
     */
    override fun invoke(any: Any, method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult {
        val invokeResult = invokeModules(any, method, param, callback)
        if (invokeResult?.invokeSupport == true) {// 如果被模块支持，则直接返回
            return invokeResult
        }
        return IApiModule.JsInvokeResult()
    }


    override fun addApiModule(any: Any, module: IApiModule) {
        // Only plain modules with this module's own name are accepted, so every module under one
        // adapter shares that name.
        if (module is AbsTypeModule) {
            throw RuntimeException("can not addApiModule which is AbsTypeModule")
        }
        if (module.moduleName() != this.moduleName()) {
            throw RuntimeException("can not addApiModule which the moduleName is not same as it")
        }
        checkAnyIsExist(any, "addApiModule") {
            it.addApiModule(module)
        }
    }

    override fun removeApiModule(any: Any, module: IApiModule) {
        checkAnyIsExist(any, "removeApiModule") {
            it.removeApiModule(module)
        }
    }

    override fun removeApiModuleByName(any: Any, name: String) {
        checkAnyIsExist(any, "removeApiModuleByName") {
            it.removeApiModuleByName(name)
        }
    }

    override fun getModules(any: Any): List<IApiModule> {
        val moduleList = arrayListOf<IApiModule>()
        checkAnyIsExist(any, "getModules") {
            moduleList.addAll(it.getModules())
        }
        return moduleList
    }

    /**
     * The adapter is released before its entry is removed, so later calls with this object are
     * skipped until it is bound again.
     */
    override fun release(any: Any) {
        checkAnyIsExist(any, "release") {
            it.release()
            mBinderModules.remove(getIdentity(any))
        }
    }


    /**
     * Stays null when the object is unbound or when the adapter reports the method as unsupported.
     */
    private fun invokeModules(any: Any, method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult? {
        var resultInvokeResult: IApiModule.JsInvokeResult? = null
        checkAnyIsExist(any, "invokeModules") {
            val invokeResult = it.invoke(method, param, callback)
            if (invokeResult.invokeSupport) {
                resultInvokeResult = invokeResult
            }
        }

        return resultInvokeResult
    }


    /**
     * Shared guard: runs the action on the object's adapter, or logs a warning with the tag and
     * skips the action.
     */
    private fun checkAnyIsExist(any: Any, tag: String, invoke: (JSBinderModuleAdapter) -> Unit) {
        val binderModule = mBinderModules[getIdentity(any)]
        if (binderModule == null) {
            KLog.w(tag, "any:%s is not exit", any)
            return
        }
        invoke(binderModule)
    }

    private fun getIdentity(identity: Any): Int {
        return System.identityHashCode(identity)
    }

}
