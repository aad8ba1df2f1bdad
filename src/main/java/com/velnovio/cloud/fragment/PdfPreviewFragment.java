/*
 * Shows a cloud-drive file as a scrollable PDF preview. initViews reads the CloudDiverFile from
 * the fragment arguments and starts a download of either its preview URL or its file URL. When the
 * DownloadManager reports completion, the local path is stored and openPdfCore opens it with
 * PdfCore and wraps it in a PdfView. showPdfView then places that view in the container, with its
 * height taken from the first page's aspect ratio. The download task id and the open PdfCore are
 * shared with destroy, which cancels the one and closes the other.
 */
package com.velnovio.cloud.fragment;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.common.CommonIds;
import com.base.common.CommonLayouts;
import com.base.common.CommonStrings;
import com.base.common.download.DownloadManager;
import com.base.common.download.bean.DownloadInfo;
import com.base.common.download.listener.DownloadListener;
import com.base.common.utils.FileManager;
import com.base.fragment.BaseFragment;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.PdfCore;
import com.youke.pdf.PdfView;

/**
 * Registered with ARouter under this path so the fragment can be opened by path string.
 */
@Route(path = "/cloud/CLOUD_PRE_VIEW_PDF")
public class PdfPreviewFragment extends BaseFragment {
    private PdfView pdfView;
    ImageView thumbnailView;

    FrameLayout container;
    /**
     * Non-null only after openPdfCore opened a document with at least one page; destroy closes it
     * and clears it.
     */
    private PdfCore pdfCore;
    /**
     * Screen size captured in initViews; the width is also the page width used to derive the page
     * height in showPdfView.
     */
    private int viewWidth;

    private int viewHeight;
    private String localPath;

    private CloudDiverFile cloudFile;
    /**
     * Id returned by DownloadManager.download, kept so destroy can cancel the pending download.
     */
    int downloadTaskId;

    /**
     * Does nothing until openPdfCore has created pdfView. The view is removed before it is added,
     * so the method can run again without adding a child that already has a parent, which
     * ViewGroup.addView rejects.
     */
    private void showPdfView() {
        if (pdfView == null) {
            return;
        }
        FrameLayout frameLayout = container;

        if (pdfView.getParent() != null) {
            frameLayout.removeView(pdfView);
        }

        PointF pageSize = pdfCore.getPageSize(0);

        // Keeps the first page's aspect ratio at full screen width; e.g. a 612x792 page on a
        // 1080-pixel-wide screen gives 1080 * 792 / 612 = 1397 after truncation.
        int viewHeightNew = (int) (viewWidth * pageSize.y / pageSize.x);

        // Index 0 places it beneath any children the container already holds.
        frameLayout.addView(pdfView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A top-left pivot and unit scale clear any scale left on the view before the sizes are
        // applied.
        pdfView.setPivotX(0);
        pdfView.setPivotY(0);

        pdfView.setScaleX(1);
        pdfView.setScaleY(1);

        // The first pair is the computed page size; the second is the screen size.
        pdfView.setSizes(viewWidth, viewHeightNew, viewWidth, viewHeight);
        pdfView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int scrollY = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        // getTop() is negative when the first visible page is partly above the
                        // viewport, so the offset passed is the distance already scrolled into it;
                        // e.g. a top of -250 gives 250.
                        int position = linearLayoutManager.findFirstVisibleItemPosition();
                        View targetView = pdfView.getLayoutManager().findViewByPosition(position);
                        // snap the page to its top edge once scrolling stops
                        pdfView.scrollToPageWithOffset(position, 0 - targetView.getTop());
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY = dy;
            }
        });
    }

    /**
     * Builds the target file name under the courseware path and starts the download. On completion
     * the listener hides the loading view, records the path, then opens and shows the PDF in that
     * order, because showPdfView needs the pdfView that openPdfCore creates.
     */
    private void downloadPreview(View rootView) {
        String downloadUrl = resolveDownloadUrl(cloudFile);
        FileManager.StorageHelper sh = FileManager.StorageHelper;
        String targetFileName = sh.buildFileName(downloadUrl, "preview.pdf", true, rootView.getContext());
        String targetPath = sh.getCoursewarePath(rootView.getContext()) + targetFileName;

        downloadTaskId = DownloadManager.INSTANCE.download(downloadUrl, targetPath, new DownloadListener() {
            @Override
            public void onComplete(DownloadInfo downloadInfo) {
                super.onComplete(downloadInfo);
                findView(CommonIds.loadingView).setVisibility(View.GONE);
                localPath = targetPath;
                Log.e("PdfViewFragment", "downloadFile");
                openPdfCore();
                showPdfView();
            }
        });
    }

    /**
     * Files of type 3 are fetched from their preview URL, and every other type from its own file
     * URL.
     */
    private String resolveDownloadUrl(CloudDiverFile cloudFile) {
        if (cloudFile.getFileType() == 3) {
            return cloudFile.getPreviewUrl();
        } else {
            return cloudFile.getFileUrl();
        }
    }

    /**
     * Returns early when a document or view already exists, so the file is opened only once. A
     * failed open or an empty document leaves pdfCore null and shows an open-failed toast. pdfView
     * then stays null, so showPdfView does nothing.
     */
    private void openPdfCore() {
        if (pdfCore != null || pdfView != null) {
            return;
        }

        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        if (pdfCore == null) {
            try {
                pdfCore = PdfCore.open(getContext(), localPath);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // a document without pages is treated as unreadable
        if (pdfCore != null && pdfCore.getPageCount() == 0) {
            pdfCore.close();
            pdfCore = null;
        }

        if (pdfCore == null) {
            AppServices.getToastService().showToast(getContext(), getContext().getString(CommonStrings.openFailed), Toast.LENGTH_SHORT);
            return;
        }

        // The view is created only while the fragment still has a context.
        if (getContext() != null) {
            pdfView = new PdfView(getContext());
            pdfView.setCore(pdfCore);
        }
    }

    @Override
    protected int getLayoutId() {
        return CommonLayouts.pdfPreview;
    }

    /**
     * Cancels the download by its stored id, then closes the document and clears the field.
     */
    @Override
    public void destroy() {
        super.destroy();
        DownloadManager.INSTANCE.cancel(downloadTaskId);
        if (pdfCore != null) {
            pdfCore.close();
            pdfCore = null;
        }
    }

    /**
     * The screen size is captured before the download starts. The arguments must carry a
     * CloudDiverFile under CLOUD_FILE_INFO, since its name and URLs are read with no null check.
     */
    @Override
    protected void initViews(View v) {
        super.initViews(v);
        viewWidth = getScreenWidth();
        viewHeight = getScreenHeight();
        cloudFile = (CloudDiverFile) getArguments().getSerializable("CLOUD_FILE_INFO");
        setTitle(cloudFile.getName());
        thumbnailView = (ImageView) findView(CommonIds.thumbnail);
        downloadPreview(v);
        container = (FrameLayout) findView(CommonIds.container);
    }
}
