/*
 * Carries a page-state message, registered as type 5 in ProtoMsgCodec. Its cw_cmd_type selects
 * which one of seven detail bodies travels under the JSON key detail: 1 DetailBoard, 2
 * DetailMainBoard, 3 DetailPPT, 4 DetailPdfWord, 5 DetailAudioVideo, 6 DetailH5 and 7
 * DetailResourceCourseware. On send, encodeTo writes the four header ints and serializes only the
 * matching detail. On receive, ProtoMsgCodec.decodeFrom builds the instance from the data object
 * and then calls onRawJson, which parses detail into the matching nested class; neither method
 * touches the other detail fields. DetailBoard instances can be recycled through a shared pool
 * that resets every field.
 */
package com.common.entity.protomsg;

import android.graphics.Bitmap;

import com.base.utils.JsonTreeUtils;
import com.base.utils.ObjectPool;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velnovio.proxy.AppServices;
import com.board.aclass.pen.BoardViewState;
import com.board.aclass.pen.WritingPenEvent;

import java.util.List;

public class CwPageStateMsg extends ProtoMsgBase {
    public final static String LOG_TAG = "CwPageStateMsg";

    /**
     * Selects the detail body in both encodeTo and onRawJson. Values 1 to 7 are handled; on decode
     * other values are logged, and on encode they send no detail.
     */
    public int cw_cmd_type;

    public int cw_id;
    public int cw_zorder;
    public int cw_sync_type;

    public DetailBoard detailBoard;
    public DetailMainBoard detailMainBoard;
    public DetailPPT detailPPT;
    public DetailPdfWord detailPdfWord;
    public DetailAudioVideo detailAudioVideo;

    public DetailH5 detailH5;
    public DetailResourceCourseware detailResourceCourseware;

    @Override
    protected void encodeTo(JsonObject obj) {

        obj.addProperty("cw_cmd_type", cw_cmd_type);
        obj.addProperty("cw_id", cw_id);
        obj.addProperty("cw_zorder", cw_zorder);
        obj.addProperty("cw_sync_type", cw_sync_type);
        // The detail field matching cw_cmd_type is dereferenced without a null check, so it must
        // be set before encoding. For a cw_cmd_type outside 1 to 7, only the four header ints are
        // written.
        switch (cw_cmd_type) {
            case 1:
                // Board objects go through getJsonObject, which picks its fields by object_type,
                // rather than through a fixed toJsonElement.
                obj.add("detail", detailBoard.getJsonObject());
                break;
            case 2:
                obj.add("detail", detailMainBoard.toJsonElement());
                break;
            case 3:
                obj.add("detail", detailPPT.toJsonElement());
                break;
            case 4:
                obj.add("detail", detailPdfWord.toJsonElement());
                break;
            case 5:
                obj.add("detail", detailAudioVideo.toJsonElement());
                break;
            case 6:
                obj.add("detail", detailH5.toJsonElement());
                break;
            case 7:
                obj.add("detail", detailResourceCourseware.toJsonElement());
                break;
        }
    }

    /**
     * Only 0 counts as sync; every other cw_sync_type value returns false.
     */
    public boolean isSync() {
        return cw_sync_type == 0;
    }

    @Override
    protected void onRawJson(JsonObject obj) {
        JsonObject object;
        if (obj.get("detail") != null) {
            object = obj.get("detail").getAsJsonObject();
        } else {
            // A message with no detail key still has its body parsed, from an empty object,
            // instead of failing on the missing key.
            object = new JsonObject();
        }
        switch (cw_cmd_type) {
            case 1: {
                detailBoard = JsonTreeUtils.fromJson(object, DetailBoard.class);
                break;
            }
            case 2: {
                detailMainBoard = JsonTreeUtils.fromJson(object, DetailMainBoard.class);
                break;
            }
            case 3: {
                detailPPT = JsonTreeUtils.fromJson(object, DetailPPT.class);
                break;
            }
            case 4: {
                detailPdfWord = JsonTreeUtils.fromJson(object, DetailPdfWord.class);

                break;
            }
            case 5: {
                detailAudioVideo = JsonTreeUtils.fromJson(object, DetailAudioVideo.class);
                break;
            }
            case 6: {
                detailH5 = JsonTreeUtils.fromJson(object, DetailH5.class);
                break;
            }
            case 7: {
                detailResourceCourseware = JsonTreeUtils.fromJson(object, DetailResourceCourseware.class);
                break;
            }
            default:
                // For an unknown type, every detail field is left untouched and the method only
                // logs; no exception reaches the caller.
                AppServices.getLogService().e(LOG_TAG, "onRawJson: unknown cmd type: " + cw_cmd_type);
                break;
        }
    }

