/*
 * Gives the login dialogs a window animation style and a dialog style as fixed resource ids.
 */
package com.velnovio.login;

/**
 * Plain int literals; they do not track changes to the generated style ids.
 */
public final class LoginStyleResIds {
    public static final int windowAnimationStyleResId = 2131951842;
    public static final int dialogStyleResId = 2131952354;
}
