/*
 * Turns raw praise bytes into a KvPraiseMsg. The bytes are read as UTF-8, logged, decoded by
 * ProtoMsgCodec and kept only when the message type is 14.
 */
package com.jalnelia.aclass.signaling

import com.common.entity.protomsg.KvPraiseMsg
import com.common.entity.protomsg.ProtoMsgCodec
import com.jalnelia.rtc.youke.VideoLog

object PraiseParser {

    val praiseCodeMax: Int = 201326592

    fun parsePraiseMsg(bs: ByteArray?): KvPraiseMsg? {
        val jsonContent = bs?.let { String(it, Charsets.UTF_8) }
        VideoLog.logInfo(PraiseParser::class.java.simpleName, "kv parse Praise Msg: $jsonContent")
        return try {
            val base = ProtoMsgCodec.decodeFrom(jsonContent)
            // A null msgType throws here, and the catch turns that into a null result like any
            // other decode failure.
            if (base.msgType!!.toInt() == 14) {
                base.toSubType(KvPraiseMsg::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
