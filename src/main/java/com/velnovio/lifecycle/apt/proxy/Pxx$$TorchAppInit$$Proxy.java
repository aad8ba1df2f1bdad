/*
 * Adapts a TorchAppInit to the AppInitProxy interface: the constructor creates one instance, and
 * the priority query and the init call are both forwarded to it.
 */
package com.velnovio.lifecycle.apt.proxy;

import android.content.Context;

import com.velnovio.lifecycle.api.AppInitProxy;
import com.torch_pxx.res.TorchAppInit;

public class Pxx$$TorchAppInit$$Proxy implements AppInitProxy {
    private TorchAppInit torchAppInit;

    public Pxx$$TorchAppInit$$Proxy() {
        torchAppInit = new TorchAppInit();
    }

    @Override
    public int getPriority() {
        return torchAppInit.getPriority();
    }

    @Override
    public void init(Context context) {
        torchAppInit.init(context);
    }
}
