/*
 * Plain JUnit test that encodes a page-state message carrying a geometry board object and decodes
 * the JSON text back. It checks that the text value is left out for shapes and that identity,
 * style and both points come back. It also checks that width and dash width are derived from the
 * stored width, and that the key combines type 100 with the object id.
 */
package com.common.entity.protomsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * A shape drawn with the line/arrow/oval/rect tools goes out as a page-state message (cmd 1) and
 * comes back as the same board object.
 */
public class ShapeStateCodecTest {

    @Test
    public void shapeBoardSurvivesThePageStateMessage() throws Exception {
        CwPageStateMsg.DetailBoard shape = CwPageStateMsg.DetailBoard.POOLS.acquire();
        shape.object_type = CwPageStateMsg.DetailBoard.ObjectType_Geo;
        shape.type = CwPageStateMsg.GeoType.GEO_TYPE_LINE_ARROW;
        shape.object_id = 4102;
        shape.creator_id = 7;
        shape.z = 3;
        shape.page = 1;
        shape.color = 2;
        shape.width = 2;
        shape.style = 2;
        shape.point1 = new CwPageStateMsg.GeoPoint();
        shape.point1.p = 1;
        shape.point1.x = 1000;
        shape.point1.y = 2000;
        shape.point2 = new CwPageStateMsg.GeoPoint();
        shape.point2.p = 2;
        shape.point2.x = 9000;
        shape.point2.y = 500;
        // Set on purpose, so the check below shows that the encoder drops value for geometry
        // objects.
        shape.value = "not sent for shapes";
        CwPageStateMsg msg = new CwPageStateMsg();
        msg.cw_cmd_type = 1;
        msg.cw_id = 1;
        msg.detailBoard = shape;
        JsonObject json = new JsonObject();
        ProtoMsgCodec.encodeTo(msg, json);

        assertFalse(json.getAsJsonObject("data").getAsJsonObject("detail").has("value"));
        // Decodes from json.toString(), so the round trip goes through the text form and not the
        // JsonObject in memory.
        CwPageStateMsg.DetailBoard back = ProtoMsgCodec.decodeFrom(json.toString())
                .toSubType(CwPageStateMsg.class).detailBoard;
        assertEquals(2, back.type);
        assertEquals(4102, back.object_id);
        assertEquals(7, back.creator_id);
        assertEquals(3, back.z);
        assertEquals(2, back.style);
        // The getters derive these from the stored width 2 and style 2, so they differ from the
        // raw field.
        assertEquals(4, back.getWidth());
        assertEquals(12, back.getDashWidth());
        assertEquals(1, back.point1.p);
        assertEquals(9000, back.point2.x);
        assertEquals(2, back.point2.p);
        // Type 100 sits in the top byte with the object id below it. 100 << 24 is 1677721600, and
        // adding 4102 gives 1677725702.
        assertEquals(100 << 24 | 4102, back.getKey());
    }
}
