package com.jalnelia.aclass.activity;

/**
 * A screen that lays the eye-protection tint over itself at once when the setting changes.
 */
public interface EyeProtectHost {
    void openEye();

    void closeEye();
}
