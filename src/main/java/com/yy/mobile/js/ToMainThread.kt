/*
 * Delegates to a tool built lazily on first use, so a generator set before then takes effect.
 */
package com.yy.mobile.js

class ToMainThread : IToMainThread {

    private val toMainThread: IToMainThread by lazy {
        toMainThreadGenerator()
    }

    override fun run(runnable: Runnable) {
        toMainThread.run(runnable)
    }

    override fun remove(runnable: Runnable) {
        toMainThread.remove(runnable)
    }

    override fun clear() {
        toMainThread.clear()
    }
}
