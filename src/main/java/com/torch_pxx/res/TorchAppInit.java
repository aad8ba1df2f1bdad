/*
 * Logs the app's package name at info level when the module's init hook runs, and prepares nothing
 * else; it reports priority 0.
 */
package com.torch_pxx.res;

import android.content.Context;
import android.util.Log;

/**
 * Init hook of the resources module, run through Pxx$$TorchAppInit$$Proxy by LifecycleApi.init.
 * The module holds only layouts and their bindings, so there is nothing to prepare beyond noting
 * the start.
 */
public class TorchAppInit {

    public int getPriority() {
        return 0;
    }

    public void init(Context context) {
        Log.i("TorchAppInit", "resources ready for " + context.getPackageName());
    }
}
