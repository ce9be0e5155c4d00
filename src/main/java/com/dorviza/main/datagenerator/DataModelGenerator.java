/*
 * Describes the app's database model with the greenDAO generator library and writes the generated
 * entity and DAO classes into ../app/src/main/java/ under the package com.dorviza.main.datamodel.
 * main creates one schema and lets each add method register its entities on it. Only then does it
 * call generateAll, so every entity must be added before that last call. Relations are declared
 * only inside addEntityWithRelationship, because linking two entities needs both Entity objects at
 * hand. The other add methods each define a single table with an id and plain columns.
 */
package com.dorviza.main.datagenerator;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;
import de.greenrobot.daogenerator.ToMany;

public class DataModelGenerator {

    public static void main(String args[]) throws Exception{
        // The first argument is the schema version written into the generated code; the second is
        // the Java package of the generated classes.
        Schema schema = new Schema(1, "com.dorviza.main.datamodel");

        addEntityWithRelationship(schema);
        addContact(schema);
        addMedicalReport(schema);
        addProfileMedical(schema);
        addProfileMedicalDisease(schema);
        addProfileMedicalGenetic(schema);
        addProfileMedicalGoal(schema);
        addProfileMedicalPart(schema);
        addRelatives(schema);
        addTreatmentList(schema);
        addUser(schema);

        // The output path is relative to the working directory, so the program has to be run from
        // a directory where ../app/src/main/java/ is the app's source root.
        new DaoGenerator().generateAll(schema, "../app/src/main/java/");
    }

