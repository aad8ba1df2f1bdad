/*
 * Callback contract for whiteboard touch handling: gesture events, appliance selection and change,
 * and reset, commit, dismiss and lock control, most reporting the view involved.
 */
package com.base.whiteboard;

import android.view.View;

/**
 * Defines the callback called when the touch event is triggered
 */
public interface WhiteboardTouchListener {
    void onDown(View view);

    void onUp(View view);

    void onMove(View view);

    void onClick(View view);

    void onTouch(View view, byte n);

    void onApplianceSelected(View view, WhiteboardApplianceType applianceType);

    void onDoubleTap(View view);

    void onApplianceChanged(View view, WhiteboardApplianceType applianceType);

    void onReset();

    void onCommit();

    void setLocked(boolean locked);

    void onDismiss();
}
