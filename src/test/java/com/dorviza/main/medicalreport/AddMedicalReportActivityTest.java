package com.dorviza.main.medicalreport;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.Contact;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Height;
import com.dorviza.main.datamodel.MedicalReport;
import com.dorviza.main.datamodel.Part;
import com.dorviza.main.datamodel.PartNames;
import com.dorviza.main.datamodel.ProfileMedical;
import com.dorviza.main.datamodel.ProfileMedicalGoal;
import com.dorviza.main.datamodel.ProfileMedicalPart;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentFrequency;
import com.dorviza.main.datamodel.TreatmentTest;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.datamodel.Vaccine;
import com.dorviza.main.datamodel.WallEntry;
import com.dorviza.main.datamodel.Weight;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddMedicalReportActivityTest {

    private static final Date DAY = new GregorianCalendar(2020, 0, 5).getTime();
    private final AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
    private final DaoSession session = app.getSession();

    private long wall(String comment) {
        WallEntry entry = new WallEntry(null, comment, DAY, "");
        session.getWallEntryDao().insert(entry);
        return entry.getId();
    }

    /** Taps the create button with the finger (the weight chart is drawn on the frame a tap brings). */
    private AddMedicalReportActivity create(AddMedicalReportActivity activity) {
        View button = activity.findViewById(R.id.medical_report_create_button);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Ui.settle();
        return activity;
    }

    private AddMedicalReportActivity open() {
        AddMedicalReportActivity activity = Robolectric.buildActivity(AddMedicalReportActivity.class).setup().get();
        Ui.settle();
        return activity;
    }

    /** The only report stored: its file's page size is checked, its text returned. */
    private String reportText(float width, float height, boolean chart) throws Exception {
        List<MedicalReport> reports = session.getMedicalReportDao().loadAll();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).getName().matches("MedicalReport_\\d{4}(_\\d\\d){5}_[AP]M\\.pdf"));
        try (PDDocument pdf = Loader.loadPDF(new File(app.getFilesDir(), reports.get(0).getName()))) {
            PDRectangle size = pdf.getPage(0).getMediaBox();
            assertEquals(width, size.getWidth(), 0.5);
            assertEquals(height, size.getHeight(), 0.5);
            boolean chartFound = false;
            for (PDPage page : pdf.getPages()) {
                for (COSName name : page.getResources().getXObjectNames()) {
                    PDXObject image = page.getResources().getXObject(name);
                    chartFound |= image instanceof PDImageXObject && ((PDImageXObject) image).getWidth() == 350;
                }
            }
            assertEquals(chart, chartFound);
            return new PDFTextStripper().getText(pdf);
        }
    }

    // Job: the report holds every section from the database, on A4 as the user chose, and is
    // recorded. The conditions page was opened and not typed in: the "other" text is null
    // (mended: the report failed on it).
    @Test
    public void createsTheReportWithEverySectionFromTheDatabase() throws Exception {
        User user = session.getUserDao().queryBuilder().unique();
        user.setName("Ann");
        user.setSex(1);
        user.setPdfFormat(0);
        session.getUserDao().update(user);
        session.getProfileMedicalDao().insert(new ProfileMedical(null, null, "crohn", true));
        session.getProfileMedicalGoalDao().insert(new ProfileMedicalGoal(null, "other", null));
        session.getWeightDao().insert(new Weight(null, 70.5, wall("after lunch")));
        session.getHeightDao().insert(new Height(null, 172, wall("barefoot")));
        session.getProfileMedicalPartDao().insert(new ProfileMedicalPart(null, 3));
        Part part = new Part(null, false, "today", "", wall("sore"));
        session.getPartDao().insert(part);
        session.getPartNamesDao().insert(new PartNames(null, 10, part.getId()));
        session.getTestDao().insert(new com.dorviza.main.datamodel.Test(null, DAY, "chest_x_ray", null, null, wall("clear")));
        session.getVaccineDao().insert(new Vaccine(null, "vaccine_polio", true, "booster", DAY, false, null));
        session.getVaccineDao().insert(new Vaccine(null, "vaccine_measles", false, "", DAY, false, null));
        Treatment treatment = new Treatment(null, "treatment_infliximab", "medication_class_biologic", true, DAY, DAY,
                false, "5 mg", "1", "2", true, "with food", null);
        session.getTreatmentDao().insert(treatment);
        session.getTreatmentFrequencyDao().insert(new TreatmentFrequency(null, 8, 5, treatment.getId()));
        session.getContactDao().insert(new Contact(null, "1 Main St", "", null, "Dr Lee", "", "555-0100", "", null, "pharmacy", "", null));

        AddMedicalReportActivity activity = create(open());

        assertTrue(activity.isFinishing());
        String text = reportText(595, 842, true);
        for (String expected : new String[] {"Name: Ann", "Sex: Female", "Disease diagnosis: Crohn's disease.",
                "Jan 5, 2020 70.5 kg after lunch", "Jan 5, 2020 172 cm barefoot", "Small intestine",
                "Jan 5, 2020 Rectum sore", "Jan 5, 2020 Chest X-ray clear", "Jan 5, 2020 Polio booster",
                "Treatments: Infliximab", "Medication class: Biologics", "Dosage: 5 mg", "Frequency: Every day",
                "Hours taken: 8:05", "Comments: with food", "Dr Lee", "Specialty: Pharmacy", "Telephone: 555-0100"}) {
            assertTrue(expected, text.contains(expected));
        }
        assertFalse(text.contains("Measles"));
    }

    // An empty section reads "No data" and a section switched off is left out; English users get
    // Letter pages.
    @Test
    public void emptySectionsReadNoDataOnLetterAndASwitchedOffSectionIsLeftOut() throws Exception {
        AddMedicalReportActivity activity = open();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recyclerview_add_medical_report);
        assertEquals("Tests", Ui.rows(recycler).get(2));
        Ui.row(recycler, 2).findViewById(R.id.switch_cell).performClick();
        // Its cell recycled for Vaccines shows Vaccines on, and Tests stays off.
        RecyclerView.ViewHolder cell = recycler.findViewHolderForAdapterPosition(2);
        recycler.getAdapter().onBindViewHolder(cell, 3);
        assertTrue(((Switch) cell.itemView.findViewById(R.id.switch_cell)).isChecked());

        create(activity);

        String text = reportText(612, 792, false);
        // weight, height, regions at diagnosis, today and surgeries, vaccines, treatments, contacts
        assertEquals(8, text.split("No data", -1).length - 1);
        assertTrue(text.contains("Contacts\nNo data"));
        assertFalse(text.contains("Tests"));
    }

    // A failure while writing shows the failure message and leaves neither the half-written file
    // nor its row (mended: both stayed and were listed as a report).
    @Test
    public void aFailedReportLeavesNoFileNorRow() {
        session.getTestDao().insert(new com.dorviza.main.datamodel.Test(null, DAY, "no_such_test", null, null, wall("")));

        AddMedicalReportActivity activity = create(open());

        assertEquals("The report could not be generated.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, session.getMedicalReportDao().count());
        assertEquals(0, app.getFilesDir().list().length);
        assertTrue(activity.isFinishing());
    }

    // A treatment whose long comment wraps, placed low on a page, moves to the next page and is
    // read back whole (mended: its wrapped lines were not counted, so it ran over the footer and
    // off the page).
    @Test
    public void aLongTreatmentLowOnAPageMovesWholeToTheNextPage() throws Exception {
        String comment = String.join(" ", Collections.nCopies(50, "water"));
        for (int i = 0; i < 3; i++) {
            long id = session.getTreatmentDao().insert(new Treatment(null, "Drug " + i, null, false, DAY, DAY, false, "5 mg", "1", "2", false, comment, null));
            session.getTreatmentTestDao().insert(new TreatmentTest(null, DAY, "Amylase", "usual range", id));
        }

        create(open());

        try (PDDocument pdf = Loader.loadPDF(new File(app.getFilesDir(), session.getMedicalReportDao().loadAll().get(0).getName()))) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setSortByPosition(true);
            // Sorted by position, a block run over the footer would read with the footer inside it.
            String text = stripper.getText(pdf).replaceAll("\\s+", " ");
            assertEquals(3, text.split(comment, -1).length - 1);
            // Each block's last line, its test result, is drawn whole.
            assertEquals(3, text.split("Result: usual range", -1).length - 1);
        }
    }
}
