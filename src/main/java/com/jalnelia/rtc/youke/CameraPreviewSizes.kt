/*
 * Picks a camera output size for preview. The cap is the screen's real size, or 1920x1080 when the
 * screen is not smaller on both sides. Supported sizes are read for either a target class or an
 * image format, sorted by area and narrowed to near-16:9 when any exist. The largest one that fits
 * the cap is returned with its long side first.
 */
package com.jalnelia.rtc.youke

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Size
import android.view.Display
import kotlin.math.abs

// 获取预览画面尺寸

/** 预览最大尺寸 */
private val defaultSize = SmartSize(1920, 1080)

/**
 * getRealSize fills the point with the display's full pixel size, so x and y follow the current
 * orientation.
 */
fun getRealDisplaySize(display: Display): SmartSize {
    val point = Point()
    display.getRealSize(point)
    return SmartSize(point.x, point.y)
}

fun <T> chooseOutputSize(display: Display, characteristics: CameraCharacteristics,
        targetClass: Class<T>, format: Int? = null): Size {

    // The screen becomes the cap only when both of its sides are strictly smaller; a 2400x1080
    // screen has a long side over 1920, so the cap stays 1920x1080.
    val screenSize = getRealDisplaySize(display)
    // 设置预览的最高屏幕尺寸
    val maxSize = if (screenSize.getLongSide() < defaultSize.getLongSide() && screenSize.getShortSide() < defaultSize.getShortSide()) screenSize else defaultSize

    // 从相机获得可以处理的尺寸范围
    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    // With no format, support is checked for the class, otherwise for the format; the same choice
    // picks which sizes are read below.
    if (format == null) assert(StreamConfigurationMap.isOutputSupportedFor(targetClass))
    else assert(config.isOutputSupportedFor(format))
    val allSize = if (format == null) config.getOutputSizes(targetClass)
    else config.getOutputSizes(format)
    // 从可用尺寸中寻找一个可以支持的最大宽高尺寸
    // PS: 自动选择默认值
    val sizes = allSize.sortedBy { it.width * it.height }
        .map { SmartSize(it.width, it.height) }
        .filter { abs(it.getLongSide() * 1.0f / it.getShortSide() - 16.0f / 9.0f) < 0.05 }.ifEmpty {
            // Used when no size is within 0.05 of 16:9 (about 1.778); for example, 1440x1080 gives
            // 1.333 and fails the filter.
            allSize.sortedBy { it.width * it.height }
                .map { SmartSize(it.width, it.height) }
        }
    VideoLog.logWarn("Camera2Helper", "预览大小列表：$sizes")

    // 列表按面积升序排列，取不超过上限的最后一个即最大尺寸
    val bestMode = sizes.lastOrNull { it.getLongSide() <= maxSize.getLongSide() && it.getShortSide() <= maxSize.getShortSide() }
        ?: throw NoSuchElementException("Collection contains no element matching the predicate.")
    VideoLog.logWarn("Camera2Helper", "预览大小size：$bestMode")
    // The result is always landscape, long side first, in whatever order the camera listed it.
    return Size(bestMode.getLongSide(), bestMode.getShortSide())
}
