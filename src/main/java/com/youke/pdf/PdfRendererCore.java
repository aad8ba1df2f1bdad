/*
 * Implements PdfCore with Android's PdfRenderer over a read-only file descriptor. FACTORY opens a
 * file into an instance; callers then read the page count and sizes, render patches, and finally
 * call close, which releases the renderer and the descriptor together. renderPage and getPageSize
 * are synchronized because PdfRenderer allows only one page to be open at a time.
 */
package com.youke.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.velnovio.proxy.PdfCore;

import java.io.File;

/**
 * The pdf decoder on Android's own PdfRenderer (the native MuPDF decoders PdfCore names are not
 * part of this build). It is registered under PdfCore.versionDefault at app start. PdfRenderer
 * opens one page at a time, so page access is serialised.
 */
public class PdfRendererCore extends PdfCore {

    public static final DecoderFactory FACTORY = PdfRendererCore::openFile;

    private final ParcelFileDescriptor fd;
    private final PdfRenderer renderer;

    private PdfRendererCore(ParcelFileDescriptor fd, PdfRenderer renderer) {
        this.fd = fd;
        this.renderer = renderer;
    }

    /**
     * Null when the file is missing or is no readable pdf.
     */
    private static PdfCore openFile(Context context, String path) {
        ParcelFileDescriptor fd = null;
        try {
            fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            return new PdfRendererCore(fd, new PdfRenderer(fd));
        } catch (Exception e) {
            // If the PdfRenderer constructor throws, as it does for a damaged or
            // password-protected file, the descriptor is closed here so it does not stay open.
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception ignore) {
                }
            }
            return null;
        }
    }

    @Override
    public RenderTask getRenderTask() {
        // A fresh no-op task each call: rendering here is synchronous, so there is nothing to
        // start, stop or measure.
        return new RenderTask() {
            @Override
            public void start() {
            }

            @Override
            public void destroy() {
            }

            @Override
            public long getValue() {
                return 0;
            }
        };
    }

    /**
     * The part (patchX, patchY, patchWidth, patchHeight) of page index drawn at width x height.
     */
    @Override
    public synchronized Bitmap renderPage(int index, int width, int height, int patchX, int patchY, int patchWidth, int patchHeight, RenderTask task) {
        Bitmap bitmap = Bitmap.createBitmap(patchWidth, patchHeight, Bitmap.Config.ARGB_8888);
        // PdfRenderer draws over the existing pixels, so the white fill gives pages an opaque
        // background.
        bitmap.eraseColor(Color.WHITE);
        // Try-with-resources closes the page before any other page can be opened.
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            Matrix matrix = new Matrix();
            // Scales page points to the target size, then shifts so the patch's top-left lands at
            // pixel 0,0: a 612-wide page at width 1224 scales by 2, and patchX 100 moves the
            // content 100px left.
            matrix.setScale((float) width / page.getWidth(), (float) height / page.getHeight());
            matrix.postTranslate(-patchX, -patchY);
            page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
        return bitmap;
    }

    @Override
    public int getPageCount() {
        return renderer.getPageCount();
    }

    @Override
    public synchronized PointF getPageSize(int index) {
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            return new PointF(page.getWidth(), page.getHeight());
        }
    }

    @Override
    public boolean needsPassword() {
        // Password-protected files already fail in openFile, so an open instance never needs a
        // password.
        return false;
    }

    @Override
    public synchronized void close() {
        // The renderer closes before the descriptor it reads from.
        renderer.close();
        try {
            fd.close();
        } catch (Exception ignore) {
        }
    }
}
