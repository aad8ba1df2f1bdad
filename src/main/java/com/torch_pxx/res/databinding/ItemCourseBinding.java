/*
 * Holds a course row's name and id text views, looked up once from the row root so an adapter can
 * refill them.
 */
package com.torch_pxx.res.databinding;

import android.view.View;
import android.widget.TextView;

import com.huomiao.ameeting.R;

/**
 * Binding of item_course, a row of the course list (hand-written).
 */
public class ItemCourseBinding extends SimpleBinding {
    public final TextView courseName;
    public final TextView courseId;

    public ItemCourseBinding(View root) {
        super(root);
        courseName = root.findViewById(R.id.course_name);
        courseId = root.findViewById(R.id.course_id);
    }
}
