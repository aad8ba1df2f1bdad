/*
 * Keeps one JSON text per integer key in a single SQLite table at database version 1. saveAccount
 * is the write path: it reads the key with query, then inserts or updates, so callers need not
 * know whether a row exists. SQLiteOpenHelper runs onCreate the first time a new database file is
 * opened.
 */
package com.velnovio.login.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已登录账号: 每个账号 key (按环境) 保存一条用户信息 JSON, 登录页据此回填账号
 */
public class LoginAccountDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "login_account.db";
    private static final String TABLE = "login_account";
    private static final String COLUMN_KEY = "account_key";
    private static final String COLUMN_JSON = "account_json";

    /**
     * 只保存 context, 首次读写时才打开数据库
     */
    public LoginAccountDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes account_key the row id, so each key holds at most one row and
        // a second insert of the same key is rejected.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_KEY + " INTEGER PRIMARY KEY, " + COLUMN_JSON + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 该 key 下保存的 JSON, 没有时返回 null
     */
    public String query(int key) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_JSON},
                COLUMN_KEY + "=?", new String[]{String.valueOf(key)}, null, null, null)) {
            // Only the first row is read, the only one the primary key allows; try-with-resources
            // closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void insert(int key, String json) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_JSON, json);
        // SQLiteDatabase.insert reports a conflict by returning -1 rather than throwing, so
        // inserting an existing key changes nothing; this is why saveAccount checks first.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void update(int key, String json) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_JSON, json);
        // Changes nothing when no row has this key; it never inserts.
        getWritableDatabase().update(TABLE, values, COLUMN_KEY + "=?", new String[]{String.valueOf(key)});
    }

    /**
     * 没有记录时插入, 否则更新
     */
    public void saveAccount(int key, String json) {
        if (query(key) == null) {
            insert(key, json);
        } else {
            update(key, json);
        }
    }
}
