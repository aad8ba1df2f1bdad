/*
 * Renders a paged, vertically scrolling whiteboard and turns local touches into pen strokes,
 * geometric shapes, text taps and erasures. Pen events come in through enqueueEvent,
 * onSyncPenEvents and onPenEvent. processPenQueue drains the shared eventQueue on the UI handler
 * in slices of about 5 ms, and addPenEvent and removeLine keep linesById, lineStates and lineIndex
 * in step. onDraw applies any pending control scroll, then draws board objects for the pages
 * around the scroll position, then pen lines page by page through per-page CachedPage bitmaps,
 * drawing paths directly when no bitmap can be had, and finally remote cursors. Local touches pass
 * through onTouchEvent to either the scroll helper or handleTouch, which hands new events to the
 * TouchListener instead of storing them. Positions are kept in a standard coordinate space and
 * converted by PenCoordinates against the current view size.
 */
package com.board.aclass.pen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.base.common.compat.CompatUtils;
import com.base.proxy.CourseMemberRepository;
import com.base.utils.ExceptionUtils;
import com.base.utils.FontUtils;
import com.base.view.BitmapUtils;
import com.base.view.ScrollHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.velnovio.base.utils.DensityUtils;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.Logger;
import com.velnovio.proxy.PenDebugSwitches;
import com.cydalor.Vector2;
import com.jalnelia.CwMessageSender;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.utils.CrashLogger;
import com.jalnelia.aclass.utils.ScreenConfig;
import com.jalnelia.aclass.utils.ScreenUtils;
import com.jalnelia.aclass.utils.TouchEventBuffer;
import com.jalnelia.aclass.view.BoardView;
import com.jalnelia.aclass.view.DragConstants;
import com.jalnelia.aclass.view.DragHelper;
import com.jalnelia.aclass.view.PenLayer;
import com.jalnelia.aclass.view.media.MediaBoardListener;
import com.jalnelia.aclass.view.whiteboard.DraggableDetailBoard;
import com.jalnelia.aclass.view.whiteboard.PenGraph;
import com.jalnelia.rtc.youke.VideoLog;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 白板视图：绘制白板对象、笔迹与远程光标，并处理触摸书写、擦除和滚动
 */
public class WhiteBoardView extends FrameLayout implements BoardView {
    /**
     * When true, lines whose first event has action > 0 are drawn through PenLineCache tiles
     * (drawPageEvents, drawCachedLine) instead of the per-page drawPage path, and recomputeScale
     * stops capping the cache width at 2560.
     */
    public static boolean debugDraw;
    /**
     * While true, updateRemoteCursor ignores incoming strokes. onSyncPenEvents and onSyncDone set
     * it, and every enqueueEvent call clears it.
     */
    private boolean syncing;
    private View.OnClickListener clickListener;
    private boolean syncDone;
    private int boardType;
    /**
     * Last pointer-state event that carried real coordinates rather than the -1/-1 or -2/-2
     * markers; set by updateStateFlags.
     */
    private PointerPenEvent lastEvent;
    /**
     * Raw view x at pen-down. ACTION_UP compares it with the release point to tell a text-tool tap
     * from a drag.
     */
    private int downX;
    private int downY;
    private MediaBoardListener boardListener;
    private DragHelper dragHelper;
    /**
     * Buffers raw touch events and reports multi-touch, so onTouchEvent can decide whether to
     * scroll or draw before replaying them.
     */
    private TouchEventBuffer gestureHelper;
    private Typeface typeface;
    private int currentPage;
    /**
     * Page metadata; logs print "answer_board" when it is null, and its cw_type and cw_id decide
     * whether touches scroll the page.
     */
    private CwPageMetaMsg meta;
    /**
     * A ConcurrentLinkedQueue created in initPaints, so events can be offered from any thread and
     * are polled only in processPenQueue on uiHandler.
     */
    private Queue<PenEvent> eventQueue;
    private Paint penPaint;
    /**
     * 加载图片时使用的paint
     */
    private Paint loadingPaint;
    private Paint textPaint;
    private Paint linePaint;
    private ScrollCallback scrollCallback;
    private Paint dashPaint;
    private DashPathEffect dashEffect;
    private TouchListener touchListener;
    /**
     * 落笔时的页码
     */
    private int penDownPage;
    /**
     * Set to 0 on each eraser pen-down.
     */
    private int penTimeBase;
    /**
     * 最后触点的标准坐标
     */
    private int lastTouchXScaled;
    /**
     * Standard y of the last touch. A zero pair with lastTouchXScaled means no start point yet,
     * and the next pen move only seeds the pair.
     */
    private int lastTouchYScaled;
    /**
     * Time of the last emitted pen or eraser event; moves closer than eventIntervalMs to it are
     * dropped.
     */
    private long lastEventTime;
    /**
     * Local x of the last emitted pen event, used with lastDrawY for the minimum-move check.
     */
    int lastDrawX;
    /**
     * Standard y offset within the page, sent with the page meta for courseware types 2 and 3.
     */
    private int scrollStdY;
    int lastDrawY;
    /**
     * Scroll offset in standard units, kept as a long, refreshed by every scrollTo and read by the
     * text tool's page maths.
     */
    private long stdScrollY;
    /**
     * Erase events that arrived while a sync was loading lines; onSyncDone moves them into
     * eventQueue.
     */
    private List<ErasePenEvent> pendingErasures = new ArrayList<>();
    private List<WritingPenEvent> pendingWritingEvents = new ArrayList<>();
    /**
     * Pointer state for the media board: true for the -1/-1 marker or real coordinates, false for
     * -2/-2.
     */
    private boolean stateFlag = false;
    /**
     * Gates cursor drawing. Pen and cursor events set it, and hideCursorsRunnable clears it one
     * second after the latest of them.
     */
    private boolean cursorsShown = false;
    private int delayMs = 300;
    private int pendingCount = 0;
    /**
     * Bound to the looper of the thread that builds the view; every runnable here is posted to it.
     */
    private Handler uiHandler = new Handler(Looper.myLooper());
    /**
     * One pooled LegacyPenEvent per source user id, reused as that user's cursor record and
     * returned to the pool when it goes stale.
     */
    private Map<Integer, LegacyPenEvent> remoteCursors = new HashMap<>();
    /**
     * Events grouped by page by indexLine; getMaxScrollY reads its keys to extend the scroll range
     * to the highest page with strokes.
     */
    private Map<Integer, List<WritingPenEvent>> pendingByPage = new HashMap<>();
    /**
     * Events of each line in arrival order, keyed by the line key; addPenEvent creates the list
     * together with the lineStates entry.
     */
    private Map<Long, List<WritingPenEvent>> linesById = new HashMap<>();
    /**
     * Bounds and page state of each line, keyed like linesById; both entries are removed together
     * in removeLine.
     */
    private Map<Long, BoardViewState> lineStates = new HashMap<>();
    /**
     * Erase events that found no line in linesById; any later writing event with the same key is
     * dropped by addPenEvent.
     */
    private ArrayList<ErasePenEvent> pendingLines = new ArrayList<>(3);
    /**
     * 记录每页的白板对象
     */
    private Map<Integer, Map<Integer, CwPageStateMsg.DetailBoard>> pageObjects = new HashMap<>();
    /**
     * Latest board object per object id across all pages; onWhiteBoardState marks a replaced
     * instance deleted so drawing prunes it.
     */
    private Map<Integer, CwPageStateMsg.DetailBoard> objIdMap = new HashMap<>();
    /**
     * Insertion-ordered, and takeCache removes while putCache re-adds, so the first entry is the
     * page drawn least recently; obtainCacheState reuses that one when full.
     */
    private Map<Integer, CachedPage> pageCacheMap = new LinkedHashMap<>();
    /**
     * One canvas shared by all page bitmaps: drawPenPage points it at a page bitmap, draws, then
     * detaches it with setBitmap(null).
     */
    private Canvas pageCacheCanvas = new Canvas();
    /**
     * Events passed to onPenEventsAppended since the last onPenEvent; collectLines adds their
     * lines to the page being drawn.
     */
    private List<WritingPenEvent> recentEvents = new ArrayList<>();
    /**
     * Mode 3 keeps virtualHeight when the view is resized and mode 2 turns scrolling off; other
     * values make each page the view's height.
     */
    private int displayMode = 1;
    private boolean scrollable = false;
    /**
     * Page count used for the scroll range; getMaxScrollY treats it as pages 0 to maxPageHint - 1.
     */
    public int maxPageHint = 50;
    /**
     * Page of a requested control scroll, -1 when none; onDraw applies it once and resets it.
     */
    private int ctrlPageIdx = -1;
    /**
     * In-page part of a requested control scroll, -1 when none; scaled by board height over 10800
     * in getCtrlOffset.
     */
    private int ctrlOffsetValue = -1;
    /**
     * Local height of one page; -1 until set, and most drawing is skipped while it is negative.
     */
    private int virtualHeight = -1;
    /**
     * Page height in standard units, derived from virtualHeight once the view has a height.
     */
    private int stdVirtualHeight = -1;
    /**
     * Lets onVisibilityChanged turn cache rendering back on when the view becomes visible again.
     */
    private boolean cacheEnabled = true;
    /**
     * Cleared by disableRendering when no page bitmap can be allocated; page lines are then drawn
     * straight onto the screen canvas.
     */
    private boolean drawEnabled = true;
    /**
     * Maximum number of page bitmaps kept in pageCacheMap.
     */
    private int cacheSize = 3;
    /**
     * Vertical margin inside each page bitmap; allocBitmap adds it twice to the bitmap height and
     * drawPenPage shifts by it both ways.
     */
    private int topOffset = 0;
    /**
     * View width divided by cache bitmap width; for example a 3200 px view over a 2560 px cache
     * gives 1.25.
     */
    private float scaleFactor = 0.0F;
    /**
     * Width of each page cache bitmap, at most 2560 unless debugDraw is on.
     */
    private int boardPixelWidth = 0;
    private int boardPixelHeight = 0;
    /**
     * Base pen stroke width in cache pixels, 2 / scaleFactor, so a stroke shows about 2 px wide on
     * screen.
     */
    private float strokeUnit = 0.0F;
    /**
     * 生成新的绘制事件所需的最小移动距离
     */
    private final int minMoveDistance = (int) (ScreenConfig.getInstance().getDensity() * 1.0F);
    /**
     * 事件触发间隔
     */
    private int eventIntervalMs = 10;
    /**
     * View width minus edgeMargin, used to convert touches to standard units; set in onSizeChanged
     * or at the first pen-down.
     */
    private int boardWidthCache = 0;
    private int boardHeightCache = 0;
    /**
     * 画板边缘留空
     */
    private int edgeMargin = 4;
    /**
     * Side of the eraser hit square in px; the constructor sets it to 16 times the screen density.
     */
    private int hitRadius = 30;
    /**
     * Byte size of a screen-sized ARGB_8888 bitmap at four bytes per pixel; allocBitmap derives
     * its size limit from it.
     */
    private long memLimitBase = (long) ScreenUtils.getScreenSize().x * ScreenUtils.getScreenSize().y * 4;
    /**
     * Path reused by stroke, line, arrow and polyline drawing to avoid an allocation per segment.
     */
    private Path strokePath = new Path();
    /**
     * Reset to 0 when an erase event is handled and by clearTimeRunnable.
     */
    private long clearTime = 0L;
    private HashMap<Integer, Point> hitPoints = new HashMap<>(2);
    /**
     * z given to a shape while it is being dragged (action 2); drawBoardObjects sorts by ascending
     * z, so it is drawn over the others.
     */
    private int zBase = 100000;
    /**
     * Right edge of the drawable area, -1 for none. onDraw clips to it, touches are clamped to it
     * and text-tool touches at or past it are ignored.
     */
    private int drawClipX = -1;
    /**
     * Per-line bitmap caches used by the debugDraw path and by drawPenCache.
     */
    private PenCacheManager penCacheManager = new PenCacheManager(this);
    /**
     * Maps line keys to the pages they touch and pages to their line keys.
     */
    private CacheIndex lineIndex = new CacheIndex(this);
    private boolean handleOutOfBound = true;
    /**
     * Upper page bound for scrollToPosition.
     */
    private int maxPage = 0;
    /**
     * Steps scroller every 10 ms. An offset outside [0, getMaxScrollY()] is clamped and the
     * scroller forced to finish, so the next step finds no offset and stops.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int maxY = getMaxScrollY();
                int currY = scroller.getCurrY();
                boolean outOfRange = currY < 0 || currY > maxY;
                int y;
                if (currY < 0) {
                    scroller.forceFinished(true);
                    y = 0;
                } else if (currY > maxY) {
                    scroller.forceFinished(true);
                    y = maxY;
                } else {
                    y = currY;
                }
                scrollTo(0, y);
                if (outOfRange) {
                    awakenScrollBars();
                }
                uiHandler.postDelayed(this, 10L);
            }
        }
    };
    /**
     * Hides all cursors and redraws; posted one second after each cursor update and reposted on
     * every new one.
     */
    private Runnable hideCursorsRunnable = new Runnable() {
        @Override
        public void run() {
            cursorsShown = false;
            postInvalidate();
        }
    };
    /**
     * Drains eventQueue on uiHandler; scheduleEventHandling keeps at most one run pending.
     */
    private Runnable handleEventsRunnable = new Runnable() {
        @Override
        public void run() {
            processPenQueue();
        }
    };
    private final int maxCacheHeight;
    private Runnable clearTimeRunnable;
    private final int defaultDensityDpi;
    /**
     * 考试模式下只处理自己的笔迹
     */
    private boolean myAnswer;
    /**
     * In answer mode, the scrolled-view rect of each of the user's own images, keyed by object id,
     * hit-tested on tap to delete.
     */
    private HashMap<Integer, RectF> objectViewRects;
    private Rect dstRect;
    private Rect srcRect;
    private RectF tmpRectF;
    private Matrix drawMatrix;
    private boolean mediaEnabled;
    private int touchMode;
    private long lastTouchTime;
    private boolean touchInProgress;
    private LinkedList<MotionEvent> pendingMotionEvents;
    private LinkedList<Integer> pendingIds;
    /**
     * Posts event handling when run.
     */
    Runnable pendingDrawRunnable;
    /**
     * Start time of the running sync, -1 when none. While it is set, enqueueEvent holds erase
     * events back.
     */
    long syncStartTime;
    private int layoutWidth;
    private int layoutHeight;
    /**
     * The first media object is sent to the media board through post(); later ones go straight
     * away.
     */
    private boolean imageLoadedOnce;
    /**
     * Set at pen-down and cleared at pen-up; an ACTION_UP without a pen-down is ignored.
     */
    boolean touchDown;
    /**
     * Colour mode passed to WritingPenEvent.getColor to map stored colours to the ones drawn.
     */
    private int boardColorMode;
    private CourseSession courseSession;
    private PointF touchPoint;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Square of the touch slop, compared with squared distances so no square root is needed.
     */
    private int touchSlopSquared;
    /**
     * Cursor icons by pen colour, chosen by getPenBitmap.
     */
    private Bitmap penRedBitmap;
    private Bitmap penBlueBitmap;
    private Bitmap penBlackBitmap;
    private Bitmap penGreenBitmap;
    private Bitmap penPurpleBitmap;
    private Bitmap penWhiteBitmap;
    private Bitmap penYellowBitmap;
    private Bitmap penPinkBitmap;
    private Scroller scroller;
    private int selfUserId;
    /**
     * Handles scroll gestures and calls back onScrollRequested with the target position.
     */
    ScrollHelper scrollHelper;

