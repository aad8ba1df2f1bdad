/*
 * Stand-in for the classroom RTC engine (native SDK, not served anywhere): an engine in the app's
 * process whose rooms keep their KV stores for the process. Entering answers with the own member
 * as the connect config describes it and then syncs the room's KV store; the KV store keeps,
 * returns and announces values; atomic ids are handed out from room-wide counters; member permissions change the members' state bits and
 * are announced; a replay plays through with progress. Messages and pen data go to the members
 * they are addressed to, so only those to the own member come back. What another member or the
 * teacher does reaches the listener through the remote* calls, as the engine would deliver it.
 * Callbacks run on the main thread. The own camera runs through the app's VideoRecorder, whose
 * encoded frames are kept as pushed; no audio is captured and no remote video is decoded.
 */
package com.jalnelia.rtc.youke;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.jalnelia.rtc.ConnectConfig;
import com.jalnelia.rtc.opengl.GlPipeline;
import com.jalnelia.rtc.track.OkHttpJni;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WenbaYoukeSdk {
    /**
     * A replay plays for this long, with a progress report each tenth.
     */
    public static final long REPLAY_DURATION_MS = 10_000L;
    private static final int FIRST_RANGE_BASE = 10_000;

    private static volatile WenbaYoukeSdk instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final VideoConfig videoConfig = new VideoConfig();
    private final Map<Integer, RoomMember> room = new LinkedHashMap<>();
    /**
     * Each room's KV store and id counters by room id: they stay with the room for the process, so
     * members entering later (or again) get what was set before, and ids that no earlier object
     * holds. Tests start from empty rooms.
     */
    private static final Map<Long, RoomState> ROOMS = new HashMap<>();
    private RoomState roomState = new RoomState();
    private final Map<Long, VideoPlayer> players = new LinkedHashMap<>();
    private final List<Message> sent = new ArrayList<>();
    private final List<int[]> permissions = new ArrayList<>();
    private YoukeSdkListener listener;
    private OkHttpJni httpClient;
    private int selfUid;
    private boolean inRoom;
    private boolean replaying;
    private boolean recording;
    private final RecordConfig recordConfig = new RecordConfig();
    private VideoRecorder recorder;
    private final List<Object[]> recordEvents = new ArrayList<>();
    private int pushedFrames;
    private long pushedBytes;

    private static class RoomState {
        final Map<Integer, byte[]> kvStore = new LinkedHashMap<>();
        int nextRangeBase = FIRST_RANGE_BASE;
        int nextSingleId = 1;
    }

    public static class VideoConfig {
        public int renderMode;
    }

    /**
     * A ctrl or chat message the own member sent, or pen data.
     */
    public static class Message {
        public final String kind;
        public final int toUid;
        public final int type;
        public final byte[] data;

        Message(String kind, int toUid, int type, byte[] data) {
            this.kind = kind;
            this.toUid = toUid;
            this.type = type;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static class RoomMember {
        final int uid;
        final int role;
        int state;
        final String nickName;
        final int groupId;
        final String groupName;

        RoomMember(int uid, int role, int state, String nickName, int groupId, String groupName) {
            this.uid = uid;
            this.role = role;
            this.state = state;
            this.nickName = nickName;
            this.groupId = groupId;
            this.groupName = groupName;
        }
    }

    private WenbaYoukeSdk(Context context) {
        this.context = context.getApplicationContext();
        // The GL capture path needs an EGL display; without one frames come through ImageReader.
        recordConfig.useOpenGl = GlPipeline.isSupported();
    }

    public static WenbaYoukeSdk create(Context context, SdkConfigProvider provider) {
        synchronized (WenbaYoukeSdk.class) {
            instance = new WenbaYoukeSdk(context);
            return instance;
        }
    }

    /**
     * Empties every room: its KV store and its ids start again.
     */
    public static void clearRooms() {
        synchronized (ROOMS) {
            ROOMS.clear();
        }
    }

    public static WenbaYoukeSdk getInstance() {
        return instance;
    }

    public void setListener(YoukeSdkListener listener) {
        this.listener = listener;
    }

    public YoukeSdkListener getListener() {
        return listener;
    }

    public void setHttpClient(OkHttpJni client) {
        this.httpClient = client;
    }

    public Context getContext() {
        return context;
    }

    //--------------------------------------------------------------
    // Room
    //--------------------------------------------------------------

    /**
     * Enters with the uid, nick name and group of params. The room server reads the user's place
     * from the conn_param the backend issued with the course: JSON with "role" (default 6, a
     * student), "state" bits, "setting_flags" and "group_state". Members already in the room are
     * announced, then the KV store is synced.
     */
    public int enterRoom(ConnectConfig config, JSONObject params) {
        selfUid = params.optInt("uid");
        synchronized (ROOMS) {
            roomState = ROOMS.computeIfAbsent(params.optLong("room_id"), id -> new RoomState());
        }
        JSONObject place;
        try {
            place = new JSONObject(params.optString("conn_param", "{}"));
        } catch (JSONException e) {
            place = new JSONObject();
        }
        int role = place.optInt("role", 6);
        int state = place.optInt("state", 0);
        int settingFlags = place.optInt("setting_flags", 0);
        int groupState = place.optInt("group_state", 0);
        room.put(selfUid, new RoomMember(selfUid, role, state, params.optString("nick_name"),
                params.optInt("group_id"), params.optString("group_name")));
        inRoom = true;
        post(l -> l.onEnterRoomResult(0, role, state, settingFlags, groupState));
        for (RoomMember member : new ArrayList<>(room.values())) {
            if (member.uid != selfUid) {
                post(l -> announceEnter(l, member));
            }
        }
        syncKv();
        return 0;
    }

    /**
     * Opens the recording at params' replay_path and plays it through: status 0 (opened), state 1
     * (playing), progress every tenth of REPLAY_DURATION_MS, then the end.
     */
    public int enterReplay(JSONObject params) {
        if (params.optString("replay_path").isEmpty()) {
            return -1;
        }
        selfUid = params.optInt("uid");
        replaying = true;
        post(l -> l.onReplayStatus(0));
        post(l -> l.onReplayStateChanged(1));
        post(l -> l.onReplayProgress(-1, 0));
        for (int i = 0; i <= 10; i++) {
            final int percent = i * 10;
            final long time = REPLAY_DURATION_MS * i / 10;
            main.postDelayed(() -> {
                if (replaying && listener != null) {
                    listener.onReplayProgress(percent, time);
                    if (percent == 100) {
                        replaying = false;
                        listener.onReplayEnd();
                    }
                }
            }, time);
        }
        return 0;
    }

    public void destroy() {
        inRoom = false;
        replaying = false;
        stopLocalRecord();
        main.removeCallbacksAndMessages(null);
        listener = null;
        players.clear();
        room.remove(selfUid);
        synchronized (WenbaYoukeSdk.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public boolean isInRoom() {
        return inRoom;
    }

    /**
     * 3 grants the mask's bits to uid, 4 revokes them; the new state goes to everyone. Granting
     * bit 8 (kick out) to another member takes it out of the room.
     */
    public int setMemberPermission(int action, int uid, int mask) {
        permissions.add(new int[]{action, uid, mask});
        RoomMember member = room.get(uid);
        if (member == null) {
            return -1;
        }
        if (action == 3) {
            member.state |= mask;
        } else if (action == 4) {
            member.state &= ~mask;
        } else {
            return -2;
        }
        final int state = member.state;
        post(l -> l.onUserStateChanged(uid, state));
        if (action == 3 && (mask & 8) != 0 && uid != selfUid) {
            // bit 8 puts the member out of the room
            remoteUserLeave(uid);
        }
        return 0;
    }

    //--------------------------------------------------------------
    // Messages, KV and ids
    //--------------------------------------------------------------

    public int sendCtrlMessage(int toUid, int type, byte[] data) {
        sent.add(new Message("ctrl", toUid, type, data));
        if (toUid == selfUid && inRoom) {
            post(l -> l.onCtrlMessage(selfUid, selfUid, type, data));
        }
        return 0;
    }

    public int sendPenData(int channel, byte[] data, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        sent.add(new Message("pen", 0, channel, copy));
        return 0;
    }

    public int setKv(int key, byte[] data, int length) {
        byte[] value = store(key, data, length);
        post(l -> l.onKvOpNotify(1, key, value));
        return 0;
    }

    private byte[] store(int key, byte[] data, int length) {
        byte[] value = new byte[length];
        System.arraycopy(data, 0, value, 0, length);
        roomState.kvStore.put(key, value);
        return value;
    }

    public int deleteKv(int key) {
        if (roomState.kvStore.remove(key) == null) {
            return -1;
        }
        post(l -> l.onKvOpNotify(2, key, new byte[0]));
        return 0;
    }

    /**
     * Custom data (stage rotation, praise) is kept in the KV store under its key; the other
     * members are told, the sender is not (it acts on what it sent itself). Members entering later
     * get it with the sync.
     */
    public int sendCustomData(int key, byte[] data, int length) {
        store(key, data, length);
        return 0;
    }

    public int sendObjectData(int key, byte[] data, int length) {
        return setKv(key, data, length);
    }

    public int updateShapeData(int key, byte[] data, int length) {
        return setKv(key, data, length);
    }

    public int deleteObject(int key) {
        return deleteKv(key);
    }

    public byte[] getKv(int key) {
        return roomState.kvStore.get(key);
    }

    /**
     * type 0 reserves count ids for the own member, type 1 hands out one id (a z order).
     */
    public int applyAtomicId(int type, int count) {
        if (count <= 0) {
            return -1;
        }
        final int base;
        final int limit;
        if (type == 0) {
            base = roomState.nextRangeBase;
            roomState.nextRangeBase += count;
            limit = base + count;
        } else {
            base = roomState.nextSingleId;
            roomState.nextSingleId += count;
            limit = base + count;
        }
        post(l -> l.onAtomicIdNotify(type, base, limit));
        return 0;
    }

    public int notifyAnswerState(int type, int state, int flag) {
        return 0;
    }

    public List<Message> getSentMessages() {
        return sent;
    }

    /**
     * Every permission change asked for, as {action, uid, mask}.
     */
    public List<int[]> getPermissions() {
        return permissions;
    }

    //--------------------------------------------------------------
    // Audio and video
    //--------------------------------------------------------------

    public int getLocalVolume() {
        return 0;
    }

    public int getRemoteVolume(int uid) {
        return 0;
    }

    public void resetAudio() {
    }

    public void startAudio(Object config) {
    }

    public void stopEchoTest() {
    }

    /**
     * Opens the camera through a VideoRecorder encoding at width x height; its encoded frames come
     * back through pushVideoData.
     */
    public boolean startLocalRecord(ArrayList<TextureView> views, int width, int height, int fps, int rotation) {
        if (recorder != null) {
            recorder.stopRecord();
        }
        recorder = new VideoRecorder(this, width, height, fps);
        recording = recorder.startRecord(new ArrayList<>(views), rotation);
        return recording;
    }

    public void changeEncodeSize(int width, int height, int rotation) throws Exception {
        if (recorder != null) {
            recorder.changeResolution(width, height, rotation);
        }
    }

    public void stopLocalRecord() {
        if (recorder != null) {
            recorder.stopRecord();
            recorder = null;
        }
        recording = false;
    }

    public RecordConfig getRecordConfig() {
        return recordConfig;
    }

    public VideoRecorder getLocalRecorder() {
        return recorder;
    }

    /**
     * The camera the local video comes from, as the recorder names it.
     */
    public String getCameraName() {
        return recorder != null ? recorder.getCameraName() : "Not Open";
    }

    /**
     * Capture status: 104 started (state 0) or failed (1), 105 stopped.
     */
    public void reportEvent(int code, int state, long value, Map<String, Object> extra) {
        recordEvents.add(new Object[]{code, state, value, extra});
    }

    public List<Object[]> getRecordEvents() {
        return recordEvents;
    }

    public int getPushedFrames() {
        return pushedFrames;
    }

    public long getPushedBytes() {
        return pushedBytes;
    }

    public boolean isRecording() {
        return recording;
    }

    public int pushVideoData(int type, int timestamp, int streamId, byte[] data, int offset, int length) {
        if (!recording) {
            return -1;
        }
        pushedFrames++;
        pushedBytes += length;
        return 0;
    }

    public void notifyFirstFrame() {
    }

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }

    /**
     * The stream announces its size once playback starts: 320x180 for a camera, 1280x720 for a
     * shared screen.
     */
    public int startVideoPlay(int uid, int pic, VideoPlayer player) {
        players.put(uid | (long) pic << 32, player);
        post(l -> {
            if (pic == 1) {
                player.notifyVideoSize(1280, 720);
            } else {
                player.notifyVideoSize(320, 180);
            }
        });
        return 0;
    }

    public int stopVideoPlay(int uid, int pic) {
        return players.remove(uid | (long) pic << 32) != null ? 0 : -1;
    }

    /**
     * The player a stream plays into, or null while it is not played.
     */
    public VideoPlayer getPlayer(int uid, int pic) {
        return players.get(uid | (long) pic << 32);
    }

    //--------------------------------------------------------------
    // What other members do
    //--------------------------------------------------------------

    /**
     * Another member enters the room; the own member is told if it is in the room.
     */
    public void remoteUserEnter(int uid, int role, int state, String nickName, int groupId, String groupName) {
        RoomMember member = new RoomMember(uid, role, state, nickName, groupId, groupName);
        room.put(uid, member);
        if (inRoom) {
            post(l -> announceEnter(l, member));
        }
    }

    public void remoteUserLeave(int uid) {
        RoomMember member = room.remove(uid);
        if (member != null && inRoom) {
            post(l -> l.onUserLeave(uid, member.role, 0, bytes(member.nickName)));
        }
    }

    /**
     * A member's chat line, the JSON of a chat message, to the whole room.
     */
    public void remoteChat(int srcUid, byte[] data) {
        if (inRoom) {
            post(l -> l.onChatMessage(srcUid, srcUid, 1, data, 0));
        }
    }

    /**
     * A member's ctrl message to toUid (0 for everyone). It reaches the own member when addressed
     * to it or to everyone; realSrc is the addressee.
     */
    public void remoteCtrl(int srcUid, int toUid, byte[] data) {
        if (inRoom && (toUid == 0 || toUid == selfUid)) {
            post(l -> l.onCtrlMessage(srcUid, toUid, 1, data));
        }
    }

    /**
     * A member writes a KV key; everyone is told.
     */
    public void remoteSetKv(int key, byte[] data) {
        setKv(key, data, data.length);
    }

    private void announceEnter(YoukeSdkListener l, RoomMember member) {
        l.onUserEnter(member.uid, member.state, member.role, bytes(member.nickName), member.groupId, member.groupName);
    }

    private void syncKv() {
        for (Map.Entry<Integer, byte[]> entry : new ArrayList<>(roomState.kvStore.entrySet())) {
            post(l -> l.onKvSyncNotify(1, entry.getKey(), entry.getValue()));
        }
        post(l -> l.onKvSyncNotify(2, 0, new byte[0]));
    }

    private static byte[] bytes(String text) {
        return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
    }

    private interface Call {
        void on(YoukeSdkListener listener);
    }

    private void post(Call call) {
        main.post(() -> {
            YoukeSdkListener l = listener;
            if (l != null) {
                call.on(l);
            }
        });
    }
}
