package com.velnovio.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Obtained via AppServices.getImageLoader. The lookup returns null if no implementation is
 * registered.
 */
public interface ImageLoader {


    void loadBitmap(Context context, String url, int width, int height, androidx.core.util.Consumer<Bitmap> callback);


    void loadInto(Context context, String url, ImageView imageView);


    void loadScaled(Context context, String url, int width, int height, ImageView.ScaleType scaleType, androidx.core.util.Consumer<Bitmap> callback);
}
