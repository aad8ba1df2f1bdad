/*
 * One entry of a class list, made for Java serialization; ClassInfo and DataClass must be
 * Serializable too, because serializing a DataList writes their fields. classInfo starts as an
 * empty ClassInfo, so a reply without it reads as ids 0 and a null name, while dataClass stays
 * null.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 班级列表中的一项: 身份、班级信息、班级资料和未读数
 */
class DataList : Serializable {
    var identity: Int = 0
    var classInfo: ClassInfo = ClassInfo()
    var dataClass: DataClass? = null
    var unreadCount: Int = 0

    class ClassInfo : Serializable {
        var classId: Int = 0
        var orgId: Int = 0
        var className: String? = null
    }

    class DataClass : Serializable {
        var name: String? = null
        var photo: String? = null
    }
}
