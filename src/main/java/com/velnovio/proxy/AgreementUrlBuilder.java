/*
 * Turns an agreement address into the page URL to open; implementers supply only
 * buildAgreementUrl.
 */
package com.velnovio.proxy;

public interface AgreementUrlBuilder {
    String buildAgreementUrl(String userAgreement);

    // Callers name it buildUrl; it is the same build.
    default String buildUrl(String url) {
        return buildAgreementUrl(url);
    }
}
