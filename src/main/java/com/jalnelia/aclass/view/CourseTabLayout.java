/*
 * Keeps its own list of the current page views, refreshed from the page map. The list is used to
 * find the shown page's name and the files of non-board pages. select sets the title, resets the
 * rotate count and posts the courseware id to the CourseSwitchViewModel scoped to the hosting
 * context, which must be a ViewModelStoreOwner. The rotate button, shown only to teachers, steps a
 * 0..3 index and hands it to the rotate listener.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.view_model.CourseSwitchViewModel;
import com.torch_pxx.res.databinding.LayoutCourseTabBinding;
import com.velnovio.cloud.extensions.CloudFileExtensions;
import com.velnovio.data_module.enitiy.CloudDiverFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The bar above the courseware: the shown page's name and, for the teacher, the rotate button.
 * The shown page's id goes to CourseSwitchViewModel, which the page tools follow.
 */
public class CourseTabLayout extends FrameLayout {
    private final LayoutCourseTabBinding binding;
    private final List<CoursePageView> pages = new ArrayList<>();
    private CourseWareRotateListener rotateListener;
    private int rotateIndex;

    public CourseTabLayout(Context context) {
        super(context);
        binding = LayoutCourseTabBinding.inflate(LayoutInflater.from(context), this, true);
        binding.rotateView.setVisibility(CourseSession.isTeacher() ? VISIBLE : GONE);
        binding.rotateView.setOnClickListener(v -> {
            // A fourth click wraps back: 3 becomes 0, no rotation.
            rotateIndex = (rotateIndex + 1) % 4;
            if (rotateListener != null) {
                rotateListener.onRotate(rotateIndex);
            }
        });
    }

    public LayoutCourseTabBinding getBinding() {
        return binding;
    }

    public void setRotateListener(CourseWareRotateListener listener) {
        this.rotateListener = listener;
    }

    public void refresh(HashMap<Integer, CoursePageView> pageViews) {
        // Only the values are kept, in the HashMap's iteration order rather than by page id.
        pages.clear();
        pages.addAll(pageViews.values());
    }

    public void select(int cwId, boolean initialized) {
        for (CoursePageView page : pages) {
            // With no match the title keeps its old text; with duplicate ids the last match wins.
            if (page.getCwId() == cwId) {
                binding.titleView.setText(page.getMeta().cw_name);
            }
        }
        // A newly selected page starts unrotated, and no onRotate is sent for this reset.
        rotateIndex = 0;
        // The cast throws when the context is not a ViewModelStoreOwner.
        new ViewModelProvider((ViewModelStoreOwner) getContext()).get(CourseSwitchViewModel.class)
                .getCurrentCwId().setValue(cwId);
    }

    /**
     * The pages that show a cloud file (all but boards).
     */
    public List<CloudDiverFile> getCourseFile() {
        List<CloudDiverFile> files = new ArrayList<>();
        for (CoursePageView page : pages) {
            if (page.getCwType() != 1) {
                // Each file is built fresh from the page meta on every call.
                CloudDiverFile file = CloudDiverFile.Companion.createEmpty();
                CloudFileExtensions.fillFromMeta(file, page.getMeta());
                files.add(file);
            }
        }
        return files;
    }
}
