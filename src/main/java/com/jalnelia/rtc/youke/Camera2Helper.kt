/*
 * Opens one camera through Camera2 and streams its frames into registered preview surfaces, and
 * optionally into an ImageReader whose YUV frames are handed out as byte arrays. selectCamera must
 * run first, because it stores the manager, characteristics and default TextureView that every
 * later call reads. Surfaces, the image reader and the display rotation are read when the device
 * opens or the view is configured, so they are set before openCamera. onOpened then builds one
 * capture session with a repeating request over all of them. Camera and session callbacks run on
 * one background thread and image callbacks on another. closeCamera and stopBackgroundThreads
 * release them.
 */
package com.jalnelia.rtc.youke

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import android.view.TextureView
import androidx.core.content.ContextCompat
import com.zalroren.common.view.TextureViewCrop
import com.jalnelia.rtc.youke.VideoLog.logWarn

/**
 * @Description :摄像头辅助类
 */
class Camera2Helper(private val activity: Activity) {
    private val TAG = "Camera2Helper"

    // 相机id
    private var cameraId: String = "0"
    private lateinit var cameraCharacteristics: CameraCharacteristics
    private lateinit var cameraManager: CameraManager
    /**
     * The facing selectCamera looks for; it starts as the front lens.
     */
    private var lensFacing: Int = CameraCharacteristics.LENS_FACING_FRONT
    private var imageReader: ImageReader? = null
    /**
     * Taken from SENSOR_ORIENTATION in selectCamera. It stays 0 when the key is absent.
     */
    private var sensorOrientation = 0

    // 设备当前方向
    private var displayRotation = 0

    // 相机会话
    private var captureSession: CameraCaptureSession? = null

    // 相机
    private var cameraDevice: CameraDevice? = null

    // 默认预览视图
    private lateinit var defaultTextureView: TextureView

    // 图片回调
    private var imageCallback: ((ByteArray) -> Unit)? = null

    // 预览完成回调
    private var onCaptureCompleted: (() -> Unit)? = null

    // 相机断开或打开失败回调
    private var onError: (() -> Unit)? = null

    // 相机线程
    private val captureThread: HandlerThread = HandlerThread("Camera2Thread")
    /**
     * The lazy delegate starts the thread on first use and only once, so its looper exists before
     * the Handler is built on it.
     */
    private val cameraHandler: Handler by lazy {
        captureThread.start()
        Handler(captureThread.looper)
    }

    // 图片线程
    private val imageThread: HandlerThread = HandlerThread("ImageThread")
    private val imageHandler: Handler by lazy {
        imageThread.start()
        Handler(imageThread.looper)
    }

    // 预览视图列表
    private val surfaces = ArrayList<Surface>()

