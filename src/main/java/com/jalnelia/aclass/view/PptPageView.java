/*
 * Wraps a WebView as a CoursePageView. It loads the given url, and later, for a zip package handed
 * to onFileReady, an index.html unpacked beside the archive. Classroom state flows into the page
 * one way: applyPptState, applyResourceState and applyPptCtrl all end in postToPage, which turns
 * the data into JSON with Gson and dispatches it through window.postMessage. Flow back out arrives
 * through the pxx bridge, whose calls are posted to the view's thread before setInteractive
 * updates the flag and notifies the PaperListener. A file chooser opened by the page keeps its
 * callback until onActivityResult answers it under REQUEST_FILE.
 */
package com.jalnelia.aclass.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.google.gson.JsonObject;
import com.jalnelia.rtc.youke.VideoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A web courseware page (converted presentations, H5 packages, teacher H5 pages) shown in a
 * WebView under the page's board. Page states and control messages are posted to the page as
 * JSON messages; the page reports whether it takes touches (interactive) through the "pxx"
 * bridge. A downloaded package (.zip) is unpacked next to it and its index.html is shown.
 */
public class PptPageView extends CoursePageView {
    private static final String TAG = "PptPageView";
    /**
     * Request code of the page's file chooser; CourseSession forwards results with this code.
     */
    public static final int REQUEST_FILE = 5;

    public interface PaperListener {
        void onInteractChanged(boolean interactive);
    }

    protected final WebView webView;
    protected final boolean replayMode;
    private PaperListener paperListener;
    private boolean interactive;
    private boolean processPdf;
    /**
     * Held from onShowFileChooser until onActivityResult. A second chooser before the result
     * replaces the earlier callback.
     */
    private ValueCallback<Uri[]> fileCallback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public PptPageView(Context context, CwPageMetaMsg meta, String url, boolean replayMode, int boardType) {
        super(context, meta, meta.cw_type, boardType);
        this.replayMode = replayMode;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // startActivityForResult needs an Activity. Returning false tells WebView that
                // this callback will not be invoked.
                if (!(getContext() instanceof Activity)) {
                    return false;
                }
                fileCallback = callback;
                ((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_FILE);
                return true;
            }
        });
        // Page script reaches Bridge as window.pxx, calling onInteractChanged(bool) when it starts
        // or stops taking touches.
        webView.addJavascriptInterface(new Bridge(), "pxx");
        setContentView(webView);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private class Bridge {
        @JavascriptInterface
        public void onInteractChanged(boolean interactive) {
            // JavaScript interface methods run on a WebView background thread, so the change is
            // posted to the view's thread before the flag and listener are touched.
            post(() -> setInteractive(interactive));
        }
    }

    public void setOnPaperListener(PaperListener listener) {
        this.paperListener = listener;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        if (paperListener != null) {
            paperListener.onInteractChanged(interactive);
        }
    }

    public String getUrl() {
        return webView.getUrl();
    }

    private void postToPage(String type, Object data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        // A new Gson per call turns any object into a JSON tree. A JsonObject such as
        // applyPptCtrl's data passes through as itself.
        msg.add("data", new com.google.gson.Gson().toJsonTree(data));
        // The JSON is pasted into script as an object literal, e.g.
        // window.postMessage({"type":"ppt_ctrl","data":{"element_id":3,"flag":1,"value":0}}, '*').
        // No result callback is used.
        webView.evaluateJavascript("window.postMessage(" + msg + ", '*')", null);
    }

    public void applyPptState(CwPageStateMsg.DetailPPT state, boolean replayMode) {
        postToPage("ppt_state", state);
    }

    public void applyResourceState(CwPageStateMsg.DetailResourceCourseware state) {
        postToPage("resource_state", state);
    }

    /**
     * A teacher's control of one element of the page (type 30 message).
     */
    public void applyPptCtrl(int elementId, int flag, int value) {
        JsonObject data = new JsonObject();
        data.addProperty("element_id", elementId);
        data.addProperty("flag", flag);
        data.addProperty("value", value);
        postToPage("ppt_ctrl", data);
    }

    /**
     * The page shows a document inside it, as processed pdf.
     */
    public void updateInfo(String docId, int pageId, int offset) {
        this.processPdf = true;
    }

    public boolean isProcessPdf() {
        return processPdf;
    }

    /**
     * 1 for a presentation, 2 for any other document.
     */
    public int getIsPPtOrOther() {
        String name = meta.cw_name == null ? "" : meta.cw_name.toLowerCase();
        // Only the lower-cased extension decides: "Lesson.PPTX" gives 1, while a null name or
        // "notes.pdf" gives 2.
        return name.endsWith(".ppt") || name.endsWith(".pptx") ? 1 : 2;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_FILE || fileCallback == null) {
            return;
        }
        // parseResult gives null for a cancelled or empty result, and that null is still delivered
        // so the page's pending chooser completes. The callback is then dropped so it is answered
        // once.
        fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
        fileCallback = null;
    }

    @Override
    protected void onFileReady(File file) {
        if (file == null || !file.getName().endsWith(".zip")) {
            return;
        }
        // Drops the four characters of ".zip": /cache/lesson.zip unpacks into /cache/lesson.
        File dir = new File(file.getParentFile(), file.getName().substring(0, file.getName().length() - 4));
        try {
            unzip(file, dir);
            File index = new File(dir, "index.html");
            // Without an index.html at the package root, the current page stays loaded. An unzip
            // error is only logged.
            if (index.exists()) {
                webView.loadUrl(Uri.fromFile(index).toString());
            }
        } catch (IOException e) {
            VideoLog.logWarn(TAG, "unzip failed: " + e.getMessage());
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                File out = new File(dir, entry.getName());
                // Entries whose canonical path does not begin with the target directory's
                // canonical path, such as ../x, are skipped instead of written.
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An archive may list a file before its folder entry, so the parent folders are
                // created for every file.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    // Copies in 8 KB blocks until read reports end of stream with -1.
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }

    @Override
    protected Object getCurrentState() {
        // Null until a page state has arrived; after that only its PPT detail is returned.
        return stateHolder.getState() == null ? null : stateHolder.getState().detailPPT;
    }

    @Override
    public void release() {
        super.release();
        // The WebView is destroyed after the base release and must not be used afterwards.
        webView.destroy();
    }
}
