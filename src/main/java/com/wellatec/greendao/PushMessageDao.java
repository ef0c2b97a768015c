/*
 * Maps PushMessage entities to the PUSH_MESSAGE table through greenDAO's AbstractDao. The
 * Properties indexes, the CREATE TABLE column order, the 1-based bind positions in bindValues and
 * the offsets in readEntity all describe the same twelve columns in the same order, so adding or
 * moving a column means changing all four together. Nullable strings and the nullable Boolean are
 * left unbound on write and read back as null. moreId is a primitive stored NOT NULL. attachEntity
 * hands each entity AbstractDao attaches the session given to the two-argument constructor.
 */
package com.wellatec.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table PUSH_MESSAGE. */
public class PushMessageDao extends AbstractDao<PushMessage, Long> {

    public static final String TABLENAME = "PUSH_MESSAGE";

    /** Properties of entity PushMessage; can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AlertMessage = new Property(1, String.class, "alertMessage", false, "ALERT_MESSAGE");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Sound = new Property(3, String.class, "sound", false, "SOUND");
        public final static Property MessageType = new Property(4, String.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property Extend0 = new Property(5, String.class, "extend0", false, "EXTEND0");
        public final static Property Extend1 = new Property(6, String.class, "extend1", false, "EXTEND1");
        public final static Property IsRead = new Property(7, Boolean.class, "isRead", false, "IS_READ");
        public final static Property MessageTime = new Property(8, String.class, "messageTime", false, "MESSAGE_TIME");
        /**
         * A primitive long, so it can never be null, which matches MORE_ID INTEGER NOT NULL.
         */
        public final static Property MoreId = new Property(9, long.class, "moreId", false, "MORE_ID");
        public final static Property Commuity = new Property(10, String.class, "commuity", false, "COMMUITY");
        public final static Property LoginDate = new Property(11, String.class, "loginDate", false, "LOGIN_DATE");
    }

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then gives entities a
     * null session.
     */
    private DaoSession daoSession;

    public PushMessageDao(DaoConfig config) {
        super(config);
    }

    public PushMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"ALERT_MESSAGE\" TEXT," +
                "\"USER_ID\" TEXT," +
                "\"SOUND\" TEXT," +
                "\"MESSAGE_TYPE\" TEXT," +
                "\"EXTEND0\" TEXT," +
                "\"EXTEND1\" TEXT," +
                "\"IS_READ\" INTEGER," +
                "\"MESSAGE_TIME\" TEXT," +
                "\"MORE_ID\" INTEGER NOT NULL ," +
                "\"COMMUITY\" TEXT," +
                "\"LOGIN_DATE\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MESSAGE\"");
    }

    /**
     * Skipping null leaves the parameter unbound after clearBindings, which SQLite stores as NULL.
     */
    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PushMessage entity) {
        // Clears values from any earlier use of the statement, so each skipped slot below really
        // is NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getAlertMessage());
        bindString(stmt, 3, entity.getUserId());
        bindString(stmt, 4, entity.getSound());
        bindString(stmt, 5, entity.getMessageType());
        bindString(stmt, 6, entity.getExtend0());
        bindString(stmt, 7, entity.getExtend1());
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // The Boolean is stored as 1 or 0 in the INTEGER IS_READ column; null stays NULL.
            stmt.bindLong(8, isRead ? 1L : 0L);
        }
        bindString(stmt, 9, entity.getMessageTime());
        // Always bound because MORE_ID is NOT NULL.
        stmt.bindLong(10, entity.getMoreId());
        bindString(stmt, 11, entity.getCommuity());
        bindString(stmt, 12, entity.getLoginDate());
    }

    @Override
    protected void attachEntity(PushMessage entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected PushMessage readEntity(Cursor cursor, int offset) {
        PushMessage entity = new PushMessage();
        // Delegates to the three-argument overload so both read paths fill the fields the same
        // way.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Returns null for a NULL column, keeping absent strings distinct from stored text.
     */
    private static String string(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected void readEntity(Cursor cursor, PushMessage entity, int offset) {
        // offset is where this entity's first column sits in the cursor row, and the others follow
        // at offset + 1 to offset + 11, e.g. with offset 0, IS_READ is read from column 7.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setAlertMessage(string(cursor, offset + 1));
        entity.setUserId(string(cursor, offset + 2));
        entity.setSound(string(cursor, offset + 3));
        entity.setMessageType(string(cursor, offset + 4));
        entity.setExtend0(string(cursor, offset + 5));
        entity.setExtend1(string(cursor, offset + 6));
        // Any non-zero stored value reads as true, 0 as false, and NULL as null.
        entity.setIsRead(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setMessageTime(string(cursor, offset + 8));
        // No null check is made because the column is NOT NULL.
        entity.setMoreId(cursor.getLong(offset + 9));
        entity.setCommuity(string(cursor, offset + 10));
        entity.setLoginDate(string(cursor, offset + 11));
    }

    @Override
    protected Long updateKeyAfterInsert(PushMessage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PushMessage entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
