/*
 * Lets a plain view holder pass as a ViewDataBinding: it observes no fields, and every binding
 * hook does nothing.
 */
package com.torch_pxx.res.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base of the hand-written bindings (the data binding compiler does not run in this build): a
 * binding that holds its views and has no variables or expressions.
 */
public abstract class SimpleBinding extends ViewDataBinding {

    protected SimpleBinding(View root) {
        // It passes no component and zero local field ids, since subclasses observe nothing.
        super((Object) null, root, 0);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Always false: no variable id is accepted.
        return false;
    }
}
