/*
 * Holds the DAO for HISTORY_SHAKER, built from a copy of the master's config so this session gets
 * its own identity scope. Registering the DAO under GameRecord lets the session's generic insert,
 * load and delete calls send GameRecord objects to it.
 */
package com.yx.shakeface.database;

import com.yx.shakeface.database.entity.GameRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig historyShakerConfig;

    private final HistoryShakerDao historyShakerDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone stops the identity scope set up next from being shared with other sessions of
        // the same DaoMaster.
        historyShakerConfig = daoConfigMap.get(HistoryShakerDao.class).clone();
        historyShakerConfig.initIdentityScope(type);

        historyShakerDao = new HistoryShakerDao(historyShakerConfig, this);

        registerDao(GameRecord.class, historyShakerDao);
    }

    public HistoryShakerDao getHistoryShakerDao(){
        return historyShakerDao;
    }
}
