/*
 * Checks two things that every screen built on the shared base activity does, using
 * PrivacyActivity as the sample screen. The display density is rescaled so that the width in dp
 * comes out at 375. A translucent layer in the eye-protection color is also added over the
 * content.
 */
package com.velnovio.framework.activity;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every screen is laid out on the 375 dp design width (1280 dp on a large screen) and carries the
 * eye-protection layer when that setting is on.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void adaptsTheDensityAndCoversTheScreenWhenEyeProtectionIsOn() {
        // The setting is stored before the activity is built, so that the screen's setup already
        // sees it.
        YKApplication.the().putBoolean("eye_protect", true);

        PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class).setup().get();

        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        // widthPixels divided by density is the width in dp; the 0.5 tolerance allows for the
        // pixel count being rounded.
        assertEquals(375f, metrics.widthPixels / metrics.density, 0.5f);
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The layer is read as the last child of the content frame, so it must be added after the
        // screen's own layout to sit on top.
        View layer = content.getChildAt(content.getChildCount() - 1);
        assertEquals(0.2f, layer.getAlpha(), 0.001f);
        assertEquals(screen.getColor(screen.eyeProtectColor()), ((android.graphics.drawable.ColorDrawable) layer.getBackground()).getColor());
    }
}
