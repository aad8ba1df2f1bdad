/*
 * Reached through AppConfig.agreementUrl(); AgreementUrlsImpl builds all three addresses from the
 * current environment's home page host.
 */
package com.velnovio.proxy;

/**
 * Addresses of the agreement pages, before AgreementUrlBuilder turns them into the H5 page URL.
 */
public interface AgreementUrls {
    String getPrivacyAgreementUrl();

    String getUserAgreementUrl();

    String getCancelledAgreementUrl();
}
