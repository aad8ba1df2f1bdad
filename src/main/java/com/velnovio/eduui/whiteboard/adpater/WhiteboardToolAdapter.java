package com.velnovio.eduui.whiteboard.adpater;

/**
 * The adapter for a whiteboard page's tool items.
 */
public class WhiteboardToolAdapter {
}
