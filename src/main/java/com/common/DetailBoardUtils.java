/*
 * Converts a board object's position between the per-page form its message stores and one flat
 * rectangle across all pages, so callers can move and resize objects with plain RectF math and
 * write the result back. setRect splits the rect back into pages and truncates to ints, so getRect
 * and setRect must get the same stdPageHeight to round-trip. copy takes a board from the pool and
 * gives it its own point objects.
 */
package com.common;

import android.graphics.RectF;

import com.common.entity.protomsg.CwPageStateMsg;

/**
 * A board object's rect in board units with its page flattened in (page * stdPageHeight + y):
 * position and size for text, images and media, the two points for shapes (type 3), the points'
 * bounds for other shapes (type 4).
 */
public class DetailBoardUtils {

    public static RectF getRect(CwPageStateMsg.DetailBoard board, int stdPageHeight) {
        switch (board.object_type) {
            case CwPageStateMsg.DetailBoard.ObjectType_Geo: {
                // Each point is flattened on its own and min/max then reorder them, so a shape
                // drawn right to left or bottom up still gives left <= right and top <= bottom.
                // Multiplying in float keeps a large page number from overflowing int.
                float y1 = board.point1.y + (float) board.point1.p * stdPageHeight;
                float y2 = board.point2.y + (float) board.point2.p * stdPageHeight;
                return new RectF(Math.min(board.point1.x, board.point2.x), Math.min(y1, y2),
                        Math.max(board.point1.x, board.point2.x), Math.max(y1, y2));
            }
            case CwPageStateMsg.DetailBoard.ObjectType_Geo_Other: {
                // Stays null until the first point, so the bounds start at that point rather than
                // at 0,0. A single point gives a zero-size rect.
                RectF rect = null;
                if (board.points != null) {
                    for (CwPageStateMsg.GeoPoint point : board.points) {
                        float y = point.y + (float) point.p * stdPageHeight;
                        if (rect == null) {
                            rect = new RectF(point.x, y, point.x, y);
                        } else {
                            rect.union(point.x, y);
                        }
                    }
                }
                // A null or empty point list yields an empty rect at 0,0.
                return rect == null ? new RectF() : rect;
            }
            default: {
                // Example: stdPageHeight 1000, page 2, pos_y 40 and height 100 give top 2040 and
                // bottom 2140.
                float top = board.pos_y + (float) board.page * stdPageHeight;
                return new RectF(board.pos_x, top, board.pos_x + board.width, top + board.height);
            }
        }
    }

    /**
     * Moves and sizes the object to rect. Shapes keep which point is which: point1 takes the
     * corner it had before.
     */
    public static void setRect(CwPageStateMsg.DetailBoard board, RectF rect, int stdPageHeight) {
        if (board.object_type == CwPageStateMsg.DetailBoard.ObjectType_Geo) {
            // The old order is read before anything is written, so each point goes back to its old
            // corner. If point1 was right of point2, it takes rect.right.
            boolean firstLeft = board.point1.x <= board.point2.x;
            // Compared on flattened y, so a point on a later page counts as lower even when its
            // in-page y is smaller.
            boolean firstTop = board.point1.y + board.point1.p * stdPageHeight <= board.point2.y + board.point2.p * stdPageHeight;
            setPoint(board.point1, firstLeft ? rect.left : rect.right, firstTop ? rect.top : rect.bottom, stdPageHeight);
            setPoint(board.point2, firstLeft ? rect.right : rect.left, firstTop ? rect.bottom : rect.top, stdPageHeight);
            board.page = board.point1.p;
            return;
        }
        int top = (int) rect.top;
        // Example: stdPageHeight 1000 and top 2040 give page 2 and pos_y 40. A zero or negative
        // page height puts the object on page 0 with pos_y equal to top, so nothing is divided by
        // zero.
        board.page = stdPageHeight > 0 ? top / stdPageHeight : 0;
        board.pos_y = top - board.page * stdPageHeight;
        board.pos_x = (int) rect.left;
        // The size is truncated from the float width, not from the truncated edges: left 10.7 and
        // right 20.2 give pos_x 10 and width 9.
        board.width = (int) rect.width();
        board.height = (int) rect.height();
    }

    private static void setPoint(CwPageStateMsg.GeoPoint point, float x, float y, int stdPageHeight) {
        point.x = (int) x;
        point.p = stdPageHeight > 0 ? (int) y / stdPageHeight : 0;
        point.y = (int) y - point.p * stdPageHeight;
    }

    public static CwPageStateMsg.DetailBoard copy(CwPageStateMsg.DetailBoard board) {
        CwPageStateMsg.DetailBoard copy = CwPageStateMsg.DetailBoard.POOLS.acquire();
        copy.base = board.base;
        copy.limit = board.limit;
        copy.object_type = board.object_type;
        copy.page = board.page;
        copy.creator_id = board.creator_id;
        copy.object_id = board.object_id;
        copy.pos_x = board.pos_x;
        copy.pos_y = board.pos_y;
        copy.z = board.z;
        copy.color = board.color;
        copy.value = board.value;
        copy.font_size = board.font_size;
        copy.width = board.width;
        copy.height = board.height;
        copy.path = board.path;
        copy.angle = board.angle;
        copy.type = board.type;
        copy.style = board.style;
        // The points are the only deep copy. A null list or point stays null, and each element is
        // copied in order. Every other field is assigned as is.
        copy.points = copyPoints(board.points);
        copy.point1 = copyPoint(board.point1);
        copy.point2 = copyPoint(board.point2);
        copy.isDrag = board.isDrag;
        copy.key = board.key;
        copy.name = board.name;
        copy.url = board.url;
        copy.pos = board.pos;
        copy.time = board.time;
        copy.play = board.play;
        copy.max = board.max;
        copy.mid = board.mid;
        copy.icon = board.icon;
        copy.image = board.image;
        return copy;
    }

    private static CwPageStateMsg.GeoPoint copyPoint(CwPageStateMsg.GeoPoint point) {
        if (point == null) {
            return null;
        }
        CwPageStateMsg.GeoPoint copy = new CwPageStateMsg.GeoPoint();
        copy.p = point.p;
        copy.x = point.x;
        copy.y = point.y;
        return copy;
    }

    private static java.util.List<CwPageStateMsg.GeoPoint> copyPoints(java.util.List<CwPageStateMsg.GeoPoint> points) {
        if (points == null) {
            return null;
        }
        java.util.List<CwPageStateMsg.GeoPoint> copy = new java.util.ArrayList<>();
        for (CwPageStateMsg.GeoPoint point : points) {
            copy.add(copyPoint(point));
        }
        return copy;
    }
}
