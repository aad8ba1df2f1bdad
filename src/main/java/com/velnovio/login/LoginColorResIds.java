/*
 * Exposes the app's privacy_dialog_link color id to the login package under a fixed name.
 */
package com.velnovio.login;

import com.huomiao.ameeting.R;

public final class LoginColorResIds {
    public static final int linkColorResId = R.color.privacy_dialog_link;
}
