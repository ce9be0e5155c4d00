/*
 * Exercises the wall screen under Robolectric, using greenDAO rows written straight into the app's
 * session as fixtures: WallEntry rows of each type plus the Weight, Height, Part, Test, Treatment
 * and Vaccine rows that point at them. Each test opens WallActivity and drives its filters, number
 * pickers, expandable test list or body labels, then checks the database and the list's row
 * titles. The list runs graph row first, then entries newest first under one header per day, then
 * the profile row.
 */
package com.dorviza.main.wall;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.db.chart.model.ChartSet;
import com.db.chart.view.LineChartView;
import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Height;
import com.dorviza.main.datamodel.Part;
import com.dorviza.main.datamodel.PartNames;
import com.dorviza.main.datamodel.Test;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.datamodel.Vaccine;
import com.dorviza.main.datamodel.WallEntry;
import com.dorviza.main.datamodel.Weight;
import com.dorviza.main.profile.ProfileActivity;
import com.dorviza.main.treatments.addtreatment.AddTreatmentActivity;
import com.dorviza.main.vaccines.VaccinesActivity;
import com.dorviza.main.wall.wallcells.WallCellsAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wall: its list and filters, the weight/height, tests and regions screens, and its cells.
 * (@org.junit.Test is written in full: the data model has a Test entity.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class WallActivityTest {

    /**
     * The application and its session are shared with every activity the tests open, so fixtures
     * inserted here are what the screens load.
     */
    private AppDelegate app;
    private DaoSession session;

    @Before
    public void setUp() {
        app = (AppDelegate) RuntimeEnvironment.getApplication();
        session = app.getSession();
    }

    // ---- fixtures and screen helpers

    /** Noon of that many days ago, less some minutes (to order entries of one day). */
    private static Date at(int daysAgo, int minutes) {
        // The result is noon of that day minus the given minutes: at(4, 1) is 11:59 four days ago,
        // one minute before at(4, 0), so newest first it lists right after it.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.MINUTE, -minutes);
        return calendar.getTime();
    }

    private WallEntry entry(String type, Date date) {
        // Inserting fills the entry's id, which each child fixture then stores as its wall entry
        // id.
        WallEntry entry = new WallEntry(null, "", date, type);
        session.insert(entry);
        return entry;
    }

    private Weight weight(double kg, Date date) {
        Weight weight = new Weight(null, kg, entry("Weight", date).getId());
        session.insert(weight);
        return weight;
    }

    private Part part(Date date, Integer... regions) {
        // Creates a Part of period today with one PartNames row for each region number given.
        Part part = new Part(null, false, "today", null, entry("Part", date).getId());
        session.insert(part);
        for (Integer region : regions) {
            session.insert(new PartNames(null, region, part.getId()));
        }
        return part;
    }

    private String header(Date date) {
        // Builds the day header text with the app's own date formatting, so expected rows match
        // what the wall prints.
        return app.getString(R.string.added_date, Tools.formatDate(app, date));
    }

    private void units(int weight, int height) {
        // unique() assumes a single User row; units(1, 1) is how the pounds-and-inches test
        // switches both units.
        User user = session.getUserDao().queryBuilder().unique();
        user.setWeightUnit(weight);
        user.setHeightUnit(height);
        session.update(user);
    }

    private static WallActivity open() {
        // setup() runs create, start and resume, so the wall has loaded its entries before any
        // assertion.
        WallActivity activity = Robolectric.buildActivity(WallActivity.class).setup().get();
        Ui.settle();
        return activity;
    }

    private static RecyclerView wall(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.wall_recylcerview);
    }

    private static List<String> rows(Activity activity) {
        return Ui.rows(wall(activity));
    }

    private static View cell(Activity activity, String title) {
        // indexOf picks the first row with that title, so when two cells share a kind the newest
        // one is used.
        return Ui.row(wall(activity), rows(activity).indexOf(title));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Ui.settle();
    }

    /** Turns the picker to that value as a finger would, its listener told. */
    private static void spin(Activity activity, int id, int value) {
        NumberPicker picker = (NumberPicker) activity.findViewById(id);
        int old = picker.getValue();
        // setValue alone does not call the change listener, so the listener is called by hand with
        // the old and new values.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private static String shown(Activity activity, int pickerId) {
        NumberPicker picker = (NumberPicker) activity.findViewById(pickerId);
        // Unit pickers have displayed strings indexed by their value, while numeric pickers show
        // the value itself.
        return picker.getDisplayedValues() == null ? String.valueOf(picker.getValue())
                : picker.getDisplayedValues()[picker.getValue()];
    }

    private static View testRow(Activity activity, int group, boolean details) {
        Ui.settle();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expand_list_test);
        // Packed positions address a group row or its first child; subtracting the first visible
        // position turns the flat index into an index among the list view's laid-out children.
        long packed = details ? ExpandableListView.getPackedPositionForChild(group, 0)
                : ExpandableListView.getPackedPositionForGroup(group);
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    private static void switchTest(Activity activity, int group) {
        testRow(activity, group, false).findViewById(R.id.switch_test).performClick();
        Ui.settle();
    }

    private static void dateTest(Activity activity, int group, int year, int month, int day) {
        testRow(activity, group, true).findViewById(R.id.date_picker_test_tuberculosis).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based here, as in DatePicker.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle();
    }

    private static void tapRegion(Activity activity, String name) {
        FrameLayout labels = (FrameLayout) activity.findViewById(R.id.label_container);
        // Body regions are TextView labels in this container, matched by their text; an unknown
        // name fails the test.
        for (int i = 0; i < labels.getChildCount(); i++) {
            View child = labels.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(name)) {
                child.performClick();
                Ui.settle();
                return;
            }
        }
        throw new AssertionError("no label " + name);
    }

    private void assertRefused(int message) {
        assertEquals(app.getString(message), Ui.message(Ui.alert()));
        Ui.ok(Ui.alert());
    }

    private List<Integer> regions(Part part) {
        // Clearing the cache means the rows are read from the database; every row must belong to
        // this part, and sorting makes tap order irrelevant.
        session.clear();
        List<Integer> ids = new ArrayList<>();
        for (PartNames name : session.getPartNamesDao().loadAll()) {
            assertEquals(part.getId(), name.getPartId());
            ids.add(name.getAffectedId());
        }
        Collections.sort(ids);
        return ids;
    }

    // ---- the jobs

    // Job 1: entries newest first under day headers, graph first, profile last; each filter
    // hides its kind (and a day left empty loses its header); a vaccine not taken is not listed.
    @org.junit.Test
    public void wallListsEntriesByDayAndEachFilterHidesItsKind() {
        // Day 4 holds a weight and a height, day 3 a region entry, day 2 a test, day 1 two
        // vaccines, and day 0 a treatment.
        weight(70.0, at(4, 0));
        session.insert(new Height(null, 175, entry("Height", at(4, 1)).getId()));
        part(at(3, 0), 1);
        session.insert(new Test(null, at(2, 0), "chest_x_ray", null, null, entry("Tests", at(2, 0)).getId()));
        session.insert(new Vaccine(null, "Yellow fever", true, "", at(1, 0), true, entry("Vaccines", at(1, 0)).getId()));
        // Rabies differs from Yellow fever by its false flag, and it is the vaccine left off the
        // wall.
        session.insert(new Vaccine(null, "Rabies", false, "", at(1, 1), true, entry("Vaccines", at(1, 1)).getId()));
        session.insert(new Treatment(null, "Aspirin", null, false, at(0, 0), at(0, 0), false, "", "", "", false, "",
                entry("Treatment", at(0, 0)).getId()));

        WallActivity activity = open();
        // Yellow fever stands alone under day 1's header and Rabies has no row; on day 4 Weight at
        // noon precedes Height at 11:59.
        List<String> all = Arrays.asList("Weight (kg)", header(at(0, 0)), "Aspirin", header(at(1, 0)), "Yellow fever",
                header(at(2, 0)), "Tests", header(at(3, 0)), "Affected regions", header(at(4, 0)), "Weight", "Height",
                "Profile");
        assertEquals(all, rows(activity));

        // These are matched by index to the kinds below; only the weight filter also hides the
        // graph row.
        int[] filters = {R.id.radio_weight, R.id.radio_regions, R.id.radio_tests, R.id.radio_treatments, R.id.radio_vaccines};
        List<List<String>> kinds = Arrays.asList(Arrays.asList("Weight (kg)", header(at(4, 0)), "Weight", "Height"),
                Arrays.asList(header(at(3, 0)), "Affected regions"), Arrays.asList(header(at(2, 0)), "Tests"),
                Arrays.asList(header(at(0, 0)), "Aspirin"), Arrays.asList(header(at(1, 0)), "Yellow fever"));
        // Each filter toggles: the first click hides its kinds and the day header left empty, and
        // the second click restores the full list.
        for (int i = 0; i < filters.length; i++) {
            click(activity, filters[i]);
            List<String> expected = new ArrayList<>(all);
            expected.removeAll(kinds.get(i));
            assertEquals(expected, rows(activity));
            click(activity, filters[i]);
        }
        assertEquals(all, rows(activity));
        // an adapter made with entries heads them as well
        assertEquals(2, new WallCellsAdapter(new LinkedList<>(Collections.singletonList(
                new WallEntry(null, "", at(5, 0), "Weight"))), activity).getItemCount());
    }
    // Job 2: weight and height are added with the pickers (kg, cm here) and a comment, then the
    // weight is edited from its cell; the graph shows the stored weight.
    @org.junit.Test
    public void weightAndHeightAreAddedAndEdited() {
        WallActivity activity = open();
        click(activity, R.id.image_weight);
        assertEquals("kg", shown(activity, R.id.picker_third));
        // 72 on the whole-number picker and 4 on the decimal picker make 72.4 kg.
        spin(activity, R.id.picker_first, 72);
        spin(activity, R.id.picker_second, 4);
        ((EditText) activity.findViewById(R.id.weight_height_comment_text)).setText("after lunch");
        // Sending stores the Weight under a new Weight entry carrying the comment, and the graph
        // shows it as its single point.
        click(activity, R.id.icon_send_weight_height);

        Weight weight = session.getWeightDao().queryBuilder().unique();
        assertEquals(72.4, weight.getWeight(), 0);
        assertEquals("Weight", weight.getWallEntry().getType());
        assertEquals("after lunch", weight.getWallEntry().getComment());
        assertEquals("72.4 kg", ((TextView) cell(activity, "Weight").findViewById(R.id.subtitle_cell_weight)).getText());
        ChartSet points = ((LineChartView) activity.findViewById(R.id.chart_weight)).getData().get(0);
        assertEquals(1, points.size());
        assertEquals(72.4f, points.getValue(0), 0.001f);

        click(activity, R.id.image_weight);
        // On the height tab the second picker shows the unit, so only picker_first sets 181 cm.
        click(activity, R.id.tab_height_image);
        assertEquals("cm", shown(activity, R.id.picker_second));
        spin(activity, R.id.picker_first, 181);
        click(activity, R.id.icon_send_weight_height);
        Height height = session.getHeightDao().queryBuilder().unique();
        assertEquals(181, (int) height.getHeight());
        assertEquals("Height", height.getWallEntry().getType());

        cell(activity, "Weight").findViewById(R.id.edit_cell_weight).performClick();
        Ui.settle();
        // Editing loads the stored weight back into the pickers and the comment into its field.
        assertEquals("72", shown(activity, R.id.picker_first));
        assertEquals("after lunch", ((EditText) activity.findViewById(R.id.weight_height_comment_text)).getText().toString());
        // Changing only the decimal to 9 stores 72.9 in the same row; two wall entries remain, so
        // editing made no new one.
        spin(activity, R.id.picker_second, 9);
        click(activity, R.id.icon_send_weight_height);
        session.clear();
        assertEquals(72.9, session.getWeightDao().queryBuilder().unique().getWeight(), 0);
        assertEquals(2, session.getWallEntryDao().count());
    }

    // Job 3: tests switched on, dated, with the tuberculosis result and QuantiFERON, are stored
    // under one "Tests" entry; editing replaces them.
    @org.junit.Test
    public void testsAreStoredAndEditingReplacesThem() {
        WallActivity activity = open();
        click(activity, R.id.image_tests);
        // Group 0 is tuberculosis and group 1 is chest X-ray, as the stored names show.
        switchTest(activity, 0);
        switchTest(activity, 1);
        // Both groups get 20 May 2024 so that the same-date rule accepts them.
        dateTest(activity, 0, 2024, 4, 20);
        dateTest(activity, 1, 2024, 4, 20);
        testRow(activity, 0, true).findViewById(R.id.result_test_button).performClick();
        // The result is stored trimmed: " 12 mm " becomes "12 mm".
        Ui.find(Ui.alert().getWindow().getDecorView(), EditText.class).setText(" 12 mm ");
        Ui.ok(Ui.alert());
        testRow(activity, 0, true).findViewById(R.id.quantiferon_test_button).performClick();
        // Accepting the QuantiFERON dialog as it opens stores Positive.
        Ui.ok(Ui.alert());
        ((EditText) activity.findViewById(R.id.test_comment_text)).setText("yearly");
        click(activity, R.id.icon_send_tests);

        // Both tests share the one Tests entry, which carries the comment.
        WallEntry entry = session.getWallEntryDao().queryBuilder().unique();
        assertEquals("Tests", entry.getType());
        assertEquals("yearly", entry.getComment());
        List<Test> tests = session.getTestDao().queryBuilder().orderAsc(com.dorviza.main.datamodel.TestDao.Properties.Id).list();
        assertEquals(2, tests.size());
        assertEquals("tuberculosis", tests.get(0).getTestName());
        assertEquals("12 mm", tests.get(0).getTestResult());
        assertEquals("Positive", tests.get(0).getTestQuantiferon());
        assertEquals("chest_x_ray", tests.get(1).getTestName());
        // The test date must fall on the entry's day, compared through the formatted date.
        assertEquals(Tools.formatDate(app, entry.getDate()), Tools.formatDate(app, tests.get(1).getTestDate()));
        // The cell joins one line per test, with the result and QuantiFERON in brackets, then a
        // blank line and the comment.
        assertEquals("Tuberculosis : 12 mm (Positive)\nChest X-ray\n\nyearly",
                ((TextView) cell(activity, "Tests").findViewById(R.id.comment_textview_test)).getText().toString());

        cell(activity, "Tests").findViewById(R.id.edit_cell_test).performClick();
        Ui.settle();
        assertEquals("12 mm", ((TextView) testRow(activity, 0, true).findViewById(R.id.result_test_button)).getText());
        // Switching chest X-ray off before sending deletes its row, while tuberculosis stays on
        // the same wall entry and no entry is added.
        switchTest(activity, 1);
        click(activity, R.id.icon_send_tests);
        session.clear();
        assertEquals(1, session.getWallEntryDao().count());
        Test left = session.getTestDao().queryBuilder().unique();
        assertEquals("tuberculosis", left.getTestName());
        assertEquals(entry.getId(), (Long) left.getWallEntryId());
    }

    // Job 4: regions tapped on the body (kept across a tab switch) are stored with the picture of
    // the selection, which the cell shows; editing replaces the names.
    @org.junit.Test
    public void affectedRegionsAreStoredWithTheirPicture() throws Exception {
        WallActivity activity = open();
        click(activity, R.id.image_regions);
        // A tap selects a region and a second tap on the same label deselects it.
        tapRegion(activity, "Stomach");
        tapRegion(activity, "Rectum");
        // Going to the diagnosis tab and back keeps the selection, and the Part is saved with
        // period today.
        click(activity, R.id.tab_diagnosis_image);
        click(activity, R.id.tab_today_image);
        ((EditText) activity.findViewById(R.id.affected_comment_text)).setText("flare");
        click(activity, R.id.icon_send_affected_regions);
        // The test polls until the wall's list view can be found before reading what was stored.
        Ui.waitUntil(() -> wall(activity) != null);

        Part part = session.getPartDao().queryBuilder().unique();
        assertEquals("today", part.getPeriod());
        assertEquals("Part", part.getWallEntry().getType());
        assertEquals("flare", part.getWallEntry().getComment());
        // These are the sorted region numbers for Stomach and Rectum.
        assertEquals(Arrays.asList(1, 10), regions(part));
        assertEquals("part" + part.getId(), part.getScreen());
        // The picture file is named "part" plus the Part id in the app's files dir, and the cell
        // loads it as a bitmap.
        assertTrue(new File(app.getFilesDir(), part.getScreen()).length() > 0);
        ImageView picture = (ImageView) cell(activity, "Affected regions").findViewById(R.id.body_affected_image_cell);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);

        cell(activity, "Affected regions").findViewById(R.id.edit_cell_part).performClick();
        Ui.settle();
        // Rectum is tapped off and Mouth on; the names are replaced on the same Part, giving 0 and
        // 1 with still one Part row.
        tapRegion(activity, "Rectum");
        tapRegion(activity, "Mouth");
        click(activity, R.id.icon_send_affected_regions);
        Ui.waitUntil(() -> wall(activity) != null);
        assertEquals(Arrays.asList(0, 1), regions(part));
        assertEquals(1, session.getPartDao().count());
    }

    // Job 5: the delete icons remove, after confirmation, an entry with its rows (and the
    // regions picture); the edit icons of treatment, vaccine and profile open their screens.
    @org.junit.Test
    public void cellsDeleteTheirEntryAndOpenTheirScreens() throws Exception {
        weight(70.0, at(4, 0));
        session.insert(new Height(null, 175, entry("Height", at(3, 0)).getId()));
        session.insert(new Test(null, at(2, 0), "chest_x_ray", null, null, entry("Tests", at(2, 0)).getId()));
        Part part = part(at(1, 0), 1, 10);
        // The picture name uses the Part id, matching what the screen itself writes.
        part.setScreen("part" + part.getId());
        session.update(part);
        File picture = new File(app.getFilesDir(), part.getScreen());
        assertTrue(picture.createNewFile());
        // A file named after the wall entry id must survive, which ties deletion to the Part's own
        // screen name.
        File other = new File(app.getFilesDir(), "part" + part.getWallEntryId());
        assertTrue(other.createNewFile());
        WallEntry treatment = entry("Treatment", at(0, 0));
        session.insert(new Treatment(null, "Aspirin", null, false, at(0, 0), at(0, 0), false, "", "", "", false, "", treatment.getId()));
        session.insert(new Vaccine(null, "Yellow fever", true, "", at(0, 1), true, entry("Vaccines", at(0, 1)).getId()));
        WallActivity activity = open();

        cell(activity, "Affected regions").findViewById(R.id.delete_cell_part).performClick();
        assertEquals(app.getString(R.string.delete_cell_message), Ui.message(Ui.alert()));
        // Cancel leaves everything stored.
        Ui.button(Ui.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, session.getPartDao().count());
        Ui.ok(openDelete(activity, "Affected regions", R.id.delete_cell_part));
        // OK removes the Part, all of its PartNames rows and the picture file.
        assertEquals(0, session.getPartDao().count() + session.getPartNamesDao().count());
        assertFalse(picture.exists());
        assertTrue(other.exists());
        Ui.ok(openDelete(activity, "Tests", R.id.delete_cell_test));
        Ui.ok(openDelete(activity, "Weight", R.id.delete_cell_weight));
        Ui.ok(openDelete(activity, "Height", R.id.delete_cell_height_standard));
        assertEquals(0, session.getTestDao().count() + session.getWeightDao().count() + session.getHeightDao().count());
        // What remains is the treatment and vaccine entries, both on day 0 under one header.
        assertEquals(2, session.getWallEntryDao().count());
        assertEquals(Arrays.asList("Weight (kg)", header(at(0, 0)), "Aspirin", "Yellow fever", "Profile"), rows(activity));

        // Rows 2, 3 and 4 are Aspirin, Yellow fever and Profile, and the profile cell's edit
        // button uses the treatment id. Only the treatment edit passes its WallEntry; the others
        // pass none or one without an id.
        int[] edits = {R.id.edit_cell_treatment, R.id.edit_cell_vaccine, R.id.edit_cell_treatment};
        Class<?>[] screens = {AddTreatmentActivity.class, VaccinesActivity.class, ProfileActivity.class};
        for (int i = 0; i < edits.length; i++) {
            Ui.row(wall(activity), i + 2).findViewById(edits[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            WallEntry sent = (WallEntry) next.getSerializableExtra("WallEntry");
            assertEquals(i == 0 ? treatment.getId() : null, sent == null ? null : sent.getId());
        }
    }

    // ---- the rules and error paths they rest on

    // Send is refused, and nothing stored, without a test, with tests of different dates, or
    // without a region (also once the only one is tapped off again).
    @org.junit.Test
    public void sendIsRefusedWithoutSelectionOrWithDifferentTestDates() {
        WallActivity activity = open();
        click(activity, R.id.image_tests);
        // With no test switched on, sending is refused.
        click(activity, R.id.icon_send_tests);
        assertRefused(R.string.error_test_select_at_least);
        switchTest(activity, 0);
        // Group 2 gets 2 January 2024 while group 0 keeps the date it already had, so the two
        // dates differ.
        switchTest(activity, 2);
        dateTest(activity, 2, 2024, 0, 2);
        click(activity, R.id.icon_send_tests);
        assertRefused(R.string.error_test_date_different);

        click(activity, R.id.image_regions);
        click(activity, R.id.icon_send_affected_regions);
        assertRefused(R.string.error_part_select_at_least);
        tapRegion(activity, "Stomach");
        // The second tap removes the only region, so sending is refused again.
        tapRegion(activity, "Stomach");
        click(activity, R.id.icon_send_affected_regions);
        assertRefused(R.string.error_part_select_at_least);
        // No refusal stored any entry, test or part.
        assertEquals(0, session.getWallEntryDao().count() + session.getTestDao().count() + session.getPartDao().count());
    }

    // In lb and inches the pickers, the cells and the graph show those units while kg and cm are
    // stored; turning the unit picker only redraws the value.
    @org.junit.Test
    public void poundsAndInchesAreShownButKgAndCmStored() {
        units(1, 1);
        WallActivity activity = open();
        click(activity, R.id.image_weight);
        // In lb mode the pickers open at 111, 3 and lb.
        assertEquals(Arrays.asList("111", "3", "lb"), Arrays.asList(shown(activity, R.id.picker_first),
                shown(activity, R.id.picker_second), shown(activity, R.id.picker_third)));
        // 154 and 3 give 154.3 lb. Turning the unit picker to kg redraws this as 70.0, since 154.3
        // × 0.4536 ≈ 69.99, which is the value stored.
        spin(activity, R.id.picker_first, 154);
        spin(activity, R.id.picker_second, 3);
        spin(activity, R.id.picker_third, 0);
        assertEquals(Arrays.asList("70", "0", "kg"), Arrays.asList(shown(activity, R.id.picker_first),
                shown(activity, R.id.picker_second), shown(activity, R.id.picker_third)));
        click(activity, R.id.icon_send_weight_height);
        assertEquals(69.99, session.getWeightDao().queryBuilder().unique().getWeight(), 0);

        click(activity, R.id.image_weight);
        click(activity, R.id.tab_height_image);
        assertEquals(Arrays.asList("59", "inches"), Arrays.asList(shown(activity, R.id.picker_first),
                shown(activity, R.id.picker_second)));
        // 69 inches is 69 × 2.54 = 175.26 cm, which is stored as 175.
        spin(activity, R.id.picker_first, 69);
        click(activity, R.id.icon_send_weight_height);
        assertEquals(175, (int) session.getHeightDao().queryBuilder().unique().getHeight());

        // Stored kg and cm are shown back in lb and inches: 69.99 kg reads 154.3 lb in the cell,
        // the graph title and the graph's point.
        assertEquals("154.3 lb", ((TextView) cell(activity, "Weight").findViewById(R.id.subtitle_cell_weight)).getText());
        assertEquals("69 inches", ((TextView) cell(activity, "Height").findViewById(R.id.subtitle_cell_height_standard)).getText());
        assertEquals("Weight (lb)", rows(activity).get(0));
        assertEquals(154.3f, ((LineChartView) activity.findViewById(R.id.chart_weight)).getData().get(0).getValue(0), 0.001f);
    }

    // The range buttons show the weights of the last month, six months, year or all, oldest
    // first; a range (or a wall) without weights shows the no-data text instead of the chart.
    @org.junit.Test
    public void graphShowsTheChosenRangeOrNoData() {
        WallActivity empty = open();
        // A wall with no weights at all shows the no-data text.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nodata_textview).getVisibility());
        // The weights are 100, 300 and 600 days old. One month has none, six months only the
        // first, a year the first two, and all of them three, oldest first.
        weight(62.7, at(100, 0));
        weight(71.4, at(300, 0));
        weight(65.0, at(600, 0));
        WallActivity activity = open();
        View graph = Ui.row(wall(activity), 0);
        int[] ranges = {R.id.one_month_graph_button, R.id.six_month_graph_button, R.id.year_graph_button, R.id.all_graph_button};
        List<List<Float>> shown = new ArrayList<>();
        for (int range : ranges) {
            graph.findViewById(range).performClick();
            List<Float> values = new ArrayList<>();
            ChartSet set = ((LineChartView) graph.findViewById(R.id.chart_weight)).getData().get(0);
            for (int i = 0; i < set.size(); i++) {
                values.add(set.getValue(i));
            }
            // Values are read even when hidden, but only the visible chart's values count.
            boolean none = graph.findViewById(R.id.nodata_textview).getVisibility() == View.VISIBLE;
            // the chart and its last-entry date are hidden under the no-data text only
            assertEquals(Arrays.asList(none, none), Arrays.asList(graph.findViewById(R.id.chart_weight).getVisibility()
                    != View.VISIBLE, graph.findViewById(R.id.add_weight_date).getVisibility() != View.VISIBLE));
            shown.add(none ? null : values);
        }
        assertEquals(Arrays.asList(null, Arrays.asList(62.7f), Arrays.asList(71.4f, 62.7f),
                Arrays.asList(65.0f, 71.4f, 62.7f)), shown);
    }

    // Deleting keeps the day's header while the day has entries and takes it with the last one
    // (followed by another day or by the profile); the graph drops a deleted weight.
    @org.junit.Test
    public void dateHeaderGoesWithTheLastEntryOfItsDay() {
        weight(70.0, at(0, 0));
        session.insert(new Height(null, 175, entry("Height", at(0, 1)).getId()));
        weight(68.0, at(1, 0));
        WallActivity activity = open();
        RecyclerView wall = wall(activity);
        // This records the start position of every removal the adapter announces.
        final List<Integer> removed = new ArrayList<>();
        wall.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        // Rows before are graph 0, today's header 1, Weight 2, Height 3, yesterday's header 4,
        // Weight 5 and Profile 6. Only row 2 goes, because Height keeps today's header.
        Ui.ok(openDelete(activity, "Weight", R.id.delete_cell_weight));
        assertEquals(Arrays.asList("Weight (kg)", header(at(0, 0)), "Height", header(at(1, 0)), "Weight", "Profile"),
                rows(activity));
        // Deleting Height empties today, so row 2 goes and then its header at 1; the graph keeps
        // only yesterday's weight.
        Ui.ok(openDelete(activity, "Height", R.id.delete_cell_height_standard));
        assertEquals(Arrays.asList("Weight (kg)", header(at(1, 0)), "Weight", "Profile"), rows(activity));
        assertEquals(1, ((LineChartView) Ui.row(wall, 0).findViewById(R.id.chart_weight)).getData().get(0).size());
        // The last weight goes from row 2 and its header from 1, after which the graph shows no
        // data.
        Ui.ok(openDelete(activity, "Weight", R.id.delete_cell_weight));
        assertEquals(Arrays.asList("Weight (kg)", "Profile"), rows(activity));
        assertEquals(View.VISIBLE, Ui.row(wall, 0).findViewById(R.id.nodata_textview).getVisibility());
        assertEquals(0, session.getWallEntryDao().count());
        // The list is told of each row that went (cell, then header), and of no other; clearing
        // (as the wall's end does) removes the rest.
        ((WallCellsAdapter) wall.getAdapter()).clearData();
        // The removals are 2 for the first delete, 2 and 1 for each of the next two, and a final
        // range from 0 for the graph and profile.
        assertEquals(Arrays.asList(2, 2, 1, 2, 1, 0), removed);
    }

    // Cells scrolled away and back (their holders bound again to other entries) show their own
    // comment (a vaccine its subtitle): twelve entries, weight, height and vaccine in turn, the
    // newest of each kind with a comment.
    @org.junit.Test
    @Config(qualifiers = "h640dp")
    public void recycledCellsShowTheirOwnComment() {
        // The short screen makes holders get bound again to other entries while scrolling. Types
        // cycle Weight, Height, Vaccines by i, and each entry gets its own day.
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Only i below 3, the newest weight, height and vaccine, get a note; the vaccine also
            // keeps it as its subtitle.
            String note = i < 3 ? "note " + i : "";
            WallEntry entry = entry(new String[]{"Weight", "Height", "Vaccines"}[i % 3], at(i, 0));
            entry.setComment(note);
            session.update(entry);
            session.insert(i % 3 == 0 ? new Weight(null, 70.0, entry.getId()) : i % 3 == 1
                    ? new Height(null, 175, entry.getId()) : new Vaccine(null, "Rabies", true, note, at(i, 0), true, entry.getId()));
            expected.add(note.isEmpty() ? null : note);
        }
        RecyclerView wall = wall(open());
        List<String> shown = new ArrayList<>();
        // Walking bottom-up and prepending yields top-down order; rows with none of the three
        // comment views add nothing.
        for (int p = wall.getAdapter().getItemCount() - 1; p >= 0; p--) {
            wall.scrollToPosition(p);
            for (int id : new int[]{R.id.comment_textview_weight, R.id.comment_textview_height, R.id.comment_textview_vaccine}) {
                TextView comment = (TextView) Ui.row(wall, p).findViewById(id);
                if (comment != null) {
                    // A hidden comment counts as null, matching the empty notes.
                    shown.add(0, comment.getVisibility() == View.VISIBLE ? comment.getText().toString() : null);
                }
            }
        }
        assertEquals(expected, shown);
    }

    // Region cells scrolled away and back show their own picture, the plain body when they have
    // none; an entry whose Part was never stored is listed and deleted like the others.
    @org.junit.Test
    @Config(qualifiers = "h640dp")
    public void recycledRegionCellsShowTheirOwnPicture() throws Exception {
        List<Boolean> expected = new ArrayList<>();
        // Parts 0, 3 and 6 get a real PNG under their screen name, and the rest have no picture.
        for (int i = 0; i < 8; i++) {
            Part part = part(at(i, 0), 1);
            // These files are written through openFileOutput, which is the same files dir the
            // screen reads from.
            if (i % 3 == 0) {
                part.setScreen("part" + part.getId());
                session.update(part);
                FileOutputStream out = app.openFileOutput(part.getScreen(), 0);
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            expected.add(i % 3 == 0);
        }
        // This is a Part entry with no Part row; as the oldest entry it is listed just above the
        // profile.
        entry("Part", at(8, 0));
        expected.add(false);
        RecyclerView wall = wall(open());
        List<Boolean> shown = new ArrayList<>();
        for (int p = wall.getAdapter().getItemCount() - 1; p >= 0; p--) {
            wall.scrollToPosition(p);
            ImageView picture = (ImageView) Ui.row(wall, p).findViewById(R.id.body_affected_image_cell);
            if (picture != null) {
                shown.add(0, picture.getDrawable() instanceof BitmapDrawable);
            }
        }
        assertEquals(expected, shown);
        // Count minus two is the row just before the profile, which is the Part-less entry.
        int last = wall.getAdapter().getItemCount() - 2;
        wall.scrollToPosition(last);
        Ui.row(wall, last).findViewById(R.id.delete_cell_part).performClick();
        Ui.settle();
        Ui.ok(Ui.alert());
        // Nine region entries existed, and deleting the Part-less one leaves eight.
        assertEquals(8, session.getWallEntryDao().count());
    }

    /**
     * The helper clicks the cell's delete icon and returns the confirmation dialog, which the
     * caller answers.
     */
    private static android.support.v7.app.AlertDialog openDelete(Activity activity, String title, int icon) {
        cell(activity, title).findViewById(icon).performClick();
        Ui.settle();
        return Ui.alert();
    }
}
