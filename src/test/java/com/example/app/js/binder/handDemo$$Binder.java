package com.example.app.js.binder;

/** The binder of module handDemo, which the app registers by hand. */
public class handDemo$$Binder extends genDemo$$Binder {
    @Override
    public String getModuleName() {
        return "handDemo";
    }
}
