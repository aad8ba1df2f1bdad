/*
 * Holds the app's view ids for the privacy dialog's text and its agree and disagree buttons, taken
 * from the app's R.
 */
package com.velnovio.login;

import com.huomiao.ameeting.R;

/**
 * Views of the privacy dialog layout.
 */
public final class LoginViewIds {
    public static final int agreementTextViewId = R.id.tv_privacy_content;
    public static final int agreeButtonId = R.id.btn_privacy_agree;
    public static final int disagreeButtonId = R.id.btn_privacy_disagree;
}
