/*
 * Copies a courseware page's meta into a cloud file, leaving the file untouched when the meta is
 * null.
 */
package com.velnovio.cloud.extensions

import com.common.entity.protomsg.CwPageMetaMsg
import com.velnovio.data_module.enitiy.CloudDiverFile

/**
 * Cloud files as courseware pages show them.
 */
object CloudFileExtensions {

    /**
     * Fills the file from a courseware page's meta: its id, name, courseware type and urls.
     */
    @JvmStatic
    fun fillFromMeta(file: CloudDiverFile, meta: CwPageMetaMsg?) {
        if (meta == null) {
            return
        }
        // The numeric id is stored as text, which is the form the cloud tab uses to compare pushed
        // ids.
        file.fileId = meta.cw_file_id.toString()
        file.name = meta.cw_name
        file.type = meta.cw_type
        file.fileUrl = meta.cw_ori_url
        file.previewUrl = meta.getRealUrl()
        file.netPath = meta.cw_netpath
    }
}
