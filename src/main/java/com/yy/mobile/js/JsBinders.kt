/*
 * Keeps a registry of binders created by reflection from the module names JsModules reports, then
 * routes inject, invoke and release calls to the binders whose module name matches. inject must
 * run first, otherwise the map is empty and invoke returns NOT_FOUND_METHOD. The map is
 * concurrent, so lookups can run while binders are added.
 */
package com.yy.mobile.js

import com.yy.mobile.js.module.JsModules
import com.yy.mobile.util.javascript.apiModule.IApiModule
import tv.athena.klog.api.KLog
import java.util.concurrent.ConcurrentHashMap

object JsBinders {

    val SEPARATOR = "$" + "$"

    val JS_END_FILE = "Binder"

    val NOT_FOUND_METHOD = "error:not match the method"

    // key is the class name，value is the class instance
    private val binders = ConcurrentHashMap<String, JsBinder>()

    fun initPlugin(clazz: Any) {
        val projectName = clazz.javaClass.`package`?.name
        inject(projectName)
    }

    fun inject(path: String?) {
        val packageName = if (path.isNullOrEmpty()) {
            Const.DEFAULT_PACKAGE_NAME
        } else {
            path
        }

        JsModules.getModuleNames().forEach {
            // For package com.yy.mobile and module foo this builds
            // com.yy.mobile.js.binder.foo$$Binder.
            val className = "$packageName.${Const.JS_BINDER_RELATIVE_PATH}.$it$SEPARATOR$JS_END_FILE"
            try {
                val c = Class.forName(className)
                // Needs a no-arg constructor; exceptions other than ClassNotFoundException reach
                // the caller, and classes that are not JsBinder are skipped.
                val jsBinder = c.newInstance()
                if (jsBinder is JsBinder) {
                    binders[className] = jsBinder
                }
            } catch (exception: ClassNotFoundException) {
                KLog.i("JsBinders", "initPlugin, className:$className not found")
            }
        }

    }

    fun injectModule(any: Any, moduleName: String?) {
        binders.forEach {
            // 找到加入对应插的注册插件
            if (it.value.getModuleName() == moduleName) {
                it.value.inject(any)
            }
        }
    }

    fun invoke(any: Any, moduleName: String?, method: String?, param: String?, callback: IApiModule.IJSCallback?, jsApiParam: JsApiParam?): String? {
        binders.forEach {
            // 找到插件，继续找方法是否匹配
            if (it.value.getModuleName() == moduleName && it.value.contains(method)) {
                // The first binder with a matching module and method wins, so with duplicates the
                // map's iteration order decides.
                return it.value.invoke(any, method, param, callback, jsApiParam)
            }
        }
        return NOT_FOUND_METHOD
    }

    @JvmStatic
    fun onMethodNoExists(callback: IApiModule.IJSCallback?) {
        // 如果由统计类，推荐在这里加入相应的统计上报，方便追踪新版本JS方法是否存在。
    }

    fun release(any: Any, moduleName: String?) {
        binders.forEach {
            if (it.value.getModuleName() == moduleName) {
                it.value.release(any)
            }
        }
    }
}
