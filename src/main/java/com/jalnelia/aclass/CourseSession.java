/*
 * Runs one live class or one replay as a single shared instance. It receives callbacks from the
 * class SDK as a YoukeSdkListener, keeps the member roster, stage, video and recording state, and
 * drives the course views it inflates into the attached CourseActivity. A session is built by
 * getOrCreateSession, gets its views from attachActivity, and starts with startCourse, which
 * either fetches device config and enters the room or enters replay; sessionState records the
 * phase it has reached. SDK events about users, state bits, video channels, key-value data and
 * control messages update the members map first and then the head stage, tools, courseware and
 * assist tools. Whiteboard objects get ids from atomic ranges that the SDK grants and PositionDao
 * stores, and destroySession releases the SDK and views, clears the instance and finishes the
 * activity.
 */
package com.jalnelia.aclass;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.base.common.log.LogUtils;
import com.base.utils.ErrorUtils;
import com.base.utils.ToastUtil;
import com.base.view.CommonDialog;
import com.base.whiteboard.PxxUiDataProvider;
import com.base.whiteboard.WhiteboardApplianceType;
import com.google.gson.JsonObject;
import com.common.entity.AtomicIdRange;
import com.common.entity.ChatMessage;
import com.common.entity.KvKey;
import com.common.entity.protomsg.CwAnswerCardMsg;
import com.common.entity.protomsg.CwChatMsg;
import com.common.entity.protomsg.CwCountDownTimerMsg;
import com.common.entity.protomsg.CwDestoryMsg;
import com.common.entity.protomsg.CwDeviceAuthorStateMsg;
import com.common.entity.protomsg.CwEchoMsg;
import com.common.entity.protomsg.CwHandupMsg;
import com.common.entity.protomsg.CwPPTCtrlMsg;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.common.entity.protomsg.CwRandomPickerMsg;
import com.common.entity.protomsg.CwResponderMsg;
import com.common.entity.protomsg.CwResponderStopMsg;
import com.common.entity.protomsg.CwRollDiceMsg;
import com.common.entity.protomsg.CwRotateStageState;
import com.common.entity.protomsg.CwUserGetGiftMsg;
import com.common.entity.protomsg.CwUserStateMsg;
import com.common.entity.protomsg.ProtoMsgBase;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.huomiao.ameeting.R;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.velnovio.base.log.DebugLog;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.api.UserProvider;
import com.velnovio.data_module.config.UiConfig;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.enitiy.CourseInfo;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.data_module.enitiy.CourseMemberList;
import com.velnovio.data_module.enitiy.DeviceConfig;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.framework.activity.BaseActivity;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.DisplayFormatter;
import com.velnovio.utils.ThreadUtils;
import com.reliable.ReliableApi;
import com.zalroren.common.view.BallView;
import com.zalroren.common.view.VideoWallView;
import com.jalnelia.CwMessageSender;
import com.jalnelia.LiveDataPosterKt;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.database.PositionDao;
import com.jalnelia.aclass.extensions.EventExtensionsKt;
import com.jalnelia.aclass.fragment.CourseSettingDialogFragment;
import com.jalnelia.aclass.log.LogUploader;
import com.jalnelia.aclass.signaling.SignalingContext;
import com.jalnelia.aclass.signaling.real.RealSignaling;
import com.jalnelia.aclass.signaling.sync.SyncSignaling;
import com.jalnelia.aclass.utils.ClickUtils;
import com.jalnelia.aclass.utils.HeadLayoutUtils;
import com.jalnelia.aclass.utils.MediaPicker;
import com.jalnelia.aclass.utils.ResUtils;
import com.jalnelia.aclass.utils.ScaleHelper;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.aclass.view.AssistToolsContainer;
import com.jalnelia.aclass.view.BoardView;
import com.jalnelia.aclass.view.BottomPageToolsView;
import com.jalnelia.aclass.view.CoursePageView;
import com.jalnelia.aclass.view.CourseToastView;
import com.jalnelia.aclass.view.CourseToolsView;
import com.jalnelia.aclass.view.CourseWareView;
import com.jalnelia.aclass.view.GiftManager;
import com.jalnelia.aclass.view.HeadStageLayout;
import com.jalnelia.aclass.view.PptPageView;
import com.jalnelia.aclass.view.RankView;
import com.jalnelia.aclass.view.ReconnectDialog;
import com.jalnelia.aclass.view.ReplayLayout;
import com.jalnelia.aclass.view.UserHeadHolder;
import com.jalnelia.aclass.view.UserHeadView;
import com.jalnelia.aclass.view.media.MediaManager;
import com.jalnelia.aclass.view_model.CourseSwitchViewModel;
import com.jalnelia.rtc.ConnectConfig;
import com.jalnelia.rtc.MemberStageController;
import com.jalnelia.rtc.track.OkHttpJni;
import com.jalnelia.rtc.youke.ErrorMessages;
import com.jalnelia.rtc.youke.SdkConfigProvider;
import com.jalnelia.rtc.youke.SdkEnv;
import com.jalnelia.rtc.youke.VideoLog;
import com.jalnelia.rtc.youke.VideoPlayer;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.jalnelia.rtc.youke.YoukeSdkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.voiceengine.WebRtcAudioTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class CourseSession extends YoukeSdkListener implements CourseWareView.SizeChangeListener, CourseToolsView.PenStateChangeListener, MediaPicker.Callback, SignalingContext {
    //--------------------------------------------------------------
    // SingleTon
    //--------------------------------------------------------------
    private static volatile int sessionState = 1;
    /**
     * Volatile so that the unlocked first check in getOrCreateSession sees a fully built object.
     * destroySession sets it back to null, so later static helpers fall back to their defaults and
     * the next getOrCreateSession builds a fresh session.
     */
    private static volatile CourseSession instance;
    public static int lastUniqueId = 1;
    public final String logTag = "CourseSession";
    /**
     * destroySession sets this to null while holding a lock on the SDK object. onDeviceConfig and
     * enterReplay take the same lock and check again before calling enterRoom or enterReplay, so
     * those two calls never run on an instance that destroySession has already handled.
     */
    protected WenbaYoukeSdk sdk;
    /**
     * attachActivity sets this and detachActivity clears it. Many UI paths (initViews, permission
     * requests, toasts) use it without a null check, so they need an attached activity.
     */
    protected CourseActivity activity;
    private ConnectCourse connectCourse;
    private Context appContext;
    private int myUid;
    private String nickName;
    private boolean isReplay;
    /**
     * The first courseware key-value sync in onKvSyncNotify sets this. Until then onUserEnter
     * shows no enter toasts, so members reported during the initial room sync do not flood the
     * screen. destroySession clears it.
     */
    private boolean inCourse = false;
    private MediaManager mediaManager;
    private OrientationEventListener orientationListener;
    private int whiteboardWidth;
    private int whiteboardHeight;
    public int cwZOrder;
    private Point screenSize;
    private int praiseTarget;
    private int praiseCount;
    private int penType;
    private boolean eraserMode;
    private boolean penActive;
    /**
     * True only while the SDK has asked for the local camera (onStartVideoRecord with res 0 and
     * type 0). prepareLocalRecorder and the orientation listener do nothing without it,
     * startMediaPicker clears it to pause recording, and onStopVideoRecord clears it.
     */
    private boolean needRecord;
    /**
     * Set once startLocalRecord has been tried, even if the SDK call failed. bindRecordTexture and
     * the surface callback check it so a second recording is not started on the same session.
     */
    private boolean recordRunning;
    /**
     * Marks a recording that startMediaPicker paused. onActivityResultHandle sees it after the
     * picker returns, sets needRecord again and calls prepareLocalRecorder 100 ms later.
     */
    private boolean pendingRecord;
    private boolean localRecordPending;
    /**
     * The boolean that sdk.startLocalRecord returned. prepareLocalRecorder uses it to choose
     * between changing the encode size of a running recording and opening the camera;
     * recordStopAll clears it.
     */
    private boolean recordStarted = false;
    private boolean largeLocalView = false;
    private int localScale = 3;
    /**
     * Rotation used for the last encode. The orientation listener compares the current display
     * rotation against it, so the encoder is reconfigured only when the landscape side actually
     * changes.
     */
    private int screenOrientation = Surface.ROTATION_90;
    /**
     * Both grant flags start true. They become false only when a permission check in
     * onOpenLocalMic, onAudioNoPermission or onStartVideoRecord finds the permission absent.
     * sendDeviceState turns the pair into the device state sent to the teacher.
     */
    private boolean audioGranted = true;
    private boolean cameraGranted = true;
    /**
     * Set when the SDK starts a recording. When the member with role 9 enters later, onUserEnter
     * sends the device state again because of this flag.
     */
    private boolean autoRecordWanted = false;
    private boolean micOpen = false;
    /**
     * Roster keyed by uid, kept in insertion order. onUserLeave computes a member's position from
     * this order, and onUserEnter removes and re-adds an entry to move it to the end. onMemberList
     * and getMembersWithPraise synchronize on this map.
     */
    private final Map<Integer, CourseMember> members = new LinkedHashMap<>();
    /**
     * Members whose state bit 1 is set. refreshRunnable polls their volume levels while the map is
     * not empty.
     */
    private Map<Integer, CourseMember> stageMembers = new LinkedHashMap<>();
    /**
     * Active players keyed by makePlayerId(uid, pic). stopVideoPlay removes an entry before
     * telling the SDK, so a second stop for the same pair does nothing.
     */
    private Map<Long, VideoPlayer> videoPlayers = new LinkedHashMap<>();
    private List<?> pendingItems = new ArrayList<>();
    /**
     * Last CwPageStateMsg per courseware id. isPageSynced treats an id with no entry as synced.
     * addPageState keeps the first message for an id, while onPageStateUpdate replaces it and
     * reports sync changes.
     */
    private Map<Integer, CwPageStateMsg> pageStates = new LinkedHashMap<>();
    /**
     * Video channel numbers (pic) announced by onVchStartPlay for each uid. They are kept even
     * when the member or head view is not ready yet, so putOnStage, updateMemberVideo and
     * startScreenShareIfNeeded can start playback later. Pic 0 is the head video and pic 1 is
     * screen share.
     */
    private Map<Integer, Set<Integer>> picsByUid = new LinkedHashMap<>();
    private MutableLiveData<CourseMember> memberLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> penTypeLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer[]> networkStats = new MutableLiveData<>();
    /**
     * Raw setting flags from onSettingNotify or onEnterRoomResult. isStageFlagSet reads one bit of
     * them.
     */
    private int stageFlags;
    private byte penSize;
    private final int headMaxCount = 10;
    /**
     * Seats on the stage; the teacher's stage limit changes it.
     */
    private int stageLimit = headMaxCount;
    private final int headRowCount = 5;
    private final int headSpacing = 100;
    private int defaultHeadHeight = 300;
    private boolean headStageInited = false;
    /**
     * Default encode sizes in pixels. The constructor replaces each pair only when the course
     * config gives both dimensions as positive values; for example a config of 0 by 720 keeps 192
     * by 108.
     */
    private int smallWidth = 192;
    private int smallHeight = 108;
    private int largeWidth = 320;
    private int largeHeight = 180;
    private PositionDao atomicIdDao;
    private MediaPicker mediaPicker;
    /**
     * A board object, such as an uploaded image, waiting for one type-1 atomic id.
     * onAtomicIdNotify serves it before any entry in pendingBoards, then sets it back to null.
     */
    private CwPageStateMsg.DetailBoard pendingBoard;
    /**
     * Objects queued by addPendingBoard. Each type-1 atomic id notification that finds
     * pendingBoard empty takes the oldest entry, so ids are assigned in the order the objects were
     * queued.
     */
    private List<CwPageStateMsg.DetailBoard> pendingBoards = new ArrayList<>();
    private boolean stageRotating;
    private PxxUiDataProvider uiDataProvider = new PxxUiDataProvider();
    /**
     * Seconds that the server clock is ahead of the device clock (negative when behind).
     * setServerTime writes it and getServerTime adds it.
     */
    private final AtomicLong serverTimeOffset = new AtomicLong();
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * session. The volume poll, the delayed permission requests and the praise playback all run
     * through it.
     */
    private Handler handler = new Handler();
    // Refreshes the volume level of every stage member
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (sdk != null && stageMembers.size() != 0) {
                for (CourseMember member : stageMembers.values()) {
                    int level = member.getUid() == myUid ? sdk.getLocalVolume() : sdk.getRemoteVolume(member.getUid());
                    headStage.setVolumeLevel(member.getUid(), level);
                }
                // Reposts only inside the check, so an empty stageMembers map ends the loop
                // without any explicit cancel.
                handler.postDelayed(refreshRunnable, 125);
            }
        }
    };
    private CourseSettingDialogFragment settingDialog;
    private CommonDialog permissionDialog;
    /**
     * Created on the first quit request and reused. destroySession drops the reference.
     */
    CommonDialog quitDialog = null;
    private RealSignaling realSignaling = new RealSignaling(this);
    SyncSignaling syncSignaling = new SyncSignaling(this);
    /**
     * Time of the last applyAtomicId range request. applyDrawObjIdRange skips any call within 1000
     * ms of it.
     */
    private long lastApplyTime = 0L;
    private ProgressDialog progressDialog;
    /**
     * Position of the last ACTION_DOWN, stored by onTouchHandle for comparison on ACTION_UP.
     */
    private float lastTouchX;
    private float lastTouchY;

    //--------------------------------------------------------------
    // Views
    //--------------------------------------------------------------
    protected CourseWareView courseWare;
    private HeadStageLayout headStage;
    private CourseToolsView toolsView;
    private FrameLayout bottomToolsContainer;
    private ReplayLayout replayLayout;
    private RankView rankView;
    private FrameLayout contentLayout;
    private FrameLayout courseParentLayout;
    private LinearLayout textEditLayout;
    private CourseToastView toastView;
    private AssistToolsContainer assistTools;
    private FrameLayout praiseLayout;
    private LottieAnimationView praiseAnimation;
    private ImageView praiseView;
    private BallView ballView;
    private VideoWallView videoWall;
    private ImageView quitButton;
    private ReconnectDialog reconnectDialog;
    private GiftManager giftManager;
    private Animation topTitleHideAnim;
    private Animation topTitleShowAnim;
    private Animation rightHeadHideAnim;
    private Animation rightHeadShowAnim;
    private MediaPlayer praiseSound;
    private Surface screenShareSurface;
    private View rootView;

    /**
     * Private; getOrCreateSession is the only caller. The constructor reads encode sizes and the
     * replay flag from the course, builds the SDK with this session as listener, starts the
     * orientation listener, and reports online status.
     */
    private CourseSession(Context context, ConnectCourse connectCourse, int myUid) {
        appContext = context.getApplicationContext();
        CourseInfo.CourseConfigInfo info = connectCourse.getCourseInfo().getConfig();
        // Only a complete, positive pair replaces the default small size; the large size below
        // follows the same rule.
        if (info.getSmallWidth() > 0 && info.getSmallHeight() > 0) {
            smallWidth = info.getSmallWidth();
            smallHeight = info.getSmallHeight();
        }
        if (info.getLargeWidth() > 0 && info.getLargeHeight() > 0) {
            largeWidth = info.getLargeWidth();
            largeHeight = info.getLargeHeight();
        }
        this.connectCourse = connectCourse;
        this.myUid = myUid;
        nickName = AppServices.getService(UserProvider.class).getUserInfo().getNickName();
        // An empty or null replay path means a live class. Later code branches on this in almost
        // every method.
        isReplay = !TextUtils.isEmpty(connectCourse.getCourseInfo().getReplayInfo().getReplayPath());
        mediaManager = new MediaManager();
        // The config provider fixes the SDK environment and prefixes the app version name. A
        // missing package falls back to a null version name.
        WenbaYoukeSdk youkeSdk = WenbaYoukeSdk.create(context, new SdkConfigProvider() {
            @Override
            public SdkEnv getEnv() {
                return SdkEnv.RD;
            }

            @Override
            public String getVersionName() {
                String versionName;
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionName = null;
                }
                return "Demo-" + versionName;
            }
        });
        sdk = youkeSdk;
        // setListener routes every SDK callback of this class to this session. The HTTP client is
        // set only when create returned an instance.
        if (youkeSdk != null) {
            youkeSdk.setListener(this);
            sdk.setHttpClient(new OkHttpJni());
        }
        // While recording is wanted, a new landscape rotation that differs from the encoded one
        // runs prepareLocalRecorder. When a recording is already running, that method only calls
        // changeEncodeSize. Portrait rotations are ignored.
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                int rotation = getScreenRotation();
                if (needRecord && rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180 && screenOrientation != rotation) {
                    prepareLocalRecorder();
                }
            }
        };
        // Disabled again in destroySession; the listener keeps its context, so it must not outlive
        // the session.
        orientationListener.enable();
        sessionState = 1;
        // Sends an online status through the reliable channel with message type 105.
        // notifySdkDestroy sends the matching offline status on the same type.
        String statusJson = "{\"status\":" + YkService.STATUS_ONLINE + "}";
        VideoLog.logInfo(logTag, "yttest byteData:" + statusJson + " ret:" + ReliableApi.jni_reliable_send_message(105, statusJson.getBytes()));
        // Starts the server clock offset from the course's base info, so getServerTime works
        // before any room event arrives.
        setServerTime(connectCourse.getCourseInfo().getBaseInfo().getServerTime());
    }

    /**
     * Like the static accessors that follow, this returns a default (false, 0, -1 or null) when no
     * session exists. Callers from views can therefore use them after destroySession.
     */
    public static boolean isReplayMode() {
        if (getInstance() == null) {
            return false;
        }
        return getInstance().isReplay;
    }

    public static boolean isSelfPresenter() {
        CourseMember member = getSelfMember();
        if (member != null) {
            return member.isPresenter();
        }
        return false;
    }

    public static boolean isBoardWritable() {
        if (getInstance() == null) {
            return false;
        }
        if (getInstance().getCourseWare() == null) {
            return false;
        }
        return getInstance().getCourseWare().isBoardEditable();
    }

    public static boolean isTeacher() {
        // getSelfUid gives -1 without a session, but the instance check comes first, so the
        // comparison runs only with a live session.
        return getInstance() != null && getSelfUid() == getInstance().getCourse().getCourseInfo().getBaseInfo().getTeacherId();
    }

    public static int getSessionState() {
        return sessionState;
    }

    /**
     * The room is already left: the connection was lost (4) or the member was removed (5); each
     * reports its own leave event.
     */
    public boolean isSessionClosed() {
        return sessionState == 4 || sessionState == 5;
    }

    public static CourseMember getSelfMember() {
        if (getInstance() == null) {
            return null;
        }
        // Looks up the own uid in the roster. The result is null until onEnterRoomResult or
        // onUserEnter has added self.
        return getInstance().members.get(getInstance().myUid);
    }

    public static int getSelfUid() {
        if (getInstance() == null) {
            return -1;
        }
        return getInstance().myUid;
    }

    public static byte getPenSize() {
        if (getInstance() == null) {
            return 0;
        }
        return getInstance().penSize;
    }

    public static int getPenType() {
        if (getInstance() == null) {
            return 0;
        }
        return getInstance().penType;
    }

    public static void applyDrawObjIdRangeIfSession() {
        if (getInstance() == null) {
            return;
        }
        getInstance().applyDrawObjIdRange();
    }

    public static long getServerTime() {
        if (getInstance() == null) {
            return 0;
        }
        // Device seconds plus the stored offset. Example: a server time of 1,000,100 set when the
        // device read 1,000,000 gives an offset of 100, so a later device time of 1,000,050
        // returns 1,000,150.
        return System.currentTimeMillis() / 1000 + getInstance().serverTimeOffset.get();
    }

    public static CourseSession getInstance() {
        return instance;
    }

    public static boolean isEraserActive() {
        if (getInstance() == null) {
            return false;
        }
        return getInstance().eraserMode;
    }

    public static PxxUiDataProvider getUiDataProvider() {
        if (getInstance() == null) {
            return null;
        }
        return getInstance().uiDataProvider;
    }

    public static boolean isPenActive() {
        if (getInstance() == null) {
            return false;
        }
        return getInstance().penActive;
    }

    /**
     * An existing session is returned as is, and the context, course and uid passed in are
     * ignored, so a new course needs destroySession first.
     */
    public static CourseSession getOrCreateSession(Context context, ConnectCourse connectCourse, int myUid) {
        if (instance != null) {
            return instance;
        }
        synchronized (CourseSession.class) {
            if (instance == null) {
                instance = new CourseSession(context, connectCourse, myUid);
            }
        }
        return instance;
    }

    /**
     * The teacher may always draw. Any other user may draw only on their own uid: on a board of
     * type 4 a matching uid is enough, elsewhere control or draw authority is also needed.
     */
    public static boolean canDrawOnBoard(int uid, BoardView board) {
        if (getInstance() == null) {
            return false;
        }
        if (CourseSession.isTeacher()) {
            return true;
        }
        CourseMember member = getInstance().members.get(getInstance().myUid);
        if (member != null) {
            // board type 4 only needs the uid to match
            if (board.getBoardType() == 4 && member.getUid() == uid) {
                return true;
            }
            if (member.getUid() == uid && (member.hasControlAuth() || member.hasDrawAuth())) {
                return true;
            }
        }
        return false;
    }

    /**
     * destroySession also finishes the activity, so callers must not touch session views after
     * this.
     */
    public static void quitSession() {
        if (getInstance() != null) {
            getInstance().destroySession();
        }
    }

    /**
     * True only when uid is the caller's own uid and self has control authority or the speaker
     * state. Queries about other users return false.
     */
    public static boolean hasSpeakPermission(int uid) {
        if (getInstance() == null) {
            return false;
        }
        CourseMember member = getInstance().members.get(getInstance().myUid);
        return member != null && member.getUid() == uid && (member.hasControlAuth() || member.isSpeaker());
    }

    public static int getBoardTheme() {
        if (getInstance() == null) {
            return 0;
        }
        if (getInstance().connectCourse == null) {
            return 0;
        }
        return getInstance().connectCourse.getCourseInfo().getConfig().getBoardTheme();
    }

    public static boolean isCourseWareEditing() {
        CourseSession session = getInstance();
        if (session == null) {
            return false;
        }
        return getInstance().courseWare != null && !getInstance().isReplay && getInstance().toolsView.isEditing();
    }

    public static boolean isSelfOnStageVideo() {
        CourseMember member = getSelfMember();
        if (member != null) {
            return member.isOnStageVideo();
        }
        return false;
    }

    /**
     * Clears the cached pics first, so a later stage event cannot restart playback for the
     * departed uid. Then the head view, players and stage entry are removed; a null member does
     * nothing.
     */
    private void removeMemberAndViews(CourseMember member) {
        if (member == null) {
            return;
        }
        removePendingPics(member.getUid());
        headStage.removeMember(member);
        stopVideosForUid(member.getUid());
        removeFromStageMap(member.getUid());
    }

    /**
     * A touch in the top-left square of 50 scaled pixels is left alone. In live mode, a touch
     * inside the tools area returns true.
     */
    private boolean handleBoardTouch(float touchX, float touchY) {
        if (touchX < ScaleHelper.getInstance().getScale() * 50 && touchY < ScaleHelper.getInstance().getScale() * 50) {
            return false;
        }
        if (!isReplay) {
            if (toolsView.isInToolsArea(touchX, touchY)) {
                return true;
            }
            if (Math.abs(touchX - lastTouchX) < 10) {
                Math.abs(touchY - lastTouchY);
            }
        }
        return false;
    }

    /**
     * Installs a surface listener on the head view and starts recording either now, when the
     * texture already exists, or later in onSurfaceTextureAvailable. Both paths check
     * recordRunning so only one start happens.
     */
    private void bindRecordTexture(final CourseMember member, final UserHeadView headView) {
        headView.setTextureCallback(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                VideoLog.logDebug(logTag, String.format("record surface create, view hash: %s, uid: %s, name: %s, need rec: %s, rec run: %s, large: %s localScale: %s",
                        Integer.toHexString(headView.hashCode()), member.getUid(), member.getNickName(), needRecord, recordRunning, largeLocalView, localScale));
                // The surface may appear after recording was cancelled or already started, so both
                // flags are checked again here.
                if (needRecord && !recordRunning) {
                    startLocalRecord(headView, getScreenRotation(), largeLocalView);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                VideoLog.logDebug(logTag, String.format("record surface destroyed, view hash: %s, uid: %s, name: %s, need rec: %s, rec run: %s, large: %s, localScale: %s",
                        Integer.toHexString(headView.hashCode()), member.getUid(), member.getNickName(), needRecord, recordRunning, largeLocalView, localScale));
                // Returning false tells TextureView not to release the SurfaceTexture itself; the
                // recorder is not stopped here.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                VideoLog.logDebug(logTag, String.format("record surface changed, view hash: %s, uid: %s, name: %s, need rec: %s, rec run: %s, large: %s, localScale: %s",
                        Integer.toHexString(headView.hashCode()), member.getUid(), member.getNickName(), needRecord, recordRunning, largeLocalView, localScale));
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // When the texture is not ready yet, the start is left to the callback installed above.
        if (headView.isTextureAvailable() && !recordRunning) {
            startLocalRecord(headView, getScreenRotation(), largeLocalView);
        } else {
            VideoLog.logDebug(logTag, "prepareLocalRecorder when surface is not valid, wait surface callback to start recorder");
        }
    }

    /**
     * Display rotation as a Surface.ROTATION_* value; the local recorder and the encoder both use
     * it as orientation.
     */
    private int getScreenRotation() {
        final WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getRotation();
    }

    /**
     * Picks the rationale text for the denied set: both permissions, camera only, or audio only.
     * With neither in the list, the dialog keeps its previous message.
     */
    private void showPermissionRationale(ExplainScope scope, List<String> deniedList) {
        if (deniedList.contains(Manifest.permission.CAMERA) && deniedList.contains(Manifest.permission.RECORD_AUDIO)) {
            permissionDialog.setMessage(activity.getString(R.string.str_need_camera_audio));
        } else if (deniedList.contains(Manifest.permission.CAMERA)) {
            permissionDialog.setMessage(activity.getString(R.string.str_course_live_need_camera));
        } else if (deniedList.contains(Manifest.permission.RECORD_AUDIO)) {
            permissionDialog.setMessage(activity.getString(R.string.str_need_audio));
        }
        scope.showRequestReasonDialog(permissionDialog);
    }

    /**
     * Decodes the JSON envelope and handles only message type 1. A chat from a uid that is not in
     * the roster is dropped, and decoding errors are printed and swallowed.
     */
    private void handleChatMessage(byte[] msgData, int sessionId) {
        String json = new String(msgData);
        try {
            ProtoMsgBase msgBase = ProtoMsgCodec.decodeFrom(json);
            if (msgBase.getMsgType() == 1) {
                CwChatMsg chatMsg = msgBase.toSubType(CwChatMsg.class);
                CourseMember member = members.get(chatMsg.uid);
                if (member != null) {
                    // The sender's name and role come from the local roster, not from the message.
                    // The false flag marks the message as not sent by self.
                    ChatMessage msg = new ChatMessage(chatMsg.uid, chatMsg.msg, member.getNickName(), false, getMemberRole(chatMsg.uid), sessionId);
                    if (toolsView != null) {
                        toolsView.addChatMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the enterRoom parameters from the course, group and user info. A JSONException stops
     * filling, and the partly filled object is still returned; enterReplay adds replay fields on
     * top.
     */
    private JSONObject getConnParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", getSelfUid());
            params.put("room_id", connectCourse.getCourseInfo().getBaseInfo().getRoomId());
            params.put("course_id", connectCourse.getCourseInfo().getBaseInfo().getCourseId());
            params.put("course_name", connectCourse.getCourseInfo().getBaseInfo().getCourseName());
            params.put("conn_param", connectCourse.getConnInfo().getConnParam());
            params.put("nick_name", AppServices.getService(UserProvider.class).getUserInfo().getNickName());
            params.put("cl_type", 5);
            params.put("group_id", connectCourse.getGroupInfo().getGroupId());
            params.put("group_name", connectCourse.getGroupInfo().getGroupName());
            params.put("focus_mode", connectCourse.getCourseInfo().getConfig().getFocusMode());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return params;
    }

    /**
     * Shows the SDK text for the code when one exists. Connect errors always close the activity.
     * Other codes close it only in the range 100 to 110: code 105 finishes, code 200 only toasts.
     */
    private void reportEnterRoomError(int code, boolean connectError) {
        String tip = ErrorMessages.getErrorText(code, activity);
        if (tip != null) {
            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
        }
        if (connectError) {
            EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "4", "SDK_CONNECT_ERROR错误码：" + code);
            finishActivity();
        } else if (code >= 100 && code <= 110) {
            EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "7", "SDK_ERROR错误码：" + code);
            finishActivity();
        }
    }

    /**
     * Same message choice as showPermissionRationale, but shown as the dialog that sends the user
     * to app settings after a permanent denial.
     */
    private void onPermissionDenied(ForwardScope scope, List<String> deniedList) {
        if (deniedList.contains(Manifest.permission.CAMERA) && deniedList.contains(Manifest.permission.RECORD_AUDIO)) {
            permissionDialog.setMessage(activity.getString(R.string.str_need_camera_audio));
        } else if (deniedList.contains(Manifest.permission.CAMERA)) {
            permissionDialog.setMessage(activity.getString(R.string.str_course_live_need_camera));
        } else if (deniedList.contains(Manifest.permission.RECORD_AUDIO)) {
            permissionDialog.setMessage(activity.getString(R.string.str_need_audio));
        }
        scope.showForwardToSettingsDialog(permissionDialog);
    }

    /**
     * Decodes a control message and acts by message type. Type 2 (hand-up) is handled first in the
     * else branch; every other type goes through the switch, and unknown types do nothing.
     * Decoding errors are printed and swallowed, so a bad message has no effect on the session.
     */
    private void handleCtrlMessage(int srcUid, int realSrcUid, byte[] msgData) {
        String json = new String(msgData);
        VideoLog.logInfo(logTag, "parseCtrlMsg json:" + json);
        try {
            ProtoMsgBase msgBase = ProtoMsgCodec.decodeFrom(json);
            int msgType = msgBase.getMsgType();
            if (msgType != 2) {
                switch (msgType) {
                    case 8: {
                        // The echo test result applies only to the uid named in the message and is
                        // ignored during replay.
                        if (isReplay) {
                            return;
                        }
                        if (msgBase.toSubType(CwEchoMsg.class).uid != myUid) {
                            return;
                        }
                        stopEchoTest();
                        reportEchoResult();
                        break;
                    }
                    case 30: {
                        CwPPTCtrlMsg ctrlMsg = msgBase.toSubType(CwPPTCtrlMsg.class);
                        if (ctrlMsg != null && courseWare != null) {
                            courseWare.handlePptCtrl(ctrlMsg.cw_id, ctrlMsg.element_id, ctrlMsg.flag, ctrlMsg.value);
                        }
                        break;
                    }
                    case 43: {
                        // User-state updates are applied only when the real source of the message
                        // is self.
                        if (realSrcUid != myUid) {
                            return;
                        }
                        CwUserStateMsg stateMsg = msgBase.toSubType(CwUserStateMsg.class);
                        CourseMember courseMember = members.get(stateMsg.uid);
                        if (courseMember != null) {
                            // User state 1 also shows the user-state toast; the head view is
                            // refreshed for every state.
                            courseMember.setUserState(stateMsg.state);
                            if (courseMember.getUserState() == 1) {
                                toastView.showUserState(courseMember, Boolean.TRUE);
                            }
                            if (headStage != null) {
                                headStage.updateMember(courseMember);
                            }
                        }
                        break;
                    }
                    case 45: {
                        if (realSrcUid != myUid) {
                            return;
                        }
                        CwDeviceAuthorStateMsg authorStateMsg = msgBase.toSubType(CwDeviceAuthorStateMsg.class);
                        // Unlike case 43, the member is looked up by srcUid, the sender, and its
                        // device state bits update that sender's head view.
                        CourseMember member = members.get(srcUid);
                        if (member != null && headStage != null) {
                            member.setDeviceState(authorStateMsg.state_bits);
                            headStage.updateMember(member);
                        }
                        break;
                    }
                    case 12: {
                        if (isReplay) {
                            return;
                        }
                        // Only users with role 6 see the answer card.
                        if (getMemberRole(myUid) == 6) {
                            CwAnswerCardMsg msg = msgBase.toSubType(CwAnswerCardMsg.class);
                            assistTools.showAnswerCard(msg, 0);
                        }
                        break;
                    }
                    case 13: {
                        if (isReplay) {
                            return;
                        }
                        CwUserGetGiftMsg giftUserMsg = msgBase.toSubType(CwUserGetGiftMsg.class);
                        giftManager.onUserGetGift(giftUserMsg, headStage, courseWare);
                        break;
                    }
                    case 20: {
                        if (isReplay) {
                            return;
                        }
                        CwDestoryMsg destoryMsg = msgBase.toSubType(CwDestoryMsg.class);
                        if (destoryMsg == null) {
                            return;
                        }
                        // The destroy type selects which tool closes: 5 countdown, 1 answer card,
                        // 2 responder, 7 random picker. Other types do nothing.
                        if (destoryMsg.getType() == 5) {
                            assistTools.closeCountDown();
                        } else if (destoryMsg.getType() == 1) {
                            assistTools.closeAnswerCard();
                        } else if (destoryMsg.getType() == 2) {
                            assistTools.closeResponder();
                        } else if (destoryMsg.getType() == 7) {
                            assistTools.closeRandomPicker();
                        }
                        break;
                    }
                    case 21: {
                        if (isReplay) {
                            return;
                        }
                        CwRollDiceMsg diceMsg = msgBase.toSubType(CwRollDiceMsg.class);
                        // Negative numbers are dropped. The second argument is true only for
                        // numbers above 0, so 0 goes to rollDice with false.
                        if (diceMsg != null && diceMsg.getNumber() >= 0) {
                            assistTools.rollDice(diceMsg.getNumber(), diceMsg.getNumber() > 0);
                            break;
                        }
                        return;
                    }
                    case 22: {
                        if (isReplay) {
                            return;
                        }
                        if (getMemberRole(myUid) != 6) {
                            return;
                        }
                        CwResponderMsg responderMsg = msgBase.toSubType(CwResponderMsg.class);
                        // Role 6 users only, and only when the message's student field is 0.
                        if (responderMsg != null && responderMsg.getStudent() == 0) {
                            assistTools.showResponder(responderMsg);
                            break;
                        }
                        return;
                    }
                    case 23: {
                        if (isReplay) {
                            return;
                        }
                        if (getMemberRole(myUid) != 6) {
                            return;
                        }
                        CwResponderStopMsg responderStopMsg = msgBase.toSubType(CwResponderStopMsg.class);
                        if (responderStopMsg != null && responderStopMsg.getStudent() == 0) {
                            CourseMember courseMember = members.get(responderStopMsg.getUid());
                            // The winner's name is shown only for a known, non-negative uid; uid
                            // -1 or an unknown uid shows an empty name.
                            if (responderStopMsg.getUid() != -1 && courseMember != null) {
                                assistTools.showResponderResult(courseMember.getNickName());
                                break;
                            }
                            assistTools.showResponderResult("");
                            break;
                        }
                        return;
                    }
                    case 24: {
                        if (isReplay) {
                            return;
                        }
                        CwCountDownTimerMsg timerMsg = msgBase.toSubType(CwCountDownTimerMsg.class);
                        if (timerMsg == null) {
                            return;
                        }
                        assistTools.showCountDown(timerMsg.getTime(), headStage, contentLayout);
                        break;
                    }
                    case 25: {
                        if (isReplay) {
                            return;
                        }
                        getMemberRole(myUid);
                        CwRandomPickerMsg pickerMsg = msgBase.toSubType(CwRandomPickerMsg.class);
                        // A picker message is shown only when it names a positive user id.
                        if (pickerMsg != null && pickerMsg.getPicker_user_id() > 0) {
                            assistTools.showRandomPicker(pickerMsg);
                            break;
                        }
                        return;
                    }
                    default:
                        break;
                }
            } else {
                // The hand-up mark on the head stage is set before the toast for the same uid.
                CwHandupMsg handupMsg = msgBase.toSubType(CwHandupMsg.class);
                if (handupMsg != null) {
                    if (headStage != null) {
                        headStage.showHandUp(handupMsg.uid);
                    }
                    updateHandState(handupMsg.uid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showErrorToast(int code) {
        String tip = ErrorMessages.getStatusText(code, activity);
        if (tip != null) {
            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the grant flags for what was granted, restarts the recorder when recording is wanted
     * and the microphone audio when the mic is open. When nothing was granted it shows a toast.
     * Flags are only set to true here, never false, and the device state is sent in every case.
     */
    private void onPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (grantedList.contains(Manifest.permission.CAMERA) && grantedList.contains(Manifest.permission.RECORD_AUDIO)) {
            this.cameraGranted = true;
            this.audioGranted = true;
            if (needRecord) {
                prepareLocalRecorder();
            }
            if (micOpen) {
                sdk.resetAudio();
                sdk.startAudio(null);
            }
        } else if (grantedList.contains(Manifest.permission.CAMERA)) {
            this.cameraGranted = true;
            if (needRecord) {
                prepareLocalRecorder();
            }
        } else if (grantedList.contains(Manifest.permission.RECORD_AUDIO)) {
            this.audioGranted = true;
            if (micOpen) {
                sdk.resetAudio();
                sdk.startAudio(null);
            }
        } else {
            Activity activity = this.activity;
            Toast.makeText(activity, activity.getString(R.string.str_cancle_permission), Toast.LENGTH_LONG).show();
        }
        sendDeviceState();
    }

    /**
     * The reason dialog keeps the message takePicture set before the request.
     */
    private void onCameraRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(permissionDialog);
    }

    /**
     * Opens the local camera for self when the SDK wants recording. It returns without action when
     * recording is not wanted, self is not in the roster, or self's state bit 2 is clear.
     */
    private void prepareLocalRecorder() {
        if (!needRecord) {
            return;
        }
        CourseMember member = members.get(myUid);
        if (member == null) {
            return;
        }
        // only record while on stage
        if (!DisplayFormatter.flag(member.getStateBits(), 2)) {
            VideoLog.logWarn(logTag, "lqp prepareLocalRecorder failed, I am not on stage");
            return;
        }
        // State bit 32 picks the large encode size and is also stored for the surface callback in
        // bindRecordTexture.
        boolean largeVideo = largeLocalView = DisplayFormatter.flag(member.getStateBits(), 32);
        // A running recording only changes its encode size, which also covers rotation changes
        // from the orientation listener.
        if (recordStarted && sdk != null) {
            changeEncodeSize(largeVideo);
            return;
        }
        // The camera opens only once the head holder reports ready: openCameraOnReady posts to the
        // view and then clears the callback so it runs once.
        UserHeadHolder currentUserHolder = headStage.getUserHolder(myUid);
        if (currentUserHolder != null) {
            final UserHeadView headView = currentUserHolder.getHeadView();
            currentUserHolder.setOnReadyCallback(() -> openCameraOnReady(headView, member, currentUserHolder));
            return;
        }
        VideoLog.logWarn(logTag, "lqp prepareLocalRecorder failed, stageView.getUser(myUid) returned null");
    }

    private void shrinkHead(CourseMember member) {
        headStage.shrinkHead(member);
    }

    private void onRecordPermissionDenied(ForwardScope scope, List<String> deniedList) {
        scope.showForwardToSettingsDialog(permissionDialog);
    }

    /**
     * For self this stops the local recording, for others it stops the head video (pic 0); the
     * head view is removed after that.
     */
    private void takeOffStage(CourseMember member) {
        stopMemberVideo(member);
        headStage.removeFromStage(member);
    }

    /**
     * The praise badge is drawn again only when the member has at least one praise.
     */
    private void enlargeHead(CourseMember member) {
        headStage.enlargeHead(member);
        if (member.getPraiseCount() > 0) {
            headStage.setPraiseCount(member);
        }
    }

    /**
     * Keeps one set per uid, so the same pic announced twice is stored once.
     */
    private void addPendingPic(int uid, int pic) {
        if (picsByUid.containsKey(uid)) {
            picsByUid.get(uid).add(pic);
        } else {
            Set<Integer> picIds = new HashSet<>();
            picIds.add(pic);
            picsByUid.put(uid, picIds);
        }
    }

    /**
     * When recording is wanted, the recorder is prepared first and the picker starts 100 ms later,
     * so startMediaPicker sees the recording state it has to pause.
     */
    private void onCameraPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            this.cameraGranted = true;
            if (needRecord) {
                prepareLocalRecorder();
                handler.postDelayed(() -> startMediaPicker(), 100);
            } else {
                startMediaPicker();
            }
        } else {
            Activity activity = this.activity;
            Toast.makeText(activity, activity.getString(R.string.str_cancle_permission), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts head video right away when pic 0 was already announced for this uid; otherwise
     * onVchStartPlay starts it when it arrives.
     */
    private void putOnStage(CourseMember member) {
        headStage.addToStage(member);
        if (picsByUid.containsKey(member.getUid()) && picsByUid.get(member.getUid()).contains(0)) {
            startVideoPlay(member, 0);
        }
        if (member.getPraiseCount() > 0) {
            headStage.setPraiseCount(member);
        }
    }

    /**
     * Raises both the voice-call and the music stream by one step. The volume UI flag (1) is
     * passed for music except in audio mode 3, in-communication, where no UI is shown.
     */
    private void adjustVolumeUp() {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, audioManager.getMode() != 3 ? 1 : 0);
    }

    /**
     * Replaces any entry for the uid. Role 9 also gets the teacher slot on the head stage, and
     * state bit 1 adds the member to the volume-polled stage map.
     */
    private void addMember(CourseMember member) {
        members.put(member.getUid(), member);
        if (member.getRole() == 9) {
            headStage.addTeacher(member);
        }
        if (DisplayFormatter.flag(member.getStateBits(), 1)) {
            addStageMember(member);
        }
    }

    /**
     * Runs when device config arrives: it moves to phase 2, decodes the Base64 SDK config, and
     * enters the room with getConnParams. A non-zero return shows a toast and hides the progress
     * dialog. The return type is Kotlin Unit, and null is returned as its value.
     */
    private Unit onDeviceConfig(DeviceConfig config) {
        sessionState = 2;
        ConnectConfig connectConfig = new ConnectConfig();
        int ret = 0;
        String sdkConfig = new String(Base64.decode(config.getSdkConfig(), Base64.DEFAULT));
        // An empty decoded config leaves ConnectConfig with its defaults.
        if (!TextUtils.isEmpty(sdkConfig)) {
            connectConfig.parse(sdkConfig);
        }
        JSONObject params = getConnParams();
        try {
            WenbaYoukeSdk lock = sdk;
            if (lock != null) {
                synchronized (lock) {
                    WenbaYoukeSdk current = sdk;
                    if (current != null) {
                        ret = current.enterRoom(connectConfig, params);
                    }
                }
            }
            if (ret != 0) {
                showToast("enter failed: ret = " + ret, Toast.LENGTH_LONG);
                dismissProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds the uid and restarts the volume poll. The removeCallbacks first keeps a single refresh
     * chain even when several members join quickly.
     */
    private void addStageMember(CourseMember member) {
        stageMembers.put(member.getUid(), member);
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    private void stopEchoTest() {
        WenbaYoukeSdk youkeSdk = sdk;
        if (youkeSdk != null) {
            youkeSdk.stopEchoTest();
        }
    }

    private void removeFromStageMap(int uid) {
        stageMembers.remove(uid);
    }

    /**
     * Registers the success callback on the Kotlin result builder; the Unit return is required by
     * that API.
     */
    private Unit bindDeviceConfigResult(ResultBuilder builder) {
        builder.onSuccess(new DeviceConfigCallback(this));
        return null;
    }

    /**
     * Stops every player and clears the member, stage, player and pic maps along with the tool and
     * record flags, then resets the views. A live reset also stops recording, sends offline status
     * and clears myUid; a replay reset only resets the replay layout.
     */
    private void resetSession(boolean isReplay) {
        stopSessionVideos();
        penActive = false;
        eraserMode = false;
        needRecord = false;
        recordRunning = false;
        localRecordPending = false;
        autoRecordWanted = false;
        micOpen = false;
        stageMembers.clear();
        members.clear();
        videoPlayers.clear();
        picsByUid.clear();
        if (headStage != null) {
            headStage.reset();
        }
        if (courseWare != null) {
            courseWare.resetView(isReplay);
        }
        if (toolsView != null) {
            toolsView.reset(isReplay);
            toolsView.refreshMemberCount();
        }
        // Animations are cleared and loaded again so the show and hide animations start from their
        // initial state after a reset.
        clearAnimations();
        initAnimations();
        if (isReplay) {
            if (replayLayout != null) {
                replayLayout.reset();
            }
        } else {
            recordStopAll();
            notifySdkDestroy();
            myUid = 0;
        }
    }

    /**
     * Publishes a board object as a page-state key-value (command type 1) under the object's own
     * key. A courseware id is added for every object type except 0, the id-range record sent by
     * onAtomicIdNotify.
     */
    private void sendBoardObject(CwPageStateMsg.DetailBoard boardObject) {
        CwPageStateMsg pageStateMsg = new CwPageStateMsg();
        pageStateMsg.cw_cmd_type = 1;
        pageStateMsg.detailBoard = boardObject;
        if (courseWare != null && boardObject.object_type != 0) {
            pageStateMsg.cw_id = courseWare.getCourseCwId();
            VideoLog.logDebug(logTag, "student self push a image, board id is " + pageStateMsg.cw_id);
        }
        JsonObject data = new JsonObject();
        try {
            ProtoMsgCodec.encodeTo(pageStateMsg, data);
            VideoLog.logDebug(logTag, "sendBoardObjData: json is " + data.toString());
            byte[] array = data.toString().getBytes();
            WenbaYoukeSdk.getInstance().setKv(boardObject.getKey(), array, array.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks which permissions to ask for: both when recording is wanted, the mic is open and
     * neither is granted; otherwise camera alone if recording lacks it; otherwise audio alone for
     * an open mic. Example: recording wanted, mic open, audio granted and camera not gives a
     * camera-only request.
     */
    private void requestRecordPermission() {
        List<String> permissions = new ArrayList<>();
        boolean needRecord = this.needRecord;
        if (needRecord && micOpen && !cameraGranted && !audioGranted) {
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.RECORD_AUDIO);
        } else if (needRecord && !cameraGranted) {
            permissions.add(Manifest.permission.CAMERA);
        } else if (micOpen && !audioGranted) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        // The list is built before this check, but nothing is requested without an attached
        // activity.
        if (activity == null) {
            return;
        }
        permissionDialog.setPermissions(permissions);
        PermissionX.init(activity)
                .permissions(permissions)
                .onExplainRequestReason((scope, deniedList) -> showPermissionRationale(scope, deniedList))
                .onForwardToSettings((scope, deniedList) -> onPermissionDenied(scope, deniedList))
                .request((allGranted, grantedList, deniedList) -> onPermissionResult(allGranted, grantedList, deniedList));
    }

    /**
     * Object types 1, 2, 5 and 6 are published as page-state key-values. Type 3 (shapes) is sent
     * as shape object data, and other types are dropped.
     */
    private void syncMediaPage(CwPageStateMsg.DetailBoard detailBoard) {
        int objectType = detailBoard.object_type;
        if (objectType != 1 && objectType != 2) {
            if (objectType == 3) {
                courseWare.sendShapeObject(detailBoard);
                return;
            }
            if (objectType != 5 && objectType != 6) {
                return;
            }
        }
        CwPageStateMsg pageStateMsg = new CwPageStateMsg();
        pageStateMsg.cw_cmd_type = 1;
        pageStateMsg.detailBoard = detailBoard;
        pageStateMsg.cw_id = courseWare.getCourseCwId();
        JsonObject data = new JsonObject();
        try {
            ProtoMsgCodec.encodeTo(pageStateMsg, data);
            byte[] array = data.toString().getBytes();
            VideoLog.logInfo(logTag, "setDetailBoardZ detail:" + data.toString());
            WenbaYoukeSdk.getInstance().setKv(detailBoard.getKey(), array, array.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to phase 7 and enters replay with the connect parameters plus the replay flag and
     * path. It runs on a background thread through enterReplayAsync, under the same SDK lock as
     * onDeviceConfig.
     */
    private void enterReplay() {
        sessionState = 7;
        JSONObject params = getConnParams();
        try {
            params.put("uid", myUid);
            params.put("replay", 1);
            params.put("replay_path", connectCourse.getCourseInfo().getReplayInfo().getReplayPath());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        int ret = 0;
        try {
            WenbaYoukeSdk lock = sdk;
            if (lock != null) {
                synchronized (lock) {
                    WenbaYoukeSdk current = sdk;
                    if (current != null) {
                        ret = current.enterReplay(params);
                    }
                }
            }
            if (ret != 0) {
                showToast("enter replay failed: ret = " + ret, Toast.LENGTH_LONG);
                dismissProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the grant flags as device state 0 when both are granted, 1 with camera only, 2 with
     * audio only and 3 with neither. Example: camera granted and audio denied gives 1. The state
     * is shown on self's head view and sent as a control message to the teacher and to the room
     * owner.
     */
    private void sendDeviceState() {
        CwDeviceAuthorStateMsg deviceStateMsg = new CwDeviceAuthorStateMsg();
        int state;
        if (audioGranted && cameraGranted) {
            state = 0;
        } else if (cameraGranted) {
            state = 1;
        } else if (audioGranted) {
            state = 2;
        } else {
            state = 3;
        }
        deviceStateMsg.state_bits = state;
        CourseMember self = members.get(myUid);
        if (self != null) {
            self.setDeviceState(state);
            headStage.updateMember(self);
        }
        JsonObject data = new JsonObject();
        try {
            ProtoMsgCodec.encodeTo(deviceStateMsg, data);
            VideoLog.logInfo(logTag, "send device state to teacher :" + data.toString());
            WenbaYoukeSdk.getInstance().sendCtrlMessage(getTeacherUid(), 1, data.toString().getBytes());
            WenbaYoukeSdk.getInstance().sendCtrlMessage(getRoomOwnerId(), 1, data.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconfigures the encoder only when a recording has started. screenOrientation is updated
     * only after the call succeeds, so a failed change is tried again on the next orientation
     * event.
     */
    private void changeEncodeSize(boolean largeVideo) {
        Point size = getEncodeSize(largeVideo);
        int rotation = getScreenRotation();
        VideoLog.logDebug(logTag, String.format("changeEncodeSize, large: %s, localScale: %s,  w: %s: h: %s, orientation: %s",
                largeVideo, localScale, size.x, size.y, rotation));
        try {
            if (recordStarted) {
                sdk.changeEncodeSize(size.x, size.y, rotation);
                screenOrientation = rotation;
            }
        } catch (Exception exception) {
            VideoLog.logWarn(logTag, "lqp changeEncodeSize failed, msg: \n" + ErrorUtils.getStackTraceString(exception));
        }
    }

    /**
     * Shows the echo notice on the UI thread and sends a report with headset and echo canceller
     * support plus course, room and user ids. The answer is logged by logEchoResult.
     */
    private void reportEchoResult() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = CourseSession.this.activity;
                ToastUtils.showWithGravity(activity, activity.getResources().getString(R.string.echo_wipe),
                        Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            }
        });
        Map<String, Object> reportMap = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        data.put("headset", YkService.headsetPlugged);
        data.put("isAecSupported", WebRtcAudioUtils.isAcousticEchoCancelerSupported());
        reportMap.put("courseid", connectCourse.getCourseInfo().getBaseInfo().getCourseId());
        reportMap.put("roomid", connectCourse.getCourseInfo().getBaseInfo().getRoomId());
        reportMap.put("teacherid", connectCourse.getCourseInfo().getBaseInfo().getTeacherId());
        reportMap.put("user_name", AppServices.getService(UserProvider.class).getUserInfo().getNickName());
        reportMap.put("uid", getSelfUid());
        reportMap.put("data", data);
        activity.getCourseViewModel().sendEchoReport(reportMap);
    }

    /**
     * Acts only for self. A speaker gets tools enabled when showMenu is true. Otherwise tools are
     * disabled when neither state bit 16 nor 64 is set, unless the stage is rotating, and enabled
     * when either bit is set and showMenu is true.
     */
    private void updateToolsState(CourseMember member, boolean showMenu) {
        if (member.getUid() == myUid) {
            if (member.isSpeaker()) {
                if (toolsView != null && showMenu) {
                    toolsView.setToolsEnabled(true);
                }
                return;
            }
            if (!DisplayFormatter.flag(member.getStateBits(), 16) && !DisplayFormatter.flag(member.getStateBits(), 64)) {
                if (toolsView != null && !stageRotating) {
                    toolsView.setToolsEnabled(false);
                }
            } else {
                if (toolsView != null) {
                    if (showMenu) {
                        toolsView.setToolsEnabled(true);
                    }
                    DisplayFormatter.flag(member.getStateBits(), 16);
                }
            }
        }
    }

    /**
     * Keeps the blocking enterReplay call off the UI thread; scheduleReplay posts here from the
     * head stage view.
     */
    private void enterReplayAsync() {
        ThreadUtils.runInBackground(() -> enterReplay());
    }

    /**
     * Sends the offline status on the same reliable message type the constructor used for online.
     */
    private void notifySdkDestroy() {
        String statusJson = "{\"status\":" + YkService.STATUS_OFFLINE + "}";
        ReliableApi.jni_reliable_send_message(105, statusJson.getBytes());
        VideoLog.logInfo("login", "yttest destroy byteData:" + statusJson);
    }

    /**
     * Merges a fresh member list from the server into the roster. Live fields that come only from
     * SDK events (state bits, mic, device, user state, fixed flag, video state) are copied from
     * the current entry, so the list does not reset them. Speakers and on-stage members get their
     * hand state cleared. Holding the members lock keeps getMembersWithPraise from reading a
     * half-merged map.
     */
    private Unit onMemberList(CourseMemberList message) {
        synchronized (members) {
            for (CourseMember member : message.getMembers()) {
                if (member.isSpeaker() || member.isOnStageVideo()) {
                    member.setHandState(0);
                }
                // A member already online stays online even if the server copy says otherwise.
                if (members.get(member.getUid()) != null && members.get(member.getUid()).isOnline()) {
                    member.setOnlineState(1);
                }
                if (members.get(member.getUid()) != null) {
                    member.setStateBits(members.get(member.getUid()).getStateBits());
                    member.setMicState(members.get(member.getUid()).getMicState());
                    member.setDeviceState(members.get(member.getUid()).getDeviceState());
                    member.setUserState(members.get(member.getUid()).getUserState());
                    member.setFixedFlag(members.get(member.getUid()).getFixedFlag());
                    member.setVideoState(members.get(member.getUid()).getVideoState());
                }
                members.put(member.getUid(), member);
                if (headStage != null) {
                    headStage.setPraiseCount(member);
                }
                if (rankView != null && rankView.getVisibility() == View.VISIBLE) {
                    assistTools.refreshRank(rankView);
                }
            }
            return null;
        }
    }

    private void clearAnimations() {
        if (replayLayout != null) {
            replayLayout.clearAnimation();
        }
        if (praiseAnimation != null) {
            praiseAnimation.clearAnimation();
        }
        if (praiseView != null) {
            praiseView.clearAnimation();
        }
    }

    /**
     * Example with the defaults: true gives 320 by 180 and false gives 192 by 108, unless the
     * course config replaced them.
     */
    private Point getEncodeSize(boolean largeVideo) {
        if (largeVideo) {
            return new Point(largeWidth, largeHeight);
        }
        return new Point(smallWidth, smallHeight);
    }

    /**
     * Uploads logs through LogUploader first, then releases the picker and sets it to null, so
     * takePicture can start a new one.
     */
    private void releaseMediaPicker() {
        LogUploader.getInstance().upload();
        if (mediaPicker != null) {
            mediaPicker.release();
            mediaPicker = null;
        }
    }

    private Unit bindMemberListResult(ResultBuilder builder) {
        builder.onSuccess(new CourseMemberCallback(this));
        return null;
    }

    /**
     * The head stage lays out against the board size and the content padding; the size is kept for
     * the media picker.
     */
    private void setWhiteboardSize(int w, int h) {
        headStage.setWhiteboardSize(w, h, contentLayout.getPaddingTop());
        whiteboardWidth = w;
        whiteboardHeight = h;
    }

    /**
     * Ignores the request while the board is being moved or when ClickUtils rejects a repeated
     * click. It then shows a confirm dialog with replay or live wording; confirming reports a user
     * leave for live classes and ends the session.
     */
    private void onQuitClicked() {
        VideoLog.logInfo(logTag, "quit btn destroy youkecoursesession");
        if (toolsView.isBoardMoving()) {
            return;
        }
        if (!ClickUtils.isValidClick()) {
            return;
        }
        if (quitDialog == null) {
            quitDialog = new CommonDialog(getActivity(), R.style.CommonDialog);
        }
        // The dialog is reused, so a copy still on screen is closed before the new text is set.
        if (quitDialog.isShowing()) {
            quitDialog.dismiss();
        }
        if (isReplay) {
            quitDialog.setMessage(getActivity().getString(R.string.str_exit_replay));
        } else {
            quitDialog.setMessage(getActivity().getString(R.string.str_exit_sure));
        }
        quitDialog.setConfirmText(getActivity().getString(R.string.str_exit));
        quitDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quitDialog != null) {
                    quitDialog.dismiss();
                }
                if (!isReplay) {
                    EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "1", "用户主动点击按钮退出房间");
                }
                quitSession();
            }
        });
        quitDialog.show();
    }

    /**
     * Fill-after keeps the head panel hidden and the title shown after their animations end.
     */
    private void initAnimations() {
        topTitleHideAnim = AnimationUtils.loadAnimation(appContext, R.anim.top_title_anim_hide);
        topTitleShowAnim = AnimationUtils.loadAnimation(appContext, R.anim.top_title_anim_show);
        rightHeadHideAnim = AnimationUtils.loadAnimation(appContext, R.anim.right_head_anim_hide);
        rightHeadHideAnim.setFillAfter(true);
        topTitleShowAnim.setFillAfter(true);
        rightHeadShowAnim = AnimationUtils.loadAnimation(appContext, R.anim.right_head_anim_show);
    }

    /**
     * The callback object sends the result back into onDeviceConfigRequest and then
     * onDeviceConfigResult.
     */
    private void requestDeviceConfig() {
        activity.getCourseViewModel().requestDeviceConfig(new DeviceConfigRequestCallback(this));
    }

    /**
     * change holds the bits that differ between the old and new state. Example: old 0 and new 2
     * gives change 2, so only the stage handling runs. Bit 2 handles stage, bit 1 the
     * volume-polled map, bit 128 groups, bit 32 head size, bit 4 the mute button, and 16 or 64 the
     * tools.
     */
    private void handleMemberStateChange(CourseMember member, int change) {
        if (DisplayFormatter.flag(change, 2)) {
            handleStageChange(change, member);
        }
        if (DisplayFormatter.flag(change, 1)) {
            if (DisplayFormatter.flag(member.getStateBits(), 1)) {
                addStageMember(member);
            } else {
                removeFromStageMap(member.getUid());
            }
        }
        if (DisplayFormatter.flag(change, 128)) {
            handleGroupSwitch(change, member);
        }
        if (DisplayFormatter.flag(change, 32)) {
            handleMemberStageChange(member);
        }
        if (DisplayFormatter.flag(change, 16)) {
            onMemberEventIgnored(member);
        }
        if (DisplayFormatter.flag(change, 4)) {
            // The mute button follows self's own state bit 4 whenever any member's bit 4 changes.
            boolean isSelfMuted = isSelfMuted();
            if (toolsView != null) {
                toolsView.setMuted(isSelfMuted);
            }
        }
        if (DisplayFormatter.flag(change, 16) || DisplayFormatter.flag(change, 64)) {
            updateToolsState(member, true);
            updateToolsConfig(member);
        }
    }

    private Unit logEchoResult(Object ret) {
        VideoLog.logInfo(logTag, "sendEchoReport teacherId:" + connectCourse.getCourseInfo().getBaseInfo().getTeacherId() + " result:" + ret.toString() + " isAecSupported:" + WebRtcAudioUtils.isAcousticEchoCancelerSupported());
        return null;
    }

    /**
     * Only the first call in phase 1 asks for device config, so a second start cannot enter the
     * room twice.
     */
    private void requestEnterRoom() {
        if (sessionState == 1) {
            requestDeviceConfig();
        }
    }

    /**
     * Only the teacher or a self that is on stage video, and never in replay, moves heads for
     * group changes. When bit 32 also changed, handleMemberStageChange deals with the head
     * instead.
     */
    private void handleGroupSwitch(int change, CourseMember member) {
        if ((isTeacher() || isSelfOnStageVideo()) && !isReplayMode()) {
            if (DisplayFormatter.flag(member.getStateBits(), 128)) {
                if (DisplayFormatter.flag(change, 32)) {
                    VideoLog.logInfo(logTag, "handleGroupChange has headbit diff.");
                    return;
                }
                putOnStage(member);
            } else if (!member.isHidden()) {
                takeOffStage(member);
            }
        }
    }

    /**
     * Shows the kick text on whatever activity is on top 200 ms later, because quitSession
     * finishes the course activity right after this call. An empty message shows nothing.
     */
    private void showKickDialog(final String message) {
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = YKApplication.getInstance().getTopActivity();
                if (topActivity != null && !topActivity.isDestroyed() && !TextUtils.isEmpty(message)) {
                    CommonDialog dialog = new CommonDialog(topActivity, R.style.CommonDialog);
                    dialog.setMessage(message);
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOutsideCancelable(false);
                    dialog.show();
                }
            }
        }, 200);
    }

    /**
     * State bit 32 enlarges the head. When it is cleared in a group course, a role 6 member from
     * another group leaves the stage before the head shrinks. The group test uses the group id for
     * plain viewers and isSameGroup for the teacher or on-stage users.
     */
    private void handleMemberStageChange(CourseMember member) {
        if (DisplayFormatter.flag(member.getStateBits(), 32)) {
            enlargeHead(member);
        } else {
            if (getCourse().getCourseInfo().isGroupCourse() && member.getRole() == 6) {
                if (!isTeacher() && !isSelfOnStageVideo()) {
                    if (member.getGroupId() != connectCourse.getGroupInfo().getGroupId()) {
                        takeOffStage(member);
                    }
                } else if (!member.isSameGroup()) {
                    takeOffStage(member);
                }
            }
            shrinkHead(member);
        }
    }

    private Unit bindEchoReportResult(ResultBuilder builder) {
        builder.onSuccess(new EchoReportResultCallback(this));
        return null;
    }

    /**
     * Filters out stage changes from other groups. Viewers skip non-teacher members from a
     * different group, and teacher-like roles 9 and 12 skip any grouped non-teacher member, except
     * when bit 32 also changed. Then bit 2 puts the member on stage or takes them off.
     */
    private void handleStageChange(int change, CourseMember member) {
        int selfRole = getMemberRole(myUid);
        if (selfRole != 9 && selfRole != 12) {
            if (member.getRole() != 9 && member.getRole() != 12 && connectCourse.getCourseInfo().isGroupCourse()
                    && member.getGroupId() != connectCourse.getGroupInfo().getGroupId()
                    && !DisplayFormatter.flag(change, 32)) {
                VideoLog.logInfo(logTag, "yttest groupid not my_group_id groupid:" + member.getGroupId());
                return;
            }
        } else if (member.getRole() != 9 && member.getRole() != 12 && !DisplayFormatter.flag(change, 32) && member.getGroupId() != 0) {
            VideoLog.logInfo(logTag, "yttest handleStageChange return groupid:" + member.getGroupId());
            return;
        }
        if (DisplayFormatter.flag(member.getStateBits(), 2)) {
            // A change that also flips bit 32 is left to handleMemberStageChange, so the head is
            // not rebuilt twice.
            if (DisplayFormatter.flag(change, 32)) {
                VideoLog.logInfo(logTag, "handleStageChange has headbit diff.");
                return;
            }
            putOnStage(member);
        } else {
            takeOffStage(member);
        }
    }

    /**
     * Synchronized so that two quit paths (dialog, kick, disconnect, class over) cannot run it in
     * parallel on this object. Media, signaling and picker are released first, then recording or
     * the replay leave report. After that the SDK is destroyed and the views released, and the
     * instance is cleared before the activity is finished.
     */
    private synchronized void destroySession() {
        getMediaManager().release();
        uiDataProvider.release();
        syncSignaling.release();
        realSignaling.release();
        VideoLog.logInfo(logTag, "destroy enter isReplay:" + isReplay);
        releaseMediaPicker();
        if (!isReplay) {
            recordStopAll();
            notifySdkDestroy();
        } else {
            EventExtensionsKt.reportReplayLeave(EventTool.Companion.getInstance(), connectCourse);
        }
        replayLayout.release();
        stopSessionVideos();
        WenbaYoukeSdk lock = sdk;
        if (lock != null) {
            // Same lock and double check as onDeviceConfig, so a room entry in progress finishes
            // before the SDK is destroyed and set to null.
            synchronized (lock) {
                WenbaYoukeSdk current = sdk;
                if (current != null) {
                    current.destroy();
                    sdk = null;
                }
            }
        }
        if (courseWare != null) {
            courseWare.release();
            courseWare = null;
        }
        clearAnimations();
        FrameLayout stageLayout = headStage;
        if (stageLayout != null) {
            stageLayout.clearAnimation();
            headStage.release();
        }
        if (toolsView != null) {
            toolsView.release();
        }
        Dialog dialog = reconnectDialog;
        if (dialog != null && dialog.isShowing()) {
            reconnectDialog.dismiss();
            reconnectDialog = null;
        }
        MediaPlayer player = this.praiseSound;
        if (player != null) {
            this.praiseSound.stop();
            this.praiseSound.release();
            this.praiseSound = null;
        }
        if (assistTools != null) {
            assistTools.release();
        }
        if (rankView != null) {
            rankView.setVisibility(View.GONE);
        }
        orientationListener.disable();
        if (settingDialog != null) {
            settingDialog.dismissDialog();
        }
        inCourse = false;
        // From here the static helpers return their defaults and getOrCreateSession would build a
        // new session.
        instance = null;
        if (quitDialog != null) {
            quitDialog = null;
        }
        // Clears the shared stage-rotation state, which otherwise would carry over to the next
        // class.
        MemberStageController.isRotating = false;
        MemberStageController.toggleRotation(Boolean.FALSE);
        finishActivity();
    }

    private void removePendingPics(int uid) {
        picsByUid.remove(uid);
    }

    /**
     * Stores the new bits and passes their XOR with the old bits as the change set. The member
     * must already be in the roster. Heads refresh for members with bit 2 set and for role 9 even
     * when off stage.
     */
    private void updateMemberState(int uid, int oldState, int newState) {
        CourseMember member = members.get(uid);
        member.setStateBits(newState);
        handleMemberStateChange(member, oldState ^ newState);
        if (DisplayFormatter.flag(member.getStateBits(), 2)) {
            headStage.updateMember(member);
        } else if (member.getRole() == 9) {
            headStage.updateMember(member);
        }
    }

    /**
     * Binds the camera only while no recording has been started; a running recording keeps its
     * surface.
     */
    private void openCameraForMember(CourseMember member, UserHeadView headView) {
        if (!recordStarted) {
            bindRecordTexture(member, headView);
        }
    }

    /**
     * Remembers the praised uid and starts the Lottie animation; its listener hides the view at
     * end or cancel.
     */
    private void showPraiseView(int uid) {
        this.praiseTarget = uid;
        praiseLayout.setVisibility(View.VISIBLE);
        praiseAnimation.setVisibility(View.VISIBLE);
        praiseAnimation.playAnimation();
    }

    /**
     * Drops one pic for the uid and removes the uid's entry once its set is empty, so containsKey
     * stays a valid "has pending video" test.
     */
    private void removePendingPic(int uid, int pic) {
        if (picsByUid.containsKey(uid)) {
            Set<Integer> picIds = picsByUid.get(uid);
            if (picIds.contains(pic)) {
                picIds.remove(pic);
            }
            if (picIds.size() == 0) {
                picsByUid.remove(uid);
            }
        }
    }

    private void showToast(String text, int duration) {
        ToastUtil.Companion.showToast(activity, text, duration);
    }

    /**
     * Posting to the head view defers the camera bind until that view's message queue runs. The
     * ready callback is cleared so a later ready signal does not bind again.
     */
    private void openCameraOnReady(UserHeadView headView, CourseMember member, final UserHeadHolder currentUserHolder) {
        VideoLog.logWarn("CameraUtils", "openCamera(courseMember, headView);");
        headView.post(() -> openCameraForMember(member, headView));
        currentUserHolder.setOnReadyCallback(null);
    }

    /**
     * Does nothing without camera permission. Otherwise it records into the head view's texture,
     * and also into the video wall while that is visible, at the chosen encode size. recordRunning
     * is set even when the SDK reports failure, and the device state is sent afterwards.
     */
    private void startLocalRecord(UserHeadView headView, int orientation, boolean largeVideo) {
        if (!cameraGranted) {
            return;
        }
        VideoLog.logInfo(logTag, "startLocalRecord orientation :" + orientation);
        try {
            Point size = getEncodeSize(largeVideo);
            VideoLog.logDebug(logTag, String.format("startLocalRecord, view hash: %s, large: %s, localScale: %s, w: %s: h: %s, recordRunning: %s orientation: %s",
                    Integer.toHexString(headView.hashCode()), largeVideo, localScale,
                    size.x, size.y, recordRunning, orientation));
            if (sdk != null) {
                ArrayList<TextureView> surfaces = new ArrayList<>();
                surfaces.add(headView.getTextureView());
                if (videoWall.getVisibility() == View.VISIBLE) {
                    surfaces.add(videoWall.getTextureView());
                }
                recordStarted = sdk.startLocalRecord(surfaces, size.x, size.y, 12, orientation);
            }
            recordRunning = true;
            boolean recordState = recordStarted;
            int version = Build.VERSION.SDK_INT;
            VideoLog.logWarn(logTag, "startLocalRecord openCamera = " + recordState + " version:" + version);
            // A failed start below API level 23 asks for the permissions again.
            if (!recordStarted && version < 23) {
                requestRecordPermission();
            }
            sendDeviceState();
            this.screenOrientation = orientation;
        } catch (Exception ex) {
            VideoLog.logWarn(logTag, "lqp startLocalRecord failed, msg: \n" + ErrorUtils.getStackTraceString(ex));
        }
    }

    private void dismissProgress() {
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Keeps the bottom page tools in sync with the current courseware id. A negative id clears the
     * container. A page with a view moves that page's own tools view into the container, unless it
     * is already shown. With no page view, the tools are cleared only when another positive id was
     * shown.
     */
    private void initPageToolsObserver() {
        CourseSwitchViewModel switchViewModel = new ViewModelProvider(activity).get(CourseSwitchViewModel.class);
        BottomPageToolsView.Companion.attachContainer(bottomToolsContainer);
        switchViewModel.getCurrentCwId().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer page) {
                if (page < 0) {
                    bottomToolsContainer.removeAllViews();
                    return;
                }
                CoursePageView pageView = courseWare.getPageView(page);
                BottomPageToolsView bottomPageToolsView = (BottomPageToolsView) bottomToolsContainer.getChildAt(0);
                int currentPageId;
                if (bottomPageToolsView == null) {
                    currentPageId = -1;
                } else {
                    currentPageId = bottomPageToolsView.getCoursePageView().getCwId();
                }
                if (pageView != null) {
                    BottomPageToolsView view = pageView.getBottomPageToolsView();
                    if (currentPageId == view.getCoursePageView().getCwId()) {
                        return;
                    }
                    // A view can have only one parent, so it is detached from its old container
                    // before it is added here.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    bottomToolsContainer.removeAllViews();
                    bottomToolsContainer.addView(view);
                    bottomToolsContainer.bringChildToFront(view);
                } else if (currentPageId > 0 && page != currentPageId) {
                    bottomToolsContainer.removeAllViews();
                }
            }
        });
    }

    /**
     * Takes the next id from the stored range and saves it before queuing the object, so a crash
     * cannot reuse the id. Example: lastPos 120 gives object id 121, and 121 is stored. The object
     * is then queued for its z order through addPendingBoard; with no valid range only a warning
     * is logged.
     */
    private void addTextObject(int page, int posX, int posY, String text) {
        AtomicIdRange atomicIdRange = getCwAtomicRecord();
        if (atomicIdRange != null && atomicIdRange.isValid()) {
            int objectId = atomicIdRange.getLastPos() + 1;
            VideoLog.logInfo(logTag, "showEditLayout objectId:" + objectId);
            atomicIdRange.setLastPos(objectId);
            saveAtomicRecord(atomicIdRange);
            CwPageStateMsg.DetailBoard boardObj = CwPageStateMsg.DetailBoard.POOLS.acquire();
            boardObj.object_type = 1;
            boardObj.creator_id = myUid;
            boardObj.page = page;
            boardObj.color = CwMessageSender.getTextColor();
            boardObj.font_size = 50;
            boardObj.value = text;
            boardObj.pos_x = posX;
            boardObj.pos_y = posY;
            boardObj.object_id = objectId;
            addPendingBoard(boardObj);
            return;
        }
        VideoLog.logWarn(logTag, "showEditLayout get atomicId == null");
    }

    /**
     * Starts one remote stream. Pic 0 renders into the member's head view and pic 1 into the
     * screen-share view; any other pic, or no view, returns before the player is stored. An
     * existing player for the same uid and pic is stopped first, so restarts do not leak players.
     */
    private void startVideoPlay(CourseMember member, int pic) {
        if (member == null) {
            VideoLog.logDebug(logTag, "startVideoPlay use info is null!");
            return;
        }
        long playerId = makePlayerId(member.getUid(), pic);
        if (videoPlayers.containsKey(playerId)) {
            stopVideoPlay(member.getUid(), pic);
        }
        VideoLog.logDebug(logTag, "startVideoPlay uid: " + member.getUid() + ", pic: " + pic + " playerId :" + playerId + " name :" + member.getNickName());
        VideoPlayer player = new VideoPlayer(playerId);
        WenbaYoukeSdk youkeSdk = this.sdk;
        if (youkeSdk != null) {
            player.setRenderMode(youkeSdk.getVideoConfig().renderMode);
        }
        TextureView displayView = null;
        if (pic == 0) {
            UserHeadHolder currentUserHolder = headStage.getUserHolder(member.getUid());
            if (currentUserHolder != null) {
                final UserHeadView userHead = currentUserHolder.getHeadView();
                // The player follows the head view's surface as it is created and destroyed, so
                // rendering resumes after the view is recreated.
                if (userHead == null) {
                    return;
                }
                displayView = userHead.getTextureView();
                player.setDisplayView(displayView);
                player.setSurface(userHead.getSurface());
                userHead.setTextureCallback(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        player.setSurface(userHead.getSurface());
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        player.setSurface(null);
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
                player.setScreenShare(false, 1);
            } else {
                VideoLog.logDebug(logTag, "startVideoPlay called but no UserHolder present, it's a large head");
            }
        } else if (pic == 1) {
            displayView = rootView.findViewById(R.id.screen_share);
            displayView.setVisibility(View.VISIBLE);
            player.setScreenShare(true, 1);
            player.setDisplayView(displayView);
            if (screenShareSurface != null) {
                player.setSurface(screenShareSurface);
            }
            displayView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    if (screenShareSurface != null) {
                        screenShareSurface.release();
                    }
                    screenShareSurface = new Surface(surface);
                    player.setSurface(screenShareSurface);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    player.setSurface(null);
                    return false;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
        if (displayView == null) {
            VideoLog.logWarn(logTag, "startVideoPlay found displayView is null");
            return;
        }
        // Each size report resizes the head crop or the screen-share view through
        // onVideoSizeChanged.
        player.setOnVideoSizeListener((sizePlayer, width, height) -> onVideoSizeChanged(member, player, sizePlayer, width, height));
        videoPlayers.put(playerId, player);
        WenbaYoukeSdk playSdk = this.sdk;
        if (playSdk != null) {
            playSdk.startVideoPlay(member.getUid(), pic, player);
        }
    }

    /**
     * Inflates the course layout into the activity, finds the views and themes them. It then sets
     * up dialogs, animations and the tool callbacks; replay mode stops after setting up the replay
     * layout and watermark. The live branch maps whiteboard tools to penType, penActive and
     * eraserMode and creates the rank, assist tools and gift manager.
     */
    @SuppressLint("MissingInflatedId")
    private void initViews() {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_classin, null);
        rootView = view;
        view.setDrawingCacheEnabled(false);
        activity.setContentView(rootView);
        courseWare = view.findViewById(R.id.classin_courseware);
        courseWare.setBoard(connectCourse.getCourseInfo().getConfig().getBoardTheme());
        headStage = view.findViewById(R.id.v_head_stage_layout);
        toolsView = view.findViewById(R.id.classin_chatlayout);
        bottomToolsContainer = view.findViewById(R.id.classin_bottom_page_tools);
        replayLayout = view.findViewById(R.id.classin_replay_layout);
        contentLayout = view.findViewById(R.id.classin_content);
        courseParentLayout = view.findViewById(R.id.course_parent);
        rankView = view.findViewById(R.id.classin_rank);
        textEditLayout = view.findViewById(R.id.white_draw_text_edit_layout);
        quitButton = view.findViewById(R.id.quit_btn);
        toastView = view.findViewById(R.id.classin_course_toast_view);
        assistTools = view.findViewById(R.id.assist_tools_container);
        ballView = view.findViewById(R.id.ball_view);
        videoWall = view.findViewById(R.id.videoWallView);
        toolsView.setUiDataProvider(uiDataProvider);
        // Board theme 0 uses the white background and theme 1 the black one; other values keep the
        // layout defaults.
        if (connectCourse.getCourseInfo().getConfig().getBoardTheme() == 0) {
            rootView.setBackgroundColor(activity.getResources().getColor(R.color.board_white_bg));
            contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.board_white_bg));
            courseWare.setBackgroundColor(activity.getResources().getColor(R.color.board_white_bg));
            quitButton.setImageResource(R.drawable.course_quit_btn);
        } else if (connectCourse.getCourseInfo().getConfig().getBoardTheme() == 1) {
            rootView.setBackgroundColor(activity.getResources().getColor(R.color.board_black_bg));
            contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.board_black_bg));
            courseWare.setBackgroundColor(activity.getResources().getColor(R.color.board_black_bg));
            quitButton.setImageResource(R.drawable.black_course_quit_btn);
        }
        praiseLayout = view.findViewById(R.id.classin_praise_layout);
        praiseAnimation = view.findViewById(R.id.classin_praise_animation);
        praiseView = view.findViewById(R.id.classin_praise_view);
        praiseView.setPivotX(0);
        praiseView.setPivotY(0);
        toolsView.setSessionParam(connectCourse);
        initPraiseAnimation();
        toolsView.setActivity(activity);
        toolsView.setPenStateChange(this);
        courseWare.setOnSizeChangeListener(this);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoLog.logInfo(logTag, "quit btn destroy youkecoursesession");
                onQuitClicked();
            }
        });
        // Head and board sizes are computed before dialogs and animations, so layoutTools has the
        // toast and tools views ready.
        initHeadParams();
        initDialogs();
        initAnimations();
        // Replay hides the drawing tools and shows a moving watermark ball with the account and
        // real name.
        if (isReplay) {
            quitButton.setVisibility(View.VISIBLE);
            toolsView.findViewById(R.id.classin_tools_container).setVisibility(View.GONE);
            initPageToolsObserver();
            uiDataProvider.setCallback(new PxxUiDataProvider.Callback() {
                @Override
                public void onSettingClick(View view) {
                    settingDialog = new CourseSettingDialogFragment();
                    settingDialog.showDialog(activity.getSupportFragmentManager(), "CourseSettingDialogFragment");
                }

                @Override
                public void onQuitClick() {
                    onQuitClicked();
                }
            });
            initReplayLayout(view);
            ballView.setVisibility(View.VISIBLE);
            ballView.setShowText(AppServices.getService(UserProvider.class).getUserInfo().getAccountName() + "/" + AppServices.getService(UserProvider.class).getUserInfo().getRealName());
            return;
        }
        quitButton.setVisibility(View.GONE);
        replayLayout.hide();
        ballView.setVisibility(View.INVISIBLE);
        initPageToolsObserver();
        uiDataProvider.setCallback(new PxxUiDataProvider.Callback() {
            @Override
            public void onPenSizeChanged(View view, byte penSize) {
                CourseSession.this.penSize = penSize;
            }

            @Override
            public void onApplianceChanged(View view, WhiteboardApplianceType applianceType) {
                // Select sets pen type 1 and turns the pen on, Clicker turns pen and eraser off,
                // Eraser turns only the eraser on. Other appliances change nothing, but the
                // current pen type is still posted.
                switch (applianceType) {
                    case Clicker:
                        penActive = false;
                        eraserMode = false;
                        break;
                    case Select:
                        penType = 1;
                        penActive = true;
                        eraserMode = false;
                        break;
                    case Eraser:
                        penActive = false;
                        eraserMode = true;
                        break;
                    default:
                        break;
                }
                penTypeLiveData.setValue(penType);
            }

            @Override
            public void onSettingClick(View view) {
                settingDialog = new CourseSettingDialogFragment();
                settingDialog.showDialog(activity.getSupportFragmentManager(), "CourseSettingDialogFragment");
            }

            @Override
            public void onDrawToolChanged(View view, WhiteboardApplianceType applianceType) {
                switch (applianceType) {
                    case Pen:
                        penType = 0;
                        break;
                    case Text:
                        penType = 2;
                        break;
                    case Line:
                        penType = 3;
                        break;
                    case Arrow:
                        penType = 4;
                        break;
                    case Circle:
                        penType = 5;
                        break;
                    case Rect:
                        penType = 6;
                        break;
                    default:
                        break;
                }
                penActive = true;
                eraserMode = false;
                penTypeLiveData.setValue(penType);
            }

            @Override
            public void onQuitClick() {
                onQuitClicked();
            }
        });
        CourseActivity act = this.activity;
        if (act != null) {
            rankView.setActivity(act);
            assistTools.init(activity, myUid, nickName, connectCourse.getCourseInfo().getBaseInfo().getCourseId(), isReplay);
            if (atomicIdDao == null) {
                atomicIdDao = new PositionDao(activity);
            }
            giftManager = new GiftManager(activity, myUid, nickName, connectCourse.getCourseInfo().getBaseInfo().getCourseId(), isReplay);
        }
        // While the stage rotates, every UI config passes through with its tools disabled.
        uiDataProvider.setConfigInterceptor(new Function1<UiConfig, UiConfig>() {
            @Override
            public UiConfig invoke(UiConfig config) {
                if (isStageRotating()) {
                    config.disableTools();
                }
                return config;
            }
        });
    }

    /**
     * Copies the ids first because stopVideoPlay removes entries from videoPlayers, and removing
     * while iterating the key set would throw ConcurrentModificationException.
     */
    private void stopSessionVideos() {
        List<Long> playerIds = new ArrayList<>();
        for (Long id : videoPlayers.keySet()) {
            playerIds.add(id);
        }
        for (Long id : playerIds) {
            long playerId = id;
            stopVideoPlay(getUidFromPlayerId(playerId), getPicFromPlayerId(playerId));
        }
    }

    /**
     * The picker is built once and released by releaseMediaPicker. A running local recording is
     * stopped first and pendingRecord is set, so onActivityResultHandle restarts it. Request code
     * 3 is used on a whiteboard page and 4 otherwise, and onActivityResultHandle branches on the
     * same codes.
     */
    private void startMediaPicker() {
        // The builder captures the board size and courseware at first use; releaseMediaPicker sets
        // the picker back to null so the next call picks up current values.
        if (mediaPicker == null) {
            mediaPicker = new MediaPicker.Builder()
                    .activity(activity)
                    .courseWare(courseWare)
                    .courseId(connectCourse.getCourseInfo().getBaseInfo().getCourseId())
                    .uid(myUid)
                    .boardHeight(getWhiteboardHeight())
                    .boardWidth(getWhiteboardWidth())
                    .callback(this)
                    .build();
        }
        if (recordRunning) {
            pendingRecord = true;
            needRecord = false;
            recordStopAll();
        }
        if (courseWare != null) {
            if (courseWare.isBoardPageShown()) {
                mediaPicker.start(3);
            } else {
                mediaPicker.start(4);
            }
        }
    }

    /**
     * Makes sure a stored id range exists for this course, starting from zeros. The real range is
     * filled in when the SDK answers a type-0 atomic id request.
     */
    private void initCwAtomicId() {
        CourseActivity act = this.activity;
        if (act != null && connectCourse != null) {
            if (atomicIdDao == null) {
                atomicIdDao = new PositionDao(act);
            }
            if (!atomicIdDao.exists(connectCourse.getCourseInfo().getBaseInfo().getCourseId())) {
                atomicIdDao.insert(new AtomicIdRange(connectCourse.getCourseInfo().getBaseInfo().getCourseId(), myUid, 0, 0, 0));
            }
            return;
        }
        VideoLog.logWarn(logTag, "handleCwAtomicId found error !!!");
    }

    /**
     * Head videos crop to the reported size. Screen share resizes its view to fit the center panel
     * scaled by the player's scale.
     */
    private void onVideoSizeChanged(CourseMember member, VideoPlayer player, VideoPlayer sizePlayer, int width, int height) {
        VideoLog.logDebug(logTag, String.format("%s: video size notify, uid: %d, w: %d, h: %d",
                sizePlayer.getName(), getUidFromPlayerId(sizePlayer.getId()), width, height));
        UserHeadHolder currentUserHolder = headStage.getUserHolder(member.getUid());
        if (currentUserHolder != null && currentUserHolder.getHeadView() != null && !sizePlayer.isScreenShare()) {
            currentUserHolder.getHeadView().applyCutVideo(width, height);
        }
        if (sizePlayer.isScreenShare()) {
            TextureView displayView = player.getDisplayView();
            Point size = fitInCenterPanel(sizePlayer.getScale(), width, height);
            displayView.getLayoutParams().width = size.x;
            displayView.getLayoutParams().height = size.y;
            displayView.requestLayout();
        }
    }

    /**
     * Self stops the local recording; others stop only their head stream (pic 0), leaving screen
     * share running.
     */
    private void stopMemberVideo(CourseMember member) {
        if (member.getUid() == myUid) {
            recordStopAll();
        } else {
            stopVideoPlay(member.getUid(), 0);
        }
    }

    /**
     * The progress dialog cannot be cancelled by the user; dismissProgress closes it. The
     * permission dialog's confirm button leads to settings.
     */
    private void initDialogs() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        permissionDialog = new CommonDialog.Builder(activity, R.style.CommonDialog)
                .setConfirmText(activity.getString(R.string.str_to_setting))
                .build();
    }

    /**
     * While the video wall is visible, recording keeps running and no flags change. Otherwise the
     * SDK recording stops and recordRunning and recordStarted are cleared, so prepareLocalRecorder
     * will open the camera again next time.
     */
    private void recordStopAll() {
        if (videoWall.getVisibility() == View.VISIBLE) {
            return;
        }
        recordRunning = false;
        WenbaYoukeSdk youkeSdk = sdk;
        if (youkeSdk != null) {
            youkeSdk.stopLocalRecord();
        }
        recordStarted = false;
        if (localRecordPending) {
            localRecordPending = false;
        }
    }

    private void finishActivity() {
        Activity activity = getActivity();
        VideoLog.logInfo(logTag, "finish activity :" + activity);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Splits the landscape screen into a head strip and a board rect using HeadLayoutUtils. The
     * course area is pushed below the strip, and the toast view overlaps the strip by 3 dp.
     */
    private void initHeadParams() {
        int screenw = getScreenSize().x;
        int screenH = getScreenSize().y;
        Rect rect = HeadLayoutUtils.getWhiteboardRect(screenw, screenH);
        int headLayoutH = HeadLayoutUtils.getHeadStageHeight(screenw, screenH);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toastView.getLayoutParams();
        layoutParams.topMargin = headLayoutH - HeadLayoutUtils.dp2px(3);
        toastView.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) courseParentLayout.getLayoutParams();
        margins.topMargin = headLayoutH;
        courseParentLayout.setLayoutParams(margins);
        VideoLog.logInfo(logTag, "initHeadParams screenw:" + screenw + " screenH:" + screenH + " headLayoutH:" + headLayoutH);
        layoutTools(screenw, screenH, headLayoutH, rect.width(), rect.height());
        setWhiteboardSize(rect.width(), rect.height());
    }

    /**
     * Refreshes a visible rank, then adds the praise to the member's head. When the head stage
     * cannot show it, a toast appears instead. The praise sound is created once and replayed each
     * time.
     */
    private void playPraise(int uid) {
        if (rankView != null && rankView.getVisibility() == View.VISIBLE) {
            assistTools.refreshRank(rankView);
        }
        if (headStage != null) {
            if (!headStage.addPraise(members.get(uid))) {
                showPraiseToast(uid);
            }
            if (toolsView != null) {
                toolsView.refreshMemberCount();
            }
        }
        if (praiseSound == null) {
            praiseSound = MediaPlayer.create(activity, R.raw.praise);
        }
        praiseSound.start();
    }

    /**
     * Collects the uid's player ids before stopping them, for the same reason as
     * stopSessionVideos.
     */
    private void stopVideosForUid(int uid) {
        List<Long> playerIds = new ArrayList<>();
        for (Long id : videoPlayers.keySet()) {
            if (getUidFromPlayerId(id) == uid) {
                playerIds.add(id);
            }
        }
        for (Long id : playerIds) {
            long playerId = id;
            stopVideoPlay(getUidFromPlayerId(playerId), getPicFromPlayerId(playerId));
        }
    }

    private Activity getActivity() {
        return activity;
    }

    private void initPraiseAnimation() {
        praiseAnimation.setAnimation("Animation/PraiseAnimationFull.json");
        praiseAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                praiseAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                praiseAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Removing from the map first makes a repeated stop do nothing. Stopping any non-head pic
     * hides the screen-share view and shrinks it to 1 by 1 pixels, so it takes no layout space.
     */
    private void stopVideoPlay(int uid, int pic) {
        long playerId = makePlayerId(uid, pic);
        if (videoPlayers.remove(playerId) == null) {
            return;
        }
        VideoLog.logDebug(logTag, "stopVideoPlay uid: " + uid + ", pic: " + pic);
        WenbaYoukeSdk youkeSdk = sdk;
        if (youkeSdk != null) {
            youkeSdk.stopVideoPlay(uid, pic);
        }
        if (pic != 0) {
            View view = rootView.findViewById(R.id.screen_share);
            view.setVisibility(View.GONE);
            view.getLayoutParams().width = 1;
            view.getLayoutParams().height = 1;
            view.requestLayout();
        }
    }

    private Context getAppContext() {
        return appContext;
    }

    /**
     * The stu_num_layout block is hidden in replay.
     */
    private void initReplayLayout(View root) {
        replayLayout.init(sdk, connectCourse);
        replayLayout.setVisibility(View.VISIBLE);
        root.findViewById(R.id.stu_num_layout).setVisibility(View.GONE);
    }

    /**
     * Posting to the head stage waits until the views have been laid out before replay is entered
     * in the background.
     */
    private void scheduleReplay() {
        if (sessionState == 1) {
            headStage.post(() -> enterReplayAsync());
        }
    }

    /**
     * Mirror of adjustVolumeUp, lowering both streams by one step.
     */
    private void decreaseVolume() {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, audioManager.getMode() != 3 ? 1 : 0);
    }

    /**
     * Shows the hand-state toast for a known member; the FALSE flag distinguishes it from the
     * user-state toast in case 43.
     */
    private void updateHandState(int uid) {
        if (isReplay) {
            return;
        }
        CourseMember member = members.get(uid);
        if (member != null) {
            toastView.showUserState(member, Boolean.FALSE);
        }
    }

    /**
     * Fits the source into the panel scaled by percent, keeping the aspect ratio. Example with a
     * 1000 by 600 panel and percent 1: a 1920 by 1080 source is wider than the panel, so height
     * becomes 1000 / 1.78 = 562, giving 1000 by 562. A 4:3 source gives 800 by 600 instead.
     */
    private Point fitInCenterPanel(float percent, int sourceW, int sourceH) {
        View panelView = rootView.findViewById(R.id.center_display);
        int panelWidth = (int) (panelView.getWidth() * percent);
        int panelHeight = (int) (panelView.getHeight() * percent);
        if (panelWidth >= 0 && panelHeight >= 0) {
            float sourceRatio = (float) sourceW / sourceH;
            float width = panelWidth;
            float height = panelHeight;
            if (sourceRatio < width / height) {
                panelWidth = (int) (sourceRatio * height);
            } else {
                panelHeight = (int) (width / sourceRatio);
            }
            return new Point(panelWidth, panelHeight);
        }
        return new Point(sourceW, sourceH);
    }

    /**
     * Both observers are bound to the activity's lifecycle, so attaching a new activity registers
     * them again.
     */
    private void observeResults(CourseActivity activity) {
        ResultBuilderKt.observe(activity.getCourseViewModel().getMemberListResult(), activity, new MemberListRequestCallback(this));
        ResultBuilderKt.observe(activity.getCourseViewModel().getEchoReportResult(), activity, new EchoReportRequestCallback(this));
    }

    /**
     * Starts screen share (pic 1) if it was announced before this member's info arrived.
     */
    private void startScreenShareIfNeeded(CourseMember member) {
        if (picsByUid.containsKey(member.getUid()) && picsByUid.get(member.getUid()).contains(1)) {
            startVideoPlay(member, 1);
        }
    }

    public CoursePageView getCurrentPageView() {
        if (courseWare == null) {
            return null;
        }
        return courseWare.getCurPageView();
    }

    @Override
    public void onEraserStateChanged(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public int getWhiteboardHeight() {
        return whiteboardHeight;
    }

    /**
     * Builds or reuses the roster entry from the SDK fields. The name comes from the properties
     * bytes, the device state starts at -1 and the user state at 0. Roles 9 and 12 get the fixed
     * flag. State is then applied as a change from 0, so every set bit counts as new, and the
     * member is posted to LiveData.
     */
    @Override
    public void onUserEnter(int uid, int state, int role, byte[] properties, int groupId, String groupName) {
        super.onUserEnter(uid, state, role, properties, groupId, groupName);
        CourseMember member = members.get(uid);
        if (member == null) {
            member = new CourseMember();
        }
        member.setUid(uid);
        member.setStateBits(state);
        member.setRole(role);
        member.setNickName(new String(properties));
        member.setGroupId(groupId);
        member.setGroupName(groupName);
        member.setOnlineState(1);
        member.setUserState(0);
        member.setDeviceState(-1);
        if (role == 9 || role == 12) {
            member.setFixedFlag(1);
        }
        // Removing before adding moves a returning member to the end of the insertion order that
        // onUserLeave counts in.
        members.remove(member.getUid());
        addMember(member);
        if (toastView != null && uid != myUid && inCourse) {
            toastView.showEnterLeave(member, true);
        }
        // Only the teacher or an on-stage self shows the group info; the single | evaluates both
        // checks.
        if (toolsView != null && isSelfOnStageVideo() | isTeacher()) {
            toolsView.setGroupInfo(groupName, groupId);
        }
        startScreenShareIfNeeded(member);
        updateMemberState(uid, 0, state);
        // When the teacher enters while recording is wanted, the device state is sent again so the
        // teacher gets it.
        if (role == 9 && autoRecordWanted) {
            sendDeviceState();
        }
        LiveDataPosterKt.setValueOnMain(memberLiveData, member);
        if (toolsView != null) {
            toolsView.refreshMemberCount();
        }
    }

    public int getWhiteboardWidth() {
        return whiteboardWidth;
    }

    @Override
    public void onInterruptEnd() {
        super.onInterruptEnd();
    }

    /**
     * The camera setting button follows the stored flags; false means the call did not come from
     * entering the room.
     */
    @Override
    public void onSettingNotify(int type, int settingFlags, int extra) {
        super.onSettingNotify(type, settingFlags, extra);
        stageFlags = settingFlags;
        if (toolsView != null) {
            toolsView.updateCameraSetting(isStageFlagSet(), false);
        }
    }

    public int stageCount() {
        return stageLimit;
    }

    public void setStageLimit(int limit) {
        stageLimit = limit;
    }

    /**
     * Filters the head stage list to speakers and on-stage video members.
     */
    public List<CourseMember> getStageMemberList() {
        return CollectionsKt.filter(headStage.getCourseMemberList(), member -> member.isSpeaker() || member.isOnStageVideo());
    }

    /**
     * Marks the member offline and removes their views and players, then notifies observers and
     * the stage controller. The leave index passed on counts online members plus the leaver in
     * roster order up to the leaver. Example: entries A online, B offline, C leaving gives index
     * 1. Unknown uids only refresh the member count.
     */
    @Override
    public void onUserLeave(int uid, int role, int status, byte[] properties) {
        super.onUserLeave(uid, role, status, properties);
        CourseMember member = members.get(uid);
        if (member != null) {
            member.setOnlineState(2);
            removeMemberAndViews(member);
            LiveDataPosterKt.setValueOnMain(memberLiveData, member);
            if (toastView != null && uid != myUid) {
                toastView.showEnterLeave(member, false);
            }
            MemberStageController.revokeMember(uid);
            int index = -1;
            for (Map.Entry<Integer, CourseMember> entry : members.entrySet()) {
                if (entry.getValue().isOnline() || entry.getValue().getUid() == uid) {
                    index++;
                }
                if (entry.getValue().getUid() == uid) {
                    MemberStageController.onMemberLeave(member, index);
                    break;
                }
            }
            headStage.onMemberLeave(member);
        }
        if (toolsView != null) {
            toolsView.refreshMemberCount();
        }
    }

    /**
     * The uploaded board waits in pendingBoard for one type-1 atomic id; onAtomicIdNotify gives it
     * a z value, shows it and publishes it. The picker is released in every case.
     */
    @Override
    public void onUploadCompleted(CwPageStateMsg.DetailBoard board) {
        if (board != null && courseWare != null) {
            pendingBoard = board;
            VideoLog.logDebug(logTag, "onUploadCompleted apply atomic_id ret is " + WenbaYoukeSdk.getInstance().applyAtomicId(1, 1));
        }
        releaseMediaPicker();
    }

    public MediaManager getMediaManager() {
        return mediaManager;
    }

    /**
     * Self opens the local camera when not in replay. Other members start head video only when pic
     * 0 is already cached for them.
     */
    public void updateMemberVideo(final CourseMember member) {
        if (member.getUid() == myUid && !isReplayMode()) {
            prepareLocalRecorder();
        } else if (picsByUid.containsKey(member.getUid()) && picsByUid.get(member.getUid()).contains(0)) {
            startVideoPlay(member, 0);
        }
    }

    @Override
    public void onReplayStateChanged(int state) {
        replayLayout.onReplayState(state);
    }

    @Override
    public void showPraiseToast(int uid) {
        CourseMember member = members.get(uid);
        if (member != null) {
            toastView.showPraise(member);
        }
    }

    public MutableLiveData<Integer[]> getNetworkStats() {
        return networkStats;
    }

    @Override
    public void onPenStateChanged(boolean penActive, int penType) {
        this.penActive = penActive;
        this.penType = penType;
        penTypeLiveData.setValue(penType);
    }

    /**
     * Measured once, from the real display size including system bars, and cached. Later calls
     * return the same Point, so callers must not change it.
     */
    public Point getScreenSize() {
        if (screenSize == null) {
            screenSize = new Point();
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(screenSize);
            int width;
            int height;
            // always keep the landscape size
            if (screenSize.x > screenSize.y) {
                width = screenSize.x;
                height = screenSize.y;
            } else {
                width = screenSize.y;
                height = screenSize.x;
            }
            screenSize.set(width, height);
        }
        return screenSize;
    }

    /**
     * Status 0 resets the replay session before the layout shows the status.
     */
    @Override
    public void onReplayStatus(int status) {
        if (status == 0) {
            resetSession(true);
        }
        replayLayout.onReplayStatus(status);
    }

    /**
     * Keeps the first page state per courseware id and ignores later ones; replay stores none.
     * onPageStateUpdate is the path that replaces an entry.
     */
    public void addPageState(CwPageStateMsg msg) {
        if (msg != null && !isReplayMode() && pageStates.get(msg.cw_id) == null) {
            pageStates.put(msg.cw_id, msg);
        }
    }

    @Override
    public void onConnectVideoServer(int res) {
        super.onConnectVideoServer(res);
        if (res == 0) {
            VideoLog.logInfo(logTag, "connect video server successful!");
        } else {
            VideoLog.logInfo(logTag, "connect video server failed res:" + res);
        }
    }

    public MutableLiveData<Integer> getPenTypeLiveData() {
        return penTypeLiveData;
    }

    @Override
    public void onWhiteboardData(int type, int uid, byte[] data) {
        super.onWhiteboardData(type, uid, data);
        if (courseWare != null) {
            courseWare.onGraphSyncData(type, uid, data);
        }
    }

    public int getRoomOwnerId() {
        return connectCourse.getCourseInfo().getBaseInfo().getOwnerId();
    }

    /**
     * Builds a new map of members reported active; Collectors.toMap does not keep the roster
     * order.
     */
    public Map<Integer, CourseMember> getActiveMembers() {
        return members.entrySet().stream().filter(entry -> entry.getValue().isActive())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Starts mic audio at once when RECORD_AUDIO is granted. Otherwise it marks audio denied and
     * asks 100 ms later through requestRecordPermission, which includes audio because micOpen is
     * now true.
     */
    @Override
    public void onOpenLocalMic() {
        super.onOpenLocalMic();
        micOpen = true;
        VideoLog.logInfo(logTag, " on_open_local_mic_notify");
        if (PermissionX.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            this.audioGranted = true;
            sdk.resetAudio();
            sdk.startAudio(null);
        } else {
            this.audioGranted = false;
            handler.postDelayed(() -> requestRecordPermission(), 100);
        }
    }

    /**
     * Copies members with at least one praise under the roster lock, so the list matches a single
     * roster state.
     */
    public List<CourseMember> getMembersWithPraise() {
        List<CourseMember> list = new ArrayList<>();
        synchronized (members) {
            for (CourseMember member : members.values()) {
                if (member.getPraiseCount() > 0) {
                    list.add(member);
                }
            }
            return list;
        }
    }

    @Override
    public void onWhiteboardCmd(int type, byte[] data) {
        super.onWhiteboardCmd(type, data);
        if (courseWare != null) {
            courseWare.onPenData(type, data);
        }
    }

    @Override
    public void onRoomLocked() {
        EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "8", "房间被锁定，调用leaveRoom离开房间");
        super.onRoomLocked();
    }

    /**
     * Replaces any previous activity, keeps the screen on and picks the volume stream (music for
     * replay, voice call for live). It then goes fullscreen, builds the views and registers the
     * result observers. initViews needs this.activity, so the order cannot change.
     */
    public void attachActivity(CourseActivity activity) {
        Log.e("lqp", "attachActivity");
        CourseActivity lastActivity = this.activity;
        if (lastActivity != null) {
            detachActivity(lastActivity);
            VideoLog.logWarn(logTag, "onActivityCreate: mActivity != null, not detached for last activity");
        }
        this.activity = activity;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isReplay) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            EventTool.Companion.getInstance().reportEventDetailed(10051, AppServices.getService(UserProvider.class).getUserInfo().getUid(),
                    connectCourse.getCourseInfo().getBaseInfo().getRoomId(),
                    connectCourse.getCourseInfo().getBaseInfo().getCourseId(), null, null);
        } else {
            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WebRtcAudioTrack.setAudioPlayHook(null);
        LogUtils.enableLog = true;
        initViews();
        observeResults(activity);
    }

    /**
     * Each index pairs a uid with its new state bits; arrays of different length are not checked.
     */
    @Override
    public void onUserStateNotify(int[] uids, int[] data) {
        Log.e("on_user_state_notify", "size: " + uids.length);
        for (int i = 0; i < uids.length; i++) {
            VideoLog.logInfo(logTag, String.format("on_user_state_notify:  uid: %d, data: %d", uids[i], data[i]));
            onUserStateChanged(uids[i], data[i]);
        }
        super.onUserStateNotify(uids, data);
    }

    /**
     * Queues the object and asks for one type-1 atomic id, so the id answer gives objects their z
     * value in queue order. An object id of 0 is logged as an error but still queued.
     */
    public void addPendingBoard(CwPageStateMsg.DetailBoard board) {
        if (board.object_id == 0) {
            AppServices.getLogger().e(logTag, "getShapeObjectZ object_id = 0  object:  " + board.toString());
        }
        pendingBoards.add(board);
        VideoLog.logDebug(logTag, "getShapeObjectZ apply atomic_id ret is " + WenbaYoukeSdk.getInstance().applyAtomicId(1, 1));
    }

    /**
     * Only the teacher or a member with control authority sends page meta. Main boards (type 1)
     * send command 2 with a scroll position, PDF and Word (types 2 and 3) send command 4 with page
     * and offset, and other types send the state without detail. The sync type is 1 when the page
     * is not synced.
     */
    public void sendPageMeta(CwPageMetaMsg metaMsg, int page, Integer posZ, Integer pos) {
        CourseMember member = getMembersMap().get(myUid);
        isPageSynced(metaMsg.cw_id);
        boolean hasControl = member != null ? member.hasControlAuth() : false;
        if (!isTeacher() && !hasControl) {
            return;
        }
        CwPageStateMsg pageStateMsg = new CwPageStateMsg();
        int cwId = pageStateMsg.cw_id = metaMsg.cw_id;
        pageStateMsg.cw_zorder = cwZOrder;
        pageStateMsg.cw_sync_type = !isPageSynced(cwId) ? 1 : 0;
        int cwType = metaMsg.cw_type;
        if (cwType != 1) {
            if (cwType == 2 || cwType == 3) {
                CwPageStateMsg.DetailPdfWord detailPdfWord = new CwPageStateMsg.DetailPdfWord();
                pageStateMsg.detailPdfWord = detailPdfWord;
                pageStateMsg.cw_cmd_type = 4;
                detailPdfWord.page = page;
                detailPdfWord.offset = pos;
            }
        } else {
            CwPageStateMsg.DetailMainBoard mainBoard = pageStateMsg.detailMainBoard = new CwPageStateMsg.DetailMainBoard();
            pageStateMsg.cw_cmd_type = 2;
            mainBoard.pos = pos;
        }
        CwMessageSender.sendPageState(this, pageStateMsg, false);
    }

    /**
     * Clears every recording flag and resets cameraGranted to true, then stops the local
     * recording.
     */
    @Override
    public void onStopVideoRecord(int res) {
        super.onStopVideoRecord(res);
        needRecord = false;
        pendingRecord = false;
        autoRecordWanted = false;
        cameraGranted = true;
        recordStopAll();
    }

    public int getUserRole(int uid) {
        return getMemberRole(uid);
    }

    /**
     * Ignored without an activity or when limit is not above base. Type 1 gives one id used as the
     * z value of pendingBoard, or else of the oldest queued board. Type 0 gives a draw-object id
     * range, which is stored for the course.
     */
    @Override
    public void onAtomicIdNotify(int type, int base, int limit) {
        super.onAtomicIdNotify(type, base, limit);
        if (this.activity != null && limit > base) {
            VideoLog.logDebug(logTag, String.format(Locale.getDefault(), "apply atomic id is success, on_atomic_id_notify(%d,%d,%d",
                    type, base, limit));
            if (type != 0) {
                if (type == 1) {
                    Activity activity = this.activity;
                    if (activity != null && !activity.isFinishing()) {
                        CwPageStateMsg.DetailBoard board = pendingBoard;
                        if (board != null) {
                            board.z = base;
                            courseWare.onLocalObject(board);
                            sendBoardObject(pendingBoard);
                            pendingBoard = null;
                        } else if (pendingBoards.size() > 0) {
                            CwPageStateMsg.DetailBoard nextBoard = pendingBoards.remove(0);
                            nextBoard.z = base;
                            courseWare.onLocalObject(nextBoard);
                            syncMediaPage(nextBoard);
                        }
                    }
                }
            } else {
                AtomicIdRange atomicIdRange = atomicIdDao.find(connectCourse.getCourseInfo().getBaseInfo().getCourseId());
                if (atomicIdRange == null) {
                    atomicIdRange = new AtomicIdRange(connectCourse.getCourseInfo().getBaseInfo().getCourseId(), myUid, base, limit, 0);
                    atomicIdDao.insert(atomicIdRange);
                } else {
                    atomicIdRange.setStartPos(base);
                    atomicIdRange.setLimitPos(limit);
                    atomicIdDao.update(atomicIdRange);
                }
                // The range is published to the room only when no local id beyond base was used
                // yet. Example: base 5000, limit 5200 and lastPos 0 gives lastPos 5000 and a
                // record object with id 5000.
                if (atomicIdRange.getLastPos() <= base) {
                    atomicIdRange.setLastPos(base);
                    atomicIdDao.update(atomicIdRange);
                    CwPageStateMsg.DetailBoard board = CwPageStateMsg.DetailBoard.POOLS.acquire();
                    board.creator_id = myUid;
                    board.object_id = base;
                    board.object_type = 0;
                    board.base = base;
                    board.limit = limit;
                    sendBoardObject(board);
                }
            }
        } else {
            VideoLog.logWarn(logTag, String.format(Locale.getDefault(), "error: on_atomic_id_notify(%d,%d,%d", type, base, limit));
        }
    }

    /**
     * Linear scan of the roster; an unknown uid gives role 0.
     */
    public int getMemberRole(int uid) {
        for (CourseMember member : members.values()) {
            if (member.getUid() == uid) {
                return member.getRole();
            }
        }
        return 0;
    }

    /**
     * Recording is wanted only for res 0 and type 0. With camera permission it opens the camera at
     * once; without it, recording is marked denied and a request follows 100 ms later.
     */
    @Override
    public void onStartVideoRecord(int type, int res) {
        super.onStartVideoRecord(type, res);
        VideoLog.logInfo(logTag, "start video record res:" + res);
        needRecord = res == 0 && type == 0;
        if (!needRecord) {
            return;
        }
        autoRecordWanted = true;
        if (PermissionX.isGranted(activity, Manifest.permission.CAMERA)) {
            this.cameraGranted = true;
            prepareLocalRecorder();
        } else {
            this.cameraGranted = false;
            handler.postDelayed(() -> requestRecordPermission(), 100);
        }
    }

    public MutableLiveData<CourseMember> getMemberLiveData() {
        return memberLiveData;
    }

    @Override
    public void onClassOver() {
        super.onClassOver();
        EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "3", "房间会议结束退出房间");
        Activity activity = this.activity;
        if (activity != null) {
            showToast(activity.getString(R.string.str_class_over), Toast.LENGTH_SHORT);
        }
        VideoLog.logInfo(logTag, "calss over destroy youkecoursesession");
        quitSession();
    }

    /**
     * Only null or self updates the tool config, on the UI thread.
     */
    public void updateToolsConfig(final CourseMember member) {
        if (member == null || member.getUid() == myUid) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uiDataProvider.updateMember(member);
                }
            });
        }
    }

    /**
     * Parses the configured top colour. A missing or malformed value falls back to the theme
     * colour: black for theme 1, white otherwise.
     */
    public int getPenColor() {
        try {
            return Color.parseColor(connectCourse.getCourseInfo().getConfig().getColorConfig().getTopColor().getValue());
        } catch (Exception exception) {
            exception.printStackTrace();
            if (getBoardTheme() == 0) {
                return ContextCompat.getColor(activity, R.color.board_top_white);
            }
            if (getBoardTheme() == 1) {
                return ContextCompat.getColor(activity, R.color.board_black);
            }
            return ContextCompat.getColor(activity, R.color.board_top_white);
        }
    }

    public void reportScreenLeave() {
        if (replayLayout != null) {
            DebugLog.info("okhttp_api", "course_id:切出屏幕：上报");
            replayLayout.reportLeave();
        }
    }

    @Override
    public void onDisconnectVideoServer(int code) {
        super.onDisconnectVideoServer(code);
        VideoLog.logInfo(logTag, "disconnect video server!");
    }

    /**
     * Only while no picker is active and the answer board is not ready (isBoardReady). Otherwise the
     * overflow toast shows.
     */
    public void takePicture(boolean fromCamera) {
        if (mediaPicker == null && !courseWare.isBoardReady()) {
            if (PermissionX.isGranted(activity, Manifest.permission.CAMERA)) {
                startMediaPicker();
            } else {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.CAMERA);
                permissionDialog.setMessage(activity.getString(R.string.str_need_camera));
                permissionDialog.setPermissions(permissions);
                PermissionX.init(activity).permissions(Manifest.permission.CAMERA)
                        .onExplainRequestReason((scope, deniedList) -> onCameraRationale(scope, deniedList))
                        .onForwardToSettings((scope, deniedList) -> onRecordPermissionDenied(scope, deniedList))
                        .request((allGranted, grantedList, deniedList) -> onCameraPermissionResult(allGranted, grantedList, deniedList));
            }
            return;
        }
        ToastUtils.showText(activity, ResUtils.getString(R.string.str_take_picture_overflow), Toast.LENGTH_LONG);
    }

    /**
     * null marks a configured tools colour that could not be parsed; the theme background is kept
     * then.
     */
    public Drawable getToolsBackground() {
        Integer color;
        try {
            color = Color.parseColor(connectCourse.getCourseInfo().getConfig().getColorConfig().getToolsColor().getValue());
        } catch (Exception exception) {
            exception.printStackTrace();
            color = null;
        }
        GradientDrawable bg = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.shape_rect_corner_translate);
        if (getBoardTheme() == 0) {
            bg.setColor(rootView.getResources().getColor(R.color.board_white));
        } else if (getBoardTheme() == 1) {
            bg.setColor(rootView.getResources().getColor(R.color.board_black));
        } else {
            bg.setColor(rootView.getResources().getColor(R.color.board_white));
        }
        if (color != null) {
            bg.setColor(color);
        }
        return bg;
    }

    /**
     * Sends user state 1 (left) or 0 (back) only in live mode with an SDK and a positive uid, and
     * only when self is the presenter. The teacher gets it, and the room owner too when different,
     * so one user is not sent it twice. A leave also reports an event.
     */
    public void sendUserLeaveState(boolean userLeave) {
        VideoLog.logInfo(logTag, "user leave course state is " + userLeave);
        if (!isReplay && sdk != null && myUid > 0) {
            CwUserStateMsg stateMsg = new CwUserStateMsg();
            stateMsg.uid = myUid;
            stateMsg.state = userLeave ? 1 : 0;
            JsonObject data = new JsonObject();
            try {
                ProtoMsgCodec.encodeTo(stateMsg, data);
                if (isSelfPresenter()) {
                    sdk.sendCtrlMessage(getTeacherUid(), 1, data.toString().getBytes());
                    if (getTeacherUid() != getRoomOwnerId()) {
                        sdk.sendCtrlMessage(getRoomOwnerId(), 1, data.toString().getBytes());
                    }
                }
                if (userLeave) {
                    EventTool.Companion.getInstance().reportEventDetailed(10059, null, connectCourse.getCourseInfo().getBaseInfo().getRoomId(),
                            connectCourse.getCourseInfo().getBaseInfo().getCourseId(), null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                VideoLog.logWarn(logTag, "sendUserLeaveSateMsg(), send ctrl_message found error");
            }
        }
    }

    /**
     * Routes a key-value operation by key id: rank, quiz, the live signaling keys, stage rotation,
     * and then courseware for every other key. The two gift keys skip all of these and are handled
     * at the end.
     */
    @Override
    public void onKvOpNotify(int type, int keyId, byte[] content) {
        super.onKvOpNotify(type, keyId, content);
        KvKey keyInfo = new KvKey(keyId);
        AppServices.getLogger().i("on_kv_op_notify", "operation:" + type + " key :" + keyId + " keyinfo :" + keyInfo.toString() + " data :" + new String(content));
        // gift keys are handled after this block
        if (keyId != 150994944 && keyId != 167772160) {
            if (keyId == 117440512) {
                if (isReplay) {
                    return;
                }
                if (assistTools != null) {
                    assistTools.handleRankKv(rankView, type, content);
                }
                return;
            }
            if (keyId == 83886080) {
                if (headStage != null) {
                    headStage.handleQuizData(type, content, false);
                }
                return;
            }
            // Live signaling keys are checked after rank and quiz keys, so those two keep their
            // own handlers.
            if (realSignaling.isHandledKey(keyId)) {
                realSignaling.handleKv(type, keyId, content);
                return;
            }
            // Stage rotation applies only in live, non-group courses. The teacher starts rotation,
            // an on-stage self marks it as rotating, and an "off" state clears it. A decode error
            // also clears it.
            if (keyId == 100663296 && !isReplayMode() && !connectCourse.getCourseInfo().isGroupCourse()) {
                String json = new String(content);
                try {
                    CwRotateStageState rotateStageState = ProtoMsgCodec.decodeFrom(json).toSubType(CwRotateStageState.class);
                    if (rotateStageState.is_on) {
                        if (isTeacher()) {
                            MemberStageController.toggleRotation(Boolean.TRUE);
                        } else if (isSelfOnStageVideo()) {
                            MemberStageController.isRotating = true;
                        }
                    } else {
                        MemberStageController.isRotating = false;
                    }
                    if (toolsView != null && isTeacher()) {
                        toolsView.setRotateStageOn(rotateStageState.is_on);
                    }
                } catch (Exception e) {
                    MemberStageController.isRotating = false;
                    e.printStackTrace();
                }
                return;
            }
            if (courseWare != null) {
                courseWare.onKvEvent(type, keyId, content);
            }
            return;
        }
        if (isReplay) {
            return;
        }
        GiftManager manager = this.giftManager;
        if (manager != null) {
            // Operation 1 shows any gift key; operation 2 clears gifts only for the first of the
            // two gift keys.
            if (type == 1) {
                manager.showGift(keyId, content, headStage, contentLayout);
            } else if (keyId == 150994944 && type == 2) {
                manager.clearGift(headStage, contentLayout);
            }
        }
    }

    /**
     * Keeps the head stage sized to the board and lays the tools out again. The center display is
     * resized to the board, so screen share fits the same area.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        if (height != headStage.getWhiteboardHeight()) {
            setWhiteboardSize(width, height);
        }
        layoutTools(getScreenSize().x, getScreenSize().y, headStage.getHeadStageHeight(), width, height);
        rootView.findViewById(R.id.center_display).getLayoutParams().width = width;
        rootView.findViewById(R.id.center_display).getLayoutParams().height = height;
    }

    public WenbaYoukeSdk getSdk() {
        return sdk;
    }

    /**
     * Moves to phase 4. With a reconnect dialog open, it shows the failure for 2 seconds before
     * leaving; otherwise it leaves at once with a toast. Both paths report their own leave reason.
     */
    @Override
    public void onDisconnect() {
        super.onDisconnect();
        sessionState = 4;
        ReconnectDialog dialog = reconnectDialog;
        if (dialog != null) {
            dialog.showReconnectFailed();
            contentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (reconnectDialog != null) {
                        reconnectDialog.dismiss();
                        reconnectDialog = null;
                    }
                    VideoLog.logInfo(logTag, "reconnect failed destroy youkecoursesession");
                    EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "11", "重连失败退出房间");
                    quitSession();
                }
            }, 2000);
        } else {
            EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "5", "网络差或者无网络断开房间连接退出房间");
            showToast("和服务器断开了连接", Toast.LENGTH_SHORT);
            VideoLog.logInfo(logTag, "disconnect notify destroy youkecoursesession");
            quitSession();
        }
    }

    /**
     * The pic is cached before the member lookup. If the member's info has not arrived yet,
     * playback starts later from putOnStage, updateMemberVideo or
     * startScreenShareIfNeeded.
     */
    @Override
    public void onVchStartPlay(int pic, int uid) {
        super.onVchStartPlay(pic, uid);
        addPendingPic(uid, pic);
        if (members.get(uid) == null) {
            VideoLog.logDebug(logTag, "on_vch_start_play, user info is not arrive, just cache, uid: " + uid + ", pic: " + pic);
        } else {
            CourseMember member = members.get(uid);
            VideoLog.logDebug(logTag, "on_vch_start_play, user info arrive, just cache, uid: " + uid + ", pic: " + pic + " member :" + member.getNickName());
            startVideoPlay(member, pic);
        }
    }

    public void refreshSelfHand() {
        if (headStage != null) {
            headStage.showHandUp(myUid);
        }
    }

    @Override
    public void onError(int code) {
        super.onError(code);
        reportEnterRoomError(code, false);
        showErrorToast(code);
    }

    @Override
    public MediaPlayer getPraisePlayer() {
        return praiseSound;
    }

    /**
     * Routes initial key-value sync like onKvOpNotify, with these differences: the teacher deletes
     * rank and gift keys instead of showing them, quiz data is flagged as sync, sync signaling
     * replaces the live signaling, and gift keys are shown whatever the operation type.
     */
    @Override
    public void onKvSyncNotify(int type, int keyId, byte[] content) {
        super.onKvSyncNotify(type, keyId, content);
        if (keyId != 150994944 && keyId != 167772160) {
            if (keyId == 117440512) {
                if (isReplay) {
                    return;
                }
                if (isTeacher()) {
                    sdk.deleteKv(keyId);
                    return;
                }
                if (assistTools != null) {
                    assistTools.handleRankKv(rankView, type, content);
                }
                return;
            }
            if (keyId == 83886080) {
                if (headStage != null) {
                    headStage.handleQuizData(type, content, true);
                }
                return;
            }
            if (keyId == 100663296 && !isReplayMode() && !connectCourse.getCourseInfo().isGroupCourse()) {
                String json = new String(content);
                try {
                    CwRotateStageState rotateStageState = ProtoMsgCodec.decodeFrom(json).toSubType(CwRotateStageState.class);
                    if (rotateStageState.is_on) {
                        if (isTeacher()) {
                            MemberStageController.toggleRotation(Boolean.TRUE);
                        } else if (isSelfOnStageVideo()) {
                            MemberStageController.isRotating = true;
                        }
                    } else {
                        MemberStageController.isRotating = false;
                    }
                    if (toolsView != null && isTeacher()) {
                        toolsView.setRotateStageOn(rotateStageState.is_on);
                    }
                } catch (Exception e) {
                    MemberStageController.isRotating = false;
                    e.printStackTrace();
                }
                return;
            }
            if (syncSignaling.isHandledKey(keyId)) {
                syncSignaling.handleKv(type, keyId, content);
                return;
            }
            if (courseWare != null) {
                courseWare.onKvSyncEvent(type, keyId, content);
            }
            // Set only after a courseware key syncs, which gates the enter toasts in onUserEnter.
            inCourse = true;
            return;
        }
        if (isReplay) {
            return;
        }
        if (isTeacher()) {
            sdk.deleteKv(keyId);
            return;
        }
        GiftManager manager = this.giftManager;
        if (manager != null) {
            manager.showGift(keyId, content, headStage, contentLayout);
        }
    }

    @Override
    public HeadStageLayout getHeadStage() {
        return headStage;
    }

    public void showEditDialog(boolean isCb, int posX, int posY, int page) {
        toolsView.showTextInput(text -> addTextObject(page, posX, posY, text));
    }

    /**
     * reconnecting 0 shows one shared reconnect dialog; any other value closes and drops it. Calls
     * with no activity are ignored.
     */
    @Override
    public void onReconnectNotify(int reconnecting) {
        super.onReconnectNotify(reconnecting);
        if (activity == null) {
            VideoLog.logWarn(logTag, "on_reconnect_notify, mActivity is null");
            return;
        }
        if (reconnecting == 0) {
            if (reconnectDialog == null) {
                reconnectDialog = new ReconnectDialog(activity);
            }
            if (!reconnectDialog.isShowing()) {
                reconnectDialog.show();
            }
        } else {
            Dialog dialog = reconnectDialog;
            if (dialog != null && dialog.isShowing()) {
                reconnectDialog.dismiss();
                reconnectDialog = null;
            }
        }
    }

    /**
     * Stops the player before removing the cached pic, so putOnStage cannot restart the stream in
     * between.
     */
    @Override
    public void onVchStopPlay(int pic, int uid) {
        super.onVchStopPlay(pic, uid);
        stopVideoPlay(uid, pic);
        removePendingPic(uid, pic);
    }

    @Override
    public void onReplayEnd() {
        sessionState = 10;
        replayLayout.onReplayEnd();
    }

    public void showCountdownToast(String classId, long countDown) {
        if (toastView != null && classId.equals(connectCourse.getCourseInfo().getBaseInfo().getCourseId())) {
            toastView.showCountdown(countDown, getBoardTheme());
        }
    }

    /**
     * Tools are enabled to match the rotation state, and self is sent again to the observers and
     * the UI config. The config interceptor then disables tools while rotating.
     */
    public void setRotateState(boolean isRotate) {
        if (toolsView != null) {
            this.stageRotating = isRotate;
            toolsView.setToolsEnabled(isRotate);
        }
        getMemberLiveData().postValue(getSelfMember());
        uiDataProvider.updateMember(getSelfMember());
    }

    /**
     * Only logs a CRC32 checksum of the payload; the data itself is not used.
     */
    @Override
    public void onBlobData(int srcUid, int srcDataType, int code, byte[] blobData) {
        CRC32 crc32 = new CRC32();
        crc32.update(blobData);
        VideoLog.logInfo("ZoneSdkJava", "on_blob_data: crc: 0x" + Integer.toHexString((int) crc32.getValue()));
    }

    /**
     * Requests a draw-object id range unless the stored range is already applied or a request went
     * out in the last second. The teacher asks for 5000 ids and everyone else for 200. The range
     * arrives later in onAtomicIdNotify with type 0.
     */
    public void applyDrawObjIdRange() {
        if (System.currentTimeMillis() - lastApplyTime < 1000) {
            return;
        }
        if (activity != null) {
            ConnectCourse course = this.connectCourse;
            if (course != null) {
                AtomicIdRange atomicIdRange = atomicIdDao.find(course.getCourseInfo().getBaseInfo().getCourseId());
                if (atomicIdRange != null && atomicIdRange.isApplied()) {
                    VideoLog.logDebug(logTag, "applyForDrawObjIdRange: id has been applied, lastId is " + atomicIdRange.getLastPos());
                } else {
                    int count = isTeacher() ? 5000 : 200;
                    int ret = WenbaYoukeSdk.getInstance().applyAtomicId(0, count);
                    lastApplyTime = System.currentTimeMillis();
                    VideoLog.logDebug(logTag, "applyForDrawObjIdRange: get_draw_obj_id_range ret is " + ret);
                }
            }
        }
    }

    public void showPraiseAnimation(int uid) {
        showPraiseView(uid);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Publishes rtt and loss from the stats JSON as a two-element array; optInt gives 0 for a
     * missing field. Replay and a finishing activity skip it.
     */
    @Override
    public void onNetworkStats(String stat) {
        super.onNetworkStats(stat);
        if (isReplay) {
            return;
        }
        Activity activity = this.activity;
        if (activity != null && !activity.isFinishing()) {
            try {
                JSONObject json = new JSONObject(stat);
                int delay = json.optInt("rtt");
                int loss = json.optInt("loss");
                networkStats.postValue(new Integer[]{delay, loss});
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Integer getMyUid() {
        return getSelfUid();
    }

    @Override
    public CourseToolsView getToolsView() {
        return toolsView;
    }

    public Integer getLastPageIndex() {
        return connectCourse.getCourseInfo().getConfig().getPageCount() - 1;
    }

    @Override
    public void onCloseLocalMic() {
        super.onCloseLocalMic();
        micOpen = false;
        audioGranted = true;
        VideoLog.logInfo(logTag, " on_close_local_mic_notify");
    }

    /**
     * Only the current activity may detach. The root view is taken out of its parent so the next
     * attachActivity can set a new content view.
     */
    public void detachActivity(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        dismissProgress();
        ViewParent parent = rootView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rootView);
        }
        this.activity = null;
    }

    /**
     * Self is muted when its state bit 4 is set; without a self entry the result is false.
     */
    public boolean isSelfMuted() {
        CourseMember member = members.get(myUid);
        if (member == null) {
            return false;
        }
        return DisplayFormatter.flag(member.getStateBits(), 4);
    }

    /**
     * Same handling as onOpenLocalMic, but micOpen is left unchanged.
     */
    @Override
    public void onAudioNoPermission() {
        super.onAudioNoPermission();
        VideoLog.logInfo(logTag, " on_audio_no_permission");
        if (PermissionX.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            this.audioGranted = true;
            sdk.resetAudio();
            sdk.startAudio(null);
        } else {
            this.audioGranted = false;
            handler.postDelayed(() -> requestRecordPermission(), 100);
        }
    }

    @Override
    public AssistToolsContainer getAssistTools() {
        return assistTools;
    }

    /**
     * Stores the down position and runs the board touch check on up. Every path returns false, so
     * the event still reaches the views.
     */
    public boolean onTouchHandle(MotionEvent ev) {
        if (rootView == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                return false;
            case MotionEvent.ACTION_UP:
                handleBoardTouch(x, y);
                return false;
        }
        return false;
    }

    /**
     * A negative progress sets phase 8 and any other value phase 9; the layout gets the progress
     * either way.
     */
    @Override
    public void onReplayProgress(int progress, long time) {
        if (progress < 0) {
            sessionState = 8;
        } else {
            sessionState = 9;
        }
        replayLayout.onProgress(progress, time);
    }

    /**
     * Prepares the stored id range, then enters replay or asks for device config to enter the
     * room. Both paths run only while sessionState is still 1.
     */
    public void startCourse() {
        initCwAtomicId();
        if (isReplay) {
            scheduleReplay();
        } else {
            requestEnterRoom();
        }
    }

    /**
     * Roles 9, 3 and 12 have no hand-raise button. On success it moves to phase 3, adds self to
     * the roster with the granted state and role, and applies the state as a change from 0. It
     * then updates tools, observers, the camera setting and the assist tools. A non-zero result is
     * a connect error and closes the activity.
     */
    @Override
    public void onEnterRoomResult(int result, int role, int state, int settingFlags, int groupState) {
        super.onEnterRoomResult(result, role, state, settingFlags, groupState);
        if (role == 9 || role == 3 || role == 12) {
            if (toolsView != null) {
                toolsView.setHandViewVisibility(View.GONE);
            }
        }
        VideoLog.logInfo(logTag, "isgroup:" + connectCourse.getCourseInfo().getBaseInfo().isGroup() + " groupId:" + connectCourse.getGroupInfo().getGroupId() + " groupName:" + connectCourse.getGroupInfo().getGroupName());
        if (result == 0) {
            sessionState = 3;
            stageFlags = settingFlags;
            CourseMember member = members.get(myUid);
            if (member == null) {
                member = new CourseMember();
            }
            member.setUid(myUid);
            member.setStateBits(state);
            member.setRole(role);
            member.setNickName(nickName);
            member.setOnlineState(1);
            member.setGroupId(connectCourse.getGroupInfo().getGroupId());
            member.setGroupName(connectCourse.getGroupInfo().getGroupName());
            if (role == 9 || role == 12) {
                member.setFixedFlag(1);
            }
            addMember(member);
            updateMemberState(member.getUid(), 0, state);
            updateToolsConfig(member);
            LiveDataPosterKt.setValueOnMain(memberLiveData, member);
            if (toolsView != null) {
                toolsView.updateCameraSetting(isStageFlagSet(), true);
            }
            if (!isReplay) {
                assistTools.onEnterRoom(role, headStage, contentLayout);
            }
        } else {
            reportEnterRoomError(result, true);
        }
        if (toolsView != null) {
            toolsView.refreshMemberCount();
        }
    }

    @Override
    public RankView getRankView() {
        return rankView;
    }

    public int getTeacherUid() {
        return connectCourse.getCourseInfo().getBaseInfo().getTeacherId();
    }

    @Override
    public ConnectCourse getConnectCourse() {
        return connectCourse;
    }

    public AtomicIdRange getCwAtomicRecord() {
        AtomicIdRange atomicIdRange = atomicIdDao.find(connectCourse.getCourseInfo().getBaseInfo().getCourseId());
        if (atomicIdRange != null && !atomicIdRange.isApplied() && isTeacher()) {
            applyDrawObjIdRangeIfSession();
        }
        return atomicIdRange;
    }

    /**
     * Places the tools on the side when the side margin beats the bottom margin, else below the
     * board. Example: a 2000 by 1200 screen, a 200-pixel head strip and a 1600 by 900 board give a
     * side margin of 200 and a bottom margin of 100, so side layout. With 80-pixel tools they are
     * inset by (200 - 80) / 2 = 60.
     */
    public void layoutTools(int screenw, int screenH, int headLayoutH, int boardw, int boardH) {
        int sideMargin = (screenw - boardw) / 2;
        int bottomMaring = screenH - headLayoutH - boardH;
        int toolsWidth = (int) activity.getResources().getDimension(R.dimen.wb_main_tools_width);
        int toolHeight = (int) activity.getResources().getDimension(R.dimen.wb_main_tools_width);
        int bottomPageToolsHeight = (int) activity.getResources().getDimension(R.dimen.wb_bottom_page_tools_height);
        int margin2Board = (int) activity.getResources().getDimension(R.dimen.dp_12);
        bottomToolsContainer.getLayoutParams().width = boardw;
        boolean isBelowBoard = true;
        // tools go to the side when the side margin is larger than the bottom margin
        if (sideMargin > bottomMaring) {
            BottomPageToolsView.Companion.setBelowBoard(false);
            if (toolsWidth > sideMargin) {
                toolsView.setToolsPosition(sideMargin, 0, false);
            } else {
                int w = (sideMargin - toolsWidth) / 2;
                toolsView.setToolsPosition(w, 0, false);
            }
            toolsView.layoutSide();
            bottomToolsContainer.setPadding(0, 0, 0, (int) activity.getResources().getDimension(R.dimen.dp_12));
            toastView.setCourseCountdownLayout((int) activity.getResources().getDimension(R.dimen.dp_53));
            toastView.setCountdownPosition(sideMargin + toolsWidth, bottomMaring + margin2Board);
            isBelowBoard = false;
        } else {
            BottomPageToolsView.Companion.setBelowBoard(true);
            // Below the board, page tools stack above the tools when the screen is not wider than
            // eleven tool widths plus 220 dp.
            int leftOrientationMaring = toolsWidth * 11 + (int) activity.getResources().getDimension(R.dimen.dp_220);
            // When the bottom margin is smaller than the tools, the tools sit at the margin's top
            // and page tools go above them. Otherwise both are centered in the margin.
            if (toolHeight > bottomMaring) {
                toolsView.setToolsPosition(0, bottomMaring, true);
                if (screenw > leftOrientationMaring) {
                    bottomToolsContainer.setPadding(0, 0, 0, bottomMaring);
                } else {
                    bottomToolsContainer.setPadding(0, 0, 0, toolHeight + bottomMaring);
                }
            } else {
                int yOffset = bottomMaring / 2;
                toolsView.setToolsPosition(0, (bottomMaring - toolHeight) / 2, true);
                if (screenw > leftOrientationMaring) {
                    bottomToolsContainer.setPadding(0, 0, 0, (bottomMaring - bottomPageToolsHeight) / 2);
                } else {
                    bottomToolsContainer.setPadding(0, 0, 0, (bottomMaring - bottomPageToolsHeight) / 2 + toolHeight);
                }
            }
            contentLayout.setPadding(0, 0, 0, 0);
            toolsView.layoutBottom();
            toastView.setCourseCountdownLayout((int) activity.getResources().getDimension(R.dimen.dp_10));
            toastView.setCountdownPosition(sideMargin + margin2Board, bottomMaring + toolsWidth);
        }
        if (toolsView != null) {
            toolsView.onBoardSizeChanged(boardw, boardH, isBelowBoard);
        }
        contentLayout.invalidate();
    }

    public void setStageGestureState(int uid, Boolean isOpen) {
        headStage.setGestureState(uid, isOpen);
    }

    /**
     * Moves to phase 5. Reason 2 and reason 3 show the kick message and report different leave
     * reasons; any other reason leaves without a dialog. The dialog is delayed, so quitSession
     * finishing the activity right after does not hide it.
     */
    @Override
    public void onKickout(int reason, byte[] message) {
        super.onKickout(reason, message);
        sessionState = 5;
        String kickMessage = new String(message);
        if (reason == 2) {
            showKickDialog(kickMessage);
            EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "6", "被老师踢出（学生）退出房间");
        } else if (reason == 3) {
            EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "2", "用户被挤号退出房间");
            showKickDialog(kickMessage);
        }
        VideoLog.logInfo(logTag, "kickout destroy youkecoursesession code :" + reason + "reason : " + kickMessage);
        quitSession();
    }

    public boolean isCourseWareBusy() {
        return !courseWare.isInitialized();
    }

    @Override
    public void onChatMessage(int srcUid, int realSrcUid, int type, byte[] data, int sessionId) {
        super.onChatMessage(srcUid, realSrcUid, type, data, sessionId);
        handleChatMessage(data, sessionId);
    }

    public boolean isStageRotating() {
        return stageRotating;
    }

    @Override
    public void onCtrlMessage(int srcUid, int realSrcUid, int type, byte[] data) {
        super.onCtrlMessage(srcUid, realSrcUid, type, data);
        handleCtrlMessage(srcUid, realSrcUid, data);
    }

    public ConnectCourse getCourse() {
        return connectCourse;
    }

    /**
     * Never in replay, and only on a PPT page view. The teacher needs editing mode. For others,
     * PPT boards need control authority and editing, processed PDFs need interaction, control and
     * editing, and other content needs only interaction.
     */
    public boolean canReplyBoard() {
        if (isReplay) {
            return false;
        }
        if (courseWare != null) {
            if (!(courseWare.getCurrentBoard() instanceof PptPageView)) {
                return false;
            }
            if (isTeacher()) {
                return isCourseWareEditing();
            }
            PptPageView currentBoard = (PptPageView) courseWare.getCurrentBoard();
            CourseMember member = getMembersMap().get(myUid);
            boolean isProcess = currentBoard.isProcessPdf();
            boolean isPPt = currentBoard.getIsPPtOrOther() == 1;
            boolean hasControl;
            if (member != null) {
                hasControl = member.hasControlAuth();
                member.isOnStageVideo();
            } else {
                hasControl = false;
            }
            if (isPPt) {
                return hasControl && isCourseWareEditing();
            }
            if (isProcess) {
                return courseWare.isInteract() && hasControl && isCourseWareEditing();
            }
            return courseWare.isInteract();
        }
        return false;
    }

    public void saveAtomicRecord(AtomicIdRange atomicIdRange) {
        atomicIdDao.update(atomicIdRange);
    }

    /**
     * Unknown uids are ignored. Otherwise the stored bits serve as the old state, so only the bits
     * that differ are handled.
     */
    @Override
    public void onUserStateChanged(int uid, int state) {
        super.onUserStateChanged(uid, state);
        CourseMember member = members.get(uid);
        if (member == null) {
            return;
        }
        updateMemberState(uid, member.getStateBits(), state);
        if (toolsView != null) {
            toolsView.refreshMemberCount();
        }
        LiveDataPosterKt.setValueOnMain(memberLiveData, member);
    }

    public Map<Integer, CourseMember> getMembersMap() {
        return members;
    }

    /**
     * Checks one bit of the flags shifted down by 8. Example: settingFlags 0x100 gives true and
     * 0x80 gives false.
     */
    public boolean isStageFlagSet() {
        return DisplayFormatter.flag(stageFlags >>> 8, 1);
    }

    /**
     * Handles results for the picker codes 3 and 4 from startMediaPicker, and forwards code 5 to the
     * courseware. For code 4 the upload goes ahead only if the current page is still not a
     * whiteboard page. After any picker result, a recording paused by startMediaPicker is resumed 100
     * ms later.
     */
    public void onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        if (courseWare != null && requestCode == 5) {
            courseWare.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 4 || requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                EventTool.Companion.getInstance().reportEvent(10043, myUid);
                if (courseWare == null) {
                    releaseMediaPicker();
                    return;
                }
                VideoLog.logDebug(logTag, "onActivityResult end = " + courseWare.isBoardPageShown() + " requestCode:" + requestCode);
                if (requestCode == 4) {
                    if (!courseWare.isBoardPageShown()) {
                        if (mediaPicker != null) {
                            mediaPicker.upload();
                        }
                    } else {
                        releaseMediaPicker();
                    }
                } else if (mediaPicker != null) {
                    if (CwMessageSender.canUpload(this)) {
                        mediaPicker.upload();
                    } else {
                        releaseMediaPicker();
                    }
                }
            } else {
                releaseMediaPicker();
            }
            // Any picker result for codes 3 and 4, including a cancel, resumes the paused
            // recording after 100 ms.
            if (pendingRecord) {
                pendingRecord = false;
                needRecord = true;
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prepareLocalRecorder();
                    }
                }, 100);
            }
        }
    }

    /**
     * Replaces the stored state and, outside replay, shows a toast when the sync type changes
     * between 0 and 1. The first state for an id shows nothing.
     */
    public void onPageStateUpdate(CwPageStateMsg msg) {
        if (msg != null) {
            CwPageStateMsg oldMsg = pageStates.get(msg.cw_id);
            pageStates.put(msg.cw_id, msg);
            if (oldMsg != null && !isReplayMode()) {
                int syncType = msg.cw_sync_type;
                if (syncType != oldMsg.cw_sync_type) {
                    if (syncType == 0) {
                        ToastUtils.showRes(this.activity, R.string.str_open_cw_sync, Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    if (syncType == 1) {
                        ToastUtils.showRes(this.activity, R.string.str_close_cw_sync, Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                }
            }
        }
    }

    @Override
    public void onInterruptBegin() {
        super.onInterruptBegin();
    }

    public CourseWareView getCourseWare() {
        return courseWare;
    }

    /**
     * Back always opens the quit dialog and consumes the key. In live mode the volume keys adjust
     * both streams directly and are consumed; other keys go to the default handling.
     */
    public boolean onKeyDownHandle(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Activity activity = this.activity;
            if ((activity != null ? activity.getCurrentFocus() : null) != null) {
                ((InputMethodManager) getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE)).isAcceptingText();
            }
            VideoLog.logInfo(logTag, "keycode back destroy youkecoursesession");
            onQuitClicked();
            return true;
        }
        if (!isReplay) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                adjustVolumeUp();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                decreaseVolume();
                return true;
            }
        }
        return false;
    }

    /**
     * Offset in seconds, from server seconds minus device milliseconds divided by 1000.
     */
    public void setServerTime(long serverTime) {
        serverTimeOffset.set(serverTime - System.currentTimeMillis() / 1000);
    }

    @Override
    public void setPraisePlayer(MediaPlayer player) {
        this.praiseSound = player;
    }

    public int getCurrentCwId() {
        if (courseWare == null) {
            return -1;
        }
        return courseWare.getCourseCwId();
    }

    /**
     * The teacher needs editing mode (or a catalog). A member with control authority needs the
     * same. A member with draw authority needs a page that is not synced plus editing, and anyone
     * else needs only a page that is not synced.
     */
    public boolean canSyncCwPage(int cwPageId, boolean isCatalog) {
        CourseSession courseSession = CourseSession.getInstance();
        boolean isNoneSyncCW = courseSession.isPageSynced(cwPageId);
        boolean isEdit = isCourseWareEditing() || isCatalog;
        CourseMember member = getMembersMap().get(myUid);
        boolean hasControl = false, hasDraw = false;
        if (member != null) {
            hasControl = member.hasControlAuth();
            hasDraw = member.hasDrawAuth();
        }
        boolean isOk = false;
        if (isTeacher()) {
            isOk = isEdit;
        } else {
            if (hasControl) {
                if (isEdit) {
                    isOk = true;
                } else {
                    isOk = false;
                }
            } else if (hasDraw) {
                if (!isNoneSyncCW && isEdit) {
                    isOk = true;
                } else {
                    isOk = false;
                }
            } else {
                if (!isNoneSyncCW) {
                    isOk = true;
                } else {
                    isOk = false;
                }
            }
        }
        return isOk;
    }

    /**
     * Counts the praise at once and plays it on the handler thread.
     */
    public void schedulePraise(int uid) {
        praiseCount++;
        handler.post(() -> playPraise(uid));
    }

    public int getCurPageIndex() {
        return courseWare.getCurPageIndex();
    }

    /**
     * A courseware id with no stored state counts as synced, as does sync type 0.
     */
    public boolean isPageSynced(int cwId) {
        CwPageStateMsg msg = pageStates.get(cwId);
        return msg == null || msg.cw_sync_type == 0;
    }

    private void onMemberEventIgnored(CourseMember member) {
    }

    // player id: uid in the low 32 bits, pic in the high 32 bits
    private long makePlayerId(int uid, int pic) {
        // Example: uid 1001 and pic 1 give 4294967296 + 1001 = 4294968297; getUidFromPlayerId and
        // getPicFromPlayerId turn it back into 1001 and 1.
        return uid | (long) pic << 32;
    }

    @Override
    public void onHardwareEncode(int width, int height, int realSize, int power, int stage) {
    }

    @Override
    public void onCallStateChanged(int callType) {
    }

    /**
     * Arithmetic shift of the high half back to the pic.
     */
    public int getPicFromPlayerId(long playerId) {
        return (int) (playerId >> 32);
    }

    /**
     * Kotlin-facing bridges used by the callback classes; each returns null as the Unit value.
     */
    public Unit onDeviceConfigResult(DeviceConfig config) {
        onDeviceConfig(config);
        return null;
    }

    public Unit onDeviceConfigRequest(ResultBuilder builder) {
        bindDeviceConfigResult(builder);
        return null;
    }

    public Unit onMemberListResult(CourseMemberList list) {
        onMemberList(list);
        return null;
    }

    public Unit onMemberListRequest(ResultBuilder builder) {
        bindMemberListResult(builder);
        return null;
    }

    public Unit onEchoResult(Object result) {
        logEchoResult(result);
        return null;
    }

    public Unit onEchoRequest(ResultBuilder builder) {
        bindEchoReportResult(builder);
        return null;
    }

    @Override
    public void onLiveStateChanged(int state) {
    }

    /**
     * Narrowing to int keeps only the low 32 bits, which hold the uid.
     */
    public int getUidFromPlayerId(long playerId) {
        return (int) playerId;
    }

    public void onPageLoaded() {
    }
}
