package com.jalnelia.aclass.view.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.common.entity.protomsg.CwRandomPickerMsg;
import com.common.entity.protomsg.ProtoMsgCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RandomPickerViewTest {

    @Test
    public void rollsTheNamesThenPulsesThePickedOneAndRestartsWithoutRepeats() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RandomPickerView view = new RandomPickerView(activity);
        activity.setContentView(view);
        view.setCwRandomPickerMsg((CwRandomPickerMsg) ProtoMsgCodec.decodeFrom(
                "{\"ver\":1,\"type\":25,\"data\":{\"picker_user_id\":1002,\"picker_nick_name\":\"Bob\","
                        + "\"nick_name_list\":[\"Alice\",\"Bob\",\"Carol\"]}}"));

        view.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Arrays.asList("Alice", "Bob", "Carol").contains(view.binding.pickerName.getText().toString()));
        assertEquals(View.VISIBLE, view.binding.progressBar.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Bob", view.binding.pickerName.getText().toString());
        assertEquals(View.GONE, view.binding.progressBar.getVisibility());
        assertNotNull(view.binding.pickerName.getAnimation());

        view.restart();
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), view.getNames());
        view.stop();
    }
}
