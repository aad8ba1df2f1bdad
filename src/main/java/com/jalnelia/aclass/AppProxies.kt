/*
 * Builds the app's service adapters: each top-level factory returns a new anonymous object that
 * implements one interface and hands each call to the application object, the user LiveData, the
 * course session, YKInstance, AppConfig, or libraries such as Glide, ARouter and the picker
 * libraries. Apart from the flag and pen-debug switches, the objects keep no fields, so several
 * instances from one factory read and write the same underlying state. Several adapters read the
 * top-level context property, which returns the application object typed as nullable. Header
 * building pulls the registered IUser and AppInfoProvider through AppConfig.getConfig, so both
 * need to be registered before getHeaders runs.
 */
@file:JvmName("AppProxies")

package com.jalnelia.aclass

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.CloudUploadService
import com.base.common.UploadProgressListener
import com.base.common.utils.FileManager
import com.base.proxy.CourseMemberRepository
import com.base.utils.ErrorReporter
import com.base.utils.IconResolver
import com.base.utils.JsonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.common.entity.protomsg.CwPageStateMsg
import com.huomiao.ameeting.R
import com.leon.lfilepickerlibrary.LFilePicker
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.velnovio.cloud.factory.CloudOpener
import com.velnovio.data_module.api.AppInfoProvider
import com.velnovio.data_module.api.IUser
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.enitiy.CommandCloudDiverFile
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.data_module.enitiy.UserInfo
import com.velnovio.data_module.global.UserLiveData
import com.velnovio.data_module.utils.EventTool
import com.velnovio.framework.ktx.SafeLiveData
import com.velnovio.proxy.AccountService
import com.velnovio.proxy.AgreementUrlBuilder
import com.velnovio.proxy.AppConfig
import com.velnovio.proxy.AppHost
import com.velnovio.proxy.AppServices
import com.velnovio.proxy.CacheService
import com.velnovio.proxy.ClientInfoProvider
import com.velnovio.proxy.DefaultProvider
import com.velnovio.proxy.ResourceVariantProvider
import com.velnovio.proxy.DirProvider
import com.velnovio.proxy.EmptyProvider
import com.velnovio.proxy.FileChooser
import com.velnovio.proxy.FileNameProvider
import com.velnovio.proxy.FlagProvider
import com.velnovio.proxy.ImageLoader
import com.velnovio.proxy.KeyValueStore
import com.velnovio.proxy.LoginProvider
import com.velnovio.proxy.Logger
import com.velnovio.proxy.NetworkTypeProvider
import com.velnovio.proxy.PenDebugSwitches
import com.velnovio.proxy.ToastProvider
import com.velnovio.proxy.web.WebCommandService
import com.velnovio.utils.ThreadUtils
import com.jalnelia.CwMessageSender
import com.jalnelia.aclass.activity.SlashActivity
import com.jalnelia.aclass.log.LogUploader
import com.jalnelia.aclass.log.LogWriter
import com.board.aclass.pen.WhiteBoardView
import com.jalnelia.aclass.utils.AppUtils
import com.jalnelia.aclass.utils.FileUtils
import com.jalnelia.aclass.utils.ToastUtils
import com.jalnelia.aclass.utils.YKInstance
import com.jalnelia.rtc.MemberStageController
import com.jalnelia.rtc.NetHelper
import com.jalnelia.rtc.NetTypes
import com.jalnelia.rtc.youke.VideoLog
import java.io.File
import org.json.JSONObject

/**
 * Keeps no data of its own: every call goes to the application object, so reads see whatever any
 * other code wrote under the same key. The Int, Long and Boolean getters fall back to the caller's
 * default, while getString has no default and may return null.
 */
