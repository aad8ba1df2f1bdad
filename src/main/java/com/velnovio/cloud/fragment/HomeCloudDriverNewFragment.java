package com.velnovio.cloud.fragment;

import android.view.View;

import com.velnovio.cloud.listener.CloudDriveListener;
import com.velnovio.framework.fragment.BaseFragment;

/**
 * The main screen's cloud tab. So far only what the main screen calls: the tab bar listener and
 * the media-chooser result (the cloud drive itself is the cloud tab's job).
 */
public class HomeCloudDriverNewFragment extends BaseFragment {
    private CloudDriveListener tabBarListener;

    public void setTabBarListener(CloudDriveListener listener) {
        this.tabBarListener = listener;
    }

    /**
     * Files picked in the media chooser (request 888) are uploaded into the shown folder.
     */
    public void onChooseMediaResult() {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void setupListeners() {
    }

    @Override
    protected void bindViews(View rootView) {
    }
}
