/*
 * A singleton in front of CwMessageSender. updateObject sends the board object for course-ware id
 * cwId, while removeObject passes it to removeBoard with a null first argument. closeMedia does
 * exactly what removeObject does.
 */
package com.base;

import com.common.entity.protomsg.CwPageStateMsg;
import com.jalnelia.CwMessageSender;

/**
 * What a user does to a board object, sent to the class through CwMessageSender under the
 * object's key: an update stores the object's new state on its page, a removal (or closing a media
 * object) deletes the key, which removes it everywhere.
 */
public class ClassroomActions {
    private static final ClassroomActions instance = new ClassroomActions();

    public static ClassroomActions getInstance() {
        return instance;
    }

    public void updateObject(CwPageStateMsg.DetailBoard board, int cwId) {
        CwMessageSender.sendBoard(board, cwId);
    }

    public void removeObject(CwPageStateMsg.DetailBoard board, int cwId) {
        CwMessageSender.removeBoard(null, board, cwId);
    }

    public void closeMedia(CwPageStateMsg.DetailBoard board, int cwId) {
        removeObject(board, cwId);
    }
}
