/*
 * Reuses the pdf page view unchanged, passing courseware type 3 instead of 2 to the shared
 * constructor.
 */
package com.youke.pdf;

import android.content.Context;

import com.common.entity.protomsg.CwPageMetaMsg;

/**
 * A word courseware page, shown from its pdf conversion.
 */
public class WordPageView extends PdfPageView {

    public WordPageView(Context context, CwPageMetaMsg meta, int boardType) {
        super(context, meta, 3, boardType);
    }
}
