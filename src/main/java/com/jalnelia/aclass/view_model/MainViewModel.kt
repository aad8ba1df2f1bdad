/*
 * Loads the class list through its own ClassRepository and posts it to classListResult; it makes
 * the same call as ClassViewModel.loadClassList but the result lands in separate LiveData.
 */
package com.jalnelia.aclass.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.enitiy.ClassList
import com.velnovio.data_module.repository.ClassRepository
import kotlinx.coroutines.launch

/**
 * 首页: 班级列表 (角标显示其 total_count)
 */
class MainViewModel : ViewModel() {

    private val repository by lazy { ClassRepository() }

    private val _classListResult = MutableLiveData<ResultBuilder<ClassList>>()
    val classListResult: LiveData<ResultBuilder<ClassList>> = _classListResult

    fun loadClassList() {
        // Each call launches anew and does not cancel an earlier one.
        viewModelScope.launch {
            _classListResult.value = ResultBuilder(repository.classList())
        }
    }
}