fun createPreferenceProvider() = object : KeyValueStore {
    override fun putString(key: String, value: String) = YKApplication.the().putString(key, value)
    override fun getString(key: String): String? = YKApplication.the().getString(key)
    override fun putInt(key: String, value: Int) = YKApplication.the().putInt(key, value)
    override fun putLong(key: String, value: Long) = YKApplication.the().putLong(key, value)
    override fun putBoolean(key: String, value: Boolean) = YKApplication.the().putBoolean(key, value)
    override fun getInt(key: String, defaultValue: Int): Int = YKApplication.the().getInt(key, defaultValue)
    override fun getLong(key: String, defaultValue: Long): Long = YKApplication.the().getLong(key, defaultValue)
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        YKApplication.the().getBoolean(key, defaultValue)
}

fun createLoginProvider() = object : LoginProvider {
    override fun getLocalizedRes(resId: Int): Int = YKInstance.resolveLocaleRes(resId)
    override fun clearUserInfo() {
        // An empty UserInfo rather than null, so observers of UserLiveData get a value and
        // getUserInfo returns a blank user afterwards.
        UserLiveData.getInstance().value = UserInfo()
    }

    // When a main activity exists, its own logout runs and nothing else here does. Otherwise both
    // automatic-login flags are set to false and the user is cleared before ARouter opens the SMS
    // login screen by its route path, so the flags are already off when that screen starts.
    override fun logoutAndNavigate() {
        YKApplication.the().mainActivity?.let {
            it.logout()
        } ?: run {
            YKApplication.the().putBoolean("auto_login_qa", false)
            YKApplication.the().putBoolean("auto_login", false)
            UserLiveData.getInstance().value = UserInfo()
            ARouter.getInstance().build("/login/activity/SmsLoginActivity").navigation()
        }
    }
}

/**
 * Both members read the same global UserLiveData; getUserInfo is simply its current value, which
 * may be null.
 */
fun createUserProvider() = object : IUser {
    override val userLiveData: LiveData<UserInfo>
        get() = UserLiveData.getInstance()

    override fun getUserInfo(): UserInfo? = UserLiveData.getInstance().value
}

/**
 * Every method passes its arguments unchanged to the matching ToastUtils call.
 */
fun createToastProvider() = object : ToastProvider {
    override fun showText(context: Context, content: String, duration: Int, center: Boolean) {
        ToastUtils.showText(context, content, duration, center)
    }

    override fun showResText(context: Context, resId: Int, xOffset: Int, yOffset: Int) {
        ToastUtils.showResText(context, resId, xOffset, yOffset)
    }

    override fun showMessage(context: Context, message: String, duration: Int) {
        ToastUtils.showMessage(context, message, duration)
    }

    override fun showResId(context: Context, resId: Int, duration: Int) {
        ToastUtils.showResId(context, resId, duration)
    }

    override fun showMessageFull(context: Context, message: String, xOffset: Int, yOffset: Int) {
        ToastUtils.showMessageFull(context, message, xOffset, yOffset)
    }
}

fun createUploadProvider() = object : CloudUploadService {
    override fun upload(path: String, fileType: Int, listener: UploadProgressListener): Boolean {
        // The upload is queued through ThreadUtils.execute, so this method returns false at once,
        // before LogUploader starts; progress and outcome reach the caller only through the
        // listener.
        ThreadUtils.execute {
            LogUploader.getInstance().upload(path, fileType, listener)
        }
        return false
    }
}

fun createNetworkTypeProvider() = object : NetworkTypeProvider {
    override fun getNetworkType(): Int {
        // Reports 2 when the flag service is enabled and 1 otherwise; the device's actual
        // connection is not consulted.
        return if (AppConfig.getFlagService().isEnabled) 2 else 1
    }
}

