package com.jalnelia.aclass.http;

import android.text.TextUtils;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.velnovio.impl.ServerEnv;

/**
 * Courseware URLs may come as paths on the file server ("/files/..."); they are made absolute
 * with the file server's base URL. Absolute URLs stay as they are.
 */
public class CwUrlHelper {

    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("/")) {
            return url;
        }
        return ServerEnv.getFilesysBaseUrl() + url;
    }

    /**
     * Resolves the meta's URLs in place and returns it.
     */
    public static CwPageMetaMsg resolveMeta(CwPageMetaMsg meta) {
        meta.cw_ori_url = resolveUrl(meta.cw_ori_url);
        meta.cw_conv_url = resolveUrl(meta.cw_conv_url);
        meta.cw_package_url = resolveUrl(meta.cw_package_url);
        return meta;
    }
}
