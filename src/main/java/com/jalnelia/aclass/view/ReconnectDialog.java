/*
 * A dialog that cannot be cancelled, holding one padded TextView that starts with the reconnecting
 * text. showReconnectFailed swaps in the failure text and shows the dialog only if it is hidden,
 * so repeated calls do not show it twice.
 */
package com.jalnelia.aclass.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.huomiao.ameeting.R;

/**
 * Shown while the classroom reconnects to the server; says so when reconnecting failed.
 */
public class ReconnectDialog extends Dialog {
    private final TextView messageView;

    public ReconnectDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        messageView = new TextView(activity);
        // 24 dp of padding in pixels, e.g. 72 at density 3.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setText(R.string.views_reconnecting);
        setContentView(messageView);
    }

    public void showReconnectFailed() {
        messageView.setText(R.string.views_reconnect_failed);
        if (!isShowing()) {
            show();
        }
    }
}
