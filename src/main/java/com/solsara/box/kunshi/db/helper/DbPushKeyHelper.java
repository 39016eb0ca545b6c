/*
 * Keeps push keys in the PUSH_KEY_ENTITY table through greenDAO. save stamps each entry with its
 * creation time in milliseconds and as a yyyyMMdd day string, and the delete methods remove rows
 * by key, by that day string or by age. The loaders return the entries for a key newest first.
 * getInstance refreshes the session and DAO from MyApp.APP on every call, and each method does
 * nothing, or returns null, while the DAO is null.
 */
package com.solsara.box.kunshi.db.helper;

import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.db.DaoMaster;
import com.solsara.box.kunshi.db.DaoSession;
import com.solsara.box.kunshi.db.PushKeyEntity;
import com.solsara.box.kunshi.db.PushKeyEntityDao;
import com.solsara.box.kunshi.utils.LogcatHelper;
import com.solsara.box.kunshi.utils.MyDate;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * PUSH_KEY_ENTITY data operation
 */
public class DbPushKeyHelper {

    public static DaoMaster mDaoMaster;
    private static DbPushKeyHelper instance;
    private DaoSession mPushKeyDaoSession;

    private PushKeyEntityDao dao;

    private DbPushKeyHelper() {

    }

    /**
     * get DbPushKeyHelper instance
     *
     * @return DbPushKeyHelper instance
     */
    public static DbPushKeyHelper getInstance() {
        if (instance == null) {
            instance = new DbPushKeyHelper();
        }

        instance.mPushKeyDaoSession = MyApp.APP.getDaoSession();
        instance.dao = instance.mPushKeyDaoSession.getPushKeyEntityDao();
        return instance;
    }

    public void save(PushKeyEntity pushKey) {

        if (dao == null) {
            return;
        }
        pushKey.setCreateTime(System.currentTimeMillis());
        // delCreateDay matches this string exactly, so its argument must use the same yyyyMMdd
        // form.
        String createDay = MyDate.dateToString(new Date(System.currentTimeMillis()), MyDate.EnumDateFmt.yyyyMMdd);
        pushKey.setCreateDay(createDay);
        // greenDAO's save inserts when the entity has no key yet and updates the existing row
        // otherwise.
        dao.save(pushKey);
    }


    public void del(String key) {
        if (dao == null) {
            return;
        }
        String where = " WHERE KEY  = ?";
        // The key is bound as a parameter, so the value is compared literally.
        dao.getDatabase().execSQL("DELETE FROM PUSH_KEY_ENTITY" + where, new Object[]{key});
    }


    public void delCreateDay(String date) {
        if (dao == null) {
            return;
        }
        String where = " WHERE CREATE_DAY  = ?";
        dao.getDatabase().execSQL("DELETE FROM PUSH_KEY_ENTITY" + where, new Object[]{date});
    }


    public void delCreateTime() {
        if (dao == null) {
            return;
        }
        // Rows created before the moment MyDate.getLastDate returns are removed; that cutoff is
        // logged first.
        long date = MyDate.getLastDate();
        LogcatHelper.e("APPLICATION_KS", "date[" + date + "]");
        String where = " WHERE CREATE_TIME  < " + date;
        dao.getDatabase().execSQL("DELETE FROM PUSH_KEY_ENTITY" + where);
    }


    /**
     * load all push keys with the given key
     *
     * @return push key list
     */
    public List<PushKeyEntity> loadAll(String key) {

        if (dao == null)
            return null;
        QueryBuilder<PushKeyEntity> qb = dao.queryBuilder();

        qb.where(PushKeyEntityDao.Properties.Key.eq(key)).orderDesc(PushKeyEntityDao.Properties.CreateTime);
        List<PushKeyEntity> list = qb.list();

        // An empty result is returned as null, not as an empty list.
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * load the latest push key with the given key
     *
     * @param key
     * @return push key
     */
    public PushKeyEntity loadPushKeyEntity(String key) {
        PushKeyEntity pushKey = null;
        if (dao == null) {
            return pushKey;
        }
        QueryBuilder<PushKeyEntity> qb = dao.queryBuilder();

        // Same query as loadAll; the first element is the newest entry, and the method returns
        // null when no entry has this key.
        qb.where(PushKeyEntityDao.Properties.Key.eq(key)).orderDesc(PushKeyEntityDao.Properties.CreateTime);

        List<PushKeyEntity> pushKeyList = qb.list();
        if (pushKeyList != null && pushKeyList.size() > 0) {
            pushKey = pushKeyList.get(0);
            return pushKey;
        }
        return pushKey;
    }


}
