/*
 * Controls course members' stage seats, per-member permissions, praise broadcasts and automatic
 * seat rotation. Permission changes go either straight to WenbaYoukeSdk.setMemberPermission or
 * into an EventBatch of grant and revoke actions that one commit sends, and most paths also report
 * analytics events through EventTool. Praise paths build a KvPraiseMsg of newly praised and
 * previously praised members, split it into slices no larger than MsgBatchConfig's batch size, and
 * send each slice as custom data. Local counts are updated, and a SingleRequest call is made, only
 * when the send returns 0. Rotation keeps static state: isRotating, rotateIndex and a Timer.
 * toggleRotation sets this state up, rotateOnce advances it on each tick, and onMemberLeave
 * adjusts it.
 */
package com.jalnelia.rtc;

import android.view.Gravity;

import com.base.common.CommonStrings;
import com.base.proxy.CourseMemberRepository;
import com.common.entity.protomsg.CwRotateStageState;
import com.common.entity.protomsg.KvPraiseMsg;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.google.common.base.Function;
import com.google.gson.JsonObject;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.data_module.enitiy.EventReported;
import com.velnovio.data_module.global.SingleRequest;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.proxy.AppServices;
import com.jalnelia.rtc.constant.MsgBatchConfig;
import com.jalnelia.rtc.youke.EventBatch;
import com.jalnelia.rtc.youke.EventItem;
import com.jalnelia.rtc.youke.VideoLog;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.jalnelia.youkelib.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.collections.CollectionsKt;

/**
 * Holds only static members, so its rotation state is shared by every caller in the process and by
 * the rotation timer thread.
 */
public class MemberStageController {

    /**
     * Set only by toggleRotation. setMemberOnStage reads it to choose between rejecting a full
     * stage and evicting from it, and onMemberLeave ignores departures while it is false.
     */
    public static boolean isRotating = false;

    /**
     * Round-robin position in the list of online, camera-on members, shared by rotateMembers,
     * rotateOnce and onMemberLeave. It can drift out of range, so every reader wraps it back to 0
     * before use.
     */
    private static int rotateIndex = 0;
    /**
     * The timer and its task are replaced together by toggleRotation after the old pair is
     * cancelled. rotateOnce also cancels them when rotation becomes unavailable.
     */
    private static Timer rotationTimer;
    private static TimerTask rotationTimerTask;

    // 多人表扬后回调
    private static void onMultiPraiseSent(ArrayList<Integer> uids, List<CourseMember> members, int ret) {
        // Any nonzero ret, including the -1 from a failed encode, leaves every count untouched. On
        // success, each non-null member's local count and the repository tally go up by one. This
        // matches the getPraiseCount() + 1 values that were just broadcast.
        if (ret != 0) {
            return;
        }
        for (CourseMember member : members) {
            if (member != null) {
                member.setPraiseCount(member.getPraiseCount() + 1);
                AppServices.getService(CourseMemberRepository.class).addPraise(member.getUid());
            }
        }
        // The request carries the uids gathered in sendPraiseForAll, which excludes null members.
        // Its result callback ignores the result and returns null.
        SingleRequest.Companion.getInstance().requestPraiseList(AppServices.getService(CourseMemberRepository.class).getCourseId(), uids, builder -> {
            builder.onResult(result -> null);
            return null;
        });
    }

    // 批量事件上报
    private static void reportBatch(EventBatch batch, Function<Integer, Integer> eventIdOfAction) {
        // Turns each queued item into one analytics event, using eventIdOfAction on the item's
        // action to pick the id. All events go out in a single sendEventBatch call, and an empty
        // batch yields an empty list.
        List<EventReported> events = new ArrayList<>();
        for (EventItem item : batch.getItems()) {
            int eventId = eventIdOfAction.apply(item.getAction());
            EventReported reported = EventTool.Companion.getInstance().buildEvent(eventId, item.getUid());
            events.add(reported);
        }
        EventTool.Companion.getInstance().sendEventBatch(events);
    }

