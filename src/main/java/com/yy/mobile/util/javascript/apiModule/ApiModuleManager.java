/*
 * Keeps one module per name in a concurrent map, so callers on several threads can add, look up
 * and remove modules.
 */
package com.yy.mobile.util.javascript.apiModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The modules of one JavascriptInterface, keyed by module name.
 */
public class ApiModuleManager {

    private final Map<String, IApiModule> modules = new ConcurrentHashMap<>();

    public void addModule(IApiModule module) {
        // A module with a name already present replaces the old one without releasing it, and a
        // null name throws because ConcurrentHashMap takes no null keys.
        modules.put(module.moduleName(), module);
    }

    public IApiModule getModule(String name) {
        return modules.get(name);
    }

    public void removeModuleByName(String name) {
        modules.remove(name);
    }

    public void release() {
        // Released modules stay in the map, so getModule still returns them afterwards.
        for (IApiModule module : modules.values()) {
            module.release();
        }
    }
}
