/*
 * Factory for main-thread tools, which JsManager can replace before any tool is built.
 */
@file:JvmName("MainThreadToolKt")

package com.yy.mobile.js

var toMainThreadGenerator: () -> IToMainThread = { DefaultToMainThread() }
