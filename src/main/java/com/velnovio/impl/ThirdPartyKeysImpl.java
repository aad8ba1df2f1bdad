package com.velnovio.impl;

import com.velnovio.proxy.NamedProvider;

/**
 * Both getters return fixed literal strings.
 */
public class ThirdPartyKeysImpl implements NamedProvider {
    @Override
    public String getTitle() {
        return "YOUR_APP_KEY";
    }

    @Override
    public String getSubtitle() {
        return "YOUR_WECHAT_APP_ID";
    }
}
