package com.yy.mobile.js

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.atomic.AtomicInteger
import tv.athena.klog.api.KLog

/**
 * 建议使用一个webview只有独立一个YYJSInterface、一个YYJSInterfaceAdapter来接收和处理内部通信，
 * 若有多个绑定过多个绑定了YYJSInterface的webview组件，则需要采用映射的方法，把 yyBridge的method和每个组件中的YYJSInterface.invoke相绑定
 */
class YYJSInterfaceAdapter private constructor (private val yjsInterface: YYJSInterface?){
    /**
     * Each adapter takes the next number from the shared counter, starting at 1, so its log lines
     * can be told apart.
     */
    private val tag = "YYJSInterfaceAdapter-${autoIncrementId.incrementAndGet()}"
    fun shouldOverrideUrlLoading(url: String?): Boolean {
        KLog.i(tag, "invoke: $url")
        if(null == url) return false
        val uri = Uri.parse(url)
        // Only the authority is compared. Returning false leaves the URL to the WebView.
        if (SUPPORT_AUTHORITY != uri.authority) return false
        val paths = uri.pathSegments
        when {
            // paths[0], the version segment, is not read. For /v1/user/getInfo the module is
            // "user" and the method is "getInfo". Fewer than three segments means the URL is not
            // consumed.
            paths.size < 3 -> {
                val example = "yymobile://jsbridge/v1/[module]/[method]"
                KLog.e(tag,"Illeagle uri. example: $example")
                return false
            }
            else -> {
                val module = paths[1]
                val method = paths[2]
                // Missing params become an empty string. A missing callback stays null, so it gets
                // no prefix and no callback is made.
                val params = uri.getQueryParameter(PARAMS_KEY)?: ""
                val cbName = uri.getQueryParameter(CALLBACK_KEY)
                val callback = cbName?.let { "$IDENTIFY$it" }
                // Posting keeps module work off the UI thread. In both branches true is returned,
                // which marks the URL as consumed.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    methodHandler.post {
                        invokeJsMethod(module, method, params, callback)
                    }
                } else {
                    invokeJsMethod(module, method, params, callback)
                }
            }
        }
        return true
    }

    private fun invokeJsMethod(module:String, method:String, params:String, callback:String?) {
        KLog.i(tag, "invokeJsMethod: $module-$method: params: $params, cb: $callback. thread:${Thread.currentThread().name}")
        yjsInterface?.invoke(module, method, params, callback)
    }

    companion object {
        const val IDENTIFY = "yymobile#"

        private const val SUPPORT_SCHEME = "yymobile"
        private const val SUPPORT_AUTHORITY = "jsbridge"

        private const val PARAMS_KEY = "params"
        private const val CALLBACK_KEY = "callback"

        private val autoIncrementId = AtomicInteger(0)
        /**
         * The counter is still 0 when this initializes, so the single shared thread is named with
         * -0.
         */
        private val methodInvokeThread = HandlerThread("YYJSInterfaceAdapter-${autoIncrementId.get()}")
        /**
         * The thread is started on first use. Its one looper runs posted invocations in order for
         * every adapter.
         */
        private val methodHandler by lazy {
            if (!methodInvokeThread.isAlive) {
                methodInvokeThread.start()
            }
            Handler(methodInvokeThread.looper)
        }

        @JvmStatic
        fun obtain(yjsInterface: YYJSInterface?) : YYJSInterfaceAdapter {
            return YYJSInterfaceAdapter(yjsInterface)
        }
    }
}
