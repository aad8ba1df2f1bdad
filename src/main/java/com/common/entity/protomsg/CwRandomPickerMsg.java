/*
 * Sends the picked member's id and name with the list of names. The fields are private and read
 * through getters. A null boxed picker_user_id is written as JSON null by addProperty.
 */
package com.common.entity.protomsg;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Message type 25.
 */
public class CwRandomPickerMsg extends ProtoMsgBase {
    private Integer picker_user_id;
    private String picker_nick_name;
    /**
     * The names the picker rolls through before showing the picked one.
     */
    private List<String> nick_name_list;

    @Override
    public int getMsgType() {
        return 25;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("picker_user_id", picker_user_id);
        obj.addProperty("picker_nick_name", picker_nick_name);
        // A new Gson turns the list into a JSON array, keeping the order. A null list becomes JSON
        // null.
        obj.add("nick_name_list", new Gson().toJsonTree(nick_name_list));
    }

    public Integer getPicker_user_id() {
        return picker_user_id;
    }

    public String getPicker_nick_name() {
        return picker_nick_name;
    }

    public List<String> getNick_name_list() {
        return nick_name_list;
    }
}
