/*
 * In encode, a frame passes a size check and a frame-rate gate, is rotated, scaled and converted
 * into the single nv12 buffer, and is queued with a timestamp counted from the first accepted
 * frame. Each encode, flush or read then drains the codec's finished output into fresh arrays and
 * hands them to the callback. All public methods are synchronized on the encoder because they
 * share the codec, the nv12 buffer and the timing fields, and release turns every later call into
 * a no-op.
 */
package com.jalnelia.rtc.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;

import com.jalnelia.rtc.youke.VideoLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 本地视频编码: 接收采集尺寸的 NV21 帧 (inputFormat 3) 或 GL 读回的 RGBA 帧 (inputFormat 4),
 * 旋转 orientation 个 90 度, 缩放到输出尺寸, 转成 NV12 交给 MediaCodec 编码. 编码后的每一帧
 * 连同毫秒时间戳交给 Callback. 帧率之外多来的帧丢掉.
 */
public class VideoEncoder {

    public static final int INPUT_NV21 = 3;
    public static final int INPUT_RGBA = 4;

    private static final String TAG = "VideoEncoder";
    /**
     * Passed to MediaCodec as the key frame interval, in seconds.
     */
    private static final int I_FRAME_INTERVAL_SECONDS = 2;

    public interface Callback {
        void onEncoded(byte[] data, int offset, int length, int timestamp);
    }

    private final int inputFormat;
    private final int width;
    private final int height;
    private final int orientation;
    private final int outWidth;
    private final int outHeight;
    private final int sessionId;
    private final int streamId;
    private final int minFrameIntervalMs;
    private final Callback callback;
    private final MediaCodec codec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * One output frame in NV12: a full luma plane followed by an interleaved chroma plane half its
     * size, e.g. 640x360 gives 230400 + 115200 = 345600 bytes; the same buffer is reused for every
     * frame.
     */
    private final byte[] nv12;
    /**
     * -1 until the first frame is accepted; timestamps count from that frame.
     */
    private long startMs = -1;
    private long lastFrameMs = -1;
    private boolean released;

    public VideoEncoder(int codecType, int inputFormat, int width, int height, int orientation,
                        int outWidth, int outHeight, int sessionId, int bitrate, int streamId,
                        int fps, Callback callback) throws IOException {
        this.inputFormat = inputFormat;
        this.width = width;
        this.height = height;
        // Maps any turn count into 0..3, e.g. -1 becomes 3 and 5 becomes 1.
        this.orientation = ((orientation % 4) + 4) % 4;
        // An odd number of quarter turns swaps the output sides.
        this.outWidth = this.orientation % 2 == 0 ? outWidth : outHeight;
        this.outHeight = this.orientation % 2 == 0 ? outHeight : outWidth;
        this.sessionId = sessionId;
        this.streamId = streamId;
        // E.g. 15 fps gives 66 ms; an fps of 0 or less turns the gate off.
        this.minFrameIntervalMs = fps > 0 ? 1000 / fps : 0;
        this.callback = callback;
        this.nv12 = new byte[this.outWidth * this.outHeight * 3 / 2];

        String mime = mimeOf(codecType);
        MediaFormat format = MediaFormat.createVideoFormat(mime, this.outWidth, this.outHeight);
        // The semi-planar format matches the NV12 layout written into nv12.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SECONDS);
        // An input buffer must hold one whole nv12 frame.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, nv12.length);
        codec = MediaCodec.createEncoderByType(mime);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (RuntimeException e) {
            // A codec that fails to configure or start is released before the exception leaves the
            // constructor, so no codec is left open.
            codec.release();
            throw e;
        }
        VideoLog.logInfo(TAG, String.format("encoder %s session %d stream %d: %dx%d -> %dx%d, %d bps, %d fps",
                mime, sessionId, streamId, width, height, this.outWidth, this.outHeight, bitrate, fps));
    }

    /**
     * 1 VP8, 3 HEVC, anything else H.264.
     */
    private static String mimeOf(int codecType) {
        switch (codecType) {
            case 1:
                return MediaFormat.MIMETYPE_VIDEO_VP8;
            case 3:
                return MediaFormat.MIMETYPE_VIDEO_HEVC;
            default:
                return MediaFormat.MIMETYPE_VIDEO_AVC;
        }
    }

