/*
 * Shares the id of the courseware page being shown; it holds no value until someone sets it.
 */
package com.jalnelia.aclass.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 课件切换: 当前显示的课件页 id
 */
class CourseSwitchViewModel : ViewModel() {

    val currentCwId = MutableLiveData<Int>()
}
