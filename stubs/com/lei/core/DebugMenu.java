/*
 * Stand-in for the debug-menu library com.lei.core (not served by any registry): the menu of one
 * activity. The library's annotation processor indexes the @DebugTarget registers of the app; here
 * they are listed by name, as that index lists them. A register that is not in the build is left
 * out. actions(activity) collects the entries of every register whose target is the activity's
 * class; run(activity, label) runs one, as a tap on the menu entry would (a DebugHandler gets
 * {"target": activity}).
 */
package com.lei.core;

import android.app.Activity;

import com.lei.core.annotation.DebugTarget;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DebugMenu {
    private static final String[] REGISTERS = {
            "com.jalnelia.aclass.debug.MainActivityRegisterDebug",
            "com.jalnelia.aclass.debug.CourseActivityRegisterDebug",
    };

    private DebugMenu() {
    }

    public static Map<String, DebugAction> actions(Activity activity) {
        Map<String, DebugAction> actions = new LinkedHashMap<>();
        for (String name : REGISTERS) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            DebugTarget target = cls.getAnnotation(DebugTarget.class);
            if (target != null && target.target().isInstance(activity)) {
                try {
                    ((DebugRegister) cls.getDeclaredConstructor().newInstance()).registerDebug(actions);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        return actions;
    }

    /**
     * Runs the entry with that label; false when the activity's menu has none.
     */
    public static boolean run(Activity activity, String label) {
        DebugAction action = actions(activity).get(label);
        if (action instanceof DebugCall) {
            ((DebugCall) action).call();
        } else if (action instanceof DebugHandler) {
            Map<String, Object> map = new HashMap<>();
            map.put("target", activity);
            ((DebugHandler) action).handler(map);
        } else {
            return false;
        }
        return true;
    }
}
