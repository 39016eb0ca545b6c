/*
 * Builds one DAO per entity type over a single database connection and registers each under its
 * entity class, so AbstractDaoSession's generic methods can find the right DAO. Each DaoConfig
 * from the shared map is cloned before its identity scope is set up, so this session's entity
 * cache stays separate from other sessions built from the same map. clear empties those four
 * caches, and the getters return the DAOs built in the constructor.
 */
package com.solsara.box.kunshi.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig accoutEntityDaoConfig;
    private final DaoConfig contentEntityDaoConfig;
    private final DaoConfig phoneEntityDaoConfig;
    private final DaoConfig pushKeyEntityDaoConfig;

    private final AccoutEntityDao accoutEntityDao;
    private final ContentEntityDao contentEntityDao;
    private final PhoneEntityDao phoneEntityDao;
    private final PushKeyEntityDao pushKeyEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the four DAO classes. A missing one makes get
        // return null, and the clone call then throws NullPointerException.
        accoutEntityDaoConfig = daoConfigMap.get(AccoutEntityDao.class).clone();
        accoutEntityDaoConfig.initIdentityScope(type);

        contentEntityDaoConfig = daoConfigMap.get(ContentEntityDao.class).clone();
        contentEntityDaoConfig.initIdentityScope(type);

        phoneEntityDaoConfig = daoConfigMap.get(PhoneEntityDao.class).clone();
        phoneEntityDaoConfig.initIdentityScope(type);

        pushKeyEntityDaoConfig = daoConfigMap.get(PushKeyEntityDao.class).clone();
        pushKeyEntityDaoConfig.initIdentityScope(type);

        // DAOs are created only after their configs have identity scopes, since each DAO is built
        // from its config.
        accoutEntityDao = new AccoutEntityDao(accoutEntityDaoConfig, this);
        contentEntityDao = new ContentEntityDao(contentEntityDaoConfig, this);
        phoneEntityDao = new PhoneEntityDao(phoneEntityDaoConfig, this);
        pushKeyEntityDao = new PushKeyEntityDao(pushKeyEntityDaoConfig, this);

        registerDao(AccoutEntity.class, accoutEntityDao);
        registerDao(ContentEntity.class, contentEntityDao);
        registerDao(PhoneEntity.class, phoneEntityDao);
        registerDao(PushKeyEntity.class, pushKeyEntityDao);
    }
    
    /**
     * Only the cached entity instances are dropped, and database rows are untouched. Later loads
     * rebuild entities from the rows.
     */
    public void clear() {
        accoutEntityDaoConfig.clearIdentityScope();
        contentEntityDaoConfig.clearIdentityScope();
        phoneEntityDaoConfig.clearIdentityScope();
        pushKeyEntityDaoConfig.clearIdentityScope();
    }

    public AccoutEntityDao getAccoutEntityDao() {
        return accoutEntityDao;
    }

    public ContentEntityDao getContentEntityDao() {
        return contentEntityDao;
    }

    public PhoneEntityDao getPhoneEntityDao() {
        return phoneEntityDao;
    }

    public PushKeyEntityDao getPushKeyEntityDao() {
        return pushKeyEntityDao;
    }

}
