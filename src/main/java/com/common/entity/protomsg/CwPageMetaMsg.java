/*
 * CwMessageSender fills this and stores it under the page meta key. encodeTo writes all nine
 * public fields under their own names, so decoding restores them. canDelete is a local flag that
 * starts true. isMainBoard and isMainCw test the fixed ids, and getRealUrl picks which of the
 * three URLs to fetch.
 */
package com.common.entity.protomsg;

import android.text.TextUtils;

import com.google.gson.JsonObject;

/**
 * Page meta, message type 4: one courseware page (board, document, media) in the course and its
 * place in the page order.
 */
public class CwPageMetaMsg extends ProtoMsgBase {
    public int cw_id;
    /**
     * 1 main board; 2 and 3 paged documents; 4 packaged courseware.
     */
    public int cw_type;
    /**
     * The stacking order. CwMessageSender gives each new page the session's next counter value, so
     * later pages sit above earlier ones.
     */
    public int cw_zorder;
    public String cw_name;
    public int cw_file_id;
    public String cw_netpath;
    public String cw_ori_url;
    public String cw_conv_url;
    public String cw_package_url;
    /**
     * Local only: whether the page may be closed. It is not sent.
     */
    private transient boolean canDelete = true;

    @Override
    public int getMsgType() {
        return 4;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("cw_id", cw_id);
        obj.addProperty("cw_type", cw_type);
        obj.addProperty("cw_zorder", cw_zorder);
        obj.addProperty("cw_name", cw_name);
        obj.addProperty("cw_file_id", cw_file_id);
        obj.addProperty("cw_netpath", cw_netpath);
        obj.addProperty("cw_ori_url", cw_ori_url);
        obj.addProperty("cw_conv_url", cw_conv_url);
        obj.addProperty("cw_package_url", cw_package_url);
    }

    /**
     * The main board is page 1, the main courseware page 2.
     */
    public boolean isMainBoard() {
        return cw_id == 1;
    }

    public boolean isMainCw() {
        return cw_id == 2;
    }

    /**
     * The file a page downloads: a packaged courseware's package, else the converted file when
     * there is one, else the original.
     */
    public String getRealUrl() {
        // TextUtils.isEmpty treats null and empty alike. Example: type 4 with an empty package URL
        // falls through to cw_conv_url. If that is empty too, cw_ori_url is returned, even when it
        // is null.
        if (cw_type == 4 && !TextUtils.isEmpty(cw_package_url)) {
            return cw_package_url;
        }
        if (!TextUtils.isEmpty(cw_conv_url)) {
            return cw_conv_url;
        }
        return cw_ori_url;
    }

    public String getFileOpenName() {
        return cw_name;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }
}
