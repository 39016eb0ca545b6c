/*
 * Reads and writes call records in the PHONE_ENTITY table through greenDAO, with most queries
 * limited to the account saved under the onRegistrationOk name, whose user name goes into each
 * row's account name column. getInstance hands out one shared helper and refreshes its session and
 * DAO from MyApp.APP on every call. Writes first pass the record through PhoneUtils.findPhoneName,
 * then set times and the account name before insertOrReplace. savePhone,
 * loadAllGroupByOrderTime(entity) and deleteAllByOrderTime work together: rows that share an order
 * time form one group. Every method returns without effect, or with null, while the DAO is null.
 */
package com.solsara.box.kunshi.db.helper;

import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.DaoMaster;
import com.solsara.box.kunshi.db.DaoSession;
import com.solsara.box.kunshi.db.PhoneEntity;
import com.solsara.box.kunshi.db.PhoneEntityDao;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.util.PhoneUtils;
import com.solsara.box.kunshi.utils.LogcatHelper;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * PHONE_ENTITY data operation
 */
public class DbPhoneHelper {

    public static DaoMaster mDaoMaster;
    private static DbPhoneHelper instance;
    private DaoSession mPhoneDaoSession;

    private PhoneEntityDao dao;

    private DbPhoneHelper() {

    }

    /**
     * get DbPhoneHelper instance
     *
     * @return DbPhoneHelper instance
     */
    public static DbPhoneHelper getInstance() {
        if (instance == null) {
            instance = new DbPhoneHelper();
        }

        // Reassigned on every call, not only the first, so the helper always works on the session
        // MyApp currently holds.
        instance.mPhoneDaoSession = MyApp.APP.getDaoSession();
        instance.dao = instance.mPhoneDaoSession.getPhoneEntityDao();
        return instance;
    }

    /**
     * Always sets a fresh create time and the current account's user name. With no id set,
     * insertOrReplace adds a row; with an id, it overwrites that row. Unlike savePhone, it leaves
     * the order time as the passed record has it.
     */
    public void save(PhoneEntity phoneEntity) {

        if (dao == null)
            return;
        PhoneEntity phoneE = PhoneUtils.findPhoneName(phoneEntity);
        phoneE.setCreateTime(System.currentTimeMillis());
        AccoutEntity userEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        phoneE.setAccountName(userEntity.getUserName());
        dao.insertOrReplace(phoneE);
    }

    public void savePhone(PhoneEntity phoneEntity) {
        if (dao == null)
            return;
        // Non-null only when the account's newest row has the same number and type, which lets the
        // new row join that row's order-time group.
        PhoneEntity oldPhoneEntity = getInstance().loadEntity(phoneEntity);
        PhoneEntity phoneE = PhoneUtils.findPhoneName(phoneEntity);
        AccoutEntity userEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        phoneE.setAccountName(userEntity.getUserName());
        long time = System.currentTimeMillis();
        // The window is measured from the previous row's create time, not its order time, so
        // repeats chain. Calls at minutes 0, 8 and 16 all share minute 0's order time, since each
        // comes 480,000 ms (under 600,000) after the one before. A call at minute 27 starts a new
        // group.
        if (oldPhoneEntity != null) {
            LogcatHelper.e("DbPhoneHelper", "==0=:" + oldPhoneEntity.getCreateTime() + ":" + oldPhoneEntity.getOrderTime() + ":" + (time - oldPhoneEntity.getOrderTime()) + ":" + time);
            // a repeat of the latest record within ten minutes keeps its order time
            if (time - oldPhoneEntity.getCreateTime() < 10 * 60 * 1000) {
                LogcatHelper.e("DbPhoneHelper", "==1=:" + (time - oldPhoneEntity.getOrderTime()) + ":" + time);
                time = oldPhoneEntity.getOrderTime();
            }
        }
        phoneE.setOrderTime(time);
        // Create time is always the save moment, so this row becomes the newest one that
        // loadEntity compares the next call against.
        phoneE.setCreateTime(System.currentTimeMillis());
        dao.insertOrReplace(phoneE);
    }

    /**
     * save or update a phone record
     *
     * @param phoneEntity
     */
    public void saveOrUpdate(PhoneEntity phoneEntity) {
        if (dao == null)
            return;
        PhoneEntity phoneE = PhoneUtils.findPhoneName(phoneEntity);
        // Only a row with the same id under the current account counts. Its create and start times
        // are kept, so an update does not move the record in the create-time order. With a null id
        // or no match, the record is saved as passed.
        PhoneEntity mPhoneEntity = loadPhoneEntity(phoneE.getId());
        if (mPhoneEntity != null) {
            phoneE.setId(mPhoneEntity.getId());
            phoneE.setCreateTime(mPhoneEntity.getCreateTime());
            phoneE.setStartTime(mPhoneEntity.getStartTime());
        }
        dao.insertOrReplace(phoneE);
    }

    public void del(long id) {

        if (dao == null)
            return;
        // Matches on _id alone, so the row is removed whichever account owns it.
        String where = " WHERE _id = '" + id + "'";
        dao.getDatabase().execSQL("DELETE FROM PHONE_ENTITY" + where);
    }

    /**
     * delete phone book byid
     *
     * @param id
     */
    public void delete(Long id) {

        if (dao == null)
            return;
        // Removes the row with this key, whatever account it belongs to.
        dao.deleteByKey(id);
    }

