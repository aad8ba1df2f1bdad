/*
 * Holds four fixed int resource ids, named for a dialog width unit, a title, a divider and a
 * button.
 */
package com.velnovio.login;

public final class LoginResourceIds {
    public static final int dialogWidthUnitResId = 2131165447;
    public static final int titleResId = 2131165884;
    public static final int dividerResId = 2131166173;
    public static final int buttonResId = 2131167005;
}
