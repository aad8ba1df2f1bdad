/*
 * Prepares ARouter and FileProvider for each Robolectric app start, then runs the real start.
 * onCreate keeps a fixed order: first it clears ARouter's init flags and Warehouse, next it writes
 * the route cache into SharedPreferences, then it empties FileProvider's cached roots, and only
 * after that does it call super.onCreate. If any of these reflective steps fails, the start stops
 * with IllegalStateException before ARouter is initialised. getStatic and setStatic reach private
 * static fields by class name.
 */
package com.jalnelia.aclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarFile;

/**
 * The host's side of the app start under Robolectric, which uses this class in place of the
 * manifest's YKApplication (its "Test" name). Before YKApplication.onCreate starts ARouter, the
 * route classes are handed to ARouter's route cache: ARouter finds them by scanning the APK's dex
 * files, and there are none here. ARouter's own state is reset, since Robolectric keeps static
 * state from one test to the next.
 */
public class TestYKApplication extends YKApplication {

    /**
     * The routes package written as a resource path; getResources on it returns every class-path
     * root, directory or jar, that holds generated route classes.
     */
    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Override
    public void onCreate() {
        try {
            // Reset comes before seeding, and both come before super.onCreate, because ARouter's
            // init runs there and reads the cache.
            resetRouter();
            seedRouteCache(this);
            // FileProvider keeps each authority's roots from the first test's data directory
            ((java.util.Map<?, ?>) getStatic("androidx.core.content.FileProvider", "sCache")).clear();
        } catch (Exception e) {
            // Wraps the checked reflection and I/O exceptions, so a failed preparation fails the
            // app start.
            throw new IllegalStateException("cannot prepare ARouter", e);
        }
        super.onCreate();
    }

    /**
     * Both launcher classes' hasInit flags are cleared so init runs again. Warehouse.clear is
     * static, so it is invoked with a null target.
     */
    private static void resetRouter() throws Exception {
        setStatic("com.alibaba.android.arouter.launcher.ARouter", "hasInit", false);
        setStatic("com.alibaba.android.arouter.launcher._ARouter", "hasInit", false);
        Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
        clear.setAccessible(true);
        clear.invoke(null);
    }

    private static Object getStatic(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(String cls, String name, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Writes what ARouter reads instead of scanning when the app version is unchanged: the class
     * names of the generated roots, providers and interceptors, from the class path.
     */
    private static void seedRouteCache(Context context) throws Exception {
        Set<String> names = new HashSet<>();
        // The resource can appear in several roots, so every URL is walked and the names collect
        // into one set.
        Enumeration<URL> dirs = TestYKApplication.class.getClassLoader().getResources(ROUTES);
        while (dirs.hasMoreElements()) {
            URL u = dirs.nextElement();
            if ("file".equals(u.getProtocol())) {
                // listFiles returns null when the path is not a readable directory, hence the
                // check.
                File[] files = new File(u.toURI()).listFiles();
                if (files != null) {
                    for (File f : files) {
                        add(names, f.getName());
                    }
                }
            } else if ("jar".equals(u.getProtocol())) {
                // Worked example: for the path
                // "file:/tmp/a.jar!/com/alibaba/android/arouter/routes", substring(5, index of
                // '!') gives "/tmp/a.jar". The result is URL-decoded, since spaces appear as %20.
                String jar = u.getPath().substring(5, u.getPath().indexOf('!'));
                try (JarFile jf = new JarFile(URLDecoder.decode(jar, "UTF-8"))) {
                    // Keeps the jar entries under the routes folder and strips that prefix plus
                    // the slash, so add gets the same bare file name as in the directory case.
                    jf.stream().filter(e -> e.getName().startsWith(ROUTES + "/"))
                            .forEach(e -> add(names, e.getName().substring(ROUTES.length() + 1)));
                }
            }
        }
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        SharedPreferences sp = context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE);
        // commit writes synchronously, so the set and both version values are stored before
        // super.onCreate runs.
        sp.edit().putStringSet("ROUTER_MAP", names)
                .putString("LAST_VERSION_NAME", pi.versionName)
                .putInt("LAST_VERSION_CODE", pi.versionCode)
                .commit();
    }

    /**
     * Only Root, Providers and Interceptors classes are kept; any other class in the folder is
     * skipped.
     */
    private static void add(Set<String> names, String file) {
        if (file.endsWith(".class") && (file.startsWith("ARouter$$Root$$")
                || file.startsWith("ARouter$$Providers$$") || file.startsWith("ARouter$$Interceptors$$"))) {
            // Worked example: "ARouter$$Root$$app.class" minus its last 6 characters (".class")
            // becomes "com.alibaba.android.arouter.routes.ARouter$$Root$$app".
            names.add("com.alibaba.android.arouter.routes." + file.substring(0, file.length() - 6));
        }
    }
}
