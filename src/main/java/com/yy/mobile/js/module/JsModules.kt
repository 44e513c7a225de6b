/*
 * Keeps a process-wide registry that maps each module name to the AbsTypeModule objects registered
 * under it, held in one shared ConcurrentHashMap. inject fills the registry by reflection from a
 * generated enum and passes each module through registerModule. The getters read that same map,
 * and getOrRegisterModulesByName can add a placeholder entry for a name that has no modules.
 */
package com.yy.mobile.js.module

import com.yy.mobile.js.Const
import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

/**
 * 一个内部单例的JSModule集合。
 */
object JsModules {
    private const val TAG = "JsModules"

    /**
     * 模块名与[AbsTypeModule]集合的关联。
     */
    private val mJsModules: MutableMap<String, MutableList<AbsTypeModule>> = ConcurrentHashMap()


    /**
     * 从生成的"Gen$$ModuleHouse"枚举中读取各个module并注册。
     */
    fun inject(modulePackage: String) {
        // Class.forName throws if the class is missing, and getField below throws if a constant
        // has no public module field; this method catches neither.
        val classType = Class.forName("$modulePackage.${Const.CLASS_NAME_MODULE_HOUSE}")
        // enumConstants is null when the class is not an enum, so nothing is registered in that
        // case.
        val enumConstants = classType.enumConstants
        enumConstants?.map {
            val module = it.javaClass.getField("module")
            // A field is read only when its declared type is exactly AbsTypeModule; a field of any
            // other type maps to null and is logged as a warning below.
            if (module.genericType == AbsTypeModule::class.java) {
                return@map module.get(it) as AbsTypeModule
            } else {
                return@map null
            }
        }?.forEach {
            if (it != null) {
                KLog.i(TAG, "module: %s", it)
                registerModule(it)
            } else {
                KLog.w(TAG, "Module Enum is not AbsTypeModule!!")
            }
        }
        KLog.i(TAG, "inject modules: %s", mJsModules)
    }

    /**
     * 注册一个[AbsTypeModule]
     * 可以：添加，到已有的：别名相同的[AbsTypeModule]集合中；
     *     或者：如果是第一次建立起来，则创建一个[AbsTypeModule]集合。
     * 当然了，[AbsTypeModule]不在重复[AbsTypeModule]名字的集合中的话，才会有下面这么一大串的操作。
     */
    internal fun registerModule(module: AbsTypeModule) {
        //只要不是加载一次，此处应该是不为空的。
        val modules = mJsModules.getOrElse(module.moduleName()) { mutableListOf() }
        // contains uses equals to find duplicates. The list is put back into the map so that the
        // first module for a name stores the newly created list.
        if (!modules.contains(module)) {
            modules.add(module)
            mJsModules[module.moduleName()] = modules
        } else {
            KLog.w(TAG, "has inject the module:%s", module)
        }

    }

    /**
     * Returns the live shared map, not a copy.
     */
    fun getJSModules() = mJsModules

    /**
     * 获取所有的：别名+创建出来的AbsTypeModule
     */
    val modules: List<AbsTypeModule> get() {
        // Builds a new flat list on every read, following the map's iteration order.
        val modules = ArrayList<AbsTypeModule>()
        mJsModules.forEach { modules.addAll(it.value) }
        return modules
    }

    fun getModuleNames(): MutableSet<String> {
        return mJsModules.keys
    }

    fun getModulesByName(name: String): List<AbsTypeModule> {
        return mJsModules[name] ?: emptyList()
    }

    /**
     * 通过给定的[name]，取得注册的[AbsTypeModule]（可能是之前拿到的// 或者是 之前没有，然后内部感觉到给个新的）。
     * @return [Pair.first]: 是否创建了新的list; [Pair.second]: 结果是一个集合列表，且长度至少为1。
     */
    fun getOrRegisterModulesByName(name: String): Pair<Boolean, List<AbsTypeModule>> {
        val modules = mJsModules[name]
        // An unknown name, or one mapped to an empty list, gets a one-element list holding a
        // placeholder module that reports that name. For example, the first call for "share"
        // returns (true, [placeholder]) and later calls return (false, that same list).
        return if (modules.isNullOrEmpty()) {
            val newList = arrayListOf<AbsTypeModule>()
            newList.add(object : AbsTypeModule() {
                override fun moduleName(): String = name
            })
            mJsModules[name] = newList
            true to newList
        } else {
            false to modules
        }
    }
}
