package com.velnovio.proxy;

/**
 * No AppServices getter returns this type, so lookups must call getService with this class.
 */
public interface PermissionToggle {
    void setMuted(boolean muted);
    void setHidden(boolean hidden);
    boolean isMuted();
    boolean isHidden();
}
