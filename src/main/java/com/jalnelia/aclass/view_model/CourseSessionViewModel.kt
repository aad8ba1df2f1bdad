/*
 * Runs classroom requests through CourseSessionRepository in viewModelScope. Member list and echo
 * report results are posted to LiveData, the device config is handed to a callback, and the answer
 * ids are saved with nothing returned to the caller.
 */
package com.jalnelia.aclass.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.enitiy.CourseMemberList
import com.velnovio.data_module.enitiy.DeviceConfig
import com.velnovio.data_module.repository.CourseSessionRepository
import kotlinx.coroutines.launch

/**
 * 课堂页: 进房前取设备连接配置, 取课程信息 (成员列表), 上报回声测试结果, 保存答题号
 */
class CourseSessionViewModel : ViewModel() {

    /**
     * Created on the first request.
     */
    private val repository by lazy { CourseSessionRepository() }

    private val _memberListResult = MutableLiveData<ResultBuilder<CourseMemberList>>()
    val memberListResult: LiveData<ResultBuilder<CourseMemberList>> = _memberListResult

    private val _echoReportResult = MutableLiveData<ResultBuilder<Any>>()
    val echoReportResult: LiveData<ResultBuilder<Any>> = _echoReportResult

    /**
     * 结果交给 block (在主线程)
     */
    fun requestDeviceConfig(block: (ResultBuilder<DeviceConfig>) -> Unit) {
        // block is not called if the ViewModel is cleared before the answer comes.
        viewModelScope.launch {
            block(ResultBuilder(repository.deviceConfig()))
        }
    }

    fun loadCourseInfo(channelName: String) {
        viewModelScope.launch {
            _memberListResult.value = ResultBuilder(repository.courseInfo(channelName))
        }
    }

    /**
     * 答题卡落地时保存答题号, 结果不处理
     */
    fun setAnswerIds(courseId: String, answerIds: Array<Int>) {
        viewModelScope.launch {
            // The array is copied into a list for the repository.
            repository.saveAnswerIds(courseId, answerIds.toList())
        }
    }

    fun sendEchoReport(report: Map<String, Any>) {
        viewModelScope.launch {
            // Each report launches on its own, so echoReportResult holds whichever answer finished
            // last.
            _echoReportResult.value = ResultBuilder(repository.echoReport(report))
        }
    }
}
