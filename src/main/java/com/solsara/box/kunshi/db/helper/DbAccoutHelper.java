/*
 * Wraps the account DAO with save, lookup and delete helpers keyed by the KEY column. getInstance
 * lazily creates one shared helper and, on every call, refreshes its session and DAO from
 * MyApp.APP, so MyApp.APP must be set before first use. Lookups by key sort by CreateTime
 * descending, so loadAccoutEntity returns the newest row. saveOrUpdate and update reuse that row's
 * entity or id so that saving overwrites it rather than adding another row.
 */
package com.solsara.box.kunshi.db.helper;

import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.AccoutEntityDao;
import com.solsara.box.kunshi.db.DaoMaster;
import com.solsara.box.kunshi.db.DaoSession;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DbAccoutHelper {
    private static DbAccoutHelper instance;
    public static DaoMaster mDaoMaster;
    private DaoSession mAccoutDaoSession;
    private AccoutEntityDao dao;

    private DbAccoutHelper() {
    }

    public static DbAccoutHelper getInstance() {
        if (instance == null) {
            instance = new DbAccoutHelper();
        }

        // Reassigned on every call, so the helper always uses MyApp.APP's current session even
        // after the first creation.
        instance.mAccoutDaoSession = MyApp.APP.getDaoSession();

        instance.dao = instance.mAccoutDaoSession.getAccoutEntityDao();
        return instance;
    }

    /**
     * The new entity is given no id here. greenDAO's save inserts or updates depending on whether
     * the entity has a key, and nothing checks for an existing row with the same key.
     */
    public void save(String url, String name, String password, String key) {
        if (dao != null) {
            AccoutEntity accoutEntity = new AccoutEntity();
            accoutEntity.setBaseUrl(url);
            accoutEntity.setUserName(name);
            accoutEntity.setPassWord(password);
            accoutEntity.setKey(key);
            accoutEntity.setCreateTime(System.currentTimeMillis());
            dao.save(accoutEntity);
        }
    }

    // 更新或添加
    public void saveOrUpdate(AccoutEntity accoutEntity) {
        if (dao != null) {
            AccoutEntity mAccoutEntity = loadAccoutEntity(accoutEntity.getKey());
            if (mAccoutEntity != null) {
                // Copying the existing row's id makes save overwrite that row. The caller's
                // createTime is kept as given, and updateTime is stamped only in this branch.
                accoutEntity.setId(mAccoutEntity.getId());
                accoutEntity.setUpdateTime(System.currentTimeMillis());
            }
            dao.save(accoutEntity);
        }
    }

    public void del(String key) {
        if (dao != null) {
            String sql = " WHERE KEY  = ?";
            // The key is bound as a parameter, and every row with that KEY is deleted, not just
            // the newest.
            dao.getDatabase().execSQL("DELETE FROM " + "ACCOUT_ENTITY" + sql, new Object[]{key});
        }
    }

    public List<AccoutEntity> loadAll(String key) {
        if (dao == null) {
            return null;
        }
        QueryBuilder<AccoutEntity> qb = dao.queryBuilder();
        qb.where(AccoutEntityDao.Properties.Key.eq(key)).orderDesc(AccoutEntityDao.Properties.CreateTime);
        List<AccoutEntity> list = qb.list();
        // An empty result returns null rather than an empty list, so callers must check for null.
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list;
    }

    public AccoutEntity loadAccoutEntity(String key) {
        if (dao == null) {
            return null;
        }
        QueryBuilder<AccoutEntity> qb = dao.queryBuilder();
        // Same query as loadAll, but only the first element is kept, which is the row with the
        // largest CreateTime.
        qb.where(AccoutEntityDao.Properties.Key.eq(key)).orderDesc(AccoutEntityDao.Properties.CreateTime);
        List<AccoutEntity> list = qb.list();
        AccoutEntity mAccoutEntity = null;
        if (list != null && list.size() > 0) {
            mAccoutEntity = list.get(0);
        }
        return mAccoutEntity;
    }

    public void deleteAccoutEntity() {
        if (dao != null) {
            dao.deleteAll();
        }
    }

    public void update(String url, String name, String password, String key) {
        if (dao == null) {
            return;
        }
        AccoutEntity mAccoutEntity = loadAccoutEntity(key);
        // createTime is set only for a new entity. An existing row keeps its original createTime,
        // while updateTime below is stamped on both paths.
        if (mAccoutEntity == null) {
            mAccoutEntity = new AccoutEntity();
            mAccoutEntity.setCreateTime(System.currentTimeMillis());
        }

        mAccoutEntity.setBaseUrl(url);
        mAccoutEntity.setUserName(name);
        mAccoutEntity.setPassWord(password);
        mAccoutEntity.setKey(key);
        mAccoutEntity.setUpdateTime(System.currentTimeMillis());
        dao.save(mAccoutEntity);
    }
}
