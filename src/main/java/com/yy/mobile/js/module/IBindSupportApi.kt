/*
 * Declares adding, removing and listing of API modules for a given bound object, like ISupportApi
 * but with that object as an extra argument.
 */
package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule

interface IBindSupportApi{
    /**
     * 添加一个新的apiModule
     */
    fun addApiModule(any: Any,module: IApiModule)

    /**
     * 移除一个ApiModule
     */
    fun removeApiModule(any: Any,module: IApiModule)

    /**
     * 通过name移除一个ApiModule
     */
    fun removeApiModuleByName(any: Any,name: String)

    /**
     * get modules
     * @return list
     */
    fun getModules(any: Any): List<IApiModule>
}