    /**
     * WallEntry is the hub: Height, Treatment, Weight, Vaccine and Part each get a long
     * wallEntryId column with a to-one link back to it, while Test is reached from WallEntry
     * through a to-many list. A relation can only name an entity that has already been added, so
     * each block adds its table first and its links after.
     */
    private static void addEntityWithRelationship(Schema schema) {

        //WallEntry table
        Entity wallEntry = schema.addEntity("WallEntry");
        // Only WallEntry, Test, Vaccine and PartNames set a table name; the other entities keep
        // the name greenDAO derives from the entity name.
        wallEntry.setTableName("WALLENTRY");
        // addIdProperty adds the long primary key id; every entity in this schema starts with one.
        wallEntry.addIdProperty();
        wallEntry.addStringProperty("comment");
        wallEntry.addDateProperty("date");
        wallEntry.addStringProperty("type");
        wallEntry.implementsSerializable();

        //Height table
        Entity height = schema.addEntity("Height");
        height.addIdProperty();
        height.addIntProperty("height");
        // The foreign key is a plain long column; addToOne then gives Height a generated getter
        // and setter for the WallEntry whose id that column holds. Without the column the relation
        // has nothing to join on.
        Property wallEntryIdFromHeight = height.addLongProperty("wallEntryId").getProperty();
        height.addToOne(wallEntry, wallEntryIdFromHeight);

        //Treatment table
        Entity treatment = schema.addEntity("Treatment");
        treatment.addIdProperty();
        treatment.addStringProperty("name");
        treatment.addStringProperty("family");
        treatment.addBooleanProperty("biologic");
        treatment.addDateProperty("beginDate");
        treatment.addDateProperty("endDate");
        treatment.addBooleanProperty("alreadyTaken");
        treatment.addStringProperty("dosage");
        treatment.addStringProperty("frequencyPeriod");
        treatment.addStringProperty("frequencyPerDay");
        treatment.addBooleanProperty("notifications");
        treatment.addStringProperty("comment");
        Property wallEntryIdFromTreatment = treatment.addLongProperty("wallEntryId").getProperty();
        treatment.addToOne(wallEntry, wallEntryIdFromTreatment);

        //TreatmentFrequencies table
        Entity treatmentFrequency = schema.addEntity("TreatmentFrequency");
        treatmentFrequency.addIdProperty();
        treatmentFrequency.addIntProperty("hour");
        treatmentFrequency.addIntProperty("min");
        Property treatmentIdFromTreatmentFrequency = treatmentFrequency.addLongProperty("treatmentId").getProperty();
        // Each TreatmentFrequency points to one Treatment, but Treatment gets no list of its
        // frequencies, so they have to be queried by treatmentId.
        treatmentFrequency.addToOne(treatment, treatmentIdFromTreatmentFrequency);

        //TreatmentTakens table
        Entity treatmentTaken = schema.addEntity("TreatmentTaken");
        treatmentTaken.addIdProperty();
        treatmentTaken.addDateProperty("date");
        treatmentTaken.addBooleanProperty("taken");
        // Unlike the to-one keys above, this key is notNull and the relation is declared from the
        // Treatment side: Treatment gets a list of its TreatmentTaken rows, loaded by treatmentId,
        // and every taken row needs a treatment id.
        Property treatmentIdForTreatmentTaken = treatmentTaken.addLongProperty("treatmentId").notNull().getProperty();
        treatment.addToMany(treatmentTaken, treatmentIdForTreatmentTaken);

        //TreatmentTests table
        Entity treatmentTest = schema.addEntity("TreatmentTest");
        treatmentTest.addIdProperty();
        treatmentTest.addDateProperty("date");
        treatmentTest.addStringProperty("name");
        treatmentTest.addStringProperty("result");
        Property treatmentIdFromTreatmentTest = treatmentTest.addLongProperty("treatmentId").getProperty();
        // Tests of a treatment are linked like frequencies: a to-one from TreatmentTest, with no
        // list on Treatment.
        treatmentTest.addToOne(treatment, treatmentIdFromTreatmentTest);

        //Test table
        Entity test = schema.addEntity("Test");
        test.setTableName("TEST");
        test.addIdProperty();
        test.addDateProperty("testDate");
        test.addStringProperty("testName");
        test.addStringProperty("testQuantiferon");
        test.addStringProperty("testResult");
        test.implementsSerializable();
        // Keep sections make greenDAO leave marked regions of the generated Test class untouched
        // on regeneration, so custom code placed there survives.
        test.setHasKeepSections(true);
        // Same pattern as TreatmentTaken: a required wallEntryId, with WallEntry holding the list
        // of its Tests.
        Property wallEntryIdForTest = test.addLongProperty("wallEntryId").notNull().getProperty();
        wallEntry.addToMany(test, wallEntryIdForTest);

        //Weight table
        Entity weight = schema.addEntity("Weight");
        weight.addIdProperty();
        weight.addDoubleProperty("weight");
        Property wallEntryIdFromWeight = weight.addLongProperty("wallEntryId").getProperty();
        weight.addToOne(wallEntry, wallEntryIdFromWeight);

        //Vaccin table
        Entity vaccine = schema.addEntity("Vaccine");
        vaccine.setTableName("VACCINE");
        vaccine.addIdProperty();
        vaccine.addStringProperty("nameString");
        vaccine.addBooleanProperty("status");
        vaccine.addStringProperty("subtitle");
        vaccine.addDateProperty("takenDate");
        vaccine.addBooleanProperty("deletable");
        Property wallEntryIdFromVaccine = vaccine.addLongProperty("wallEntryId").getProperty();
        vaccine.addToOne(wallEntry, wallEntryIdFromVaccine);

        Entity part = schema.addEntity("Part");
        part.addIdProperty();
        part.addBooleanProperty("editing");
        part.addStringProperty("period");
        part.addStringProperty("screen");
        Property wallEntryIdFromPart = part.addLongProperty("wallEntryId").getProperty();
        part.addToOne(wallEntry, wallEntryIdFromPart);

        Entity partNames = schema.addEntity("PartNames");
        partNames.setTableName("PARTNAMES");
        partNames.addIdProperty();
        // affectedId is kept as a Property so it can order the relation below.
        Property affectedId = partNames.addIntProperty("affectedId").getProperty();
        Property partIdForPartNames = partNames.addLongProperty("partId").getProperty();
        // Part gets a to-many list named partnames, sorted by affectedId ascending; rows with
        // affectedId 3, 1 and 2 come back as 1, 2, 3.
        ToMany partToPartNames = part.addToMany(partNames, partIdForPartNames);
        partToPartNames.setName("partnames");
        partToPartNames.orderAsc(affectedId);
    }

