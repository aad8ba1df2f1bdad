/*
 * Lists the board tools in a fixed order, one constant for each tool a user can choose.
 */
package com.base.whiteboard;

/**
 * The board tools a user can pick: the clicker (no tool), select, eraser, and the drawing tools.
 */
public enum WhiteboardApplianceType {
    Clicker,
    Select,
    Eraser,
    Pen,
    Text,
    Line,
    Arrow,
    Circle,
    Rect
}
