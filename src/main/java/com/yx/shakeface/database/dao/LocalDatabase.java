/*
 * Shared entry point for game records. It fetches the HistoryShakerDao from DatabaseManager's
 * session on every call, so it always uses the session currently held there. Insert, load, update
 * and delete pass straight through. getRecord, getBestScore and getMusicLevel build per-song
 * summaries from the highest-scoring record.
 */
package com.yx.shakeface.database.dao;

import com.yx.shakeface.database.DatabaseManager;
import com.yx.shakeface.database.HistoryShakerDao;
import com.yx.shakeface.database.entity.GameRecord;

import java.util.List;

/**
 * The game records, over DatabaseManager's session (DatabaseManager.init must have run).
 */
public class LocalDatabase {
    private static final LocalDatabase INSTANCE = new LocalDatabase();

    public static LocalDatabase getInstance() {
        return INSTANCE;
    }

    private HistoryShakerDao dao() {
        return DatabaseManager.getInstance().getDaoSession().getHistoryShakerDao();
    }

    /** Returns the new row id. */
    public long insertRecord(GameRecord record) {
        return dao().insert(record);
    }

    public List<GameRecord> loadRecords() {
        return dao().loadAll();
    }

    public GameRecord getRecordById(long id) {
        return dao().load(id);
    }

    public void updateRecord(GameRecord record) {
        dao().update(record);
    }

    public void deleteRecord(Long id) {
        dao().deleteByKey(id);
    }

    /** The song's best record, or null when the song has none. */
    public GameRecord getRecord(int musicId) {
        // Sorts the song's rows by Scores from high to low and keeps one, so the best record is
        // the only result.
        List<GameRecord> list = dao().queryBuilder().where(HistoryShakerDao.Properties.MusicId.eq(musicId))
                .orderDesc(HistoryShakerDao.Properties.Scores).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The song's best score, 0 when it has no record. */
    public int getBestScore(int musicId) {
        GameRecord record = getRecord(musicId);
        // Scores is a boxed Integer and may be null, which counts as 0 here.
        return record == null || record.getScores() == null ? 0 : record.getScores();
    }

    /**
     * The song's level from its best record: the percent of the song's maximum that the result
     * screen shows (truncated, at most 99), e.g. "85%"; empty without a record or maximum.
     */
    public String getMusicLevel(int musicId) {
        GameRecord record = getRecord(musicId);
        if (record == null || record.getMaxScore() == 0) {
            return "";
        }
        // Computes in float so the ratio isn't truncated to 0. Best 850 of max 1000 gives 85%,
        // while a full 1000 gives 100, shown as 99%. getBestScore repeats the query made above.
        return Math.min(99, (int) (100f * getBestScore(musicId) / record.getMaxScore())) + "%";
    }
}
