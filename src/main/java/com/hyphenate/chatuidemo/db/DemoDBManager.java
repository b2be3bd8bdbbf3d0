package com.hyphenate.chatuidemo.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The chat user's local database, one per user; LoginHxUtil closes it before a new login.
 */
public class DemoDBManager {

    private static DemoDBManager instance;

    private SQLiteDatabase db;

    public static synchronized DemoDBManager getInstance() {
        if (instance == null) {
            instance = new DemoDBManager();
        }
        return instance;
    }

    public synchronized void closeDB() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
