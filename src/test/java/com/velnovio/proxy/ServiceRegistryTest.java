package com.velnovio.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnovio.impl.ScreenConfigImpl;
import com.velnovio.impl.UrlConfigImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The registry the Application fills from the generated providers answers the keys its callers
 * read, each with an implementation of that key.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRegistryTest {

    @Test
    public void answersTheKeysCallersRead() {
        Class<?>[] keys = {LogSink.class, AppInfoProvider.class, NamedProvider.class, AppName.class,
                FlagProvider.class, AgreementUrls.class};
        for (Class<?> key : keys) {
            assertTrue(key.getName(), key.isInstance(AppServices.getService(key)));
        }
        assertTrue(AppServices.getAppService() instanceof UrlConfigImpl);
        assertTrue(AppServices.getFlagService() instanceof ScreenConfigImpl);
        assertTrue(AppServices.getHostService().getPrivacyAgreementUrl().startsWith(com.velnovio.impl.ServerEnv.getHomepageBaseUrl()));
        assertEquals("acme", AppServices.getService(AppName.class).dirName());
    }
}
