/*
 * Builds the registry that binds each service interface class to an instance from an AppProxies
 * factory. Two pairs of keys share one object: UserProvider with IUser, and ClientInfoProvider
 * with IHeader. Each of these aliases is made by reading back the entry stored just before it.
 */
package com.velnovio.lifecycle.apt.proxy;

import com.base.common.CloudUploadService;
import com.base.proxy.CourseMemberRepository;
import com.velnovio.data_module.api.AppInfoProvider;
import com.velnovio.data_module.api.UserProvider;
import com.velnovio.data_module.api.IUser;
import com.velnovio.lifecycle.api.ServiceProviderProxy;
import com.velnovio.proxy.AccountService;
import com.velnovio.proxy.AgreementUrlBuilder;
import com.velnovio.proxy.AppHost;
import com.velnovio.proxy.CacheService;
import com.velnovio.proxy.ClientInfoProvider;
import com.velnovio.proxy.DefaultProvider;
import com.velnovio.proxy.ResourceVariantProvider;
import com.velnovio.proxy.FileChooser;
import com.velnovio.proxy.FileNameProvider;
import com.velnovio.proxy.IHeader;
import com.velnovio.proxy.ImageLoader;
import com.velnovio.proxy.KeyValueStore;
import com.velnovio.proxy.Logger;
import com.velnovio.proxy.LoginProvider;
import com.velnovio.proxy.NetworkTypeProvider;
import com.velnovio.proxy.PenDebugSwitches;
import com.velnovio.proxy.ToastService;
import com.velnovio.proxy.ShareDirProvider;
import com.velnovio.proxy.TrackerProvider;
import com.velnovio.proxy.web.WebCommandService;
import com.jalnelia.aclass.AppProxies;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each service interface to a new implementation from an AppProxies factory. Every call to
 * getServices runs all the factories again and overwrites the entries under the same keys.
 */
public class Pxx$$ServiceProvider298025748$$Proxy implements ServiceProviderProxy {

    /**
     * One map per proxy object; getServices returns this field itself, not a copy, so a caller
     * holding an earlier result sees the replaced values after a later call.
     */
    Map<Class, Object> services = new HashMap<>();

    @Override
    public Map<Class, Object> getServices() {
        // 实现类
        services.put(KeyValueStore.class, AppProxies.createPreferenceProvider());
        services.put(UserProvider.class, AppProxies.createUserProvider());
        // Reads back the object stored by the previous put, so IUser and UserProvider resolve to
        // the same instance. This must stay after that put: moved before it, it would copy the
        // previous call's object, or null on the first call.
        services.put(IUser.class, services.get(UserProvider.class));
        services.put(LoginProvider.class, AppProxies.createLoginProvider());
        services.put(AppInfoProvider.class, AppProxies.createAppInfoProvider());
        services.put(ToastService.class, AppProxies.createToastProvider());
        services.put(AppHost.class, AppProxies.createAppHostProvider());
        // TrackerProvider is bound to the object from createEmptyProvider rather than to a factory
        // of its own.
        services.put(TrackerProvider.class, AppProxies.createEmptyProvider());
        services.put(CloudUploadService.class, AppProxies.createUploadProvider());
        services.put(ImageLoader.class, AppProxies.createImageLoaderProvider());
        services.put(CourseMemberRepository.class, AppProxies.createCourseProvider());
        services.put(com.base.proxy.CourseSession.class, AppProxies.createCourseSessionProvider());
        services.put(ShareDirProvider.class, AppProxies.createShareDirProvider());
        services.put(FileNameProvider.class, AppProxies.createFileNameProvider());
        services.put(NetworkTypeProvider.class, AppProxies.createNetworkTypeProvider());
        services.put(AgreementUrlBuilder.class, AppProxies.createUserAgreementProvider());
        services.put(Logger.class, AppProxies.createLogProvider());
        services.put(ResourceVariantProvider.class, AppProxies.createResourceVariantProvider());
        services.put(ClientInfoProvider.class, AppProxies.createRequestHeaderProvider());
        // Same aliasing as IUser: IHeader gets the ClientInfoProvider instance stored on the line
        // above, so the two lines must keep this order.
        services.put(IHeader.class, services.get(ClientInfoProvider.class));
        services.put(FileChooser.class, AppProxies.createFilePickerProvider());
        services.put(PenDebugSwitches.class, AppProxies.createPenDebugSwitchesProvider());
        services.put(DefaultProvider.class, AppProxies.createDefaultProvider());
        services.put(WebCommandService.class, AppProxies.createCommandProvider());
        services.put(CacheService.class, AppProxies.createCacheProvider());
        services.put(AccountService.class, AppProxies.createAccountProvider());
        // The HashMap does not keep the put order, so callers cannot rely on iteration order.
        return services;
    }
}