fun createLogProvider() = object : Logger {
    override fun logDebug(tag: String, message: String) {
        // The three level methods write only in debug builds, to both LogWriter and logcat;
        // outside debug they do nothing.
        if (AppConfig.isDebug()) {
            // LogWriter.forContext receives the top-level context property, which is typed
            // nullable.
            LogWriter.forContext(context).debug(tag, message)
            Log.d(tag, message)
        }
    }

    override fun logError(tag: String, message: String) {
        if (AppConfig.isDebug()) {
            LogWriter.forContext(context).error(tag, message)
            Log.e(tag, message)
        }
    }

    override fun logInfo(tag: String, message: String) {
        if (AppConfig.isDebug()) {
            LogWriter.forContext(context).info(tag, message)
            Log.i(tag, message)
        }
    }

    override fun logDebugAll(tag: String, message: String) {
        // The All variants send to AppConfig.logService() whatever the build type, then run the
        // local level method, which is still debug-only.
        AppConfig.logService().logDebug(tag, message)
        logDebug(tag, message)
    }

    override fun logInfoAll(tag: String, message: String) {
        AppConfig.logService().logInfo(tag, message)
        logInfo(tag, message)
    }
}

fun createCommandProvider() = object : WebCommandService {
    override fun handleCommand(ctx: Context?, `object`: JSONObject?) {
        // Returns early only when an object is given and it has no data key; otherwise the data
        // value is turned into a string and parsed.
        if (`object` != null && !`object`.has("data"))
            return
        // If parsing yields null nothing opens; otherwise the file's source type is forced to 2
        // before CloudOpener starts it with the given context.
        JsonUtils.fromJson(`object`?.opt("data").toString(), CommandCloudDiverFile::class.java)?.let {
            it.cloudFile.sourceType = 2
            CloudOpener.create(ctx, it.cloudFile).start()
        }
    }
}

/**
 * No members are overridden, so only what the interface itself defines applies.
 */
fun createEmptyProvider() = object : EmptyProvider {
}

/**
 * Same as the empty provider: no overrides.
 */
fun createDefaultProvider() = object : DefaultProvider {

}

fun createAppHostProvider() = object : AppHost {
    override fun getContext(): Context = YKApplication.the()

    // A fixed literal, not read from the context.
    override fun getPackageName(): String = "com.huomiao.ameeting"

    override fun getChannelId(): String = AppUtils.getChannelId(YKApplication.the())

    // For a base URL with host h, getEnvLabel(true) returns the dot prefix followed by h, and
    // getEnvLabel(false) returns h alone.
    override fun getEnvLabel(withDot: Boolean): String = (if (withDot) "· " else "") + getHostInfo(false)

    override fun getDeviceName(): String = Build.MODEL

    override fun getHostInfo(withScheme: Boolean): String {
        val url = AppServices.getServerUrlProvider().getApiBaseUrl()
        // Without the scheme the host is taken from the parsed URL; a string with no host part
        // makes host null, and the whole string is returned instead.
        return if (withScheme) url else Uri.parse(url).host ?: url
    }

    override fun initialize() {
        YKApplication.initialize()
    }

    // The screens are closed first, then the process ends.
    override fun exitApp() {
        YKApplication.the().finishAllActivities()
        Process.killProcess(Process.myPid())
    }

    override fun reset() {
        YKApplication.resetApp()
    }

    override fun appVersionName(format: Boolean): String {
        return YKInstance.instance().getAppVersionName(format)
    }

    override fun relaunch() {
        // Queued through ThreadUtils.post rather than run in the caller, and always opens
        // SlashActivity as the entry screen.
        ThreadUtils.post {
            YKApplication.the().openActivity(SlashActivity::class.java)
        }
    }

    // The nullable class is passed on unchanged, also on a posted task.
    override fun openActivity(activity: Class<*>?) {
        ThreadUtils.post {
            YKApplication.the().openActivity(activity)
        }
    }
}

fun createUserAgreementProvider() = object : AgreementUrlBuilder {
    override fun buildAgreementUrl(userAgreement: String): String {
        // The agreement key goes to YKInstance, which builds the full URL.
        return YKInstance.instance().getAgreementUrl(userAgreement)
    }
}

