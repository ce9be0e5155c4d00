package com.dorviza.main.datamodel;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Part points to one WallEntry through wallEntryId. It owns many PartNames, matched on
 * PartNames.partId equal to this id.
 */
public class Part {

    private Long id;
    private Boolean editing;
    private String period;
    private String screen;
    private Long wallEntryId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PartDao myDao;

    private WallEntry wallEntry;
    /**
     * This holds the key that wallEntry was loaded for. If it differs from wallEntryId, the next
     * getWallEntry call loads the entry again.
     */
    private Long wallEntry__resolvedKey;

    /**
     * A null value means the list has not been queried yet, or has been reset.
     */
    private List<PartNames> partnames;


    public Part() {
    }

    public Part(Long id) {
        this.id = id;
    }

    public Part(Long id, Boolean editing, String period, String screen, Long wallEntryId) {
        this.id = id;
        this.editing = editing;
        this.period = period;
        this.screen = screen;
        this.wallEntryId = wallEntryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null, so delete, update and refresh
        // throw.
        myDao = daoSession != null ? daoSession.getPartDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getEditing() {
        return editing;
    }

    public void setEditing(Boolean editing) {
        this.editing = editing;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public Long getWallEntryId() {
        return wallEntryId;
    }

    public void setWallEntryId(Long wallEntryId) {
        this.wallEntryId = wallEntryId;
    }

    /** To-one relationship, resolved on first access. */
    public WallEntry getWallEntry() {
        Long __key = this.wallEntryId;
        // With a null wallEntryId the resolved key stays null, so every call goes back to load.
        if (wallEntry__resolvedKey == null || !wallEntry__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WallEntryDao targetDao = daoSession.getWallEntryDao();
            WallEntry wallEntryNew = targetDao.load(__key);
            // The load runs outside the lock. The lock only keeps wallEntry and its resolved key
            // changing together.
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
            // The foreign key and resolved key are updated in memory only, so getWallEntry will
            // not reload. Call update() to persist the new link.
            wallEntryId = wallEntry == null ? null : wallEntry.getId();
            wallEntry__resolvedKey = wallEntryId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PartNames> getPartnames() {
        if (partnames == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartNamesDao targetDao = daoSession.getPartNamesDao();
            List<PartNames> partnamesNew = targetDao._queryPart_Partnames(id);
            synchronized (this) {
                // This second check keeps the first list stored if another thread filled it during
                // the query.
                if(partnames == null) {
                    partnames = partnamesNew;
                }
            }
        }
        return partnames;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPartnames() {
        partnames = null;
    }

    /** Convenient call for {@link PartDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link PartDao#update(Object)}. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link PartDao#refresh(Object)}. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

}
