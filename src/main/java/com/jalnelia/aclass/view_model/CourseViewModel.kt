/*
 * Runs course tab requests through CourseRepository in viewModelScope and posts every result,
 * wrapped in a ResultBuilder, to its own LiveData. Course and history loads keep their Job, so a
 * new load cancels the one still running. Enter, connect, invite code and class code calls are not
 * tracked and run side by side. Entering a course and connecting by id land in separate LiveData,
 * enterResult and connectResult.
 */
package com.jalnelia.aclass.view_model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.enitiy.ConnectCourse
import com.velnovio.data_module.enitiy.CourseList
import com.velnovio.data_module.enitiy.EnterCourse
import com.velnovio.data_module.enitiy.HistoryList
import com.velnovio.data_module.repository.CourseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 课程 tab: 课程列表与历史课程; 进入课程 (enter -> connect), 邀请码入课, 课堂码看回放
 */
class CourseViewModel : ViewModel() {

    /**
     * Created on the first request.
     */
    private val repository by lazy { CourseRepository() }

    private val _courseList = MutableLiveData<ResultBuilder<CourseList>>()
    val courseList: LiveData<ResultBuilder<CourseList>> = _courseList

    private val _historyList = MutableLiveData<ResultBuilder<HistoryList>>()
    val historyList: LiveData<ResultBuilder<HistoryList>> = _historyList

    private val _enterResult = MutableLiveData<ResultBuilder<EnterCourse>>()
    val enterResult: LiveData<ResultBuilder<EnterCourse>> = _enterResult

    private val _connectResult = MutableLiveData<ResultBuilder<ConnectCourse>>()
    val connectResult: LiveData<ResultBuilder<ConnectCourse>> = _connectResult

    private val _inviteResult = MutableLiveData<ResultBuilder<ConnectCourse>>()
    val inviteResult: LiveData<ResultBuilder<ConnectCourse>> = _inviteResult

    private val _classCodeResult = MutableLiveData<ResultBuilder<ConnectCourse>>()
    val classCodeResult: LiveData<ResultBuilder<ConnectCourse>> = _classCodeResult

    // only the latest load is shown: a new load cancels the one before it, whose answer may come later
    private var courseLoad: Job? = null
    private var historyLoad: Job? = null

    fun loadCourses() {
        // On the first call the job is null and this is skipped; cancelling a job that has already
        // finished has no effect.
        courseLoad?.cancel()
        courseLoad = viewModelScope.launch {
            _courseList.value = ResultBuilder(repository.courseList())
        }
    }

    /**
     * 重新加载课程列表
     */
    fun reload() {
        // Same as loadCourses, so it also cancels a course load still running.
        loadCourses()
    }

    fun loadHistory(type: Int) {
        // Switching the history type quickly leaves only the answer for the last type.
        historyLoad?.cancel()
        historyLoad = viewModelScope.launch {
            _historyList.value = ResultBuilder(repository.courseHistory(type))
        }
    }

    fun enter(courseId: String) {
        // Not tracked, so after two quick enters both answers post and the one that finishes later
        // wins.
        viewModelScope.launch {
            _enterResult.value = ResultBuilder(repository.enterCourse(courseId))
        }
    }

    fun enterCourse(id: String, context: Context?) {
        viewModelScope.launch {
            // The answer lands in connectResult, not enterResult.
            _connectResult.value = ResultBuilder(repository.connectCourse(id))
        }
    }

    /**
     * Starts from the main looper, so the answer never comes inside this call: the invite page
     * clears its tip right after sending, and a quick answer's message would be cleared with it.
     */
    fun connectByInviteCode(code: String, context: Context?) {
        viewModelScope.launch(Dispatchers.Main) {
            _inviteResult.value = ResultBuilder(repository.connectByInviteCode(code))
        }
    }

    fun connectByClassCode(code: String) {
        // Posts to classCodeResult, kept apart from inviteResult although both carry a
        // ConnectCourse.
        viewModelScope.launch {
            _classCodeResult.value = ResultBuilder(repository.connectByClassCode(code))
        }
    }
}
