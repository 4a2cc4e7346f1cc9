/*
 * Maps GameRecord objects to rows of the HISTORY_SHAKER table and back. createTable and dropTable
 * run raw SQL; bindEntity copies an entity's 23 fields into a statement, readEntity rebuilds an
 * entity from a cursor row, and updateKeyAfterInsert writes the new row id back into the entity.
 * One column order ties these together: property ordinal n is bind index n + 1 and cursor column
 * offset + n. Adding, removing or moving a column therefore means changing Properties, the CREATE
 * TABLE text, both bindEntity methods and both readEntity methods together.
 */
package com.yx.shakeface.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.yx.shakeface.database.entity.GameRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class HistoryShakerDao extends AbstractDao<GameRecord, Long> {


    /**
     * The table name is also written literally in createTable and dropTable, so renaming it means
     * changing all three.
     */
    public static final String TABLENAME = "HISTORY_SHAKER";

    /**
     * Properties of entity GameRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; queries use them, for example Properties.MusicId.eq(3) for a WHERE on MUSIC_ID. Id
         * maps to _id, the INTEGER PRIMARY KEY, which SQLite treats as the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PlayTime = new Property(1, Long.class, "playTime", false, "PLAY_TIME");
        /**
         * SCORES and MUSIC_ID use boxed Integer, so unlike MaxScore they can hold NULL.
         */
        public final static Property Scores = new Property(2, Integer.class, "scores", false, "SCORES");
        public final static Property MusicId = new Property(3, Integer.class, "musicId", false, "MUSIC_ID");
        public final static Property LocalPath = new Property(4, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property VideoUrl = new Property(5, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property PicUrl = new Property(6, String.class, "picUrl", false, "PIC_URL");
        /**
         * Properties typed with primitive classes (long.class, int.class), starting with Did, are
         * the NOT NULL columns; boxed types mark columns that may hold NULL.
         */
        public final static Property Did = new Property(7, long.class, "did", false, "DID");
        public final static Property MusicName = new Property(8, String.class, "musicName", false, "MUSIC_NAME");
        public final static Property MaxScore = new Property(9, int.class, "maxScore", false, "MAX_SCORE");
        public final static Property MaxCombo = new Property(10, int.class, "maxCombo", false, "MAX_COMBO");
        public final static Property Perfect = new Property(11, int.class, "perfect", false, "PERFECT");
        public final static Property Greet = new Property(12, int.class, "greet", false, "GREET");
        public final static Property Duration = new Property(13, long.class, "duration", false, "DURATION");
        public final static Property Ok = new Property(14, int.class, "ok", false, "OK");
        public final static Property FaceId = new Property(15, String.class, "faceId", false, "FACE_ID");
        public final static Property BackCover = new Property(16, String.class, "backCover", false, "BACK_COVER");
        public final static Property Singer = new Property(17, String.class, "singer", false, "SINGER");
        public final static Property MusicCoverUrl = new Property(18, String.class, "musicCoverUrl", false, "MUSIC_COVER_URL");
        public final static Property Data1 = new Property(19, String.class, "data1", false, "DATA1");
        public final static Property Data2 = new Property(20, String.class, "data2", false, "DATA2");
        public final static Property Data3 = new Property(21, String.class, "data3", false, "DATA3");
        public final static Property Data4 = new Property(22, String.class, "data4", false, "DATA4");
    }


    /**
     * This is the Android SQLiteStatement form; both bindValues overloads share one body, so
     * either statement type gets identical values.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, GameRecord entity) {
        bindEntity(stmt, entity);
    }

    /**
     * DaoSession calls this with its cloned config, so the statements and identity scope used here
     * belong to that session.
     */
    public HistoryShakerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if the table exists;
        // DaoMaster.OpenHelper.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns are exactly those bound without a null check and read without
        // isNull; a new primitive field needs NOT NULL here too, or a NULL would be read back as
        // 0.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_SHAKER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PLAY_TIME\" INTEGER," + // 1: playTime
                "\"SCORES\" INTEGER," + // 2: scores
                "\"MUSIC_ID\" INTEGER," + // 3: musicId
                "\"LOCAL_PATH\" TEXT," + // 4: localPath
                "\"VIDEO_URL\" TEXT," + // 5: videoUrl
                "\"PIC_URL\" TEXT," + // 6: picUrl
                "\"DID\" INTEGER NOT NULL ," + // 7: did
                "\"MUSIC_NAME\" TEXT," + // 8: musicName
                "\"MAX_SCORE\" INTEGER NOT NULL ," + // 9: maxScore
                "\"MAX_COMBO\" INTEGER NOT NULL ," + // 10: maxCombo
                "\"PERFECT\" INTEGER NOT NULL ," + // 11: perfect
                "\"GREET\" INTEGER NOT NULL ," + // 12: greet
                "\"DURATION\" INTEGER NOT NULL ," + // 13: duration
                "\"OK\" INTEGER NOT NULL ," + // 14: ok
                "\"FACE_ID\" TEXT," + // 15: faceId
                "\"BACK_COVER\" TEXT," + // 16: backCover
                "\"SINGER\" TEXT," + // 17: singer
                "\"MUSIC_COVER_URL\" TEXT," + // 18: musicCoverUrl
                "\"DATA1\" TEXT," + // 19: data1
                "\"DATA2\" TEXT," + // 20: data2
                "\"DATA3\" TEXT," + // 21: data3
                "\"DATA4\" TEXT);"); // 22: data4
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Passing ifExists as true avoids an error when the table is already gone, as in
        // DevOpenHelper.onUpgrade.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_SHAKER\"";
        db.execSQL(sql);
    }

    /**
     * This is greenDAO's Database-wrapper form of the same binding.
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, GameRecord entity) {
        bindEntity(stmt, entity);
    }
    /**
     * Copies entity fields into statement parameters 1 to 23 in column order; nullable fields are
     * bound only when non-null.
     */
    protected final void bindEntity(DatabaseStatement stmt, GameRecord entity){
        // Statements are reused across entities, so clearing first leaves every skipped nullable
        // column as NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the next row id and updateKeyAfterInsert
        // copies it back; a set id is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long playTime = entity.getPlayTime();
        if (playTime != null) {
            stmt.bindLong(2, playTime);
        }

        Integer scores = entity.getScores();
        // Integer values widen to long for bindLong, and SQLite stores them as INTEGER either way.
        if (scores != null) {
            stmt.bindLong(3, scores);
        }

        Integer musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindLong(4, musicId);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(6, videoUrl);
        }

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(7, picUrl);
        }
        // Primitive getters can't return null, so DID and the other NOT NULL columns are always
        // bound.
        stmt.bindLong(8, entity.getDid());

        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(9, musicName);
        }
        // The bind index is ordinal + 1: MaxScore is ordinal 9, bound at 10 and read back at
        // offset + 9.
        stmt.bindLong(10, entity.getMaxScore());
        stmt.bindLong(11, entity.getMaxCombo());
        stmt.bindLong(12, entity.getPerfect());
        stmt.bindLong(13, entity.getGreet());
        // Duration is a long, so values beyond the int range keep their full value.
        stmt.bindLong(14, entity.getDuration());
        stmt.bindLong(15, entity.getOk());

        String faceId = entity.getFaceId();
        if (faceId != null) {
            stmt.bindString(16, faceId);
        }

        String backCover = entity.getBackCover();
        if (backCover != null) {
            stmt.bindString(17, backCover);
        }

        String singer = entity.getSinger();
        if (singer != null) {
            stmt.bindString(18, singer);
        }

        String musicCoverUrl = entity.getMusicCoverUrl();
        if (musicCoverUrl != null) {
            stmt.bindString(19, musicCoverUrl);
        }

        String data1 = entity.getData1();
        if (data1 != null) {
            stmt.bindString(20, data1);
        }

        String data2 = entity.getData2();
        if (data2 != null) {
            stmt.bindString(21, data2);
        }

        String data3 = entity.getData3();
        if (data3 != null) {
            stmt.bindString(22, data3);
        }

        String data4 = entity.getData4();
        if (data4 != null) {
            // Index 23 is the last of the 23 columns and matches DATA4 at ordinal 22.
            stmt.bindString(23, data4);
        }
    }

    /**
     * Binds the same values as above for Android's SQLiteStatement; any column change must be made
     * in both methods.
     */
    protected final void bindEntity(SQLiteStatement stmt, GameRecord entity){
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long playTime = entity.getPlayTime();
        if (playTime != null) {
            stmt.bindLong(2, playTime);
        }

        Integer scores = entity.getScores();
        if (scores != null) {
            stmt.bindLong(3, scores);
        }

        Integer musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindLong(4, musicId);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(6, videoUrl);
        }

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(7, picUrl);
        }
        stmt.bindLong(8, entity.getDid());

        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(9, musicName);
        }
        stmt.bindLong(10, entity.getMaxScore());
        stmt.bindLong(11, entity.getMaxCombo());
        stmt.bindLong(12, entity.getPerfect());
        stmt.bindLong(13, entity.getGreet());
        stmt.bindLong(14, entity.getDuration());
        stmt.bindLong(15, entity.getOk());

        String faceId = entity.getFaceId();
        if (faceId != null) {
            stmt.bindString(16, faceId);
        }

        String backCover = entity.getBackCover();
        if (backCover != null) {
            stmt.bindString(17, backCover);
        }

        String singer = entity.getSinger();
        if (singer != null) {
            stmt.bindString(18, singer);
        }

        String musicCoverUrl = entity.getMusicCoverUrl();
        if (musicCoverUrl != null) {
            stmt.bindString(19, musicCoverUrl);
        }

        String data1 = entity.getData1();
        if (data1 != null) {
            stmt.bindString(20, data1);
        }

        String data2 = entity.getData2();
        if (data2 != null) {
            stmt.bindString(21, data2);
        }

        String data3 = entity.getData3();
        if (data3 != null) {
            stmt.bindString(22, data3);
        }

        String data4 = entity.getData4();
        if (data4 != null) {
            stmt.bindString(23, data4);
        }
    }

    /**
     * offset is where this table's columns start in the cursor row: 0 for a plain query, larger
     * when another table's columns come first in a join.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is column 0 relative to offset, and a NULL key reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GameRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so the GameRecord constructor must take the same 23
        // values in the same order. Nullable numeric columns are checked with isNull so they stay
        // null instead of becoming 0.
        GameRecord entity = new GameRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // playTime
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // scores
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // musicId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // localPath
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // videoUrl
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // picUrl
                cursor.getLong(offset + 7), // did
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // musicName
                cursor.getInt(offset + 9), // maxScore
                cursor.getInt(offset + 10), // maxCombo
                cursor.getInt(offset + 11), // perfect
                cursor.getInt(offset + 12), // greet
                cursor.getLong(offset + 13), // duration
                cursor.getInt(offset + 14), // ok
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // faceId
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // backCover
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // singer
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // musicCoverUrl
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // data1
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // data2
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // data3
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // data4
        );
        return entity;
    }

    /**
     * Refills an existing entity in place, field by field in the same order, as done when a cached
     * object is refreshed from the database.
     */
    @Override
    public void readEntity(Cursor cursor, GameRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlayTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setScores(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMusicId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVideoUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPicUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // DID has no isNull check, so a NULL there would read as 0.
        entity.setDid(cursor.getLong(offset + 7));
        entity.setMusicName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMaxScore(cursor.getInt(offset + 9));
        entity.setMaxCombo(cursor.getInt(offset + 10));
        entity.setPerfect(cursor.getInt(offset + 11));
        entity.setGreet(cursor.getInt(offset + 12));
        entity.setDuration(cursor.getLong(offset + 13));
        entity.setOk(cursor.getInt(offset + 14));
        entity.setFaceId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBackCover(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSinger(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMusicCoverUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setData1(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setData2(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setData3(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setData4(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
    }

    /**
     * After an insert, the row id SQLite returned becomes the entity's id, so the same object can
     * later be updated or deleted by key; inserting into an empty table gives row id 1 and sets id
     * to 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(GameRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public Long getKey(GameRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once an id is set, either by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(GameRecord entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true allows update() on this entity type, with _id identifying the row.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
