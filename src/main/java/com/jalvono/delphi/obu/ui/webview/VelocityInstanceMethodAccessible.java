/*
 * Type-level marker annotation; CLASS retention keeps it in bytecode but invisible to runtime
 * reflection.
 */
package com.jalvono.delphi.obu.ui.webview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface VelocityInstanceMethodAccessible {
}