fun createImageLoaderProvider() = object : ImageLoader {
    override fun loadBitmap(context: Context, url: String, width: Int, height: Int, callback: Consumer<Bitmap>) {
        // FIT_XY matches no branch of the when in loadScaled, so the bitmap is only resized to
        // width by height with no crop or fit transform.
        loadScaled(context, url, width, height, ImageView.ScaleType.FIT_XY, callback)
    }

    override fun loadScaled(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        scaleType: ImageView.ScaleType,
        callback: Consumer<Bitmap>
    ) {
        // An empty URL, or a zero width or height, returns without loading and without ever
        // calling the callback, so callers get no signal in those cases.
        if (!TextUtils.isEmpty(url)) {
            if (width != 0 && height != 0) {
                // Decodes as RGB_565 at two bytes per pixel, sized by override; a 200 by 100
                // request needs 40000 bytes instead of 80000 in ARGB_8888.
                val request = Glide.with(context)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(width, height)
                    .load(url)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Failures are logged and, when Glide supplies an exception, reported;
                            // the callback is not called, and returning false leaves Glide's own
                            // failure handling in place.
                            VideoLog.logWarn("ImageLoader_server", "loadImage, found a error: " + (e?.message ?: ""))
                            if (e != null) {
                                ErrorReporter.report(e)
                            }
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any,
                            target: Target<Bitmap>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // A bitmap with zero width or height is dropped, so the callback only
                            // sees non-empty bitmaps; returning false lets the target receive the
                            // resource as well.
                            if (resource.width != 0 && resource.height != 0) {
                                callback.accept(resource)
                            }
                            return false
                        }
                    })
                // Only FIT_CENTER, CENTER_CROP and CENTER_INSIDE pick a transform; every other
                // scale type leaves the image unchanged apart from the override size.
                when (scaleType) {
                    ImageView.ScaleType.FIT_CENTER -> request.fitCenter()
                    ImageView.ScaleType.CENTER_CROP -> request.centerCrop()
                    ImageView.ScaleType.CENTER_INSIDE -> request.centerInside()
                    else -> {}
                }
                // submit starts the load without a view, and its returned target is not kept, so
                // the listener is the only path back to the caller.
                request.submit()
            }
        }
    }

    override fun loadInto(context: Context, url: String, view: ImageView) {
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        Glide.with(context).load(url).apply(options).into(view)
    }
}

fun createResourceVariantProvider() = object : ResourceVariantProvider {
    override fun getPressedRes(context: Context, resId: Int): Int {
        val entryName = context.resources.getResourceEntryName(resId)
        val packageName = context.resources.getResourcePackageName(resId)
        val typeName = context.resources.getResourceTypeName(resId)
        // Looks for a resource of the same type and package named after the entry with a _press
        // suffix; for an entry icon_mic that is icon_mic_press. getIdentifier returns 0 when the
        // name is missing, so the original id comes back.
        val pressedId = context.resources.getIdentifier("${entryName}_press", typeName, packageName)
        return if (pressedId > 0) pressedId else resId
    }

    override fun getBoardThemeRes(context: Context, resId: Int): Int {
        // Variants are looked up only when the board theme is 1; any other theme always gets the
        // original id.
        if (CourseSession.getBoardTheme() == 1) {
            val entryName = context.resources.getResourceEntryName(resId)
            val packageName = context.resources.getResourcePackageName(resId)
            val typeName = context.resources.getResourceTypeName(resId)
            // The blackboard_ prefix is tried before black_, so if both exist for pen_red,
            // blackboard_pen_red wins; if neither exists the original id is returned.
            val nightId = context.resources.getIdentifier("blackboard_$entryName", typeName, packageName)
            if (nightId > 0) {
                return nightId
            }
            val darkId = context.resources.getIdentifier("black_$entryName", typeName, packageName)
            if (darkId > 0) {
                return darkId
            }
        }
        return resId
    }
}

/**
 * Most reads go through CourseSession.getInstance() with safe calls and fall back to false, 0, an
 * empty string or a new empty map when no session exists.
 */
