/*
 * Entry point that registers modules and binders for a host's package, and lets the host replace
 * the main-thread tool factory and the Gson used by the JS helpers. inject takes the package from
 * the passed object's class and falls back to the default package when it has none.
 */
package com.yy.mobile.js

import com.google.gson.Gson
import com.yy.mobile.js.module.AbsTypeModule
import com.yy.mobile.js.module.JsModules
import tv.athena.klog.api.KLog

object JsManager {

    private const val TAG: String = "JsManager"

    fun inject(any: Any) {
        val projectName = any.javaClass.`package`?.name
        if (projectName.isNullOrEmpty()) {
            // 这里使用默认包名
            inject()
        } else {
            try {
                // A failure here is only logged, so binder injection still runs.
                JsModules.inject("$projectName.${Const.JS_MODULE_RELATIVE_PATH}")
            } catch (e: Exception) {
                KLog.w(TAG, "inject projectName:%s fail because: %s", projectName, e)
            }
            JsBinders.inject(projectName)
        }
    }

    /**
     * 注册走非自动生成部分
     */
    fun registerModule(module: AbsTypeModule) {
        JsModules.registerModule(module)
    }

    fun setMainThreadToolGenerator(generator: () -> IToMainThread) {
        toMainThreadGenerator = generator
    }

    fun setGson(gson: Gson) {
        jsGson = gson
    }

    private fun inject() {
        val packageName = Const.DEFAULT_PACKAGE_NAME
        try {
            JsModules.inject("$packageName.${Const.JS_MODULE_RELATIVE_PATH}")
            // Unlike the other branch, a module failure here skips binder injection.
            JsBinders.inject(packageName)
        } catch (e: Exception) {
            KLog.w(TAG, "inject default packageName:%s fail because: %s", packageName, e)
        }

    }
}
