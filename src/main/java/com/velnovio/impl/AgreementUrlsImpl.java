/*
 * Builds each agreement address by appending a fixed path to ServerEnv.getHomepageBaseUrl(). The
 * base is read on every call, so a switched environment takes effect on the next call.
 */
package com.velnovio.impl;

import com.velnovio.proxy.AgreementUrls;

/**
 * Agreement pages live on the home page host of the current environment.
 */
public class AgreementUrlsImpl implements AgreementUrls {
    @Override
    public String getPrivacyAgreementUrl() {
        return ServerEnv.getHomepageBaseUrl() + "/agreement/privacy.html";
    }

    @Override
    public String getUserAgreementUrl() {
        return ServerEnv.getHomepageBaseUrl() + "/agreement/user.html";
    }

    @Override
    public String getCancelledAgreementUrl() {
        return ServerEnv.getHomepageBaseUrl() + "/agreement/cancel.html";
    }
}
