/*
 * Answers one JS method by joining module, method and parameter, and records the last JsApiParam
 * it was handed so tests can inspect it.
 */
package com.example.app.js.binder;

import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.js.JsBinder;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

/** What the app's build generates for module genDemo: it answers JS method "hello". */
public class genDemo$$Binder implements JsBinder {
    /**
     * Static, so the handDemo subclass writes this same field, and each invoke overwrites it.
     */
    public static JsApiParam lastParam;

    @Override
    public void inject(Object any) {
    }

    @Override
    public String invoke(Object any, String method, String param, IApiModule.IJSCallback callback, JsApiParam jsParam) {
        lastParam = jsParam;
        // For method hello and param p this gives genDemo:hello:p; a null param is printed as
        // null.
        return getModuleName() + ":" + method + ":" + param;
    }

    @Override
    public void release(Object any) {
    }

    @Override
    public boolean contains(String method) {
        return "hello".equals(method);
    }

    @Override
    public String getModuleName() {
        return "genDemo";
    }
}