    // 发送单批点赞数据
    private static int sendPraiseChunk(int seq, int msgType, ArrayList<KvPraiseMsg.Data> data) {
        // ProtoMsgCodec fills the JSON object from msgType and the slice's entries, and the object
        // is then serialised and sent as bytes. The SDK's result is returned, or -1 if encoding or
        // sending throws; callers treat -1 as failure.
        JsonObject json = new JsonObject();
        try {
            ProtoMsgCodec.encodeToPraise(msgType, json, 0, data);
            // getBytes() uses the platform default charset, and the length passed below is the
            // byte count of that array.
            byte[] payload = json.toString().getBytes();
            return WenbaYoukeSdk.getInstance().sendCustomData(seq, payload, payload.length);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // 批量发送点赞事件，必要时分段
    private static void sendPraiseInChunks(int uid, KvPraiseMsg praiseMsg, CourseMember member) {
        // Splits the entries into full slices of MsgBatchConfig's batch size plus one smaller
        // remainder slice. For example, a batch size of 10 and 23 entries gives chunks = 2 and
        // remaining = 3, so the slices are [0,10), [10,20) and [20,23). A message at or below the
        // batch size, including an empty one, goes out whole in one call.
        int ret;
        int index = 0;
        int count = praiseMsg.getData().size();
        if (count <= MsgBatchConfig.INSTANCE.getBatchSize()) {
            ret = sendPraiseChunk(184549376, praiseMsg.getMsgType(), praiseMsg.getData());
        } else {
            int chunks = praiseMsg.getData().size() / MsgBatchConfig.INSTANCE.getBatchSize();
            int remaining = praiseMsg.getData().size() % MsgBatchConfig.INSTANCE.getBatchSize();

            // Starts as failure so ret is defined. Because count exceeds the batch size here, at
            // least one slice always runs and overwrites it.
            ret = -1;
            int startIndex = 0;
            int seq = 184549376;
            while (index < chunks) {
                ArrayList<KvPraiseMsg.Data> temp = new ArrayList<>();
                int endIndex = MsgBatchConfig.INSTANCE.getBatchSize() + startIndex;
                for (int i = startIndex; i < endIndex; ++i) {
                    temp.add(praiseMsg.getData().get(i));
                }
                seq += index;
                ret = sendPraiseChunk(seq, praiseMsg.getMsgType(), temp);
                // A failed slice is only logged, and later slices are still sent. ret is
                // overwritten on each send, so only the last slice's result reaches
                // onSinglePraiseSent.
                if (ret != 0) {
                    VideoLog.logWarn("divideSendKvPraiseMsg", "section sendKvPraiseMsg fail,ret:" + ret);
                }
                ++index;
                startIndex = endIndex;
            }
            // remaining is zero when the count is an exact multiple of the batch size. For
            // example, 20 entries at a batch size of 10 send two full slices and nothing more.
            if (remaining > 0) {
                ArrayList<KvPraiseMsg.Data> temp = new ArrayList<>();
                seq = seq + 1;
                for (int i = startIndex; i < startIndex + remaining; ++i) {
                    temp.add(praiseMsg.getData().get(i));
                }
                ret = sendPraiseChunk(seq, praiseMsg.getMsgType(), temp);
                if (ret != 0) {
                    VideoLog.logWarn("divideSendKvPraiseMsg", "remainder sendKvPraiseMsg fail,ret:" + ret);
                }
            }
        }
        // Called even when member is null, so a successful send still credits uid in the
        // repository.
        onSinglePraiseSent(uid, member, ret);
    }

    // 单次表扬后回调
    private static void onSinglePraiseSent(int uid, CourseMember member, int ret) {
        // Runs only for ret == 0. The local count is raised only for a known member, but addPraise
        // and requestPraise always use uid. The repository tally and the request therefore do not
        // depend on the member map.
        if (ret != 0) {
            return;
        }
        if (member != null) {
            member.setPraiseCount(member.getPraiseCount() + 1);
        }
        AppServices.getService(CourseMemberRepository.class).addPraise(uid);
        SingleRequest.Companion.getInstance().requestPraise(AppServices.getService(CourseMemberRepository.class).getCourseId(), uid, builder -> {
            builder.onResult(result -> null);
            return null;
        });
    }

    /**
     * Queues value 1 for every stage member whose isOnStageVideo is true, with action 3 when
     * opening and 4 when closing, and commits them in one batch. open is unboxed, so it must not
     * be null.
     */
    public static void setAllStageMics(Boolean open) { // 台上成员批量开关
        Collection<CourseMember> audienceAll = AppServices.getService(CourseMemberRepository.class).getStageMembers();
        EventBatch batch = new EventBatch();
        for (CourseMember member : audienceAll) {
            if (!member.isOnStageVideo()) continue;
            if (open) {
                batch.addAction(3, member.getUid(), 1);
            } else {
                batch.addAction(4, member.getUid(), 1);
            }
        }
        // The batch is committed before the toast and events. reportBatch reads the same items
        // afterwards to log one event per affected member, alongside the host event reported with
        // the current uid.
        batch.commit();
        if (open) {
            AppServices.getToastService().showTip(AppServices.getHostInfoService().getContext(), CommonStrings.ALL_STATE_OPEN_TIP, 0, Gravity.CENTER);
            EventTool.Companion.getInstance().reportEvent(10041, AppServices.getService(CourseMemberRepository.class).getCurrentUid());
        } else {
            AppServices.getToastService().showTip(AppServices.getHostInfoService().getContext(), CommonStrings.ALL_STATE_CLOSE_TIP, 0, Gravity.CENTER);
            EventTool.Companion.getInstance().reportEvent(10040, AppServices.getService(CourseMemberRepository.class).getCurrentUid());
        }
        // The action passed in is ignored. Every item maps to the same id as the host event above:
        // 10041 for open and 10040 for close.
        reportBatch(batch, (i) -> {
            if (open) {
                return 10041;
            } else return 10040;
        });
    }

    // 收集台上成员UID，批量推送点赞消息
    public static void sendPraiseForAll() {
        // The toast appears before the emptiness check, so it shows even when nobody is on stage
        // and nothing is sent.
        AppServices.getToastService().showGravityToast(AppServices.getHostInfoService().getContext(), AppServices.getHostInfoService().getContext().getString(R.string.wb_yk_toast_praise_all), 0, Gravity.CENTER);
        List<CourseMember> audienceAll = AppServices.getService(CourseMemberRepository.class).getStageMembers();
        if (audienceAll.isEmpty()) {
            return;
        }

        ArrayList<Integer> uids = new ArrayList<>();

        KvPraiseMsg praiseMsg = new KvPraiseMsg();
        // Each non-null stage member gets an entry with its count raised by one and flag 1. Its
        // uid is kept for the success callback.
        for (CourseMember audience : audienceAll) {
            if (audience != null) {
                KvPraiseMsg.Data data = new KvPraiseMsg.Data(audience.getUid(), audience.getPraiseCount() + 1, 1);
                praiseMsg.getData().add(data);
                uids.add(audience.getUid());
            }
        }
        // Stage members are removed from the praised map so they are not also sent as flag-0
        // entries. Example: stage A (count 2) and B (count 0) with praised map {A, C (count 5)}
        // give the entries A→3 flag 1, B→1 flag 1 and C→5 flag 0.
        Map<Integer, CourseMember> praisedMembers = AppServices.getService(CourseMemberRepository.class).getPraisedMemberMap();
        for (int i = 0; i < uids.size(); ++i) {
            if (praisedMembers.containsKey(uids.get(i))) {
                praisedMembers.remove(uids.get(i));
            }
        }
        for (Map.Entry<Integer, CourseMember> entryMember : praisedMembers.entrySet()) {
            // Entries added in this loop keep their current count. Map values are dereferenced, so
            // they must not be null.
            KvPraiseMsg.Data data = new KvPraiseMsg.Data(entryMember.getKey(), entryMember.getValue().getPraiseCount(), 0);
            praiseMsg.getData().add(data);
        }

        sendMultiPraise(praiseMsg, uids, audienceAll);
    }

    // 对多个学生发送点赞
    private static void sendMultiPraise(KvPraiseMsg praiseMsg, ArrayList<Integer> uids, List<CourseMember> members) {
        // Uses the same slicing as sendPraiseInChunks, but logs under its own tag and passes the
        // whole uid and member lists to onMultiPraiseSent. A message within the batch size,
        // including an empty one, goes out whole in one call.
        int ret;
        int index = 0;
        int count = praiseMsg.getData().size();
        if (count <= MsgBatchConfig.INSTANCE.getBatchSize()) {
            ret = sendPraiseChunk(184549376, praiseMsg.getMsgType(), praiseMsg.getData());
        } else {
            int chunks = praiseMsg.getData().size() / MsgBatchConfig.INSTANCE.getBatchSize();
            int remaining = praiseMsg.getData().size() % MsgBatchConfig.INSTANCE.getBatchSize();

            ret = -1;
            int startIndex = 0;
            int seq = 184549376;
            while (index < chunks) {
                ArrayList<KvPraiseMsg.Data> temp = new ArrayList<>();

                int endIndex = MsgBatchConfig.INSTANCE.getBatchSize() + startIndex;
                for (int i = startIndex; i < endIndex; ++i) {
                    temp.add(praiseMsg.getData().get(i));
                }
                seq += index;
                // Only the last slice's result decides whether onMultiPraiseSent credits anyone;
                // earlier failures are just logged.
                ret = sendPraiseChunk(seq, praiseMsg.getMsgType(), temp);
                if (ret != 0) {
                    VideoLog.logWarn("multipleSendKvPraiseMsg", "section sendKvPraiseMsg fail,ret:" + ret);
                }
                ++index;
                startIndex = endIndex;
            }
            if (remaining > 0) {
                ArrayList<KvPraiseMsg.Data> temp = new ArrayList<>();

                seq = seq + 1;
                for (int i = startIndex; i < startIndex + remaining; ++i) {
                    temp.add(praiseMsg.getData().get(i));
                }
                ret = sendPraiseChunk(seq, praiseMsg.getMsgType(), temp);
                if (ret != 0) {
                    VideoLog.logWarn("multipleSendKvPraiseMsg", "remainder sendKvPraiseMsg fail,ret:" + ret);
                }
            }
        }
        onMultiPraiseSent(uids, members, ret);
    }

    // Grants or takes back the member's board permission (16)
    public static boolean setMemberBoardAuth(int uid, Boolean open) {
        // A paused class blocks the change: a toast is shown, nothing is sent and false is
        // returned. Otherwise action 3 grants or action 4 revokes the value at once, without a
        // batch. true is returned whatever the SDK does.
        if (AppServices.getService(CourseMemberRepository.class).isClassPaused()) {
            AppServices.getToastService().showToast(AppServices.getHostInfoService().getContext(), AppServices.getHostInfoService().getContext().getString(R.string.wb_yk_toast_class_paused), 0);
            return false;
        }
        if(open){
            WenbaYoukeSdk.getInstance().setMemberPermission(3, uid, 16);
            EventTool.Companion.getInstance().reportEvent(10004, uid);
        }else {
            WenbaYoukeSdk.getInstance().setMemberPermission(4, uid, 16);
            EventTool.Companion.getInstance().reportEvent(10005, uid);
        }
        return true;
    }

    // 设置/取消成员摄像头
    public static boolean setMemberCamera(int uid, Boolean open) {
        // Same pause guard and return rule as setMemberBoardAuth, but with value 64 and events
        // 10006 and 10007.
        if (AppServices.getService(CourseMemberRepository.class).isClassPaused()) {
            AppServices.getToastService().showToast(AppServices.getHostInfoService().getContext(), AppServices.getHostInfoService().getContext().getString(R.string.wb_yk_toast_class_paused), 0);
            return false;
        }
        if(open){
            WenbaYoukeSdk.getInstance().setMemberPermission(3, uid, 64);
            EventTool.Companion.getInstance().reportEvent(10006, uid);
        }else {
            WenbaYoukeSdk.getInstance().setMemberPermission(4, uid, 64);
            EventTool.Companion.getInstance().reportEvent(10007, uid);
        }
        return true;
    }

    // 设置/取消手势
    public static void setMemberGesture(int uid, Boolean open) {
        // Unlike the board and camera setters, there is no pause check and no return value. Value
        // 4 is always sent, with event 10012 on open and 10011 on close.
        if(open){
            WenbaYoukeSdk.getInstance().setMemberPermission(3, uid, 4);
            EventTool.Companion.getInstance().reportEvent(10012, uid);
        }else {
            WenbaYoukeSdk.getInstance().setMemberPermission(4, uid, 4);
            EventTool.Companion.getInstance().reportEvent(10011, uid);
        }
    }

    /**
     * With the stage disabled, nothing is sent and the result is !promote: promote true gives
     * false, and promote false gives true. Otherwise grant and revoke actions are queued and
     * committed in one batch, and promote is returned. The exception is a full stage that blocks
     * promotion, which returns false before anything is sent. Grants and evictions use value 35,
     * which is state_highest + 2.
     */
    public static boolean promoteMember(int uid, Boolean promote) {
        if (!AppServices.getService(CourseMemberRepository.class).isStageEnabled()) {
            return !promote;
        }
        int state_lowest = 32;
        int state_highest = 33;
        int max_in_stage = AppServices.getService(CourseMemberRepository.class).getMaxStageCount();
        CourseMember member = AppServices.getService(CourseMemberRepository.class).getMemberMap().get(uid);
        // Teachers and speakers count as 1 here. They are granted a seat without any capacity
        // check, and bit 128 is flipped for them when they are demoted.
        int is_multiple_status = member != null && member.isTeacher() || member != null && member.isSpeaker() ? 1 : 0;

        EventBatch batch = new EventBatch();

        if (promote) {
            List<CourseMember> onstage = AppServices.getService(CourseMemberRepository.class).getStageMembers();

            if (is_multiple_status == 1) {
                batch.addGrantAction(3, uid, state_highest + 2);

                EventTool.Companion.getInstance().reportEvent(10008, uid);
            } else if (AppServices.getService(CourseMemberRepository.class).isMultiStageMode()) {
                // In multi-stage mode only members with isBigStage count toward the limit. For
                // example, with a max of 4 and 4 such members, the toast is shown and false is
                // returned.
                int showNum = CollectionsKt.count(onstage, CourseMember::isBigStage);
                if (showNum >= max_in_stage) {
                    AppServices.getToastService().showToast(AppServices.getHostInfoService().getContext(),
                            String.format(AppServices.getHostInfoService().getContext().getString(R.string.wb_yk_toast_class_full), max_in_stage), 0);
                    return false;
                }
                batch.addGrantAction(3, uid, state_highest + 2);
                EventTool.Companion.getInstance().reportEvent(10008, uid);
            } else {
                // In the normal mode the whole stage list counts, and below the max the member is
                // granted directly.
                if (onstage.size() < max_in_stage) {
                    batch.addGrantAction(3, uid, state_highest + 2);
                    EventTool.Companion.getInstance().reportEvent(10008, uid);
                } else {
                    // A full stage needs a seat freed first, unless uid is already in it. In that
                    // case uid is granted again without any eviction.
                    if (!CollectionsKt.any(onstage, m -> m.getUid() == uid)) {
                        // Picks the first member with fixedFlag 0 that is neither isBigStage nor
                        // isSameGroup, and queues its revoke before the new grant. If no such
                        // member exists, the toast is shown and false is returned with nothing
                        // committed.
                        CourseMember evicted = CollectionsKt.firstOrNull(onstage, m -> m.getFixedFlag() == 0 && !m.isBigStage() && !m.isSameGroup());
                        if (evicted == null) {
                            AppServices.getToastService().showToast(AppServices.getHostInfoService().getContext(), String.format(AppServices.getHostInfoService().getContext().getString(R.string.wb_yk_toast_class_full), max_in_stage), 0);
                            return false;
                        }
                        batch.addRevokeAction(4, evicted.getUid(), state_highest + 2);
                        EventTool.Companion.getInstance().reportEvent(10009, evicted.getUid());
                        batch.addGrantAction(3, uid, state_highest + 2);
                        EventTool.Companion.getInstance().reportEvent(10008, uid);
                    } else {
                        batch.addGrantAction(3, uid, state_highest + 2);
                        EventTool.Companion.getInstance().reportEvent(10008, uid);
                    }
                }
            }
        } else {
            // The member is looked up again. A mic state of 1, as set by setMemberVoiceEnabled,
            // adds action 3 with value 1 and lowers the revoke value from 33 to 32.
            member = AppServices.getService(CourseMemberRepository.class).getMemberMap().get(uid);
            if(member != null && member.getMicState() == 1) {
                batch.addAction(3, uid, 1);
                state_highest = state_lowest;
            }
            // Teachers and speakers get bit 128 flipped. A teacher with mic off is revoked with 33
            // ^ 128 = 161, and with mic on with 32 ^ 128 = 160. An ordinary member gets 33 or 32.
            batch.addRevokeAction(4, uid, member != null && member.isTeacher() || member != null && member.isSpeaker() ? state_highest ^ 128 : state_highest);
            EventTool.Companion.getInstance().reportEvent(10009, uid);
        }
        // Reached only when nothing blocked the request. The promoted flag is stored after the
        // commit and never on the early returns above.
        batch.commit();
        AppServices.getService(CourseMemberRepository.class).setPromoted(uid, promote);
        return promote;
    }

    /**
     * Follows promoteMember step for step, including its toasts, event reports and return values,
     * except that it never calls setPromoted after committing.
     */
    public static boolean promoteMemberSilently(int uid, Boolean promote) {
        if (!AppServices.getService(CourseMemberRepository.class).isStageEnabled()) {
            return !promote;
        }
        int state_lowest = 32;
        int state_highest = 33;
        int max_in_stage = AppServices.getService(CourseMemberRepository.class).getMaxStageCount();
        CourseMember member = AppServices.getService(CourseMemberRepository.class).getMemberMap().get(uid);
        int is_multiple_status = member != null && member.isTeacher() || member != null && member.isSpeaker() ? 1 : 0;

        EventBatch batch = new EventBatch();

        if (promote) {
            List<CourseMember> onstage = AppServices.getService(CourseMemberRepository.class).getStageMembers();

            if (is_multiple_status == 1) {
                batch.addGrantAction(3, uid, state_highest + 2);

                EventTool.Companion.getInstance().reportEvent(10008, uid);
            } else if (AppServices.getService(CourseMemberRepository.class).isMultiStageMode()) {
                int showNum = CollectionsKt.count(onstage, CourseMember::isBigStage);
                if (showNum >= max_in_stage) {
                    AppServices.getToastService().showToast(AppServices.getHostInfoService().getContext(),
                            String.format(AppServices.getHostInfoService().getContext().getString(R.string.wb_yk_toast_class_full), max_in_stage), 0);
                    return false;
                }
                batch.addGrantAction(3, uid, state_highest + 2);
                EventTool.Companion.getInstance().reportEvent(10008, uid);
            } else {
                if (onstage.size() < max_in_stage) {
                    batch.addGrantAction(3, uid, state_highest + 2);
                    EventTool.Companion.getInstance().reportEvent(10008, uid);
                } else {
                    if (!CollectionsKt.any(onstage, m -> m.getUid() == uid)) {
                        CourseMember evicted = CollectionsKt.firstOrNull(onstage, m -> m.getFixedFlag() == 0 && !m.isBigStage() && !m.isSameGroup());
                        if (evicted == null) {
                            AppServices.getToastService().showToast(AppServices.getHostInfoService().getContext(), String.format(AppServices.getHostInfoService().getContext().getString(R.string.wb_yk_toast_class_full), max_in_stage), 0);
                            return false;
                        }
                        batch.addRevokeAction(4, evicted.getUid(), state_highest + 2);
                        EventTool.Companion.getInstance().reportEvent(10009, evicted.getUid());
                        batch.addGrantAction(3, uid, state_highest + 2);
                        EventTool.Companion.getInstance().reportEvent(10008, uid);
                    } else {
                        batch.addGrantAction(3, uid, state_highest + 2);
                        EventTool.Companion.getInstance().reportEvent(10008, uid);
                    }
                }
            }
        } else {
            member = AppServices.getService(CourseMemberRepository.class).getMemberMap().get(uid);
            if(member != null && member.getMicState() == 1) {
                batch.addAction(3, uid, 1);
                state_highest = state_lowest;
            }
            batch.addRevokeAction(4, uid, member != null && member.isTeacher() || member != null && member.isSpeaker() ? state_highest ^ 128 : state_highest);
            EventTool.Companion.getInstance().reportEvent(10009, uid);
        }
        batch.commit();
        return promote;
    }

    /**
     * The local mic state is updated before the SDK call, whether or not the SDK later succeeds.
     * promoteMember reads this state when demoting, to choose between 33 and 32. Value 1 goes out
     * directly rather than in a batch, with action 3 on open and 4 on close.
     */
    public static void setMemberVoiceEnabled(int uid, Boolean open) {
        CourseMember member = AppServices.getService(CourseMemberRepository.class).getMemberMap().get(uid);
        if (member != null) {
            member.setMicState(open ? 1 : 0);
        }
        if (open) {
            WenbaYoukeSdk.getInstance().setMemberPermission(3, uid, 1);
            EventTool.Companion.getInstance().reportEvent(10002, uid);
        } else {
            WenbaYoukeSdk.getInstance().setMemberPermission(4, uid, 1);
            EventTool.Companion.getInstance().reportEvent(10003, uid);
        }
    }

    /**
     * Always returns true when closing. When opening, it returns false only if a full stage cannot
     * be made room on, and teachers and speakers skip every capacity check.
     */
    public static boolean setMemberOnStage(int uid, Boolean open) {
        CourseMember member = AppServices.getService(CourseMemberRepository.class).getMemberMap().get(uid);
        EventBatch batch = new EventBatch();
        if (open) {
            if (!(member != null && member.isTeacher()) && !(member != null && member.isSpeaker())) {
                int maxStageCount = AppServices.getService(CourseMemberRepository.class).getMaxStageCount();
                List<CourseMember> stageMembers = AppServices.getService(CourseMemberRepository.class).getStageMembers();
                // Outside multi-stage mode and rotation, a full stage rejects the request with a
                // toast. In multi-stage mode without rotation neither branch applies, so the grant
                // below goes ahead whatever the count.
                if (!AppServices.getService(CourseMemberRepository.class).isMultiStageMode() && !MemberStageController.isRotating && stageMembers.size() >= maxStageCount) {
                    AppServices.getToastService().showToast(AppServices.getHostInfoService().getContext(), String.format(AppServices.getHostInfoService().getContext().getString(R.string.wb_yk_ipintf_toast_onstage_is_full), maxStageCount), 0);
                    return false;
                } else if (stageMembers.size() >= maxStageCount && MemberStageController.isRotating) {
                    CourseMember evicted = CollectionsKt.firstOrNull(stageMembers, m -> m.getFixedFlag() == 0 && !m.isBigStage() && !m.isSameGroup());
                    if (evicted == null) {
                        AppServices.getToastService().showToast(AppServices.getHostInfoService().getContext(), String.format(AppServices.getHostInfoService().getContext().getString(R.string.wb_yk_ipintf_toast_onstage_is_full), maxStageCount), 0);
                        return false;
                    }
                    batch.addRevokeAction(4, evicted.getUid(), 2);
                }
                }
            batch.addGrantAction(3, uid, 2);
            EventTool.Companion.getInstance().reportEvent(10000, uid);
        } else {
            // Speakers lose 32 | 2 = 34. Others lose 242 in multi-stage mode and 114 otherwise,
            // and 114 does not include bit 128.
            if(member != null && member.isSpeaker()) {
                batch.addRevokeAction(4, uid, 32 | 2);
            }else {
                if (AppServices.getService(CourseMemberRepository.class).isMultiStageMode()) {
                    batch.addRevokeAction(4, uid, 2 | 16 | 32 | 64 | 128);
                } else {
                    batch.addRevokeAction(4, uid, 2 | 32 | 16 | 32 | 64);
                }
            }
            // The promoted flag is cleared before the commit. Event 10001 is reported for every
            // close, whatever the member's role.
            AppServices.getService(CourseMemberRepository.class).setPromoted(uid, false);

            EventTool.Companion.getInstance().reportEvent(10001, uid);
        }
        batch.commit();
        return true;
    }

    /**
     * Queues value 128 in a one-item batch, with action 3 on open and 4 on close. No event is
     * reported, and true is always returned.
     */
    public static boolean setMemberScreenShare(int uid, Boolean open) {
        EventBatch batch = new EventBatch();
        if (open) {
            batch.addGrantAction(3, uid, 128);
        } else {
            batch.addGrantAction(4, uid, 128);
        }
        batch.commit();
        return true;
    }

    /**
     * Broadcasts the rotation state with a 15-second interval, which matches the 15000 ms period
     * that toggleRotation then schedules locally. If encoding throws, the stack trace is printed
     * and json is still sent with whatever it holds.
     */
    public static void setStageRotation(boolean is_on) {
        CwRotateStageState rotateStageState = new CwRotateStageState();
        JsonObject json = new JsonObject();
        rotateStageState.is_on = is_on;
        rotateStageState.time_in_seconds = 15;
        try {
            ProtoMsgCodec.encodeTo(rotateStageState, json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        WenbaYoukeSdk.getInstance().sendCustomData(100663296, json.toString().getBytes(), json.toString().length());

        // The local timer is started or stopped right after the message is sent and before the
        // event is reported.
        toggleRotation(is_on);
        if(is_on) {
            EventTool.Companion.getInstance().reportEvent(10017, AppServices.getService(CourseMemberRepository.class).getCurrentUid());
        }else {
            EventTool.Companion.getInstance().reportEvent(10018, AppServices.getService(CourseMemberRepository.class).getCurrentUid());
        }
    }

    /**
     * Builds the same kind of message as sendPraiseForAll, but for one uid. It holds a flag-1
     * entry with count + 1 if the member is known, then flag-0 entries for the other previously
     * praised members. If uid is not in the member map, only the flag-0 entries are sent, yet a
     * successful send still credits uid in the repository.
     */
    public static void praiseMember(int uid) {
        KvPraiseMsg praiseMsg = new KvPraiseMsg();

        CourseMember member = AppServices.getService(CourseMemberRepository.class).getMemberMap().get(uid);
        if (member != null) {
            KvPraiseMsg.Data data = new KvPraiseMsg.Data(uid, member.getPraiseCount() + 1, 1);
            praiseMsg.getData().add(data);
        }
        Map<Integer, CourseMember> praisedMembers = AppServices.getService(CourseMemberRepository.class).getPraisedMemberMap();
        // uid is removed first so it is not sent twice, once with flag 1 and once with flag 0.
        if (praisedMembers.containsKey(uid)) {
            praisedMembers.remove(uid);
        }
        for (Map.Entry<Integer, CourseMember> entryMember : praisedMembers.entrySet()) {
            KvPraiseMsg.Data data = new KvPraiseMsg.Data(entryMember.getKey(), entryMember.getValue().getPraiseCount(), 0);
            praiseMsg.getData().add(data);
        }

        sendPraiseInChunks(uid, praiseMsg, member);
    }

    /**
     * Revokes only stage members with isOnStageVideo, using the masks setMemberOnStage applies to
     * non-speakers: 242 in multi-stage mode and 114 otherwise. Each promoted flag is cleared
     * before the single commit. Then one host event with the current uid and one event 10042 per
     * revoked member are reported.
     */
    public static void revokeAllMembers() {
        AppServices.getToastService().showGravityToast(AppServices.getHostInfoService().getContext(), AppServices.getHostInfoService().getContext().getString(R.string.wb_yk_toast_revoke_all), 0, Gravity.CENTER);
        Collection<CourseMember> audienceAll = AppServices.getService(CourseMemberRepository.class).getStageMembers();
        EventBatch batch = new EventBatch();
        for (CourseMember member : audienceAll) {
            if (!member.isOnStageVideo()) continue;
            if (AppServices.getService(CourseMemberRepository.class).isMultiStageMode()) {
                batch.addRevokeAction(4, member.getUid(), 2 | 16 | 32 | 64 | 128);
            } else {
                batch.addRevokeAction(4, member.getUid(), 2 | 32 | 16 | 32 | 64);
            }
            AppServices.getService(CourseMemberRepository.class).setPromoted(member.getUid(), false);
        }
        batch.commit();
        EventTool.Companion.getInstance().reportEvent(10042, AppServices.getService(CourseMemberRepository.class).getCurrentUid());
        reportBatch(batch, (i) -> {
            return 10042;
        });
    }

    /**
     * Replaces the unpinned part of the stage in one step. Every unpinned stage member is revoked,
     * and up to maxStageCount - pinnedCount video users are granted, taken round-robin from
     * rotateIndex, all in one batch.
     */
    public static void rotateMembers() {
        AppServices.getToastService().showGravityToast(AppServices.getHostInfoService().getContext(), AppServices.getHostInfoService().getContext().getString(R.string.wb_yk_toast_rotate_student), 0, Gravity.CENTER);
        EventTool.Companion.getInstance().reportEvent(10063, AppServices.getService(CourseMemberRepository.class).getCurrentUid());
        List<CourseMember> currentStageMembers = AppServices.getService(CourseMemberRepository.class).getStageMembers();
        // Candidates are online members with their camera on, in the member map's iteration order;
        // rotateIndex points into this list.
        List<CourseMember> videoUsers = CollectionsKt.filter(AppServices.getService(CourseMemberRepository.class).getMemberMap().values(), m -> m.isOnline() && m.isCameraOn());

        if (videoUsers.size() == 0) return;

        int maxStageCount = AppServices.getService(CourseMemberRepository.class).getMaxStageCount();
        // Locked, promoted or presenting members keep their seats and are neither revoked nor
        // rotated. For example, with a max of 6 and 2 pinned members, up to 4 grants are made.
        int pinnedCount = CollectionsKt.count(currentStageMembers, m -> (m.getFixedFlag() != 0 || m.isBigStage() || m.isSameGroup()));
        // When the stage already holds as many members as there are video users, nothing changes,
        // though the toast and event 10063 have already gone out.
        if (currentStageMembers.size() == videoUsers.size()) return;

        EventBatch batch = new EventBatch();
        for (CourseMember member : currentStageMembers) {
            if (member.getFixedFlag() != 0 || member.isBigStage() || member.isSameGroup()) continue;
            batch.addRevokeAction(4, member.getUid(), 2);
        }
        // An empty stage restarts the round-robin at the first video user.
        if (currentStageMembers.size() == 0) rotateIndex = 0;
        // Each video user is looked at once at most, so the loop ends when all of them are pinned.
        for (int i = 0, seen = 0; i < maxStageCount - pinnedCount && seen < videoUsers.size(); i++, seen++) {
            // Example: a max of 6, 2 pinned members, 10 unpinned video users and rotateIndex 8.
            // Users 8, 9, 0 and 1 are granted, and rotateIndex ends at 2.
            if (rotateIndex >= videoUsers.size() || rotateIndex < 0) rotateIndex = 0;
            CourseMember member = videoUsers.get(rotateIndex);
            if (member.getFixedFlag() != 0 || member.isBigStage() || member.isSameGroup()) {
                // A pinned video user does not use up a slot, so i is rolled back, but seen still
                // advances.
                i--;
            } else {
                batch.addGrantAction(3, member.getUid(), 2);
            }
            rotateIndex++;
        }
        // Grants (action 3) map to event 10000 and every other action to 10001. The events are
        // sent before the batch is committed.
        reportBatch(batch, (i) -> {
            if (i == 3) {
                return 10000;
            } else return 10001;
        });
        batch.commit();
    }

    public static void revokeMember(int uid) {
        // Only clears the promoted flag when the stage is enabled; no permission action is sent.
        if (!AppServices.getService(CourseMemberRepository.class).isStageEnabled()) return;
        AppServices.getService(CourseMemberRepository.class).setPromoted(uid, false);
    }

    public static void toggleRotation(Boolean isOn) {
        // Every call resets the index and sets the flag, even when rotation is already in the
        // requested state.
        rotateIndex = 0;
        isRotating = isOn;

        // A running timer is stopped first, so the echo of the rotation message does not leave a
        // second one behind.
        if (rotationTimer != null) rotationTimer.cancel();
        if (rotationTimerTask != null) rotationTimerTask.cancel();
        if (isOn) {
            // The Timer runs rotateOnce on its own background thread every 15 s after a first 15 s
            // delay, and each tick commits its own batch. rotateIndex is therefore also changed
            // off the caller's thread.
            MemberStageController.rotationTimer = new Timer();

            MemberStageController.rotationTimerTask = new TimerTask() {
                @Override
                public void run() {
                    EventBatch batch = new EventBatch();
                    rotateOnce(batch);
                    batch.commit();
                }
            };
            MemberStageController.rotationTimer.schedule(MemberStageController.rotationTimerTask, 15000L, 15000L);

            // Free seats are filled at once by calling rotateOnce max - current times into one
            // batch. For example, a max of 6 with 4 on stage gives two calls, and a full or
            // over-full stage gives none.
            List<CourseMember> currentStageMembers = AppServices.getService(CourseMemberRepository.class).getStageMembers();
            int maxStageCount = AppServices.getService(CourseMemberRepository.class).getMaxStageCount();

            EventBatch batch = new EventBatch();
            for (int i = 0; i < maxStageCount - currentStageMembers.size(); i++) {
                rotateOnce(batch);
            }
            batch.commit();
        } else {
            if (rotationTimer != null) rotationTimer.cancel();
            if (rotationTimerTask != null) rotationTimerTask.cancel();
        }
    }

    /**
     * Adds at most one grant of value 2 to the given batch, for the next off-stage video user.
     * When the stage is full, one revoke is added before it; the caller commits the batch.
     */
    private static void rotateOnce(EventBatch batch) {
        // When rotation is no longer available, the timer is cancelled so later ticks stop, while
        // isRotating keeps its value.
        if (!AppServices.getService(CourseMemberRepository.class).isRotationAvailable()) {
            if (rotationTimer != null) rotationTimer.cancel();
            if (rotationTimerTask != null) rotationTimerTask.cancel();
            return;
        }

        List<CourseMember> currentStageMembers = AppServices.getService(CourseMemberRepository.class).getStageMembers();
        List<CourseMember> videoUsers = CollectionsKt.filter(AppServices.getService(CourseMemberRepository.class).getMemberMap().values(), m -> m.isOnline() && m.isCameraOn());

        if (videoUsers.size() == 0) return;
        // Returns with nothing queued when there are no video users, when their count equals the
        // stage size, or when every seat is pinned.
        if (videoUsers.size() == currentStageMembers.size()) return;

        int maxStageCount = AppServices.getService(CourseMemberRepository.class).getMaxStageCount();
        int pinnedCount = CollectionsKt.count(currentStageMembers, m -> (m.getFixedFlag() != 0 || m.isBigStage() || m.isSameGroup()));
        if (pinnedCount == maxStageCount) return;
        // The index may have been pushed out of range by onMemberLeave or by the ++ below, so it
        // wraps back to 0.
        if (rotateIndex >= videoUsers.size() || rotateIndex < 0) rotateIndex = 0;

        // Scans forward from rotateIndex for the first video user not on stage. For example, with
        // [A on, B on, C off] and rotateIndex 0, rotateIndex becomes 2 and C is granted, leaving
        // rotateIndex at 3 to wrap on the next call.
        for (int i = rotateIndex; i < videoUsers.size(); ++i) {
            if (!videoUsers.get(i).isOnStageVideo()) {
                rotateIndex = i;
                break;
            }
        }

        // The user at rotateIndex is still on stage only when no off-stage user lies at or after
        // it. Each recursive call moves the index one step, until it wraps to 0 and the scan finds
        // the off-stage user.
        if (videoUsers.get(rotateIndex).isOnStageVideo()) {
            // Scans again from the start only if some video user is off stage.
            if (CollectionsKt.any(videoUsers, m -> !m.isOnStageVideo())) {
                rotateIndex++;
                rotateOnce(batch);
            }
            return;
        }
        if (currentStageMembers.size() >= maxStageCount) {
            // first() finds a match here: at least maxStageCount members are on stage and
            // pinnedCount is below maxStageCount, so at least one unpinned member exists.
            CourseMember evicted = CollectionsKt.first(currentStageMembers, m -> m.getFixedFlag() == 0 && !m.isBigStage() && !m.isSameGroup());
            batch.addRevokeAction(4, evicted.getUid(), 2);
        }

        batch.addGrantAction(3, videoUsers.get(rotateIndex).getUid(), 2);
        rotateIndex++;
    }

    public static void onMemberLeave(CourseMember member, int memberIndex) {
        // member must not be null, because it is dereferenced once rotation is active.
        if (!AppServices.getService(CourseMemberRepository.class).isStageEnabled()) return;
        if (!MemberStageController.isRotating) return;
        // While rotating, an on-stage member, or a memberIndex at or below the current index, moves
        // rotateIndex back by one. From 0 this gives -1, which rotateOnce resets to 0.
        if (member.isOnStageVideo() || memberIndex <= MemberStageController.rotateIndex) {
            MemberStageController.rotateIndex--;
            // A leaving on-stage member's seat is refilled at once by rotateOnce, in a batch of
            // its own.
            if (member.isOnStageVideo()) {
                EventBatch batch = new EventBatch();
                rotateOnce(batch);
                batch.commit();
            }
        }
    }

    // 为成员开启状态位 8 并上报事件
    public static void kickOutMember(int uid) {
        // Unlike setMemberBoardAuth and setMemberCamera, it has no pause check and sends the
        // permission without a batch.
        WenbaYoukeSdk.getInstance().setMemberPermission(3, uid, 8);
        EventTool.Companion.getInstance().reportEvent(10016, uid);
    }

}
