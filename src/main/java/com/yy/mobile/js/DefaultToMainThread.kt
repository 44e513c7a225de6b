/*
 * Runs, cancels and clears runnables on the main thread through one Handler.
 */
package com.yy.mobile.js

import android.os.Handler
import android.os.Looper

class DefaultToMainThread : IToMainThread {

    private val handler = Handler(Looper.getMainLooper())

    override fun run(runnable: Runnable) {
        handler.post(runnable)
    }

    override fun remove(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }

    override fun clear() {
        // A null token drops all callbacks and messages queued on this handler.
        handler.removeCallbacksAndMessages(null)
    }
}
