/*
 * Shows a pdf as stacked page images inside a ScrollView driven by the whiteboard. The board
 * reports scrolls through ScrollCallback, adjustScrollY keeps them inside the document, and
 * onScrolled moves the ScrollView and records scrollY. onFileReady must run first, because it sets
 * pageCount and pageHeight, the values getCurrPage and getCurrOffset divide by. getCurrentState
 * packs the current page and offset into a DetailPdfWord.
 */
package com.youke.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.board.aclass.pen.PenCoordinates;
import com.board.aclass.pen.WhiteBoardView;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.jalnelia.aclass.view.CoursePageView;
import com.jalnelia.rtc.youke.VideoLog;
import com.velnovio.proxy.PdfCore;

import java.io.File;

/**
 * A document courseware page: the downloaded pdf, its pages one below the other at the page's
 * width. The board above pages by the document's page height, and the document scrolls with it.
 * Positions are a page index plus an offset within the page in board units (10800 per board
 * height).
 */
public class PdfPageView extends CoursePageView implements WhiteBoardView.ScrollCallback {
    private static final String TAG = "PdfPageView";
    private final ScrollView scrollView;
    private final LinearLayout pagesLayout;
    private int pageCount;
    private int pageHeight;
    private int scrollY;

    public PdfPageView(Context context, CwPageMetaMsg meta, int boardType) {
        this(context, meta, 2, boardType);
    }

    protected PdfPageView(Context context, CwPageMetaMsg meta, int cwType, int boardType) {
        super(context, meta, cwType, boardType);
        scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.WHITE);
        pagesLayout = new LinearLayout(context);
        pagesLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pagesLayout);
        setContentView(scrollView);
        // Registers this view as the board's scroll callback, so board scrolling is what moves the
        // ScrollView.
        boardView.setScrollCallback(this);
    }

    @Override
    protected void onFileReady(File file) {
        if (file == null) {
            return;
        }
        // Before the first layout getWidth is 0, so the screen width stands in.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        PdfCore core = PdfCore.open(getContext(), file.getPath());
        if (core == null) {
            VideoLog.logWarn(TAG, "open pdf failed: " + file);
            return;
        }
        pagesLayout.removeAllViews();
        pageCount = core.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            PointF size = core.getPageSize(i);
            // Keeps the page's aspect ratio: width 1080 and a 595 by 842 page give 1080 * 842 /
            // 595 = 1528.
            int height = width * (int) size.y / (int) size.x;
            // Each page is rendered whole and only once, at the chosen size; the core is closed
            // only after all pages are done.
            Bitmap bitmap = core.renderPage(i, width, height, 0, 0, width, height, core.getRenderTask());
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(bitmap);
            pagesLayout.addView(imageView, new LinearLayout.LayoutParams(width, height));
            // Overwritten on every pass, so pageHeight ends as the last page's height, and all
            // scroll maths uses that one height.
            pageHeight = height;
        }
        core.close();
        boardView.setMaxPage(pageCount);
        // Hands the board the page count and the pixel page height used here.
        boardView.setVirtualHeight(pageHeight);
    }

    /**
     * Moves the board, and with it the document, to offset (board units) within page.
     */
    public void applyPageOffset(int page, int offset) {
        boardView.setCtrlPosition(page, offset);
    }

    @Override
    public int adjustScrollY(int currOffset, int destOffset) {
        // Scrolling stops when the last page's bottom meets the view's bottom: 3 pages of 1528 in
        // a 1920 view give max 2664, so 3000 becomes 2664 and -5 becomes 0.
        int max = Math.max(0, pageCount * pageHeight - getHeight());
        return Math.max(0, Math.min(destOffset, max));
    }

    @Override
    public void onScrolled(int x, int y) {
        scrollY = y;
        scrollView.scrollTo(0, y);
    }

    @Override
    public int getCurrPage() {
        // Integer division: scrollY 2000 with pageHeight 1528 is page 1; before a file loads the
        // result is 0.
        return pageHeight > 0 ? scrollY / pageHeight : 0;
    }

    @Override
    public int getCurrOffset() {
        // The pixels past the page's top, 472 in that example, converted to board units against
        // the board's height.
        return pageHeight > 0 ? PenCoordinates.localToStdY(boardView.getBoardHeight(), scrollY % pageHeight) : 0;
    }

    @Override
    protected Object getCurrentState() {
        CwPageStateMsg.DetailPdfWord state = new CwPageStateMsg.DetailPdfWord();
        state.page = getCurrPage();
        state.offset = getCurrOffset();
        return state;
    }
}
