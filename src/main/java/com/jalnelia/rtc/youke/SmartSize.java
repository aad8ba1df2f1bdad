/*
 * Holds a size independent of orientation: the constructor wraps the pair in a Size and keeps its
 * larger and smaller side. Both 480x640 and 640x480 report long side 640 and short side 480, and
 * both print as SmartSize(640x480).
 */
package com.jalnelia.rtc.youke;

import android.util.Size;

public final class SmartSize {

    private Size size;

    private int longSide;

    private int shortSide;

    public SmartSize(int x, int y) {
        size = new Size(x, y);
        longSide = Math.max(size.getWidth(), size.getHeight());
        shortSide = Math.min(size.getWidth(), size.getHeight());
    }

    public final int getLongSide() {
        return this.longSide;
    }

    public final int getShortSide() {
        return this.shortSide;
    }

    @Override
    public String toString() {
        return "SmartSize(" + this.longSide + 'x' + this.shortSide + ')';
    }
}
