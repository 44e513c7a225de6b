package com.yy.mobile.util.javascript

/**
 * The reply envelope that the page receives.
 */
class ResultData(var code: Int = 0, var msg: String = "", var data: Any? = null)
