/*
 * Two boolean switches, each exposed as a setter and a matching is-getter.
 */
package com.velnovio.proxy;

/**
 * No AppServices getter returns this type, so lookups must call getService with this class.
 */
public interface PenDebugSwitches {
    void setSkipClosePoints(boolean skipClosePoints);
    void setDrawLineBounds(boolean drawLineBounds);
    boolean isSkipClosePoints();
    boolean isDrawLineBounds();
}
