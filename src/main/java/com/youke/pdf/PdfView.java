/*
 * Lists pdf pages in a vertical RecyclerView, rendering each page's bitmap from the PdfCore when
 * its row is bound. setCore installs a fresh adapter over the core; setSizes stores the page size
 * and rebinds every row, so it must be called with real sizes before any page appears.
 */
package com.youke.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovio.proxy.PdfCore;

/**
 * A pdf document as a vertical list of pages, each drawn by the PdfCore at the page size given in
 * setSizes (the view's width, the height that keeps page 0's aspect ratio).
 */
public class PdfView extends RecyclerView {
    private PdfCore core;
    private int pageWidth;
    private int pageHeight;
    private final LinearLayoutManager layoutManager;

    public PdfView(Context context) {
        super(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
    }

    public void setCore(PdfCore core) {
        this.core = core;
        // A new adapter each time resets the list to the new core's pages.
        setAdapter(new PageAdapter());
    }

    /**
     * The size each page is drawn at, and the size of the view showing them.
     */
    public void setSizes(int pageWidth, int pageHeight, int viewWidth, int viewHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        if (getAdapter() != null) {
            // Rebinding redraws every visible row at the new size.
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Shows page position with its top offset pixels above the view's top (negative: below).
     */
    public void scrollToPageWithOffset(int position, int offset) {
        // scrollToPositionWithOffset takes the distance of the item's top below the view's top,
        // hence the sign flip: offset 200 puts the page top 200px above the view.
        layoutManager.scrollToPositionWithOffset(position, -offset);
    }

    private class PageAdapter extends Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // An empty anonymous subclass, because ViewHolder is abstract.
            return new ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            // The size is set even when it is zero, so rows stay collapsed until setSizes gives
            // real sizes.
            imageView.setLayoutParams(new LayoutParams(pageWidth, pageHeight));
            if (pageWidth > 0 && pageHeight > 0) {
                // Renders synchronously on the binding thread, a whole page every time a row is
                // bound.
                Bitmap bitmap = core.renderPage(position, pageWidth, pageHeight, 0, 0, pageWidth, pageHeight, core.getRenderTask());
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public int getItemCount() {
            // Without a core the list is empty.
            return core == null ? 0 : core.getPageCount();
        }
    }
}
