/*
 * Every write encodes the message as JSON, turns the text into bytes and hands them to the
 * engine's KV store through setKv; removal deletes a key outright. key(type, cwId) packs keys in
 * the layout KvKey decodes, while board objects supply their own key through getKey. Without an
 * engine instance, writes and deletes do nothing and return -1. Only sendPageState with applyNow
 * and sendStageLimit change the local session directly. Page metas take their z-order from the
 * session's counter.
 */
package com.jalnelia;

import com.board.aclass.pen.WritingPenEvent;
import com.common.entity.protomsg.CwAnswerSheetActionMsg;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.common.entity.protomsg.ProtoMsgBase;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.google.gson.JsonObject;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.data_module.enitiy.CourseMember;

/**
 * Writes the courseware pages of the room to the engine's KV store, under the keys KvKey reads:
 * type 0 a page's meta and type 1 its state, both by cw id; type 8 an answer board; type 100 a
 * board object by its object id; the answer sheet's state is kept as answer board 1000. Everyone in the room, the sender included, is told of each
 * change.
 */
public class CwMessageSender {
    private static final int KEY_PAGE_META = 0;
    private static final int KEY_PAGE_STATE = 1;
    private static final int KEY_ANSWER_BOARD = 8;

    /**
     * Example: key(1, 5) is 0x01005000. The object bits stay zero, and cwId must stay below 4096
     * to be read back, which answer board 1000 does.
     */
    private static int key(int type, int cwId) {
        return type << 24 | cwId << 12;
    }

    /**
     * Returns -1 without an engine, and otherwise whatever setKv returns. getBytes uses the
     * platform charset, UTF-8 on Android, so the length passed is the byte count, not the
     * character count.
     */
    private static int send(int key, ProtoMsgBase msg) {
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();
        if (sdk == null) {
            return -1;
        }
        JsonObject data = new JsonObject();
        ProtoMsgCodec.encodeTo(msg, data);
        byte[] bytes = data.toString().getBytes();
        return sdk.setKv(key, bytes, bytes.length);
    }

    private static int delete(int key) {
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();
        return sdk == null ? -1 : sdk.deleteKv(key);
    }

    /**
     * The teacher, or a member the teacher gave control, manages the room's pages.
     */
    public static boolean isEnabled() {
        if (CourseSession.getInstance() == null) {
            return false;
        }
        CourseMember self = CourseSession.getSelfMember();
        return CourseSession.isTeacher() || (self != null && self.hasControlAuth());
    }

    /**
     * Pictures may be put on the board by page managers and by members allowed to draw.
     */
    public static boolean canUpload(CourseSession session) {
        // The passed session is checked only for null; the checks themselves go through
        // CourseSession's static accessors.
        if (session == null) {
            return false;
        }
        CourseMember self = CourseSession.getSelfMember();
        return isEnabled() || (self != null && self.hasDrawAuth());
    }

    /**
     * The index, in the pen's palette, of the colour the course configures for the board. A colour
     * outside the palette (the theme's fallbacks for a missing or bad config) takes the palette's
     * dark pen, index 3, rather than index 0, which is transparent.
     */
    public static byte getPenColor() {
        byte index = WritingPenEvent.indexOfColor(CourseSession.getInstance().getPenColor());
        return index == 0 ? 3 : index;
    }

    /**
     * Text is written in the pen's colour.
     */
    public static int getTextColor() {
        // Returns the palette index from getPenColor, widened to int, not a colour value.
        return getPenColor();
    }

    /**
     * applyNow also stores the state in the session at once rather than when the store announces
     * it.
     */
    public static void sendPageState(CourseSession session, CwPageStateMsg msg, boolean applyNow) {
        // The store is written first. The local apply follows only when applyNow is set and a
        // session exists.
        send(key(KEY_PAGE_STATE, msg.cw_id), msg);
        if (applyNow && session != null) {
            session.onPageStateUpdate(msg);
        }
    }

    public static void updatePageMeta(CourseSession session, CwPageMetaMsg meta) {
        send(key(KEY_PAGE_META, meta.cw_id), meta);
    }

    /**
     * The main board, page 1, placed above every page so far.
     */
    public static CwPageMetaMsg createMainBoardMeta(CourseSession session) {
        CwPageMetaMsg meta = new CwPageMetaMsg();
        meta.cw_id = 1;
        meta.cw_type = 1;
        // Pre-increment: with cwZOrder at 3, the board gets 4, and the counter stays at 4 for the
        // next page.
        meta.cw_zorder = ++session.cwZOrder;
        meta.cw_name = "board";
        updatePageMeta(session, meta);
        return meta;
    }

