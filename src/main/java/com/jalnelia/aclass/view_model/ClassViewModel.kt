/*
 * Loads classes through ClassRepository and posts each result, wrapped in a ResultBuilder, to its
 * own LiveData: the whole list goes to classListData, and a list fetched by ids goes to
 * classUpdateData.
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
 * 班级列表: 整体加载 (classListData) 与按班级 id 的局部更新 (classUpdateData)
 */
class ClassViewModel : ViewModel() {

    /**
     * Created on the first load, not when the ViewModel is created.
     */
    private val repository by lazy { ClassRepository() }

    private val _classListData = MutableLiveData<ResultBuilder<ClassList>>()
    val classListData: LiveData<ResultBuilder<ClassList>> = _classListData

    private val _classUpdateData = MutableLiveData<ResultBuilder<ClassList>>()
    val classUpdateData: LiveData<ResultBuilder<ClassList>> = _classUpdateData

    fun loadClassList() {
        // Runs on the main thread in viewModelScope, so the value can be set directly, and a
        // cleared ViewModel never posts; overlapping calls are not cancelled, so whichever
        // finishes last sets the value.
        viewModelScope.launch {
            _classListData.value = ResultBuilder(repository.classList())
        }
    }

    fun updateClasses(ids: Array<Int>) {
        viewModelScope.launch {
            _classUpdateData.value = ResultBuilder(repository.classId(ids))
        }
    }
}
