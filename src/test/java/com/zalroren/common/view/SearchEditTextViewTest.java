/*
 * Drives a SearchEditTextView in a bare activity, with a plain View acting as its clear button.
 * Typing must show the button. The keyboard's search action must hand the box itself to the
 * listener. Clicking the button must empty the box and make the button INVISIBLE again.
 */
package com.zalroren.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchEditTextViewTest {

    @Test
    public void typingShowsTheClearButtonAndSearchReportsTheBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        SearchEditTextView search = new SearchEditTextView(activity, null);
        View clear = new View(activity);
        root.addView(search);
        root.addView(clear);
        search.setClearView(clear);
        // A one-element array lets the lambda record the box it receives; it stays null if the
        // listener is never called.
        AppCompatEditText[] searched = new AppCompatEditText[1];
        search.setOnKeyBoardSearchListener(box -> searched[0] = box);

        search.setText("fractions");
        assertEquals(View.VISIBLE, clear.getVisibility());

        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertSame(search, searched[0]);

        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }
}