fun createCourseProvider() = object : CourseMemberRepository {
    override fun hasSession(): Boolean = CourseSession.getInstance() != null

    override val isReplayMode: Boolean get() = CourseSession.isReplayMode()

    // True only when every link of the chain is present and the course reports itself free; any
    // missing link gives false.
    override val isFreeCourse: Boolean get() = CourseSession.getInstance()?.connectCourse?.courseInfo?.isFreeCourse() == true

    // An empty string when there is no session.
    override val courseId: String get() = CourseSession.getInstance()?.connectCourse?.courseInfo?.baseInfo?.courseId ?: ""

    // teacherUid, maxStageCount and stageMembers call the session without a null check, so call
    // them only while hasSession() is true.
    override val teacherUid: Int get() = CourseSession.getInstance().getTeacherUid()

    override val currentUid: Int get() = CourseSession.getSelfUid()

    override val maxStageCount: Int get() = CourseSession.getInstance().stageCount()

    override val isSelfOnStageVideo: Boolean get() = CourseSession.isSelfOnStageVideo()

    override val isBoardWritable: Boolean get() = CourseSession.isBoardWritable()

    override val isTeacher: Boolean get() = CourseSession.isTeacher()

    // False when the own member cannot be found.
    override val isStudent: Boolean get() = CourseSession.getSelfMember()?.isStudent() == true

    // Stage management runs in a live class, not in a replay.
    override val isStageEnabled: Boolean get() = hasSession() && !CourseSession.isReplayMode()

    // False when there is no session.
    override val isMultiStageMode: Boolean get() = CourseSession.getInstance()?.isStageFlagSet() ?: false

    // The room has no paused state of its own.
    override val isClassPaused: Boolean get() = false

    override val stageMembers: MutableList<CourseMember> get() = CourseSession.getInstance().stageMemberList

    // Without a session each read creates a new HashMap that nothing keeps, so entries put into it
    // are lost.
    override val activeMembers: MutableMap<Int, CourseMember> get() = CourseSession.getInstance()?.activeMembers ?: HashMap()

    override val memberMap: MutableMap<Int, CourseMember> get() = CourseSession.getInstance()?.getMembersMap() ?: HashMap()

    // The same getter as memberMap, exposed read-only.
    override val members: Map<Int, CourseMember> get() = memberMap

    // A new map on each read, of the members praised so far.
    override val praisedMemberMap: MutableMap<Int, CourseMember>
        get() = CourseSession.getInstance()?.getMembersWithPraise()?.associateByTo(HashMap()) { it.getUid() } ?: HashMap()

    // The member list shows the new count.
    override fun addPraise(uid: Int) {
        // Without a session nothing happens. The tools config updates only for a uid found in the
        // member map, but the member count refreshes whenever a tools view exists.
        CourseSession.getInstance()?.let { session ->
            session.getMembersMap()[uid]?.let { session.updateToolsConfig(it) }
            session.getToolsView()?.refreshMemberCount()
        }
    }

    // Bit 32: the big stage; the engine confirms it with the member's next state.
    override fun setPromoted(uid: Int, promoted: Boolean) {
        memberMap[uid]?.let {
            // Only bit 32 changes and all other bits stay: state 5 promoted becomes 5 or 32 = 37,
            // and 37 demoted becomes 37 and not 32 = 5. A uid missing from the member map is
            // ignored.
            it.setStateBits(if (promoted) it.getStateBits() or 32 else it.getStateBits() and 32.inv())
        }
    }

    // Without a session a new SafeLiveData is returned on every read; nothing else here holds it,
    // so observers attached to it get only what is set on that same object.
    override val memberLiveData: MutableLiveData<CourseMember> get() = CourseSession.getInstance()?.getMemberLiveData() ?: SafeLiveData<CourseMember>()

    // False when there is no session.
    override val isCourseWareBusy: Boolean get() = CourseSession.getInstance()?.isCourseWareBusy() ?: false

    // Automatic stage rotation is on (the teacher's switch or the room's rotation state) in a live
    // class; the session's own isStageRotating is the answer sheet's pen state.
    override val isRotationAvailable: Boolean get() = MemberStageController.isRotating && isStageEnabled

    // Each send method does nothing without a session; otherwise it hands the session itself to
    // CwMessageSender.
    override fun sendPageIndex(index: Int) {
        CourseSession.getInstance()?.apply {
            CwMessageSender.sendPageIndex(this, index)
        }
    }

    override fun sendBoardPage(content: CwPageStateMsg.DetailBoard?, index: Int) {
        CourseSession.getInstance()?.apply {
            // The content parameter is nullable, but it is passed with !!, so null content throws
            // whenever a session exists; sendBoardQuery works the same way.
            CwMessageSender.sendBoardPage(this, content!!, index)
        }
    }

    override fun sendBoardQuery(content: CwPageStateMsg.DetailBoard?, index: Int) {
        CourseSession.getInstance()?.apply {
            CwMessageSender.sendBoardQuery(this, content!!, index)
        }
    }

    override fun sendBoardUpdate(content: CwPageStateMsg.DetailBoard, index: Int) {
        CourseSession.getInstance()?.apply {
            CwMessageSender.sendBoardUpdate(this, content, index)
        }
    }

    override fun sendStageLimit(limit: Int?) {
        CourseSession.getInstance()?.apply {
            // A null limit throws here whenever a session exists.
            CwMessageSender.sendStageLimit(this, limit!!)
        }
    }

    override fun removeBoard(content: CwPageStateMsg.DetailBoard?, index: Int) {
        CourseSession.getInstance()?.apply {
            // Unlike the board page and query sends, nullable content is passed on as it is.
            CwMessageSender.removeBoard(this, content, index)
        }
    }

    override fun setStageGestureState(state: Int, enabled: Boolean) {
        CourseSession.getInstance()?.apply {
            // Gesture state and praise scheduling go to the session's own methods and are skipped
            // without a session.
            CourseSession.getInstance()?.setStageGestureState(state, enabled)
        }
    }

    override fun schedulePraise(count: Int) {
        CourseSession.getInstance()?.apply {
            CourseSession.getInstance()?.schedulePraise(count)
        }
    }

    override fun openCloudFile(file: CloudDiverFile): Boolean {
        // The kind comes from IconResolver using the shared context; a null context makes the when
        // see null and return false.
        return when (context?.let { IconResolver.getCloudFileKind(file, it) }) {
            3 -> {
                // For kinds 3 and 4 the app event 10020 is reported with the own uid and file id,
                // and true is returned even when no session exists to send the file to.
                EventTool.instance.reportAppEvent(10020, CourseSession.getSelfUid(), file.fileId)
                CourseSession.getInstance()?.apply {
                    CwMessageSender.sendDocumentFile(this, file)
                }
                true
            }
            4 -> {
                EventTool.instance.reportAppEvent(10020, CourseSession.getSelfUid(), file.fileId)
                CourseSession.getInstance()?.apply {
                    CwMessageSender.sendPictureFile(this, file)
                }
                true
            }
            5 -> {
                // Kind 5 shows the unsupported-file toast and returns false; every other kind
                // returns false without a message.
                ToastUtils.showResText(context, R.string.str_not_support_file, Gravity.CENTER, 1)
                false
            }
            else -> false
        }
    }

}

