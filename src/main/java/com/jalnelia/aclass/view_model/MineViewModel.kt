/*
 * Runs account requests through MineRepository in viewModelScope. Nickname and avatar results go
 * straight to the caller's callback on the main thread, while the unregister result is posted to
 * unregisterResult.
 */
package com.jalnelia.aclass.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.enitiy.PhotoUpload
import com.velnovio.data_module.repository.MineRepository
import kotlinx.coroutines.launch

/**
 * 我的: 改昵称、上传头像 (结果交给回调), 注销账号 (结果在 unregisterResult)
 */
class MineViewModel : ViewModel() {

    private val repository by lazy { MineRepository() }

    private val _unregisterResult = MutableLiveData<ResultBuilder<Any>>()
    val unregisterResult: LiveData<ResultBuilder<Any>> = _unregisterResult

    fun modifyNickName(nickName: String, callback: (ResultBuilder<Any>) -> Unit) {
        // The callback is dropped if the ViewModel is cleared before the answer arrives, so the
        // caller cannot rely on it running every time.
        viewModelScope.launch {
            callback(ResultBuilder(repository.modifyNickName(nickName)))
        }
    }

    fun uploadPhoto(path: String, callback: (ResultBuilder<PhotoUpload>) -> Unit) {
        viewModelScope.launch {
            callback(ResultBuilder(repository.uploadAvatar(path)))
        }
    }

    fun unregister() {
        viewModelScope.launch {
            _unregisterResult.value = ResultBuilder(repository.unregister())
        }
    }
}
