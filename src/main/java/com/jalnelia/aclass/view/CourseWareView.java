/*
 * Hosts the course pages (board, PDF, Word, web, audio and video views) in a 16:9 container, plus
 * answer-sheet boards drawn on top, and keeps them in step with session key-value messages and pen
 * streams. During a key-value sync, onSyncEvent and onKvSyncEvent route messages to onKvSync,
 * which only caches page metadata, page states and answer-sheet messages. At sync end
 * processKvSyncDone repairs z-orders, object-id ranges, main pages, stale pages and answer boards.
 * onSyncComplete then builds a view per page, replays the cached states and shows the page with
 * the highest z-order, after which live messages go through onKvEvent. Pen strokes from the graph
 * sync are grouped by board and stroke, erased strokes are dropped, and the rest load once both
 * syncs are done. Local pen input is turned into page coordinates and sent through the SDK, with
 * boardMode and boardId choosing between an answer board and the current page curCwId.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.base.utils.ErrorUtils;
import com.base.utils.FileTypeUtils;
import com.common.entity.AnswerEntry;
import com.common.entity.AtomicIdRange;
import com.common.entity.KvKey;
import com.common.entity.protomsg.CwAnswerSheetActionMsg;
import com.common.entity.protomsg.CwAnswerSheetBoardMsg;
import com.common.entity.protomsg.CwAnswerSheetUserMsg;
import com.common.entity.protomsg.CwGlobalStateMsg;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.common.entity.protomsg.ProtoMsgBase;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.velnovio.base.log.DebugLog;
import com.velnovio.cloud.extensions.CloudFileExtensions;
import com.velnovio.data_module.api.UserProvider;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.data_module.enitiy.CloudDrivePushData;
import com.velnovio.data_module.enitiy.CloudFile;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.event.EventBusUtils;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.ClientInfoProvider;
import com.youke.pdf.PdfPageView;
import com.youke.pdf.WordPageView;
import com.jalnelia.CwMessageSender;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.database.PositionDao;
import com.jalnelia.aclass.http.CwUrlHelper;
import com.board.aclass.pen.AnswerPaperView;
import com.board.aclass.pen.BitmapCache;
import com.board.aclass.pen.TileBitmapCache;
import com.board.aclass.pen.BitmapPools;
import com.board.aclass.pen.ErasePenEvent;
import com.board.aclass.pen.LegacyPenEvent;
import com.board.aclass.pen.PenEvent;
import com.board.aclass.pen.PenEventCodec;
import com.board.aclass.pen.PenLineCache;
import com.board.aclass.pen.WhiteBoardView;
import com.board.aclass.pen.WritingPenEvent;
import com.jalnelia.aclass.utils.FileDirs;
import com.jalnelia.aclass.utils.TaskManager;
import com.jalnelia.aclass.utils.downloadfile.DownloadRequest;
import com.jalnelia.aclass.view_model.CourseSessionViewModel;
import com.jalnelia.rtc.youke.VideoLog;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The three listener interfaces bring local drawing, pen state and page interactivity back into
 * this view, which forwards them to handleLocalPen, onBoardChanged, the session or setInteract.
 */
public class CourseWareView extends FrameLayout implements WhiteBoardView.TouchListener, AnswerPaperView.PenStateListener, PptPageView.PaperListener {
    /**
     * Task id returned by TaskManager.submit for the most recent downloadCwFile call; release
     * cancels only this one task.
     */
    int downloadTask;
    private static final String TAG = "CourseWareView";

    private CourseSessionViewModel viewModel;

    /**
     * Page metadata in arrival order. Its index doubles as the pageContainer child index in
     * switchToPage and removePageView, so the two must be added to and removed from in the same
     * order.
     */
    private List<CwPageMetaMsg> pageMetas = new ArrayList<>();                  // 页面列表
    /**
     * Page states received during a sync, grouped by cw_id in arrival order; onSyncComplete
     * replays and then empties this map.
     */
    private Map<Integer, List<CwPageStateMsg>> pageStates = new HashMap<>();    // 缓存的升权状态

    /**
     * A LinkedHashMap, so tabLayout.refresh receives the pages in the order their views were
     * added.
     */
    private HashMap<Integer, CoursePageView> pageViews = new LinkedHashMap<>(); // 页面视图

    private Context context;                                                    // 上下文
    private int userId;
    private FrameLayout pageContainer;
    private CourseTabLayout tabLayout;                                          // tab切换布局

    /**
     * Answer-sheet participants handed to every answer board; showAnswerBoard returns early while
     * this list is empty.
     */
    private List<AnswerEntry> answerUsers = new ArrayList<>();                  // 答题用户
    /**
     * Answer boards keyed by board id; throughout the class, ids of 1000 and above are routed here
     * instead of to pageViews.
     */
    private HashMap<Integer, AnswerPaperView> boardViews = new HashMap<>();     // 答题画板
    /**
     * Holds answer-sheet messages seen during a sync until processAnswerSheet consumes them.
     */
    private AnswerSheetCache answerSheet = new AnswerSheetCache();              // 答题参数

    /**
     * -1 means no page has been shown yet; shouldSwitchTo and the state handler skip the z-order
     * comparison in that case.
     */
    private int curCwId = -1;                                                   // 当前显示的页
    private int lastCwId = -1;                                                  // 上一次显示的页
    /**
     * Object id reserved on ACTION_DOWN in onBoardChanged and stamped on the shape during MOVE and
     * UP.
     */
    private int shapeObjectId;
    private SizeChangeListener sizeChangeListener;                              // 大小变化监听器

    /**
     * When true, local pen input, shape positions and getCourseCwId target boardViews.get(boardId)
     * instead of the current course page.
     */
    private boolean boardMode;                                                  // 是否是答题号模式
    /**
     * Passed to every page and answer view built after setBoard stores it; views that already
     * exist keep the value they were built with.
     */
    private int boardType;                                                      // 画板类型
    /**
     * Largest 16:9 size that fits this view, set in onSizeChanged and used for the page container,
     * the tab bar and new answer boards.
     */
    private int pageWidth;                                                      // 页宽度
    private int pageHeight;                                                     // 页高度

    private int boardId;                                                        // 答题画板ID

    /**
     * One 50-byte encode buffer shared by every outgoing pen path. Each sender clears it, encodes,
     * then sends array() with position() as the length, so only the bytes just written go out.
     */
    private ByteBuffer writeBuffer = ByteBuffer.allocate(50);                   // 写缓冲区
    private boolean interactEnabled;                                            // 是否可交互
    /**
     * False while a key-value sync runs and true after onSyncComplete. Touches are swallowed and
     * onGraphSyncData waits while it is false; volatile so that polling loop sees writes made on
     * other threads.
     */
    private volatile boolean initialized = false;                               // 是否已经初始化
    /**
     * Set when graph sync status 2 has filtered out erased strokes; initViewTask loads strokes
     * only after this.
     */
    private volatile boolean syncDone = false;                                  // 是否已经同步完成
    /**
     * max_id from the global state message cached during sync; getMaxCourseCwId never returns less
     * than this.
     */
    private int maxCourseCwId = 0;

    /**
     * Loads the strokes collected by onGraphSyncData into their boards and then empties the
     * collection. It is run directly at the end of the graph sync, so it executes on that caller's
     * thread.
     */
    Runnable initViewTask = new Runnable() {
        @Override
        public void run() {
            check();
        }

        private void check() {
            if (syncDone) {
                long time = System.currentTimeMillis();
                VideoLog.logDebug(TAG, Thread.currentThread().getName() + "-courseware-initViewTask  begin");

                // Ids of 1000 and above are answer boards, lower ones course pages. Strokes for a
                // board that has no view yet are skipped and then lost when the map is cleared
                // below.
                for (Integer boardId : syncPenEvents.keySet()) {
                    if (boardId >= 1000) {
                        //答题画板
                        AnswerPaperView answerBoardView = boardViews.get(boardId);
                        if (answerBoardView == null) {
                            continue;
                        }
                        // values() gives one list per stroke key, already stripped of strokes
                        // removed by erase events.
                        answerBoardView.loadEvents(syncPenEvents.get(boardId).values());
                        answerBoardView.finishPen();
                    } else {
                        //课件
                        CoursePageView pageView = pageViews.get(boardId);
                        if (pageView == null) {
                            continue;
                        }

                        pageView.loadEvents(syncPenEvents.get(boardId).values());
                        pageView.finishLoad();
                    }
                }
                VideoLog.logDebug(TAG, Thread.currentThread().getName() + "-courseware-initViewTask  cost " + (System.currentTimeMillis() - time));
                // After this a second run loads nothing until a new graph sync refills the map.
                syncPenEvents.clear();
            }
        }
    };


    /**
     * Inflation constructor; initView casts the context to AppCompatActivity, so any other context
     * type throws here.
     */
    public CourseWareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Picks the view class for a type-7 page by role: teachers get CourseH5TeacherView, everyone
     * else a PptPageView.
     */
    private CoursePageView createPageView(Context context, CwPageMetaMsg msg, String url, boolean replayMode, int boardType) {
        CoursePageView coursePageView;
        if (CourseSession.isTeacher()) {
            coursePageView = new CourseH5TeacherView(context, msg, url, replayMode, boardType);
        } else {
            coursePageView = new PptPageView(context, msg, url, replayMode, boardType);
        }
        return coursePageView;
    }


