package com.jalnelia.aclass.fragment;

/**
 * Hears the eye-protection toggle of the mine tab.
 */
public interface EyeProtectListener {
    void onEyeProtectChanged(boolean enabled);
}