    @Override
    public String toString() {
        return "CwPageStateMsg{" +
                "cw_cmd_type=" + cw_cmd_type +
                ", cw_id=" + cw_id +
                ", cw_zorder=" + cw_zorder +
                ", cw_sync_type=" + cw_sync_type +
                ", detailBoard=" + detailBoard +
                ", detailMainBoard=" + detailMainBoard +
                ", detailPPT=" + detailPPT +
                ", detailPdfWord=" + detailPdfWord +
                ", detailAudioVideo=" + detailAudioVideo +
                ", detailH5=" + detailH5 +
                ", detailResourceCourseware=" + detailResourceCourseware +
                '}';
    }

    @Override
    public int getMsgType() {
        // Must equal the number this class is registered under in ProtoMsgCodec, because
        // decodeFrom rejects an instance whose getMsgType differs from the envelope type.
        return 5;
    }

    public static class DetailH5 {
        public int flag;
        public int total_page;
        public int curr_page;

        public JsonElement toJsonElement() {
            return new JsonObject();
        }
    }

    public static class DetailResourceCourseware {
        public String data;

        public JsonElement toJsonElement() {
            return new JsonObject();
        }
    }

    public static class DetailPPT {
        public int flag;
        public int slide;
        public int step;

        public JsonElement toJsonElement() {
            JsonObject obj = new JsonObject();
            obj.addProperty("flag", flag);
            obj.addProperty("slide", slide);
            obj.addProperty("step", step);
            return obj;
        }

        @Override
        public String toString() {
            return "DetailPPT{" +
                    "flag=" + flag +
                    ", slide=" + slide +
                    ", step=" + step +
                    '}';
        }
    }

    /**
     * Written as p, x and y when a Geo board object's point1 or point2 is set.
     */
    public static class GeoPoint {
        public int p, x, y;

        public JsonElement toJsonElement() {
            JsonObject obj = new JsonObject();
            obj.addProperty("p", p);
            obj.addProperty("x", x);
            obj.addProperty("y", y);
            return obj;
        }
    }

    public static class DetailBoard {

        // type使用
        public static final int kBoardObject = 100;
        /**
         * getJsonObject branches on these object_type values. ObjectType_Geo_Other and
         * ObjectType_GRAPH have no branch there, so those objects serialize only the four common
         * fields.
         */
        public static final int ObjectType_TAG = 0;//标签
        public static final int ObjectType_Text = 1;
        public static final int ObjectType_Image = 2;
        public static final int ObjectType_Geo = 3;
        public static final int ObjectType_Geo_Other = 4;
        public static final int ObjectType_AUDIO = 5;
        public static final int ObjectType_VIDEO = 6;
        public static final int ObjectType_GRAPH = 111;
        public static final int ObjectType_VIDEO_PLAYER = 7;

        // 回收时重置所有字段
        public static final ObjectPool<DetailBoard> POOLS = new ObjectPool<>(DetailBoard::new, board -> {
            // reset restores the defaults a fresh instance has, including z = -1, so a reused
            // board carries nothing over from its previous use.
            board.reset();
            return null;
        });

        /**
         * 不同type有不同的字段解释
         */
        public int base;
        public int limit;
        public int object_type;

