/*
 * Plain JUnit test of ProtoMsgCodec's JSON envelope of ver, type and data. It checks four things.
 * An unknown version or type is rejected with a message naming the cause. A praise list from
 * encodeToPraise parses back through PraiseParser with each field in its own slot, while another
 * message type parses to null. A board object's state decodes with a key built from its object id.
 * A page state re-encodes with its command type, and a DetailBoard released to the pool comes back
 * with its flags cleared.
 */
package com.common.entity.protomsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.common.entity.KvKey;
import com.google.gson.JsonObject;
import com.jalnelia.aclass.signaling.PraiseParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The wire codec: unknown versions and types refused, praise entries, board object state.
 */
public class ProtoMsgCodecTest {

    @Test
    public void unknownVersionOrTypeIsRefused() {
        // One JSON per rule: version 2 with type 1, and version 1 with type 99.
        for (String json : new String[]{"{\"ver\":2,\"type\":1,\"data\":{}}", "{\"ver\":1,\"type\":99,\"data\":{}}"}) {
            try {
                ProtoMsgCodec.decodeFrom(json);
                // Reached only if decodeFrom accepts the message; the failure then names the JSON
                // that got through.
                fail(json);
            } catch (Exception expected) {
                // Either message is accepted for either input, so the test does not fix which
                // check runs first.
                assertTrue(expected.getMessage(), expected.getMessage().contains("unknown proto version")
                        || expected.getMessage().contains("not registered"));
            }
        }
    }

    @Test
    public void praiseEntriesKeepUidTotalAndChangeApart() {
        // The distinct values 5, 9 and 2 make any swap between uid, total and change counts show
        // up.
        KvPraiseMsg.Data entry = new KvPraiseMsg.Data(5, 9, 2);
        ArrayList<KvPraiseMsg.Data> list = new ArrayList<>();
        list.add(entry);
        JsonObject obj = new JsonObject();
        // obj is filled in place, then serialised and parsed below.
        ProtoMsgCodec.encodeToPraise(14, obj, -1, list);

        KvPraiseMsg msg = PraiseParser.INSTANCE.parsePraiseMsg(obj.toString().getBytes(StandardCharsets.UTF_8));
        KvPraiseMsg.Data parsed = msg.getData().get(0);
        assertEquals(5, parsed.getUid());
        assertEquals(9, parsed.getTotal_count());
        assertEquals(2, parsed.getChange_count());
        // a ctrl message of another type is no praise
        assertNull(PraiseParser.INSTANCE.parsePraiseMsg("{\"ver\":1,\"type\":2,\"data\":{\"uid\":5}}".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void boardObjectStateIsKeptUnderItsObjectKey() throws Exception {
        String json = "{\"ver\":1,\"type\":5,\"data\":{\"cw_cmd_type\":1,\"cw_id\":3,\"cw_zorder\":0,\"cw_sync_type\":0,"
                + "\"detail\":{\"creator_id\":7,\"object_id\":4101,\"object_type\":1,\"z\":12,\"value\":\"abc\",\"font_size\":50}}}";
        CwPageStateMsg state = ProtoMsgCodec.decodeFrom(json).toSubType(CwPageStateMsg.class);
        assertEquals("abc", state.detailBoard.value);
        // getKey packs a type with the object id; KvKey unpacks it into type 100 and id 4101.
        KvKey key = new KvKey(state.detailBoard.getKey());
        assertEquals(100, key.type);
        assertEquals(4101, key.objId);
    }

    @Test
    public void pageStateIsForwardedAndPooledBoardsComeBackClean() throws Exception {
        String json = "{\"ver\":1,\"type\":5,\"data\":{\"cw_cmd_type\":6,\"cw_id\":3,\"cw_zorder\":0,\"cw_sync_type\":0,\"detail\":{}}}";
        JsonObject forwarded = new JsonObject();
        // Decodes and re-encodes in one step, so the command type must survive both directions.
        ProtoMsgCodec.encodeTo(ProtoMsgCodec.decodeFrom(json).toSubType(CwPageStateMsg.class), forwarded);
        assertEquals(6, forwarded.getAsJsonObject("data").get("cw_cmd_type").getAsInt());

        CwPageStateMsg.DetailBoard video = CwPageStateMsg.DetailBoard.POOLS.acquire();
        // max is set only so the check below can see whether it is cleared on its way through the
        // pool.
        video.max = true;
        CwPageStateMsg.DetailBoard.POOLS.release(video);
        CwPageStateMsg.DetailBoard reused = CwPageStateMsg.DetailBoard.POOLS.acquire();
        // The pool may return the same instance; either way max must read false.
        reused.object_type = CwPageStateMsg.DetailBoard.ObjectType_AUDIO;
        assertFalse(reused.getJsonObject().get("max").getAsBoolean());
    }
}
