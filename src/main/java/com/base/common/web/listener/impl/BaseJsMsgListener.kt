/*
 * Parses each message from the JS bridge as a JSON object and dispatches it on its integer "cmd"
 * field to one abstract hook per command. The raw object is passed on, so each hook reads its own
 * fields. Command 4 is the only two-stage case: updateCount runs first, then an optional integer
 * "type" picks one of four further hooks. Any exception from parsing or from a hook is caught and
 * printed, so a bad message never propagates out of onMessage.
 */
package com.base.common.web.listener.impl

import android.content.Context
import com.base.common.web.listener.JsMsgListener
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.velnovio.base.log.DebugLog
import org.json.JSONException
import org.json.JSONObject

abstract class BaseJsMsgListener: JsMsgListener {
    override fun onMessage(msg: String?, handler: CallBackFunction?, context: Context?) {
        try {
            DebugLog.log("BaseOnMsgListener", "js:onMsg:$msg")
            // Throws on text that is not a JSON object. getInt then throws when "cmd" is absent or
            // not numeric, but accepts a numeric string such as "4". Either way the catch below
            // absorbs it and no hook runs.
            val jsonObject = JSONObject(msg)
            when (jsonObject.getInt("cmd")) {
                -1 -> {
                    onCommandMinusOne(context, jsonObject)
                }
                // cmd 0 is accepted with no action, while unlisted values such as 5 or 7 reach
                // onUnknownCommand.
                0 -> {
                }
                1 -> {
                    openH5Page(context, jsonObject)
                }
                6 -> {
                    onCommandSix(context, jsonObject)
                }
                2 -> {
                    onCommandTwo(context, jsonObject)
                }
                3 -> {
                    onCommandThree(context, jsonObject)
                }
                4 -> {
                    updateCount(context, jsonObject)
                    // cmd 4 carries an optional sub type
                    if (jsonObject.has("type")) {
                        // Unlike cmd, "type" must be a JSON integer: a string or decimal value
                        // throws ClassCastException, caught below, after updateCount has already
                        // run. Values outside 1 to 4 are ignored.
                        val type = jsonObject.opt("type") as Int
                        when (type) {
                            1 -> {
                                onTypeOne(context, jsonObject)
                            }
                            2 -> {
                                onTypeTwo(context, jsonObject)
                            }
                            3 -> {
                                onTypeThree(context, jsonObject)
                            }
                            4 -> {
                                onTypeFour(context, jsonObject)
                            }
                        }
                    }
                }
                8 -> {
                    handlePageFinish(context, jsonObject)
                }
                9 -> {
                    handleRoute(context, jsonObject)
                }
                10 -> {
                    onCommandTen(context, jsonObject)
                }
                11 -> {
                    onCommandEleven(context, jsonObject)
                }
                else -> {
                    onUnknownCommand(context, jsonObject)
                }
            }
        } catch (e: Exception) {
            // The exception is only printed: the message is dropped, and a hook that already ran
            // is not rolled back.
            e.printStackTrace()
        }

    }

    /**
     * Runs for every cmd 4 message before the sub type is examined, so a throw here skips the type
     * hooks.
     */
    @Throws(JSONException::class)
    abstract fun updateCount(context: Context?, jsonObject: JSONObject)

    abstract fun onTypeTwo(context: Context?, jsonObject: JSONObject)

    abstract fun onTypeFour(context: Context?, jsonObject: JSONObject)

    abstract fun onTypeThree(context: Context?, jsonObject: JSONObject)

    abstract fun onTypeOne(context: Context?, jsonObject: JSONObject)

    abstract fun onCommandThree(context: Context?, jsonObject: JSONObject)

    abstract fun onCommandEleven(context: Context?, jsonObject: JSONObject)

    abstract fun onCommandTen(context: Context?, jsonObject: JSONObject)

    @Throws(JSONException::class)
    abstract fun handleRoute(context: Context?, jsonObject: JSONObject)

    abstract fun handlePageFinish(context: Context?, jsonObject: JSONObject)

    abstract fun onCommandSix(context: Context?, jsonObject: JSONObject)

    abstract fun onCommandTwo(context: Context?, jsonObject: JSONObject)

    abstract fun onCommandMinusOne(context: Context?, jsonObject: JSONObject)
    /**
     * 打开h5页面
     */
    @Throws(JSONException::class)
    abstract fun openH5Page(context: Context?, jsonObject: JSONObject)

    /**
     * Receives every cmd not matched above; cmd 0 never comes here.
     */
    abstract fun onUnknownCommand(context: Context?, jsonObject: JSONObject)

}
