/*
 * Stand-in for the JS module annotation of an outside artifact that no package registry serves.
 * JSClassesInfoCache reads it at run time; value is the JS method name.
 */
package com.duowan.mobile.jsannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsModuleMethod {
    String value();
}
