/*
 * Points the login code at the app's dialog_privacy layout through one constant.
 */
package com.velnovio.login;

import com.huomiao.ameeting.R;

/**
 * Layouts of the pre-login privacy dialog.
 */
public final class LoginLayoutIds {
    public static final int privacyDialogLayoutId = R.layout.dialog_privacy;
}
