/*
 * Stand-in for the debug-menu library com.lei.core (not served by any registry): a menu entry run
 * with no arguments.
 */
package com.lei.core;

public interface DebugCall extends DebugAction {
    void call();
}
