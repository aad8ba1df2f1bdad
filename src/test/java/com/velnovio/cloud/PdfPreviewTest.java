/*
 * Opens a two-page PDF served over HTTP through the web command service and checks the preview
 * page. The command starts an activity, and the test replays its intent into a
 * SingleFragmentActivity, waits for a PdfView, and checks its page count and first-page height. It
 * then destroys the activity. setUp swaps the default decoder for PageCountCore and tearDown puts
 * PdfRendererCore.FACTORY back, since registration is global and must be undone for later tests.
 * The field opened holds the core the decoder factory built, so the test can see that close was
 * called.
 */
package com.velnovio.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.widget.FrameLayout;

import com.base.activity.SingleFragmentActivity;
import com.base.common.CommonIds;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.web.WebCommandService;
import com.velnovio.proxy.PdfCore;
import com.youke.pdf.PdfRendererCore;
import com.youke.pdf.PdfView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A pdf on the server, named the way a web command names a cloud file (no context), opens in the
 * preview page: downloaded, then shown page by page at the page's aspect ratio, and closed with
 * the page. Android's
 * PdfRenderer (the app's decoder) has no Robolectric support (its constructor and natives fail on
 * the JVM), so this test registers a decoder under the default version that reads the page count
 * from the downloaded file; the download, the page list and its sizes are the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfPreviewTest {
    /**
     * A minimal PDF text with one Pages node and two Page objects of 595 x 842; PageCountCore
     * reads only its page objects.
     */
    private static final String TWO_PAGES = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";
    private StandInServer server;
    private PageCountCore opened;

    @Before
    public void setUp() throws Exception {
        // A new server per test; server.url() supplies its address for the file URL.
        server = StandInServer.start(0);
        // The factory lambda stores each core it builds in opened, so the last opened document is
        // the one checked for close.
        PdfCore.registerDecoder(PdfCore.versionDefault, (context, path) -> opened = new PageCountCore(path));
    }

    @After
    public void tearDown() {
        // Restored before the server stops, so other tests decode with the app's renderer.
        PdfCore.registerDecoder(PdfCore.versionDefault, PdfRendererCore.FACTORY);
        server.stop();
    }

    @Test
    public void downloadedPdfOpensPageByPage() throws Exception {
        // ISO-8859-1 maps each char to one byte, so the stored bytes are the text exactly as
        // written.
        server.files().put("/files/cloud/7/lesson.pdf", TWO_PAGES.getBytes(StandardCharsets.ISO_8859_1));
        // a web page's command names the cloud file; the registered command service opens it
        JSONObject file = new JSONObject().put("name", "lesson.pdf").put("fileUrl", server.url() + "/files/cloud/7/lesson.pdf");
        // handleCommand gets a null context and a {"data":{"cloudFile":{name, fileUrl}}} command.
        AppServices.getService(WebCommandService.class).handleCommand(null,
                new JSONObject().put("data", new JSONObject().put("cloudFile", file)));

        // The command only starts an activity; its intent is taken from the shadow application and
        // used to build the real one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup();
        SingleFragmentActivity activity = controller.get();
        FrameLayout container = activity.findViewById(CommonIds.container);
        // The download completes before the PdfView becomes the container's first child.
        waitFor(() -> container.getChildAt(0) instanceof PdfView);

        PdfView pdfView = (PdfView) container.getChildAt(0);
        // 2 pages, counted by PageCountCore from the downloaded file.
        assertEquals(2, pdfView.getAdapter().getItemCount());
        // measure(0, 0) passes UNSPECIFIED specs of size 0; layout then gives the view 1080 x 1920
        // so its first row is laid out.
        pdfView.measure(0, 0);
        pdfView.layout(0, 0, 1080, 1920);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Row height follows the screen width, not the 1080 layout width, at the page ratio 842 /
        // 595 in integer math. For a 320 px width, 320 * 842 / 595 gives 452 after truncation.
        assertEquals(width * 842 / 595, pdfView.getChildAt(0).getLayoutParams().height);

        // leaving the page releases the opened document
        controller.pause().stop().destroy();
        // Destroying the activity must have called close on the core.
        assertTrue(opened.closed);
    }

    /** Pages as the file's page objects count them, each 595 x 842, drawn blank. */
    private static class PageCountCore extends PdfCore {
        /**
         * Counted once in the constructor and fixed for the core's life.
         */
        private final int pages;

        PageCountCore(String path) {
            try {
                String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1);
                // Splitting on "/Type /Page " with its trailing space skips "/Type /Pages /Kids".
                // Two Page objects give three parts, so 3 - 1 = 2.
                pages = text.split("/Type /Page ").length - 1;
            } catch (Exception e) {
                // A read failure surfaces as an IllegalStateException wrapping the cause.
                throw new IllegalStateException(e);
            }
        }

        public RenderTask getRenderTask() {
            // No render task; renderPage ignores its task argument.
            return null;
        }

        public Bitmap renderPage(int index, int width, int height, int patchX, int patchY, int patchWidth, int patchHeight, RenderTask task) {
            // Returns a blank ARGB_8888 bitmap of the requested patch size, whatever the page and
            // position.
            return Bitmap.createBitmap(patchWidth, patchHeight, Bitmap.Config.ARGB_8888);
        }

        public int getPageCount() {
            return pages;
        }

        public PointF getPageSize(int index) {
            // Every page reports the same 595 x 842 size used in TWO_PAGES.
            return new PointF(595, 842);
        }

        public boolean needsPassword() {
            return false;
        }

        /**
         * Set by close and read by the test after the activity is destroyed.
         */
        boolean closed;

        public void close() {
            closed = true;
        }
    }
}
