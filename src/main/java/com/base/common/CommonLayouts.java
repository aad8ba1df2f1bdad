/*
 * Re-exports two layout ids from the app's R class; pdfPreview is fragment_pdf_preview.
 */
package com.base.common;

import com.huomiao.ameeting.R;

/**
 * Layouts of the shared base pages.
 */
public class CommonLayouts {
    public static final int fragment_base_web_view = R.layout.fragment_base_web_view;
    public static final int pdfPreview = R.layout.fragment_pdf_preview;
}
