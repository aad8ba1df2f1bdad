package com.velnovio.data_module.api

import com.velnovio.data_module.enitiy.ApiResult
import com.velnovio.data_module.enitiy.ClassList
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.enitiy.ConnectCourse
import com.velnovio.data_module.enitiy.CourseList
import com.velnovio.data_module.enitiy.CourseMemberList
import com.velnovio.data_module.enitiy.DeviceConfig
import com.velnovio.data_module.enitiy.EnterCourse
import com.velnovio.data_module.enitiy.HistoryList
import com.velnovio.data_module.enitiy.PermissionInfo
import com.velnovio.data_module.enitiy.PhotoUpload
import com.velnovio.data_module.enitiy.UserInfo
import com.velnovio.data_module.enitiy.VersionCheck
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * 服务端接口, 地址相对 ServerEnv.getApiBaseUrl(); 返回 {"code":0,"msg":"","data":...}
 */
interface ApiService {

    // ---------------- 用户 ----------------

    /** 账号 (手机号) + 密码登录 */
    @FormUrlEncoded
    @POST("api/user/login")
    suspend fun loginWithPassword(
        @Field("account") account: String,
        @Field("password") password: String
    ): ApiResult<UserInfo>

    /** 账号 + 已保存的 token 登录, token 失效时 code 为 7 */
    @FormUrlEncoded
    @POST("api/user/login_token")
    suspend fun loginWithToken(
        @Field("account") account: String,
        @Field("token") token: String
    ): ApiResult<UserInfo>

    /** 当前用户信息 (按请求头 ci-token), 带最新 token; token 失效时 code 为 7 */
    @GET("api/user/info")
    suspend fun fetchUserInfo(): ApiResult<UserInfo>

    /** 当前用户权限信息 */
    @GET("api/user/permission")
    suspend fun fetchPermissionInfo(): ApiResult<PermissionInfo>

    /** 修改昵称 */
    @FormUrlEncoded
    @POST("api/user/nickname")
    suspend fun modifyNickName(@Field("nick_name") nickName: String): ApiResult<Any>

    /** 上传头像, part 名 "file", 返回头像地址 */
    @Multipart
    @POST("api/user/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): ApiResult<PhotoUpload>

    /** 注销账号, 失败 code 85 */
    @POST("api/user/unregister")
    suspend fun unregister(): ApiResult<Any>

    // ---------------- 班级 ----------------

    /** 班级列表: body {"class_id":[..]} 只取这些班级, 空 body 取全部 */
    @POST("api/class/list")
    suspend fun postJson(@Body body: RequestBody): ApiResult<ClassList>

    // ---------------- 课堂 ----------------

    /** 表扬一名学生: {"course_id":"..","uid":1} */
    @POST("api/course/praise")
    suspend fun praise(@Body body: Map<String, @JvmSuppressWildcards Any>): ApiResult<Any>

    /** 表扬多名学生: {"course_id":"..","uids":[1,2]} */
    @POST("api/course/praise_list")
    suspend fun praiseList(@Body body: Map<String, @JvmSuppressWildcards Any>): ApiResult<Any>

    // ---------------- 课程 ----------------

    /** 课程列表 ("继续上课") */
    @POST("api/course/list")
    suspend fun courseList(): ApiResult<CourseList>

    /** 历史课程, type 0 按日期分组, 1 按班级分组 */
    @FormUrlEncoded
    @POST("api/course/history")
    suspend fun courseHistory(@Field("type") type: Int): ApiResult<HistoryList>

    /** 进入课程, 返回随后连接用的课程 id */
    @FormUrlEncoded
    @POST("api/course/enter")
    suspend fun enterCourse(@Field("course_id") courseId: String): ApiResult<EnterCourse>

    /** 连接课程 (进教室用的房间信息) */
    @FormUrlEncoded
    @POST("api/course/connect")
    suspend fun connectCourse(@Field("course_id") courseId: String): ApiResult<ConnectCourse>

    /** 用邀请码 (6 位) 加入直播课 */
    @FormUrlEncoded
    @POST("api/course/invite_code")
    suspend fun connectByInviteCode(@Field("invite_code") code: String): ApiResult<ConnectCourse>

    /** 用课堂码 (22 位) 看回放 */
    @FormUrlEncoded
    @POST("api/course/class_code")
    suspend fun connectByClassCode(@Field("class_code") code: String): ApiResult<ConnectCourse>

    // ---------------- 课堂 ----------------

    /** 本设备的 RTC 连接配置 (Base64) */
    @POST("api/course/device_config")
    suspend fun deviceConfig(): ApiResult<DeviceConfig>

    /** 课程信息: 按频道名取课程成员 (含点赞数) */
    @FormUrlEncoded
    @POST("api/course/info")
    suspend fun courseInfo(@Field("channel_name") channelName: String): ApiResult<CourseMemberList>

    /** 回声测试结果上报 */
    @POST("api/course/echo_report")
    suspend fun echoReport(@Body body: Map<String, @JvmSuppressWildcards Any>): ApiResult<Any>

    /** 答题卡落地: 保存本课的答题号 */
    @POST("api/course/answer_ids")
    suspend fun saveAnswerIds(@Body body: Map<String, @JvmSuppressWildcards Any>): ApiResult<Any>

    /** 上传放到板书上的图片 */
    @Multipart
    @POST("api/course/board_image")
    suspend fun uploadBoardImage(@Part("course_id") courseId: RequestBody, @Part file: MultipartBody.Part): ApiResult<PhotoUpload>

    // ---------------- 云盘 ----------------

    /**
     * 在云盘目录 parent_dir 下创建文件: 服务端已有同 md5 的文件即成功 (秒传);
     * code 24 表示需要上传文件内容 (上传地址 ServerEnv.getUploadBaseUrl())
     */
    @FormUrlEncoded
    @POST("api/cloud/upload/create")
    suspend fun createUpload(
        @Field("parent_dir") parentDir: Int,
        @Field("name") name: String,
        @Field("md5") md5: String,
        @Field("size") size: Long
    ): ApiResult<Any>

    /** 云盘目录 parent_dir 下的文件 */
    @FormUrlEncoded
    @POST("api/cloud/list")
    suspend fun listCloudFiles(@Field("parent_dir") parentDir: Int): ApiResult<List<CloudDiverFile>>

    // ---------------- 应用 ----------------

    /** 检测更新 */
    @GET("api/app/version")
    suspend fun checkUpdate(): ApiResult<VersionCheck>

    /** 批量上报埋点 {"list":[EventReported..]} */
    @POST("api/event/batch")
    suspend fun postEventBatch(@Body body: RequestBody): ApiResult<Any>
}
