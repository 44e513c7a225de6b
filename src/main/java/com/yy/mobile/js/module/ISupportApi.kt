/*
 * Declares adding, removing by instance or by name, and listing of API modules for one owner,
 * without a bound-object argument.
 */
package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule

interface ISupportApi {

    /**
     * 添加一个新的apiModule
     */
    fun addApiModule(module: IApiModule)

    /**
     * 移除一个ApiModule
     */
    fun removeApiModule(module: IApiModule)

    /**
     * 通过name移除一个ApiModule
     */
    fun removeApiModuleByName(name: String)

    /**
     * get modules
     * @return list
     */
    fun getModules(): List<IApiModule>
}
