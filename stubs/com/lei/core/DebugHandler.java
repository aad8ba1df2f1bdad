/*
 * Stand-in for the debug-menu library com.lei.core (not served by any registry): a menu entry run
 * with a map whose "target" is the activity the menu is shown on.
 */
package com.lei.core;

import java.util.Map;

public interface DebugHandler extends DebugAction {
    void handler(Map<String, Object> map);
}
