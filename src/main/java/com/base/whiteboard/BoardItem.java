/*
 * Marks board objects that can be dragged; translate returns a BoardItem.
 */
package com.base.whiteboard;

/**
 * A white board object that the select tool can drag.
 */
public interface BoardItem extends WhiteboardObject {
    @Override
    BoardItem translate(int x, int y);
}
