/*
 * Maps a layout resource id to the hand-written binding that wraps an already inflated root view,
 * so DataBindingUtil can bind these five layouts without generated code.
 */
package com.torch_pxx.res.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.huomiao.ameeting.R;

/**
 * Layout -> binding class, as the data binding compiler's generated mapper would do it, for the
 * layouts inflated through DataBindingUtil.
 */
public class BindingMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Only these five ids are known, and the component argument is ignored; any other id falls
        // through to null.
        if (layoutId == R.layout.fragment_course_view_pager) {
            return new FragmentCourseViewPagerBinding(view);
        } else if (layoutId == R.layout.item_course) {
            return new ItemCourseBinding(view);
        } else if (layoutId == R.layout.item_history_group) {
            return new ItemHistoryGroupBinding(view);
        } else if (layoutId == R.layout.layout_random_picker) {
            return new LayoutRandomPickerBinding(view);
        } else if (layoutId == R.layout.layout_rank_item) {
            // layout_rank_item maps to RankItemBinding, whose class name does not follow the
            // layout name.
            return new RankItemBinding(view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several root views are not mapped, so this always returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // There is no tag lookup and there are no BR names, because the bindings declare no
        // variables.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
