/*
 * Stand-in for the debug-menu library com.lei.core (not served by any registry): fills the menu of
 * the activity named by its @DebugTarget, label -> action.
 */
package com.lei.core;

import java.util.Map;

public interface DebugRegister {
    void registerDebug(Map<String, DebugAction> debugDefine);
}
