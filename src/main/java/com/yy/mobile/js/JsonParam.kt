/*
 * Parses the JSON string into clazz at construction; data stays null without a class.
 */
package com.yy.mobile.js

import com.google.gson.Gson

data class JsonParam<T> (private val originStr: String?, private val clazz: Class<T>?) {
    var data: T?

    init {
        data = clazz?.let {
            Gson().fromJson(originStr, clazz)
        }
    }
}
