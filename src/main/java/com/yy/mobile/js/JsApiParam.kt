package com.yy.mobile.js

/**
 * Made by the supplier given to YYJSInterface.initialize and handed on to every JsBinder.invoke.
 */
open class JsApiParam