    /**
     * Contact is a flat table with no links. implementsSerializable is what lets
     * ContactListViewHolder put a whole Contact into an Intent extra. Its speciality string is
     * what ContactsListAdapter turns into a row icon.
     */
    private static void addContact(Schema schema) {
        // Contact table
        Entity contact = schema.addEntity("Contact");
        contact.addIdProperty();
        contact.addStringProperty("address");
        contact.addStringProperty("email");
        contact.addStringProperty("image");
        contact.addStringProperty("name");
        contact.addStringProperty("otherPhoneNumber");
        contact.addStringProperty("phoneNumber");
        contact.addStringProperty("postalCode");
        contact.addStringProperty("presentation");
        contact.addStringProperty("speciality");
        contact.addStringProperty("town");
        contact.addStringProperty("url");
        contact.implementsSerializable();
    }

    /**
     * This and the methods below each define one table with an id and the listed columns, and no
     * relation to any other entity.
     */
    private static void addMedicalReport(Schema schema) {
        Entity medicalReport = schema.addEntity("MedicalReport");
        medicalReport.addIdProperty();
        medicalReport.addDateProperty("date");
        medicalReport.addStringProperty("name");
    }

    private static void addProfileMedical(Schema schema) {
        Entity profileMedical = schema.addEntity("ProfileMedical");
        profileMedical.addIdProperty();
        profileMedical.addDateProperty("date");
        profileMedical.addStringProperty("key");
        profileMedical.addBooleanProperty("value");
    }

    private static void addProfileMedicalDisease(Schema schema) {
        Entity profileMedicalDisease = schema.addEntity("ProfileMedicalDisease");
        profileMedicalDisease.addIdProperty();
        profileMedicalDisease.addDateProperty("date");
        profileMedicalDisease.addStringProperty("name");
        profileMedicalDisease.addStringProperty("result");
    }

    private static void addProfileMedicalGenetic(Schema schema) {
        Entity profileMedicalGenetic = schema.addEntity("ProfileMedicalGenetic");
        profileMedicalGenetic.addIdProperty();
        profileMedicalGenetic.addStringProperty("geneticDisease");
        // relative is stored as a plain int, not as a link to another entity.
        profileMedicalGenetic.addIntProperty("relative");
    }

    private static void addProfileMedicalGoal(Schema schema) {
        Entity profileMedicalGoal = schema.addEntity("ProfileMedicalGoal");
        profileMedicalGoal.addIdProperty();
        profileMedicalGoal.addStringProperty("name");
        profileMedicalGoal.addStringProperty("text");
    }

    private static void addProfileMedicalPart(Schema schema) {
        Entity profileMedicalPart = schema.addEntity("ProfileMedicalPart");
        profileMedicalPart.addIdProperty();
        profileMedicalPart.addIntProperty("key");
    }

    private static void addRelatives(Schema schema) {
        Entity relatives = schema.addEntity("Relatives");
        relatives.addIdProperty();
        relatives.addStringProperty("docteur");
        relatives.addStringProperty("personne_urgence");
        relatives.addStringProperty("tel_urgence");
        relatives.addStringProperty("tel_docteur");
    }

    private static void addTreatmentList(Schema schema) {
        Entity treatmentList = schema.addEntity("TreatmentList");
        treatmentList.addIdProperty();
        treatmentList.addStringProperty("family");
        treatmentList.addStringProperty("name");
    }

    /**
     * User keeps profile and settings values in one row type; units, language, sex and pdfFormat
     * are plain ints whose meanings the schema does not define.
     */
    private static void addUser(Schema schema) {
        Entity user = schema.addEntity("User");
        user.addIdProperty();
        user.addDateProperty("birthdate");
        user.addStringProperty("email");
        user.addIntProperty("heightUnit");
        user.addIntProperty("WeightUnit");
        user.addIntProperty("language");
        user.addDateProperty("lastConnection");
        user.addStringProperty("measurementUnit");
        user.addStringProperty("name");
        user.addBooleanProperty("notifications");
        user.addIntProperty("pdfFormat");
        user.addStringProperty("pinCode");
        user.addStringProperty("province");
        user.addIntProperty("sex");
        user.addStringProperty("surname");
    }
}
