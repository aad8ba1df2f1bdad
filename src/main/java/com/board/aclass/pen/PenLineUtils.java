/*
 * Checks whether a list of pen events is ready to be drawn.
 */
package com.board.aclass.pen;

import java.util.List;

public class PenLineUtils {

    /**
     * A line can be drawn once it has events and its first event has been placed on a page. Events
     * fresh from the pool still carry page -999 (new) or -1 (recycled).
     */
    public static boolean isValid(List<WritingPenEvent> events) {
        // Null and empty are tested first, so get(0) is reached only on a non-empty list.
        return events != null && !events.isEmpty() && events.get(0).page >= 0;
    }
}
