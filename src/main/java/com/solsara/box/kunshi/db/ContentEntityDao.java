/*
 * Maps ContentEntity objects to the CONTENT_ENTITY SQLite table through greenDAO, using the phone
 * string as the primary key. createTable and dropTable manage the schema. bindValues writes an
 * entity's five fields into statement parameters 1 to 5. readKey and readEntity read them back
 * from cursor columns offset+0 through offset+4, in the same order as the Properties ordinals.
 * Because the key is the phone text rather than a row id, updateKeyAfterInsert returns the phone
 * unchanged and hasKey depends only on the phone being non-null.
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
 * DAO for table "CONTENT_ENTITY".
*/
public class ContentEntityDao extends AbstractDao<ContentEntity, String> {

    public static final String TABLENAME = "CONTENT_ENTITY";

    /**
     * Properties of entity ContentEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal, and it must match the cursor
         * offsets and bind positions below. The fourth argument is true only for Phone, which
         * marks it as the primary key.
         */
        public final static Property NamePinyin = new Property(0, String.class, "namePinyin", false, "NAME_PINYIN");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Phone = new Property(2, String.class, "phone", true, "PHONE");
        public final static Property Photoid = new Property(3, Long.class, "photoid", false, "PHOTOID");
        public final static Property Contactid = new Property(4, Long.class, "contactid", false, "CONTACTID");
    }


    public ContentEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ContentEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the table and to all three indexes, so calling with true
        // on an existing schema creates nothing and fails on nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PHONE is TEXT PRIMARY KEY NOT NULL. Two entities with the same phone therefore map to
        // one row, and an entity with a null phone cannot be inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTENT_ENTITY\" (" + //
                "\"NAME_PINYIN\" TEXT," + // 0: namePinyin
                "\"NAME\" TEXT," + // 1: name
                "\"PHONE\" TEXT PRIMARY KEY NOT NULL ," + // 2: phone
                "\"PHOTOID\" INTEGER," + // 3: photoid
                "\"CONTACTID\" INTEGER);"); // 4: contactid
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ENTITY_NAME_PINYIN ON CONTENT_ENTITY" +
                " (\"NAME_PINYIN\" ASC);");
        // Indexes on NAME_PINYIN, NAME and CONTACTID support sorting or filtering by those
        // columns. The contact-id lookups in DbContentHelper filter on CONTACTID.
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ENTITY_NAME ON CONTENT_ENTITY" +
                " (\"NAME\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ENTITY_CONTACTID ON CONTENT_ENTITY" +
                " (\"CONTACTID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTENT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContentEntity entity) {
        // Statements are reused across entities, so bindings are cleared first. A null field is
        // then simply left unbound and is written as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        String namePinyin = entity.getNamePinyin();
        if (namePinyin != null) {
            stmt.bindString(1, namePinyin);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        Long photoid = entity.getPhotoid();
        if (photoid != null) {
            stmt.bindLong(4, photoid);
        }
 
        Long contactid = entity.getContactid();
        if (contactid != null) {
            stmt.bindLong(5, contactid);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement. Both
     * overloads must keep the same parameter order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContentEntity entity) {
        stmt.clearBindings();
 
        String namePinyin = entity.getNamePinyin();
        if (namePinyin != null) {
            stmt.bindString(1, namePinyin);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        Long photoid = entity.getPhotoid();
        if (photoid != null) {
            stmt.bindLong(4, photoid);
        }
 
        Long contactid = entity.getContactid();
        if (contactid != null) {
            stmt.bindLong(5, contactid);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the third column, phone, so it is read at offset + 2. For example, with
        // offset 0 it reads column 2.
        return cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public ContentEntity readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first, so a NULL photoid or contactid becomes a null Long
        // rather than 0.
        ContentEntity entity = new ContentEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // namePinyin
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // photoid
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // contactid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContentEntity entity, int offset) {
        entity.setNamePinyin(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhotoid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setContactid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ContentEntity entity, long rowId) {
        // The SQLite row id is ignored because the key is the phone string the entity already
        // carries.
        return entity.getPhone();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ContentEntity entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getPhone() : null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ContentEntity entity) {
        // Unlike getKey, this dereferences the entity, so passing null throws
        // NullPointerException.
        return entity.getPhone() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this table as well as insert them.
        return true;
    }
    
}
