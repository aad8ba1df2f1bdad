/*
 * Shows a privacy consent dialog that cannot be cancelled; its agreement text carries two links,
 * and each opens an H5 page through SingleFragmentActivity. onCreate sets a no-title style, and
 * onCreateView sizes and centres the window before inflating the layout and wiring it. Agree
 * stores "0" under "user_account", runs the optional callback, dismisses the dialog and finishes
 * the host activity. Disagree dismisses, finishes and then exits the app. showPrivacyDialog adds
 * the dialog under the "dialog_privacy" tag and runs the transaction at once.
 */
package com.jalnelia.aclass.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.activity.SingleFragmentActivity;
import com.base.utils.Callback;
import com.base.view.LinkSpan;
import com.velnovio.login.LoginColorResIds;
import com.velnovio.login.LoginLayoutIds;
import com.velnovio.login.LoginResourceIds;
import com.velnovio.login.LoginStyleResIds;
import com.velnovio.login.LoginTextResIds;
import com.velnovio.login.LoginViewIds;
import com.velnovio.proxy.AppServices;

@Route(path = "/login/activity/PrivacyDialogFragment")
public class PrivacyDialogFragment extends DialogFragment {

    /**
     * Saved in onAttach and used later by the link spans to resolve the link colour and to start
     * the H5 page.
     */
    private Context context;
    private Callback agreeCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, LoginStyleResIds.dialogStyleResId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setupWindow();
        View view = inflater.inflate(LoginLayoutIds.privacyDialogLayoutId, container, false);
        bindClickListeners(view);
        return view;
    }

    private void setupWindow() {
        Window win = getDialog().getWindow();
        if (win != null) {
            // Zero decor padding lets the width set below be the dialog's visible width, without
            // the default inset.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = win.getAttributes();
            // The width is 280 times the unit dimension in pixels, truncated to int; e.g. a unit
            // of 2.5 px gives 700 px.
            layoutParams.width = (int) (280f * getResources().getDimension(LoginResourceIds.dialogWidthUnitResId));
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            win.setAttributes(layoutParams);
            // Not cancelable, so back presses and outside taps are ignored and only the two
            // buttons close the dialog.
            setCancelable(false);
            win.setWindowAnimations(LoginStyleResIds.windowAnimationStyleResId);
        }
    }

    private void bindClickListeners(View view) {
        // Set up link spans for agreement text
        TextView tv = (TextView) view.findViewById(LoginViewIds.agreementTextViewId);
        linkifyAgreements(tv);

        // Agree button
        View btnAgree = view.findViewById(LoginViewIds.agreeButtonId);
        btnAgree.setOnClickListener(this::onAgreeClicked);

        // Disagree button
        View btnDisagree = view.findViewById(LoginViewIds.disagreeButtonId);
        btnDisagree.setOnClickListener(this::onDisagreeClicked);
    }

    private void linkifyAgreements(TextView tv) {
        // Trimmed before searching, so the indices found below match the text that is set back on
        // the view.
        String agreement = tv.getText().toString().trim();
        String userAgreementKey = getString(LoginTextResIds.userAgreementTextResId);
        String privacyKey = getString(LoginTextResIds.privacyAgreementTextResId);

        SpannableString span = new SpannableString(agreement);
        // Each key must occur in the text: indexOf gives -1 when it is missing, and setSpan then
        // throws for the negative start. Only the first occurrence is linked.
        int userAgreementIndex = agreement.indexOf(userAgreementKey);
        // The end is exclusive; e.g. a key of length 6 found at index 10 spans 10 to 16.
        int userAgreementEnd = userAgreementIndex + userAgreementKey.length();
        span.setSpan(new LinkSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", AppServices.getAgreementUrlBuilder().buildUrl(AppServices.getAgreementUrls().getUserAgreementUrl()));
                bundle.putString("title", getString(LoginTextResIds.userAgreementTitleResId));
                SingleFragmentActivity.start(context, "/pxx/h5page", bundle);
            }
        }, userAgreementIndex, userAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same range also gets the link colour from the login colour resource.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, LoginColorResIds.linkColorResId)), userAgreementIndex, userAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyIndex = agreement.indexOf(privacyKey);
        // Same rule as the user agreement range: the privacy key must be present, and only its
        // first match gets the span.
        int privacyEnd = privacyIndex + privacyKey.length();

        span.setSpan(new LinkSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", AppServices.getAgreementUrlBuilder().buildUrl(AppServices.getAgreementUrls().getPrivacyAgreementUrl()));
                bundle.putString("title", getString(LoginTextResIds.privacyAgreementTitleResId));
                SingleFragmentActivity.start(context, "/pxx/h5page", bundle);
            }
        }, privacyIndex, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, LoginColorResIds.linkColorResId)), privacyIndex, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(span);
        // LinkMovementMethod routes taps on the text to the LinkSpan click handlers; without it
        // the spans would be coloured but not clickable.
        tv.setMovementMethod(new LinkMovementMethod());
    }

    private void onAgreeClicked(View v) {
        // Writes the same "user_account" key that CancelAccountFragment sets to "0" after a
        // successful unregister.
        AppServices.getKeyValueStore().putString("user_account", "0");
        if (agreeCallback != null) {
            // The callback runs before the dialog is dismissed and the host finishes.
            agreeCallback.call();
        }
        dismiss();
        ((Activity) getContext()).finish();
    }

    private void onDisagreeClicked(View v) {
        dismiss();
        ((Activity) getContext()).finish();
        // Runs after finishing the host activity, so exit follows the dialog's removal.
        AppServices.getHostInfoService().exitApp();
    }

    public void showPrivacyDialog(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, "dialog_privacy");
        ft.commit();
        // Running the pending transactions makes the add take effect before this method returns,
        // so the dialog is attached by the time the caller continues.
        fm.executePendingTransactions();
    }

    // Sets the callback run when the user agrees
    public void setAgreeCallback(Callback agreeCallback) {
        // Stays null unless set, and then agreeing only stores the value and closes.
        this.agreeCallback = agreeCallback;
    }
}
