/*
 * Receives the tab bar's 0..3 rotate index after each click.
 */
package com.jalnelia.aclass.view;

/**
 * The tab bar's rotate button: index counts quarter turns.
 */
public interface CourseWareRotateListener {
    void onRotate(int index);
}
