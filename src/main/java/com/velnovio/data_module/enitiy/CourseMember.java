/*
 * Gson fills one room member from a reply, and message handlers then update it through setters. A
 * role is one number compared by equality. stateBits is a bit set: each predicate masks one bit,
 * so a member can hold several at once. Derived checks such as isPresenter and isActive combine
 * these. The three transient fields are local ranking values that JSON mapping skips in both
 * directions.
 */
package com.velnovio.data_module.enitiy;

import com.google.gson.annotations.SerializedName;

/**
 * A member of the course room. Roles: 3 observer, 6 student, 9 teacher, 12 assistant. State bits:
 * 1 speaking, 2 on stage with video, 4 muted, 16 control auth, 32 large head, 64 pen auth, 128
 * on the shared group stage.
 */
public class CourseMember {
    private int uid;
    private int role;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("group_id")
    private int groupId;
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("praise_count")
    private int praiseCount;
    /**
     * Worked example: 66 = 64 + 2 sets the pen and stage-video bits, so hasDrawAuth,
     * isOnStageVideo and isPresenter are true and isSpeaker is false.
     */
    @SerializedName("state_bits")
    private int stateBits;
    /**
     * 1 in the room, 2 left.
     */
    @SerializedName("online_state")
    private int onlineState;
    /**
     * 1 away from the class screen, 0 back.
     */
    @SerializedName("user_state")
    private int userState;
    /**
     * -1 unknown, else the device-auth bits of CwDeviceAuthorStateMsg.
     */
    @SerializedName("device_state")
    private int deviceState = -1;
    @SerializedName("fixed_flag")
    private int fixedFlag;
    @SerializedName("mic_state")
    private int micState;
    @SerializedName("video_state")
    private int videoState;
    @SerializedName("hand_state")
    private int handState;
    @SerializedName("avatar")
    private String avatarUrl;
    /**
     * PK team: 0 red, 1 blue, -1 none.
     */
    private int team = -1;
    /**
     * Place, score and label in the praise ranking (shown only, not sent).
     */
    private transient int rank;
    /**
     * Transient, so Gson and Java serialization both skip it; it starts at 0 after every parse and
     * must be set locally.
     */
    private transient int score;
    private transient String label;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getStateBits() {
        return stateBits;
    }

    /**
     * Replaces the whole set; to change one bit, combine the new value with getStateBits:
     * getStateBits() | 64 adds pen authority and keeps the rest.
     */
    public void setStateBits(int stateBits) {
        this.stateBits = stateBits;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    /**
     * Only onlineState 1 counts as online; any other value, including the default 0 before a reply
     * sets it, reads as offline.
     */
    public boolean isOnline() {
        return onlineState == 1;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public int getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    public int getFixedFlag() {
        return fixedFlag;
    }

    public void setFixedFlag(int fixedFlag) {
        this.fixedFlag = fixedFlag;
    }

    public int getMicState() {
        return micState;
    }

    public void setMicState(int micState) {
        this.micState = micState;
    }

    public int getVideoState() {
        return videoState;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    public void setHandState(int handState) {
        this.handState = handState;
    }

    public boolean isTeacher() {
        return role == 9;
    }

    public boolean isAssistant() {
        return role == 12;
    }

    /**
     * Role 3 makes isActive false even while the member is online.
     */
    public boolean isHidden() {
        return role == 3;
    }

    public boolean isSpeaker() {
        return (stateBits & 1) != 0;
    }

    public boolean isOnStageVideo() {
        return (stateBits & 2) != 0;
    }

    public boolean hasControlAuth() {
        return (stateBits & 16) != 0;
    }

    public boolean hasDrawAuth() {
        return (stateBits & 64) != 0;
    }

    public boolean isSameGroup() {
        return (stateBits & 128) != 0;
    }

    /**
     * Speaking or on stage: what the class sees of this member.
     */
    public boolean isPresenter() {
        // True if either bit 1 or bit 2 is set, so stateBits 2 alone qualifies.
        return isSpeaker() || isOnStageVideo();
    }

    public boolean isActive() {
        // Both conditions must hold: an online member with role 3 is inactive, and so is an
        // offline student.
        return isOnline() && !isHidden();
    }

    public boolean isStudent() {
        return role == 6;
    }

    public boolean hasGroup() {
        // Only positive ids count; 0, the value when group_id is absent, means no group.
        return groupId > 0;
    }

    /**
     * Bit 4: the teacher allows the member's gestures and chat.
     */
    public boolean isChatEnabled() {
        // True whenever bit 4 is set: stateBits 5 (4 + 1) gives true here and for isSpeaker.
        return (stateBits & 4) != 0;
    }

    /**
     * Bit 32: the member's head is on the big stage (large).
     */
    public boolean isBigStage() {
        return (stateBits & 32) != 0;
    }

    /**
     * The camera as the member's device state reports it: granted (0 or 1), or not reported yet
     * (-1). State bit 64 is the pen authority (hasDrawAuth), which enables the tools.
     */
    public boolean isCameraOn() {
        // Compares the whole value, not a bit: -1 (the default when device_state is absent), 0 and
        // 1 give true, and 2 or more gives false.
        return deviceState < 2;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Reads -1 when the reply has no team key, because the field initializer is kept.
     */
    public int getTeam() {
        return team;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // Lists only the identity and state fields, not group, praise or media states.
        return "CourseMember{" +
                "uid=" + uid +
                ", role=" + role +
                ", nickName='" + nickName + '\'' +
                ", stateBits=" + stateBits +
                ", onlineState=" + onlineState +
                '}';
    }
}