    /**
     * Encodes one frame and hands out whatever the codec has finished. Frames that come sooner
     * than the frame rate allows, and frames of the wrong size, are dropped.
     */
    public synchronized void encode(byte[] frame) {
        if (released || frame == null) {
            return;
        }
        // NV21 input takes 1.5 bytes per pixel and RGBA takes 4, both at capture size; a longer
        // frame is accepted and its extra bytes are ignored.
        int expected = inputFormat == INPUT_RGBA ? width * height * 4 : width * height * 3 / 2;
        if (frame.length < expected) {
            VideoLog.logWarn(TAG, "drop frame of " + frame.length + " bytes, expected " + expected);
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // At 15 fps, a frame 50 ms after the last one is dropped and a frame 70 ms after it is
        // taken.
        if (lastFrameMs >= 0 && now - lastFrameMs < minFrameIntervalMs) {
            return;
        }
        if (startMs < 0) {
            startMs = now;
        }
        // Set before the codec is asked for a buffer, so a frame that finds no free buffer still
        // counts for the gate.
        lastFrameMs = now;

        if (inputFormat == INPUT_RGBA) {
            rgbaToNv12(frame);
        } else {
            nv21ToNv12(frame);
        }
        try {
            // Does not wait: if no input buffer is free, the frame is skipped, but finished output
            // is still drained.
            int index = codec.dequeueInputBuffer(0);
            if (index >= 0) {
                ByteBuffer buffer = codec.getInputBuffer(index);
                buffer.clear();
                buffer.put(nv12);
                // Presentation time is in microseconds from the first frame, e.g. 40 ms after it
                // gives 40000, which drain divides back to 40 for the callback.
                codec.queueInputBuffer(index, 0, nv12.length, (now - startMs) * 1000, 0);
            }
            drain(Integer.MAX_VALUE);
        } catch (RuntimeException e) {
            // A codec error loses this frame only; the call still returns normally.
            VideoLog.logWarn(TAG, "encode failed: " + e.getMessage());
        }
    }

    /**
     * Hands out every finished frame.
     */
    public synchronized void flush() {
        if (!released) {
            drain(Integer.MAX_VALUE);
        }
    }

    /**
     * Hands out at most limit finished frames and returns how many; -1 once released.
     */
    public synchronized int read(int limit) {
        if (released) {
            return -1;
        }
        // read(0) returns 0 without touching the codec.
        return drain(limit);
    }

    public synchronized void release() {
        if (released) {
            return;
        }
        // The flag is set first, so even if stop fails the encoder stays marked released and the
        // codec is still released.
        released = true;
        try {
            codec.stop();
        } catch (RuntimeException e) {
            VideoLog.logWarn(TAG, "stop failed: " + e.getMessage());
        }
        codec.release();
    }

    private int drain(int limit) {
        int count = 0;
        // With a zero timeout, the loop ends at the limit or as soon as the codec has nothing
        // ready.
        while (count < limit) {
            int index = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            }
            if (index < 0) {
                // Format or buffer changes carry no data.
                continue;
            }
            // An empty buffer goes back to the codec without a callback and does not count toward
            // the limit.
            if (bufferInfo.size > 0) {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                // A fresh array per frame, so the callback may keep it.
                byte[] data = new byte[bufferInfo.size];
                buffer.position(bufferInfo.offset);
                buffer.get(data, 0, bufferInfo.size);
                callback.onEncoded(data, 0, data.length, (int) (bufferInfo.presentationTimeUs / 1000));
                count++;
            }
            // Every dequeued buffer is returned to the codec, with or without data.
            codec.releaseOutputBuffer(index, false);
        }
        return count;
    }

    /**
     * For the output pixel (x, y) of the rotated frame, the source pixel index of the captured
     * frame, scaled by nearest neighbour.
     */
    private int sourceIndex(int x, int y) {
        // E.g. orientation 1, capture 640x480, output 480x640: output (0,0) reads sx 0, sy 479,
        // the bottom-left of the source, so the picture turns a quarter clockwise; orientation 3
        // reads the top-right instead.
        int sx;
        int sy;
        switch (orientation) {
            case 1:
                sx = y * width / outHeight;
                sy = (outWidth - 1 - x) * height / outWidth;
                break;
            case 2:
                sx = (outWidth - 1 - x) * width / outWidth;
                sy = (outHeight - 1 - y) * height / outHeight;
                break;
            case 3:
                sx = (outHeight - 1 - y) * width / outHeight;
                sy = x * height / outWidth;
                break;
            default:
                sx = x * width / outWidth;
                sy = y * height / outHeight;
                break;
        }
        // A pixel index into one luma plane of rows width long; callers scale it by 4 for RGBA or
        // derive the chroma offset for NV21.
        return sy * width + sx;
    }

    private void nv21ToNv12(byte[] nv21) {
        int ySize = width * height;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                nv12[y * outWidth + x] = nv21[sourceIndex(x, y)];
            }
        }
        int uvStart = outWidth * outHeight;
        // Each chroma pair covers a 2x2 output block and is read at the source pixel under the
        // block's top-left output pixel.
        for (int y = 0; y < outHeight / 2; y++) {
            for (int x = 0; x < outWidth / 2; x++) {
                int src = sourceIndex(x * 2, y * 2);
                // An NV21 chroma row is width bytes long and covers two source rows; e.g. width
                // 640 and source pixel (101, 51) give row 25 × 640 = 16000 plus pair 50 × 2 = 100,
                // so vu is ySize + 16100.
                int vu = ySize + (src / width / 2) * width + (src % width / 2) * 2;
                // An NV12 chroma row is outWidth bytes, one pair for every two output columns.
                int dst = uvStart + y * outWidth + x * 2;
                // NV21 stores V before U, NV12 U before V.
                nv12[dst] = nv21[vu + 1];
                nv12[dst + 1] = nv21[vu];
            }
        }
    }

    private void rgbaToNv12(byte[] rgba) {
        int uvStart = outWidth * outHeight;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                int p = sourceIndex(x, y) * 4;
                int r = rgba[p] & 0xff;
                int g = rgba[p + 1] & 0xff;
                int b = rgba[p + 2] & 0xff;
                // Fixed-point BT.601 limited range, with alpha ignored: white gives (56100 + 128)
                // >> 8 = 219 plus 16, so 235, and black gives 16.
                nv12[y * outWidth + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes only from the top-left pixel of each 2x2 block, with no averaging;
                // white and black both give 128 for U and V.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    // x is even here, so it already equals the byte offset of pair x/2.
                    int dst = uvStart + (y / 2) * outWidth + x;
                    nv12[dst] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    nv12[dst + 1] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static int clamp(int value) {
        // Keeps results in 0..255 before the byte cast.
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
