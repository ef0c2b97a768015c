/*
 * Entity for a stored push message, linked to one More row by moreId. Once __setDaoSession
 * attaches it to a DaoSession, getMore loads the linked row lazily through MoreDao and caches it,
 * and delete, update and refresh go through PushMessageDao. Before that, each of these throws
 * DaoException. Getters and setters hold the message fields, and serialization skips the transient
 * session and DAO.
 */
package com.wellatec.greendao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class PushMessage implements Serializable {

    private Long id;
    private String alertMessage;
    private String userId;
    private String sound;
    private String messageType;
    private String extend0;
    private String extend1;
    /**
     * Starts false, but the full constructor assigns its argument as given, so it can end up null.
     */
    private Boolean isRead = false;
    private String messageTime;
    /**
     * Primitive, so an unset link is 0 rather than null.
     */
    private long moreId;
    private String commuity;
    private String loginDate;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PushMessageDao myDao;

    private More more;
    /**
     * The moreId that the cached more was loaded for; null until the first resolve or setMore.
     */
    private Long more__resolvedKey;


    public PushMessage() {
    }

    public PushMessage(Long id) {
        this.id = id;
    }

    /**
     * extend0, extend1, commuity and loginDate are not set here and stay null.
     */
    public PushMessage(Long id, String alertMessage, String userId, String sound, String messageType, Boolean isRead, String messageTime, long moreId) {
        this.id = id;
        this.alertMessage = alertMessage;
        this.userId = userId;
        this.sound = sound;
        this.messageType = messageType;
        this.isRead = isRead;
        this.messageTime = messageTime;
        this.moreId = moreId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, detaching the entity.
        myDao = daoSession != null ? daoSession.getPushMessageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String auntId) {
        this.userId = auntId;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getExtend0() {
        return extend0;
    }

    public void setExtend0(String extend0) {
        this.extend0 = extend0;
    }

    public String getExtend1() {
        return extend1;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public long getMoreId() {
        return moreId;
    }

    public void setMoreId(long moreId) {
        this.moreId = moreId;
    }

    /** To-one relationship, resolved on first access. */
    public More getMore() {
        long __key = this.moreId;
        // Reloads only when nothing is cached or moreId has changed. For example, after resolving
        // for 5 and calling setMoreId(7), the next call loads 7, while repeated calls with 5
        // return the cache without a query. A load that returns null is cached too.
        if (more__resolvedKey == null || !more__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MoreDao targetDao = daoSession.getMoreDao();
            More moreNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only keeps more and its key written as a
            // pair.
            synchronized (this) {
                more = moreNew;
            	more__resolvedKey = __key;
            }
        }
        return more;
    }

    public void setMore(More more) {
        // The link is required, so null is rejected instead of clearing moreId.
        if (more == null) {
            throw new DaoException("To-one property 'moreId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.more = more;
            // Copies the target's id into moreId and marks it resolved, so the next getMore
            // returns this object without a load.
            moreId = more.getId();
            more__resolvedKey = moreId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public String getCommuity() {
        return commuity;
    }

    public void setCommuity(String commuity) {
        this.commuity = commuity;
    }

    public String getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(String loginDate) {
        this.loginDate = loginDate;
    }
}
