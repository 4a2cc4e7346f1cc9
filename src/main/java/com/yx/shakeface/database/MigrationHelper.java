package com.yx.shakeface.database;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Upgrades tables while keeping their rows: each table is copied to a temporary one, all tables
 * are dropped and created in the new schema, and every row comes back in the columns that the old
 * and the new table share. A new NOT NULL column that the old table lacks gets 0.
 */
public class MigrationHelper {

    /**
     * Supplied by the caller to drop and recreate every table. migrate calls dropAllTables with
     * ifExists true and then createAllTables with ifNotExists false, so creation must find no
     * table left over.
     */
    public interface Callback {
        void createAllTables(Database db, boolean ifNotExists);

        void dropAllTables(Database db, boolean ifExists);
    }

    /**
     * All listed tables are copied before anything is dropped; the restore pass then runs once the
     * new schema exists.
     */
    @SafeVarargs
    public static void migrate(Database db, Callback callback, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> c : daoClasses) {
            String table = new DaoConfig(db, c).tablename;
            // Clears a leftover _TEMP table, because CREATE TABLE ... AS below would fail on an
            // existing name.
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "_TEMP\"");
            // A table not yet in the database reports no columns, gets no copy, and is skipped in
            // the restore loop.
            if (!columns(db, table).isEmpty()) {
                db.execSQL("CREATE TABLE \"" + table + "_TEMP\" AS SELECT * FROM \"" + table + "\"");
            }
        }
        // Must come after the copy loop, since dropping first would lose every row.
        callback.dropAllTables(db, true);
        callback.createAllTables(db, false);
        for (Class<? extends AbstractDao<?, ?>> c : daoClasses) {
            String table = new DaoConfig(db, c).tablename;
            Map<String, Boolean> old = columns(db, table + "_TEMP");
            if (old.isEmpty()) {
                continue;
            }
            List<String> into = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // Walks the new table's columns in order. A column only the old table had is never
            // listed, so its data is dropped.
            for (Map.Entry<String, Boolean> column : columns(db, table).entrySet()) {
                String name = "\"" + column.getKey() + "\"";
                // A new nullable column is left out so it takes its default. A new NOT NULL one
                // gets 0, e.g. old (A,B) and new (A,B,C NOT NULL,D) give INSERT (A,B,C) SELECT
                // A,B,0.
                if (old.containsKey(column.getKey()) || column.getValue()) {
                    into.add(name);
                    values.add(old.containsKey(column.getKey()) ? name : "0");
                }
            }
            db.execSQL("INSERT INTO \"" + table + "\" (" + TextUtils.join(",", into) + ") SELECT "
                    + TextUtils.join(",", values) + " FROM \"" + table + "_TEMP\"");
            db.execSQL("DROP TABLE \"" + table + "_TEMP\"");
        }
    }

    /** Column name to NOT NULL, in table order; empty when the table does not exist. */
    private static Map<String, Boolean> columns(Database db, String table) {
        Map<String, Boolean> names = new LinkedHashMap<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                names.put(cursor.getString(cursor.getColumnIndex("name")), cursor.getInt(cursor.getColumnIndex("notnull")) != 0);
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
