/*
 * Supplies the app key and WeChat app id as fixed strings through ThirdPartyKeys.
 */
package com.velnovio.impl;

import com.velnovio.proxy.ThirdPartyKeys;

public class ThirdPartyKeysImpl implements ThirdPartyKeys {
    @Override
    public String getAppKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    public String getWechatAppId() {
        return "YOUR_WECHAT_APP_ID";
    }
}
