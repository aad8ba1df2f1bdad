/*
 * Fits the camera preview into a TextureView. configureTransform picks the output size with
 * chooseOutputSize and works out a scale factor for each axis. The factors depend on the sensor
 * orientation and on whether getImageRotation reports a quarter turn. It then builds a matrix that
 * scales and rotates about the view's centre and sets the chosen size as the surface texture's
 * buffer size. It reads the view's width, height and display, so the view must already be laid out
 * and attached.
 */
package com.jalnelia.rtc.youke

import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import android.view.TextureView
import kotlin.math.max

/**
 * 预览画面控制
 */
object PreviewTransformer {

    /** 计算图像相对传感器方向的旋转角度，前置摄像头与后置摄像头方向相反 */
    private fun getImageRotation(characteristics: CameraCharacteristics, rotation: Int): Int {

        // A missing sensor orientation counts as 0.
        val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)
        val sign = if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) 1 else -1
        // Front lenses subtract the rotation and back lenses add it; for example, a back camera
        // with sensor 90 and rotation 90 gives (90+90+360)%360 = 180.
        return (sensorOrientation - (rotation * sign) + 360) % 360
    }

    fun configureTransform(containerView: TextureView, characteristics: CameraCharacteristics, rotation: Int): SurfaceTexture? {
        // rotation is taken as a count of quarter turns and turned into degrees here.
        val realRotation = rotation * 90
        val windowSize = Size(containerView.width, containerView.height)
        val previewOutputSize = chooseOutputSize(containerView.display, characteristics, SurfaceTexture::class.java)
        VideoLog.logWarn("CameraUtils", "windowSize:${windowSize} scale:${windowSize.width * 1.0f / windowSize.height}")
        VideoLog.logWarn("CameraUtils", "previewSize:${previewOutputSize}")
        var scaleX: Float
        var scaleY: Float

        val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        // A result of 90 or 270 means the image's width and height trade places against the
        // window.
        val needsSwap = getImageRotation(characteristics, realRotation) % 180 != 0

        if (sensorOrientation == 0) {
            scaleX = if (!needsSwap) windowSize.width.toFloat() / previewOutputSize.height else windowSize.width.toFloat() / previewOutputSize.width
            scaleY = if (!needsSwap) windowSize.height.toFloat() / previewOutputSize.width else windowSize.height.toFloat() / previewOutputSize.height
        } else {
            // Example: window 1080x1920, preview 1920x1080, sensor 90, no swap gives scaleX =
            // 1080/1920 = 0.5625 and scaleY = 1920/1080 = 1.778, so maxScale is 1.778.
            scaleX = if (needsSwap) windowSize.width.toFloat() / previewOutputSize.height else windowSize.width.toFloat() / previewOutputSize.width
            scaleY = if (needsSwap) windowSize.height.toFloat() / previewOutputSize.width else windowSize.height.toFloat() / previewOutputSize.height
        }
        // 不进行调整，默认缩放也不能铺满全屏
        val maxScale = max(scaleX, scaleY)
        // 设置中心点

        val cx = windowSize.width / 2f
        val cy = windowSize.height / 2f

        // 创建矩阵开始计算
        val matrix = Matrix()

        // 首先进行缩放处理
        if (needsSwap) {
            // 可能要旋转处理
            matrix.setScale(1 / scaleX * maxScale, 1 / scaleY * maxScale, cx, cy)
        } else {
            // 不需要处理旋转
            val dx = windowSize.height.toFloat() / windowSize.width
            val dy = windowSize.width.toFloat() / windowSize.height
            // With the numbers above, dx = 1.778 and dy = 0.5625, so both axes scale by 1.778
            // about the centre.
            matrix.setScale(dx / scaleY * maxScale, dy / scaleX * maxScale, cx, cy)
        }
        // 旋转
        matrix.postRotate(-realRotation.toFloat(), cx, cy)
        // The matrix scales first, then rotates by minus the display rotation about the same
        // centre.
        containerView.setTransform(matrix)
        val surfaceTexture = containerView.surfaceTexture
        // The buffer size is set only when the view already has a surface texture; otherwise null
        // is returned.
        surfaceTexture?.setDefaultBufferSize(previewOutputSize.width, previewOutputSize.height)
        return surfaceTexture
    }
}
