/*
 * Holds one chat message's sender uid, name, text, group, identity and self flag. Fields are set
 * only through the constructors; there are no setters.
 */
package com.common.entity;

public class ChatMessage {

    private int uid;
    private int groupId;

    //chatType用于记录消息的类型，普通消息chatType为1
    private int chatType = 1;

    /**
     * 说话者姓名、消息内容
     */
    private String name, msg;
    private int identity;
    private boolean beSelf;

    /**
     * Parameter order is msg then name. This delegates with chatType 1, matching the field's
     * default for ordinary messages.
     */
    public ChatMessage(int uid, String msg, String name, boolean beSelf, int identity, int groupId) {
        this(uid, msg, name, beSelf, identity, groupId, 1);
    }

    public int getGroupId() {
        return groupId;
    }

    public int getChatType() {
        return chatType;
    }

    public ChatMessage(int uid, String msg, String name, boolean beSelf, int identity, int groupId, int chatType) {
        this.uid = uid;
        this.msg = msg;
        this.name = name;
        this.beSelf = beSelf;
        this.identity = identity;
        this.groupId = groupId;
        this.chatType = chatType;
    }

    public int getIdentity() {
        return identity;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public boolean isBeSelf() {
        return beSelf;
    }
}