// The running course's members for the praise handlers; without a session a new empty map.
fun createCourseSessionProvider() = object : com.base.proxy.CourseSession {
    override val courseMemberMap: MutableMap<Int?, CourseMember> get() = CourseSession.getInstance()?.getMembersMap() ?: HashMap()
}

fun createFileNameProvider() = object : FileNameProvider {
    override fun changeFileName(realUrl: String, cw_name: String, withPreX: Boolean): String {
        // Passes all three arguments unchanged to FileUtils.
        return FileUtils.changeFileName(realUrl, cw_name, withPreX)
    }
}

fun createShareDirProvider() = object : DirProvider {
    // Both paths are asked of FileUtils again on every read; nothing is cached.
    override val shareDirPath: String
        get() = FileUtils.getShareDirPath()
    override val rootPath: String
        get() = FileUtils.getRootPath()
}

fun createFilePickerProvider() = object : FileChooser {
    override fun openChooserFromFragment(fragment: Fragment, callback: ActivityResultCallback<ActivityResult>?) {
        // Single-file mode: at most one file and multi-select off.
        LFilePicker().withSupportFragment(fragment)
            .withTitle("文件选择")
            .withMaxNum(1)
            .withMutilyMode(false)
            .start(callback)
    }

    override fun openFilePicker(context: Context, callback: ActivityResultCallback<ActivityResult>?) {
        // The context is cast to Activity, so any other context throws ClassCastException.
        LFilePicker().withActivity(context as Activity)
            .withTitle("文件选择")
            .withMaxNum(1)
            .withMutilyMode(false)
            .start(callback)
    }

    override fun launchPicker(
        context: Context?,
        maxNum: Int,
        compress: Boolean,
        callback: ActivityResultCallback<ActivityResult>?
    ) {
        // The activity variant offers images only, while the fragment variant below offers all
        // media types; both cap the selection at maxNum, disable scaling and hide GIFs. A null
        // context fails the cast.
        PictureSelector.create(context as Activity)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(maxNum)
            .compress(compress)
            .scaleEnabled(false)
            .isGif(false)
            .forResult(callback)
    }

    override fun launchPickerFromFragment(
        fragment: Fragment?,
        maxNum: Int,
        compress: Boolean,
        callback: ActivityResultCallback<ActivityResult>?
    ) {
        PictureSelector.create(fragment)
            .openGallery(PictureMimeType.ofAll())
            .maxSelectNum(maxNum)
            .compress(compress)
            .scaleEnabled(false)
            .isGif(false)
            .forResult(callback)
    }

    override fun isSupportedMime(mimeType: String?): Boolean {
        return PictureMimeType.isAcceptImageType(mimeType)
    }

    override fun parsePaths(context: Context?, data: Intent?): Array<String?> {
        // The returned array has one entry per selected item, in the picker's order, each holding
        // that item's path.
        val files = PictureSelector.obtainMultipleResult(data)
        val list = arrayOfNulls<String>(files.size)
        files.forEachIndexed { index, localMedia ->
            list[index] = localMedia.path
        }
        return list
    }

    override fun parseUris(context: Context, data: Intent?): Array<Uri?> {
        val files = PictureSelector.obtainMultipleResult(data)
        val list = arrayOfNulls<Uri>(files.size)
        files.forEachIndexed { index, localMedia ->
            list[index] = FileManager.getFileUri(File(localMedia.path), context)
        }
        return list
    }
}

