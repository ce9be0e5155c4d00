package com.dorviza.main.datamodel;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * This is the object representation of the "Treatment" SQLite table.
 * It stores all the information of a Treatment made by the user.
 *
 */
public class Treatment {

    private Long id;
    private String name;
    private String family;
    private Boolean biologic;
    private java.util.Date beginDate;
    private java.util.Date endDate;

    /** alreadyTaken:
     * <ul>
     * <li><code>null</code> if not mark or unknown yet</li>
     * <li><code>true</code> already taken</li>
     * <li><code>false</code> NOT taken</li>
     * </ul>
     */
    private Boolean alreadyTaken;

    private String dosage;
    private String frequencyPeriod;
    private String frequencyPerDay;
    private Boolean notifications;
    private String comment;
    private Long wallEntryId;

    /** Used to resolve relations */
    /** Used to create relations */
    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    private transient TreatmentDao myDao;
    private WallEntry wallEntry;
    /**
     * The wallEntryId value that wallEntry was last loaded or set for. Null means nothing is
     * resolved yet.
     */
    private Long wallEntry__resolvedKey;

    /**
     * Null means not loaded yet. getTreatmentTakenList fills it and resetTreatmentTakenList clears
     * it.
     */
    private List<TreatmentTaken> treatmentTakenList;

    public Treatment() {
    }

    public Treatment(Long id) {
        this.id = id;
    }

    public Treatment(Long id, String name, String family, Boolean biologic, java.util.Date beginDate, java.util.Date endDate, Boolean alreadyTaken, String dosage, String frequencyPeriod, String frequencyPerDay, Boolean notifications, String comment, Long wallEntryId) {
        this.id = id;
        this.name = name;
        this.family = family;
        this.biologic = biologic;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.alreadyTaken = alreadyTaken;
        this.dosage = dosage;
        this.frequencyPeriod = frequencyPeriod;
        this.frequencyPerDay = frequencyPerDay;
        this.notifications = notifications;
        this.comment = comment;
        this.wallEntryId = wallEntryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null too.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTreatmentDao() : null;
    }

    /**
     * Get the field id.
     * @return the parameter id
     */
    public Long getId() {
        return id;
    }

    /**
     * Set the field id.
     * @param id the parameter id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Get the field name.
     * @return the parameter name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the field name.
     * @param name the parameter name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the field family.
     * @return the parameter family
     */
    public String getFamily() {
        return family;
    }

    /**
     * Set the field family.
     * @param family the parameter family
     */
    public void setFamily(String family) {
        this.family = family;
    }

    /**
     * Get the field biologic.
     * @return the parameter biologic
     */
    public Boolean getBiologic() {
        return biologic;
    }

    /**
     * Set the field biologic.
     * @param biologic the parameter biologic
     */
    public void setBiologic(Boolean biologic) {
        this.biologic = biologic;
    }

    /**
     * Get the field beginDate.
     * @return the parameter beginDate
     */
    public java.util.Date getBeginDate() {
        return beginDate;
    }

    /**
     * Set the field beginDate.
     * @param beginDate the parameter beginDate
     */
    public void setBeginDate(java.util.Date beginDate) {
        this.beginDate = beginDate;
    }

    /**
     * Get the field endDate.
     * @return the parameter endDate
     */
    public java.util.Date getEndDate() {
        return endDate;
    }

    /**
     * Set the field endDate.
     * @param endDate the parameter endDate
     */
    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Get the field alreadyTaken.
     * <ul>
     * <li><code>null</code> if not mark or unknown yet</li>
     * <li><code>true</code> already taken</li>
     * <li><code>false</code> NOT taken</li>
     * </ul>
     * @return the parameter alreadyTaken
     */
    public Boolean getAlreadyTaken() {
        return alreadyTaken;
    }

    /**
     * Set the field alreadyTaken.
     * <ul>
     * <li><code>null</code> if not mark or unknown yet</li>
     * <li><code>true</code> already taken</li>
     * <li><code>false</code> NOT taken</li>
     * </ul>
     * @param alreadyTaken the parameter alreadyTaken
     */
    public void setAlreadyTaken(Boolean alreadyTaken) {
        this.alreadyTaken = alreadyTaken;
    }

