/*
 * Converts between local pixel positions and standard board units or ratios. Conversions into
 * standard units log an error and return 0 when they fail, while conversions back to local pixels
 * and to ratios make no checks.
 */
package com.board.aclass.pen;

import com.velnovio.proxy.AppServices;

// Standard board coordinates are 19200 units wide and 10800 units high per page.
public class PenCoordinates {

    public static final String TAG = "o";

    /**
     * A zero w is not tested here. The division throws ArithmeticException, which is caught,
     * logged and turned into 0. For example, localX 100 with w 1920 gives 1000.
     */
    public static int localToStdX(int w, int localX) {
        try {
            return (int) ((long) (localX * 19200) / w);
        } catch (Exception e) {
            e.printStackTrace();
            AppServices.getLogService().e(TAG, "localToStdX found error: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Scales by 10800 over w; for example, localY 540 with w 1080 gives 5400.
     */
    public static int localToStdY(int w, int localY) {
        try {
            if (w == 0) {
                AppServices.getLogService().e(TAG, "localToStdY error: java.lang.ArithmeticException: divide by zero");
                return 0;
            }
            return (int) ((long) (localY * 10800) / w);
        } catch (Exception e) {
            e.printStackTrace();
            AppServices.getLogService().e(TAG, "localToStdY found error: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Same as localToStdY, but the product is taken as a long and the result is returned as a
     * long.
     */
    public static long localToStdYLong(int w, int localY) {
        try {
            if (w == 0) {
                AppServices.getLogService().e(TAG, "localToStdY error: java.lang.ArithmeticException: divide by zero");
                return 0;
            }
            return (long) localY * 10800 / w;
        } catch (Exception e) {
            e.printStackTrace();
            AppServices.getLogService().e(TAG, "localToStdY found error: " + e.getMessage());
            return 0;
        }
    }

    public static int stdToLocalX(int w, int stdX) {
        // Inverse of localToStdX; for example, stdX 1000 with w 1920 gives 100.
        return (int) ((long) stdX * w / 19200L);
    }

    public static int stdToLocalY(int w, long stdY) {
        return (int) (stdY * w / 10800);
    }

    public static float stdToRatio(int stdX) {
        return stdX / 19200.0f;
    }


    public static float localToRatioX(int w, int x) {
        return (long) x * w * 1.0f / 19200.0f;
    }

    public static float localToRatioY(int h, long y) {
        return y * h * 1.0f / (10800);
    }
}
