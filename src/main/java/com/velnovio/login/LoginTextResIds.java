/*
 * Resolves against the app's R, not the login package's, so these ids follow the app's strings; in
 * each pair the user agreement constant comes before the privacy agreement one.
 */
package com.velnovio.login;

import com.huomiao.ameeting.R;

/**
 * Texts of the privacy dialog: the two link words inside its text, and the titles of the pages
 * they open.
 */
public final class LoginTextResIds {
    public static final int userAgreementTextResId = R.string.privacy_dialog_user_agreement;
    public static final int privacyAgreementTextResId = R.string.privacy_dialog_privacy_agreement;
    public static final int userAgreementTitleResId = R.string.privacy_dialog_user_agreement_title;
    public static final int privacyAgreementTitleResId = R.string.privacy_dialog_privacy_agreement_title;
}
