/*
 * Stand-in for the classroom RTC engine's batch of member-permission changes (native SDK, not
 * served anywhere): commit hands each queued change to the engine in order.
 */
package com.jalnelia.rtc.youke;

import java.util.ArrayList;
import java.util.List;

public class EventBatch {
    private final List<EventItem> items = new ArrayList<>();

    public void addAction(int action, int uid, int mask) {
        items.add(new EventItem(action, uid, mask));
    }

    public void addGrantAction(int action, int uid, int mask) {
        addAction(action, uid, mask);
    }

    public void addRevokeAction(int action, int uid, int mask) {
        addAction(action, uid, mask);
    }

    public List<EventItem> getItems() {
        return items;
    }

    /**
     * 0 when every change was accepted, else the first failing code.
     */
    public int commit() {
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();
        if (sdk == null) {
            return -1;
        }
        for (EventItem item : items) {
            int ret = sdk.setMemberPermission(item.getAction(), item.getUid(), item.getMask());
            if (ret != 0) {
                return ret;
            }
        }
        return 0;
    }
}
