/*
 * Contract for posting, cancelling and clearing work on the main thread.
 */
package com.yy.mobile.js

interface IToMainThread {
    fun run (runnable: Runnable)

    fun remove(runnable: Runnable)

    fun clear()
}
