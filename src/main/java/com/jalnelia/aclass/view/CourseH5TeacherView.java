/*
 * Hands H5 courseware pages to PptPageView, which holds all their behaviour. The three
 * constructors differ only in the URL and the replay mode they pass.
 */
package com.jalnelia.aclass.view;

import android.content.Context;

import com.common.entity.protomsg.CwPageMetaMsg;

/**
 * The web page of H5 courseware: a teacher page opened at its built URL, a converted page at its
 * URL, or a packaged page shown once its package is downloaded.
 */
public class CourseH5TeacherView extends PptPageView {

    public CourseH5TeacherView(Context context, CwPageMetaMsg meta, String url, boolean replayMode, int boardType) {
        super(context, meta, url, replayMode, boardType);
    }

    /**
     * No URL, and not in replay mode.
     */
    public CourseH5TeacherView(Context context, CwPageMetaMsg meta, int boardType) {
        super(context, meta, null, false, boardType);
    }

    /**
     * Uses the given URL, not in replay mode.
     */
    public CourseH5TeacherView(Context context, CwPageMetaMsg meta, String url, int boardType) {
        super(context, meta, url, false, boardType);
    }
}
