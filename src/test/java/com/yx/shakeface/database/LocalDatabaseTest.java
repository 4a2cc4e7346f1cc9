/*
 * Checks the local game-record database in two ways. It reads the best score, the record and the
 * level per song. It also upgrades a hand-built schema 1 table and checks that an existing row
 * keeps its values, with the later FACE_ID column left null. The record helper fixes the maximum
 * score at 1000, so levels follow directly from scores.
 */
package com.yx.shakeface.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalDatabase db = LocalDatabase.getInstance();

    /**
     * With maxScore fixed at 1000, a score of 850 gives the level "85%".
     */
    private static GameRecord record(int musicId, int scores, long playTime) {
        GameRecord r = new GameRecord();
        r.setMusicId(musicId);
        r.setScores(scores);
        r.setPlayTime(playTime);
        r.setMaxScore(1000);
        return r;
    }

    @Test
    public void bestScoreAndRecordArePerSong() {
        db.insertRecord(record(11, 500, 1L));
        db.insertRecord(record(11, 850, 2L));
        db.insertRecord(record(12, 990, 3L));

        // Song 11 has rows scoring 500 and 850, and the 850 row is also the later play time, so
        // either ordering by score or by time returns it; song 14 has no rows and yields 0 and
        // null.
        assertEquals(850, db.getBestScore(11));
        assertEquals(850, (int) db.getRecord(11).getScores());
        assertEquals("85%", db.getMusicLevel(11));
        assertEquals(0, db.getBestScore(14));
        assertNull(db.getRecord(14));
    }

    @Test
    public void upgradeFromSchemaOneKeepsRows() {
        context.deleteDatabase("shakeface_db"); // the one SfApplication made at start
        // Schema 1: the columns up to OK; FACE_ID and the later ones came with schema 2.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("shakeface_db"), null);
        // The table is created by hand as schema 1, and every NOT NULL column is filled below so
        // the insert succeeds.
        v1.execSQL("CREATE TABLE \"HISTORY_SHAKER\" (\"_id\" INTEGER PRIMARY KEY ,\"PLAY_TIME\" INTEGER,"
                + "\"SCORES\" INTEGER,\"MUSIC_ID\" INTEGER,\"LOCAL_PATH\" TEXT,\"VIDEO_URL\" TEXT,\"PIC_URL\" TEXT,"
                + "\"DID\" INTEGER NOT NULL ,\"MUSIC_NAME\" TEXT,\"MAX_SCORE\" INTEGER NOT NULL ,"
                + "\"MAX_COMBO\" INTEGER NOT NULL ,\"PERFECT\" INTEGER NOT NULL ,\"GREET\" INTEGER NOT NULL ,"
                + "\"DURATION\" INTEGER NOT NULL ,\"OK\" INTEGER NOT NULL )");
        ContentValues row = new ContentValues();
        row.put("_id", 5);
        row.put("PLAY_TIME", 1234L);
        row.put("SCORES", 640);
        row.put("MUSIC_ID", 12);
        row.put("LOCAL_PATH", "/sdcard/a.mp4");
        row.put("DID", 9);
        row.put("MUSIC_NAME", "song");
        row.put("MAX_SCORE", 1000);
        row.put("MAX_COMBO", 7);
        row.put("PERFECT", 3);
        row.put("GREET", 2);
        row.put("DURATION", 60000L);
        row.put("OK", 1);
        v1.insert("HISTORY_SHAKER", null, row);
        // Recording version 1 makes the following init treat the file as old and run its upgrade.
        v1.setVersion(1);
        v1.close();

        // Reopening the file through the manager upgrades it in place; row 5 is read back by its
        // id.
        DatabaseManager.getInstance().init(context);

        GameRecord r = db.getRecordById(5);
        assertEquals(Long.valueOf(1234L), r.getPlayTime());
        assertEquals(640, (int) r.getScores());
        assertEquals("/sdcard/a.mp4", r.getLocalPath());
        assertEquals(9L, r.getDid());
        assertEquals("song", r.getMusicName());
        assertEquals(7, r.getMaxCombo());
        assertEquals(60000L, r.getDuration());
        assertEquals(1, r.getOk());
        // FACE_ID did not exist in schema 1, so the upgraded row carries null there.
        assertNull(r.getFaceId());
    }
}
