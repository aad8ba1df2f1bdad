/*
 * Looks up the course pager screen's tab strip, its ViewPager2, the history type label and four
 * clickable areas once, so the fragment reaches them as final fields.
 */
package com.torch_pxx.res.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.huomiao.ameeting.R;

/**
 * Binding of fragment_course_view_pager (hand-written, as the data binding compiler would).
 */
public class FragmentCourseViewPagerBinding extends SimpleBinding {
    public final TabLayout tabIndicator;
    public final ViewPager2 viewPager;
    public final TextView tvHistoryType;
    /**
     * The buttons and the container are typed View, so callers get click and visibility handling
     * without a cast.
     */
    public final View classCodeButton;
    public final View inviteCodeButton;
    public final View lowDiskButton;
    public final View quickClassContain;

    public FragmentCourseViewPagerBinding(View root) {
        super(root);
        // Lookups search only this root; an id missing from the layout leaves its field null.
        tabIndicator = root.findViewById(R.id.tab_indicator);
        viewPager = root.findViewById(R.id.view_pager);
        tvHistoryType = root.findViewById(R.id.tv_history_type);
        classCodeButton = root.findViewById(R.id.class_code_button);
        inviteCodeButton = root.findViewById(R.id.invite_code_button);
        lowDiskButton = root.findViewById(R.id.low_disk_button);
        quickClassContain = root.findViewById(R.id.quick_class_contain);
    }
}
