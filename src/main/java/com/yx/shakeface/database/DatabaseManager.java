/*
 * Lazily created singleton that opens the shakeface_db file through ShakeFaceDbHelper and keeps
 * one DaoSession. init must run before getDaoSession, which returns null until then; calling init
 * again opens a new helper and replaces the session.
 */
package com.yx.shakeface.database;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

public class DatabaseManager {
    private final String dbName = "shakeface_db";
    private DaoSession daoSession;

    public DatabaseManager(){

    }

    public static DatabaseManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context){
        ShakeFaceDbHelper helper = new ShakeFaceDbHelper(context, dbName);
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    private static class InstanceHolder {
        /**
         * The holder class loads on the first getInstance call, so the JVM creates this instance
         * once, at that moment.
         */
        private static final DatabaseManager INSTANCE = new DatabaseManager();
    }
}
