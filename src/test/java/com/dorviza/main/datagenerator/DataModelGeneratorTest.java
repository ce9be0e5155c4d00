/*
 * Runs the data model generator as a separate JVM from a fresh temporary folder and checks that it
 * wrote its sources into an app/src/main/java tree beside that folder. The test starts the
 * generator's main class on the test's own classpath and waits for a zero exit status. It then
 * expects, in the datamodel package, an entity file and a Dao file for each listed entity, plus
 * DaoMaster and DaoSession.
 */
package com.dorviza.main.datagenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataModelGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesEveryEntityAndDaoBesideTheWorkingDirectory() throws Exception {
        File run = tmp.newFolder("run");
        // The output tree sits beside run, not inside it, and is created before the run, so the
        // generator can only reach it relative to its working directory.
        File out = new File(tmp.getRoot(), "app/src/main/java");
        assertTrue(out.mkdirs());
        // A child process is the way to give the generator its own working directory; inheritIO
        // sends its output to the test log.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), DataModelGenerator.class.getName())
                .directory(run).inheritIO().start();
        assertEquals(0, p.waitFor());
        File pkg = new File(out, "com/dorviza/main/datamodel");
        for (String entity : new String[]{"User", "WallEntry", "Height", "Weight", "Vaccine", "Contact",
                "MedicalReport", "TreatmentFrequency", "TreatmentTaken", "TreatmentTest", "TreatmentList",
                "ProfileMedical", "ProfileMedicalDisease", "ProfileMedicalGoal", "ProfileMedicalPart",
                "Part", "PartNames", "Test", "Treatment", "ProfileMedicalGenetic", "Relatives"}) {
            assertTrue(entity, new File(pkg, entity + ".java").isFile());
            assertTrue(entity, new File(pkg, entity + "Dao.java").isFile());
        }
        assertTrue(new File(pkg, "DaoMaster.java").isFile());
        assertTrue(new File(pkg, "DaoSession.java").isFile());
    }
}
