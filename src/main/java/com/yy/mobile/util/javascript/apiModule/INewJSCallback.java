package com.yy.mobile.util.javascript.apiModule;

/**
 * A callback that can also hand the page a JS expression without JSON.parse.
 */
public interface INewJSCallback extends IApiModule.IJSCallback {
    void invokeCallbackWithoutJsonParse(String data);
}
