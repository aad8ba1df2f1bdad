/*
 * Stand-in for the debug-menu library com.lei.core (not served by any registry): one entry of a
 * debug menu, a DebugCall or a DebugHandler.
 */
package com.lei.core;

public interface DebugAction {
}
