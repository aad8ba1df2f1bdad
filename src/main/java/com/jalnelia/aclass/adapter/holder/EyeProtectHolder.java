/*
 * Menu row holding the eye-protection toggle. The selected state of its right icon mirrors the
 * "eye_protect" boolean stored through YKApplication. Each tap flips that state and saves it, asks
 * a host context that implements EyeProtectHost to open or close eye mode, then notifies the
 * listener if one is set.
 */
package com.jalnelia.aclass.adapter.holder;

import android.view.View;

import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.activity.EyeProtectHost;
import com.jalnelia.aclass.fragment.EyeProtectListener;
import com.jalnelia.upload.R;

public class EyeProtectHolder extends MineItemHolder {

    private EyeProtectListener listener;

    public EyeProtectHolder(View itemView) {
        super(itemView);
        // Reads the stored flag before any click, with false when it was never saved, so the icon
        // starts in the saved state.
        boolean eyeProtect = YKApplication.getInstance().getBoolean("eye_protect", false);
        itemView.findViewById(R.id.right_icon).setSelected(eyeProtect);
        setOnClickListener(R.id.right_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new value is the negation of the icon's current selected state, so the view
                // itself carries the toggle state between taps.
                boolean selected = !view.isSelected();
                view.setSelected(selected);
                YKApplication.getInstance().putBoolean("eye_protect", selected);
                // When the holder's context does not implement EyeProtectHost, the host call is
                // skipped but the flag is still saved and the listener still runs.
                if (context instanceof EyeProtectHost) {
                    if (selected) {
                        ((EyeProtectHost) context).openEye();
                    } else {
                        ((EyeProtectHost) context).closeEye();
                    }
                }
                if (listener != null) {
                    listener.onEyeProtectChanged(selected);
                }
            }
        });
    }
}
