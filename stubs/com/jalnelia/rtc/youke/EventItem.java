/*
 * Stand-in for one queued member-permission change of the classroom RTC engine (native SDK, not
 * served anywhere).
 */
package com.jalnelia.rtc.youke;

public class EventItem {
    private final Integer action;
    private final Integer uid;
    private final int mask;

    public EventItem(int action, int uid, int mask) {
        this.action = action;
        this.uid = uid;
        this.mask = mask;
    }

    /**
     * 3 grant, 4 revoke.
     */
    public Integer getAction() {
        return action;
    }

    public Integer getUid() {
        return uid;
    }

    public int getMask() {
        return mask;
    }
}
