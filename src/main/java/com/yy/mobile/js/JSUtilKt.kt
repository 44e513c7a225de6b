@file:JvmName("JSUtilKt")

package com.yy.mobile.js

import com.google.gson.Gson
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * Replaced by JsManager.setGson; lazy strings built before that keep the earlier output.
 */
var jsGson = Gson()

val notMatchMethodResultStr by lazy {
    jsGson.toJson(ResultData(404))
}

/**
 * Wrapped in single quotes so the callback gets a quoted JS string literal.
 */
val notMatchMethodCallbackResultStr: String by lazy {
    "'$notMatchMethodResultStr'"
}

fun callbackJsNotMatch(callback: IApiModule.IJSCallback?) {
    callback?.invokeCallback(notMatchMethodCallbackResultStr)
}

/**
 * A javascript: URL is percent-decoded before it runs, so each % is written as \u0025, which reads
 * the same inside the script's string literals.
 */
fun javascriptUrl(script: String): String = script.replace("%", "\\u0025")
