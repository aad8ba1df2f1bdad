/*
 * Wraps one layout in a PermissionX RationaleDialog. The constructor inflates the layout and finds
 * every view straight away, so all setters work before show. Each text setter stores its value and
 * calls refresh, which copies the stored values onto the views. onCreate refreshes once more when
 * the dialog is first shown. Builder collects the same values and passes them to a new dialog in
 * build.
 */
package com.base.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huomiao.ameeting.R;
import com.permissionx.guolindev.dialog.RationaleDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's confirm dialog: a title, a message, an optional second message, a confirm and a cancel
 * button. A button without a listener just closes the dialog. It is also the rationale dialog that
 * PermissionX shows, for the permissions set with setPermissions.
 */
public class CommonDialog extends RationaleDialog {
    private TextView titleView;
    private TextView messageView;
    private TextView subMessageView;
    private TextView confirmView;
    private TextView cancelView;
    private String title;
    private String message;
    private String subMessage;
    private String confirmText;
    /**
     * Starts as true, so the title shows unless setTitleVisible(false) is called.
     */
    private boolean titleVisible = true;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    /**
     * Empty by default. PermissionX reads it through getPermissionsToRequest.
     */
    private List<String> permissions = new ArrayList<>();

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The views exist from this point on, which is why the setters can call refresh before
        // onCreate.
        setContentView(R.layout.dialog_common);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        subMessageView = findViewById(R.id.dialog_sub_message);
        confirmView = findViewById(R.id.dialog_confirm);
        cancelView = findViewById(R.id.dialog_cancel);
        // A confirm listener takes over completely: the dialog stays open unless that listener
        // dismisses it.
        confirmView.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            } else {
                dismiss();
            }
        });
        // The same rule applies to cancel: with no listener set, the button only dismisses the
        // dialog.
        cancelView.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            } else {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored values once the window is created, including anything set before
        // show.
        refresh();
    }

    private void refresh() {
        // A null title keeps whatever text the layout already has.
        if (title != null) {
            titleView.setText(title);
        }
        titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        // The message is always written, so a null message leaves the view blank.
        messageView.setText(message);
        subMessageView.setText(subMessage);
        // A null or empty second message hides its view, so no blank line is left. For example,
        // setSubMessage("") sets it to GONE.
        subMessageView.setVisibility(TextUtils.isEmpty(subMessage) ? View.GONE : View.VISIBLE);
        // A null confirm text keeps the layout's own button text.
        if (confirmText != null) {
            confirmView.setText(confirmText);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        refresh();
    }

    public void setMessage(String message) {
        this.message = message;
        refresh();
    }

    public void setSubMessage(String subMessage) {
        this.subMessage = subMessage;
        refresh();
    }

    public void setTitleVisible(boolean visible) {
        this.titleVisible = visible;
        refresh();
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        refresh();
    }

    /**
     * Listeners are read at click time, so setting one needs no refresh.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Another name for setConfirmListener, as is setPositiveButton; all of them store the same
     * listener.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    /**
     * Another name for setCancelListener, as is setNegativeButton.
     */
    public void setOnCancelClickListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }

    public void setPositiveButton(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    public void setNegativeButton(View.OnClickListener listener) {
        setCancelListener(listener);
    }

    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    public void setPermissions(List<String> permissions) {
        // The list is kept as given, not copied, so later changes by the caller show through here.
        this.permissions = permissions;
    }

    @Override
    public View getPositiveButton() {
        return confirmView;
    }

    @Override
    public View getNegativeButton() {
        // Hands PermissionX the cancel view to use as the rationale's negative button.
        return cancelView;
    }

    @Override
    public List<String> getPermissionsToRequest() {
        return permissions;
    }

    /**
     * Collects the texts and the confirm action, then builds the dialog. Callers use two sets of
     * names: title/content/create and message/subMessage/positiveButton/build.
     */
    public static class Builder {
        private final Context context;
        private final int themeResId;
        private String title;
        private String message;
        private String subMessage;
        private String confirmText;
        private View.OnClickListener confirmListener;

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            // setContent fills the second message, not the main one. With setContent("x") and no
            // setMessage, the main message stays blank.
            this.subMessage = content;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSubMessage(String subMessage) {
            this.subMessage = subMessage;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        /**
         * Despite its name, this sets only the confirm button text. The action comes from
         * setConfirmListener or setOnClickListener.
         */
        public Builder setPositiveButton(String confirmText) {
            return setConfirmText(confirmText);
        }

        public Builder setConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            return setConfirmListener(listener);
        }

        /**
         * Title and confirm text are passed only when set, so otherwise the layout's own texts
         * stay. Message, second message and listener are always passed, and a null listener means
         * confirm just dismisses. The builder sets no cancel listener, so cancel dismisses unless
         * one is set on the dialog afterwards.
         */
        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog(context, themeResId);
            if (title != null) {
                dialog.setTitle(title);
            }
            dialog.setMessage(message);
            dialog.setSubMessage(subMessage);
            if (confirmText != null) {
                dialog.setConfirmText(confirmText);
            }
            dialog.setConfirmListener(confirmListener);
            return dialog;
        }

        public CommonDialog create() {
            // Each call builds a new dialog.
            return build();
        }
    }
}
