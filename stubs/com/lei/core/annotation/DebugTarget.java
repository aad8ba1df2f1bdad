/*
 * Stand-in for the debug-menu library com.lei.core (not served by any registry): marks a
 * DebugRegister with the activity whose debug menu it fills.
 */
package com.lei.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DebugTarget {
    Class<?> target();
}
