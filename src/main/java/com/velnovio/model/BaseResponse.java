/*
 * Holds a server reply's code, message and data body, keeping the body both as the raw string and
 * as a parsed JSONObject. setJsonData stores the raw text and then parses it. If parsing fails,
 * the text is logged and jsonData keeps whatever value it had before.
 */
package com.velnovio.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Until;
import com.velnovio.proxy.AppServices;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class BaseResponse {

    /**
     * Stays -1 until setCode is called, so a response that was never filled in reads as code -1.
     */
    private int code = -1;
    private String msg;
    @Until(999.0)
    private JSONObject jsonData;

    public int getCode() {
        return this.code;
    }

    public JSONObject getData() {
        return this.jsonData;
    }

    public String getJson() {
        return json;
    }

    private String json;

    public String getMsg() {
        return this.msg;
    }

    public String getString(String key) throws JSONException {
        // Throws JSONException when the key is absent, and NullPointerException if no data object
        // was ever set.
        return this.jsonData.getString(key);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(JSONObject data) {
        this.jsonData = data;
    }

    public void setJsonData(String jsonData) {
        json = jsonData;
        try {
            this.jsonData = new JSONObject(jsonData);
        } catch (JSONException e) {
            AppServices.getLogService().error("PxxResponseConverter", jsonData);
        }
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
