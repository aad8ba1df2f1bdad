package com.jalnelia.aclass.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.framework.activity.BaseActivity;

import java.io.Serializable;

/**
 * Opens a replay: hands the course to the classroom (/pxx/activity/CourseActivity), which plays
 * the recording of a course with a replay path. The course comes as "ConnectCourse" (class code),
 * or is built from the recording extras recordUrl, courseId, courseName, teacher_uid, course_time
 * and board. The classroom's result goes back to the caller.
 */
@Route(path = "/pxx/activity/LoadPlaybackActivity")
public class LoadPlaybackActivity extends BaseActivity {
    private static final int REQUEST_PLAYBACK = 1007;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        ConnectCourse course = (ConnectCourse) getIntent().getSerializableExtra("ConnectCourse");
        if (course == null) {
            course = fromRecordExtras();
        }
        Serializable uid = getIntent().getSerializableExtra("my_uid");
        ARouter.getInstance().build("/pxx/activity/CourseActivity")
                .withSerializable("courseInfo", course)
                .withInt("my_uid", uid instanceof Integer ? (Integer) uid : getIntent().getIntExtra("my_uid", 88888888))
                .navigation(this, REQUEST_PLAYBACK);
    }

    private ConnectCourse fromRecordExtras() {
        JsonObject baseInfo = new JsonObject();
        baseInfo.addProperty("course_id", getIntent().getStringExtra("courseId"));
        baseInfo.addProperty("course_name", getIntent().getStringExtra("courseName"));
        baseInfo.addProperty("teacher_id", getIntent().getIntExtra("teacher_uid", 0));
        baseInfo.addProperty("server_time", getIntent().getIntExtra("course_time", 0));
        JsonObject replayInfo = new JsonObject();
        replayInfo.addProperty("replay_path", getIntent().getStringExtra("recordUrl"));
        JsonObject config = new JsonObject();
        config.addProperty("board_theme", getIntent().getIntExtra("board", 0));
        JsonObject courseInfo = new JsonObject();
        courseInfo.add("base_info", baseInfo);
        courseInfo.add("replay_info", replayInfo);
        courseInfo.add("config", config);
        JsonObject connectCourse = new JsonObject();
        connectCourse.add("course_info", courseInfo);
        return new Gson().fromJson(connectCourse, ConnectCourse.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PLAYBACK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
