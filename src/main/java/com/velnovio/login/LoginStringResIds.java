package com.velnovio.login;

/**
 * Plain int literals; they do not track changes to the generated string ids.
 */
public final class LoginStringResIds {
    public static final int titleStringResId = 2131951842;
    public static final int tipStringResId = 2131952354;
}
