package com.jalnelia.aclass.view;

/**
 * Results of DragHelper's hit tests.
 */
public class DragConstants {
    /**
     * Nothing hit.
     */
    public static final int NONE = -1;
}
