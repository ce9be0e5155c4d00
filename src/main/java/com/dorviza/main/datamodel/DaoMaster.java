/*
 * Connects the SQLite schema to the app's greenDAO data access objects. Static helpers create or
 * drop the table of each of 21 entity DAOs, and the constructor registers the same DAO classes so
 * the base class can build a configuration map keyed by DAO class. newSession hands that map to a
 * DaoSession. OpenHelper builds the tables when Android first creates the database file.
 * DevOpenHelper answers a version bump by dropping and rebuilding every table, so stored rows are
 * lost. The three lists must stay in step: an entity left out of one list breaks table setup or
 * session creation.
 */
package com.dorviza.main.datamodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to AbstractDaoMaster and to SQLiteOpenHelper. Raising it makes Android call
     * onUpgrade on any device whose database file carries an older number; with DevOpenHelper that
     * wipes all data.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true each CREATE gains IF NOT EXISTS, so running it again on a
        // populated database is harmless. With false, as onCreate passes, SQLite raises an error
        // if a table already exists.
        WallEntryDao.createTable(db, ifNotExists);
        HeightDao.createTable(db, ifNotExists);
        TreatmentDao.createTable(db, ifNotExists);
        TreatmentFrequencyDao.createTable(db, ifNotExists);
        TreatmentTakenDao.createTable(db, ifNotExists);
        TreatmentTestDao.createTable(db, ifNotExists);
        TestDao.createTable(db, ifNotExists);
        WeightDao.createTable(db, ifNotExists);
        VaccineDao.createTable(db, ifNotExists);
        PartDao.createTable(db, ifNotExists);
        PartNamesDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        MedicalReportDao.createTable(db, ifNotExists);
        ProfileMedicalDao.createTable(db, ifNotExists);
        ProfileMedicalDiseaseDao.createTable(db, ifNotExists);
        ProfileMedicalGeneticDao.createTable(db, ifNotExists);
        ProfileMedicalGoalDao.createTable(db, ifNotExists);
        ProfileMedicalPartDao.createTable(db, ifNotExists);
        RelativesDao.createTable(db, ifNotExists);
        TreatmentListDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true each DROP gains IF EXISTS, so a missing table is skipped instead of
        // raising an error.
        WallEntryDao.dropTable(db, ifExists);
        HeightDao.dropTable(db, ifExists);
        TreatmentDao.dropTable(db, ifExists);
        TreatmentFrequencyDao.dropTable(db, ifExists);
        TreatmentTakenDao.dropTable(db, ifExists);
        TreatmentTestDao.dropTable(db, ifExists);
        TestDao.dropTable(db, ifExists);
        WeightDao.dropTable(db, ifExists);
        VaccineDao.dropTable(db, ifExists);
        PartDao.dropTable(db, ifExists);
        PartNamesDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        MedicalReportDao.dropTable(db, ifExists);
        ProfileMedicalDao.dropTable(db, ifExists);
        ProfileMedicalDiseaseDao.dropTable(db, ifExists);
        ProfileMedicalGeneticDao.dropTable(db, ifExists);
        ProfileMedicalGoalDao.dropTable(db, ifExists);
        ProfileMedicalPartDao.dropTable(db, ifExists);
        RelativesDao.dropTable(db, ifExists);
        TreatmentListDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }
    
    /**
     * registerDaoClass builds one DaoConfig per class and stores it in daoConfigMap. A DAO left
     * out here makes the matching daoConfigMap.get in the DaoSession constructor return null, and
     * its clone() call then throws NullPointerException.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(WallEntryDao.class);
        registerDaoClass(HeightDao.class);
        registerDaoClass(TreatmentDao.class);
        registerDaoClass(TreatmentFrequencyDao.class);
        registerDaoClass(TreatmentTakenDao.class);
        registerDaoClass(TreatmentTestDao.class);
        registerDaoClass(TestDao.class);
        registerDaoClass(WeightDao.class);
        registerDaoClass(VaccineDao.class);
        registerDaoClass(PartDao.class);
        registerDaoClass(PartNamesDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(MedicalReportDao.class);
        registerDaoClass(ProfileMedicalDao.class);
        registerDaoClass(ProfileMedicalDiseaseDao.class);
        registerDaoClass(ProfileMedicalGeneticDao.class);
        registerDaoClass(ProfileMedicalGoalDao.class);
        registerDaoClass(ProfileMedicalPartDao.class);
        registerDaoClass(RelativesDao.class);
        registerDaoClass(TreatmentListDao.class);
        registerDaoClass(UserDao.class);
    }
    
    /**
     * Session scope caches entities by key, so two loads of the same row within one session return
     * the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Every session shares the master's config map, but the DaoSession constructor clones each
     * entry before applying the chosen scope type.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(SQLiteDatabase, boolean)} in {@link #onCreate(SQLiteDatabase)} 
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * Android compares SCHEMA_VERSION with the version stored in the file and calls onCreate
         * or onUpgrade to match. The class stays abstract because onUpgrade is not implemented
         * here.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate only runs for a brand-new database, so no table can exist yet and false is
            // enough.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // For example, with a stored version of 1 and SCHEMA_VERSION raised to 2,
            // onUpgrade(db, 1, 2) drops all 21 tables and onCreate recreates them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
