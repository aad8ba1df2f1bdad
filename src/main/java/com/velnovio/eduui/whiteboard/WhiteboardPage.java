package com.velnovio.eduui.whiteboard;

/**
 * A whiteboard page: the owner of a {@link WhiteboardPageAdapter}.
 */
public class WhiteboardPage {
}
