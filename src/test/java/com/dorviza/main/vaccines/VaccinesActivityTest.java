/*
 * Drives the vaccines screen under Robolectric against the app's own greenDAO session. Each test
 * opens the activity, acts on rows of its RecyclerView, and then checks both the stored Vaccine
 * and WallEntry rows and the row titles the list shows. The list holds a header at position 0, the
 * twelve built-ins at 1 to 12, custom vaccines after them, and the footer last. Opening the screen
 * seeds the built-ins when they are absent, so every test starts from those twelve rows.
 */
package com.dorviza.main.vaccines;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Vaccine;
import com.dorviza.main.datamodel.VaccineDao;
import com.dorviza.main.datamodel.WallEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The very tall screen lets the list lay out every row at once, so positions up to and past the
 * footer have views to click and swipe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VaccinesActivityTest {

    /**
     * Expected titles of rows 1 to 12, in the order the screen lists them.
     */
    private static final List<String> BUILT_IN = Arrays.asList("Diphtheria and tetanus", "Hepatitis A and B",
            "Herpes zoster (shingles)", "Human papillomavirus (HPV)", "Influenza", "Measles, mumps and rubella",
            "Meningococcal", "Pertussis (whooping cough)", "Pneumococcal", "Polio", "Trivalent", "Varicella (chickenpox)");

    private DaoSession session;
    private VaccineDao dao;

    @Before
    public void setUp() {
        // The activity works through this same session, so rows it writes can be read through dao
        // without reopening the database.
        session = ((AppDelegate) RuntimeEnvironment.getApplication()).getSession();
        dao = session.getVaccineDao();
    }

    private VaccinesActivity open() {
        // setup() takes the activity through create, start and resume, so the seeding and list
        // binding done on opening have run; calling open() again acts as a second visit to the
        // screen.
        VaccinesActivity activity = Robolectric.buildActivity(VaccinesActivity.class).setup().get();
        Ui.settle();
        return activity;
    }

    private static RecyclerView recycler(VaccinesActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_vaccines);
    }

    /** The vaccine as stored, read past greenDAO's cache of the objects the screen changes. */
    private Vaccine stored(String key) {
        session.clear();
        // unique() expects at most one row per key. Built-ins are stored under keys such as
        // vaccine_influenza, while custom vaccines are stored under the name typed in.
        return dao.queryBuilder().where(VaccineDao.Properties.NameString.eq(key)).unique();
    }

    private static int dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Packs the local day as yyyymmdd, adding one because Calendar months start at zero: 15
        // March 2020 gives 2020*10000 + 3*100 + 15 = 20200315.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static void addVaccine(RecyclerView recycler, String name) {
        // The footer is the adapter's last item; its add button opens the dialog whose EditText
        // takes the new name before OK.
        Ui.row(recycler, recycler.getAdapter().getItemCount() - 1).findViewById(R.id.add_vaccine_button).performClick();
        AlertDialog dialog = Ui.alert();
        Ui.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        Ui.ok(dialog);
    }

    // Job: the first opening seeds the built-in vaccines; one is marked taken, dated and commented.
    @Test
    public void seedsBuiltInVaccinesAndRecordsOneTaken() throws Exception {
        VaccinesActivity activity = open();
        List<Vaccine> seeded = dao.loadAll();
        // There are twelve vaccines, each with its own WallEntry of type Vaccines, and none of
        // them starts deletable or taken.
        assertEquals(12, seeded.size());
        assertEquals(12, session.getWallEntryDao().count());
        for (Vaccine vaccine : seeded) {
            assertFalse(vaccine.getDeletable() || vaccine.getStatus());
            assertEquals("Vaccines", vaccine.getWallEntry().getType());
        }
        RecyclerView recycler = recycler(activity);
        List<String> rows = Ui.rows(recycler);
        // Because the header takes position 0, the built-ins sit at 1 to 12 and the footer at 13.
        assertEquals(BUILT_IN, rows.subList(1, 13));
        assertEquals("Add a vaccine", rows.get(13));

        // Row 5 is Influenza, the fifth built-in; its comment area stays hidden until the switch
        // marks it taken.
        View influenza = Ui.row(recycler, 5);
        assertEquals(View.GONE, influenza.findViewById(R.id.vaccines_comment_layout).getVisibility());
        influenza.findViewById(R.id.vaccines_switch_test).performClick();
        assertTrue(stored("vaccine_influenza").getStatus());
        assertEquals(View.VISIBLE, influenza.findViewById(R.id.vaccines_comment_layout).getVisibility());

        influenza.findViewById(R.id.date_picker_vaccines).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March; both the vaccine's taken date and its
        // wall entry's date must follow the choice.
        picker.updateDate(2020, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle();
        Vaccine taken = stored("vaccine_influenza");
        assertEquals(20200315, dayOf(taken.getTakenDate()));
        assertEquals(20200315, dayOf(taken.getWallEntry().getDate()));

        EditText comment = (EditText) influenza.findViewById(R.id.vaccine_edit_text);
        // Gaining focus twice around a clear checks that focus does not attach a second text
        // watcher; the count of one below asserts it.
        comment.requestFocus();
        comment.clearFocus();
        comment.requestFocus();
        comment.setText("Booster due in 2030");
        // The comment is saved as the subtitle without any button, so the test polls the stored
        // row until the text arrives.
        Ui.waitUntil(() -> "Booster due in 2030".equals(stored("vaccine_influenza").getSubtitle()));
        assertEquals(1, shadowOf(comment).getWatchers().size());

        // A second opening must not seed the built-ins again.
        open();
        assertEquals(12, dao.count());
    }

    @Test
    public void infoIconExplainsHepatitisAndVaricellaOnly() {
        RecyclerView recycler = recycler(open());
        // Influenza has no info icon, while Hepatitis A and B at row 2 and Varicella at row 12
        // each explain themselves in an alert.
        assertEquals(View.GONE, Ui.row(recycler, 5).findViewById(R.id.information_icon).getVisibility());

        Ui.row(recycler, 2).findViewById(R.id.information_icon).performClick();
        assertTrue(Ui.message(Ui.alert()).contains("hepatitis immunity"));
        Ui.ok(Ui.alert());
        Ui.row(recycler, 12).findViewById(R.id.information_icon).performClick();
        assertTrue(Ui.message(Ui.alert()).contains("chickenpox"));
    }

    // The footer adds a custom vaccine; a blank name is ignored, a listed one (built-in or custom) alerts.
    @Test
    public void footerAddsCustomVaccineOnlyWhenNew() {
        RecyclerView recycler = recycler(open());
        // A blank name is dropped with no alert and no new row.
        addVaccine(recycler, "   ");
        assertNull(Ui.alert());
        assertEquals(12, dao.count());

        addVaccine(recycler, "Yellow fever");
        Vaccine added = stored("Yellow fever");
        assertTrue(added.getDeletable());
        assertEquals("Vaccines", added.getWallEntry().getType());
        // Yellow fever lands at row 13, right after the built-ins, and the footer moves to 14.
        assertEquals("Yellow fever", Ui.rows(recycler).get(13));

        // The duplicate check ignores case and covers both built-in and custom names; neither
        // attempt adds a row, so the count stays at thirteen.
        addVaccine(recycler, "INFLUENZA");
        assertEquals("A vaccine with this name is already in the list.", Ui.message(Ui.alert()));
        Ui.ok(Ui.alert());
        addVaccine(recycler, "yellow FEVER");
        assertEquals("A vaccine with this name is already in the list.", Ui.message(Ui.alert()));
        assertEquals(13, dao.count());
    }

    // A custom vaccine swipes away (cancel keeps it, OK deletes it and its wall entry); built-in
    // rows, the header and the footer don't move.
    @Test
    public void onlyCustomVaccinesCanBeSwipedAway() {
        open();
        // A custom vaccine with its own wall entry is written straight to the database, then the
        // screen is opened again so it is listed.
        WallEntry entry = new WallEntry(null, "", new Date(), "Vaccines");
        session.getWallEntryDao().insert(entry);
        dao.insert(new Vaccine(null, "Yellow fever", true, "", new Date(), true, entry.getId()));
        RecyclerView recycler = recycler(open());

        // The header at 0, the built-ins at 1 and 12, and the footer, now at 14, must not react to
        // a swipe.
        for (int position : new int[]{0, 1, 12, 14}) {
            Ui.swipe(recycler, position);
            assertNull(Ui.alert());
        }
        Ui.swipe(recycler, 13);
        AlertDialog confirm = Ui.alert();
        assertEquals("Delete this vaccine?", Ui.message(confirm));
        // Cancel keeps the vaccine and leaves it listed at row 13.
        Ui.button(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(13, dao.count());
        assertEquals("Yellow fever", Ui.rows(recycler).get(13));

        Ui.swipe(recycler, 13);
        Ui.ok(Ui.alert());
        assertEquals(12, dao.count());
        // OK removes both the vaccine and its wall entry, back to the twelve seeded pairs, and the
        // footer returns to row 13.
        assertEquals(12, session.getWallEntryDao().count());
        assertEquals("Add a vaccine", Ui.rows(recycler).get(13));
    }

    @Test
    public void immunizationOpensTheChosenProvinceWebsite() {
        VaccinesActivity activity = open();
        RecyclerView recycler = recycler(activity);
        // With no custom vaccine, row 13 is the footer, which also holds the immunization button;
        // the ninth province entry is Ontario, and picking it starts a VIEW intent for its site.
        Ui.row(recycler, 13).findViewById(R.id.immunization_button).performClick();
        AlertDialog provinces = Ui.alert();
        assertEquals("Ontario", Ui.entries(provinces).get(8));
        Ui.pick(provinces, 8);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.ontario.ca/", browser.getDataString());
    }
}
