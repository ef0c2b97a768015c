/*
 * Builds one DAO per entity type from the shared config map and registers each with the base
 * session, so entities are routed to PushMessageDao or MoreDao. clear empties both identity
 * scopes, which drops cached entities.
 */
package com.wellatec.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pushMessageDaoConfig;
    private final DaoConfig moreDaoConfig;

    private final PushMessageDao pushMessageDao;
    private final MoreDao moreDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each session works on its own copy of the config, so the identity scope set up next is
        // not shared with other sessions.
        pushMessageDaoConfig = daoConfigMap.get(PushMessageDao.class).clone();
        pushMessageDaoConfig.initIdentityScope(type);

        moreDaoConfig = daoConfigMap.get(MoreDao.class).clone();
        moreDaoConfig.initIdentityScope(type);

        pushMessageDao = new PushMessageDao(pushMessageDaoConfig, this);
        moreDao = new MoreDao(moreDaoConfig, this);

        registerDao(PushMessage.class, pushMessageDao);
        registerDao(More.class, moreDao);
    }
    
    /**
     * Only cached instances are dropped; stored rows are untouched.
     */
    public void clear() {
        pushMessageDaoConfig.getIdentityScope().clear();
        moreDaoConfig.getIdentityScope().clear();
    }

    public PushMessageDao getPushMessageDao() {
        return pushMessageDao;
    }

    public MoreDao getMoreDao() {
        return moreDao;
    }

}
