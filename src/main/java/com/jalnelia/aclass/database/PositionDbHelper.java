package com.jalnelia.aclass.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 课件对象 id 区间表 t_cw_atomic_id: _id 为 "课程_用户", 记录起始、上限和最后使用的 id
 */
public class PositionDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cw_position.db";

    public PositionDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE t_cw_atomic_id (_id TEXT PRIMARY KEY, start_pos INTEGER, limit_pos INTEGER, last_pos INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
