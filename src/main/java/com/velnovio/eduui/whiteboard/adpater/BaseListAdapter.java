/*
 * Base for whiteboard list adapters over one shared item list. The constructor stores list, then
 * calls the abstract addToolAdapter, so a subclass registers its adapters while super() is still
 * running. adapterManager is already set then, but the subclass's own fields are not yet
 * initialized.
 */
package com.velnovio.eduui.whiteboard.adpater;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one item list whose item kinds are handled by the adapters that its subclass
 * adds to {@link #adapterManager} in {@link #addToolAdapter()}.
 */
public abstract class BaseListAdapter {
    protected final List list;
    protected final AdapterManager adapterManager = new AdapterManager();

    public BaseListAdapter(List list) {
        this.list = list;
        addToolAdapter();
    }

    public abstract void addToolAdapter();

    /**
     * The adapters that handle this list's items.
     */
    public static final class AdapterManager {
        /**
         * Kept in the order added; adding the same adapter twice keeps both entries.
         */
        private final List<Object> adapters = new ArrayList<>();

        public void addAdapter(Object adapter) {
            adapters.add(adapter);
        }
    }
}
