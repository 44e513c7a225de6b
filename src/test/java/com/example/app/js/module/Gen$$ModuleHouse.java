package com.example.app.js.module;

import com.yy.mobile.js.module.AbsTypeModule;

/** What the app's build generates: one constant for each JS module of the app. */
public enum Gen$$ModuleHouse {
    GEN_DEMO(new AbsTypeModule() {
        @Override
        public String moduleName() {
            return "genDemo";
        }
    });

    public final AbsTypeModule module;

    Gen$$ModuleHouse(AbsTypeModule module) {
        this.module = module;
    }
}
