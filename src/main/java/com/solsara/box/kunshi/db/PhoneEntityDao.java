/*
 * Maps PhoneEntity to the PHONE_ENTITY table. createTable defines ten columns and Properties names
 * them with ordinals 0 to 9. The two bindValues methods write an entity into statement slots 1 to
 * 10, and the two readEntity methods read cursor columns offset+0 to offset+9. These four places
 * must keep the same column order. After an insert, updateKeyAfterInsert copies the row id into
 * the entity; getKey and hasKey then use that id to tell stored records from new ones.
 */
package com.solsara.box.kunshi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PHONE_ENTITY".
*/
public class PhoneEntityDao extends AbstractDao<PhoneEntity, Long> {

    /**
     * The same table name is spelled out again, quoted, in createTable and dropTable.
     */
    public static final String TABLENAME = "PHONE_ENTITY";

    /**
     * Properties of entity PhoneEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow the column order in createTable and the cursor offsets in readEntity.
         * Id, ordinal 0, is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal n is cursor offset n in readEntity and bind slot n+1 in bindValues. For example,
         * PhoneNum, ordinal 1, is read at offset+1 and bound at slot 2.
         */
        public final static Property PhoneNum = new Property(1, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property AccountName = new Property(3, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        /**
         * The Long time properties pair with INTEGER columns, and the String ones with TEXT
         * columns.
         */
        public final static Property CreateTime = new Property(5, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property OrderTime = new Property(6, Long.class, "orderTime", false, "ORDER_TIME");
        public final static Property StartTime = new Property(7, Long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(8, Long.class, "endTime", false, "END_TIME");
        /**
         * CallTime is a String stored as TEXT, unlike the Long time columns before it.
         */
        public final static Property CallTime = new Property(9, String.class, "callTime", false, "CALL_TIME");
    }


    public PhoneEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoMaster registers this class, and the DaoSession uses the config that DaoMaster puts in
     * daoConfigMap for it.
     */
    public PhoneEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // failing. DaoMaster.OpenHelper.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // One row per call. USER_NAME is the contact's name, ACCOUNT_NAME the owning login.
        db.execSQL("CREATE TABLE " + constraint + "\"PHONE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHONE_NUM\" TEXT," + // 1: phoneNum
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"ACCOUNT_NAME\" TEXT," + // 3: accountName
                "\"TYPE\" TEXT," + // 4: type
                "\"CREATE_TIME\" INTEGER," + // 5: createTime
                "\"ORDER_TIME\" INTEGER," + // 6: orderTime
                "\"START_TIME\" INTEGER," + // 7: startTime
                "\"END_TIME\" INTEGER," + // 8: endTime
                "\"CALL_TIME\" TEXT);"); // 9: callTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error. DevOpenHelper.onUpgrade passes
        // true, then recreates the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHONE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PhoneEntity entity) {
        // Bindings are cleared first so a null field leaves its column NULL instead of a value
        // bound for an earlier entity. A null id lets SQLite assign the next row id.
        stmt.clearBindings();
 
        // Statement slots count from 1, so _id, column ordinal 0, binds at slot 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // An unset phone number is stored as NULL, not as an empty string.
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(2, phoneNum);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(4, accountName);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
 
        Long orderTime = entity.getOrderTime();
        if (orderTime != null) {
            stmt.bindLong(7, orderTime);
        }
 
        // startTime is null for calls that never connected, so queries filtering on START_TIME
        // must allow for NULL.
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(8, startTime);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(9, endTime);
        }
 
        String callTime = entity.getCallTime();
        if (callTime != null) {
            // Slot 10 is CALL_TIME, the last of the ten columns. Adding a column means adding slot
            // 11 here and in the other bindValues.
            stmt.bindString(10, callTime);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for Android's SQLiteStatement. Any column
     * change must be made in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PhoneEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(2, phoneNum);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(4, accountName);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
 
        Long orderTime = entity.getOrderTime();
        if (orderTime != null) {
            stmt.bindLong(7, orderTime);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(8, startTime);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(9, endTime);
        }
 
        String callTime = entity.getCallTime();
        if (callTime != null) {
            stmt.bindString(10, callTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id. A NULL id gives null rather than the 0 that Cursor.getLong returns for
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PhoneEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so rows whose columns
        // come after other columns still read correctly. For example, with offset 10, _id is read
        // from column 10.
        PhoneEntity entity = new PhoneEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phoneNum
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // accountName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // createTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // orderTime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // startTime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // endTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // callTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PhoneEntity entity, int offset) {
        // Refills an existing object in place with the same offsets as the constructor form,
        // overwriting every field, including those that read as NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhoneNum(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccountName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setOrderTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setStartTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setEndTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCallTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PhoneEntity entity, long rowId) {
        // The new row id is written back, so saving the same object again updates its row
        // instead of inserting another one.
        entity.setId(rowId);
        // rowId can serve as the primary key because an INTEGER PRIMARY KEY column such as _id is
        // SQLite's rowid.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PhoneEntity entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PhoneEntity entity) {
        // Unlike getKey, this dereferences the entity directly, so a null entity throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets stored records be updated in place by their _id, not only inserted.
        return true;
    }
    
}
