/*
 * Gson fills one course and its nested settings, mostly through snake_case SerializedName keys;
 * config, theme and the image fields use their own names. Every class is Serializable, so a course
 * can travel inside ConnectCourse. Apart from the start and end times in BaseInfo, which have
 * setters, the object is read-only after parsing. Sections the reply omits stay null, and
 * isGroupCourse is the only accessor that guards against that.
 */
package com.velnovio.data_module.enitiy;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One course: its identity and room, the classroom settings, and the recording when it is a
 * replay.
 */
public class CourseInfo implements Serializable {
    @SerializedName("base_info")
    private BaseInfo baseInfo;
    /**
     * The key is plain "config", matched by field name.
     */
    private CourseConfigInfo config;
    @SerializedName("replay_info")
    private ReplayInfo replayInfo;
    /**
     * An absent key reads as false.
     */
    @SerializedName("is_free")
    private boolean free;

    /**
     * A course open without a booking.
     */
    public boolean isFreeCourse() {
        return free;
    }

    /**
     * May be null; isGroupCourse checks for that, and other callers must too.
     */
    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public CourseConfigInfo getConfig() {
        return config;
    }

    /**
     * Null unless the reply includes replay_info, so check it before reading the path.
     */
    public ReplayInfo getReplayInfo() {
        return replayInfo;
    }

    /**
     * A course taught in groups.
     */
    public boolean isGroupCourse() {
        // Null-safe: a reply without base_info gives false instead of throwing.
        return baseInfo != null && baseInfo.isGroup();
    }

    public static class BaseInfo implements Serializable {
        @SerializedName("course_id")
        private String courseId;
        @SerializedName("course_name")
        private String courseName;
        @SerializedName("room_id")
        private int roomId;
        @SerializedName("teacher_id")
        private int teacherId;
        @SerializedName("owner_id")
        private int ownerId;
        /**
         * Server time in seconds when the course was joined.
         */
        @SerializedName("server_time")
        private long serverTime;
        @SerializedName("is_group")
        private boolean group;
        @SerializedName("head_count")
        private int headCount;
        /**
         * Primitive longs, so an absent start or end time reads 0.
         */
        @SerializedName("start_time")
        private long startTime;
        @SerializedName("end_time")
        private long endTime;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public int getRoomId() {
            return roomId;
        }

        public int getTeacherId() {
            return teacherId;
        }

        public int getOwnerId() {
            return ownerId;
        }

        public long getServerTime() {
            return serverTime;
        }

        public boolean isGroup() {
            return group;
        }

        public int getHeadCount() {
            return headCount;
        }

        public long getStartTime() {
            return startTime;
        }

        /**
         * The only setters in CourseInfo, so the times can be corrected after parsing without
         * rebuilding the object.
         */
        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * Primitive fields read 0 when the reply omits them, so a missing board_theme means the white
     * board.
     */
    public static class CourseConfigInfo implements Serializable {
        /**
         * Two width and height pairs; nothing here relates them or checks that they are positive.
         */
        @SerializedName("small_width")
        private int smallWidth;
        @SerializedName("small_height")
        private int smallHeight;
        @SerializedName("large_width")
        private int largeWidth;
        @SerializedName("large_height")
        private int largeHeight;
        /**
         * 0 white board, 1 black board.
         */
        @SerializedName("board_theme")
        private int boardTheme;
        @SerializedName("focus_mode")
        private int focusMode;
        /**
         * An absent key reads as 0 pages.
         */
        @SerializedName("page_count")
        private int pageCount;
        /**
         * May be null, and either colour inside it may be null too.
         */
        @SerializedName("color_config")
        private ColorConfig colorConfig;
        /**
         * The board's background picture; null for none.
         */
        private Theme theme;
        /**
         * The course's main courseware; null for none.
         */
        @SerializedName("course_file")
        private CloudDiverFile courseFile;

        public int getSmallWidth() {
            return smallWidth;
        }

        public int getSmallHeight() {
            return smallHeight;
        }

        public int getLargeWidth() {
            return largeWidth;
        }

        public int getLargeHeight() {
            return largeHeight;
        }

        public int getBoardTheme() {
            return boardTheme;
        }

        public int getFocusMode() {
            return focusMode;
        }

        public int getPageCount() {
            return pageCount;
        }

        public ColorConfig getColorConfig() {
            return colorConfig;
        }

        public Theme getTheme() {
            return theme;
        }

        /**
         * Returns the parsed instance, whose equals compares only fileId and type.
         */
        public CloudDiverFile getCourseFile() {
            return courseFile;
        }
    }

    /**
     * Only wraps the background image, which may itself be null.
     */
    public static class Theme implements Serializable {
        @SerializedName("background_image")
        private BackgroundImage backgroundImage;

        public BackgroundImage getBackgroundImage() {
            return backgroundImage;
        }
    }

    /**
     * A picture drawn on the board; position and size are fractions (0..1) of the board's size.
     */
    public static class BackgroundImage implements Serializable {
        private String url;
        /**
         * The left edge as a fraction of board width: 0.25 on a board 1200 pixels wide puts it at
         * 300. Top and height scale by the board's height in the same way.
         */
        private double left;
        private double top;
        /**
         * A width of 0.5 on that 1200-pixel board spans 600 pixels, so an image starting at 300
         * ends at 900.
         */
        private double width;
        private double height;

        public String getUrl() {
            return url;
        }

        public double getLeft() {
            return left;
        }

        public double getTop() {
            return top;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }
    }

    public static class ColorConfig implements Serializable {
        @SerializedName("top_color")
        private ColorValue topColor;
        @SerializedName("tools_color")
        private ColorValue toolsColor;

        public ColorValue getTopColor() {
            return topColor;
        }

        public ColorValue getToolsColor() {
            return toolsColor;
        }
    }

    /**
     * A colour as text, e.g. "#FFFFFF".
     */
    public static class ColorValue implements Serializable {
        /**
         * Text only; nothing here parses or checks the colour format.
         */
        private String value;

        public String getValue() {
            return value;
        }
    }

    public static class ReplayInfo implements Serializable {
        @SerializedName("replay_path")
        private String replayPath;

        public String getReplayPath() {
            return replayPath;
        }
    }
}