fun createRequestHeaderProvider() = object : ClientInfoProvider {
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>(12)
        // Needs a registered IUser with user info present; the !! throws when the user info is
        // null.
        val userInfo = AppConfig.getConfig(IUser::class.java).getUserInfo()!!
        val userId = userInfo.uid.toString()
        val orgId = userInfo.orgId.toString()
        // Reports 1 while WhiteBoardView.debugDraw is on and 0 otherwise.
        val strokeMode = if (WhiteBoardView.debugDraw) 1 else 0
        // ci-uid is empty unless the user is logged in, while the token and org id are still taken
        // from the user info.
        val uid = if (UserLiveData.getInstance().isLoggedIn()) userId else ""
        val token = userInfo.token
        headers["ci-uid"] = uid
        headers["ci-token"] = token
        headers["ci-orgid"] = orgId
        headers["ci-appid"] = AppConfig.api().appId
        headers["ci-type"] = "5"
        headers["ci-version"] = AppConfig.app().appVersionName(false)
        headers["ci-brand"] = Build.BRAND
        headers["android-channel"] = AppConfig.app().channelId
        // The release string is sent as it is; appending an empty string changes nothing.
        headers["ci-sysver"] = Build.VERSION.RELEASE.toString() + ""
        headers["ci-model"] = Build.MODEL
        headers["ci-strokemode"] = strokeMode.toString()
        // Net type and course id are added only when an AppInfoProvider is registered; with the
        // one below, the course id is an empty string outside a course.
        AppConfig.getConfig(AppInfoProvider::class.java)
            ?.run {
                headers["ci-nettype"] = netType
                headers["ci-courseid"] = courseId
            }
        return headers
    }
}

