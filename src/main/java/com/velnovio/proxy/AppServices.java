/*
 * A static service locator that stores implementations in a map keyed by their interface class and
 * hands them out through typed getters. Entries arrive one at a time through registerService, or
 * in bulk through initServices, which copies the map of every service provider the lifecycle API
 * returns. A later put replaces an earlier one for the same class. Every getter goes through
 * getService, so a lookup made before registration returns null and logs an error. The new*
 * methods build fresh implementation objects and never touch the registry.
 */
package com.velnovio.proxy;

import android.content.Context;
import android.util.Log;

import com.velnovio.impl.AppNameImpl;
import com.velnovio.impl.ScreenConfigImpl;
import com.velnovio.impl.ThirdPartyKeysImpl;
import com.velnovio.impl.UrlConfigImpl;
import com.velnovio.lifecycle.api.LifecycleApi;
import com.velnovio.lifecycle.api.ServiceProviderProxy;

import java.util.HashMap;
import java.util.Map;

public class AppServices {
    /**
     * Keyed by the exact Class object, so a lookup must use the same class the implementation was
     * registered under; a subclass or superclass key does not match.
     */
    public static Map<Class,Object> serviceRegistry = new HashMap<>();
    public static  <T> void registerService(Class<T> tClass, T t) {
        serviceRegistry.put(tClass, t);
    }
    public static AgreementUrls getAgreementUrls() {
        return getService(AgreementUrls.class);
    }
    public static ServerUrlProvider getServerUrlProvider() {
        return getService(ServerUrlProvider.class);
    }
    public static AppHost getHostInfoService() {
        return getService(AppHost.class);
    }
    public static Logger getLogger() {
        return getService(Logger.class);
    }
    public static EnvService getEnvService() {
        return getService(EnvService.class);
    }
    public static AccountService getAccountService() {
        return getService(AccountService.class);
    }
    public static FlagProvider getFlagService() {
        return getService(FlagProvider.class);
    }
    /**
     * getFlagService, getAppConfigService and getFeatureConfig all read the FlagProvider key, so
     * they return the same object.
     */
    public static FlagProvider getAppConfigService() {
        return getService(FlagProvider.class);
    }
    public static FlagProvider getFeatureConfig() {
        return getService(FlagProvider.class);
    }
    /**
     * Uses the same Logger key as getLogger and returns the same instance.
     */
    public static Logger getReportLogger() {
        return getService(Logger.class);
    }

    // Returns the registered implementation for the given type, or null if none was registered.
    public static  <T> T getService(Class<T> tClass) {
        Object o = serviceRegistry.get(tClass);
        if (null != o) {
            // The cast is unchecked. A wrong object stored under this key, for example by putAll,
            // fails with ClassCastException only where the caller uses the result as T.
            return (T) o;
        }
        Log.e("AppConfig", tClass.getName()
                + " not found");
        return null;
    }

    public static SettingsService getSettingsService() {
        return getService(SettingsService.class);
    }

    public static ImageLoader getImageLoader() {
        return getService(ImageLoader.class);
    }

    public static void initServices(Context context) {
        for (ServiceProviderProxy serviceProviderProxy : LifecycleApi.getServiceProviders()) {
            // putAll overwrites existing entries, so the provider handled later wins for any class
            // two providers share, and entries added earlier through registerService are replaced.
            serviceRegistry.putAll(serviceProviderProxy.getServices());
        }
    }

    public static LogSink getLogService() {
        return getService(LogSink.class);
    }

    public static AgreementUrlBuilder getAgreementUrlBuilder() {
        return getService(AgreementUrlBuilder.class);

    }

    public static ResourceVariantProvider getResourceVariantProvider() {
        return getService(ResourceVariantProvider.class);
    }

    public static KeyValueStore getKeyValueStore() {
        return getService(KeyValueStore.class);
    }
    public static ThirdPartyKeys getThirdPartyKeys() {
        return getService(ThirdPartyKeys.class);
    }

    public static ToastService getToastService() {
        return getService(ToastService.class);
    }

    public static CacheService getCacheService() {
        return getService(CacheService.class);
    }

    public static boolean isDebug() {
        // Always false, so any branch that depends on it never runs.
        return false;
    }

    public static ServerUrlProvider newServerUrlProvider() {
        // Each call builds a new instance that is not stored in the registry, so it differs from
        // whatever getServerUrlProvider returns.
        return new UrlConfigImpl();
    }

    public static FlagProvider newConfigProvider() {
        return new  ScreenConfigImpl();
    }

    public static AppName newAppName() {
        return new  AppNameImpl();
    }

    public static ThirdPartyKeys newThirdPartyKeys() {
        return new ThirdPartyKeysImpl();
    }

}
