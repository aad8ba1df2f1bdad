/*
 * A mutable holder for one user's id grant. Path and uid are fixed at construction, and the three
 * positions change through setters. isApplied and isValid look at the positions only, and the uid
 * is handed out as a string.
 */
package com.common.entity;

/**
 * A range of board object ids granted to one user in one course: ids after startPos and below
 * limitPos, handed out one by one from lastPos. A range of 0, 0, 0 is not granted yet.
 */
public class AtomicIdRange {
    private String path;
    private int uid;
    private int startPos;
    private int limitPos;
    private int lastPos;

    public AtomicIdRange(String path, int uid, int startPos, int limitPos, int lastPos) {
        this.path = path;
        this.uid = uid;
        this.startPos = startPos;
        this.limitPos = limitPos;
        this.lastPos = lastPos;
    }

    public String getPath() {
        return path;
    }

    /**
     * As text, the form the position table keys rows by.
     */
    public String getUid() {
        return String.valueOf(uid);
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getLimitPos() {
        return limitPos;
    }

    public void setLimitPos(int limitPos) {
        this.limitPos = limitPos;
    }

    public int getLastPos() {
        return lastPos;
    }

    public void setLastPos(int lastPos) {
        this.lastPos = lastPos;
    }

    /**
     * A range is granted and still has an id after lastPos.
     */
    public boolean isApplied() {
        // Example: startPos 100, limitPos 200 and lastPos 198 pass, since 199 is still free.
        // lastPos 199 fails, and so does the range 0, 0, 0, because limitPos is not above
        // startPos.
        return limitPos > startPos && lastPos + 1 < limitPos;
    }

    /**
     * The next id, lastPos + 1, lies inside the granted range.
     */
    public boolean isValid() {
        // Example: with startPos 100 and limitPos 200, lastPos 99 passes isApplied but fails here,
        // and lastPos 100 passes both.
        return isApplied() && lastPos >= startPos;
    }

    @Override
    public String toString() {
        return "AtomicIdRange{" +
                "path='" + path + '\'' +
                ", uid=" + uid +
                ", startPos=" + startPos +
                ", limitPos=" + limitPos +
                ", lastPos=" + lastPos +
                '}';
    }
}