        public int page;
        public int creator_id;
        public int object_id;
        public int pos_x;
        public int pos_y;
        /**
         * -1 is the value both on construction and after reset, and it is serialized as is.
         */
        public int z = -1;

        public int color;
        public String value;
        public int font_size; //type为1时，该字段有效

        // type为2的附加字段
        public int width; //type为2、3、5、6、7时，该字段有效
        public int height; //type为2、5、6、7时，该字段有效
        public String path; //type为2时，该字段有效
        public int angle;//type为2时，该字段有效

        // type为3的附加字段
        public int type;
        public int style;//type为3时，该字段有效
        public List<GeoPoint> points;
        public GeoPoint point1;//type为3时，该字段有效
        public GeoPoint point2;//type为3时，该字段有效
        public boolean isDrag;
        /**
         * For media objects, isSyncPos tests this for 1 and isSyncPlay tests it for 2. It is
         * unrelated to getKey, which builds an id from object_id.
         */
        public int key;

        public BoardViewState touchRect;

        public List<WritingPenEvent> penEvents;

        // type为5、6、7的附加字段
        public String name;
        public String url;
        public int pos;
        public int time;
        public boolean play;

        public boolean max;
        public int mid;

        public String icon;

        public boolean deleted;

        public Bitmap image;

        /**
         * Private, so other classes cannot call new directly; POOLS creates instances through the
         * DetailBoard::new reference.
         */
        private DetailBoard() {
        }

        /**
         * Every field gets the value it has on a fresh instance. A field added to the class must
         * also be cleared here, or pooled boards will pass its value between uses.
         */
        public void reset() {
            base = 0;
            limit = 0;
            object_type = 0;
            page = 0;
            creator_id = 0;
            object_id = 0;
            pos_x = 0;
            pos_y = 0;
            z = -1;
            color = 0;
            value = null;
            font_size = 0;
            width = 0;
            height = 0;
            path = null;
            angle = 0;
            type = 0;
            style = 0;
            points = null;
            point1 = null;
            point2 = null;
            isDrag = false;
            name = null;
            url = null;
            key = 0;
            pos = 0;
            time = 0;
            play = false;
            max = false;
            icon = null;
            deleted = false;
            image = null;
            mid = 0;
            penEvents = null;
            touchRect = null;
        }

        /**
         * Always writes creator_id, object_id, object_type and z, then adds only the fields that
         * object_type uses. points, penEvents, touchRect, isDrag, icon, deleted and image are
         * never serialized, and a null string such as value, path, name or url becomes JSON null
         * through Gson's addProperty.
         */
        public JsonObject getJsonObject() {
            JsonObject obj = new JsonObject();
            obj.addProperty("creator_id", creator_id);
            obj.addProperty("object_id", object_id);
            obj.addProperty("object_type", object_type);
            obj.addProperty("z", z);
            if (object_type == ObjectType_TAG) {
                obj.addProperty("base", base);
                obj.addProperty("limit", limit);
            } else if (object_type == ObjectType_Text) {
                obj.addProperty("color", color);
                obj.addProperty("value", value);
                obj.addProperty("font_size", font_size);
                obj.addProperty("page", page);
                obj.addProperty("pos_x", pos_x);
                obj.addProperty("pos_y", pos_y);
            } else if (object_type == ObjectType_Image) {
                obj.addProperty("page", page);
                obj.addProperty("pos_x", pos_x);
                obj.addProperty("pos_y", pos_y);
                obj.addProperty("width", width);
                obj.addProperty("height", height);
                obj.addProperty("path", path);
                obj.addProperty("angle", angle);
            } else if (object_type == ObjectType_Geo) {
                obj.addProperty("page", page);
                obj.addProperty("color", color);
                obj.addProperty("type", type);
                obj.addProperty("width", width);
                obj.addProperty("style", style);
                if (point1 != null) {
                    obj.add("point1", point1.toJsonElement());
                }
                if (point2 != null) {
                    obj.add("point2", point2.toJsonElement());
                }
            } else if (object_type == ObjectType_AUDIO || object_type == ObjectType_VIDEO_PLAYER || object_type == ObjectType_VIDEO) {
                obj.addProperty("page", page);
                obj.addProperty("pos_x", pos_x);
                obj.addProperty("pos_y", pos_y);
                obj.addProperty("width", width);
                obj.addProperty("height", height);
                obj.addProperty("name", name);
                obj.addProperty("url", url);
                obj.addProperty("pos", pos);
                obj.addProperty("play", play);
                obj.addProperty("time", time);
                obj.addProperty("key", key);
                obj.addProperty("max", max);
                obj.addProperty("mid", mid);
            }
            return obj;
        }

