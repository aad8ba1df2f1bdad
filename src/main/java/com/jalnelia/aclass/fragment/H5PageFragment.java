/*
 * Web-view fragment at route /pxx/h5page that, after the base views are set up, adapts its content
 * view to the activity when the app-config service is disabled, or when it is enabled and
 * CompatChecker reports compatibility.
 */
package com.jalnelia.aclass.fragment;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.common.compat.util.CompatChecker;
import com.base.common.web.ui.BaseWebViewFragment;
import com.velnovio.base.utils.ContentViewHelper;
import com.velnovio.proxy.AppServices;

@Route(path = "/pxx/h5page")
public class H5PageFragment extends BaseWebViewFragment {

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        boolean compatible = false;
        if (AppServices.getAppConfigService().isEnabled() && CompatChecker.isCompatible()) {
            compatible = true;
        }
        if (!AppServices.getAppConfigService().isEnabled() || compatible) {
            ContentViewHelper.INSTANCE.adapt(getContentView(), getActivity());
        }
    }
}
