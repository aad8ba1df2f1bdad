/*
 * Shows one classroom member as a tile: a video TextureView plus overlays for role, team, drawing
 * permission, microphone, audio level, praise count, group name and device hints, along with
 * hand-raise and praise Lottie animations. The constructor inflates the layout, wires the
 * animations and sets colors, then calls bindCourseMember. That same method takes later member
 * updates and decides every overlay's visibility. clearSurface runs when the member goes offline
 * or the camera turns off, and callers that render video use the surface getters or
 * setTextureCallback.
 */
package com.jalnelia.aclass.view

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.huomiao.ameeting.R
import com.velnovio.data_module.enitiy.ConnectCourse
import com.velnovio.data_module.enitiy.CourseMember
import com.zalroren.common.view.AudioLevelView
import com.zalroren.common.view.TextureViewCrop
import com.jalnelia.aclass.CourseSession
import com.jalnelia.rtc.youke.VideoLog

/**
 * 用户头像UI
 */
@SuppressLint("ViewConstructor")
class UserHeadView(
    context: Context,
    private val defaultWidth: Int,
    private val defaultHeight: Int,
    private val connectCourse: ConnectCourse?,
    private var courseMember: CourseMember,
) :
    FrameLayout(context) {
    companion object{
        private val tag = "UserHeadView"
    }
    private val headLayout: FrameLayout
    private val stateImage: ImageView
    private val textureView: TextureViewCrop
    private val roleImage: ImageView
    private val groupNameText: TextView
    private val praiseText: TextView
    private val audioLevelView: AudioLevelView
    private val micImage: ImageView
    private val nameText: TextView
    private val permissionsImage: ImageView
    private val pkImage: ImageView
    private val hintText: TextView
    private val shadowView: View
    private val handUpAnimation: LottieAnimationView
    private val praiseAnimation: LottieAnimationView

    /**
     * Default listener installed in init; setTextureCallback replaces it later.
     */
    private val surfaceCallback = SurfaceCallback()

    init {
        inflate(getContext(), R.layout.course_head_view, this)
        headLayout = findViewById(R.id.fl_head_layout)
        stateImage = findViewById(R.id.iv_state)
        textureView = findViewById(R.id.texture_user_head)
        roleImage = findViewById(R.id.iv_role)
        groupNameText = findViewById(R.id.tv_group_name)
        praiseText = findViewById(R.id.tv_praise)
        audioLevelView = findViewById(R.id.audio_level)
        micImage = findViewById(R.id.iv_mic)
        nameText = findViewById(R.id.tv_name)
        permissionsImage = findViewById(R.id.iv_permissions)
        pkImage = findViewById(R.id.iv_pk)
        hintText = findViewById(R.id.tv_hint)
        shadowView = findViewById(R.id.view_shadow)
        handUpAnimation = findViewById(R.id.hand_up_animation)
        // Lottie loads this path from the app's assets.
        handUpAnimation.setAnimation("Animation/handup.json")
        handUpAnimation.addAnimatorListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {

            }

            // Hiding on both end and cancel keeps the view visible only while it plays; showHandUp
            // relies on isAnimating to avoid restarting it.
            override fun onAnimationEnd(animation: Animator) {
                handUpAnimation.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
                handUpAnimation.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        praiseAnimation = findViewById(R.id.praise_animation)
        praiseAnimation.setAnimation("Animation/PraiseAnimationFull.json")
        // With a pivot at the top-left corner, any scaling of this view grows from that corner
        // instead of the center.
        praiseAnimation.pivotX = 0F
        praiseAnimation.pivotY = 0F
        praiseAnimation.addAnimatorListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                praiseAnimation.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
                praiseAnimation.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        // Starting size from the constructor arguments; resizeSurface later edits these same
        // params.
        layoutParams = LayoutParams(defaultWidth, defaultHeight)
        val courseSession = CourseSession.getInstance()
        setBackgroundColor(courseSession.getPenColor())
        // A null connectCourse or any null link in the chain makes the comparison false, so such
        // tiles get the black-board color; only board theme 0 gets head_bg_color.
        if (connectCourse?.getCourseInfo()?.getConfig()?.getBoardTheme() == 0) {
            headLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.head_bg_color))
        } else {
            headLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.board_black_head_bg))
        }
        stateImage.setImageResource(R.drawable.svg_classroom_placeholder_leave)
        textureView.setSurfaceTextureListener(surfaceCallback)
        textureView.isOpaque = false
        bindCourseMember(courseMember)
    }

    /**
     * Placeholder listener that ignores every surface event.
     */
    private class SurfaceCallback : TextureView.SurfaceTextureListener{
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {

        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        }

        /**
         * Returning false tells the TextureView not to release the SurfaceTexture itself when it
         * is destroyed.
         */
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            return false
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        }
    }

    /**
     * 清空
     */
    fun clearSurface() {
        // Availability is checked when the posted task runs, 100 ms later, so a texture destroyed
        // in between is skipped.
        postDelayed({
            if (!textureView.isAvailable) {
                return@postDelayed
            }
            // The local user's tile outside replay mode goes through resetSurface. Every other
            // case, including the local user during replay, is logged and goes through
            // clearSurface.
            if (CourseSession.getSelfUid() == courseMember.getUid() && !CourseSession.isReplayMode()) {
                textureView.resetSurface(textureView.getSurface())
            } else {
                VideoLog.logWarn(Companion.tag,"clearSurface courseMember:$courseMember")
                textureView.clearSurface(textureView.getSurface())
            }
        }, 100)
    }

    /**
     * 是否可用
     */
    fun isTextureAvailable() = textureView.isAvailable

    /**
     * 绑定课堂成员
     */
    fun bindCourseMember(courseMember: CourseMember) {
        // Stored so later calls such as clearSurface, applyCutVideo and resizeSurface use the
        // latest member's uid and stage state.
        this.courseMember = courseMember
        // An offline member shows the leave placeholder with every overlay hidden and returns
        // early, so none of the team, role or permission logic below runs.
        if (!courseMember.isOnline()) {
            stateImage.setImageResource(R.drawable.svg_classroom_placeholder_leave)
            nameText.visibility = View.GONE
            groupNameText.visibility = View.GONE
            praiseText.visibility = View.GONE
            micImage.visibility = View.GONE
            permissionsImage.visibility = View.GONE
            audioLevelView.visibility = View.GONE
            roleImage.visibility = View.GONE
            shadowView.visibility = View.GONE
            pkImage.visibility = View.GONE
            hintText.visibility = View.GONE
            // 清空TextureView上次显示的内容
            clearSurface()
            return
        }
        // These views are made visible first and the when blocks below may hide role, permission
        // and audio level again. Moving these lines after those blocks would undo the hides.
        stateImage.setImageResource(R.drawable.svg_classroom_placeholder_camera_no)
        nameText.visibility = View.VISIBLE
        permissionsImage.visibility = View.VISIBLE
        micImage.visibility = View.VISIBLE
        audioLevelView.visibility = View.VISIBLE
        roleImage.visibility = View.VISIBLE
        shadowView.visibility = View.VISIBLE
        // Team 0 is red and team 1 is blue; any other value hides the badge.
        when(courseMember.getTeam()){
            0 -> {
                pkImage.visibility = View.VISIBLE
                pkImage.setImageResource(R.drawable.icon_team_red)
            }
            1 -> {
                pkImage.visibility = View.VISIBLE
                pkImage.setImageResource(R.drawable.icon_team_blue)
            }
            else -> {
                pkImage.visibility = View.GONE
            }
        }
        when {
            // The teacher check comes first, so a member reporting both roles gets the teacher
            // icon.
            courseMember.isTeacher() -> {
                roleImage.setImageResource(R.drawable.svg_classroom_icon_teacher)
            }
            courseMember.isAssistant() -> {
                roleImage.setImageResource(R.drawable.svg_classroom_icon_teaching_assistant)
            }
            else -> {
                roleImage.visibility = View.GONE
            }
        }
        when {
            // Control permission is checked before draw permission, so a non-teacher holding both
            // shows the big icon. Both branches call applyDrawObjIdRangeIfSession, and a teacher
            // never gets a permission icon.
            !courseMember.isTeacher()&&courseMember.hasControlAuth() -> {
                permissionsImage.setImageResource(R.drawable.svg_classroom_icon_big_authorization)
                // 大权限
                CourseSession.applyDrawObjIdRangeIfSession()
            }
            !courseMember.isTeacher() && courseMember.hasDrawAuth() -> { // 小权限
                permissionsImage.setImageResource(R.drawable.svg_classroom_icon_small_authorization)
                CourseSession.applyDrawObjIdRangeIfSession()
            }
            else -> {
                permissionsImage.visibility = View.GONE
            }
        }
        when {
            // When the mic is off, the level is zeroed before hiding, so the hidden view keeps no
            // leftover level.
            courseMember.isSpeaker() -> { // 麦克风开启
                micImage.setImageResource(R.drawable.btn_mike_nor2)
                audioLevelView.visibility = View.VISIBLE
            }
            else -> { // 麦克风关闭
                micImage.setImageResource(R.drawable.svg_classroom_icon_mic_no)
                audioLevelView.setLevel(0)
                audioLevelView.visibility = View.GONE
            }
        }
        // A count of zero or below hides the label, the same rule as setPraiseCount.
        if (courseMember.getPraiseCount()>0) {
            praiseText.visibility = View.VISIBLE
            praiseText.text = courseMember.getPraiseCount().toString()
        } else {
            praiseText.visibility = View.GONE
        }
        // A null connectCourse counts as not a group course, and an empty group name also hides
        // the label.
        if ((connectCourse?.getCourseInfo()?.isGroupCourse() == true)&&courseMember.getGroupName().isNotEmpty()) {
            groupNameText.visibility = View.VISIBLE
            groupNameText.text = courseMember.getGroupName()
        } else {
            groupNameText.visibility = View.GONE
        }
        nameText.text = courseMember.getNickName()
        hintText.visibility = View.VISIBLE
        // User state 1 wins over any device state. Device states 1, 2 and 3 choose the audio,
        // camera or combined message, and any other value hides the hint.
        if(courseMember.getUserState() == 1){
            hintText.text = context.getString(R.string.cut_screen)
        } else if(courseMember.getDeviceState() == 1){
            hintText.text = context.getString(R.string.str_no_audio_permission)
        }else if(courseMember.getDeviceState() == 2){
            hintText.text = context.getString(R.string.str_no_camera_permission)
        }else if(courseMember.getDeviceState() == 3){
            hintText.text = context.getString(R.string.str_no_audio_camera)
        }else{
            hintText.visibility = View.GONE
        }
    }

    /**
     * 摄像头开启或关闭
     */
    fun onCameraStateChanged(courseMember: CourseMember) {
        // Only a camera turning off changes the tile; the passed member is not stored, so the
        // member field keeps its earlier value.
        if (!courseMember.isCameraOn()) {
            stateImage.setImageResource(R.drawable.svg_classroom_placeholder_camera_no)
            clearSurface()
        }
    }

    /**
     * 获取点赞图标位置
     */
    fun getPraiseIconPoint():Point {
        // The result is the label's top-left corner in window coordinates, not relative to this
        // view.
        val location = IntArray(2)
        praiseText.getLocationInWindow(location)
        return Point(location[0], location[1])
    }

    /**
     * 获取Surface
     */
    fun getSurface() = textureView.getSurface()

    /**
     * 获取SurfaceTexture
     */
    fun getSurfaceTexture() = textureView.getSurfaceTexture()

    /**
     * 获取TextureView
     */
    fun getTextureView(): TextureView = textureView

    /**
     * 点赞
     */
    fun showPraise(count: Int) {
        praiseText.visibility = View.VISIBLE
        praiseText.text = count.toString()
        praiseAnimation.visibility = View.VISIBLE
        // Unlike showHandUp, this restarts the animation even if it is already playing.
        praiseAnimation.playAnimation()
    }
    /**
     * Last video size passed to applyCutVideo; it is forwarded to the texture view.
     */
    private var cutVideoWidth = 0
    private var cutVideoHeight = 0
    /**
     * 裁剪摄像头横屏视频显示在小窗口
     * 以视频中心点缩放，在画面拉升视频视频中心点一致
     */
     fun applyCutVideo(videoWidth:Int, videoHeight:Int) {
        VideoLog.logDebug(Companion.tag,"setCutVideo : uid:${courseMember.getUid()} videoWidth:${videoWidth} videoHeight:${videoHeight}")
        cutVideoWidth = videoWidth
        cutVideoHeight = videoHeight
        val matrix = Matrix()
        // Big-stage tiles use the texture's current measured size; other tiles use the constructor
        // defaults.
        val viewWidth = (if (courseMember.isBigStage()) textureView.width else defaultWidth).toFloat()
        val viewHeight = (if (courseMember.isBigStage()) textureView.height else defaultHeight).toFloat()
        // A TextureView stretches content to its own size, and scaling by video/view restores the
        // video's own proportions. For example, a 640x480 video in a 160x160 view gives 4 and 3.
        val xValue = videoWidth.toFloat() / viewWidth
        val yValue = videoHeight.toFloat() / viewHeight
        // 平移到视频中心位置
        matrix.preTranslate((viewWidth - videoWidth.toFloat()) / 2F, (viewHeight - videoHeight.toFloat()) / 2F)
        // 缩放到原视频的宽和高
        matrix.preScale(xValue, yValue)
        val xScale = viewWidth / videoWidth.toFloat()
        val yScale = viewHeight / videoHeight.toFloat()
        // 放大到窗口之后，进行裁剪
        if (xScale >= yScale) {
            matrix.preScale(xScale, xScale, viewWidth / 2F, viewHeight / 2F)
        } else {
            matrix.preScale(yScale, yScale, viewWidth / 2F, viewHeight / 2F)
        }

        // Only the stored size reaches the texture view here, followed by a layout pass.
        textureView.setVideoSize(cutVideoWidth,cutVideoHeight)
        textureView.requestLayout()
    }

    /**
     * 展示举手
     */
    fun showHandUp() {
        // Repeated hand-raise events are ignored while the animation runs; the listener hides the
        // view when it ends.
        if (!handUpAnimation.isAnimating) {
            handUpAnimation.visibility = View.VISIBLE
            handUpAnimation.playAnimation()
        }
    }

    /**
     * 显示点赞
     */
    fun showPraiseCount(praiseCount: Int) {
        // Unlike setPraiseCount, this shows the label even for a count of zero.
        praiseText.visibility = View.VISIBLE
        praiseText.text = praiseCount.toString()
    }

    /**
     * 更新Surface布局参数
     */
    fun resizeSurface(width:Int,height:Int) {
        VideoLog.logDebug(Companion.tag,"updateSurfaceLayoutParam : uid:${courseMember.getUid()} width:$width height:$height")
        // This resizes the whole tile, not only the texture, by editing the params set in init;
        // requestLayout applies them.
        this.layoutParams.width = width
        this.layoutParams.height = height
        requestLayout()
    }

    /**
     * 设置音频level
     */
    fun setAudioLevel(audioLevel: Int) {
        audioLevelView.setLevel(audioLevel)
    }

    /**
     * 设置点赞数
     */
    fun setPraiseCount(praiseCount: Int) {
        if (praiseCount>0) {
            praiseText.visibility = View.VISIBLE
            praiseText.text = praiseCount.toString()
        } else {
            praiseText.visibility = View.GONE
        }
    }

    /**
     * Replaces the default SurfaceCallback, so the new listener gets all later texture events,
     * including the destroy result that decides who releases the SurfaceTexture.
     */
    fun setTextureCallback(textureCallback: TextureView.SurfaceTextureListener) {
        textureView.setSurfaceTextureListener(textureCallback)
    }
}
