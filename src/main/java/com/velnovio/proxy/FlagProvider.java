/*
 * Boolean switch in which only isEnabled, isVisible and setEnabled must be implemented. The
 * primary defaults route to the enabled flag, and isExtraEnabled reads the visible flag.
 */
package com.velnovio.proxy;

public interface FlagProvider {
    boolean isEnabled();
    boolean isVisible();
    void setEnabled(boolean enabled);

    default void setPrimaryEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * The default does nothing, so unless it is overridden, isExtraEnabled keeps returning
     * isVisible.
     */
    default void setExtraEnabled(boolean enabled) {
    }

    default boolean isPrimaryEnabled() {
        return isEnabled();
    }

    default boolean isExtraEnabled() {
        return isVisible();
    }
}
