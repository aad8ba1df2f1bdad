/*
 * Gson maps the join reply onto these classes through their SerializedName keys. Fields without an
 * annotation, such as tips and id, use their Java names as keys. The top-level object and every
 * nested type implement Serializable because the whole graph is serialized together when passed
 * on. A new field of a non-serializable type would make that fail. Any section the server leaves
 * out stays null, so callers check each getter.
 */
package com.velnovio.data_module.enitiy;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What the server answers when a course is joined: the course itself, how to connect to its room,
 * the user's group in it, and the channel the course screen logs under. It travels to the course
 * screen as the "courseInfo" extra.
 */
public class ConnectCourse implements Serializable {
    @SerializedName("course_info")
    private CourseInfo courseInfo;
    @SerializedName("conn_info")
    private ConnInfo connInfo;
    @SerializedName("group_info")
    private GroupInfo groupInfo;
    @SerializedName("course_config")
    private CourseConfig courseConfig;
    @SerializedName("course_data")
    private CourseData courseData;
    /**
     * A notice shown before the course screen opens; empty for none.
     */
    private String tips;

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public ConnInfo getConnInfo() {
        return connInfo;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public CourseConfig getCourseConfig() {
        return courseConfig;
    }

    public CourseData getCourseData() {
        return courseData;
    }

    public String getTips() {
        return tips;
    }

    public static class ConnInfo implements Serializable {
        @SerializedName("conn_param")
        private String connParam;

        public String getConnParam() {
            return connParam;
        }
    }

    public static class GroupInfo implements Serializable {
        /**
         * A primitive field, so it reads 0 when the key is absent; 0 cannot be told apart from a
         * missing group.
         */
        @SerializedName("group_id")
        private int groupId;
        @SerializedName("group_name")
        private String groupName;

        public int getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }
    }

    public static class CourseConfig implements Serializable {
        @SerializedName("channel_info")
        private ChannelInfo channelInfo;
        @SerializedName("session_info")
        private SessionInfo sessionInfo;

        public ChannelInfo getChannelInfo() {
            return channelInfo;
        }

        public SessionInfo getSessionInfo() {
            return sessionInfo;
        }
    }

    public static class ChannelInfo implements Serializable {
        @SerializedName("channel_name")
        private String channelName;

        public String getChannelName() {
            return channelName;
        }
    }

    public static class SessionInfo implements Serializable {
        /**
         * Kept as raw text; nothing here parses it.
         */
        @SerializedName("cached_data")
        private String cachedData;

        public String getCachedData() {
            return cachedData;
        }
    }

    /**
     * The live lesson or the recording the join code stands for; an empty id means none.
     */
    public static class CourseData implements Serializable {
        /**
         * Either half may be missing and then stays null rather than an empty IdInfo, so check for
         * null before reading the id.
         */
        @SerializedName("live_info")
        private IdInfo liveInfo;
        @SerializedName("playback_info")
        private IdInfo playbackInfo;

        public IdInfo getLiveInfo() {
            return liveInfo;
        }

        public IdInfo getPlaybackInfo() {
            return playbackInfo;
        }
    }

    public static class IdInfo implements Serializable {
        /**
         * The key is plain "id", matched by field name.
         */
        private String id;

        public String getId() {
            return id;
        }
    }
}
