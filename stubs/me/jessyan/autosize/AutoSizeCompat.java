package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Stand-in for AndroidAutoSize's AutoSizeCompat (the library is not on Maven Central): scales the
 * display metrics of the given Resources so that the screen is sizeInDp wide (or high) in dp.
 */
public final class AutoSizeCompat {

    private static float systemDensity;
    private static float systemScaledDensity;
    /**
     * The global adaptation: the size last given to autoConvertDensity.
     */
    private static float globalSizeInDp;
    private static boolean globalBaseOnWidth = true;

    private AutoSizeCompat() {
    }

    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (systemDensity == 0) {
            DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
            systemDensity = system.density;
            systemScaledDensity = system.scaledDensity;
        }
        globalSizeInDp = sizeInDp;
        globalBaseOnWidth = isBaseOnWidth;
        int screenSize = isBaseOnWidth ? metrics.widthPixels : metrics.heightPixels;
        float density = screenSize / sizeInDp;
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = density * (systemScaledDensity / systemDensity);
    }

    /**
     * Applies the global adaptation again (nothing before the first one).
     */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        // AndroidAutoSize takes the global size from AutoSizeConfig, which holds the manifest's
        // design size; here it is only the last size passed in.
        if (globalSizeInDp > 0) {
            autoConvertDensity(resources, globalSizeInDp, globalBaseOnWidth);
        }
    }

    /**
     * Back to the system's density.
     */
    public static void cancelAdapt(Resources resources) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.density = system.density;
        metrics.densityDpi = system.densityDpi;
        metrics.scaledDensity = system.scaledDensity;
    }
}
