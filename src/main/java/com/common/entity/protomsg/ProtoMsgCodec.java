/*
 * Converts messages to and from a JSON envelope holding ver, type, an optional to_uid and the
 * message body under data. A static table, filled when the class loads, maps each type number to a
 * ProtoMsgBase subclass. decodeFrom looks up the class, builds it from data, checks its getMsgType
 * against the envelope type, and then lets it finish with onRawJson. encodeTo writes the envelope
 * and has the message fill data.
 */
package com.common.entity.protomsg;

import com.base.utils.JsonTreeUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProtoMsgCodec {
    /**
     * Being 0, it passes the toUid >= 0 checks and is written as to_uid 0; a negative value leaves
     * to_uid out.
     */
    public static final int UID_ALL_MEMBER = 0;
    /**
     * Keyed by envelope type; registering a type again replaces the earlier class.
     */
    private static Map<Integer, Class<? extends ProtoMsgBase>> decodeTable = new HashMap<>();
    /**
     * Written as ver on encode and required to match exactly on decode.
     */
    protected static final int PROTOCOL_VERSION = 1;

    static {
        registerDecoderType(1, CwChatMsg.class);
        registerDecoderType(2, CwHandupMsg.class);
        registerDecoderType(14, KvPraiseMsg.class);
        registerDecoderType(4, CwPageMetaMsg.class);
        registerDecoderType(5, CwPageStateMsg.class);
        registerDecoderType(8, CwEchoMsg.class);
        registerDecoderType(6, CwGlobalStateMsg.class);
        registerDecoderType(9, CwUserCameraState.class);
        registerDecoderType(10, CwRotateStageState.class);
        registerDecoderType(11, CwRankListMsg.class);
        registerDecoderType(20, CwDestoryMsg.class);
        registerDecoderType(21, CwRollDiceMsg.class);
        registerDecoderType(24, CwCountDownTimerMsg.class);
        registerDecoderType(22, CwResponderMsg.class);
        registerDecoderType(23, CwResponderStopMsg.class);
        registerDecoderType(12, CwAnswerCardMsg.class);
        registerDecoderType(13, CwUserGetGiftMsg.class);
        registerDecoderType(30, CwPPTCtrlMsg.class);
        registerDecoderType(40, CwAnswerSheetUserMsg.class);
        registerDecoderType(41, CwAnswerSheetBoardMsg.class);
        registerDecoderType(42, CwAnswerSheetActionMsg.class);
        registerDecoderType(44,CwPkGroupMsg.class);
        registerDecoderType(45, CwDeviceAuthorStateMsg.class);
        registerDecoderType(43, CwUserStateMsg.class);
        registerDecoderType(46, CwPreOpenCamera.class);
        registerDecoderType(25, CwRandomPickerMsg.class);
    }

    /**
     * msgType is written as the message "type". A negative toUid omits "to_uid". Each entry
     * becomes uid/change_count/total_count under data.data, and list must not be null.
     */
    public static void encodeToPraise(int msgType, JsonObject obj, int toUid, ArrayList<KvPraiseMsg.Data> list) {
        obj.addProperty("ver", PROTOCOL_VERSION);
        obj.addProperty("type", msgType);
        if (toUid >= 0) {
            obj.addProperty("to_uid", toUid);
        }
        JsonObject dataObject = new JsonObject();
        JsonArray array = new JsonArray();
        for (KvPraiseMsg.Data data : list){
            JsonObject entry= new JsonObject();
            entry.addProperty("uid",data.getUid());
            entry.addProperty("change_count",data.getChange_count());
            entry.addProperty("total_count",data.getTotal_count());
            array.add(entry);
        }
        dataObject.add("data",array);
        obj.add("data",dataObject);
    }

    public static void registerDecoderType(int type, Class<? extends ProtoMsgBase> clazz) {
        decodeTable.put(type, clazz);
    }

    public static ProtoMsgBase decodeFrom(JsonObject obj) throws Exception {
        // Both ver and type must be present: a missing key makes get return null, so the call
        // throws before any table lookup.
        int ver = obj.get("ver").getAsInt();
        int type = obj.get("type").getAsInt();
        if (ver != PROTOCOL_VERSION) {
            throw new Exception("unknown proto version: " + ver);
        }
        Class<? extends ProtoMsgBase> clazz = decodeTable.get(type);
        if (clazz == null) {
            throw new Exception("msg type: " + type + " is not registered");
        }
        JsonObject netPtl = obj.get("data").getAsJsonObject();
        // The instance is built from data first, so fields such as CwPageStateMsg.cw_cmd_type are
        // already set when onRawJson reads them.
        ProtoMsgBase msg = JsonTreeUtils.fromJson(netPtl, clazz);
        // Catches a class registered under a number that differs from its getMsgType, which would
        // re-encode with a different type.
        if (msg.getMsgType() != type) {
            throw new Exception(String.format("class: %s registered as type: %d, but instance returns type: %d",
                    clazz.getSimpleName(), type, msg.getMsgType()));
        }
        // Runs last, so a subclass can parse parts of data, such as nested bodies, that depend on
        // fields already filled.
        msg.onRawJson(netPtl);
        return msg;
    }

    public static ProtoMsgBase decodeFrom(String json) throws Exception {
        return decodeFrom(JsonTreeUtils.parseJsonObject(json));
    }

    public static void encodeTo(ProtoMsgBase proto, JsonObject obj) {
        // -1 makes the envelope omit to_uid.
        encodeTo(proto, obj, -1);
    }

    public static void encodeTo(ProtoMsgBase proto, JsonObject obj, int toUid) {
        obj.addProperty("ver", PROTOCOL_VERSION);
        obj.addProperty("type", proto.getMsgType());
        if (toUid >= 0) {
            obj.addProperty("to_uid", toUid);
        }
        JsonObject netPtl = new JsonObject();
        // The subclass writes only its body fields into netPtl; the envelope keys stay on the
        // outer object.
        proto.encodeTo(netPtl);
        obj.add("data", netPtl);
    }
}
