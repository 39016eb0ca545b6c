/*
 * Wraps the ContentEntity DAO for the phone-book table. It offers insert-or-replace and delete by
 * phone key, clearing the table, and three reads. getInstance keeps one shared helper and on each
 * call refreshes its session and DAO from MyApp.APP. loadAll returns entities through greenDAO,
 * while both loadByContactId overloads run raw SQL and copy columns into fresh ContentEntity
 * objects. Every read returns null instead of an empty list when nothing matches.
 */
package com.solsara.box.kunshi.db.helper;

import android.database.Cursor;

import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.db.ContentEntity;
import com.solsara.box.kunshi.db.ContentEntityDao;
import com.solsara.box.kunshi.db.DaoMaster;
import com.solsara.box.kunshi.db.DaoSession;
import com.solsara.box.kunshi.utils.LogcatHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DbContentHelper {
    private static DbContentHelper instance;
    public static DaoMaster mDaoMaster;
    private DaoSession mPhoneDaoSession;
    private ContentEntityDao dao;

    private DbContentHelper() {
    }

    public static DbContentHelper getInstance() {
        if (instance == null) {
            instance = new DbContentHelper();
        }

        instance.mPhoneDaoSession = MyApp.APP.getDaoSession();

        instance.dao = instance.mPhoneDaoSession.getContentEntityDao();
        return instance;
    }

    /**
     * 如果存在则取代
     *
     * @param contentEntity
     */
    public void save(ContentEntity contentEntity) {
        if (dao != null) {
            // Phone is the primary key, so saving an entity whose phone already exists replaces
            // that row instead of failing.
            dao.insertOrReplace(contentEntity);
        }
    }

    public void delete(String id) {
        if (dao != null) {
            // The id here is the phone string, the table's primary key.
            dao.deleteByKey(id);
        }
    }

    public void deleteAll() {
        if (dao != null) {
            dao.deleteAll();
        }
    }

    public List<ContentEntity> loadAll() {
        if (dao == null) {
            return null;
        }
        List<ContentEntity> alllist;
        QueryBuilder<ContentEntity> qb = dao.queryBuilder();
        alllist = qb.list();
        // No rows is reported as null, not as an empty list.
        if (alllist == null || alllist.size() <= 0) {
            return null;
        }
        return alllist;
    }

    public List<ContentEntity> loadByContactId() {
        if (dao == null) {
            return null;
        }
        Cursor cursor = null;
        List<ContentEntity> mlist = null;
        // DISTINCT over name, photoid and contactid collapses a contact's several phone rows into
        // one entry when those three values agree. For example, contact 7 stored with two phones
        // and the same name and photo yields one entity. The aliases are what getColumnIndex looks
        // up below.
        String mSql = "SELECT DISTINCT " + ContentEntityDao.Properties.Name.columnName + " cname," +
                ContentEntityDao.Properties.Photoid.columnName + " cphotoid," +
                ContentEntityDao.Properties.Contactid.columnName + " ccontactid" +
                " FROM  " + ContentEntityDao.TABLENAME;

        LogcatHelper.e("APPLICATION_KS", mSql);
        // The SQL has no placeholders, so the selection arguments are null.
        cursor = dao.getDatabase().rawQuery(mSql, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    mlist = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        ContentEntity mContentEntity = new ContentEntity();
                        String name = cursor.getString(cursor.getColumnIndex("cname"));
                        long photoid = cursor.getLong(cursor.getColumnIndex("cphotoid"));
                        long contactid = cursor.getLong(cursor.getColumnIndex("ccontactid"));

                        // Only contact id, photo id and name are copied. Phone and namePinyin are
                        // not read, so their setters are never called here.
                        mContentEntity.setContactid(contactid);
                        mContentEntity.setPhotoid(photoid);
                        mContentEntity.setName(name);
                        mlist.add(mContentEntity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on every path, including the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return mlist;
    }

    public List<ContentEntity> loadByContactId(long mContactid) {
        if (dao == null) {
            return null;
        }
        Cursor cursor = null;
        List<ContentEntity> mlist = null;

        // Unlike the no-argument overload, this selects every row for the contact without
        // DISTINCT, including phone and pinyin. A contact with three numbers yields three
        // entities.
        String mSql = "SELECT  " + ContentEntityDao.Properties.Name.columnName + " cname," +
                ContentEntityDao.Properties.Photoid.columnName + " cphotoid," +
                ContentEntityDao.Properties.Contactid.columnName + " ccontactid," +
                ContentEntityDao.Properties.Phone.columnName + " cphone ," +
                ContentEntityDao.Properties.NamePinyin.columnName + " cnamepinyin" +
                " FROM  " + ContentEntityDao.TABLENAME + " where contactid=" + mContactid;

        LogcatHelper.e("APPLICATION_KS", mSql);
        cursor = dao.getDatabase().rawQuery(mSql, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    // Returning inside the try still runs the finally block, so the cursor is
                    // closed even when no rows match.
                    return null;
                }

                mlist = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ContentEntity mContentEntity = new ContentEntity();
                    String name = cursor.getString(cursor.getColumnIndex("cname"));
                    long photoid = cursor.getLong(cursor.getColumnIndex("cphotoid"));
                    long contactid = cursor.getLong(cursor.getColumnIndex("ccontactid"));
                    String phone = cursor.getString(cursor.getColumnIndex("cphone"));
                    String namepinyin = cursor.getString(cursor.getColumnIndex("cnamepinyin"));

                    mContentEntity.setContactid(contactid);
                    mContentEntity.setPhotoid(photoid);
                    mContentEntity.setName(name);
                    mContentEntity.setPhone(phone);
                    mContentEntity.setNamePinyin(namepinyin);
                    mlist.add(mContentEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mlist;
    }

}