    /**
     * colorMode is fixed for the view's life; displayMode goes through setDisplayMode so mode 2
     * turns off scrolling.
     */
    public WhiteBoardView(Context context, int displayMode, int colorMode) {
        super(context);
        maxCacheHeight = 2;
        clearTimeRunnable = new Runnable() {
            @Override
            public void run() {
                clearTime = 0L;
            }
        };
        defaultDensityDpi = 480;
        myAnswer = false;
        objectViewRects = new HashMap<>();
        dstRect = new Rect();
        srcRect = new Rect();
        tmpRectF = new RectF();
        drawMatrix = new Matrix();
        mediaEnabled = true;
        touchMode = 0;
        lastTouchTime = 0L;
        touchInProgress = false;
        pendingMotionEvents = new LinkedList<>();
        pendingIds = new LinkedList<>();
        pendingDrawRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleEventHandling();
            }
        };
        syncStartTime = -1L;
        layoutWidth = 0;
        layoutHeight = 0;
        imageLoadedOnce = false;
        touchDown = false;
        boardColorMode = colorMode;
        // Screen-based size used by updateImage before the view has been laid out.
        computeLayoutSize();
        initHitPoints();
        setWillNotDraw(false);
        // Must run before any event arrives, as it creates eventQueue, dragHelper and
        // gestureHelper besides the paints.
        initPaints(context);
        courseSession = CourseSession.getInstance();
        ScreenConfig.getInstance().getDensity();
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchPoint = new PointF();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        int touchSlop = config.getScaledTouchSlop();
        // For example a touch slop of 8 px gives 64.
        touchSlopSquared = touchSlop * touchSlop;
        penRedBitmap = BitmapFactory.decodeResource(getResources(), com.huomiao.ameeting.R.drawable.icon_pencil_red);
        penBlueBitmap = BitmapFactory.decodeResource(getResources(), com.huomiao.ameeting.R.drawable.icon_pencil_blue);
        penBlackBitmap = BitmapFactory.decodeResource(getResources(), com.huomiao.ameeting.R.drawable.icon_pencil_black);
        penGreenBitmap = BitmapFactory.decodeResource(getResources(), com.huomiao.ameeting.R.drawable.icon_pencil_green);
        penPurpleBitmap = BitmapFactory.decodeResource(getResources(), com.huomiao.ameeting.R.drawable.icon_pencil_purple);
        penWhiteBitmap = BitmapFactory.decodeResource(getResources(), com.huomiao.ameeting.R.drawable.icon_pencil_white);
        penYellowBitmap = BitmapFactory.decodeResource(getResources(), com.huomiao.ameeting.R.drawable.icon_pencil_yellow);
        penPinkBitmap = BitmapFactory.decodeResource(getResources(), com.huomiao.ameeting.R.drawable.icon_pencil_pink);
        // Decelerating scroller used by scrollRunnable.
        scroller = new Scroller(context, new DecelerateInterpolator(1.0F));
        setDisplayMode(displayMode);
        // Overrides the field default of 30 with a density-scaled size.
        hitRadius = (int) (ScreenConfig.getInstance().getDensity() * 16.0F);
        selfUserId = CourseSession.getSelfUid();
        // Scroll positions from the helper go to scrollToPosition, which sends them on as page
        // meta.
        scrollHelper = new ScrollHelper(this, (x, y) -> onScrollRequested(x, y));
    }

    private void drawScrolledBoardObjects(Canvas canvas) {
        // Nothing to draw until virtualHeight is set. Otherwise the page is scrollY /
        // virtualHeight: scrollY 1500 with virtualHeight 1000 gives page 1, so objects of pages 0
        // to 2 are drawn.
        if (getVirtualHeight() < 0) {
            return;
        }
        drawBoardObjects(canvas, getScrollY() / getVirtualHeight());
    }

    private Bitmap allocBitmap() {
        // Returns null rather than an oversized bitmap, and also when allocation throws an Error
        // such as OutOfMemoryError.
        try {
            int width = boardPixelWidth;
            int height = boardPixelHeight + topOffset * 2;
            int targetSize = width * height * 4;
            long base = memLimitBase;
            // Limit is the smaller of 1.75 screens and one screen plus 5 MB. On a 1920x1080 screen
            // base is 8294400 bytes, so the limit is 13537280, and a 2560x1440 board (14745600
            // bytes) gets null.
            float limitSize = Math.min(base * 1.75F, base + 5242880);
            VideoLog.logInfo("WhiteBoardView", "limitSize is " + limitSize / 1048576 + "MB");
            if (targetSize > limitSize) {
                VideoLog.logDebug("WhiteBoardView",
                        "xyz we skip to create to large buffer in newBitmapNoError, target size: " + targetSize / 1048576 + "MB");
                return null;
            }
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Error e) {
            return null;
        }
    }

    private void drawTriangle(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        // Apex at the top centre and base along the bottom edge of the given box.
        Path triangle = new Path();
        triangle.moveTo((right - left) / 2.0F + left, top);
        triangle.lineTo(left, bottom);
        triangle.lineTo(right, bottom);
        triangle.close();
        canvas.drawPath(triangle, paint);
    }

    private CachedPage obtainCacheState() {
        // Reuses the first entry, the page drawn least recently, after reset() marks it for full
        // redraw; its bitmap is kept.
        if (pageCacheMap.size() >= cacheSize) {
            // 缓存已满，复用最早的一页
            Iterator<CachedPage> iterator = pageCacheMap.values().iterator();
            CachedPage state = iterator.next();
            iterator.remove();
            state.reset();
            return state;
        }
        VideoLog.logDebug("WhiteBoardView", String.format("newCacheState called with: %s, cache size: %d, memory: %s",
                objectHashString(), pageCacheMap.size(), memoryInfo()));
        // The bitmap is retried once after System.gc() and a 100 ms sleep on the calling thread;
        // null comes back if both tries fail.
        Bitmap bitmap = allocBitmap();
        int gcCount = 0;
        while (bitmap == null && gcCount < 1) {
            gcCount++;
            System.gc();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // 忽略中断，继续重试分配
            }
            bitmap = allocBitmap();
            if (bitmap != null) {
                VideoLog.logDebug("WhiteBoardView", "final alloc cache bitmap success after: " + gcCount + " manual gc");
                break;
            }
        }
        if (bitmap != null) {
            return new CachedPage(bitmap);
        }
        return null;
    }

    private void drawPendingEvents(List<WritingPenEvent> events, Canvas canvas, int pageIndex) {
        // Draws a live line straight onto the screen canvas while its cache bitmap is not ready.
        // Flag 1 marks the user's own live line and 2 a remote one; tall lines and lines without
        // state are skipped.
        WritingPenEvent event = events.get(0);
        long key = event.getUniqueKey();
        BoardViewState state = lineStates.get(key);
        if (state == null) {
            return;
        }
        if (state.isTall()) {
            return;
        }
        PenLineCache lineCache = penCacheManager.getLineCache(key);
        Bitmap bitmap = lineCache.getFirstBitmap();
        boolean ended = lineCache.isEnded();
        if (bitmap == null && event.flags == 1) {
            AppServices.getLogger().debug("IBitmap",
                    String.format("drawBiFeng LIVE_MINE  in time  id : %d  has done :" + lineCache.isEnded(), Long.valueOf(key >> 32)));
            lineCache.renderPage(canvas, true, pageIndex, boardPixelWidth);
            // Once the line has ended, the flag moves to 4 so this live path stops and a cache
            // render is scheduled once.
            if (ended) {
                event.flags = 4;
                scheduleCacheRender(key, lineCache, pageIndex);
            }
            return;
        }
        if (bitmap == null && event.flags == 2) {
            AppServices.getLogger().debug("IBitmap",
                    String.format("drawBiFeng  LIVE_REMOTE in time  id : %d  has done :" + lineCache.isEnded(), Long.valueOf(key >> 32)));
            lineCache.renderPage(canvas, true, pageIndex, boardPixelWidth);
            if (ended) {
                event.flags = 4;
                scheduleCacheRender(key, lineCache, pageIndex);
            }
        }
    }

    private void drawPageEvents(Canvas canvas, int pageIndex) {
        // Sorts the page's lines so the user's own live lines and the teacher's lines come first
        // and other remote live lines last. Lines flagged neither 1 nor 2 are not drawn here.
        Set<Long> lineIds = lineIndex.getIdsForPage(pageIndex);
        LinkedList<Long> sortedIds = new LinkedList<>();
        // 自己正在画的和教师的线优先
        for (Long lineId : lineIds) {
            List<WritingPenEvent> lineEvents = linesById.get(lineId);
            if (lineEvents == null) {
                continue;
            }
            if (lineEvents.get(0).flags == 1 && !sortedIds.contains(lineId)) {
                sortedIds.addFirst(lineId);
            }
            if (lineEvents.get(0).flags == 2 && !sortedIds.contains(lineId)) {
                if (lineEvents.get(0).srcId == courseSession.getTeacherUid()) {
                    sortedIds.addFirst(lineId);
                    continue;
                }
                sortedIds.addLast(lineId);
            }
        }
        for (Long lineId : sortedIds) {
            List<WritingPenEvent> lineEvents = linesById.get(lineId);
            // Only the debugDraw path draws here; otherwise lines are drawn from the page cache.
            boolean reliableEvent = lineEvents.get(0).action > 0;
            if (debugDraw && reliableEvent) {
                PenLineCache lineCache = penCacheManager.getLineCache(lineId);
                boolean renderDone = lineCache.isEnded();
                PenLineCache.Companion registry = PenLineCache.Companion;
                boolean full = registry.isFull();
                boolean cached = registry.containsId(lineId);
                boolean byOwnerOrTeacher = lineEvents.get(0).srcId == selfUserId
                        || lineEvents.get(0).srcId == courseSession.getTeacherUid();
                // A line by neither the user nor the teacher and not yet in the registry gets a
                // render scheduled if it has ended, is skipped if the registry is full, and is
                // otherwise drawn live.
                if (!cached && !byOwnerOrTeacher) {
                    if (renderDone) {
                        lineEvents.get(0).flags = 4;
                        scheduleCacheRender(lineId, lineCache, pageIndex);
                        continue;
                    }
                    if (full) {
                        continue;
                    }
                    drawPendingEvents(lineEvents, canvas, pageIndex);
                    continue;
                }
                drawPendingEvents(lineEvents, canvas, pageIndex);
            }
        }
    }

    private void handleTouch(MotionEvent event) {
        // Tool types: 1 drags objects, 0 draws strokes, 2 places text and 3 to 6 draw shapes. The
        // eraser is a separate mode handled before the pen.
        int toolType = CourseSession.getPenType();
        boolean pen = CourseSession.isPenActive();
        boolean eraser = CourseSession.isEraserActive();
        boolean dragging = dragHelper.isDragging();
        int historyIndex = 0;
        // Drag mode is turned off as soon as the pen is not on the drag tool.
        if (dragging && (!pen || toolType != 1)) {
            dragHelper.setDragging(false);
        }
        if (!pen && !eraser) {
            return;
        }
        // 工具1为拖动
        if (pen && toolType == 1) {
            dragHelper.setDragging(true);
            if (dragHelper.isDragging()) {
                dragHelper.handleDragEvent(event);
                return;
            }
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // With a clip set, text-tool touches at or right of it are dropped and other x values are
        // clamped to it.
        int clipX = drawClipX;
        if (clipX >= 0) {
            if (x >= clipX && toolType == 2) {
                return;
            }
            x = Math.min(clipX, x);
        }
        if (eraser) {
            // On each throttled move the eraser deletes board objects under the scrolled point,
            // then lines whose bounds meet the hit square; pen-up erases lines only.
            int actionMasked = event.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                penDownPage = courseSession.getCurPageIndex();
                penTimeBase = 0;
            } else if (actionMasked == MotionEvent.ACTION_UP) {
                eraseShapesAt(x, y);
            } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                if (System.currentTimeMillis() - lastEventTime < eventIntervalMs) {
                    return;
                }
                eraseNearObjects(x, getScrollY() + y);
                eraseShapesAt(x, y);
                lastEventTime = System.currentTimeMillis();
            }
            return;
        }
        int actionMasked = event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            touchDown = true;
            penDownPage = courseSession.getCurPageIndex();
            // Takes the size here if onSizeChanged has not set it yet.
            if (boardHeightCache == 0) {
                boardWidthCache = getWidth();
                int height = boardHeightCache = getHeight();
                int margin = edgeMargin;
                boardHeightCache = height - margin;
                boardWidthCache -= margin;
            }
            // This standard point becomes x1/y1 of the first event of the stroke.
            lastTouchXScaled = PenCoordinates.localToStdX(boardWidthCache, x);
            lastTouchYScaled = PenCoordinates.localToStdY(boardHeightCache, y);
            // Each pen-down increments CourseSession.lastUniqueId, which createTouchEvent stores as
            // uniqueId, so every stroke gets a new id.
            if (toolType == 0) {
                // The uniqueId of the first event must be the new id, so the increment has to come
                // before createTouchEvent.
                CourseSession.lastUniqueId++;
                createTouchEvent(x, y, 0);
                lastDrawX = x;
                lastDrawY = y;
            } else if (toolType != 2) {
                // Shape tools only signal the press; the shape is sent on move and release.
                emitShapeEvent(toolType, x, y, 0);
            }
            downX = x;
            downY = y;
        } else if (actionMasked == MotionEvent.ACTION_UP) {
            if (!touchDown) {
                return;
            }
            touchDown = false;
            // 文字工具单击时弹出编辑框
            if (toolType == 2 && Math.pow(x - downX, 2.0) + Math.pow(y - downY, 2.0) < touchSlopSquared) {
                int page = penDownPage;
                int startY = lastTouchYScaled;
                long offset = stdScrollY;
                int stdHeight = stdVirtualHeight;
                // Moves the page on when the tap's standard y plus the scroll passes the pen-down
                // page. With stdHeight 1000, startY 300 and offset 1800, 2100 / 1000 gives page 2
                // and pageY 100.
                if ((startY + offset) / stdHeight > page) {
                    page = (int) ((startY + offset) / stdHeight);
                }
                int pageY = (int) (startY + offset - stdHeight * page);
                CourseSession.getInstance().showEditDialog(true, lastTouchXScaled, pageY, page);
            }
            // A pen stroke ends with a final segment whose action becomes 3.
            if (toolType == 0) {
                createTouchEvent(x, y, 1);
            }
            // Called for every tool, but emitShapeEvent acts only for tools 3 to 6.
            emitShapeEvent(toolType, x, y, 1);
            // A later move without a press will only seed a start point, not draw from a stale
            // one.
            lastTouchXScaled = 0;
            lastTouchYScaled = 0;
            downX = 0;
            downY = 0;
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            if (toolType != 0) {
                emitShapeEvent(toolType, x, y, 2);
                return;
            }
            // Moves within eventIntervalMs of the last event, or shorter than minMoveDistance (one
            // density unit), make no event.
            if (System.currentTimeMillis() - lastEventTime < eventIntervalMs) {
                return;
            }
            if (Math.sqrt(Math.pow(x - lastDrawX, 2) + Math.pow(y - lastDrawY, 2)) < minMoveDistance) {
                return;
            }
            int clampedX = clampCoord(true, edgeMargin, boardWidthCache, boardWidthCache, x);
            int clampedY = clampCoord(false, edgeMargin, boardHeightCache, boardHeightCache, y);
            // Without a start point this move becomes the start and draws nothing.
            if (lastTouchXScaled == 0 && lastTouchYScaled == 0) {
                lastTouchXScaled = clampedX;
                lastTouchYScaled = clampedY;
                lastEventTime = System.currentTimeMillis();
                return;
            }
            for (; historyIndex < event.getHistorySize(); historyIndex++) {
                event.getHistoricalX(historyIndex);
                event.getHistoricalY(historyIndex);
            }
            // Emits the segment from the last standard point to this one.
            createTouchEvent(x, y, 2);
            lastDrawX = x;
            lastDrawY = y;
        }
    }

    private void drawBoardObjects(Canvas canvas, int pageIndex) {
        // Collects objects of the page above, this page and the page below, so objects spanning a
        // page boundary are drawn from either side.
        List<CwPageStateMsg.DetailBoard> boards = new ArrayList<>();
        if (pageIndex >= 0) {
            mergeBoards(boards, pageObjects.get(pageIndex - 1));
        }
        mergeBoards(boards, pageObjects.get(pageIndex));
        mergeBoards(boards, pageObjects.get(pageIndex + 1));
        // Ascending z puts higher z later in the list, so they are painted on top.
        Collections.sort(boards, new Comparator<CwPageStateMsg.DetailBoard>() {
            @Override
            public int compare(CwPageStateMsg.DetailBoard lhs, CwPageStateMsg.DetailBoard rhs) {
                int z1 = lhs.z;
                int z2 = rhs.z;
                if (z1 > z2) {
                    return 1;
                }
                if (z1 < z2) {
                    return -1;
                }
                return 0;
            }
        });
        int boardWidth = getBoardWidth();
        int boardHeight = getBoardHeight();
        Iterator<CwPageStateMsg.DetailBoard> iterator = boards.iterator();
        while (iterator.hasNext()) {
            CwPageStateMsg.DetailBoard board = iterator.next();
            // Deleted objects go back to the pool and leave the draw list.
            if (board.deleted) {
                if (myAnswer) {
                    objectViewRects.remove(board.object_id);
                }
                CwPageStateMsg.DetailBoard.POOLS.release(board);
                iterator.remove();
                continue;
            }
            int left = PenCoordinates.stdToLocalX(boardWidth, board.pos_x);
            int top = PenCoordinates.stdToLocalY(boardHeight, board.pos_y);
            // Every object is offset by its page's top in scrolled view coordinates.
            int pageY = board.page * getVirtualHeight();
            int objectType = board.object_type;
            if (objectType == CwPageStateMsg.DetailBoard.ObjectType_Text) {
                canvas.save();
                canvas.translate(left, pageY + top);
                // drawTextBoard may write the measured size back into the board.
                drawTextBoard(canvas, board);
                canvas.restore();
                boolean isDrag = board.isDrag;
            } else if (objectType == CwPageStateMsg.DetailBoard.ObjectType_Image) {
                Bitmap image = board.image;
                if (image != null) {
                    int angle = board.angle;
                    int width = image.getWidth();
                    int height = board.image.getHeight();
                    int dstWidth = PenCoordinates.stdToLocalX(boardWidth, board.width);
                    int dstHeight = PenCoordinates.stdToLocalY(boardHeight, board.height);
                    // A rotated image is drawn from a rotated copy made on each draw; either way
                    // it is scaled into the stored width and height.
                    if (angle == 0) {
                        srcRect.set(0, 0, width, height);
                        dstRect.set(0, 0, dstWidth, dstHeight);
                        dstRect.offset(left, top + pageY);
                        drawBoardImage(canvas, board, board.image, srcRect, dstRect);
                    } else {
                        Matrix matrix = new Matrix();
                        matrix.preRotate(angle);
                        Bitmap rotated = Bitmap.createBitmap(board.image, 0, 0, width, height, matrix, true);
                        srcRect.set(0, 0, rotated.getWidth(), rotated.getHeight());
                        dstRect.set(0, 0, dstWidth, dstHeight);
                        dstRect.offset(left, top + pageY);
                        drawBoardImage(canvas, board, rotated, srcRect, dstRect);
                    }
                    // In answer mode the user's own images are kept by their drawn rect, so a tap
                    // on one deletes it.
                    if (myAnswer && board.creator_id == CourseSession.getSelfUid()) {
                        objectViewRects.put(board.object_id, new RectF(dstRect));
                    }
                } else {
                    if (myAnswer) {
                        CourseSession.getSelfUid();
                    }
                    // Placeholder until loadImage stores the decoded bitmap and asks for a redraw.
                    loadingPaint.setTextSize(22.0F);
                    loadingPaint.setColor(0xFF1D1E20);
                    canvas.drawText("loading...", left, top + pageY, loadingPaint);
                }
            } else if (objectType == CwPageStateMsg.DetailBoard.ObjectType_Geo) {
                // Each end point carries its own page, so a shape may cross a page boundary.
                int x1 = PenCoordinates.stdToLocalX(boardWidth, board.point1.x);
                int y1 = PenCoordinates.stdToLocalY(boardHeight, board.point1.y) + board.point1.p * getVirtualHeight();
                int x2 = PenCoordinates.stdToLocalX(boardWidth, board.point2.x);
                int y2 = PenCoordinates.stdToLocalY(boardHeight, board.point2.y) + board.point2.p * getVirtualHeight();
                // Width unit scaled from the board width; the shape's width and dash length are
                // multiplied by it.
                float strokeThinWidth = PenCoordinates.stdToRatio(boardWidth * 10);
                setupShapePaint(board, strokeThinWidth);
                switch (board.type) {
                    case CwPageStateMsg.GeoType.GEO_TYPE_LINE:
                        strokePath.reset();
                        strokePath.moveTo(x1, y1);
                        strokePath.lineTo(x2, y2);
                        canvas.drawPath(strokePath, linePaint);
                        break;
                    case CwPageStateMsg.GeoType.GEO_TYPE_LINE_ARROW: {
                        // Arrowhead size by line width 1 to 4; other widths give a size of 0.
                        float weight = 0.0F;
                        int width = board.width;
                        if (width == 1) {
                            weight = 13.333333F;
                        } else if (width == 2) {
                            weight = 26.666666F;
                        } else if (width == 3) {
                            weight = 37.333332F;
                        } else if (width == 4) {
                            weight = 56.0F;
                        }
                        drawArrow(canvas, x1, y1, x2, y2, linePaint, strokeThinWidth * weight);
                        break;
                    }
                    case CwPageStateMsg.GeoType.GEO_TYPE_OVAL:
                        // The float overload of drawOval exists from API 21; older versions need a
                        // RectF.
                        if (Build.VERSION.SDK_INT >= 21) {
                            canvas.drawOval(x1, y1, x2, y2, linePaint);
                            break;
                        }
                        canvas.drawOval(new RectF(x1, y1, x2, y2), linePaint);
                        break;
                    case CwPageStateMsg.GeoType.GEO_TYPE_RECT:
                        canvas.drawRect(x1, y1, x2, y2, linePaint);
                        break;
                    case CwPageStateMsg.GeoType.GEO_TYPE_TRIANGLE:
                        drawTriangle(canvas, x1, y1, x2, y2, linePaint);
                        break;
                    case CwPageStateMsg.GeoType.GEO_TYPE_DIAMOND:
                        drawDiamond(canvas, x1, y1, x2, y2, linePaint);
                        break;
                    default:
                        break;
                }
            } else if (objectType == CwPageStateMsg.DetailBoard.ObjectType_Geo_Other) {
                setupShapePaint(board, PenCoordinates.stdToRatio(boardWidth * 10));
                int type = board.type;
                // A polygon is closed and a polyline left open.
                if (type == CwPageStateMsg.GeoType.GEO_TYPE_POLYGON) {
                    drawPolyline(canvas, board.points, true);
                } else if (type == CwPageStateMsg.GeoType.GEO_TYPE_POLYLINE) {
                    drawPolyline(canvas, board.points, false);
                }
            }
        }
    }

    private void emitShapeEvent(int toolType, int x, int y, int action) {
        // Does nothing without a listener or for tools other than 3 to 6. On press it sends null;
        // on move and release it sends a pooled board for the listener to use.
        TouchListener listener = touchListener;
        if (listener == null) {
            return;
        }
        // 工具3~6为几何图形
        if (toolType == 3 || toolType == 4 || toolType == 5 || toolType == 6) {
            if (action == 0) {
                listener.onBoardChanged(null, action);
                return;
            }
            CwPageStateMsg.DetailBoard board = CwPageStateMsg.DetailBoard.POOLS.acquire();
            if (toolType == 3) {
                board.type = CwPageStateMsg.GeoType.GEO_TYPE_LINE;
            } else if (toolType == 4) {
                board.type = CwPageStateMsg.GeoType.GEO_TYPE_LINE_ARROW;
            } else if (toolType == 5) {
                board.type = CwPageStateMsg.GeoType.GEO_TYPE_OVAL;
            } else if (toolType == 6) {
                board.type = CwPageStateMsg.GeoType.GEO_TYPE_RECT;
            }
            int endX = clampCoord(true, edgeMargin, boardWidthCache, boardWidthCache, x);
            int endY = clampCoord(false, edgeMargin, boardHeightCache, boardHeightCache, y);
            int startX = lastTouchXScaled;
            int startY = lastTouchYScaled;
            int firstY;
            int secondY;
            // Ovals and rectangles are normalised so point1 is top-left: start (500,300) and end
            // (200,400) give x 200..500 and y 300..400. Lines and arrows keep their direction.
            if (toolType != 3 && toolType != 4) {
                if (startX > endX) {
                    int tmp = endX;
                    endX = startX;
                    startX = tmp;
                }
                if (startY <= endY) {
                    firstY = startY;
                    secondY = endY;
                } else {
                    firstY = endY;
                    secondY = startY;
                }
            } else {
                firstY = startY;
                secondY = endY;
            }
            CwPageStateMsg.GeoPoint point1 = new CwPageStateMsg.GeoPoint();
            point1.p = penDownPage;
            point1.x = startX;
            point1.y = firstY;
            board.point1 = point1;
            CwPageStateMsg.GeoPoint point2 = new CwPageStateMsg.GeoPoint();
            // Both points and the board take the pen-down page.
            int page = point2.p = penDownPage;
            point2.x = endX;
            point2.y = secondY;
            board.point2 = point2;
            board.width = 2;
            board.z = 1;
            board.object_type = CwPageStateMsg.DetailBoard.ObjectType_Geo;
            board.creator_id = selfUserId;
            board.style = 1;
            board.page = page;
            board.color = CwMessageSender.getPenColor();
            // During a move the shape gets zBase so it draws above other objects.
            if (action == 2) {
                board.z = zBase;
            }
            touchListener.onBoardChanged(board, action);
        }
    }

    private void drawPageCache(Canvas cacheCanvas, Canvas screenCanvas, CachedPage cache, int pageIndex) {
        // collectLines picks the lines to draw and, on a full redraw, erases the bitmap first.
        List<List<WritingPenEvent>> lines = collectLines(pageIndex, true, cache);
        for (List<WritingPenEvent> events : lines) {
            if (events.size() == 0) {
                continue;
            }
            boolean reliableEvent = events.get(0).action > 0;
            BoardViewState state = lineStates.get(events.get(0).getUniqueKey());
            if (state == null) {
                continue;
            }
            boolean tall = state.isTall();
            // Debug drawing keeps a line in the redraw list until its tiles are drawn; the normal
            // path drops it after drawing.
            if (debugDraw && reliableEvent && !tall) {
                drawCachedLine(events, cacheCanvas, screenCanvas, pageIndex, cache);
                continue;
            }
            drawPenCache(events, cacheCanvas, cache, pageIndex);
            cache.removeRedrawLine(events.get(0).getUniqueKey());
        }
        // Debug-build overlay: page border, line bounds with owner and size, and each event's
        // points.
        if (AppServices.isDebug() && AppServices.getService(PenDebugSwitches.class).isDrawLineBounds()) {
            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.BLACK);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2.0F);
            cacheCanvas.drawRect(0.0F, 0.0F, cacheCanvas.getWidth(), cacheCanvas.getHeight(), borderPaint);
            for (List<WritingPenEvent> events : lines) {
                BoardViewState state = lineStates.get(events.get(0).getUniqueKey());
                if (state == null) {
                    continue;
                }
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.0F);
                int topOff = state.pageIndex * getVirtualHeight() - getBoardHeight() * pageIndex;
                Rect rect = new Rect(PenCoordinates.stdToLocalX(boardPixelWidth, state.bounds.left),
                        PenCoordinates.stdToLocalY(boardPixelHeight, state.bounds.top) + topOff,
                        PenCoordinates.stdToLocalX(boardPixelWidth, state.bounds.right),
                        PenCoordinates.stdToLocalY(boardPixelHeight, state.bounds.bottom) + topOff);
                cacheCanvas.drawRect(rect, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(18.0F);
                if (CourseSession.isReplayMode()) {
                    cacheCanvas.drawText("user : " + events.get(0).srcId + " unit: " + events.get(0).uniqueId
                            + " size :" + events.size(), rect.left, rect.centerY(), paint);
                } else {
                    cacheCanvas.drawText("user : " + AppServices.getService(CourseMemberRepository.class).getMembers()
                            .get(Integer.valueOf(events.get(0).srcId)).getNickName() + " unit: "
                            + events.get(0).uniqueId + " size :" + events.size(), rect.left, rect.centerY(), paint);
                }
                for (Iterator iterator = BitmapCache.Companion.getInstance().buildSignPoints(events, this).iterator(); iterator.hasNext();) {
                    Vector2 offset = (Vector2) iterator.next();
                    AppServices.getLogger()
                            .verbose("WhiteBoardView", "id : " + events.get(0).uniqueId + " " + offset.toString());
                }
                paint.setStrokeWidth(6.0F);
                paint.setColor(Color.YELLOW);
                for (WritingPenEvent event : events) {
                    int offPage = event.page * getVirtualHeight() - getBoardHeight() * pageIndex;
                    PenCoordinates.stdToLocalX(boardPixelWidth, event.x1);
                    PenCoordinates.stdToLocalY(boardPixelHeight, event.y1);
                    cacheCanvas.drawPoint(PenCoordinates.stdToLocalX(boardPixelWidth, event.x2),
                            PenCoordinates.stdToLocalY(boardPixelHeight, event.y2) + offPage, paint);
                    cacheCanvas.drawPoint(PenCoordinates.stdToLocalX(boardWidthCache, event.x1),
                            PenCoordinates.stdToLocalY(boardHeightCache, event.y1) + offPage, paint);
                }
            }
        }
        // Clears only the full-redraw flag; lines still in redrawLines keep needsRedraw true and
        // are drawn on a later frame.
        cache.markDrawn();
        AppServices.getLogger().verbose("WhiteBoardView",
                String.format("drawPagePenCache finish draw page %d  , left %d  remain to draw , first : %d",
                        Integer.valueOf(pageIndex), Integer.valueOf(cache.redrawLines.size()),
                        Long.valueOf(cache.redrawLines.size() > 0 ? cache.redrawLines.get(0).longValue() >> 32 : 0L)));
    }

    private void drawPenPageFallback(Canvas canvas, int pageIndex) {
        // Draws every line of the page straight onto the screen canvas, without a cache bitmap.
        for (List<WritingPenEvent> line : collectLines(pageIndex, false, null)) {
            drawStrokes(line, canvas);
        }
    }

    private void drawTextBoard(Canvas canvas, CwPageStateMsg.DetailBoard board) {
        // Text wraps at the clip x when one is set, else at the board width.
        int clipX = drawClipX;
        int textWidth = clipX < 0 ? getBoardWidth() : clipX;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(WritingPenEvent.getColor(boardColorMode, board.color));
        float ratio = PenCoordinates.stdToRatio(textWidth * 10);
        textPaint.setTextSize(board.font_size * ratio);
        TextPaint paint = new TextPaint(textPaint);
        paint.setTypeface(typeface);
        // Extra line spacing is the width ratio times 10, truncated, with a 1.3 multiplier: a
        // ratio of 2 gives 20 px extra.
        float lineSpacing = (int) (ratio * 10.0F);
        StaticLayout layout = new StaticLayout(board.value, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.3F, lineSpacing, false);
        layout.draw(canvas);
        // 自己创建的文本或教师端需要回写文本尺寸
        if (board.creator_id == selfUserId || CourseSession.isTeacher()) {
            String[] lines = board.value.split("\n");
            if (lines.length > 1) {
                int maxWidth = 0;
                for (int i = 0; i < lines.length; i++) {
                    Rect rect = new Rect();
                    paint.getTextBounds(lines[i], 0, lines[i].length(), rect);
                    int right = rect.right;
                    int left = rect.left;
                    if (right - left > maxWidth) {
                        maxWidth = right - left;
                    }
                }
                board.width = (int) (maxWidth + lineSpacing * 1.3F);
                board.height = layout.getLineTop(layout.getLineCount());
            } else {
                Rect rect = new Rect();
                String value = board.value;
                paint.getTextBounds(value, 0, value.length(), rect);
                board.width = (int) (rect.right - rect.left + lineSpacing * 1.3F);
                board.height = layout.getLineTop(layout.getLineCount());
            }
        }
    }

    private void putCache(int pageIndex, CachedPage cache) {
        // Re-adding moves the page to the end of pageCacheMap, the last place to be evicted.
        pageCacheMap.put(pageIndex, cache);
    }

    private void drawPenGraph(Canvas canvas) {
        // Page maths here use the view height. When scrollY is not a multiple of it two pages
        // show: with height 1000, scrollY 2500 draws pages 2 and 3, and 2000 draws page 2 only.
        if (getVirtualHeight() < 0) {
            return;
        }
        int scrollY = getScrollY();
        int curPage = scrollY / getHeight();
        boolean needSecondPage = false;
        if (scrollY % getHeight() != 0) {
            curPage++;
            needSecondPage = true;
        }
        // Passes the line keys of the visible page and the one above to
        // RenderScheduler.cancelPending.
        prepareCacheKeys(curPage);
        long startTime = System.currentTimeMillis();
        if (needSecondPage) {
            int beforePage = curPage - 1;
            drawPenPage(canvas, beforePage);
            if (System.currentTimeMillis() - startTime > 1L) {
                AppServices.getLogger().info("WhiteBoardView",
                        "drawPenGraph page " + beforePage + " cost time " + (System.currentTimeMillis() - startTime));
            }
        }
        long pageStartTime = System.currentTimeMillis();
        drawPenPage(canvas, curPage);
        if (System.currentTimeMillis() - pageStartTime > 1L) {
            AppServices.getLogger().info("WhiteBoardView",
                    "drawPenGraph page " + curPage + " cost time " + (System.currentTimeMillis() - pageStartTime));
        }
        // Cursors are drawn last, over the lines.
        drawRemoteCursors(canvas, curPage);
    }

    private void drawStrokes(List<WritingPenEvent> events, Canvas canvas) {
        // Draws a stroke as a chain of quadratic curves: each segment runs from the previous
        // midpoint to the midpoint of (x1,y1)-(x2,y2) with (x1,y1) as control, which smooths the
        // corners.
        int boardWidth = getBoardWidth();
        int boardHeight = getBoardHeight();
        Iterator<WritingPenEvent> iterator = events.iterator();
        boolean first = true;
        int lastX = 0;
        int lastY = 0;
        while (iterator.hasNext()) {
            WritingPenEvent event = iterator.next();
            // Events of erased lines are flagged selected and are dropped from the list here.
            if (event.selected) {
                iterator.remove();
                continue;
            }
            int pageY = event.page * getVirtualHeight();
            penPaint.setColor(WritingPenEvent.getColor(boardColorMode, event.toolType));
            penPaint.setStrokeWidth(event.getStrokeWidth() * PenCoordinates.stdToRatio(boardWidth * 10));
            int xLocal = PenCoordinates.stdToLocalX(boardWidth, event.x1);
            int yLocal = PenCoordinates.stdToLocalY(boardHeight, event.y1) + pageY;
            int xLocal2 = PenCoordinates.stdToLocalX(boardWidth, event.x2);
            int yLocal2 = PenCoordinates.stdToLocalY(boardHeight, event.y2) + pageY;
            strokePath.reset();
            if (first) {
                lastX = xLocal;
                lastY = yLocal;
            }
            strokePath.moveTo(lastX, lastY);
            canvas.drawPoint(lastX, lastY, textPaint);
            lastX = (xLocal2 + xLocal) / 2;
            lastY = (yLocal2 + yLocal) / 2;
            strokePath.quadTo(xLocal, yLocal, lastX, lastY);
            canvas.drawPath(strokePath, penPaint);
            first = false;
        }
    }

    private void drawPenPage(Canvas canvas, int pageIndex) {
        // The screen gets live lines first, then the page's cache bitmap.
        AppServices.getLogger().verbose("WhiteBoardView", "drawPenPage page " + pageIndex + " is scroll " + scrollHelper.isScrolling());
        if (!drawEnabled) {
            drawPenPageFallback(canvas, pageIndex);
            return;
        }
        drawPageEvents(canvas, pageIndex);
        drawMatrix.reset();
        CachedPage cachedPage = takeCache(pageIndex);
        // A cache with nothing to redraw is drawn as it is. The matrix shifts up by topOffset,
        // scales by scaleFactor and moves down to the page top; page 2 with board height 1000
        // lands at y 2000.
        if (cachedPage != null && !cachedPage.needsRedraw()) {
            canvas.save();
            drawMatrix.postTranslate(0.0F, -topOffset);
            drawMatrix.postScale(scaleFactor, scaleFactor);
            drawMatrix.postTranslate(0.0F, getBoardHeight() * pageIndex);
            canvas.concat(drawMatrix);
            canvas.drawBitmap(cachedPage.getBitmap(), 0.0F, 0.0F, null);
            putCache(pageIndex, cachedPage);
            canvas.restore();
            return;
        }
        // No cache for this page: a new or evicted one is used, and if none can be had rendering
        // is turned off and the page is drawn directly.
        if (cachedPage == null) {
            cachedPage = obtainCacheState();
            if (cachedPage != null) {
                cachedPage.reset();
            } else {
                disableRendering();
            }
        }
        if (cachedPage == null) {
            drawPenPageFallback(canvas, pageIndex);
            return;
        }
        pageCacheCanvas.setBitmap(cachedPage.getBitmap());
        // Offsets drawing by topOffset into the bitmap's margin.
        pageCacheCanvas.translate(0.0F, topOffset);
        pageCacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawPageCache(pageCacheCanvas, canvas, cachedPage, pageIndex);
        // Detached so the shared canvas holds no page bitmap between frames.
        pageCacheCanvas.setBitmap(null);
        putCache(pageIndex, cachedPage);
        canvas.save();
        drawMatrix.postTranslate(0.0F, -topOffset);
        drawMatrix.postScale(scaleFactor, scaleFactor);
        drawMatrix.postTranslate(0.0F, pageIndex * getBoardHeight());
        canvas.concat(drawMatrix);
        canvas.drawBitmap(cachedPage.getBitmap(), 0.0F, 0.0F, null);
        canvas.restore();
    }

    private void recomputeScale() {
        // Cache bitmaps are capped at 2560 px wide. A 3200x1800 board gives 2560x1440, scaleFactor
        // 1.25 and strokeUnit 1.6; 1920x1080 keeps its size with scale 1 and stroke 2.
        int boardWidth = getBoardWidth();
        int boardHeight = getBoardHeight();
        // 缓存位图宽度最多2560像素
        int pixelWidth = 2560;
        int pixelHeight;
        if (boardWidth > 2560 && !debugDraw) {
            pixelHeight = boardHeight * 2560 / boardWidth;
        } else {
            pixelWidth = boardWidth;
            pixelHeight = boardHeight;
        }
        if (boardHeight != getBoardHeight()) {
            topOffset = 0;
        }
        boardPixelWidth = pixelWidth;
        boardPixelHeight = pixelHeight;
        scaleFactor = (float) boardWidth / pixelWidth;
        strokeUnit = 2.0F / scaleFactor;
        penPaint.setStrokeWidth(strokeUnit);
        // The index is rebuilt for the new size and cached pages are dropped from the map, so
        // every page redraws.
        lineIndex.rebuild(linesById);
        pageCacheMap.clear();
    }

    private void drawPolyline(Canvas canvas, List<CwPageStateMsg.GeoPoint> points, boolean closed) {
        // Each point carries its own page offset; only a closed path with more than two points is
        // closed.
        if (points != null && !points.isEmpty()) {
            int boardWidth = getBoardWidth();
            int boardHeight = getBoardHeight();
            strokePath.reset();
            for (int i = 0; i < points.size(); i++) {
                CwPageStateMsg.GeoPoint point = points.get(i);
                int x = PenCoordinates.stdToLocalX(boardWidth, point.x);
                int y = PenCoordinates.stdToLocalY(boardHeight, point.y) + point.p * getVirtualHeight();
                if (i == 0) {
                    strokePath.moveTo(x, y);
                } else {
                    strokePath.lineTo(x, y);
                }
            }
            if (closed && points.size() > 2) {
                strokePath.close();
            }
            canvas.drawPath(strokePath, linePaint);
        }
    }

    private void scheduleEventHandling() {
        // Remove then post keeps a single pending run however often it is called.
        uiHandler.removeCallbacks(handleEventsRunnable);
        uiHandler.post(handleEventsRunnable);
    }

    private void setupShapePaint(CwPageStateMsg.DetailBoard board, float strokeThinWidth) {
        // Reset clears the previous shape's dash effect, so only style 2 is dashed, with equal
        // dash and gap.
        linePaint.reset();
        linePaint.setColor(WritingPenEvent.getColor(boardColorMode, board.color));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(board.getWidth() * strokeThinWidth);
        // 虚线样式
        if (board.style == 2) {
            DashPathEffect effect = dashEffect = new DashPathEffect(new float[]{board.getDashWidth() * strokeThinWidth,
                    board.getDashWidth() * strokeThinWidth}, 0.0F);
            linePaint.setPathEffect(effect);
        }
    }

    private void eraseShapesAt(int x, int y) {
        // Does nothing for a logged-out user.
        if (!UserLiveData.Companion.getInstance().isLoggedIn()) {
            return;
        }
        CourseSession.getSelfUid();
        List<BoardViewState> lines = new ArrayList<>();
        // Lines the user may edit whose bounds meet the hit square are collected first and removed
        // after the loop, since lineStates cannot change while it is iterated.
        for (BoardViewState state : lineStates.values()) {
            if (CourseSession.canDrawOnBoard(state.creatorId, this) && state.bounds != null && isLineInView(state, x, y)) {
                // With no listener the pass stops and nothing is removed.
                if (touchListener == null) {
                    return;
                }
                lines.add(state);
            }
        }
        // Only the lineStates entry is removed here; linesById is left as it is.
        for (BoardViewState line : lines) {
            lineStates.remove(Long.valueOf(line.lineKey));
            touchListener.onLineRemoved(line.lineKey);
        }
        lines.clear();
    }

    private void initHitPoints() {
        hitPoints.put(0, new Point(0, 0));
        hitPoints.put(1, new Point(0, 0));
    }

    private void eraseNearObjects(int x, int y) {
        // Objects from pages 0 to the current page plus one are merged into one map, so a shape
        // just below the view can be erased too.
        Map<Integer, CwPageStateMsg.DetailBoard> nearObjMap = new HashMap<>();
        for (int page = getCurPage() + 1; page >= 0; page--) {
            Map<Integer, CwPageStateMsg.DetailBoard> pageMap = pageObjects.get(page);
            if (pageMap != null) {
                nearObjMap.putAll(pageMap);
            }
        }
        if (nearObjMap.isEmpty()) {
            return;
        }
        VideoLog.logInfo("WhiteBoardView", "eraseShapeMoveToDelete nearObjMap size :" + nearObjMap.size());
        for (CwPageStateMsg.DetailBoard board : nearObjMap.values()) {
            // Images are never erased this way.
            if (board.object_type == CwPageStateMsg.DetailBoard.ObjectType_Image) {
                continue;
            }
            int hit = (int) dragHelper.hitTest(new DraggableDetailBoard(board, this), x, y);
            if (hit != DragConstants.NONE && CourseSession.canDrawOnBoard(board.creator_id, this)) {
                // Removed locally only after the SDK's deleteObject returns 0.
                int ret = WenbaYoukeSdk.getInstance().deleteObject(board.getKey());
                VideoLog.logInfo("WhiteBoardView",
                        "eraseShapeMoveToDelete id :" + hit + " ret:" + ret + " createid:" + board.creator_id);
                if (ret == 0) {
                    removeObject(board.object_id);
                }
            }
        }
    }

    /**
     * @param fromCache 是否按页缓存收集；全量重绘时先清空缓存位图
     */
    private List<List<WritingPenEvent>> collectLines(int pageIndex, boolean fromCache, CachedPage cache) {
        // The list holds line keys from the cache or the index, then keys of recently appended
        // events on this page. Only valid lines with state are returned, and a line whose state
        // changed against stdVirtualHeight has its bounds rebuilt first.
        List<WritingPenEvent> matched = new ArrayList<>();
        List<Long> lineIds = new ArrayList<>();
        if (fromCache) {
            Collection<Long> ids;
            // A full redraw erases the bitmap and queues every line of the page; otherwise only
            // the queued lines are drawn.
            if (cache.isFullRedraw()) {
                cache.getBitmap().eraseColor(0);
                ids = lineIndex.getIdsForPage(pageIndex);
                cache.redrawLines.addAll(ids);
                AppServices.getLogger().verbose("WhiteBoardView", "getDrawLines eraseColor page :" + pageIndex);
            } else {
                ids = cache.getRedrawLines();
            }
            if (ids != null) {
                lineIds.addAll(ids);
            }
        } else {
            Set<Long> ids = lineIndex.getIdsForPage(pageIndex);
            if (ids != null) {
                lineIds.addAll(ids);
            }
        }
        for (WritingPenEvent event : recentEvents) {
            if (event.getStdPage(stdVirtualHeight) == pageIndex) {
                matched.add(event);
            }
        }
        for (WritingPenEvent event : matched) {
            long key = event.getUniqueKey();
            if (!lineIds.contains(key)) {
                lineIds.add(Long.valueOf(key));
            }
        }
        matched.clear();
        List<List<WritingPenEvent>> drawLines = new ArrayList<>();
        for (Long key : lineIds) {
            List<WritingPenEvent> events = linesById.get(key);
            if (events != null && PenLineUtils.isValid(events)) {
                BoardViewState state = lineStates.get(key);
                if (state == null) {
                    continue;
                }
                drawLines.add(events);
                if (state.checkChanged(stdVirtualHeight)) {
                    refreshLine(key);
                }
            }
        }
        AppServices.getLogger().verbose("WhiteBoardView", "drawPenPage  line  size :" + drawLines.size());
        return drawLines;
    }

    private Bitmap getPenBitmap(int color) {
        // Chooses the cursor icon by the colour after colour-mode mapping; any colour not listed
        // gets the red icon.
        switch (WritingPenEvent.getColor(boardColorMode, color)) {
            case -14868960:
                return penBlackBitmap;
            case -13401601:
                return penBlueBitmap;
            case -12010190:
                return penGreenBitmap;
            case -6018614:
                return penPurpleBitmap;
            case -2565928:
                return penWhiteBitmap;
            case -1297328:
                return penRedBitmap;
            case -30841:
                return penPinkBitmap;
            case -13311:
                return penYellowBitmap;
            default:
                return penRedBitmap;
        }
    }

    private CachedPage takeCache(int pageIndex) {
        // Removed while the page is drawn; drawPenPage puts it back with putCache, which also
        // moves it to the end of the eviction order.
        return pageCacheMap.remove(Integer.valueOf(pageIndex));
    }

    /**
     * 将坐标限制在[min, max]内后转换为标准坐标
     */
    private int clampCoord(boolean horizontal, int min, int max, int size, int coord) {
        // Raises coord to min, then caps it at max, then converts against size. With min 4 and max
        // 996, -10 gives 4, 1200 gives 996 and 500 stays 500.
        if (coord >= min) {
            min = coord;
        }
        if (min <= max) {
            max = min;
        }
        if (horizontal) {
            return PenCoordinates.localToStdX(size, max);
        }
        return PenCoordinates.localToStdY(size, max);
    }

    private void handleStateEvent(PointerPenEvent event) {
        // Acts only with a media listener and the media board enabled; an active pointer state
        // removes that sender's pen cursor.
        if (boardListener != null && mediaEnabled) {
            updateStateFlags(event);
            boardListener.setBoardSize(getBoardWidth(), getBoardHeight(), getVirtualHeight());
            boardListener.setEnabled(stateFlag, event);
            if (stateFlag) {
                remoteCursors.remove(Integer.valueOf(event.srcId));
                invalidate();
            }
        }
    }

    private Integer findObjectAt(float x, float y) {
        // Works in scrolled content coordinates. Returns -1 when no rect matches; with overlapping
        // rects the first one in map order wins.
        float scrolledY = y + getScrollY();
        for (Map.Entry<Integer, RectF> entry : objectViewRects.entrySet()) {
            RectF value = entry.getValue();
            if (value != null && value.contains(x, scrolledY)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    private void refreshLine(long key) {
        // Rebuilds the line's bounds from all its events, then updates the index for the new rect.
        List<WritingPenEvent> events = linesById.get(key);
        BoardViewState state = lineStates.get(key);
        if (events == null) {
            return;
        }
        if (state == null) {
            return;
        }
        state.bounds = null;
        for (WritingPenEvent event : events) {
            extendLineBounds(state, event.x1, event.x2, event.y1, event.y2, event.page);
        }
        lineIndex.updateForRect(state);
    }

    private void loadImage(CwPageStateMsg.DetailBoard board, int width, int height) {
        // Skipped once the Activity is finishing, so no load starts for a closing screen.
        if (((Activity) getContext()).isFinishing()) {
            return;
        }
        // Zero sizes become 1 so the override size stays valid.
        if (width == 0) {
            width = 1;
        }
        if (height == 0) {
            height = 1;
        }
        int maxHeight = Math.max(getBoardHeight(), 1440);
        int maxWidth = Math.max(getBoardWidth(), 1920);
        // The longer side is divided down by an integer factor: 4000x2000 against a maxWidth of
        // 1920 gives 4000 / 1920 = 2, so height 1000 and width 1920.
        if (width > height) {
            if (width > maxWidth) {
                height /= width / maxWidth;
                width = maxWidth;
            }
        } else if (height > maxHeight) {
            width /= height / maxHeight;
            height = maxHeight;
        }
        RequestBuilder<Bitmap> builder = Glide.with(getContext()).asBitmap();
        // On low-end devices RGB_565 decoding uses two bytes per pixel instead of four.
        if (CompatUtils.INSTANCE.isLowEnd()) {
            builder.format(DecodeFormat.PREFER_RGB_565);
        }
        // No disk cache, and submit() loads without a view target; the listener stores the bitmap
        // itself.
        builder.override(width, height).load(board.path)
                .diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                            boolean isFirstResource) {
                        // A result that is 1 px wide or high is ignored and the loading text
                        // stays.
                        if (resource.getWidth() != 1 && resource.getHeight() != 1) {
                            board.image = resource;
                            postInvalidate();
                        }
                        // Returning false lets Glide finish the request as usual.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        VideoLog.logWarn("WhiteBoardView", "loadImageIfNeed(), found a error: " + (e != null ? e.getMessage() : ""));
                        if (e != null) {
                            ExceptionUtils.log(e);
                        }
                        return false;
                    }
                }).submit();
    }

    private void notifyMediaBoard(CwPageStateMsg.DetailBoard board) {
        // The board size is sent before the object so the media layer can place it.
        MediaBoardListener listener = boardListener;
        if (listener != null) {
            listener.setBoardSize(getBoardWidth(), getBoardHeight(), getVirtualHeight());
            boardListener.showBoard(board);
        }
    }

    /**
     * 用新的线段扩展线条的包围盒，跨页时以线条所在的页为基准
     */
    private BoardViewState extendLineBounds(BoardViewState state, int left, int right, int top, int bottom, int page) {
        // Nothing changes while stdVirtualHeight is negative. Parameters are x1, x2, y1, y2 and
        // are put in order. Example with stdHeight 1000: bounds 100..300 on page 2 plus a segment
        // at 900..950 on page 1 shift to 1100..1300 on page 1, so the union is 900..1300.
        Rect current = state.bounds;
        int stdHeight = stdVirtualHeight;
        if (stdHeight < 0) {
            return state;
        }
        state.setStdHeight(stdHeight);
        state.setDirty(false);
        if (current == null) {
            if (left > right) {
                int tmp = right;
                right = left;
                left = tmp;
            }
            if (top > bottom) {
                int tmp = bottom;
                bottom = top;
                top = tmp;
            }
            state.bounds = new Rect(left, top, right, bottom);
            state.pageIndex = page;
            // flags mirrors the base page of the line.
            state.flags = page;
            return state;
        }
        int statePage = state.pageIndex;
        if (page < statePage) {
            int height = stdVirtualHeight;
            current.bottom += height * (statePage - page);
            current.top += height * (statePage - page);
            statePage = page;
            state.pageIndex = statePage;
            state.flags = statePage;
        } else if (page > statePage) {
            int height = stdVirtualHeight;
            top += (page - statePage) * height;
            bottom += height * (page - statePage);
        }
        if (left > right) {
            int tmp = right;
            right = left;
            left = tmp;
        }
        if (top > bottom) {
            int tmp = bottom;
            bottom = top;
            top = tmp;
        }
        if (current.left > left) {
            current.left = left;
        }
        if (current.right < right) {
            current.right = right;
        }
        if (current.top > top) {
            current.top = top;
        }
        if (current.bottom < bottom) {
            current.bottom = bottom;
        }
        state.bounds = current;
        return state;
    }

    private void removeLine(ErasePenEvent event) {
        // Both maps lose the line first. With no events yet, the erase is parked in pendingLines.
        List<WritingPenEvent> events = linesById.remove(Long.valueOf(event.uniqueId));
        lineStates.remove(Long.valueOf(event.uniqueId));
        if (events == null) {
            // 擦除先于笔迹到达，等笔迹到达时丢弃
            pendingLines.add(event);
            return;
        }
        Set<Integer> changedPages = new HashSet<>();
        Iterator<WritingPenEvent> iterator = events.iterator();
        // Flagged events are dropped by drawStrokes on the next direct draw.
        while (iterator.hasNext()) {
            iterator.next().selected = true;
        }
        // Pages are read before deleteId drops the line from the index.
        Set<Integer> pages = lineIndex.getPagesForId(event.uniqueId);
        lineIndex.deleteId(event.uniqueId);
        changedPages.addAll(pages);
        if (debugDraw) {
            PenLineCache lineCache = penCacheManager.getLineCache(event.uniqueId);
            if (lineCache != null) {
                BitmapCache.Companion.getInstance().setPenSign(event.uniqueId, lineCache.getSignPoints());
            }
        }
        // Every cached page that held the line is redrawn in full.
        for (Integer page : changedPages) {
            if (pageCacheMap.containsKey(page)) {
                pageCacheMap.get(page).activateRedraw();
            }
        }
    }

    private void handleCursorEvent(LegacyPenEvent event) {
        // -2/-2 hides cursors. Other cursors show for one second from the latest one; in answer
        // mode only the user's own count.
        if (event.x == -2 && event.y == -2) {
            cursorsShown = false;
        } else {
            if (myAnswer && event.srcId != selfUserId) {
                return;
            }
            cursorsShown = true;
            uiHandler.removeCallbacks(hideCursorsRunnable);
            uiHandler.postDelayed(hideCursorsRunnable, 1000L);
        }
    }

    private void processPenQueue() {
        // With no size yet events stay queued, and onDraw schedules another run while the queue is
        // not empty.
        if (getBoardWidth() != 0 && getBoardHeight() != 0) {
            boolean ownEventHandled = false;
            long start = System.currentTimeMillis();
            while (true) {
                PenEvent event = eventQueue.poll();
                if (event == null) {
                    break;
                }
                int msgType = event.getMsgType();
                // Types: 1 pointer state, 65280 cursor, 11 writing and 12 erase; other types are
                // polled and dropped.
                if (msgType == 1) {
                    handleStateEvent(event.cast(PointerPenEvent.class));
                } else if (msgType == 65280) {
                    handleCursorEvent(event.cast(LegacyPenEvent.class));
                    if (myAnswer && !ownEventHandled && event.srcId == selfUserId) {
                        ownEventHandled = true;
                    }
                } else if (msgType == 11) {
                    addPenEvent(event.cast(WritingPenEvent.class));
                    if (myAnswer && !ownEventHandled && event.srcId == selfUserId) {
                        ownEventHandled = true;
                    }
                } else if (msgType == 12) {
                    clearTime = 0L;
                    removeLine(event.cast(ErasePenEvent.class));
                    if (myAnswer && !ownEventHandled && event.srcId == selfUserId) {
                        ownEventHandled = true;
                    }
                }
                // 单次最多处理5毫秒，剩余事件留到下一帧
                if (System.currentTimeMillis() - start >= 5L) {
                    AppServices.getLogger().verbose("WhiteBoardView", "handlePenEvent  cost too much time");
                    break;
                }
            }
            // In answer mode a slice with none of the user's own events does not redraw.
            if (myAnswer && !ownEventHandled) {
                return;
            }
            postInvalidate();
        }
    }

    private void updateStateFlags(PointerPenEvent event) {
        int x = event.x;
        // -1/-1 turns the state on, -2/-2 off; real coordinates turn it on and are kept in
        // lastEvent.
        if (x == -1 && event.y == -1) {
            stateFlag = true;
        } else if (x == -2 && event.y == -2) {
            stateFlag = false;
        } else {
            stateFlag = true;
            lastEvent = event;
        }
    }

    private void addPenEvent(WritingPenEvent event) {
        // Stored under its line key and drawn from there; the parent is cast to PenLayer, so this
        // view has to sit inside one.
        if (consumeIfFlagged(event)) {
            return;
        }
        long key = event.getUniqueKey();
        // An erase that arrived before its line is stored in pendingLines. Every writing event
        // with the same id is discarded.
        Iterator<ErasePenEvent> iterator = pendingLines.iterator();
        // A line erased before it arrived is dropped event by event.
        while (iterator.hasNext()) {
            if (iterator.next().uniqueId == key) {
                return;
            }
        }
        if (!linesById.containsKey(key)) {
            linesById.put(key, new ArrayList<>());
            lineStates.put(key, new BoardViewState(event.page, event.srcId, event.page, null, key));
        }
        linesById.get(key).add(event);
        // count is the event's index within its line.
        event.count = linesById.get(key).size() - 1;
        lineStates.put(key, extendLineBounds(lineStates.get(key), event.x1, event.x2, event.y1, event.y2, event.page));
        penCacheManager.updateLine(event.getUniqueKey(), linesById.get(event.getUniqueKey()), lineStates.get(event.getUniqueKey()));
        lineIndex.addEvent(event);
        lineIndex.updateForRect(lineStates.get(key));
        ((PenLayer) getParent()).onPenLineChanged(event.getUniqueKey(), lineStates.get(event.getUniqueKey()),
                linesById.get(event.getUniqueKey()));
        // Goes to indexLine through the overridable hook.
        onPenEventAdded(event);
    }

    private boolean consumeIfFlagged(WritingPenEvent event) {
        // The cursor is updated even for events that are then dropped. penType 6 has bit 2 set and
        // is dropped; penType 4, used by createTouchEvent, is kept.
        updateRemoteCursor(event);
        return (event.penType & 2) == 2;
    }

    private String objectHashString() {
        return "0x" + Integer.toHexString(hashCode());
    }

    private void computeLayoutSize() {
        // Five sixths of the screen height at 16:9: a 1080 px screen gives 900 x 1600.
        layoutWidth = (int) ((layoutHeight = ScreenUtils.getScreenSize().y * 5 / 6) * 16.0F / 9.0F);
    }

    private int getCtrlOffset() {
        // Page part plus in-page part: page 2, virtualHeight 1000, value 5400 and board height
        // 1000 give 2000 + 5400 * 1000 / 10800 = 2500. -1 means nothing is requested.
        int offset;
        if (ctrlPageIdx >= 0) {
            offset = ctrlPageIdx * getVirtualHeight();
        } else {
            offset = -1;
        }
        if (ctrlOffsetValue >= 0) {
            if (offset < 0) {
                offset = ctrlOffsetValue * getBoardHeight() / 10800;
            } else {
                offset += ctrlOffsetValue * getBoardHeight() / 10800;
            }
        }
        return offset;
    }

    private int getMaxScrollY() {
        // Last page from the hint, or the highest page holding strokes if that is higher: hint 50
        // and strokes up to page 60 with virtualHeight 1000 give 60000.
        int result = maxPageHint;
        if (result > 0) {
            result--;
        } else {
            result = 0;
        }
        for (Integer page : pendingByPage.keySet()) {
            if (page.intValue() > result) {
                result = page;
            }
        }
        return result * getVirtualHeight();
    }

    private void initPaints(Context context) {
        eventQueue = new ConcurrentLinkedQueue<>();
        penPaint = new Paint();
        penPaint.setARGB(241, 86, 86, 86);
        penPaint.setStrokeWidth(2.0F);
        penPaint.setAntiAlias(true);
        penPaint.setFilterBitmap(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint = new Paint();
        // Text and loading paints copy the pen paint, then fill.
        textPaint = new Paint(penPaint);
        textPaint.setStyle(Paint.Style.FILL);
        loadingPaint = new Paint(penPaint);
        loadingPaint.setStyle(Paint.Style.FILL);
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(context.getResources().getColor(com.huomiao.ameeting.R.color.theme_blue));
        dashPaint.setStrokeWidth(2.0F);
        // Dash and gap of 8 dp each.
        int dash = DensityUtils.dp2px(8.0F);
        float dashLength = dash;
        DashPathEffect effect = new DashPathEffect(new float[]{dashLength, dashLength}, 0.0F);
        dashPaint.setPathEffect(effect);
        typeface = FontUtils.getTypeface(getContext());
        dragHelper = new DragHelper(this);
        gestureHelper = new TouchEventBuffer();
    }

    private boolean isLineInView(BoardViewState state, int x, int y) {
        // The hit square has its top-left corner at the touch point in scrolled coordinates; line
        // bounds are converted with the touch sizes and moved down by the line's page offset.
        int page = state.pageIndex;
        int scrolledY = y + getScrollY();
        int pageY = page * getVirtualHeight();
        Rect touchRect = new Rect(0, 0, hitRadius, hitRadius);
        touchRect.offset(x, scrolledY);
        Rect lineRect = new Rect(PenCoordinates.stdToLocalX(boardWidthCache, state.bounds.left),
                PenCoordinates.stdToLocalY(boardHeightCache, state.bounds.top) + pageY,
                PenCoordinates.stdToLocalX(boardWidthCache, state.bounds.right),
                PenCoordinates.stdToLocalY(boardHeightCache, state.bounds.bottom) + pageY);
        return touchRect.intersects(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
    }

    private void indexBoardByPage(int page, CwPageStateMsg.DetailBoard board) {
        // A page's map is a TreeMap, ordered by id, when its first object has z >= 0, and a
        // LinkedHashMap, in insertion order, otherwise; later objects go in the same map.
        if (board.z >= 0) {
            if (!pageObjects.containsKey(page)) {
                pageObjects.put(page, new TreeMap<>());
            }
            pageObjects.get(page).put(board.objectId(), board);
        } else {
            if (!pageObjects.containsKey(page)) {
                pageObjects.put(page, new LinkedHashMap<>());
            }
            pageObjects.get(page).put(board.objectId(), board);
        }
    }

    private void finishPenCacheRedraw(long key, PenLineCache lineCache) {
        // Runs after a line cache has been built: each cached page holding the line queues it for
        // redraw, a redraw is asked for and the line cache released.
        Set<Integer> pages = lineIndex.getPagesForId(key);
        if (pages != null) {
            for (Integer page : pages) {
                CachedPage cache = pageCacheMap.get(page);
                if (cache != null) {
                    cache.addRedrawLine(key);
                }
                postInvalidate();
            }
        }
        lineCache.release();
    }

    private void prepareCacheKeys(int page) {
        // Collects line keys of a page and the page above for RenderScheduler.cancelPending.
        List<Long> keys = new ArrayList<>();
        Set<Long> currentPageKeys = lineIndex.getIdsForPage(page);
        Set<Long> upPageKeys = lineIndex.getIdsForPage(page - 1);
        if (currentPageKeys != null) {
            keys.addAll(currentPageKeys);
        }
        if (upPageKeys != null) {
            keys.addAll(upPageKeys);
        }
        RenderScheduler.cancelPending(keys);
    }

    private void drawBoardImage(Canvas canvas, CwPageStateMsg.DetailBoard board, Bitmap bitmap, Rect src, Rect dst) {
        // A drawing failure is logged with the image path and bitmap format and reported, and the
        // frame continues.
        try {
            canvas.drawBitmap(bitmap, src, dst, null);
            if (board.isDrag) {
                // A dragged object's drag rect follows where it was drawn.
                dragHelper.getLayer().updateRect(new DraggableDetailBoard(board, this), dstRect);
            }
        } catch (Exception e) {
            e.printStackTrace();
            VideoLog.logWarn("WhiteBoardView",
                    String.format(Locale.getDefault(), "image url is %s, bitmap size is %d bytes, bitmap format is %s",
                            board.path, Integer.valueOf(BitmapUtils.getByteCount(board.image)), board.image.getConfig().name()));
            CrashLogger.getInstance().report(e);
        }
    }

    private void onScrollRequested(Integer x, Integer y) {
        scrollToPosition(x, y);
    }

    private void clearBitmapCache() {
        // Recycles every page bitmap before clearing the map; used on resize, hide, destroy and
        // when allocation fails.
        if (pageCacheMap.size() == 0) {
            return;
        }
        VideoLog.logDebug("WhiteBoardView", "clearBitmapCache: " + objectHashString() + ", cache size: " + pageCacheMap.size());
        for (CachedPage cache : pageCacheMap.values()) {
            cache.getBitmap().recycle();
        }
        pageCacheMap.clear();
    }

    private void resetCtrlPage() {
        ctrlPageIdx = -1;
        ctrlOffsetValue = -1;
    }

    private void applySyncEvents(Collection<List<WritingPenEvent>> collection) {
        // Runs on the UI thread via post(). Writing events are added straight away, so a whole
        // batch costs one invalidate.
        long start = System.currentTimeMillis();
        for (List<WritingPenEvent> events : collection) {
            for (PenEvent event : events) {
                if (event instanceof WritingPenEvent) {
                    addPenEvent((WritingPenEvent) event);
                    continue;
                }
                eventQueue.add(event);
            }
        }
        invalidate();
        Logger logger = AppServices.getLogger();
        CwPageMetaMsg pageMeta = meta;
        logger.verbose("WhiteBoardView", "onSyncPenEvent board id: "
                + (pageMeta == null ? "answer_board" : (Object) Integer.valueOf(pageMeta.cw_id)) + " lines size :"
                + collection.size() + "  cost  time  " + (System.currentTimeMillis() - start));
    }

    private void applyScroll(int offset) {
        // Drops drag focus. setScrollY goes through the overridden scrollTo, so the scroll
        // callback still sees the offset.
        dragHelper.setFocusBoard(null);
        setScrollY(offset);
        if (getVirtualHeight() > 0) {
            setCurrentPage(getScrollY() / getVirtualHeight());
        } else {
            setCurrentPage(0);
        }
        MediaBoardListener listener = boardListener;
        if (listener != null) {
            listener.setBoardSize(getBoardWidth(), getBoardHeight(), getVirtualHeight());
            boardListener.setScrollY(offset);
        }
    }

    private void scrollGestureEvent(MotionEvent event) {
        scrollHelper.handleTouchEvent(event);
    }

    private void disableRendering() {
        // Page lines are then drawn directly until the view is shown again.
        drawEnabled = false;
        clearBitmapCache();
    }

    private void handleDrawTouch(MotionEvent event) {
        handleTouch(event);
    }

    private void drawArrow(Canvas canvas, float startX, float startY, float endX, float endY, Paint paint, float size) {
        // size is the arrowhead side and arrowWing its height. For (0,0) to (100,0) with size 20,
        // the base is at 82.68, the shaft stops at 91.34 and the head spans (100,0), (82.68,-10)
        // and (82.68,10).
        float arrowHalf = size / 2.0F;
        float arrowWing = (float) (Math.sqrt(3.0) * arrowHalf);
        float vX = endX - startX;
        float vY = endY - startY;
        float vLen = (float) Math.sqrt(vX * vX + vY * vY);
        float wingRatio = arrowWing / vLen;
        float baseX = endX - wingRatio * vX;
        float baseY = endY - wingRatio * vY;
        strokePath.reset();
        strokePath.moveTo(startX, startY);
        strokePath.lineTo((baseX + endX) / 2.0F, (baseY + endY) / 2.0F);
        canvas.drawPath(strokePath, paint);
        strokePath.reset();
        strokePath.moveTo(endX, endY);
        float halfRatio = arrowHalf / vLen;
        float offsetX = vY * halfRatio;
        float offsetY = halfRatio * vX;
        strokePath.lineTo(baseX + offsetX, baseY - offsetY);
        strokePath.lineTo(baseX - offsetX, baseY + offsetY);
        strokePath.close();
        // The paint stays in FILL; setupShapePaint resets it before the next shape.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(strokePath, paint);
    }

    private void loadImageBoard(CwPageStateMsg.DetailBoard board) {
        // Later media objects go straight to notifyMediaBoard.
        imageLoadedOnce = true;
        notifyMediaBoard(board);
    }

    private void drawCachedLine(List<WritingPenEvent> events, Canvas cacheCanvas, Canvas screenCanvas, int pageIndex, CachedPage cache) {
        // Debug path. Draws a finished line's cached tiles into the page bitmap, scheduling a
        // build if none exists; a finished line without a bitmap is drawn live onto the screen.
        WritingPenEvent event = events.get(0);
        long key = event.getUniqueKey();
        BoardViewState state = lineStates.get(key);
        if (state == null) {
            return;
        }
        if (event.page != pageIndex) {
            cacheCanvas.getHeight();
        }
        // Height of the cache at cache width with the view's aspect.
        int pixelHeight = boardPixelWidth * getBoardHeight() / getBoardWidth();
        PenLineCache lineCache = penCacheManager.getLineCache(key);
        if (lineCache != null) {
            boolean ended = lineCache.isEnded();
            // A line that is not the user's own live line, has fewer points than the cache minimum
            // and is not finished waits.
            if (event.flags != 1 && events.size() < BitmapCache.Companion.getMinPoints() && !ended) {
                return;
            }
            Bitmap bitmap = lineCache.getFirstBitmap();
            if (bitmap == null) {
                bitmap = BitmapCache.Companion.getInstance().getMovedBitmap(events, this);
            }
            // An unflagged line with enough points but no bitmap is marked live remote.
            if (event.flags == 0 && bitmap == null && events.size() >= BitmapCache.Companion.getMinPoints() && !ended) {
                event.flags = 2;
            }
            if (bitmap == null && ended) {
                int flags = event.flags;
                if (flags != 2 && flags != 1) {
                    scheduleCacheRender(key, lineCache, pageIndex);
                }
            }
            // Tiles are drawn only once the cache has stopped drawing; each tile is scaled by
            // 1/scaleFactor and moved down one board height per index.
            if (bitmap != null && !lineCache.getDrawing().get() && ended) {
                PenLineCache.Companion.removeId(key);
                int pageCount = lineCache.getCachedPageCount();
                float offsetY = PenCoordinates.localToRatioY(pixelHeight, state.pageIndex * stdVirtualHeight - pageIndex * 10800);
                for (int i = 0; i < pageCount; i++) {
                    Bitmap tile = BitmapCache.Companion.getInstance().getBitmap(key, i);
                    if (tile != null) {
                        Rect src = new Rect(0, 0, tile.getWidth(), tile.getHeight());
                        RectF dst = new RectF(0.0F, 0.0F, tile.getWidth() / scaleFactor, tile.getHeight() / scaleFactor);
                        dst.offset(lineCache.getOffsetX() / scaleFactor,
                                lineCache.getOffsetY() / scaleFactor + getBoardHeight() * i + offsetY);
                        cacheCanvas.drawBitmap(tile, src, dst, penPaint);
                        cache.removeRedrawLine(key);
                    }
                }
                return;
            }
            if (ended && bitmap == null) {
                AppServices.getLogger().debug("WhiteBoardView",
                        String.format("drawBiFeng  in time has no cache  id : %d  has done :" + lineCache.isEnded(),
                                Long.valueOf(key >> 32)));
                lineCache.drawPageBitmap(screenCanvas, true, pageIndex, boardPixelWidth);
            }
        }
    }

    private void scheduleCacheRender(long key, PenLineCache lineCache, int pageIndex) {
        // Builds the line's cache through RenderScheduler, then queues it for redraw with
        // finishPenCacheRedraw.
        RenderScheduler.schedule(key, () -> lineCache.buildCache(), () -> finishPenCacheRedraw(key, lineCache));
    }

    private void updateImage(int page, CwPageStateMsg.DetailBoard previous, CwPageStateMsg.DetailBoard board) {
        // Non-image objects load nothing.
        if (board.object_type != CwPageStateMsg.DetailBoard.ObjectType_Image) {
            return;
        }
        // With the same path the decoded bitmap is reused, not fetched again.
        if (previous != null && previous.path.equals(board.path)) {
            Bitmap image = previous.image;
            if (image != null) {
                board.image = image;
                return;
            }
        }
        if (getContext() != null) {
            int width;
            int height;
            // Decode size is the object's standard size in view pixels, or in the screen-based
            // layout size before layout.
            if (getBoardWidth() > 0 && getBoardHeight() > 0) {
                width = PenCoordinates.stdToLocalX(getBoardWidth(), board.width);
                height = PenCoordinates.stdToLocalY(getBoardHeight(), board.height);
            } else {
                width = PenCoordinates.stdToLocalX(layoutWidth, board.width);
                height = PenCoordinates.stdToLocalY(layoutHeight, board.height);
            }
            loadImage(board, width, height);
        }
    }

    private void drawPenCache(List<WritingPenEvent> events, Canvas canvas, CachedPage cache, int pageIndex) {
        PenLineCache lineCache = penCacheManager.getLineCache(events.get(0).getUniqueKey());
        int pixelWidth = boardPixelWidth;
        // Cache height at cache width with the view's aspect: a 1600x900 view with a 1600 px cache
        // gives 900.
        int pixelHeight = getBoardHeight() * pixelWidth / getBoardWidth();
        lineCache.drawPage(cache.isFullRedraw(), pageIndex, pixelWidth, pixelHeight, penPaint, strokePath, canvas);
    }

    private String memoryInfo() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long mb = 1048576;
        return String.format("max/total/free(MB): %d/%d/%d", maxMemory / mb, totalMemory / mb, freeMemory / mb);
    }

    private void drawDiamond(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        // Vertices at the centres of the box's four sides.
        Path diamond = new Path();
        float midX = (right - left) / 2.0F + left;
        diamond.moveTo(midX, top);
        float midY = top + (bottom - top) / 2.0F;
        diamond.lineTo(left, midY);
        diamond.lineTo(midX, bottom);
        diamond.lineTo(right, midY);
        diamond.close();
        canvas.drawPath(diamond, paint);
    }

    private void mergeBoards(List<CwPageStateMsg.DetailBoard> list, Map<Integer, CwPageStateMsg.DetailBoard> map) {
        // Deleted objects leave their page map and go back to the pool here. An object already in
        // the list is logged and skipped, so one indexed on two nearby pages is drawn once.
        if (map == null) {
            return;
        }
        Iterator<CwPageStateMsg.DetailBoard> iterator = map.values().iterator();
        while (iterator.hasNext()) {
            CwPageStateMsg.DetailBoard board = iterator.next();
            if (board.deleted) {
                if (myAnswer) {
                    objectViewRects.remove(board.object_id);
                }
                CwPageStateMsg.DetailBoard.POOLS.release(board);
                iterator.remove();
                continue;
            }
            if (!kotlin.collections.CollectionsKt.any(list, new SameBoardPredicate(board))) {
                list.add(board);
                continue;
            }
            AppServices.getReportLogger().verbose("WhiteBoardView",
                    " merge error  when drawPageElemObj found  duplicate DetailBoard" + board.object_id);
        }
    }

    public void enqueueEvent(PenEvent event) {
        if (event instanceof WritingPenEvent) {
            WritingPenEvent writingPenEvent = (WritingPenEvent) event;
        } else {
            boolean isErase = event instanceof ErasePenEvent;
            // An erase arriving while a sync loads the lines waits for onSyncDone.
            if (isErase && syncStartTime >= 0L) {
                pendingErasures.add((ErasePenEvent) event);
                return;
            }
        }
        event.getMsgType();
        // Any queued event turns cursor updates back on.
        syncing = false;
        eventQueue.offer(event);
        scheduleEventHandling();
    }

    public void onSyncDone() {
        // Held erasures follow the synced lines, and the sync timer is reset.
        syncing = true;
        syncDone = true;
        for (PenEvent event : pendingErasures) {
            eventQueue.offer(event);
        }
        pendingErasures.clear();
        scheduleEventHandling();
        CwPageMetaMsg pageMeta = meta;
        VideoLog.logWarn("WhiteBoardView", Thread.currentThread().getName() + "-whiteboard-onSyncDoneEvent cwid:"
                + (pageMeta == null ? "answer_board" : (Object) Integer.valueOf(pageMeta.cw_id)) + "cost :"
                + (System.currentTimeMillis() - syncStartTime));
        syncStartTime = -1L;
    }

    public void onSyncPenEvents(Collection<List<WritingPenEvent>> collection) {
        // Cursor updates stop for the sync, and only the first batch starts the timer.
        syncing = true;
        if (syncStartTime < 0L) {
            syncStartTime = System.currentTimeMillis();
            CwPageMetaMsg pageMeta = meta;
            VideoLog.logWarn("WhiteBoardView", Thread.currentThread().getName() + "-whiteboard-onSyncPenEvent  cwid:"
                    + (pageMeta == null ? "answer_board" : (Object) Integer.valueOf(pageMeta.cw_id)) + "  begin");
        }
        // Applied on the UI thread, where the line maps are used.
        post(() -> applySyncEvents(collection));
    }

    protected void onPenEventAdded(WritingPenEvent event) {
        // Subclasses can change how an added event is indexed by page.
        indexLine(event.page, event);
    }

    public void onPenEventsAppended(List<WritingPenEvent> events) {
        // Events are kept in recentEvents for collectLines and the index gets their pages for the
        // last key. The visible page and the next one are redrawn in full.
        Set<Integer> changedPages = new LinkedHashSet<>();
        long changedId = 0L;
        for (WritingPenEvent event : events) {
            if (!recentEvents.contains(event)) {
                recentEvents.add(event);
            }
            changedId = event.getUniqueKey();
            int page = event.getStdPage(stdVirtualHeight);
            if (!changedPages.contains(page)) {
                changedPages.add(page);
            }
        }
        lineIndex.updatePages(changedId, changedPages);
        int page = getScrollY() / getHeight();
        int nextPage = page + 1;
        if (pageCacheMap.containsKey(nextPage)) {
            pageCacheMap.get(nextPage).activateRedraw();
        }
        if (pageCacheMap.containsKey(page)) {
            pageCacheMap.get(page).activateRedraw();
        }
    }

    public void removeObject(int id) {
        // A known object is dropped from the drag layer and marked deleted; its page map drops it
        // on the next draw. Unknown ids go to the media board.
        CwPageStateMsg.DetailBoard board = objIdMap.remove(Integer.valueOf(id));
        if (board != null) {
            dragHelper.getLayer().remove(new DraggableDetailBoard(board, this));
            board.deleted = true;
            postInvalidate();
        } else {
            MediaBoardListener listener = boardListener;
            if (listener != null) {
                listener.removeBoard(id);
            }
        }
    }

    /**
     * A cursor not updated for 500 ms is removed and returned to the pool after the loop, since
     * the map cannot be changed while it is being iterated. Only cursors within one page of
     * pageIndex are drawn. The own cursor is drawn only in replay mode, and none are drawn while
     * cursorsShown is false.
     */
    protected void drawRemoteCursors(Canvas canvas, int pageIndex) {
        // Expired cursors are gathered first and removed after the loop.
        List<LegacyPenEvent> expired = new ArrayList<>();
        for (LegacyPenEvent cursor : remoteCursors.values()) {
            if (System.currentTimeMillis() - cursor.timestamp > 500L) {
                expired.add(cursor);
                continue;
            }
            if (cursor.srcId == selfUserId && !CourseSession.isReplayMode() || !cursorsShown || remoteCursors == null
                    || Math.abs(pageIndex - cursor.flags) > 1) {
                continue;
            }
            int x = PenCoordinates.stdToLocalX(getBoardWidth(), cursor.x);
            int y = PenCoordinates.stdToLocalY(getBoardHeight(), cursor.y) + cursor.pointerId * getVirtualHeight();
            // The icon follows the cursor's colour, and the member's name goes 20 px below it,
            // empty if unknown.
            Bitmap bitmap = getPenBitmap(cursor.pressure);
            canvas.drawBitmap(bitmap, x, y, penPaint);
            CourseMember member = AppServices.getService(CourseMemberRepository.class).getMembers().get(cursor.srcId);
            String name = member != null && !TextUtils.isEmpty(member.getNickName()) ? member.getNickName() : "";
            int boardWidth = getBoardWidth();
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(WritingPenEvent.getColor(boardColorMode, cursor.pressure));
            textPaint.setTextSize(30.0F);
            canvas.save();
            canvas.translate(x, y + bitmap.getHeight() + 20);
            TextPaint paint = new TextPaint(textPaint);
            paint.setTypeface(typeface);
            new StaticLayout(name, paint, boardWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 10, false).draw(canvas);
            canvas.restore();
        }
        for (LegacyPenEvent cursor : expired) {
            remoteCursors.remove(Integer.valueOf(cursor.srcId));
            LegacyPenEvent.POOL.release(cursor);
        }
    }

    public void disableMediaBoard() {
        // Without a media listener nothing changes, mediaEnabled included.
        MediaBoardListener listener = boardListener;
        if (listener == null) {
            return;
        }
        mediaEnabled = false;
        listener.setEnabled(false, null);
    }

    public boolean deleteBoardObject(int id) {
        // Removed locally before the SDK call. Returns true only when the object exists and the
        // SDK's deleteObject returns 0.
        CwPageStateMsg.DetailBoard board = objIdMap.get(id);
        boolean deleted = false;
        if (board != null) {
            removeObject(id);
            if (WenbaYoukeSdk.getInstance().deleteObject(board.getKey()) == 0) {
                deleted = true;
            }
        }
        return deleted;
    }

    public void setCtrlOffset(int ctrlOffsetValue) {
        // Alone, the value is a fraction of the board height; applied on the next draw.
        this.ctrlOffsetValue = ctrlOffsetValue;
        postInvalidate();
    }

    public void scrollToPosition(int x, int y) {
        // y is capped at maxPage pages. Courseware types 2 and 3 send page and in-page offset:
        // virtualHeight 1000 and y 2500 give page 2 and pageY 500. Others send the current page
        // with the whole y.
        int maxY = getMaxPage() * getVirtualHeight();
        if (y > maxY) {
            y = maxY;
        }
        CwPageMetaMsg pageMeta = meta;
        int cwType = pageMeta.cw_type;
        if (cwType != 2 && cwType != 3) {
            courseSession.sendPageMeta(pageMeta, getCurPage(), PenCoordinates.localToStdX(boardHeightCache, 0),
                    PenCoordinates.localToStdY(boardHeightCache, y));
        } else {
            int pageY = y % getVirtualHeight();
            int page = y / getVirtualHeight();
            scrollStdY = PenCoordinates.localToStdY(getBoardHeight(), pageY);
            courseSession.sendPageMeta(meta, page, PenCoordinates.localToStdX(boardHeightCache, 0), scrollStdY);
        }
    }

    public void setCtrlPosition(int ctrlPageIdx, int ctrlOffsetValue) {
        // A negative page is ignored.
        if (ctrlPageIdx < 0) {
            return;
        }
        this.ctrlPageIdx = ctrlPageIdx;
        this.ctrlOffsetValue = ctrlOffsetValue;
        postInvalidate();
    }

    public void setScrollStdY(int scrollStdY) {
        this.scrollStdY = scrollStdY;
        invalidate();
    }

    /**
     * Cursors reuse LegacyPenEvent fields. pointerId holds the stroke page and is used for the y
     * offset. flags holds the page from getStdPage and is used to pick nearby pages. pressure holds
     * the pen colour and picks the cursor icon. Cursor updates are skipped during sync, and in
     * answer mode other users' strokes are ignored.
     */
    protected void updateRemoteCursor(WritingPenEvent event) {
        // During a sync cursors stay as they are; a user's pooled cursor record is taken once and
        // then updated in place.
        if (syncing) {
            return;
        }
        if (myAnswer && event.srcId != selfUserId) {
            return;
        }
        LegacyPenEvent cursor = remoteCursors.get(event.srcId);
        if (cursor == null) {
            cursor = LegacyPenEvent.POOL.acquire();
            remoteCursors.put(event.srcId, cursor);
        }
        cursor.x = event.x1;
        cursor.y = event.y1;
        cursor.pointerId = event.page;
        cursor.flags = event.getStdPage(getStdVirtualHeight());
        cursor.boardId = event.boardId;
        cursor.srcId = event.srcId;
        cursor.pressure = event.toolType;
        cursor.timestamp = System.currentTimeMillis();
        cursorsShown = true;
        uiHandler.removeCallbacks(hideCursorsRunnable);
        uiHandler.postDelayed(hideCursorsRunnable, 1000L);
    }

    @Override
    public void computeScroll() {
        // Lets the scroll helper advance its fling each frame.
        super.computeScroll();
        scrollHelper.computeScrollStep();
    }

    @Override
    public void onWhiteBoardState(CwPageStateMsg.DetailBoard board) {
        // Graph objects and id 0 are logged but still stored.
        if (board.object_type == CwPageStateMsg.DetailBoard.ObjectType_GRAPH) {
            AppServices.getLogger().warn("WhiteBoardView", "onWhiteBoardState ObjectType_GRAPH  object_id: " + board.object_id);
        } else if (board.object_id == 0) {
            AppServices.getLogger().warn("WhiteBoardView", "onWhiteBoardState normal   object_id: " + board.object_id);
        }
        dragHelper.setFocusBoard(board);
        int objectType = board.object_type;
        // Audio and video objects go to the media layer; others are stored and drawn here.
        if (objectType != CwPageStateMsg.DetailBoard.ObjectType_AUDIO && objectType != CwPageStateMsg.DetailBoard.ObjectType_VIDEO
                && objectType != CwPageStateMsg.DetailBoard.ObjectType_VIDEO_PLAYER) {
            CwPageStateMsg.DetailBoard previous = objIdMap.put(board.objectId(), board);
            // A replaced instance is marked deleted so the next draw prunes and releases it.
            if (previous != null && previous != board) {
                previous.deleted = true;
            }
            int page = board.page;
            int type = board.object_type;
            // Shapes are indexed by the page of point1, point lists by their first point; a shape
            // without point1 is not indexed.
            if (type == CwPageStateMsg.DetailBoard.ObjectType_Geo) {
                CwPageStateMsg.GeoPoint point1 = board.point1;
                if (point1 == null) {
                    VideoLog.logWarn("WhiteBoardView", "on error onWhiteBoardState detail.point1 == null");
                    return;
                }
                page = point1.p;
            } else if (type == CwPageStateMsg.DetailBoard.ObjectType_Geo_Other) {
                List<CwPageStateMsg.GeoPoint> points = board.points;
                if (points != null && points.size() > 0) {
                    page = board.points.get(0).p;
                }
            }
            indexBoardByPage(page, board);
            // Decoding may start here; the redraw shows the loading text until it ends.
            updateImage(page, previous, board);
            postInvalidate();
            return;
        }
        // 媒体类对象交给媒体层处理
        if (imageLoadedOnce) {
            notifyMediaBoard(board);
        } else {
            post(() -> loadImageBoard(board));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public boolean hasOwnImage() {
        // True if any image in objIdMap was created by the current user.
        for (CwPageStateMsg.DetailBoard board : objIdMap.values()) {
            if (board.object_type == CwPageStateMsg.DetailBoard.ObjectType_Image && board.creator_id == CourseSession.getSelfUid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onPenEvent(PenEvent event) {
        // Recent appended events are dropped, the event is applied, then the listener is told.
        recentEvents.clear();
        if (event instanceof WritingPenEvent) {
            addPenEvent((WritingPenEvent) event);
        }
        if (event instanceof ErasePenEvent) {
            removeLine((ErasePenEvent) event);
        }
        TouchListener listener = touchListener;
        if (listener != null) {
            listener.onEventSent(event);
        }
    }

    @Override
    public int getBoardHeight() {
        // The board fills the whole view.
        return getHeight();
    }

    @Override
    public int getBoardWidth() {
        return getWidth();
    }

    public int getCtrlPageIdx() {
        return ctrlPageIdx;
    }

    @Override
    public int getCurPage() {
        return currentPage;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public DragHelper getDragHelper() {
        return dragHelper;
    }

    public int getMaxHeight() {
        // Height of the whole scroll range including the last page.
        return getMaxScrollY() + getBoardHeight();
    }

    public int getMaxPage() {
        return maxPage;
    }

    public CwPageMetaMsg getMeta() {
        return meta;
    }

    @Override
    public Map<Integer, CwPageStateMsg.DetailBoard> getObjIdMap() {
        return objIdMap;
    }

    @Override
    public Map<Long, PenGraph> getPageGraphMap() {
        Map<Long, PenGraph> graphs = new HashMap<>();
        for (Long key : linesById.keySet()) {
            List<WritingPenEvent> events = linesById.get(key);
            if (events != null && events.size() != 0 && PenLineUtils.isValid(events)) {
                BoardViewState state = lineStates.get(key);
                if (state == null) {
                    continue;
                }
                if (state.checkChanged(stdVirtualHeight)) {
                    refreshLine(state.lineKey);
                }
                graphs.put(events.get(0).getUniqueKey(), new PenGraph(state, events));
            }
        }
        return graphs;
    }

    @Override
    public Map<Integer, Map<Integer, CwPageStateMsg.DetailBoard>> getPageObjMap() {
        return pageObjects;
    }

    @Override
    public PenCacheManager getPenCacheManager() {
        return penCacheManager;
    }

    public ScrollHelper getScrollHelper() {
        return scrollHelper;
    }

    @Override
    public int getStdVirtualHeight() {
        return getVirtStdHeight();
    }

    public int getVirtStdHeight() {
        return stdVirtualHeight;
    }

    @Override
    public int getVirtualHeight() {
        return virtualHeight;
    }

    public boolean isMyAnswer() {
        return myAnswer;
    }

    protected void indexLine(int page, WritingPenEvent event) {
        // Records the event under its page for the scroll range, then queues its line on each
        // cached page it touches.
        if (!pendingByPage.containsKey(page)) {
            pendingByPage.put(page, new LinkedList<>());
        }
        pendingByPage.get(page).add(event);
        long key = event.getUniqueKey();
        List<WritingPenEvent> events = linesById.get(key);
        for (Integer pageIndex : lineIndex.getPagesForId(key)) {
            if (pageCacheMap.containsKey(pageIndex)) {
                pageCacheMap.get(pageIndex).addRedrawLine(event.getUniqueKey());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order: clip, control scroll, board objects, queued events, then lines and cursors.
        int clipX = drawClipX;
        if (clipX >= 0) {
            canvas.clipRect(0, 0, clipX, Integer.MAX_VALUE);
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (getVirtualHeight() < 0) {
            return;
        }
        int ctrlOffset = getCtrlOffset();
        // A pending control scroll is applied once and cleared before this frame draws.
        if (ctrlOffset >= 0) {
            resetCtrlPage();
            applyScroll(ctrlOffset);
        }
        drawScrolledBoardObjects(canvas);
        // Events left from a 5 ms slice or queued before layout get another run.
        if (eventQueue.size() > 0) {
            scheduleEventHandling();
        }
        drawPenGraph(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Except in mode 3, one page is one view height.
        if (displayMode != 3) {
            setVirtualHeight(h);
        } else {
            setVirtualHeight(virtualHeight);
        }
        VideoLog.logDebug("WhiteBoardView", String.format("white board view: onSizeChanged: %d, %d -> %d, %d",
                Integer.valueOf(oldw), Integer.valueOf(oldh), Integer.valueOf(w), Integer.valueOf(h)));
        // Old bitmaps fit the old size, so they are recycled before the scale is recomputed.
        clearBitmapCache();
        recomputeScale();
        if (oldh != 0) {
            // The scroll keeps its fraction: scrollY 2500 with height 1000 going to 1200 becomes
            // 3000.
            applyScroll((int) ((float) getScrollY() / oldh * h));
        }
        // Touch conversion size is the view minus edgeMargin on each axis.
        boardWidthCache = getWidth();
        int height = getHeight();
        boardHeightCache = height;
        if (height != 0) {
            int margin = edgeMargin;
            boardHeightCache = height - margin;
            boardWidthCache -= margin;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A copy, because gestureHelper may keep the event after this call and the framework may
        // reuse the original.
        MotionEvent copy = MotionEvent.obtain(event);
        // 考试模式下点击自己的图片对象即删除
        if (myAnswer && copy.getAction() == MotionEvent.ACTION_UP) {
            Integer objectId = findObjectAt(copy.getX(), copy.getY());
            if (objectId.intValue() > 0) {
                deleteBoardObject(objectId);
                removeObject(objectId);
                return true;
            }
        }
        // While the courseware is busy touches are not handled.
        if (courseSession.isCourseWareBusy()) {
            return false;
        }
        if (gestureHelper.bufferTouchEvent(copy)) {
            return true;
        }
        int action = copy.getAction();
        CwPageMetaMsg pageMeta = meta;
        // When this courseware's page may be synced, buffered events are replayed as scroll
        // gestures and this one scrolls too.
        if (pageMeta != null && pageMeta.cw_type != 4 && courseSession.canSyncCwPage(pageMeta.cw_id, gestureHelper.isMultiTouch())) {
            gestureHelper.drainEvents(motionEvent -> scrollGestureEvent(motionEvent));
            copy.setAction(action);
            return scrollHelper.handleTouchEvent(copy);
        }
        scrollHelper.stopFling();
        // Otherwise a single touch replays buffered events into drawing, then handles this one;
        // multi-touch is consumed without drawing.
        if (!gestureHelper.isMultiTouch()) {
            gestureHelper.drainEvents(motionEvent -> handleDrawTouch(motionEvent));
            copy.setAction(action);
            handleTouch(copy);
        }
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A hidden view frees its page bitmaps; showing it again turns cache rendering back on if
        // enabled.
        if (visibility != View.VISIBLE) {
            clearBitmapCache();
        } else if (cacheEnabled) {
            drawEnabled = true;
        }
    }

    public WritingPenEvent createTouchEvent(int x, int y, int action) {
        // Builds a segment from the last standard point to the clamped current one, with flag 1
        // for the user's own live line. Actions map 0 to 1, 1 to 3 and 2 to 2. The pooled event
        // goes to the listener, not into linesById.
        int x2 = clampCoord(true, edgeMargin, boardWidthCache, boardWidthCache, x);
        int y2 = clampCoord(false, edgeMargin, boardHeightCache, boardHeightCache, y);
        WritingPenEvent event = WritingPenEvent.POOL.acquire();
        event.pressure = 2;
        event.penType = 4;
        event.x1 = lastTouchXScaled;
        event.y1 = lastTouchYScaled;
        event.x2 = x2;
        event.y2 = y2;
        event.toolType = CwMessageSender.getPenColor();
        event.uniqueId = CourseSession.lastUniqueId;
        event.flags = 1;
        if (action == 0) {
            event.action = 1;
        } else if (action == 1) {
            event.action = 3;
        } else if (action == 2) {
            event.action = 2;
        }
        TouchListener listener = touchListener;
        if (listener != null) {
            listener.onEventAdded(event);
        }
        // The end point becomes the next segment's start.
        lastTouchXScaled = x2;
        lastTouchYScaled = y2;
        lastEventTime = System.currentTimeMillis();
        return event;
    }

    public void destroyBoard() {
        // Recycles bitmaps and clears lines, objects, indexes, drag state and held erasures, and
        // stops the cursor timer.
        VideoLog.logDebug("WhiteBoardView", "white board destroy called obj: " + objectHashString());
        clearBitmapCache();
        pendingByPage.clear();
        pageObjects.clear();
        linesById.clear();
        lineStates.clear();
        objIdMap.clear();
        dragHelper.clear();
        penCacheManager.clearAll();
        lineIndex.clear();
        pendingErasures.clear();
        uiHandler.removeCallbacks(hideCursorsRunnable);
        drawClipX = -1;
    }

    /**
     * The callback may change the target y before the scroll is applied. stdScrollY keeps the
     * scroll in standard units for the text tool's page maths.
     */
    @Override
    public void scrollTo(int x, int y) {
        // The callback may change the target y; stdScrollY and the current page follow the result.
        ScrollCallback callback = scrollCallback;
        if (callback != null) {
            super.scrollTo(x, callback.adjustScrollY(x, y));
        } else {
            super.scrollTo(x, y);
        }
        stdScrollY = PenCoordinates.localToStdYLong(getHeight(), getScrollY());
        if (getVirtualHeight() > 0) {
            setCurrentPage(getScrollY() / getVirtualHeight());
        } else {
            setCurrentPage(0);
        }
        ScrollCallback scrolledCallback = scrollCallback;
        if (scrolledCallback != null) {
            scrolledCallback.onScrolled(getScrollX(), getScrollY());
        }
        MediaBoardListener listener = boardListener;
        if (listener != null) {
            listener.setBoardSize(getBoardWidth(), getBoardHeight(), getVirtualHeight());
            boardListener.setScrollY(getScrollY());
        }
    }

    public void setBoardListener(MediaBoardListener listener) {
        boardListener = listener;
    }

    public void setBoardType(int boardType) {
        this.boardType = boardType;
    }

    public void setCtrlPageIdx(int ctrlPageIdx) {
        if (ctrlPageIdx < 0) {
            return;
        }
        this.ctrlPageIdx = ctrlPageIdx;
        postInvalidate();
    }

    public void setCurrentPage(int page) {
        // Also lets BitmapCache drop pages far from the new one.
        currentPage = page;
        BitmapCache.Companion.getInstance().clearDistantPages(page);
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
        // Mode 2 turns scrolling off; other modes leave it as set.
        if (mode == 2) {
            setScrollable(false);
        }
    }

    public void setDrawBoardX(int x) {
        drawClipX = x;
    }

    public void setHandlePointOutOfBound(boolean handlePointOutOfBound) {
        handleOutOfBound = handlePointOutOfBound;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public void setMeta(CwPageMetaMsg meta) {
        this.meta = meta;
    }

    public void setMyAnswer(boolean myAnswer) {
        this.myAnswer = myAnswer;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnTouchChanged(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setScrollCallback(ScrollCallback callback) {
        scrollCallback = callback;
    }

    public void setScrollable(boolean enable) {
        scrollable = enable;
    }

    public void setVirtualHeight(int height) {
        // The standard height is updated only once the view has a height, then scale and caches
        // are rebuilt.
        virtualHeight = height;
        if (getHeight() > 0) {
            stdVirtualHeight = PenCoordinates.localToStdY(getHeight(), height);
        }
        MediaBoardListener listener = boardListener;
        if (listener != null) {
            listener.setBoardSize(getBoardWidth(), getBoardHeight(), getVirtualHeight());
        }
        recomputeScale();
        postInvalidate();
    }

    public void enableMediaBoard() {
        mediaEnabled = true;
    }

    public void refreshBoard() {
    }

    @Override
    public int getBoardType() {
        return 0;
    }

    /**
     * Callbacks for what the board creates or removes.
     */
    public interface TouchListener {
        /**
         * 从白板移除了对应的线条时调用
         */
        void onLineRemoved(long lineKey);

        /**
         * Called after onPenEvent has applied an event.
         */
        void onEventSent(PenEvent event);

        /**
         * Called with each pen event made from a local touch.
         */
        void onEventAdded(PenEvent event);

        /**
         * 几何图形绘制过程中回调，board为null表示刚按下
         */
        void onBoardChanged(CwPageStateMsg.DetailBoard board, int action);
    }

    /**
     * Lets the owner adjust and follow scrolling.
     */
    public interface ScrollCallback {
        /**
         * Returns the y that scrollTo actually applies.
         */
        int adjustScrollY(int x, int y);

        /**
         * Called after the scroll and current page are updated.
         */
        void onScrolled(int x, int y);
    }

    /**
     * 单页的笔迹缓存位图及待重绘的线条
     */
    private static class CachedPage {
        /**
         * Keys of lines to draw into the bitmap without a full redraw.
         */
        private List<Long> redrawLines = new ArrayList<>();
        /**
         * Starts true, so the first draw erases the bitmap and draws every line.
         */
        private boolean fullRedraw = true;
        private Bitmap bitmap;

        CachedPage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Drops queued lines, since a full redraw draws them all.
         */
        void activateRedraw() {
            AppServices.getLogger().verbose("WhiteBoardView", "activateRedraw page");
            redrawLines.clear();
            fullRedraw = true;
        }

        void addRedrawLine(Long key) {
            if (!redrawLines.contains(key)) {
                redrawLines.add(key);
            }
        }

        Bitmap getBitmap() {
            return bitmap;
        }

        void removeRedrawLine(long key) {
            redrawLines.remove(Long.valueOf(key));
        }

        boolean isFullRedraw() {
            return fullRedraw;
        }

        /**
         * True until a draw clears fullRedraw and every queued line has been drawn.
         */
        boolean needsRedraw() {
            return fullRedraw || redrawLines.size() > 0;
        }

        void markDrawn() {
            // Leaves redrawLines as they are.
            fullRedraw = false;
        }

        void reset() {
            // Same as activateRedraw without the log; used when a bitmap moves to another page.
            redrawLines.clear();
            fullRedraw = true;
        }

        List<Long> getRedrawLines() {
            return redrawLines;
        }
    }
}
