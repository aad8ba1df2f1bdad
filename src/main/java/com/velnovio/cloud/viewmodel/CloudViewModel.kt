/*
 * Runs cloud-drive requests in viewModelScope and wraps each repository reply in a ResultBuilder.
 * A directory listing is published through fileListResult for lifecycle-aware observers. An upload
 * creation hands its result straight to the caller's callback, so it reaches only that caller.
 */
package com.velnovio.cloud.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.repository.CloudRepository
import kotlinx.coroutines.launch

/**
 * 云盘: 目录的文件列表 (结果在 fileListResult), 创建上传 (结果交给回调)
 */
class CloudViewModel : ViewModel() {

    private val repository by lazy { CloudRepository() }

    /**
     * Overlapping loadFiles calls each set this when they finish, so the last reply to arrive
     * wins, not the last call made.
     */
    private val _fileListResult = MutableLiveData<ResultBuilder<List<CloudDiverFile>>>()
    val fileListResult: LiveData<ResultBuilder<List<CloudDiverFile>>> = _fileListResult

    fun loadFiles(parentDir: Int) {
        viewModelScope.launch {
            // viewModelScope resumes on the main thread, which makes setting value directly
            // allowed; if the ViewModel is cleared first, the coroutine is cancelled and nothing
            // is published.
            _fileListResult.value = ResultBuilder(repository.listFiles(parentDir))
        }
    }

    /**
     * 服务端已有同 md5 的文件即成功; 失败 code 24 表示要上传文件内容
     */
    fun createUpload(parentDir: Int, name: String, md5: String, size: Long, callback: (ResultBuilder<Any>) -> Unit) {
        viewModelScope.launch {
            // The callback runs on the main thread, and it is skipped if the scope is cancelled
            // before the reply arrives.
            callback(ResultBuilder(repository.createUpload(parentDir, name, md5, size)))
        }
    }
}