fun createAppInfoProvider() = object : AppInfoProvider {
    // The current network is classified by NetTypes and sent as the string form of that result.
    override fun getNetType(): String = NetTypes.typeOf(NetHelper.currentNetwork(context)).toString()
    override fun getCourseId(): String = CourseSession.getInstance()?.connectCourse?.courseInfo?.baseInfo?.courseId ?: ""
    // 0 when any link of the session chain is missing.
    override fun getHeadCount(): Int = CourseSession.getInstance()?.connectCourse?.courseInfo?.baseInfo?.headCount ?: 0
    // Null when there is no context; otherwise the package's version code from PackageInfo.
    override fun getVersionCode(): Int? = context?.let { it.packageManager.getPackageInfo(it.packageName, 0).versionCode }
    override fun getAppVersion(): String = YKInstance.instance().getAppVersionName(false)
}

fun createFlagProvider() = object : FlagProvider {
    // Each instance keeps its own pair, starting with primary on and extra off.
    private var extraEnabled = false
    private var primaryEnabled = true

    override fun setPrimaryEnabled(enabled: Boolean) {
        primaryEnabled = enabled
    }

    override fun setExtraEnabled(enabled: Boolean) {
        extraEnabled = enabled
    }

    override fun isPrimaryEnabled(): Boolean = primaryEnabled

    override fun isExtraEnabled(): Boolean = extraEnabled

    // isEnabled and setEnabled read and write the same field as the primary methods, and isVisible
    // mirrors the extra flag.
    override fun isEnabled(): Boolean = primaryEnabled

    override fun isVisible(): Boolean = extraEnabled

    override fun setEnabled(enabled: Boolean) {
        primaryEnabled = enabled
    }
}

/**
 * The debug menu's pen stroke switches: skip points too close to the last one, and draw each
 * line's bounds and owner on the board. Both start off.
 */
fun createPenDebugSwitchesProvider() = object : PenDebugSwitches {
    // The switches live in this instance, so only holders of the same object see each other's
    // changes.
    private var skipClosePoints = false
    private var drawLineBounds = false

    override fun setSkipClosePoints(skipClosePoints: Boolean) {
        this.skipClosePoints = skipClosePoints
    }

    override fun setDrawLineBounds(drawLineBounds: Boolean) {
        this.drawLineBounds = drawLineBounds
    }

    override fun isSkipClosePoints(): Boolean = skipClosePoints

    override fun isDrawLineBounds(): Boolean = drawLineBounds
}

/**
 * Saved accounts are kept per server environment, under the environment id. Clearing drops the
 * current user; clear and clearAll also stop the next start from logging in by itself.
 */
fun createCacheProvider() = object : CacheService {
    // The key is the server id itself: server id 3 gives key 3.
    override fun getAccountKey(serverId: Int): Int = serverId

    override fun clearSession() {
        // A new LoginProvider is made on each call; it keeps no state, so the only effect is
        // setting the empty UserInfo.
        createLoginProvider().clearUserInfo()
    }

    override fun clear() {
        clearSession()
        // Only auto_login is turned off here; auto_login_qa keeps its value, unlike the logout
        // fallback in the login provider.
        YKApplication.the().putBoolean("auto_login", false)
    }

    override fun clearAll() {
        // Does exactly what clear does; nothing further is removed.
        clear()
    }
}

fun createAccountProvider() = object : AccountService {
    override fun logout() {
        // Goes through a new LoginProvider: the main activity's logout when one exists, otherwise
        // the flag-clearing fallback and the login screen.
        createLoginProvider().logoutAndNavigate()
    }
}

/**
 * Evaluated again on every read through appContext and typed nullable, so callers here use safe
 * calls or pass the nullable value on.
 */
val context: Context?
    get() = appContext()

private fun appContext(): Context? = YKApplication.the()