    /**
     * delete all phone records
     */
    public void deleteAll() {

        if (dao == null)
            return;
        // Clears the table for every account; deleteAllByUeser is the per-account form.
        dao.deleteAll();
    }

    /**
     * Deletes the rows of the current account (ACCOUNT_NAME holds its user name).
     */
    public void deleteAllByUeser() {

        if (dao == null)
            return;
        AccoutEntity userEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        String where = " WHERE ACCOUNT_NAME = ?";
        dao.getDatabase().execSQL("DELETE FROM PHONE_ENTITY" + where, new Object[]{userEntity.getUserName()});

    }

    public void deleteAllByOrderTime(Long orderTime) {

        if (dao == null)
            return;
        // Removes a whole group that savePhone linked by order time, across all accounts. A null
        // orderTime yields ORDER_TIME = null, which matches no row in SQL.
        String where = " WHERE ORDER_TIME = " + orderTime;
        dao.getDatabase().execSQL("DELETE FROM PHONE_ENTITY" + where);
    }



    /**
     * load all phone records of the current account
     *
     * @return phone record list
     */
    public List<PhoneEntity> loadAll() {

        if (dao == null)
            return null;
        QueryBuilder<PhoneEntity> qb = dao.queryBuilder();

        AccoutEntity userEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        qb.where(PhoneEntityDao.Properties.AccountName.eq(userEntity.getUserName()));

        qb.orderDesc(PhoneEntityDao.Properties.CreateTime);
        List<PhoneEntity> list = qb.list();

        // An empty result comes back as null rather than an empty list, so callers must check for
        // null; the other list loaders here do the same.
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }


    /**
     * load all phone records with the order time of the given record
     *
     * @return phone record list
     */
    public List<PhoneEntity> loadAllGroupByOrderTime(PhoneEntity entity) {

        if (dao == null)
            return null;
        QueryBuilder<PhoneEntity> qb = dao.queryBuilder();

        // Not limited to the current account; newest created first.
        qb.where(PhoneEntityDao.Properties.OrderTime.eq(entity.getOrderTime()));
        qb.orderDesc(PhoneEntityDao.Properties.CreateTime);
        List<PhoneEntity> list = qb.list();

        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }


    /**
     * load all phone records
     *
     * @return phone record list
     */
    public List<PhoneEntity> loadAllGroupByOrderTime() {

        if (dao == null)
            return null;
        QueryBuilder<PhoneEntity> qb = dao.queryBuilder();
        // No grouping or account filter is applied here: every row comes back, newest created
        // first.
        qb.orderDesc(PhoneEntityDao.Properties.CreateTime);
        List<PhoneEntity> list = qb.list();

        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }



    /**
     * load the latest record of the current account if it has the same number and type
     *
     * @param phoneEntity phone record
     * @return phone record
     */
    public PhoneEntity loadEntity(PhoneEntity phoneEntity) {
        if (dao == null) {
            return null;
        }
        QueryBuilder<PhoneEntity> qb = dao.queryBuilder();

        AccoutEntity userEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        // limit(1) with descending create time makes unique() return the account's single newest
        // row, or null.
        qb.where(PhoneEntityDao.Properties.AccountName.eq(userEntity.getUserName())).limit(1).orderDesc(PhoneEntityDao.Properties.CreateTime);
        PhoneEntity latest = qb.unique();
        if (latest != null) {
            // Both number and type must be equal; otherwise the result is null, even if an older
            // row of the account matches.
            if (latest.getPhoneNum().equals(phoneEntity.getPhoneNum()) && latest.getType().equals(phoneEntity.getType())) {
                return latest;
            }
        }
        return null;
    }

    /**
     * load phone record by id for the current account
     *
     * @param id
     * @return phone record
     */
    public PhoneEntity loadPhoneEntity(Long id) {
        // Returns null when the id is null (not saved yet), not found or of another account.
        PhoneEntity found = null;
        if (dao == null || id == null) {
            return found;
        }
        QueryBuilder<PhoneEntity> qb = dao.queryBuilder();
        AccoutEntity userEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        qb.where(PhoneEntityDao.Properties.Id.eq(id), PhoneEntityDao.Properties.AccountName.eq(userEntity.getUserName()));

        // Id is the key, so at most one row is expected, and the first is taken.
        List<PhoneEntity> foundList = qb.list();
        if (foundList != null && foundList.size() > 0) {
            found = foundList.get(0);
            return found;
        }
        return found;
    }

    /**
     * update phone book
     *
     * @param phoneEntity
     */
    public void update(PhoneEntity phoneEntity) {

        if (dao == null)
            return;

        PhoneEntity phoneE = PhoneUtils.findPhoneName(phoneEntity);
        DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        // The lookup is limited to the current account, so a record of another account is written
        // back without a new create time.
        PhoneEntity mPhoneEntity = loadPhoneEntity(phoneE.getId());

        if (mPhoneEntity != null) {
           phoneE.setCreateTime(System.currentTimeMillis());
           // The account name is taken from the stored row's user name. When no row is found, the
           // record is written as findPhoneName returned it.
           phoneE.setAccountName(mPhoneEntity.getUserName());
        }
        dao.insertOrReplace(phoneE);
    }
}
