/*
 * Stores and reads per-path, per-user position ranges (start, limit and last positions) in the
 * t_cw_atomic_id table through PositionDbHelper. Each row's _id is the path and a uid joined by an
 * underscore. insert and update take the uid from the AtomicIdRange, while exists and find use
 * CourseSession's self uid. Each public method opens the database, does one operation and closes
 * it, so callers have no open or close step.
 */
package com.jalnelia.aclass.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.entity.AtomicIdRange;
import com.jalnelia.aclass.CourseSession;

public class PositionDao {

    private PositionDbHelper helper;
    /**
     * Reassigned by every public call and closed before that call returns; it is not kept open
     * between calls.
     */
    private SQLiteDatabase database;
    private String table;

    public PositionDao(Context context) {
        helper = new PositionDbHelper(context);
        table = "t_cw_atomic_id";
    }

    /**
     * Example: path "a/b" with uid "7" gives the key "a/b_7".
     */
    private String buildKey(String path, String uid){
        return path+"_"+uid;
    }

    /**
     * 插入游标信息
     *
     * @return 插入的行号
     */
    public long insert(AtomicIdRange info) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", buildKey(info.getPath(), info.getUid()));
        values.put("start_pos", info.getStartPos());
        values.put("limit_pos", info.getLimitPos());
        values.put("last_pos", info.getLastPos());
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, instead of
        // throwing.
        long rowid = database.insert(table, null, values);
        if (database.isOpen()) {
            database.close();
        }
        return rowid;
    }

    /**
     * 判断表中是否存在此游标
     */
    public boolean exists(String path) {
        String key = buildKey(path, "" + CourseSession.getSelfUid());
        database = helper.getReadableDatabase();
        boolean exists = false;
        Cursor cursor = database.query(table, null, "_id=?", new String[]{key}, null, null, null);
        if (cursor != null) {
            // On a fresh cursor, moveToNext is true only when at least one row matched the key.
            exists = cursor.moveToNext();
            cursor.close();
        }
        if (database.isOpen()) {
            database.close();
        }
        return exists;
    }

    /**
     * 查找起始位置
     */
    public AtomicIdRange find(String path) {
        String key = buildKey(path, "" + CourseSession.getSelfUid());
        database = helper.getReadableDatabase();
        AtomicIdRange info = null;
        Cursor cursor = database.query(table, null, "_id=?", new String[]{key}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Starts from zeros and fills the three positions from the row. When no row has this
            // key, info stays null and null is returned.
            info = new AtomicIdRange(path, CourseSession.getSelfUid(), 0, 0, 0);
            info.setStartPos(cursor.getInt(cursor.getColumnIndex("start_pos")));
            info.setLimitPos(cursor.getInt(cursor.getColumnIndex("limit_pos")));
            info.setLastPos(cursor.getInt(cursor.getColumnIndex("last_pos")));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (database.isOpen()) {
            database.close();
        }
        return info;
    }

    /**
     * 更新起始位置
     *
     * @return 影响的行数
     */
    public int update(AtomicIdRange info) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", buildKey(info.getPath(), info.getUid()));
        values.put("start_pos", info.getStartPos());
        values.put("limit_pos", info.getLimitPos());
        values.put("last_pos", info.getLastPos());
        // Writes every column, including _id with the same key it matches on. The result is 0 when
        // no row has that key.
        int update = database.update(table, values, "_id=?", new String[]{buildKey(info.getPath(), info.getUid())});
        if (database.isOpen()) {
            database.close();
        }
        return update;
    }
}
