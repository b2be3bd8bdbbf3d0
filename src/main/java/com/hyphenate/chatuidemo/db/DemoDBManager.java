package com.hyphenate.chatuidemo.db;

/**
 * LoginHxUtil asks this to close the chat user's local database before a new login.
 */
public class DemoDBManager {

    private static DemoDBManager instance;

    public static synchronized DemoDBManager getInstance() {
        if (instance == null) {
            instance = new DemoDBManager();
        }
        return instance;
    }

    /** Does nothing: the chat stand-in keeps no local database. */
    public void closeDB() {
    }
}