    /**
     * Hides every container child so switchToPage can then make exactly one visible.
     */
    private void hideAllPages() {
        int childCount = pageContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (pageContainer.getChildAt(i) != null) {
                pageContainer.getChildAt(i).setVisibility(GONE);
            }
        }
    }

    /**
     * Files of type 5 or 6 produce no page. Other files get a meta from CwMessageSender that is
     * marked undeletable and stored in pageMetas; no view is built here.
     */
    private void addCloudFilePage(CloudDiverFile cloudDiverFile) {
        if (cloudDiverFile.getType() != 5 && cloudDiverFile.getType() != 6) {
            CwPageMetaMsg meta = CwMessageSender.createPageMeta(CourseSession.getInstance(), cloudDiverFile);
            meta.setCanDelete(false);
            upsertPageMeta(meta);
        }
    }

    /**
     * Picks the meta with the largest cw_zorder; ties keep the earlier page because the comparison
     * is strict. Example: (id 1, z 3), (id 4, z 5), (id 7, z 5) selects page 4. An empty list
     * leaves topId at 0 and nothing is switched.
     */
    private void switchToTopPage() {
        int topZ = -1;
        int topId = 0;
        for (CwPageMetaMsg meta : pageMetas) {
            int z = meta.cw_zorder;
            if (z > topZ) {
                topZ = z;
                topId = meta.cw_id;
            }
        }
        if (topId > 0) {
            switchToPage(topId);
        }
    }

    /**
     * Applies one page state to its view; replayMode is true when onSyncComplete replays cached
     * states and false for live messages.
     */
    private void updatePageUI(CwPageStateMsg state, boolean replayMode) {
        // A detail-board URL is resolved in place before any view reads it.
        if (state.detailBoard != null && !TextUtils.isEmpty(state.detailBoard.url)) {
            state.detailBoard.url = CwUrlHelper.resolveUrl(state.detailBoard.url);
        }
        // For answer boards only the detail board is applied; every other field of the state is
        // ignored.
        if (state.cw_id >= 1000) {
            AnswerPaperView answerBoardView = boardViews.get(state.cw_id);
            if (answerBoardView != null && state.detailBoard != null) {
                answerBoardView.loadDetailBoard(state.detailBoard);
            }
            return;
        }
        CoursePageView pageView = pageViews.get(state.cw_id);
        if (pageView == null) {
            VideoLog.logWarn(TAG, "updatePageUI error, no page view for cwId: " + state.cw_id);
            return;
        }
        // Command type 1 carries a board object and goes to dispatchBoardObject whatever the page
        // type is.
        if (state.cw_cmd_type == 1) {
            dispatchBoardObject(pageView, state);
            return;
        }
        // The page's cw_type decides which concrete view it holds; getViewAs casts the page to
        // that class.
        switch (pageView.getCwType()) {
            case 1: {
                CourseSession.getInstance().onPageStateUpdate(state);
                BoardPageView boardPageView = pageView.getViewAs(BoardPageView.class);
                boardPageView.stateHolder.update(state);
                if (state.detailMainBoard != null) {
                    // The scroll position is applied only for a sync state on a page the session
                    // marks as synced, or in replay; otherwise only the state holder is updated.
                    if ((state.isSync() && CourseSession.getInstance().isPageSynced(state.cw_id))
                            || CourseSession.getInstance().isReplayMode()) {
                        boardPageView.setOffset(state.detailMainBoard.pos);
                        boardPageView.boardView.setScrollStdY(state.detailMainBoard.pos);
                    }
                }
                break;
            }
            case 2: {
                CourseSession.getInstance().onPageStateUpdate(state);
                PdfPageView pdfPageView = pageView.getViewAs(PdfPageView.class);
                pdfPageView.stateHolder.update(state);
                if (state.detailPdfWord != null) {
                    if ((state.isSync() && CourseSession.getInstance().isPageSynced(state.cw_id))
                            || CourseSession.getInstance().isReplayMode()) {
                        pdfPageView.applyPageOffset(state.detailPdfWord.page, state.detailPdfWord.offset);
                        pdfPageView.boardView.setScrollStdY(state.detailPdfWord.offset);
                    }
                }
                break;
            }
            case 3: {
                CourseSession.getInstance().onPageStateUpdate(state);
                WordPageView wordPageView = pageView.getViewAs(WordPageView.class);
                wordPageView.stateHolder.update(state);
                if (state.detailPdfWord != null) {
                    if ((state.isSync() && CourseSession.getInstance().isPageSynced(state.cw_id))
                            || CourseSession.getInstance().isReplayMode()) {
                        wordPageView.applyPageOffset(state.detailPdfWord.page, state.detailPdfWord.offset);
                        wordPageView.boardView.setScrollStdY(state.detailPdfWord.offset);
                    }
                }
                break;
            }
            // Types 4 to 6 do not pass through CourseSession.onPageStateUpdate, unlike types 1 to
            // 3.
            case 4:
                PptPageView pptPageView = pageView.getViewAs(PptPageView.class);
                CwPageStateMsg.DetailPPT pptState = state.detailPPT;
                pptPageView.stateHolder.update(state);
                if (pptState != null) {
                    pptPageView.applyPptState(pptState, replayMode);
                }
                break;
            case 5:
                CourseAudioView audioView = pageView.getViewAs(CourseAudioView.class);
                CwPageStateMsg.DetailAudioVideo audioState = state.detailAudioVideo;
                if (audioState != null) {
                    audioView.applyState(audioState.flag, audioState.pos, audioState.necessary, replayMode);
                }
                break;
            case 6:
                CourseExoPlayerView videoView = pageView.getViewAs(CourseExoPlayerView.class);
                CwPageStateMsg.DetailAudioVideo videoState = state.detailAudioVideo;
                if (videoState != null) {
                    videoView.applyState(videoState.flag, videoState.pos, videoState.necessary, replayMode);
                }
                break;
            // Type-7 pages react only to command type 7 and only in replay mode; live states
            // change nothing on them.
            case 7:
                if (state.cw_cmd_type == 7) {
                    if (CourseSession.isReplayMode()) {
                        DebugLog.log("Avery", "CwType_H5:" + state.toString());
                        PptPageView h5PageView = pageView.getViewAs(PptPageView.class);

                        CwPageStateMsg.DetailResourceCourseware detailResState = state.detailResourceCourseware;
                        if (detailResState != null) {
                            h5PageView.applyResourceState(detailResState);
                        }
                    }
                }
                break;
            // Type 8 has no state handling; buildPageView also gives it an ErrorPageView.
            case 8:
                break;
            default:
                VideoLog.logWarn(TAG, "updatePageUI: unknow courseware type: " + pageView.getCwType());
                break;
        }
    }

    /**
     * Runs only while CwMessageSender is enabled. Type-7 pages whose file type is not 9 are
     * removed remotely and from pageMetas before any view is built for them.
     */
    private void removeStalePages() {
        if (!CwMessageSender.isEnabled()) {
            return;
        }
        // Iterates over a copy because matching metas are removed from pageMetas inside the loop.
        for (CwPageMetaMsg meta : new ArrayList<>(pageMetas)) {
            // 遗留的h5页面需要删除，除了wd
            if (meta.cw_type == 7 && FileTypeUtils.getFileType(meta.cw_name) != 9) {
                // 删除h5数据
                CwMessageSender.removePage(CourseSession.getInstance(), meta.cw_id);
                // 从list中删除
                kotlin.collections.CollectionsKt.removeAll(pageMetas, metaMsg -> metaMsg.cw_id == meta.cw_id);
            }
        }
    }

    /**
     * Runs only while CwMessageSender is enabled. Removes board objects of type 5, 6 or 7 created
     * by this user from the cached states and through CwMessageSender, so onSyncComplete never
     * draws them.
     */
    private void cleanUpOwnBoards() {
        if (!CwMessageSender.isEnabled()) {
            return;
        }
        for (List<CwPageStateMsg> states : pageStates.values()) {
            // 对于遗留的断电数据，需要清除
            List<CwPageStateMsg> removeList = new ArrayList<>();
            // Command-type-1 states must carry a detailBoard; its object_type and creator_id
            // decide whether it goes.
            for (CwPageStateMsg state : states) {
                if (state.cw_cmd_type == 1) {
                    CwPageStateMsg.DetailBoard detailBoard = state.detailBoard;
                    boolean hasMedia = detailBoard.object_type == 6
                            || detailBoard.object_type == 7
                            || detailBoard.object_type == 5;
                    if (hasMedia && detailBoard.creator_id == CourseSession.getSelfUid()) {
                        removeList.add(state);
                    }
                }
            }
            // 删除遗留的id, 并更新数据库
            states.removeAll(removeList);
            for (CwPageStateMsg state : removeList) {
                CwMessageSender.removeBoard(CourseSession.getInstance(), state.detailBoard, state.cw_id);
            }
        }
    }

    /**
     * Turns a shape's view-relative y values into page-relative ones: adds the scroll offset of
     * the active answer board or current page, then on board pages moves a point at or past 10800
     * onto the next page. Example: point1.y 500 with offset 10500 gives 11000, stored as y 200 on
     * page p + 1.
     */
    private void convertBoardCoords(CwPageStateMsg.DetailBoard detailBoard) {
        int pageOffset = 0;
        if (boardMode) {
            AnswerPaperView view = boardViews.get(boardId);
            pageOffset = view.getCurrOffset();
        } else {
            CoursePageView pageView = getCurPageView();
            pageOffset = pageView.getCurrOffset();
        }
        int y1 = detailBoard.point1.y + pageOffset;
        int y2 = detailBoard.point2.y + pageOffset;

        int page1 = detailBoard.point1.p;
        int page2 = detailBoard.point2.p;
        // Answer boards keep the summed y values without page wrapping.
        if (!boardMode) {
            if (getCurPageView() instanceof BoardPageView) {
                if (y1 >= 10800) {
                    y1 -= 10800;
                    page1++;
                }
                if (y2 >= 10800) {
                    y2 -= 10800;
                    page2++;
                }
            } else if (getCurPageView() instanceof PdfPageView) {
                int totalHeight = getCurPageView().boardView.getVirtStdHeight();
                if (y1 > totalHeight) {
                    y1 -= totalHeight;
                    page1++;
                }
                if (y2 > totalHeight) {
                    y2 -= totalHeight;
                    page2++;
                }
            }
        }
        detailBoard.point1.y = y1;
        detailBoard.point1.p = page1;
        detailBoard.point2.y = y2;
        detailBoard.point2.p = page2;
        // The object's page follows point1.
        detailBoard.page = page1;
    }

    /**
     * Collects the object ids of command-type-1 states cached for one board; an unknown board
     * yields an empty list, and so does every board once onSyncComplete has emptied pageStates.
     */
    private List<Integer> getBoardObjectIds(int boardId) {
        List<Integer> objectIds = new ArrayList<>();
        List<CwPageStateMsg> boardStates = pageStates.get(boardId);
        if (boardStates == null) {
            return objectIds;
        }
        for (CwPageStateMsg stateMsg : boardStates) {
            if (stateMsg.cw_cmd_type == 1) {
                objectIds.add(stateMsg.detailBoard.object_id);
            }
        }
        return objectIds;
    }

    /**
     * Linear scan of pageMetas; the returned index is also used as the pageContainer child index.
     */
    private int indexOfPage(int cwId) {
        for (int i = 0; i < pageMetas.size(); i++) {
            CwPageMetaMsg meta = pageMetas.get(i);
            if (cwId == meta.cw_id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * If CwMessageSender is enabled and users were cached, the answer sheet is ended instead of
     * restored: state is set, board page 1001 closed, the SDK notified, user ids handed to the
     * view model and the boards' cached states dropped. The cache is cleared in that branch, so
     * the replay loops below only do work when it is skipped.
     */
    private void processAnswerSheet() {
        if (CwMessageSender.isEnabled() && !answerSheet.userMsgs.isEmpty()) {
            // 落地前清除缓存的答题号
            CwMessageSender.setAnswerState(CourseSession.getInstance(), 2, 0);
            CwMessageSender.closeBoardPage(CourseSession.getInstance(), 1001);
            WenbaYoukeSdk.getInstance().notifyAnswerState(6, 0, 4);

            // Array order follows userMsgs, i.e. the order the users arrived during sync.
            Integer[] answerIds = new Integer[answerSheet.userMsgs.size()];
            for (int j = 0; j < answerSheet.userMsgs.size(); j++) {
                CwAnswerSheetUserMsg userMsg = answerSheet.userMsgs.get(j);
                answerIds[j] = userMsg.id;
            }
            viewModel.setAnswerIds(CourseSession.getInstance().getConnectCourse().getCourseInfo().getBaseInfo().getCourseId(), answerIds);

            for (CwAnswerSheetBoardMsg boardMsg : answerSheet.boardMsgs) {
                pageStates.remove(boardMsg.boardId);
            }
            answerSheet.clearAll();
        }
        // Users are restored before boards because showAnswerBoard does nothing without users, and
        // actions last because applyAnswerAction needs the board view.
        for (CwAnswerSheetUserMsg userMsg : answerSheet.userMsgs) {
            addAnswerUser(userMsg);
        }
        for (CwAnswerSheetBoardMsg boardMsg : answerSheet.boardMsgs) {
            showAnswerBoard(boardMsg.boardId);
        }
        for (CwAnswerSheetActionMsg actionMsg : answerSheet.actionMsgs) {
            applyAnswerAction(actionMsg.action, actionMsg.page);
        }
        answerSheet.clearAll();
    }

    /**
     * 更新id信息
     */
    private void updateAtomIds() {
        // Highest object_id among board objects created by this user in the cached states, or -1
        // if there are none; own ids 5 and 9 give 9.
        int max = -1;
        for (List<CwPageStateMsg> states : pageStates.values()) {
            for (CwPageStateMsg state : states) {
                if (state.cw_cmd_type == 1) {
                    if (state.detailBoard != null && state.detailBoard.creator_id == userId) {
                        max = Math.max(max, state.detailBoard.object_id);
                    }
                }
            }
        }
        VideoLog.logInfo(TAG, "handleAtomID atom max id " + max);

        // This user's id range comes from page 0 states whose detailBoard has object_type 0. Base
        // and limit are saved with last position max(max, 0), so with no own objects the counter
        // starts at 0.
        List<CwPageStateMsg> pageState = pageStates.get(0);
        if (pageState != null) {
            for (CwPageStateMsg state : pageState) {
                CwPageStateMsg.DetailBoard detailBoard = state.detailBoard;
                if (detailBoard != null && detailBoard.object_type == 0 && detailBoard.creator_id == userId) {
                    int base = detailBoard.base;
                    int limit = detailBoard.limit;
                    VideoLog.logInfo(TAG, "handleAtomID from rtc " + String.format(" base : %d , limit : %d last : %d", base, limit, max));
                    // The locally stored range is only read for logging; the values from the state
                    // replace it.
                    AtomicIdRange atomicIdRange = new PositionDao(context).find(CourseSession.getInstance().getConnectCourse().getCourseInfo().getBaseInfo().getCourseId());
                    if (atomicIdRange != null) {
                        VideoLog.logInfo(TAG, "handleAtomID from local " + String.format(" base : %d , limit : %d last : %d", atomicIdRange.getStartPos(), atomicIdRange.getLimitPos(), atomicIdRange.getLastPos()));
                    }
                    CourseSession.getInstance().saveAtomicRecord(new AtomicIdRange(CourseSession.getInstance().getConnectCourse().getCourseInfo().getBaseInfo().getCourseId(), userId, base, limit, Math.max(max, 0)));

                    VideoLog.logInfo(TAG, "handleAtomID  update user object id  " + String.format(" base : %d , limit : %d last : %d", base, limit, max));
                }
            }
        }

        // Teachers apply the refreshed range right away.
        if (CourseSession.isTeacher()) {
            CourseSession.applyDrawObjIdRangeIfSession();
        }
    }

    /**
     * Members the session does not know get role 6 and an empty nickname and avatar.
     */
    private void addAnswerUser(ProtoMsgBase msgBase) {
        CwAnswerSheetUserMsg sheetUserMsg = msgBase.toSubType(CwAnswerSheetUserMsg.class);
        if (sheetUserMsg != null) {
            int uid = sheetUserMsg.id;
            int page = sheetUserMsg.page;
            CourseMember courseUser = CourseSession.getInstance().getMembersMap().get(uid);
            AnswerEntry entry;
            if (courseUser == null) {
                entry = new AnswerEntry(uid, page, 6, "", "");
            } else {
                entry = new AnswerEntry(uid, page, courseUser.getRole(), courseUser.getNickName(), courseUser.getAvatarUrl());
            }
            answerUsers.add(entry);
        }
    }

    /**
     * Keeps maxObjectZ at the highest z seen, skipping objects of type 7, then hands the object to
     * the page; a null page or a state without detailBoard is ignored.
     */
    private void dispatchBoardObject(CoursePageView pageView, CwPageStateMsg pageState) {
        if (pageView == null || pageState.detailBoard == null) {
            return;
        }
        // 初始化时，更新maxZ
        if (pageState.detailBoard.object_type != 7) {
            if (maxObjectZ <= pageState.detailBoard.z) {
                maxObjectZ = pageState.detailBoard.z;
            }
        }
        pageView.updateBoard(pageState.detailBoard);
    }

    /**
     * Registers with EventBus for handlerFileTransform; release is the matching unregister. The
     * view model is scoped to the hosting activity.
     */
    private void initView(Context context) {
        this.context = context;
        pageContainer = new FrameLayout(context);
        tabLayout = new CourseTabLayout(context);
        userId = CourseSession.getSelfUid();
        EventBusUtils.register(this);
        viewModel = new ViewModelProvider((AppCompatActivity) getContext()).get(CourseSessionViewModel.class);
    }

    /**
     * Handles a PDF stroke whose y values reach past the page's virtual height; returns false when
     * no change is needed so the caller sends it as usual. Example with height 1000: 900 to 950
     * returns false; 1050 to 1200 is sent as 50 to 200 on pageNum + 1; 900 to 1100 is sent
     * unchanged on pageNum. x1 and x2 are not read.
     */
    private boolean splitPenEvent(int x1, int x2, int y1, int y2, int pageNum, CoursePageView pageView, PenEvent event) {
        int totalHeight = pageView.boardView.getVirtStdHeight();
        if (y1 <= totalHeight && y2 <= totalHeight) {
            // 全在一页
            return false;
        }
        if (y1 >= totalHeight && y2 >= totalHeight) {
            // 都在下一页
            sendPenEvent(event, y1 - totalHeight, y2 - totalHeight, pageNum + 1);
            // sendPenEvent has already rewritten the event's page and y values, so the view gets
            // the coordinates that were sent.
            pageView.addPenEvent(event);
            return true;
        }
        if (y1 > totalHeight) {
            // 起点在下一页
            sendPenEvent(event, y1 - totalHeight, y2 - totalHeight, pageNum + 1);
            pageView.addPenEvent(event);
            return true;
        }

        // 起点在本页，可以直接发送
        sendPenEvent(event, y1, y2, pageNum);
        pageView.addPenEvent(event);

        return true;
    }

    /**
     * Live key-value operation: decodes the JSON and dispatches on message type, 4 for page meta,
     * 5 for page state and 40 to 42 for answer-sheet user, board and action. Any exception is
     * logged and the message is dropped.
     */
    private void onCourseOperation(int msgId, byte[] jsonBuff) {
        try {
            // Bytes are decoded with the platform default charset.
            String jsonStr = new String(jsonBuff);
            VideoLog.logInfo(TAG, "kv op: " + jsonStr);
            ProtoMsgBase msgBase = ProtoMsgCodec.decodeFrom(jsonStr);
            switch (msgBase.getMsgType()) {
                case 4: {
                    CwPageMetaMsg meta = msgBase.toSubType(CwPageMetaMsg.class);
                    // The session's cwZOrder only ever rises, so it stays the largest z-order
                    // seen.
                    if (CourseSession.getInstance().cwZOrder < meta.cw_zorder) {
                        CourseSession.getInstance().cwZOrder = meta.cw_zorder;
                    }
                    // true means the page already existed, so its view is updated rather than a
                    // new one built.
                    boolean existing = upsertPageMeta(meta);
                    // Page id 2 is never deletable; the flag is set on the decoded meta after it
                    // has been stored.
                    if (meta.cw_id == 2) {
                        meta.setCanDelete(false);
                    }
                    if (existing) {
                        if (pageViews.containsKey(meta.cw_id)) {
                            pageViews.get(meta.cw_id).updateMeta(meta);
                        } else {
                            VideoLog.logWarn(TAG, "onCourseOperation error, cw meta update but no course view found!");
                        }
                    } else {
                        addPageMeta(meta);
                        // A new page also gets an empty state registered with the session.
                        CwPageStateMsg state = new CwPageStateMsg();
                        state.cw_id = meta.cw_id;
                        CourseSession.getInstance().addPageState(state);
                    }
                    if (shouldSwitchTo(meta)) {
                        switchToPage(meta.cw_id);
                    }
                    break;
                }
                case 40: {
                    addAnswerUser(msgBase);
                    break;
                }
                case 41: {
                    CwAnswerSheetBoardMsg boardMsg = msgBase.toSubType(CwAnswerSheetBoardMsg.class);
                    if (boardMsg != null) {
                        showAnswerBoard(boardMsg.boardId);
                    }
                    break;
                }
                case 42: {
                    CwAnswerSheetActionMsg actionMsg = msgBase.toSubType(CwAnswerSheetActionMsg.class);
                    if (actionMsg != null) {
                        applyAnswerAction(actionMsg.action, actionMsg.page);
                    }
                    break;
                }
                case 5: {
                    CwPageStateMsg state = msgBase.toSubType(CwPageStateMsg.class);
                    if (CourseSession.getInstance().cwZOrder < state.cw_zorder) {
                        CourseSession.getInstance().cwZOrder = state.cw_zorder;
                    }
                    // Answer-board states skip both the page switch and the z-order bookkeeping.
                    if (state.cw_id >= 1000) {
                        updatePageUI(state, false);
                    } else {
                        // Same rule as shouldSwitchTo: no switch to the page already shown, nor
                        // when the shown page has a higher z-order than the incoming state. A
                        // state with z-order 0 never switches pages or touches meta z-orders.
                        boolean switchPage = true;
                        // 当前页的z值比服务器下发的更高时不切页
                        if (state.cw_zorder > 0 && curCwId != -1) {
                            if (state.cw_id == curCwId) {
                                switchPage = false;
                            } else {
                                for (CwPageMetaMsg meta : pageMetas) {
                                    if (meta.cw_id == this.curCwId) {
                                        if (meta.cw_zorder > state.cw_zorder) {
                                            switchPage = false;
                                            VideoLog.logWarn(TAG, "Server cw_order is smaller than current cw_order");
                                        }
                                    }
                                }
                            }
                        }

                        if (state.cw_zorder > 0) {
                            if (switchPage) {
                                switchToPage(state.cw_id);
                            }
                            for (CwPageMetaMsg meta : pageMetas) {
                                if (meta.cw_id == state.cw_id) {
                                    // 上台或主持时取较大的z值
                                    if (CourseSession.getSelfMember() != null && (CourseSession.getSelfMember().isOnStageVideo() || CourseSession.getSelfMember().isTeacher())) {
                                        meta.cw_zorder = Math.max(meta.cw_zorder, state.cw_zorder);
                                    } else {
                                        meta.cw_zorder = state.cw_zorder;
                                    }
                                }
                            }
                        }
                        updatePageUI(state, false);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            VideoLog.logWarn(TAG, "onCourseOperation exception: " + ErrorUtils.getStackTraceString(e));
        }
    }

    /**
     * Runs at the end of a key-value sync and before onSyncComplete builds views; each step edits
     * pageMetas or pageStates, which onSyncComplete reads, so this order matters.
     */
    private void processKvSyncDone() {
        // 同步完成后，更新一下z值
        for (CwPageMetaMsg pageMeta : pageMetas) {
            // Raises each page's z-order to the highest z-order among its non-object states; a
            // meta at z 2 with states at z 3 and 5 ends at 5.
            if (pageStates.containsKey(pageMeta.cw_id)) {
                VideoLog.logWarn("CwPageStateMsg", pageStates.toString());
                List<CwPageStateMsg> stateList = pageStates.get(pageMeta.cw_id);
                for (CwPageStateMsg state : stateList) {
                    if (state.cw_cmd_type != 1 && pageMeta.cw_zorder < state.cw_zorder) {
                        pageMeta.cw_zorder = state.cw_zorder;
                    }
                }
            }
        }

        updateAtomIds();

        // 同步完成后，自动create一次，确保有主白板和主课件
        syncMainBoard();

        // 删除遗留的h5课件
        removeStalePages();

        // 落地答题，分析所有的答题号指令
        processAnswerSheet();

        // 清除自己遗留的图片、音视频等板书数据
        cleanUpOwnBoards();
    }

    /**
     * During sync a deleted page is dropped from both caches so no view is ever built for it; key
     * types other than 0 and 1 are ignored here.
     */
    private void onKvRemove(int msgId) {
        KvKey key = new KvKey(msgId);
        switch (key.type) {
            // 在没有同步完成前，处理删除页
            case 0:
            case 1:
                pageStates.remove(key.cwId);
                pageMetas.removeIf(meta -> meta.cw_id == key.cwId);
                break;
        }
    }

    /**
     * Live deletion keyed by a KvKey: types 0 and 1 remove a page and then show the highest
     * remaining page, 3 removes one board object, 100 removes an object id from every board, 8
     * closes an answer board.
     */
    private void onKvDelete(int msgId) {
        KvKey key = new KvKey(msgId);
        VideoLog.logDebug(TAG, "on kv delete: " + key);
        switch (key.type) {
            case 0:
            case 1:
                pageStates.remove(key.cwId);                    // 清除已经缓存的状态
                // 在主页面，切换至最新的课件
                removePageView(key.cwId);
                switchToTopPage();
                break;
            case 3:
                removeBoardObject(key.cwId, key.objId);
                break;
            case 100:
                onBoardCleared(key.objId);
                break;
            case 8:
                closeAnswerBoard(key.cwId);
                break;
            default:
                // 其他的忽略
                break;
        }
    }

    /**
     * Sync-phase counterpart of onCourseOperation: nothing is drawn, messages are only cached for
     * processKvSyncDone and onSyncComplete.
     */
    private void onKvSync(int msgId, byte[] jsonBuff) {
        try {
            String jsonStr = new String(jsonBuff);
            VideoLog.logInfo(TAG, "kv sync, key: " + msgId + ", data: " + jsonStr);
            ProtoMsgBase msgBase = ProtoMsgCodec.decodeFrom(jsonStr);
            switch (msgBase.getMsgType()) {
                case 4: {
                    CwPageMetaMsg meta = msgBase.toSubType(CwPageMetaMsg.class);
                    if (CourseSession.getInstance().cwZOrder < meta.cw_zorder) {
                        CourseSession.getInstance().cwZOrder = meta.cw_zorder;
                    }
                    // A meta that arrives again during sync replaces the earlier copy in place.
                    upsertPageMeta(meta);
                    break;
                }
                case 5: {
                    CwPageStateMsg state = msgBase.toSubType(CwPageStateMsg.class);
                    if (CourseSession.getInstance().cwZOrder < state.cw_zorder) {
                        CourseSession.getInstance().cwZOrder = state.cw_zorder;
                    }

                    addPageState(state);
                    break;
                }
                case 40: {
                    CwAnswerSheetUserMsg sheetUserMsg = msgBase.toSubType(CwAnswerSheetUserMsg.class);
                    if (sheetUserMsg != null) {
                        answerSheet.userMsgs.add(sheetUserMsg);
                    }
                    break;
                }
                case 41: {
                    CwAnswerSheetBoardMsg boardMsg = msgBase.toSubType(CwAnswerSheetBoardMsg.class);
                    if (boardMsg != null) {
                        answerSheet.boardMsgs.add(boardMsg);
                    }
                    break;
                }
                case 42: {
                    CwAnswerSheetActionMsg actionMsg = msgBase.toSubType(CwAnswerSheetActionMsg.class);
                    if (actionMsg != null) {
                        answerSheet.actionMsgs.add(actionMsg);
                    }
                    break;
                }
                case 6: {
                    CwGlobalStateMsg globalState = msgBase.toSubType(CwGlobalStateMsg.class);
                    // Only the latest global state's max_id is kept.
                    maxCourseCwId = globalState.max_id;
                    break;
                }

            }
        } catch (Exception e) {
            VideoLog.logWarn(TAG, "onSyncCourseOperation exception: " + e.getMessage());
        }
    }

    /**
     * 页面同步
     */
    private void onSyncComplete() {
        // Builds one view per cached meta in list order, which keeps pageContainer children
        // aligned with pageMetas indexes.
        for (CwPageMetaMsg pageMeta : pageMetas) {
            switch (pageMeta.cw_type) {
                case 4:
                case 3:
                    CourseSession.isTeacher();
                    break;
            }
            addPageMeta(pageMeta);
        }
        // States are replayed after every view exists so updatePageUI can find them. HashMap key
        // order is unspecified, but states for one page keep their arrival order.
        for (int key : pageStates.keySet()) {
            List<CwPageStateMsg> states = pageStates.get(key);
            for (CwPageStateMsg state : states) {
                updatePageUI(state, true);
            }
        }
        // From here on pageStates stays empty until the next sync; live states are applied
        // directly.
        pageStates.clear();
        switchToTopPage();
    }

    /**
     * Local-only main board meta with id 1 and type 1, used for non-teachers when the sync held no
     * main board; nothing is sent to the server.
     */
    private void addMainBoardPage() {
        CwPageMetaMsg meta = new CwPageMetaMsg();
        meta.cw_name = "\u4e3b\u767d\u677f";
        meta.cw_type = 1;
        meta.cw_id = 1;
        upsertPageMeta(meta);
    }

    /**
     * The meta must already be in pageMetas, since switchToPage and removePageView find the view
     * by its index there.
     */
    private void addPageMeta(CwPageMetaMsg meta) {
        buildPageView(meta);
    }

    /**
     * Resolves URLs, then replaces the meta with the same cw_id or appends it; returns true on
     * replace. Through this path pageMetas never holds two metas with one id.
     */
    private boolean upsertPageMeta(CwPageMetaMsg meta) {
        meta = CwUrlHelper.resolveMeta(meta);
        for (int i = 0; i < pageMetas.size(); i++) {
            CwPageMetaMsg curMeta = pageMetas.get(i);
            if (curMeta.cw_id == meta.cw_id) {
                pageMetas.set(i, meta);
                return true;
            }
        }
        pageMetas.add(meta);
        return false;
    }

    /**
     * Appends to the per-page list, creating the list on first use.
     */
    private void addPageState(CwPageStateMsg state) {
        if (!pageStates.containsKey(state.cw_id)) {
            pageStates.put(state.cw_id, new ArrayList<>());
        }
        List<CwPageStateMsg> list = pageStates.get(state.cw_id);
        list.add(state);
    }

    /**
     * Creates the answer board once per id, sized like a page and added on top of this view, and
     * disables the media board of the current page. Later calls only refresh users and listeners.
     * Every call enters board mode for this id and applies the object id range.
     */
    private void showAnswerBoard(int boardId) {
        if (answerUsers.size() == 0) {
            return;
        }
        AnswerPaperView answerBoard = boardViews.get(boardId);
        if (answerBoard == null) {
            answerBoard = new AnswerPaperView(context, 1, boardType);
            answerBoard.setBoardType(4);
            boardViews.put(boardId, answerBoard);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pageWidth, pageHeight);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            answerBoard.setPageHeight(pageHeight);
            addView(answerBoard, params);

            CoursePageView pageView = this.getCurPageView();
            if (pageView != null) {
                pageView.boardView.disableMediaBoard();//  当答题入口时将视频画板消掉
            }
        }
        answerBoard.setBoardId(boardId);
        answerBoard.showAnswers(answerUsers);
        answerBoard.setOnTouchChanged(this);
        answerBoard.setPenStateInterface(this);
        CourseSession.applyDrawObjIdRangeIfSession();
        this.boardMode = true;
        this.boardId = boardId;
    }

    /**
     * Maps cw_type to a view: 1 BoardPageView, 2 PdfPageView, 3 WordPageView, 4 a teacher web view
     * from package, converted URL or neither, 5 CourseAudioView, 6 CourseExoPlayerView, 7 a view
     * from createPageView. Types 2, 3 and packaged 4 start a download. Any case that yields no
     * view, including 8 and type 7 without cw_ori_url, gets an ErrorPageView so each meta still
     * has a container child.
     */
    private void buildPageView(CwPageMetaMsg meta) {
        meta = CwUrlHelper.resolveMeta(meta);

        CoursePageView view = null;
        switch (meta.cw_type) {
            case 1: {
                // 白板模式
                view = new BoardPageView(context, meta, boardType);
                break;
            }
            case 2: {
                view = new PdfPageView(context, meta, boardType);
                downloadCwFile(meta);
                break;
            }
            case 3: {
                view = new WordPageView(context, meta, boardType);
                downloadCwFile(meta);
                break;
            }
            case 4: {
                if (!TextUtils.isEmpty(meta.cw_package_url)) {
                    view = createH5Page(context, meta, boardType);
                    downloadCwFile(meta);
                } else if (!TextUtils.isEmpty(meta.cw_conv_url)) {
                    // 如果是web页，显示webView
                    view = createConvPage(context, meta, meta.cw_conv_url, boardType);
                } else {
                    view = createH5Page(context, meta, boardType);
                }
                break;
            }
            case 5: {
                view = new CourseAudioView(context, meta, boardType);
                break;
            }
            case 6: {
                view = new CourseExoPlayerView(context, meta, boardType);
                break;
            }
            case 7: {
                // h5教师页面
                if (!TextUtils.isEmpty(meta.cw_ori_url)) {
                    String cwUrl = buildH5Url(meta.cw_ori_url);
                    view = createPageView(context, meta, cwUrl, true, boardType);
                    ((PptPageView) view).setOnPaperListener(this);
                }
                break;
            }
            case 8: {
                break;
            }
            default: {
                VideoLog.logWarn(TAG, "unknow courseware type: " + meta.cw_type);
            }
        }
        if (view == null) {
            view = new ErrorPageView(context, meta, boardType);
        }
        view.setCwView(this);
        view.boardView.setOnTouchChanged(this);
        addPageView(view);
    }

    /**
     * Rebuilds a web-page URL: keeps the part before '?', parses name=value pairs, then adds user
     * id, token, role, course id, client-info fields and a playback flag. Example: query "a=1&b"
     * keeps a=1 and drops b; a pair such as k=v=w is dropped because split gives three parts.
     */
    private String buildH5Url(String oriUrl) {
        String url = oriUrl;
        HashMap<String, String> paramMap = new HashMap<String, String>();
        if (oriUrl.contains("?")) {
            String[] urlParts = oriUrl.split("\\?");

            if (urlParts.length > 0) {
                url = urlParts[0];
            }

            if (urlParts.length == 2) {
                if (urlParts[1].contains("&")) {
                    String[] params = urlParts[1].split("&");

                    for (String s : params) {
                        int pos = s.indexOf("=");
                        if (pos > 0) {
                            String paramArr[] = s.split("=");
                            if (paramArr.length == 2) {
                                paramMap.put(paramArr[0], paramArr[1]);
                            }
                        }
                    }
                } else if (urlParts[1].contains("=")) {
                    String[] paramArr = urlParts[1].split("=");
                    if (paramArr.length == 2) {
                        paramMap.put(paramArr[0], paramArr[1]);
                    }
                }
            }
        }

        // Logged-in users send the account uid; otherwise the session uid is used.
        int finalUId = userId;
        if (UserLiveData.Companion.getInstance().isLoggedIn()) {
            finalUId = AppServices.getService(UserProvider.class).getUserInfo().getUid();
        }

        paramMap.put("uid", "" + finalUId);
        paramMap.put("token", AppServices.getService(UserProvider.class).getUserInfo().getToken());
        int role = CourseSession.getInstance().getMemberRole(finalUId);
        paramMap.put("role", "" + role);
        CourseSession session = CourseSession.getInstance();
        if (session != null && session.getConnectCourse() != null) {
            paramMap.put("courseid", session.getConnectCourse().getCourseInfo().getBaseInfo().getCourseId());
        }
        Map<String, String> clientInfo = AppServices.getService(ClientInfoProvider.class).getInfo();
        if (clientInfo != null) {
            String orgId = clientInfo.get("ci-orgid");
            String currAppVersion = clientInfo.get("ci-version");
            String netType = clientInfo.get("ci-nettype");
            String clientType = clientInfo.get("ci-type");
            String deviceBrand = clientInfo.get("ci-brand");
            String deviceModel = clientInfo.get("ci-model");
            String sysVersion = clientInfo.get("ci-sysver");

            // A missing client-info key turns into the text "null" through string concatenation.
            paramMap.put("orgId", "" + orgId);
            paramMap.put("version", "" + currAppVersion);
            paramMap.put("nettype", "" + netType);
            paramMap.put("type", "" + clientType);
            paramMap.put("brand", "" + deviceBrand);
            paramMap.put("model", "" + deviceModel);
            paramMap.put("sysver", "" + sysVersion);

            paramMap.put("compatible", "");
        }

        // HashMap iteration decides parameter order, so it is not fixed; the trailing '&' is
        // trimmed and the playback flag always comes last.
        StringBuilder newUrl = new StringBuilder(url + "?");
        for (Map.Entry<String, String> entrySet : paramMap.entrySet()) {
            newUrl.append(entrySet.getKey()).append("=").append(entrySet.getValue()).append("&");
        }

        String end = newUrl.toString();
        if (end.endsWith("&")) {
            end = end.substring(0, end.length() - 1);
        }

        end += CourseSession.getInstance().isReplayMode() ? "&playback=true" : "&playback=false";

        // 不记录带token的参数
        VideoLog.logDebug(TAG, "parseH5Url: role = " + role + " url:" + url);
        return end;
    }

    /**
     * The first call adds the tab bar above the pages; later calls only resize it. The title width
     * is capped at 60 percent of the page, e.g. 960 for a 1600-pixel page.
     */
    private void updateTabLayout() {
        if (tabLayout.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            addView(tabLayout, params);
            tabLayout.getBinding().titleView.setMaxWidth((int) (pageWidth * 0.6));
            tabLayout.setRotateListener(new CourseWareRotateListener() {
                @Override
                public void onRotate(int index) {
                    // Rotation reaches the pages only when this user is a teacher.
                    for (CoursePageView pageView : pageViews.values()) {
                        if (CourseSession.isTeacher()) {
                            pageView.applyRotate(index);
                        }
                    }
                }
            });
        } else {
            tabLayout.getLayoutParams().width = pageWidth;
            tabLayout.getBinding().titleView.setMaxWidth((int) (pageWidth * 0.6));
            pageContainer.requestLayout();
        }
    }

    /**
     * Removes the given object id from every course page and every answer board.
     */
    private void onBoardCleared(int boardId) {
        for (CoursePageView view : pageViews.values()) {
            view.removeBoardObject(boardId);
        }
        // For answer boards, the cleared id is handed to removeObject.
        for (AnswerPaperView boardView : boardViews.values()) {
            boardView.removeObject(boardId);
        }
    }

    private void setInteract(boolean interact) {
        this.interactEnabled = interact;
    }

    /**
     * Adds the view as the last container child, registers it by cw_id and rebuilds the tabs.
     */
    private void addPageView(CoursePageView view) {
        pageContainer.addView(view);
        pageViews.put(view.getCwId(), view);
        tabLayout.refresh(pageViews);
    }

    /**
     * Ids of 1000 and above are answer boards; a missing answer board is ignored silently while a
     * missing page is logged.
     */
    private void removeBoardObject(int boardId, int objId) {
        if (boardId >= 1000) {
            AnswerPaperView answerBoardView = boardViews.get(boardId);
            if (answerBoardView != null) {
                answerBoardView.removeObject(objId);
            }
            return;
        }
        CoursePageView pageView = pageViews.get(boardId);
        if (pageView == null) {
            VideoLog.logWarn(TAG, "updatePageUI error, no page view for cwId: " + boardId);
            return;
        }
        pageView.removeBoardObject(objId);
    }

    /**
     * Acts on the board held in boardId, whatever board the message named.
     */
    private void applyAnswerAction(int action, int page) {
        AnswerPaperView answerBoardView = boardViews.get(boardId);
        if (answerBoardView != null) {
            answerBoardView.onAnswerState(action, page);
        }
    }

    /**
     * Removes the container child and meta at the same index, then releases the view; an unknown
     * id still refreshes the tabs.
     */
    private void removePageView(int cwId) {
        int index = indexOfPage(cwId);
        if (index >= 0 && pageContainer.getChildCount() > index) {
            VideoLog.logInfo(TAG, "removePageView pageContainer:" + pageContainer + " index :" + index);
            pageContainer.removeViewAt(index);
            pageMetas.remove(index);
        }
        CoursePageView pageView = pageViews.remove(cwId);
        if (pageView != null) {
            pageView.release();
        }
        tabLayout.refresh(pageViews);
    }

    /**
     * Skipped in replay. Ensures a main board meta exists, made through CwMessageSender by
     * teachers and locally by others. For teachers it then matches the main courseware page to the
     * course's configured file: replaces it when the file differs, drops an audio or video main
     * page, adds one when missing, and removes it when the configured file is missing or local.
     */
    private void syncMainBoard() {
        if (CourseSession.isReplayMode()) {
            return;
        }
        boolean createMain = true;
        boolean createCw = false;
        CwPageMetaMsg mainCwMeta = null;

        for (CwPageMetaMsg meta : pageMetas) {
            if (meta.isMainBoard()) {
                meta.setCanDelete(false);
                createMain = false;
            } else if (meta.isMainCw()) {
                meta.setCanDelete(false);
                createCw = true;
                mainCwMeta = meta;
            }
        }
        if (createMain) {
            if (CourseSession.isTeacher()) {
                CwPageMetaMsg metaMsg = CwMessageSender.createMainBoardMeta(CourseSession.getInstance());
                upsertPageMeta(metaMsg);
            } else {
                addMainBoardPage();
            }
        }
        if (CourseSession.isTeacher()) {
            CloudDiverFile currCwFile = CourseSession.getInstance().getConnectCourse().getCourseInfo().getConfig().getCourseFile();
            if (currCwFile != null && !currCwFile.isLocal()) {
                if (createCw) {
                    // An empty file filled from the current main meta is compared with the
                    // configured file to detect a change.
                    CloudDiverFile newCwFile = CloudDiverFile.Companion.createEmpty();

                    CloudFileExtensions.fillFromMeta(newCwFile, mainCwMeta);
                    if (mainCwMeta != null && !newCwFile.equals(currCwFile)) {
                        // 主课件发生改变
                        CwMessageSender.removePage(CourseSession.getInstance(), mainCwMeta.cw_id);
                        addCloudFilePage(currCwFile);
                    } else if (mainCwMeta.cw_type == 5
                            || mainCwMeta.cw_type == 6) {
                        // 音视频主课件，删除并从列表中移除
                        CwMessageSender.removePage(CourseSession.getInstance(), mainCwMeta.cw_id);
                        CwPageMetaMsg fMainCwMeta = mainCwMeta;
                        kotlin.collections.CollectionsKt.removeAll(pageMetas, metaMsg -> metaMsg.cw_id == fMainCwMeta.cw_id);
                    }
                } else {
                    // 有主课件，但是没有同步
                    addCloudFilePage(currCwFile);
                }
            } else if (createCw) {
                CwMessageSender.removePage(CourseSession.getInstance(), mainCwMeta.cw_id);
                CwPageMetaMsg fMainCwMeta = mainCwMeta;
                kotlin.collections.CollectionsKt.removeAll(pageMetas, metaMsg -> metaMsg.cw_id == fMainCwMeta.cw_id);
            }
        }
    }

    /**
     * Does nothing when the page is already current or absent from pageMetas. Interaction is
     * enabled only for a PptPageView that reports itself interactive; the tab bar is told whether
     * sync has finished.
     */
    private void switchToPage(int cwId) {
        VideoLog.logInfo(TAG, "checkPage cw_id:" + cwId + " curCwId:" + curCwId);
        if (curCwId == cwId) {
            return;
        }
        int index = indexOfPage(cwId);
        VideoLog.logInfo(TAG, "checkPage index:" + index);
        if (index < 0) {
            return;
        }
        hideAllPages();
        View pageView = pageContainer.getChildAt(index);
        if (pageView == null) {
            return;
        }
        if (pageView instanceof PptPageView) {
            setInteract(((PptPageView) pageView).isInteractive());
        } else {
            setInteract(false);
        }
        pageView.setVisibility(View.VISIBLE);
        this.curCwId = cwId;
        tabLayout.select(cwId, initialized);
    }

    /**
     * Rewrites the event's page and y values before encoding, so the caller's later addPenEvent
     * sees what was sent. Sent on channel 1; the short cast keeps only the low 16 bits of page.
     */
    private void sendPenEvent(PenEvent event, int y1, int y2, int page) {
        WritingPenEvent penEvent = (WritingPenEvent) event;
        penEvent.page = (short) page;
        penEvent.y1 = y1;
        penEvent.y2 = y2;
        try {
            ((Buffer) writeBuffer).clear();
            PenEventCodec.encode(event, writeBuffer);
            WenbaYoukeSdk.getInstance().sendPenData(1, writeBuffer.array(), writeBuffer.position());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only board id 1001 closes; the view removed is the one under boardId. Board mode ends and
     * users are cleared even when no view was present.
     */
    private void closeAnswerBoard(int cwId) {
        if (cwId == 1001) {
            AnswerPaperView answerBoard = boardViews.remove(boardId);
            if (answerBoard != null) {
                CoursePageView pageView = getCurPageView();
                if (pageView != null) {
                    pageView.boardView.enableMediaBoard();
                }
                answerBoard.reset();
                answerBoard.setPenStateInterface(null);
                onPenState(false);
                removeView(answerBoard);
            }
            answerUsers.clear();
            boardMode = false;
        }
    }

    /**
     * Both branches build the same view class, so role makes no difference here.
     */
    private CoursePageView createH5Page(Context context, CwPageMetaMsg msg, int boardType) {
        if (CourseSession.isTeacher()) {
            return new CourseH5TeacherView(context, msg, boardType);
        }
        return new CourseH5TeacherView(context, msg, boardType);
    }

    private CoursePageView createConvPage(Context context, CwPageMetaMsg msg, String url, int boardType) {
        if (CourseSession.isTeacher()) {
            return new CourseH5TeacherView(context, msg, url, boardType);
        }
        return new CourseH5TeacherView(context, msg, url, boardType);
    }

    /**
     * Returns false when the meta is the current page or the current page has a higher z-order; a
     * z-order of 0 or no current page always switches.
     */
    private boolean shouldSwitchTo(CwPageMetaMsg meta) {
        boolean show = true;
        // 当前页的z值比服务器下发的更高时不切页
        if (meta.cw_zorder > 0 && curCwId != -1) {
            if (meta.cw_id == curCwId) {
                show = false;
            } else {
                for (CwPageMetaMsg innerMeta : pageMetas) {
                    if (innerMeta.cw_id == this.curCwId) {
                        if (innerMeta.cw_zorder > meta.cw_zorder) {
                            show = false;
                            VideoLog.logWarn(TAG, "Server cw_order is smaller than current cw_order");
                        }
                    }
                }
            }
        }
        return show;
    }

    /**
     * The teacher's control of an element on a web courseware page (message 30).
     */
    public void handlePptCtrl(int cwId, int elementId, int flag, int value) {
        CoursePageView pageView = pageViews.get(cwId);
        if (pageView instanceof PptPageView) {
            ((PptPageView) pageView).applyPptCtrl(elementId, flag, value);
        }
    }

    /**
     * Passes document, page and offset only to PptPageView pages; other page types ignore the
     * call.
     */
    public void updatePaperInfo(int cwId, String docId, int pageId, int offset) {
        CoursePageView pageView = pageViews.get(cwId);
        if (pageView instanceof PptPageView) {
            ((PptPageView) pageView).updateInfo(docId, pageId, offset);
        }
    }

    /**
     * Full teardown: unlike resetView it also cancels the download, removes pageContainer and the
     * tab bar with removeAllViews, unregisters from EventBus and empties the shared bitmap and
     * pen-line caches.
     */
    public void release() {
        if (this.pageStates != null) {
            this.pageStates.clear();
        }
        for (CoursePageView pageView : pageViews.values()) {
            pageView.release();
        }
        for (AnswerPaperView boardView : boardViews.values()) {
            boardView.reset();
        }
        TaskManager.getInstance().cancel(downloadTask);
        answerUsers.clear();
        boardViews.clear();
        pageViews.clear();
        pageMetas.clear();
        removeAllViews();
        EventBusUtils.unregister(this);
        BitmapCache.Companion.getInstance().clearAll();
        TileBitmapCache.Companion.getInstance().getCache().evictAll();
        BitmapPools.Companion.getInstance().clear();
        PenLineCache.Companion.getCachedIds().clear();
    }

    /**
     * Ids strictly above 1000 gather object ids from every cached answer board; 1000 and below
     * read that one board's cached states.
     */
    public List<Integer> getAnswerBoardObjectIds(int boardId) {
        List<Integer> result = new ArrayList<>();
        if (boardId > 1000) {
            for (CwAnswerSheetBoardMsg boardMsg : answerSheet.boardMsgs) {
                result.addAll(getBoardObjectIds(boardMsg.boardId));
            }
        } else {
            result = getBoardObjectIds(boardId);
        }
        return result;
    }

    public CoursePageView getPageView(int pageId) {
        return pageViews.get(pageId);
    }

    /**
     * Converts a shape's y to page coordinates. Board example: page 2, posY 11000 gives total
     * 11000 + 2 × 10800 = 32600, so page 3 and posY 200. Other page types keep posY even past
     * 10800, answer boards add the offset without wrapping, and with no current page the board is
     * left unchanged.
     */
    public void fillBoardPosition(CwPageStateMsg.DetailBoard board) {
        if (boardMode) {
            AnswerPaperView view = boardViews.get(boardId);
            if (view != null) {
                int page = view.getCurrPage();
                int offset = view.getCurrOffset();
                board.pos_y += offset;
                board.page = page;
            }
        } else {
            CoursePageView pageView = getCurPageView();
            int page = 0;
            if (pageView != null) {
                page = pageView.getCurrPage();
                int offset = pageView.getCurrOffset();
                int posY = board.pos_y + offset;
                if (posY >= 10800) {
                    if (pageView instanceof BoardPageView) {
                        int totalOffset = posY + page * 10800;
                        page = (int) (totalOffset / (long) 10800);
                        posY = (int) (totalOffset % (long) 10800);
                    }
                }

                board.pos_y = posY;
                board.page = page;
            }
        }
    }

    /**
     * True only when the answer board exists, is in own-answer mode and holds an own image.
     */
    public boolean isBoardReady() {
        AnswerPaperView view = boardViews.get(boardId);
        return view != null && view.isMyAnswer() && view.hasOwnImage();
    }

    public boolean isBoardMode() {
        return boardMode;
    }

    /**
     * True when there is no answer board; otherwise true only once its answer is done.
     */
    public boolean isBoardEditable() {
        AnswerPaperView view = boardViews.get(boardId);
        if (view == null) {
            return true;
        }
        return view.isAnswerDone();
    }

    public boolean isInteract() {
        return interactEnabled;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * True while an answer board exists and is showing this user's own answer.
     */
    public boolean isBoardPageShown() {
        AnswerPaperView view = boardViews.get(boardId);
        return view != null && view.isMyAnswer();
    }

    /**
     * Builds an erase event for the removed stroke and sends it as this user's input.
     */
    @Override
    public void onLineRemoved(long uniqueId) {
        ErasePenEvent erasePenEvent = new ErasePenEvent();
        erasePenEvent.uniqueId = uniqueId;
        sendPenEventFor(userId, erasePenEvent);
    }

    /**
     * Encodes the event exactly as given, with no page conversion, and sends it on channel 1.
     */
    @Override
    public void onEventSent(PenEvent event) {
        try {
            ((Buffer) writeBuffer).clear();
            PenEventCodec.encode(event, writeBuffer);
            WenbaYoukeSdk.getInstance().sendPenData(1, writeBuffer.array(), writeBuffer.position());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips metas without a real URL. Type-4 files are saved with a .zip extension in the
     * courseware directory, e.g. "lesson.pptx" becomes "lesson.zip".
     */
    public void downloadCwFile(CwPageMetaMsg cwMeta) {
        String url = cwMeta.getRealUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String fileName = cwMeta.getFileOpenName();
        VideoLog.logInfo(TAG, "loadCwFileRes download fileName:" + fileName + " base on real url:" + cwMeta.getRealUrl());
        DownloadRequest request;
        if (cwMeta.cw_type == 4) {
            String orgUrlPrefix = fileName.substring(0, fileName.lastIndexOf("."));
            fileName = orgUrlPrefix + ".zip";
        }
        request = new DownloadRequest(url, fileName, FileDirs.getCwDir());
        downloadTask = TaskManager.getInstance().submit(cwMeta, request);
    }

    /**
     * Writing events keep the page they carry; other events pass -999 so handleLocalPen uses the
     * current page.
     */
    @Override
    public void onEventAdded(PenEvent event) {
        if (event instanceof WritingPenEvent) {
            handleLocalPen(userId, event, ((WritingPenEvent) event).page);
        } else {
            sendPenEventFor(userId, event);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (Map.Entry<Integer, CoursePageView> entry : pageViews.entrySet()) {
            if (entry.getValue() instanceof PptPageView) {
                ((PptPageView) entry.getValue()).onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onPenState(boolean pen) {

        CourseSession.getInstance().setRotateState(pen);

    }

    /**
     * Swallows every touch until the key-value sync has completed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!initialized) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shape drawing: DOWN reserves the next id from the session's atomic range and persists it,
     * MOVE converts and previews locally, UP converts and queues the shape in the session. With no
     * valid range DOWN returns, and MOVE and UP reuse the previous shapeObjectId.
     */
    @Override
    public void onBoardChanged(CwPageStateMsg.DetailBoard boardState, int type) {
        if (type == MotionEvent.ACTION_DOWN) {
            CourseSession session = CourseSession.getInstance();
            AtomicIdRange record = session.getCwAtomicRecord();
            if (record == null || !record.isValid()) {
                VideoLog.logWarn(TAG, "onWriteShapeData get atomicId == null");
                return;
            }
            // Example: lastPos 41 reserves 42 and stores 42 as the new lastPos.
            shapeObjectId = record.getLastPos() + 1;
            VideoLog.logInfo(TAG, "sendShapeObject onWriteShapeData objectId:" + shapeObjectId);
            record.setLastPos(shapeObjectId);
            session.saveAtomicRecord(record);
        } else if (type == MotionEvent.ACTION_UP) {
            VideoLog.logInfo(TAG, "sendShapeObject onWriteShapeData ACTION_UP objectId:" + shapeObjectId);
            boardState.object_id = shapeObjectId;
            convertBoardCoords(boardState);
            CourseSession.getInstance().addPendingBoard(boardState);
        } else if (type == MotionEvent.ACTION_MOVE) {
            boardState.object_id = shapeObjectId;
            convertBoardCoords(boardState);
            onLocalObject(boardState);
        }
    }

    @Override
    public void onInteractChanged(boolean interactive) {
        setInteract(interactive);
    }

    public List<Integer> getAnswerBoardPages() {
        List<Integer> list = new ArrayList<Integer>();
        for (CwAnswerSheetUserMsg sheetUserMsg : answerSheet.userMsgs) {
            list.add(sheetUserMsg.page);
        }
        return list;
    }

    /**
     * Board mode reports the answer board id; otherwise the current page, -1 before any page is
     * shown.
     */
    public int getCourseCwId() {
        if (boardMode) {
            return boardId;
        }
        return curCwId;
    }

    public List<CloudDiverFile> getCourseFileList() {
        return tabLayout.getCourseFile();
    }

    /**
     * Returns -1 when the target view does not exist.
     */
    public int getCurPageIndex() {
        if (boardMode) {
            AnswerPaperView view = boardViews.get(boardId);
            if (view != null) {
                return view.getCurrPage();
            }
        } else {
            CoursePageView view = pageViews.get(curCwId);
            if (view != null) {
                return view.getCurrPage();
            }
        }
        return -1;
    }

    public CoursePageView getCurPageView() {
        return pageViews.get(curCwId);
    }

    public CoursePageView getCurrentBoard() {
        return pageViews.get(getCourseCwId());
    }

    /**
     * Largest of the page ids in pageMetas, the synced max_id and 11. Example: ids 1, 2 and 15
     * give 15; no metas and max_id 0 give 11.
     */
    public int getMaxCourseCwId() {
        int max = 0;
        for (CwPageMetaMsg cwPageMetaMsg : pageMetas) {
            if (cwPageMetaMsg.cw_id >= max) {
                max = cwPageMetaMsg.cw_id;
            }
        }
        max = Math.max(max, Math.max(maxCourseCwId, 11));
        return max;
    }

    private int maxObjectZ = -1;

    public int getMaxObjectZ() {
        return maxObjectZ;
    }

    /**
     * Returns the value just stored.
     */
    public int setMaxObjectZ(int maxObjectZ) {
        this.maxObjectZ = maxObjectZ;
        return maxObjectZ;
    }

    /**
     * Never below 1: with every page at z-order 0, or no pages, the result is 1.
     */
    public int getMaxZorder() {
        // 范围修正，z值至少为1
        int zorder = 1;
        for (CwPageMetaMsg meta : pageMetas) {
            if (meta.cw_zorder >= zorder) {
                zorder = meta.cw_zorder;
            }
        }
        return zorder;
    }

    public FrameLayout getPageContainer() {
        return pageContainer;
    }

    /**
     * Runs on the main thread through EventBus. For type 3 or 4 metas matching the pushed file by
     * id or by a non-empty net path and still lacking a real URL, copies the converted and package
     * URLs and republishes the meta, but only when a converted URL exists. A push without a file
     * ends the loop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerFileTransform(CloudDrivePushData pushData) {
        Log.e(TAG, "handlerFileTransform " +
                new com.google.gson.Gson().toJson(pushData));
        for (CwPageMetaMsg meta : pageMetas) {
            CloudFile file = pushData.getFile();
            if (file == null) return;
            switch (meta.cw_type) {
                case 3:
                case 4:
                    boolean isNetPathEmpty = TextUtils.isEmpty(file.getNetPath());
                    if (file.getFileId() == meta.cw_file_id || (!isNetPathEmpty && file.getNetPath().equals(meta.cw_netpath))) {
                        if (TextUtils.isEmpty(meta.getRealUrl())) {
                            if (!TextUtils.isEmpty(file.getConvUrl())) {
                                meta.cw_conv_url = file.getConvUrl();
                                meta.cw_package_url = file.getPackageUrl();
                                CwMessageSender.updatePageMeta(CourseSession.getInstance(), meta);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Live pen data decoded through a reusable 128-byte buffer; a longer payload makes put throw,
     * and the event is dropped. Only the first decode failure is logged. An event for an id of
     * 1000 or above with no answer view falls through to the pageViews lookup.
     */
    public void onPenData(int uid, byte[] penBuff) {
        try {
            ((Buffer) penBuffer).clear();
            penBuffer.put(penBuff);
            ((Buffer) penBuffer).flip();
            PenEvent penEvent = PenEventCodec.decode(penBuffer);
            penEvent.srcId = uid;
            if (penEvent.boardId >= 1000) {
                AnswerPaperView answerBoardView = boardViews.get(penEvent.boardId);
                if (answerBoardView != null) {
                    answerBoardView.addEvent(penEvent);
                    return;
                }
            }
            CoursePageView pageView = pageViews.get(penEvent.boardId);
            if (pageView != null) {
                pageView.addPenEvent(penEvent);
            }
        } catch (Exception e) {
            if (!penErrorLogged) {
                VideoLog.logError(TAG, "parse pen error: " + ErrorUtils.getStackTraceString(e));
                penErrorLogged = true;
            }
        }
    }

    private boolean penErrorLogged = false;
    private ByteBuffer penBuffer = ByteBuffer.wrap(new byte[128]);
    /**
     * Strokes collected during graph sync: board id, then stroke key, then its events.
     */
    Map<Integer, Map<Long, List<WritingPenEvent>>> syncPenEvents = new HashMap<>();
    /**
     * Erase events collected during graph sync, applied only when status 2 arrives.
     */
    Map<Integer, List<ErasePenEvent>> eraseEvents = new HashMap<>();

    /**
     * Graph sync: status 1 per event, status 2 at the end. The first status-1 event after a
     * completed sync discards the previous collection before buffering.
     */
    public void onGraphSyncData(int status, int uid, byte[] penBuff) {
        try {
            if (status == 1) {
                if (syncDone) {
                    syncPenEvents.clear();
                }
                syncDone = false;
                ((Buffer) penBuffer).clear();
                penBuffer.put(penBuff);
                ((Buffer) penBuffer).flip();

                try {
                    PenEvent penEvent = PenEventCodec.decode(penBuffer);
                    penEvent.srcId = uid;

                    // For this user's own strokes, CourseSession.lastUniqueId ends up as the largest
                    // uniqueId seen during sync.
                    if (penEvent.srcId == userId) {
                        if (penEvent instanceof WritingPenEvent) {
                            if (((WritingPenEvent) penEvent).uniqueId > CourseSession.lastUniqueId) {
                                CourseSession.lastUniqueId = ((WritingPenEvent) penEvent).uniqueId;
                            }
                        }
                    }

                    if (penEvent instanceof WritingPenEvent) {
                        Map<Long, List<WritingPenEvent>> boardMap = syncPenEvents.get(penEvent.boardId);
                        if (boardMap == null) {
                            boardMap = new HashMap<>();
                            syncPenEvents.put(penEvent.boardId, boardMap);
                        }
                        // Events are grouped by getUniqueKey, so one stroke's segments share one
                        // list.
                        List<WritingPenEvent> pens = boardMap.get(((WritingPenEvent) penEvent).getUniqueKey());
                        if (pens == null) {
                            pens = new ArrayList<>();
                            boardMap.put(((WritingPenEvent) penEvent).getUniqueKey(), pens);
                        }
                        pens.add((WritingPenEvent) penEvent);
                    }

                    if (penEvent instanceof ErasePenEvent) {
                        List<ErasePenEvent> pens = eraseEvents.get(penEvent.boardId);
                        if (pens == null) {
                            pens = new ArrayList<>();
                            eraseEvents.put(penEvent.boardId, pens);
                        }
                        pens.add((ErasePenEvent) penEvent);
                    }
                } catch (Exception e) {
                    VideoLog.logError(TAG, "parse pen error on sync: " + ErrorUtils.getStackTraceString(e));
                }
            } else if (status == 2) {
                VideoLog.logDebug(TAG, "graphSyncDone  handle erase event  start ");
                long time = System.currentTimeMillis();
                // Each erase event removes the stroke list keyed by its uniqueId on the same
                // board.
                for (Integer boardId : eraseEvents.keySet()) {
                    for (ErasePenEvent event : eraseEvents.get(boardId)) {
                        Map<Long, List<WritingPenEvent>> boardMap = syncPenEvents.get(boardId);
                        if (boardMap != null) {
                            boardMap.remove(event.uniqueId);
                        }
                    }
                }
                eraseEvents.clear();
                VideoLog.logDebug(TAG, "graphSyncDone  finish  handle erase event  cost " + (System.currentTimeMillis() - time));

                int size = 0;
                for (Map<Long, List<WritingPenEvent>> boardMap : syncPenEvents.values()) {
                    size += boardMap.size();
                }

                VideoLog.logDebug(TAG, "graphSyncDone sync done  size  " + size);
                syncDone = true;
                int count = 0;
                // Waits up to five 200 ms sleeps, one second in all, for the key-value sync;
                // initViewTask then runs on this thread whether or not views exist.
                while (!initialized && count < 5) {
                    count++;
                    VideoLog.logWarn(TAG, "graphSyncDone, isCoursePageViewInit not init sleep count : " + count);
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {

                    }

                }
                initViewTask.run();
            } else {
                VideoLog.logWarn(TAG, "on_graph_sync_data, unknown status: " + status);
            }
        } catch (Exception e) {
            VideoLog.logWarn(TAG, "on_graph_sync_data exception msg:" + e.getMessage());
        }
    }

    /**
     * Live path: status 1 carries an operation, status 2 a deletion.
     */
    public void onKvEvent(int status, int msgId, byte[] jsonBuff) {
        if (status == 1) {
            onCourseOperation(msgId, jsonBuff);
        } else if (status == 2) {
            onKvDelete(msgId);
        }
    }

    /**
     * Status 1 marks the view uninitialized and caches the message; status 2 runs
     * processKvSyncDone before onSyncComplete, and only then sets initialized.
     */
    public void onKvSyncEvent(int status, int msgId, byte[] jsonBuff) {
        if (status == 1) {                                              // 同步中
            initialized = false;
            onKvSync(msgId, jsonBuff);
            AppServices.getLogger().report("on_kv_sync", "syncing");
        } else if (status == 2) {                                       // 同步结束
            processKvSyncDone();
            AppServices.getLogger().report("on_kv_sync", "done");
            VideoLog.logDebug("LOG_TAG", Thread.currentThread().getName() + "- on kv sync done");
            onSyncComplete();
            initialized = true;

        }
    }

    /**
     * -999 tells handleLocalPen to use the target's current page.
     */
    public void sendPenEventFor(int userId, PenEvent event) {
        handleLocalPen(userId, event, -999);
    }

    /**
     * Sends a local pen event and adds it to the answer board or current page. Audio and video
     * pages take nothing. Board-page strokes starting at or past 10800 move once to the next page:
     * startY 10900 becomes 100 on page + 1. LegacyPenEvent is converted to a pooled
     * WritingPenEvent on channel 0; other types use channel 1. Exceptions, including a missing
     * view, are only logged.
     */
    public void handleLocalPen(int userId, PenEvent event, int page) {
        try {
            CoursePageView pageView;
            int pageNum;
            int pageOffset;
            AnswerPaperView boardView;
            event.srcId = userId;
            if (boardMode) {
                event.boardId = boardId;
                boardView = boardViews.get(boardId);
                pageNum = boardView.getCurrPage();
                pageOffset = boardView.getCurrOffset();
                pageView = null;
            } else {
                event.boardId = curCwId;
                pageView = pageViews.get(curCwId);
                pageNum = pageView.getCurrPage();
                pageOffset = pageView.getCurrOffset();
                boardView = null;
            }
            // 是否音视频，且非画板模式
            boolean isAv = !boardMode && (pageView instanceof CourseExoPlayerView || pageView instanceof CourseAudioView);
            if (isAv) {
                // 音视频，且非画板模式
                return;
            }
            if (event instanceof WritingPenEvent) {
                if (page == -999) {
                    page = pageNum;
                }
                // 书写类
                int startY = ((WritingPenEvent) event).y1 + pageOffset;
                int endY = ((WritingPenEvent) event).y2 + pageOffset;

                if (!boardMode && startY >= 10800 && pageView instanceof BoardPageView) {
                    // 白板模式，书写可以翻页
                    page++;
                    startY -= 10800;
                    endY -= 10800;
                } else if (!boardMode && pageView instanceof PdfPageView) {
                    if (splitPenEvent(((WritingPenEvent) event).x1, ((WritingPenEvent) event).x2, startY, endY, page, pageView, event)) {
                        return;
                    }
                }
                VideoLog.logWarn(TAG, "on_local_graph_dataWritingPenEvent id  " + ((WritingPenEvent) event).uniqueId +
                        " page :" + page + "y1:" + startY);

                sendPenEvent(event, startY, endY, page);
            } else if (event instanceof LegacyPenEvent) {
                // 老版本书写
                WritingPenEvent newEvent = WritingPenEvent.POOL.acquire();
                ((LegacyPenEvent) event).pointerId = (short) pageNum;
                newEvent.page = (short) pageNum;
                // x and y both -2 give penType 0 with no offset added; any other point is shifted
                // by the offset and gets penType 2.
                if (((LegacyPenEvent) event).x == -2 && ((LegacyPenEvent) event).y == -2) {
                    newEvent.penType = 0;
                } else {
                    ((LegacyPenEvent) event).y = ((LegacyPenEvent) event).y + pageOffset;
                    newEvent.penType = 2;
                }
                newEvent.x1 = ((LegacyPenEvent) event).x;
                newEvent.x2 = ((LegacyPenEvent) event).x;
                newEvent.y1 = ((LegacyPenEvent) event).y;
                newEvent.y2 = ((LegacyPenEvent) event).y;
                newEvent.toolType = (byte) ((LegacyPenEvent) event).pressure;
                if (boardMode) {
                    newEvent.boardId = boardId;
                } else {
                    newEvent.boardId = event.boardId;
                }
                newEvent.srcId = event.srcId;

                try {
                    ((Buffer) writeBuffer).clear();
                    PenEventCodec.encode(newEvent, writeBuffer);
                    WenbaYoukeSdk.getInstance().sendPenData(0, writeBuffer.array(), writeBuffer.position());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event instanceof ErasePenEvent) {
                try {
                    ((Buffer) writeBuffer).clear();
                    PenEventCodec.encode(event, writeBuffer);
                    WenbaYoukeSdk.getInstance().sendPenData(1, writeBuffer.array(), writeBuffer.position());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The original event is added locally in every case, including a legacy event whose
            // converted copy was sent.
            if (boardMode) {
                boardView.addEvent(event);
            } else {
                pageView.addPenEvent(event);
            }
        } catch (Exception e) {
            VideoLog.logWarn(TAG, "on_local_graph_data exception msg:" + e.getMessage());
        }
    }

    /**
     * Shows a shape on the active board or page without sending it.
     */
    public void onLocalObject(CwPageStateMsg.DetailBoard detailBoard) {
        try {
            if (boardMode) {
                AnswerPaperView boardView = boardViews.get(boardId);
                if (boardView != null) {
                    boardView.loadDetailBoard(detailBoard);
                }
            } else {
                CoursePageView pageview = pageViews.get(curCwId);
                if (pageview != null) {
                    pageview.updateBoard(detailBoard);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            VideoLog.logWarn(TAG, "on_local_graph_obj exception msg:" + e.getMessage());
        }
    }

    /**
     * Fits the largest 16:9 page into the new size, anchored top centre. Example: 2000 × 1000 has
     * ratio 2.0 above 1.78, giving 1777 × 1000; 1000 × 1000 gives 1000 × 562. The first call adds
     * pageContainer; later resizes are posted to run after the current layout pass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 && h == 0) {
            return;
        }
        VideoLog.logDebug(TAG, String.format("courseware view: onSizeChanged: %d, %d -> %d, %d", oldw, oldh,
                w, h));
        // Exact ratio test in float: 1920 × 1080 gives 12000 on both sides and keeps the full
        // size.
        boolean matched = w * 100 / 16.0F == h * 100 / 9.0F;
        if (!matched) {
            float ratio = w * 1.0f / h;
            if (ratio > 16 / 9f) {
                pageWidth = (int) (h * 16f / 9);
                pageHeight = h;
            } else {
                pageWidth = w;
                pageHeight = (int) (w * 9f / 16);
            }
        } else {
            pageWidth = w;
            pageHeight = h;
        }
        if (pageContainer.getParent() == null) {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(pageWidth, pageHeight);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            addView(pageContainer, params);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    int oldW = pageContainer.getWidth();
                    int oldH = pageContainer.getHeight();
                    pageContainer.getLayoutParams().width = pageWidth;
                    pageContainer.getLayoutParams().height = pageHeight;
                    pageContainer.requestLayout();
                    VideoLog.logDebug(TAG, String.format("onSizeChanged request container  view size: %d, %d -> %d, %d", oldW, oldH,
                            pageContainer.getLayoutParams().width, pageContainer.getLayoutParams().height));
                }
            });
        }
        updateTabLayout();
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(pageWidth, pageHeight);
        }
    }

    public interface SizeChangeListener {
        void onSizeChanged(int newW, int newH);
    }

    /**
     * Before the key-value sync completes, status 1 caches and status 2 drops cached pages;
     * afterwards every message takes the live path.
     */
    public void onSyncEvent(int status, int msgId, byte[] jsonBuff) {
        if (initialized) {
            onKvEvent(status, msgId, jsonBuff);
            return;
        }
        if (status == 1) {                                              // 同步中
            onKvSync(msgId, jsonBuff);
        } else if (status == 2) {
            // 删除时，删除
            onKvRemove(msgId);
        }
    }

    /**
     * Stores the board type for views built later and updates the container background; existing
     * views are untouched.
     */
    public void setBoard(int mode) {
        boardType = mode;
        if (context == null) {
            VideoLog.logInfo(TAG, "setBoard mContext is null");
            return;
        }
        pageContainer.setBackground(CourseSession.getInstance().getToolsBackground());
    }

    public void setOnSizeChangeListener(SizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    /**
     * Clears pages, boards, caches and pending strokes but, unlike release, keeps the EventBus
     * registration, pageContainer and tab bar. syncDone is reset so strokes wait for a new graph
     * sync; initialized is not changed here.
     */
    public void resetView(boolean isReplayMode) {
        curCwId = -1;
        lastCwId = -1;
        ((Buffer) writeBuffer).clear();
        syncDone = false;
        if (this.pageStates != null) {
            this.pageStates.clear();
        }
        for (CoursePageView pageView : pageViews.values()) {
            pageView.release();
        }
        for (AnswerPaperView boardView : boardViews.values()) {
            boardView.reset();
            removeView(boardView);
        }

        answerUsers.clear();
        boardViews.clear();
        boardMode = false;
        pageViews.clear();
        pageMetas.clear();
        pageContainer.removeAllViews();
        syncPenEvents.clear();
        eraseEvents.clear();

        Log.e("YouKeSdk-jnicb", "reset view");
    }

    /**
     * Publishes a shape as a command-type-1 page state under the detail board's key; it targets
     * boardId when the user's own answer board is shown, else the current page.
     */
    public void sendShapeObject(CwPageStateMsg.DetailBoard detailBoard) {
        CwPageStateMsg state = new CwPageStateMsg();
        state.cw_cmd_type = 1;
        state.detailBoard = detailBoard;
        if (isBoardPageShown()) {
            state.cw_id = boardId;
        } else {
            state.cw_id = curCwId;
        }
        com.google.gson.JsonObject jsonObj = new com.google.gson.JsonObject();
        try {
            ProtoMsgCodec.encodeTo(state, jsonObj);
            byte[] jsonBuff = jsonObj.toString().getBytes();
            VideoLog.logInfo(TAG, "sendShapeObject detail:" + jsonObj.toString());
            WenbaYoukeSdk.getInstance().sendObjectData(detailBoard.getKey(), jsonBuff, jsonBuff.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Buffers answer-sheet user, board and action messages in arrival order during sync until
     * processAnswerSheet replays or discards them.
     */
    class AnswerSheetCache {
        List<CwAnswerSheetUserMsg> userMsgs = new LinkedList<>();
        List<CwAnswerSheetBoardMsg> boardMsgs = new LinkedList<>();
        List<CwAnswerSheetActionMsg> actionMsgs = new LinkedList<>();

        public void clearAll() {
            userMsgs.clear();
            boardMsgs.clear();
            actionMsgs.clear();
        }
    }
}
