package com.jalnelia.aclass.extensions

import com.velnovio.data_module.api.UserProvider
import com.velnovio.data_module.enitiy.ConnectCourse
import com.velnovio.data_module.utils.EventTool
import com.velnovio.proxy.AppConfig
import com.jalnelia.aclass.CourseSession

/**
 * Reports entering a room (event 10057). The event is sent through the shared [EventTool] instance.
 */
fun EventTool.reportEnterRoom(connectCourse: ConnectCourse?, uid: Int, code: String, message: String?){
    // A missing course, info or id falls back to 0 and an empty name, so the event is still sent
    // without a course.
    EventTool.instance.reportEventDetailed(10057, uid, connectCourse?.courseInfo?.baseInfo?.courseId?.toIntOrNull() ?: 0, connectCourse?.courseInfo?.baseInfo?.courseName ?: "",
        code, message)
}

/**
 * Reports entering a room with the uid of the logged-in user, or 0 if there is none.
 */
fun EventTool.reportEnterRoomWithUid(connectCourse: ConnectCourse?, code: String, message: String?){
    val dataService = AppConfig.getConfig(UserProvider::class.java)
    // With no config service or no logged-in user, the event carries uid 0.
    val uid = dataService?.userInfo?.uid ?: 0
    reportEnterRoom(connectCourse, uid, code, message)
}

/**
 * Reports leaving the replay room (event 10052).
 */
fun EventTool.reportReplayLeave(connectCourse: ConnectCourse?){
    val dataService = AppConfig.getConfig(UserProvider::class.java)
    val uid = dataService?.userInfo?.uid ?: 0
    // A replay exit reports no code or message.
    EventTool.instance.reportEventDetailed(10052, uid, connectCourse?.courseInfo?.baseInfo?.courseId?.toIntOrNull() ?: 0, connectCourse?.courseInfo?.baseInfo?.courseName ?: "", null, null)
}

/**
 * Reports a low battery state (event 10060) for the current course.
 */
fun EventTool.reportLowBattery(channelName: String?, charging: String, level: String?){
    // The channel name takes the slot the other reports use for the course name. courseId is 0
    // when there is no session or course.
    EventTool.instance.reportEventDetailed(10060,
        CourseSession.getSelfUid(),
        CourseSession.getInstance()?.getConnectCourse()?.courseInfo?.baseInfo?.courseId?.toIntOrNull() ?: 0,
        channelName, charging, level)
}

/**
 * Reports leaving the current course's room (event 10058).
 */
fun EventTool.reportLeaveRoom(code: String, message: String?){
    // Id and name are read through the session separately, so each falls back on its own, to 0 or
    // to an empty name.
    EventTool.instance.reportEventDetailed(10058, CourseSession.getSelfUid(),
        CourseSession.getInstance()?.getConnectCourse()?.courseInfo?.baseInfo?.courseId?.toIntOrNull() ?: 0,
        CourseSession.getInstance()?.getConnectCourse()?.courseInfo?.baseInfo?.courseName ?: "",
        code, message)
}
