/*
 * Open helper for the app database that replaces DevOpenHelper's drop-and-recreate upgrade with a
 * call to MigrationHelper.migrate. It passes callbacks that reach DaoMaster's table routines and
 * names HistoryShakerDao as the DAO to migrate.
 */
package com.yx.shakeface.database;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class ShakeFaceDbHelper extends DaoMaster.DevOpenHelper{
    public ShakeFaceDbHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // Only the DAO classes listed in this call are handed to migrate, so a new table's DAO
        // must be added to the list.
        MigrationHelper.migrate(db, new MigrationHelper.Callback() {
            @Override
            public void createAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void dropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        },  HistoryShakerDao.class);
    }
}
