package com.velnovio.lifecycle.apt.proxy;

import com.velnovio.lifecycle.api.ServiceProviderProxy;
import com.velnovio.impl.AgreementUrlsImpl;
import com.velnovio.proxy.AgreementUrls;
import com.velnovio.proxy.ServerUrlProvider;
import com.velnovio.proxy.AppName;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.FlagProvider;
import com.velnovio.proxy.ThirdPartyKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the AppServices providers under their interface classes. The map field is reused, so
 * each call creates the instances again and replaces the earlier ones.
 */
public class Pxx$$ServiceProvider436174051$$Proxy implements ServiceProviderProxy {

    Map<Class, Object> services = new HashMap<>();

    @Override
    public Map<Class, Object> getServices() {
        // 实现类
        services.put(ServerUrlProvider.class, AppServices.newServerUrlProvider());
        services.put(ThirdPartyKeys.class, AppServices.newThirdPartyKeys());
        services.put(AppName.class, AppServices.newAppName());
        services.put(FlagProvider.class, AppServices.newConfigProvider());
        services.put(AgreementUrls.class, new AgreementUrlsImpl());
        return services;
    }
}
