/*
 * Re-exports the app module's R.id values as constants for the shared base code. loadingView,
 * thumbnail and container map to the pdf_ prefixed ids rather than to ids of the same name.
 */
package com.base.common;

import com.huomiao.ameeting.R;

/**
 * View ids of the shared base pages.
 */
public class CommonIds {
    public static final int content_view = R.id.content_view;
    public static final int web_view = R.id.web_view;
    public static final int video_container = R.id.video_container;
    public static final int title_view = R.id.title_view;
    public static final int left_title_view = R.id.left_title_view;
    public static final int back_button = R.id.back_button;
    public static final int title_container = R.id.title_container;
    public static final int loadingView = R.id.pdf_loading_view;
    public static final int thumbnail = R.id.pdf_thumbnail;
    public static final int container = R.id.pdf_container;
}