    /**
     * Under the repeating request this runs for each frame, so onCaptureCompleted fires once per
     * completed frame on the camera thread. Failures are only logged.
     */
    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            super.onCaptureCompleted(session, request, result)
            onCaptureCompleted?.invoke()
        }

        override fun onCaptureFailed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            failure: CaptureFailure
        ) {
            super.onCaptureFailed(session, request, failure)
            logWarn(TAG, "onCaptureFailed")
            logWarn(TAG, "开启预览失败！")
        }
    }

    /**
     * Called from onOpened. It reads surfaces and imageReader at that moment, so anything added
     * later is not part of this session.
     */
    private fun createPreviewSession(device: CameraDevice) {
        val requestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
        val outputs = ArrayList<Surface>()
        // Each surface goes both into the session outputs and into the request targets. A request
        // target that is not a configured output of the session is rejected by Camera2.
        for (surface in surfaces) {
            outputs.add(surface)
            requestBuilder.addTarget(surface)
        }
        imageReader?.let {
            it.surface?.let { surface ->
                outputs.add(surface)
                requestBuilder.addTarget(surface)
            }
        }
        // 自动曝光
        requestBuilder.set(
            CaptureRequest.CONTROL_AE_MODE,
            CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
        )
        // 自动对焦
        requestBuilder.set(
            CaptureRequest.CONTROL_AF_MODE,
            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        )
        logWarn("CameraUtils", "createCaptureSession")
        // The session callbacks run on cameraHandler. A failed configuration reports through
        // onError and leaves captureSession unset.
        device.createCaptureSession(outputs, object : CameraCaptureSession.StateCallback() {
            override fun onConfigureFailed(session: CameraCaptureSession) {
                logWarn(TAG, "开启预览会话失败！")
                onError?.invoke()
            }

            override fun onConfigured(session: CameraCaptureSession) {
                try {
                    // The session is stored before the repeating request is started, so
                    // closeCamera can close it even if setRepeatingRequest throws.
                    captureSession = session
                    session.setRepeatingRequest(
                        requestBuilder.build(),
                        captureCallback,
                        cameraHandler
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    onError?.invoke()
                }
            }

        }, cameraHandler)
    }

    fun setOnCaptureCompleted(listener: (() -> Unit)?) {
        onCaptureCompleted = listener
    }

    fun setImageCallback(callback: ((ByteArray) -> Unit)?) {
        imageCallback = callback
    }

    /**
     * The surface only joins the session if it is added before the device's onOpened runs, because
     * outputs are collected once there.
     */
    fun addSurface(surface: Surface) {
        surfaces.add(surface)
    }

    /**
     * 设置预览纠正
     */
    fun configureTextureView(textureView: TextureView) {
        // Needs cameraCharacteristics from selectCamera and uses displayRotation as it is now, so
        // setDisplayRotation comes first. The listener below repeats the transform when the
        // surface appears or resizes.
        PreviewTransformer.configureTransform(
            textureView,
            cameraCharacteristics,
            displayRotation
        )
        // Only a TextureViewCrop contributes an output, and only if it already has a surface at
        // this call. A plain TextureView is transformed but gets no frames from this session.
        if (textureView is TextureViewCrop) {
            textureView.surface?.let {
                surfaces.add(it)
            }
        }
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                PreviewTransformer.configureTransform(
                    textureView,
                    cameraCharacteristics,
                    displayRotation
                )
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                PreviewTransformer.configureTransform(
                    textureView,
                    cameraCharacteristics,
                    displayRotation
                )
            }

            // Returning false means the TextureView does not release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return false
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

        }

    }

    /**
     * 预览分辨率
     */
    fun getPreviewSize(): Size {
        // Relies on selectCamera having set defaultTextureView and cameraCharacteristics. The
        // view's display and the SurfaceTexture output class go to chooseOutputSize.
        return chooseOutputSize(
            defaultTextureView.display,
            cameraCharacteristics,
            SurfaceTexture::class.java
        )
    }


    fun getOnError(): (() -> Unit)? {
        return onError
    }

    fun getOnCaptureCompleted(): (() -> Unit)? {
        return onCaptureCompleted
    }

    fun getImageCallback(): ((ByteArray) -> Unit)? {
        return imageCallback
    }


    @SuppressLint("MissingPermission")
    fun openCamera() {
        // 检查相机权限
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            logWarn(TAG, "没有相机权限！")
            return
        }
        try {
            // 打开相机，第一个参数指示打开哪个摄像头，第二个参数stateCallback为相机的状态回调接口，第三个参数用来确定Callback在哪个线程执行，为null的话就在当前线程执行
            cameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    logWarn(TAG, "onOpened")
                    // Kept so that closeCamera can close the device later.
                    cameraDevice = camera
                    try {
                        createPreviewSession(camera)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onError?.invoke()
                    }
                }

                override fun onDisconnected(camera: CameraDevice) {
                    logWarn(TAG, "onDisconnected")
                    // The device is not closed here; it is kept, also when this comes before
                    // onOpened, so closeCamera can close it.
                    cameraDevice = camera
                    onError?.invoke()
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    logWarn(TAG, "打开相机失败！$error")
                    // Stored like in onDisconnected, so closeCamera still closes a device that
                    // reported an error.
                    cameraDevice = camera
                    onError?.invoke()
                }
            }, cameraHandler)
        } catch (e: Exception) {
            logWarn(TAG, e.message)
            e.printStackTrace()
        }
    }

    @SuppressLint("WrongConstant", "MissingPermission")
    fun selectCamera(textureView: TextureView): Camera2Helper {
        defaultTextureView = textureView
        cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // 获取系统相机列表
        val cameraList: Array<String> = cameraManager.cameraIdList
        // 检查摄像头方向
        for (id in cameraList) {
            val cameraCharacteristics = cameraManager.getCameraCharacteristics(id)
            // Cameras without LENS_FACING are skipped, and the first id whose facing matches wins.
            val lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) ?: continue
            if (lensFacing == this.lensFacing) {
                cameraId = id
                this.cameraCharacteristics = cameraCharacteristics
                break
            }
        }
        // When no camera matched, the first listed id is used. An empty id list makes this index
        // throw.
        if (!::cameraCharacteristics.isInitialized) {
            // 获取失败就取第一个
            cameraId = cameraManager.cameraIdList[0]
            this.cameraCharacteristics =
                cameraManager.getCameraCharacteristics(cameraManager.cameraIdList[0])
        }

        // 检查支持级别
        val supportedHardwareLevel =
            cameraCharacteristics[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL]
        // A LEGACY hardware level only logs a warning, and selection still goes ahead.
        if (supportedHardwareLevel != null
            && supportedHardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        ) {
            // 相机硬件不支持新特性
            logWarn(TAG, "相机硬件不支持新特性")
        }
        // 检查方向
        val orientation = cameraCharacteristics[CameraCharacteristics.SENSOR_ORIENTATION]
        if (orientation != null) {
            sensorOrientation = orientation
        }
        return this
    }

    fun closeCamera() {
        // The session is closed before its device, then the reader whose surface was one of its
        // outputs. Nulling each field makes a repeated call do nothing.
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        imageReader = null
    }

    @SuppressLint("WrongConstant")
    fun enableImageReader(): Camera2Helper {
        // Must run after selectCamera and before openCamera, so that onOpened adds the reader's
        // surface. With maxImages of 1, only one image can be held at a time.
        imageReader = ImageReader
            .newInstance(
                getPreviewSize().width, getPreviewSize().height,
                ImageFormat.YUV_420_888,
                1
            )
        imageReader?.setOnImageAvailableListener(object : ImageReader.OnImageAvailableListener {
            override fun onImageAvailable(imageReader: ImageReader) {
                // Runs on imageHandler. The image goes through YuvUtils.imageToNv21, and the
                // resulting bytes are passed to mirrorNv21 with the image's width and height
                // before reaching imageCallback.
                val image = imageReader.acquireNextImage()
                val data = YuvUtils.imageToNv21(image)
                YuvUtils.mirrorNv21(data, image.width, image.height)
                imageCallback?.invoke(data)
                // Closing frees the single slot. While one image is still held, acquireNextImage
                // throws once maxImages is reached.
                image.close()
            }

        }, imageHandler)

        return this
    }

    fun stopBackgroundThreads() {
        // quitSafely ends each looper after the messages already due have been handled.
        captureThread.quitSafely()
        imageThread.quitSafely()
    }

    fun setDisplayRotation(rotation: Int) {
        this.displayRotation = rotation
    }

    fun setOnError(listener: (() -> Unit)?) {
        onError = listener
    }

    /**
     * LENS_FACING of the camera selectCamera chose.
     */
    fun getLensFacing(): Int {
        // Returns -1 when the key is absent. Needs selectCamera to have set cameraCharacteristics.
        return cameraCharacteristics[CameraCharacteristics.LENS_FACING] ?: -1
    }
}
