package com.jalnelia.aclass.fragment;

import androidx.fragment.app.Fragment;

/**
 * The page that switches between courseware files, listed by CoursePageAdapter.
 */
public class CourseSwitchFragment extends Fragment {
}
