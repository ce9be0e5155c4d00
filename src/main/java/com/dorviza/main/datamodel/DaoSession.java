/*
 * Gathers one DAO per entity type for a single unit of work over a shared SQLiteDatabase. The
 * constructor clones each DaoConfig from the master's map and gives the clone an identity scope of
 * the requested type. It then builds each DAO around its clone, with a back reference to this
 * session. Last, it registers each DAO under its entity class so the base class's generic calls
 * can find it. Entities such as Part receive this session through __setDaoSession, which lets
 * their lazy relation getters reach sibling DAOs. clear() empties the per-type caches and leaves
 * the database untouched.
 */
package com.dorviza.main.datamodel;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each config is a private clone, so this session's identity scopes hold objects separate from
     * those of any other session built from the same master.
     */
    private final DaoConfig wallEntryDaoConfig;
    private final DaoConfig heightDaoConfig;
    private final DaoConfig treatmentDaoConfig;
    private final DaoConfig treatmentFrequencyDaoConfig;
    private final DaoConfig treatmentTakenDaoConfig;
    private final DaoConfig treatmentTestDaoConfig;
    private final DaoConfig testDaoConfig;
    private final DaoConfig weightDaoConfig;
    private final DaoConfig vaccineDaoConfig;
    private final DaoConfig partDaoConfig;
    private final DaoConfig partNamesDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig medicalReportDaoConfig;
    private final DaoConfig profileMedicalDaoConfig;
    private final DaoConfig profileMedicalDiseaseDaoConfig;
    private final DaoConfig profileMedicalGeneticDaoConfig;
    private final DaoConfig profileMedicalGoalDaoConfig;
    private final DaoConfig profileMedicalPartDaoConfig;
    private final DaoConfig relativesDaoConfig;
    private final DaoConfig treatmentListDaoConfig;
    private final DaoConfig userDaoConfig;

    /**
     * Built once per session and handed out unchanged by the getters below, so every caller in a
     * session shares one DAO, and one cache, per type.
     */
    private final WallEntryDao wallEntryDao;
    private final HeightDao heightDao;
    private final TreatmentDao treatmentDao;
    private final TreatmentFrequencyDao treatmentFrequencyDao;
    private final TreatmentTakenDao treatmentTakenDao;
    private final TreatmentTestDao treatmentTestDao;
    private final TestDao testDao;
    private final WeightDao weightDao;
    private final VaccineDao vaccineDao;
    private final PartDao partDao;
    private final PartNamesDao partNamesDao;
    private final ContactDao contactDao;
    private final MedicalReportDao medicalReportDao;
    private final ProfileMedicalDao profileMedicalDao;
    private final ProfileMedicalDiseaseDao profileMedicalDiseaseDao;
    private final ProfileMedicalGeneticDao profileMedicalGeneticDao;
    private final ProfileMedicalGoalDao profileMedicalGoalDao;
    private final ProfileMedicalPartDao profileMedicalPartDao;
    private final RelativesDao relativesDao;
    private final TreatmentListDao treatmentListDao;
    private final UserDao userDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Stores the database that every DAO in this session reads and writes.
        super(db);

        // initIdentityScope changes the config it is called on, so the clone keeps this session's
        // scope off the master's shared entry. A DAO class missing from the map makes get return
        // null and clone() throw here.
        wallEntryDaoConfig = daoConfigMap.get(WallEntryDao.class).clone();
        // With IdentityScopeType.Session, loading the row with key 5 twice yields the same
        // WallEntry object instead of two copies.
        wallEntryDaoConfig.initIdentityScope(type);

        heightDaoConfig = daoConfigMap.get(HeightDao.class).clone();
        heightDaoConfig.initIdentityScope(type);

        treatmentDaoConfig = daoConfigMap.get(TreatmentDao.class).clone();
        treatmentDaoConfig.initIdentityScope(type);

        treatmentFrequencyDaoConfig = daoConfigMap.get(TreatmentFrequencyDao.class).clone();
        treatmentFrequencyDaoConfig.initIdentityScope(type);

        treatmentTakenDaoConfig = daoConfigMap.get(TreatmentTakenDao.class).clone();
        treatmentTakenDaoConfig.initIdentityScope(type);

        treatmentTestDaoConfig = daoConfigMap.get(TreatmentTestDao.class).clone();
        treatmentTestDaoConfig.initIdentityScope(type);

        testDaoConfig = daoConfigMap.get(TestDao.class).clone();
        testDaoConfig.initIdentityScope(type);

        weightDaoConfig = daoConfigMap.get(WeightDao.class).clone();
        weightDaoConfig.initIdentityScope(type);

        vaccineDaoConfig = daoConfigMap.get(VaccineDao.class).clone();
        vaccineDaoConfig.initIdentityScope(type);

        partDaoConfig = daoConfigMap.get(PartDao.class).clone();
        partDaoConfig.initIdentityScope(type);

        partNamesDaoConfig = daoConfigMap.get(PartNamesDao.class).clone();
        partNamesDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        medicalReportDaoConfig = daoConfigMap.get(MedicalReportDao.class).clone();
        medicalReportDaoConfig.initIdentityScope(type);

        profileMedicalDaoConfig = daoConfigMap.get(ProfileMedicalDao.class).clone();
        profileMedicalDaoConfig.initIdentityScope(type);

        profileMedicalDiseaseDaoConfig = daoConfigMap.get(ProfileMedicalDiseaseDao.class).clone();
        profileMedicalDiseaseDaoConfig.initIdentityScope(type);

        profileMedicalGeneticDaoConfig = daoConfigMap.get(ProfileMedicalGeneticDao.class).clone();
        profileMedicalGeneticDaoConfig.initIdentityScope(type);

        profileMedicalGoalDaoConfig = daoConfigMap.get(ProfileMedicalGoalDao.class).clone();
        profileMedicalGoalDaoConfig.initIdentityScope(type);

        profileMedicalPartDaoConfig = daoConfigMap.get(ProfileMedicalPartDao.class).clone();
        profileMedicalPartDaoConfig.initIdentityScope(type);

        relativesDaoConfig = daoConfigMap.get(RelativesDao.class).clone();
        relativesDaoConfig.initIdentityScope(type);

        treatmentListDaoConfig = daoConfigMap.get(TreatmentListDao.class).clone();
        treatmentListDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs have their scopes set. Passing this lets a DAO
        // attach the session to the entities it loads, which Part's relation getters depend on.
        wallEntryDao = new WallEntryDao(wallEntryDaoConfig, this);
        heightDao = new HeightDao(heightDaoConfig, this);
        treatmentDao = new TreatmentDao(treatmentDaoConfig, this);
        treatmentFrequencyDao = new TreatmentFrequencyDao(treatmentFrequencyDaoConfig, this);
        treatmentTakenDao = new TreatmentTakenDao(treatmentTakenDaoConfig, this);
        treatmentTestDao = new TreatmentTestDao(treatmentTestDaoConfig, this);
        testDao = new TestDao(testDaoConfig, this);
        weightDao = new WeightDao(weightDaoConfig, this);
        vaccineDao = new VaccineDao(vaccineDaoConfig, this);
        partDao = new PartDao(partDaoConfig, this);
        partNamesDao = new PartNamesDao(partNamesDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        medicalReportDao = new MedicalReportDao(medicalReportDaoConfig, this);
        profileMedicalDao = new ProfileMedicalDao(profileMedicalDaoConfig, this);
        profileMedicalDiseaseDao = new ProfileMedicalDiseaseDao(profileMedicalDiseaseDaoConfig, this);
        profileMedicalGeneticDao = new ProfileMedicalGeneticDao(profileMedicalGeneticDaoConfig, this);
        profileMedicalGoalDao = new ProfileMedicalGoalDao(profileMedicalGoalDaoConfig, this);
        profileMedicalPartDao = new ProfileMedicalPartDao(profileMedicalPartDaoConfig, this);
        relativesDao = new RelativesDao(relativesDaoConfig, this);
        treatmentListDao = new TreatmentListDao(treatmentListDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Maps each entity class to its DAO. AbstractDaoSession's generic methods, such as
        // insert(entity), pick the DAO by the entity's class, so an entity type left unregistered
        // fails at those calls.
        registerDao(WallEntry.class, wallEntryDao);
        registerDao(Height.class, heightDao);
        registerDao(Treatment.class, treatmentDao);
        registerDao(TreatmentFrequency.class, treatmentFrequencyDao);
        registerDao(TreatmentTaken.class, treatmentTakenDao);
        registerDao(TreatmentTest.class, treatmentTestDao);
        registerDao(Test.class, testDao);
        registerDao(Weight.class, weightDao);
        registerDao(Vaccine.class, vaccineDao);
        registerDao(Part.class, partDao);
        registerDao(PartNames.class, partNamesDao);
        registerDao(Contact.class, contactDao);
        registerDao(MedicalReport.class, medicalReportDao);
        registerDao(ProfileMedical.class, profileMedicalDao);
        registerDao(ProfileMedicalDisease.class, profileMedicalDiseaseDao);
        registerDao(ProfileMedicalGenetic.class, profileMedicalGeneticDao);
        registerDao(ProfileMedicalGoal.class, profileMedicalGoalDao);
        registerDao(ProfileMedicalPart.class, profileMedicalPartDao);
        registerDao(Relatives.class, relativesDao);
        registerDao(TreatmentList.class, treatmentListDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * Drops every cached entity from the 21 identity scopes, so the next load of any key reads the
     * row again. Objects callers still hold are not changed but are no longer what future loads
     * return.
     */
    public void clear() {
        wallEntryDaoConfig.getIdentityScope().clear();
        heightDaoConfig.getIdentityScope().clear();
        treatmentDaoConfig.getIdentityScope().clear();
        treatmentFrequencyDaoConfig.getIdentityScope().clear();
        treatmentTakenDaoConfig.getIdentityScope().clear();
        treatmentTestDaoConfig.getIdentityScope().clear();
        testDaoConfig.getIdentityScope().clear();
        weightDaoConfig.getIdentityScope().clear();
        vaccineDaoConfig.getIdentityScope().clear();
        partDaoConfig.getIdentityScope().clear();
        partNamesDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        medicalReportDaoConfig.getIdentityScope().clear();
        profileMedicalDaoConfig.getIdentityScope().clear();
        profileMedicalDiseaseDaoConfig.getIdentityScope().clear();
        profileMedicalGeneticDaoConfig.getIdentityScope().clear();
        profileMedicalGoalDaoConfig.getIdentityScope().clear();
        profileMedicalPartDaoConfig.getIdentityScope().clear();
        relativesDaoConfig.getIdentityScope().clear();
        treatmentListDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
    }

    public WallEntryDao getWallEntryDao() {
        return wallEntryDao;
    }

    public HeightDao getHeightDao() {
        return heightDao;
    }

    public TreatmentDao getTreatmentDao() {
        return treatmentDao;
    }

    public TreatmentFrequencyDao getTreatmentFrequencyDao() {
        return treatmentFrequencyDao;
    }

    public TreatmentTakenDao getTreatmentTakenDao() {
        return treatmentTakenDao;
    }

    public TreatmentTestDao getTreatmentTestDao() {
        return treatmentTestDao;
    }

    public TestDao getTestDao() {
        return testDao;
    }

    public WeightDao getWeightDao() {
        return weightDao;
    }

    public VaccineDao getVaccineDao() {
        return vaccineDao;
    }

    /**
     * Part.__setDaoSession stores this DAO so that the entity's delete, update and refresh calls
     * go through it.
     */
    public PartDao getPartDao() {
        return partDao;
    }

    /**
     * Part.getPartnames uses this DAO's _queryPart_Partnames with the Part's id to fill its
     * to-many list.
     */
    public PartNamesDao getPartNamesDao() {
        return partNamesDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public MedicalReportDao getMedicalReportDao() {
        return medicalReportDao;
    }

    public ProfileMedicalDao getProfileMedicalDao() {
        return profileMedicalDao;
    }

    public ProfileMedicalDiseaseDao getProfileMedicalDiseaseDao() {
        return profileMedicalDiseaseDao;
    }

    public ProfileMedicalGeneticDao getProfileMedicalGeneticDao() {
        return profileMedicalGeneticDao;
    }

    public ProfileMedicalGoalDao getProfileMedicalGoalDao() {
        return profileMedicalGoalDao;
    }

    public ProfileMedicalPartDao getProfileMedicalPartDao() {
        return profileMedicalPartDao;
    }

    public RelativesDao getRelativesDao() {
        return relativesDao;
    }

    public TreatmentListDao getTreatmentListDao() {
        return treatmentListDao;
    }

    /**
     * Like the other getters, returns the instance built in the constructor, so repeated calls
     * yield the same DAO and share its cache.
     */
    public UserDao getUserDao() {
        return userDao;
    }

}
