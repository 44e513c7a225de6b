/*
 * Uses itself as the bound object in every AbsTypeModule from JsModules. It binds itself to each
 * of them when constructed. Adding and removing go to the first module registered for the module's
 * name, which is bound to the manager on demand. Listing and release cover every module in
 * JsModules.modules. Invoke asks only the first module registered under the requested name.
 */
package com.yy.mobile.js.module

import com.yy.mobile.js.JsApiParam
import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * 以自身为绑定对象，在[JsModules]中注册的各个[AbsTypeModule]上管理[IApiModule]
 */
class ApiModuleManagerV2(private val param: JsApiParam?) : IApiModuleManager2 {

    init {
        JsModules.modules.forEach {
            it.buildBinderModule(this, param)
        }
    }

    private fun getDefaultDealModule(name: String): AbsTypeModule? {

        // A binder is built for this manager when it is not bound to the module yet, as happens
        // for a name first registered after this manager was created.
        val modulesByName = JsModules.getOrRegisterModulesByName(name)

        // Only the first module registered under the name handles the request; null means no
        // module is registered for it.
        val moduleConstructor = modulesByName.second.getOrNull(0)
        if (moduleConstructor != null && !moduleConstructor.isBound(this)) {
            moduleConstructor.buildBinderModule(this, param)
        }
        return moduleConstructor

    }

    /**
     * 为对应的[AbsTypeModule]添加对应的[IApiModule]
     */
    override fun addApiModule(module: IApiModule) {
        getDefaultDealModule(module.moduleName())?.addApiModule(this, module)
    }

    override fun removeApiModule(module: IApiModule) {
        // Removes by the module's name rather than by the given instance.
        getDefaultDealModule(module.moduleName())?.removeApiModuleByName(this, module.moduleName())
    }

    override fun removeApiModuleByName(name: String) {
        getDefaultDealModule(name)?.removeApiModuleByName(this, name)
    }

    override fun getModules(): List<IApiModule> {
        val moduleList = arrayListOf<IApiModule>()
        JsModules.modules.forEach {
            moduleList.addAll(it.getModules(this))

        }
        return moduleList
    }

    override fun release() {
        JsModules.modules.forEach {
            it.release(this)
        }
    }

    /**
     * The loop returns on its first element, so only the first module under the name is asked;
     * null means none is registered.
     */
    override fun invoke(moduleName: String, method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult? {
        JsModules.getModulesByName(moduleName).forEach {
            return it.invoke(this, method, param, callback)
        }
        return null
    }
}
