package com.velnovio.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Obtained via AppServices.getImageLoader. The lookup returns null if no implementation is
 * registered.
 */
public interface ImageLoader {


    void loadBitmap(Context context, String str, int i, int i2, androidx.core.util.Consumer<Bitmap> aVar);


    void loadInto(Context context, String str, ImageView imageView);


    void loadScaled(Context context, String str, int i, int i2, ImageView.ScaleType scaleType, androidx.core.util.Consumer<Bitmap> aVar);
}