        /**
         * Maps the width level to a drawing width: 1 gives 2, 2 gives 4, 3 gives 8 and 4 gives 14.
         * Any other value, including 0, falls back to 2.
         */
        public int getWidth() {
            if (width == 1) {
                return 2;
            } else if (width == 2) {
                return 4;
            } else if (width == 3) {
                return 8;
            } else if (width == 4) {
                return 14;
            } else {
                return 2;
            }
        }

        /**
         * Scales the drawing width by level: 1 gives 2*5 = 10, 2 gives 4*3 = 12, 3 gives 8*2 = 16,
         * 4 gives 14*2 = 28, and an unknown level gives 2*2 = 4.
         */
        public int getDashWidth() {
            if (width == 1) {
                return getWidth() * 5;
            } else if (width == 2) {
                return getWidth() * 3;
            } else {
                return getWidth() * 2;
            }
        }

        /**
         * Packs kBoardObject into the top byte and object_id into the low bits, so object_id 5
         * gives 1677721600 | 5 = 1677721605. An object_id at or above 2^24 overlaps the tag bits.
         */
        public int getKey() {
            return kBoardObject << 24 | object_id;
        }

        public int objectId() { return this.object_id; }

        public boolean isSyncPos() {
            return this.key == 1;
        }

        public boolean isSyncPlay() {
            return this.key == 2;
        }

    }

    public static class DetailMainBoard {

        public int pos;

        public JsonElement toJsonElement() {
            JsonObject obj = new JsonObject();
            obj.addProperty("pos", pos);
            return obj;
        }
    }

    public static class DetailPdfWord {

        public int page;
        public int offset;

        public JsonElement toJsonElement() {
            JsonObject obj = new JsonObject();
            obj.addProperty("page", page);
            obj.addProperty("offset", offset);
            return obj;
        }
    }

    public static class DetailAudioVideo {
        /**
         * These are distinct powers of two, so several states fit in flag at once: Play | Repeat
         * is 1 | 16 = 17. A state is present when flag & state is non-zero, and None (0) means no
         * bit is set.
         */
        public final static int meidaState_None = 0;
        public final static int meidaState_Play = 1;
        public final static int meidaState_Pause = 2;
        public final static int meidaState_Stop = 4;
        public final static int meidaState_Seek = 8;
        public final static int meidaState_Repeat = 16;

        // meidaState_* 按位组合
        public int flag;
        public int pos;
        public boolean necessary;

        /**
         * flag is sent with its combined state bits unchanged, alongside pos and necessary.
         */
        public JsonElement toJsonElement() {
            JsonObject obj = new JsonObject();
            obj.addProperty("pos", pos);
            obj.addProperty("flag", flag);
            obj.addProperty("necessary", necessary);
            return obj;
        }
    }

    public static class GeoType {
        public static final int GEO_TYPE_LINE = 1;  //直线
        public static final int GEO_TYPE_LINE_ARROW = 2;  //箭头
        public static final int GEO_TYPE_OVAL = 3;   //圆
        public static final int GEO_TYPE_RECT = 4;  //矩形
        public static final int GEO_TYPE_TRIANGLE = 5;  //三角形
        public static final int GEO_TYPE_DIAMOND = 6;  //菱形
        public static final int GEO_TYPE_POLYGON = 51;  //多边形
        public static final int GEO_TYPE_POLYLINE = 52;  //折线
    }

}
