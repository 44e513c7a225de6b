/*
 * Stand-in for the KLog logger, an outside library that no package registry serves.
 * It hands every line on to android.util.Log.
 */
package tv.athena.klog.api

import android.util.Log

object KLog {

    fun i(tag: String, format: String, vararg args: Any?) {
        Log.i(tag, format(format, args))
    }

    fun d(tag: String, format: String, vararg args: Any?) {
        Log.d(tag, format(format, args))
    }

    fun w(tag: String, format: String, vararg args: Any?) {
        Log.w(tag, format(format, args))
    }

    fun e(tag: String, format: String, vararg args: Any?) {
        Log.e(tag, format(format, args))
    }

    fun e(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }

    // A message without arguments is logged as it is, so a literal % in it stays harmless.
    private fun format(format: String, args: Array<out Any?>): String =
        if (args.isEmpty()) format else String.format(format, *args)
}
