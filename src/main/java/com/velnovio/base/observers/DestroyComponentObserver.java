/*
 * At ON_DESTROY the observer detaches itself, then calls destroy() if the owner implements
 * Destroyable; any other owner is only detached.
 */
package com.velnovio.base.observers;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Calls destroy() on a Destroyable lifecycle owner when its lifecycle ends.
 */
public class DestroyComponentObserver implements DefaultLifecycleObserver {

    public interface Destroyable {
        void destroy();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Removing itself first drops the observer even if destroy() throws.
        owner.getLifecycle().removeObserver(this);
        if (owner instanceof Destroyable) {
            ((Destroyable) owner).destroy();
        }
    }
}
