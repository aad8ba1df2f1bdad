/*
 * Checks the group picker's row click under Robolectric. Two items, the first already selected,
 * are handed to the dialog along with a callback that collects picks. A click on the second row is
 * simulated after the list is laid out. The test then reads back the collected pick, both items'
 * selected flags and whether the dialog is still attached.
 */
package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.adapter.group.GroupItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The group picker: picking a row makes it the only selected group, reports it with its position
 * and closes the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSelectDialogTest {

    private static GroupItem item(String name, boolean selected) {
        GroupItem item = new GroupItem();
        item.name = name;
        item.selected = selected;
        return item;
    }

    @Test
    public void pickingAGroupSelectsOnlyItAndReportsIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Group A starts selected so the test can see the old selection cleared, not only a new
        // one set.
        List<GroupItem> items = Arrays.asList(item("Group A", true), item("Group B", false));
        List<GroupItem> picked = new ArrayList<>();
        GroupSelectDialog dialog = GroupSelectDialog.newInstance(null);
        dialog.setItems(items);
        // Each reported item is appended to this list, so picked.get(0) below is the first pick.
        dialog.setCallback(picked::add);
        dialog.showDialog(activity.getSupportFragmentManager());

        ListView list = dialog.getView().findViewById(R.id.list_view);
        // Measuring and laying out the list at 480 by 800 makes it create its row views; without
        // this, getChildAt(1) would have no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Position 1 is Group B, and 0 is passed as the row id.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Runs the work the click posted to the main thread, so the callback, the selection change
        // and the dismissal are all visible to the assertions.
        ShadowLooper.idleMainLooper();

        assertEquals("Group B", picked.get(0).name);
        assertEquals(1, picked.get(0).position);
        assertTrue(items.get(1).selected);
        assertFalse(items.get(0).selected);
        assertFalse(dialog.isAdded());
    }
}
