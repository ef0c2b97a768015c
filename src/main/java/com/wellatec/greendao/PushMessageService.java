/*
 * Opens the aplus-db database once per process and runs queries and writes on its PushMessage
 * table. getService builds the single instance on its first call, using the application context.
 * Both list methods go through query(), which filters by user and a set of message types and sorts
 * by descending id. The count method builds its own filter on a single type.
 */
package com.wellatec.greendao;

import android.content.Context;

import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/** The stored push messages of the device's database, newest first. */
public class PushMessageService {

    private static final String DB_NAME = "aplus-db";
    private static PushMessageService instance;

    private final DaoSession daoSession;
    private final PushMessageDao messageDao;

    private PushMessageService(Context context) {
        // getWritableDatabase opens the database, creating it if needed, on the thread of the
        // first getService call.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        messageDao = daoSession.getPushMessageDao();
    }

    public static synchronized PushMessageService getService(Context context) {
        if (instance == null) {
            // Only the application context is passed on, so the process-wide instance holds no
            // activity.
            instance = new PushMessageService(context.getApplicationContext());
        }
        return instance;
    }

    private QueryBuilder<PushMessage> query(String userId, String[] types) {
        QueryBuilder<PushMessage> qb = messageDao.queryBuilder()
                .where(PushMessageDao.Properties.UserId.eq(userId),
                        PushMessageDao.Properties.MessageType.in((Object[]) types));
        // Highest id first, so when ids are auto-assigned the most recently inserted message comes
        // first.
        return qb.orderDesc(PushMessageDao.Properties.Id);
    }

    /** The user's messages of the given types. */
    public List<PushMessage> getAllMessage(String userId, String[] types) {
        return query(userId, types).list();
    }

    /** The user's read (or unread) messages of the given types. */
    public List<PushMessage> getAllMessage(boolean isRead, String userId, String[] types) {
        // Adds the read-state condition to the user and type conditions; greenDAO joins successive
        // where conditions with AND.
        return query(userId, types).where(PushMessageDao.Properties.IsRead.eq(isRead)).list();
    }

    public long getAllMessageCount(boolean isRead, String userId, String type) {
        // Filters on a single type with eq, unlike the list queries, which take an array and use
        // in.
        return messageDao.queryBuilder()
                .where(PushMessageDao.Properties.UserId.eq(userId),
                        PushMessageDao.Properties.MessageType.eq(type),
                        PushMessageDao.Properties.IsRead.eq(isRead))
                .count();
    }

    /** Stores the message (under its own id when it has one); returns its row id. */
    public long insert(PushMessage message) {
        return messageDao.insert(message);
    }

    public void deleteMessage(PushMessage message) {
        messageDao.delete(message);
    }
}
