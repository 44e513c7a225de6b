/*
 * Holds the package paths, generated class-name parts and JavaScript URL templates used for module
 * injection and for calling into the page.
 */
package com.yy.mobile.js

object Const {

    // 默认的包名
    internal const val DEFAULT_PACKAGE_NAME = "com.yy.mobile"

    // 模块注册表根路径
    internal const val JS_PACKAGE_NAME = DEFAULT_PACKAGE_NAME + ".js"

    // 模块注册的文件路径
    const val JS_MODULE_RELATIVE_PATH = "js.module"
    const val JS_BINDER_RELATIVE_PATH = "js.binder"

    // 模块默认的包名
    internal const val JS_PACKAGE_MODULE_NAME = JS_PACKAGE_NAME + ".module"

    // 模块注册表路径
    internal const val JS_MODULE = "module"

    /**
     * The backslashes stop Kotlin templating, so the name holds two literal dollar signs.
     */
    internal const val CLASS_NAME_MODULE_HOUSE = "Gen\$\$ModuleHouse"

    // 注入js的全局对象
    const val JAVA_SCRIPT_INTERFACE_V2 = "AndroidJSInterfaceV2"

    // 参数以JSON字符串传入，调用前先用JSON.parse转成对象
    const val INVOKE_WEB_METHOD = "javascript:try{window.YYApiCore.invokeWebMethod('%s',JSON.parse(%s))}catch(e){if(console)console.log(e)}"

    /**
     * Passes the second argument unparsed, so it must already be a JavaScript expression.
     */
    const val INVOKE_WEB_METHOD_WITHOUT_JSON_PARSE = "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s)}catch(e){if(console)console.log(e)}"

    /**
     * The first %s names a global function, called directly instead of through YYApiCore.
     */
    const val INVOKE_COMMON_METHOD = "javascript:try{%s(JSON.parse(%s))}catch(e){if(console)console.log(e)}"

    const val INVOKE_COMMON_METHOD_WITHOUT_JSON_PARSE = "javascript:try{%s(%s)}catch(e){if(console)console.log(e)}"

}
