/*
 * Static forwarders to AppServices under shorter names. Nothing is stored except one Api object,
 * so each call goes to AppServices again.
 */
package com.velnovio.proxy;

/**
 * The Kotlin side's names for the AppServices lookups.
 */
public class AppConfig {

    public static <T> T getConfig(Class<T> tClass) {
        return AppServices.getService(tClass);
    }

    public static boolean isDebug() {
        return AppServices.isDebug();
    }

    public static ToastService getToastService() {
        return AppServices.getToastService();
    }

    public static AgreementUrlBuilder getAgreementUrlBuilder() {
        return AppServices.getAgreementUrlBuilder();
    }

    public static Logger logService() {
        return AppServices.getLogger();
    }

    public static AppHost app() {
        return AppServices.getHostInfoService();
    }

    public static FlagProvider getFlagService() {
        return AppServices.getFlagService();
    }

    public static AgreementUrls agreementUrl() {
        return AppServices.getAgreementUrls();
    }

    public static Api api() {
        return API;
    }

    /**
     * Static fields are set during class initialization, before any static method can be called
     * from outside, so api() never returns null even though the field is declared after it.
     */
    private static final Api API = new Api();

    /**
     * The id the app sends to the API as ci-appid: its registered AppName.
     */
    public static class Api {
        public String getAppId() {
            // Looks up the AppName service on every call rather than storing the id.
            return AppServices.getService(AppName.class).getAppName();
        }
    }
}