    /**
     * A page for a cloud file, after every page so far and above them. The course's own file is
     * the main courseware, page 2.
     */
    public static CwPageMetaMsg createPageMeta(CourseSession session, CloudDiverFile file) {
        CwPageMetaMsg meta = new CwPageMetaMsg();
        // Example: a highest courseware id of 14 gives 15. With no courseware the id is 11.
        meta.cw_id = session.getCourseWare() != null ? session.getCourseWare().getMaxCourseCwId() + 1 : 11;
        // Checked after the id is picked, so the course's own file always ends up as 2. This rests
        // on CloudDiverFile.equals.
        if (file.equals(session.getConnectCourse().getCourseInfo().getConfig().getCourseFile())) {
            meta.cw_id = 2;
        }
        meta.cw_type = file.getType();
        meta.cw_zorder = ++session.cwZOrder;
        meta.cw_name = file.getName();
        // A non-numeric file id is stored as 0 instead of failing the whole page.
        try {
            meta.cw_file_id = Integer.parseInt(file.getFileId());
        } catch (NumberFormatException e) {
            meta.cw_file_id = 0;
        }
        meta.cw_netpath = file.getNetPath();
        meta.cw_ori_url = file.getFileUrl();
        // cw_package_url is left unset here, so getRealUrl returns the preview URL when there is
        // one, and otherwise the file URL.
        meta.cw_conv_url = file.getPreviewUrl();
        updatePageMeta(session, meta);
        return meta;
    }

    /**
     * The answer sheet's action (e.g. 2 settled) on a page.
     */
    public static void setAnswerState(CourseSession session, int action, int page) {
        CwAnswerSheetActionMsg msg = new CwAnswerSheetActionMsg();
        msg.action = action;
        msg.page = page;
        // Always the same key, so each new action replaces the previous one, whatever the page.
        send(key(KEY_ANSWER_BOARD, 1000), msg);
    }

    public static void removePage(CourseSession session, int cwId) {
        // Board objects on the page sit under their own keys and are not deleted here.
        delete(key(KEY_PAGE_STATE, cwId));
        delete(key(KEY_PAGE_META, cwId));
    }

    public static void removeBoard(CourseSession session, CwPageStateMsg.DetailBoard board, int cwId) {
        // Session and cwId play no part: the key comes from the board alone, and a null board is
        // skipped.
        if (board != null) {
            delete(board.getKey());
        }
    }

    public static void closeBoardPage(CourseSession session, int boardId) {
        // The boardId goes into the cw id bits of an answer board key, so it must stay below 4096.
        delete(key(KEY_ANSWER_BOARD, boardId));
    }

    /**
     * Turns the page shown to index: the main board scrolls to it, a document opens it.
     */
    public static void sendPageIndex(CourseSession session, int index) {
        CwPageStateMsg msg = new CwPageStateMsg();
        msg.cw_id = session.getCurrentCwId();
        // The main board, page 1, gets command 2 with a scroll position. Any other page gets
        // command 4 with a page number.
        if (msg.cw_id == 1) {
            msg.cw_cmd_type = 2;
            msg.detailMainBoard = new CwPageStateMsg.DetailMainBoard();
            msg.detailMainBoard.pos = index;
        } else {
            msg.cw_cmd_type = 4;
            msg.detailPdfWord = new CwPageStateMsg.DetailPdfWord();
            msg.detailPdfWord.page = index;
        }
        sendPageState(session, msg, true);
    }

    /**
     * A board object put on page index of the page shown, kept under the object's own key.
     */
    public static void sendBoardPage(CourseSession session, CwPageStateMsg.DetailBoard content, int index) {
        // Overwrites the caller's page field before sending.
        content.page = index;
        sendBoard(content, session.getCurrentCwId());
    }

    /**
     * A board object's state on page cwId, kept under the object's own key.
     */
    public static void sendBoard(CwPageStateMsg.DetailBoard content, int cwId) {
        CwPageStateMsg msg = new CwPageStateMsg();
        msg.cw_cmd_type = 1;
        msg.cw_id = cwId;
        msg.detailBoard = content;
        // Keyed by the object, not the page, so each object is its own store entry, and rewriting
        // it replaces only that object.
        send(content.getKey(), msg);
    }

    /**
     * Asks for a board object again: it is written once more, so everyone is told of it.
     */
    public static void sendBoardQuery(CourseSession session, CwPageStateMsg.DetailBoard content, int index) {
        sendBoardPage(session, content, index);
    }

    public static void sendBoardUpdate(CourseSession session, CwPageStateMsg.DetailBoard content, int index) {
        sendBoardPage(session, content, index);
    }

    /**
     * A cloud document opened as a new page for everyone.
     */
    public static void sendDocumentFile(CourseSession session, CloudDiverFile file) {
        // Only the page meta is written. No page state is sent, and the returned meta is not kept.
        createPageMeta(session, file);
    }

    /**
     * A cloud picture opened as a new page for everyone.
     */
    public static void sendPictureFile(CourseSession session, CloudDiverFile file) {
        createPageMeta(session, file);
    }

    /**
     * The number of stage seats; the room's messages don't carry it, so it holds for this session.
     */
    public static void sendStageLimit(CourseSession session, int limit) {
        // Stored in the session only; nothing goes to the store.
        session.setStageLimit(limit);
    }
}
