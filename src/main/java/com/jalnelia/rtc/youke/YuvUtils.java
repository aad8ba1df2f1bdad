/*
 * Converts camera2 Image frames with three planes into a packed NV21 array, and mirrors NV21
 * frames horizontally in place. imageToNv21 strips row padding from the Y plane with copyPlane. It
 * then builds the VU half in one of two ways: by interleaving separate planes when plane 2's pixel
 * stride is 1, or by compacting the already interleaved plane 2. The two halves are concatenated.
 */
package com.jalnelia.rtc.youke;

import android.media.Image;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class YuvUtils {
    /**
     * Expects width*height luma bytes followed by height/2 rows of width bytes of VU pairs. Luma
     * rows are reversed byte by byte, while chroma rows are reversed pair by pair so each V stays
     * before its U. For width 4, the chroma row V0U0V1U1 becomes V1U1V0U0.
     */
    public static void mirrorNv21(byte[] nv21, int width, int height) {
        // 左右翻转Y通道 (width * height 的数据)
        for (int i = 0; i < height; i++) {
            int start = i * width;
            int end = (i + 1) * width - 1;
            for (int j = start, k = end; j < k; j++, k--) {
                byte temp = nv21[j];
                nv21[j] = nv21[k];
                nv21[k] = temp;
            }
        }

        // 左右翻转VU通道 (width * height / 2 的数据)
        int uvStart = width * height;
        // There is one chroma row per two luma rows, so height 480 gives 240 rows.
        int uvHeight = height / 2;

        for (int i = 0; i < uvHeight; i++) {
            int start = i * width;
            int end = (i + 1) * width - 2; // 每两个字节是一组 VU
            for (int j = start, k = end; j < k; j += 2, k -= 2) {
                // 交换两端 VU 组的第一个字节
                byte tempU = nv21[j + uvStart];
                byte tempV = nv21[k + uvStart];
                nv21[j + uvStart] = tempV;
                nv21[k + uvStart] = tempU;

                // 交换两端 VU 组的第二个字节
                byte tempV2 = nv21[j + 1 + uvStart];
                byte tempU2 = nv21[k + 1 + uvStart];
                nv21[j + 1 + uvStart] = tempU2;
                nv21[k + 1 + uvStart] = tempV2;
            }
        }
    }

    /**
     * Returns width*height*3/2 bytes, for example 460800 for 640x480, with Y first and VU directly
     * after it.
     */
    static byte[] imageToNv21(Image image) {
        // 1. 读宽高
        int width = image.getWidth();
        int height = image.getHeight();

        // 2. 读Y通道buffer数据
        ByteBuffer yb = image.getPlanes()[0].getBuffer();
        int yRowStride = image.getPlanes()[0].getRowStride();
        // Row padding is removed only when the row stride differs from the width.
        yb = copyPlane(yb, image.getWidth(), yRowStride, image.getHeight(), false); // 模式0行宽拷贝

        // 3. 读UV通道buffer数据
        ByteBuffer vu;
        // A pixel stride of 1 means U and V sit in separate planes that must be interleaved. Any
        // other stride means plane 2 already holds interleaved VU and only needs compacting.
        if (image.getPlanes()[2].getPixelStride() == 1) {
            // 3.1 部分机型图片是P模式:UV分开，简单合并即可
            vu = interleaveVuPlanes(image.getPlanes()[1].getBuffer(), image.getPlanes()[2].getBuffer(), width,
                    height, image.getPlanes()[1].getRowStride(), image.getPlanes()[1].getPixelStride());

        } else {
            // 3.2 部分机型图片是SP模式:UV合在一起了，需处理压扁为UV行宽为width
            vu = copyPlane(image.getPlanes()[2].getBuffer(), image.getWidth(), image.getPlanes()[2].getRowStride(),
                    image.getHeight() / 2, true); // 模式1行宽压扁
        }
        // 4. 得到YUV帧数据

        int ycount = yb.remaining();
        int uvcount = vu.remaining();
        byte[] nv21 = new byte[width * height * 3 / 2];
        yb.get(nv21, 0, ycount);
        vu.get(nv21, ycount, uvcount);

        // copyPlane reads one byte less on the final VU row, so the last NV21 byte is taken from
        // the end of plane 1's buffer. In the interleaving path, this rewrites that same last
        // slot.
        nv21[nv21.length - 1] = image.getPlanes()[1].getBuffer().get(image.getPlanes()[1].getBuffer().capacity() - 1);
        return nv21;
    }

    private static ByteBuffer copyPlane(ByteBuffer oldBuf, int streamWidth, int streamRowStride, int h,
                                        boolean isVuPlane) {
        // When the width equals the row stride, the original buffer is returned at its current
        // position without copying.
        if (streamWidth == streamRowStride) { // 行宽相等
            return oldBuf;
        }

        int soffset = oldBuf.position();
        // Copies h rows of streamWidth bytes, moving the source start by the row stride each time.
        // With width 640 and stride 704, row i starts 704*i bytes in, and only its first 640 bytes
        // are kept.
        final byte[] rows = new byte[h * streamWidth];

        int dposition = 0;
        for (int i = 0; i < h; i++) {
            ((Buffer) oldBuf).position(soffset);
            if (isVuPlane && i == h - 1) {
                streamWidth--; // NV21最后一个字节VU模式时，读字节数要减一，否则异常
            }
            oldBuf.get(rows, dposition, streamWidth);
            soffset += streamRowStride;
            dposition += streamWidth;
        }

        ByteBuffer alloc = ByteBuffer.allocate(rows.length);
        alloc.put(rows);
        ((Buffer) alloc).flip();
        return alloc;
    }


    // Switch UV planes--------------------
    /**
     * Columns from each byte-array are read and written in byte-pairs
     * @return filtered ByteBuffer to account for byte-width of U,V pixels
     */
    private static ByteBuffer interleaveVuPlanes(ByteBuffer bufU, ByteBuffer bufV,
                                                 int widthU, int heightU, int rowStrideU, int pixStrideU) {

        // Both planes are read at the same index, built from plane 1's row and pixel strides. The
        // loop covers h/2 rows and w/2 columns and writes V before U. For 640x480 that gives
        // 240*320 pairs, which is 153600 bytes, or h*w/2.
        final int h = heightU, w = widthU;
        byte[] buffer = new byte[h * w / 2];
        int idx = 0;

        for (int row = 0; row < h / 2; row++) {
            for (int col = 0; col < w / 2; col++) {
                int bufIndex = (col * pixStrideU) + (row * rowStrideU);
                buffer[idx++] = bufV.get(bufIndex); // <-- V first, U second
                buffer[idx++] = bufU.get(bufIndex);
            }
        }
        ByteBuffer alloc = ByteBuffer.allocate(buffer.length);
        alloc.put(buffer);
        ((Buffer) alloc).flip();
        return alloc;
    }

}