    /**
     * Get the field dosage.
     * @return the parameter dosage
     */
    public String getDosage() {
        return dosage;
    }

    /**
     * Set the field dosage.
     * @param dosage the parameter dosage
     */
    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    /**
     * Get the field frequencyPeriod.
     * @return the parameter frequencyPeriod
     */
    public String getFrequencyPeriod() {
        return frequencyPeriod;
    }

    /**
     * Set the field frequencyPeriod.
     * @param frequencyPeriod the parameter frequencyPeriod
     */
    public void setFrequencyPeriod(String frequencyPeriod) {
        this.frequencyPeriod = frequencyPeriod;
    }

    /**
     * Get the field frequencyPerDay.
     * @return the parameter frequencyPerDay
     */
    public String getFrequencyPerDay() {
        return frequencyPerDay;
    }

    /**
     * Set the field frequencyPerDay.
     * @param frequencyPerDay the parameter frequencyPerDay
     */
    public void setFrequencyPerDay(String frequencyPerDay) {
        this.frequencyPerDay = frequencyPerDay;
    }

    /**
     * Get the field notifications.
     * @return the parameter notifications
     */
    public Boolean getNotifications() {
        return notifications;
    }

    /**
     * Set the field notifications.
     * @param notifications the parameter notifications
     */
    public void setNotifications(Boolean notifications) {
        this.notifications = notifications;
    }

    /**
     * Get the field comment.
     * @return the parameter comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Set the field comment.
     * @param comment the parameter comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Get the field wallEntryId.
     * @return the parameter wallEntryId
     */
    public Long getWallEntryId() {
        return wallEntryId;
    }

    /**
     * Set the field wallEntryId.
     * @param wallEntryId the parameter wallEntryId
     */
    public void setWallEntryId(Long wallEntryId) {
        this.wallEntryId = wallEntryId;
    }

    /** To-one relationship, resolved on first access. */
    public WallEntry getWallEntry() {
        // Reloads whenever wallEntryId differs from the key last resolved, so changing wallEntryId
        // takes effect on the next call. A null wallEntryId never counts as resolved, so every
        // call goes back to the DAO.
        Long __key = this.wallEntryId;
        if (wallEntry__resolvedKey == null || !wallEntry__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WallEntryDao targetDao = daoSession.getWallEntryDao();
            // The load runs outside the lock. Only the paired update of wallEntry and its key is
            // synchronized, so the two fields are never seen half-updated.
            WallEntry wallEntryNew = targetDao.load(__key);
            synchronized (this) {
                wallEntry = wallEntryNew;
            	wallEntry__resolvedKey = __key;
            }
        }
        return wallEntry;
    }

    public void setWallEntry(WallEntry wallEntry) {
        synchronized (this) {
            this.wallEntry = wallEntry;
            // Keeps the id column and the resolved key in step with the object, so the next
            // getWallEntry returns it without a query. A null argument clears wallEntryId as well.
            wallEntryId = wallEntry == null ? null : wallEntry.getId();
            wallEntry__resolvedKey = wallEntryId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TreatmentTaken> getTreatmentTakenList() {
        // The query runs outside the lock, so two threads may both query. Only the first result is
        // kept, and every caller then shares that list.
        if (treatmentTakenList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TreatmentTakenDao targetDao = daoSession.getTreatmentTakenDao();
            // The id is unboxed into a long parameter, so calling this on an entity whose id is
            // still null throws NullPointerException.
            List<TreatmentTaken> treatmentTakenListNew = targetDao._queryTreatment_TreatmentTakenList(id);
            synchronized (this) {
                if(treatmentTakenList == null) {
                    treatmentTakenList = treatmentTakenListNew;
                }
            }
        }
        return treatmentTakenList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTreatmentTakenList() {
        // The cached list does not track later inserts or deletes of TreatmentTaken rows. Call
        // this to see them.
        treatmentTakenList = null;
    }

    /**
     * Convenient method to delete the current object.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient method to update the current object.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

     /**
     * Convenient method to refresh the current object.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
