package com.base.whiteboard;

import android.graphics.Rect;

/**
 * Base interface for all white board objects.
 */
public interface WhiteboardObject
{
   int getType();
   long getTimestamp();
   Rect getBounds();
   /**
    * Callers should use the returned object, since an implementation may return a new instance
    * rather than move this one.
    */
   WhiteboardObject translate(int x, int y);
   void setSelected(boolean selected);
   int getIndex();
   void release();
   int getState();
   boolean isVisible();
}
