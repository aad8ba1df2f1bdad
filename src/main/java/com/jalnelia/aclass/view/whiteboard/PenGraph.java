/*
 * Pairs one drawn line's view state with its pen events; the constructor keeps the given list
 * itself, so later changes to that list show here.
 */
package com.jalnelia.aclass.view.whiteboard;

import com.board.aclass.pen.BoardViewState;
import com.board.aclass.pen.WritingPenEvent;

import java.util.List;

/**
 * One line on the board: its state (bounds, page, key) and its events.
 */
public class PenGraph {
    public final BoardViewState state;
    public final List<WritingPenEvent> events;

    public PenGraph(BoardViewState state, List<WritingPenEvent> events) {
        this.state = state;
        this.events = events;
    }
}
