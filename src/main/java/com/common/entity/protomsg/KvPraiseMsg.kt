/*
 * encodeTo writes data as a JSON array of objects, one per entry in list order, each with uid,
 * change_count and total_count. An empty list still writes an empty array. Data entries are
 * immutable, so a changed count needs a new entry.
 */
package com.common.entity.protomsg

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Praise counts, message type 14, kept under the praise KV keys: one entry per member with the
 * total and the change this message brings.
 */
class KvPraiseMsg : ProtoMsgBase() {

    var data: ArrayList<Data> = ArrayList()

    data class Data(val uid: Int, val total_count: Int, val change_count: Int)

    override fun getMsgType(): Int = 14

    override fun encodeTo(obj: JsonObject) {
        val array = JsonArray()
        for (item in data) {
            val entry = JsonObject()
            entry.addProperty("uid", item.uid)
            entry.addProperty("change_count", item.change_count)
            entry.addProperty("total_count", item.total_count)
            array.add(entry)
        }
        obj.add("data", array)
    }
}
