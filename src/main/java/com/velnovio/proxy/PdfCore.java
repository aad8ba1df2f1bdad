package com.velnovio.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for a PDF engine, with a static registry of decoder factories keyed by a version
 * string. registerDecoder adds a factory, and open looks up the factory stored under
 * versionDefault and has it create the document, so a factory must be registered under that exact
 * string before open is called. Subclasses supply the page count, page sizes, the password check,
 * patch rendering and close. A RenderTask from getRenderTask is passed into renderPage.
 */
public abstract class PdfCore {

    public static String versionLegacy = "mupdf_v1.14.1";
    public static String versionOld = "mupdf_v1.9a";
    public static String versionCurrent = "mupdf_v1.19.1";
    public static String engineName = "pdf_ium";
    public static String versionDefault = "mupdf_v1.19.1";
    public static Map<String, DecoderFactory> decoders = new HashMap<>();

    public static void registerDecoder(String version, DecoderFactory factory) {
        decoders.put(version, factory);
    }

    private static boolean isX86() {
        return Build.CPU_ABI.contains("86");
    }

    public abstract RenderTask getRenderTask();

    public abstract Bitmap renderPage(int index, int width, int height, int patchX, int patchY, int patchWidth, int patchHeight, RenderTask task);

    public abstract int getPageCount();

    public abstract PointF getPageSize(int index);

    public abstract boolean needsPassword();

    // Opens the document with the decoder registered for the default version.
    public static PdfCore open(Context context, String path) {
        // If no factory is registered for versionDefault, get returns null and this line throws
        // NullPointerException. versionDefault is a public mutable field, so changing it switches
        // the decoder used by later calls.
        PdfCore core = decoders.get(versionDefault).create(context, path);
        isX86();
        return core;
    }

    public abstract void close();

    public interface DecoderFactory {
        PdfCore create(Context context, String path);
    }

    public interface RenderTask {
        void start();

        void destroy();

        long getValue();
    }
}
