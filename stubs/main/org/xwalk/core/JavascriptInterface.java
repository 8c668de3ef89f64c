/*
 * Stand-in for the JavascriptInterface annotation of the Crosswalk WebView runtime, which no
 * registry serves: a plain runtime annotation, so that methods can carry it beside Android's own.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
