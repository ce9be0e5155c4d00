/*
 * Drives the add-treatment form under Robolectric and checks what it stores. Each test builds the
 * form from an intent, fills it through its buttons and dialogs, saves, and then reads the shared
 * DaoSession. The static helpers open, day, pickDate, choose, save and text are also used by
 * TreatmentsActivityTest; save runs a complete daily, once-a-day treatment with one test through
 * the form. Every date is an offset in days from the moment the test runs, built by day().
 * Expectations therefore compare days of year or rebuilt Calendars, never fixed dates.
 */
package com.dorviza.main.treatments;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentFrequency;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.datamodel.TreatmentTakenDao;
import com.dorviza.main.datamodel.TreatmentTest;
import com.dorviza.main.treatments.addtreatment.AddTreatmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The treatment form: what a save stores, and when it refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddTreatmentActivityTest {

    /**
     * Session taken from the running application object; the assertions query its DAOs for the
     * rows the form wrote.
     */
    private final DaoSession session = ((AppDelegate) RuntimeEnvironment.getApplication()).getSession();

    /**
     * Name and family go in as the treatmentName and treatmentFamily extras, and family may be
     * null, which the Iron tests rely on to hide the family row. setup() carries the activity
     * through create, start and resume, so its views are populated when it is returned.
     */
    static AddTreatmentActivity open(String name, String family) {
        Intent intent = new Intent().putExtra("treatmentName", name).putExtra("treatmentFamily", family);
        AddTreatmentActivity activity = Robolectric.buildActivity(AddTreatmentActivity.class, intent).setup().get();
        Ui.settle();
        return activity;
    }

    /**
     * Keeps the current time of day and moves only the date; negative offsets go into the past, so
     * day(-2) is two days ago at this same clock time.
     */
    static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return day;
    }

    /** Taps the button and picks the day in its date picker. */
    static void pickDate(View button, int fromToday) {
        button.performClick();
        Calendar day = day(fromToday);
        // The click must have opened a DatePickerDialog, otherwise this cast throws
        // ClassCastException.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as updateDate expects, so the month passes across
        // without adjustment.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle();
    }

    /** Taps the button, then entry n of the list it opens (or types text in the field it opens). */
    static void choose(AddTreatmentActivity form, int button, Object entry) {
        form.findViewById(button).performClick();
        Ui.settle();
        // An Integer entry is a position in the list dialog the button opened; anything else is
        // cast to String, so another type would throw ClassCastException here.
        if (entry instanceof Integer) {
            Ui.pick(Ui.alert(), (Integer) entry);
        } else {
            // Fills the EditText of the dialog the button opened and confirms it.
            SelectTreatmentActivityTest.type((String) entry);
        }
    }

    /** Saves a daily treatment, taken once a day at 08:00, with one test, through the form. */
    static void save(String name, int begin, int end) {
        // begin and end are day offsets from today; the family is left null.
        AddTreatmentActivity form = open(name, null);
        pickDate(form.findViewById(R.id.begin_date_button), begin);
        pickDate(form.findViewById(R.id.end_date_button), end);
        choose(form, R.id.dosageButton, "1 pill");
        // Position 0 of the period list is every day: the save stores period "1", and
        // editsATreatment reads it back as "Every day".
        choose(form, R.id.frequenceDayButton, 0);
        choose(form, R.id.add_test_button, "CRP");
        form.findViewById(R.id.add_new_treatment_button).performClick();
        Ui.settle();
    }

    /**
     * Works for buttons too, since Button extends TextView; any other view type fails the cast.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Returns the title of each row in medical_test_layout, in layout order, which is the order
     * the tests were added.
     */
    private List<String> testRows(AddTreatmentActivity form) {
        LinearLayout layout = (LinearLayout) form.findViewById(R.id.medical_test_layout);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            rows.add(text(layout.getChildAt(i).findViewById(R.id.title)));
        }
        return rows;
    }

    // Job: dates, dosage, twice a day with one time changed, switches, comment and a test; the save
    // stores everything, past doses as taken, and sets the reminder.
    @Test
    public void savesTheTreatmentWithItsDosesAndTests() throws Exception {
        // The extras are resource-style keys; the two assertions below check that the form shows
        // them localized.
        AddTreatmentActivity form = open("treatment_prednisone", "medication_class_corticosteroids");
        assertEquals("Prednisone", text(form.findViewById(R.id.treatmentNameTextView)));
        assertEquals("Corticosteroids", text(form.findViewById(R.id.treatmentFamilyTextView)));
        pickDate(form.findViewById(R.id.begin_date_button), -2);
        pickDate(form.findViewById(R.id.end_date_button), 2);
        choose(form, R.id.dosageButton, "10 mg");
        choose(form, R.id.frequenceDayButton, 0);
        // Position 1 of the per-day list gives two doses a day; the default times are 08:00 and
        // 18:00 before any edit.
        choose(form, R.id.frequencePerDayButton, 1);
        assertEquals("2 times a day", text(form.findViewById(R.id.frequencePerDayButton)));
        RecyclerView times = (RecyclerView) form.findViewById(R.id.timeRecyclerView);
        assertEquals(Arrays.asList("08:00", "18:00"), Ui.rows(times));
        // Tapping the second time row opens a TimePickerDialog; confirming 20:30 changes only that
        // row.
        Ui.row(times, 1).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(20, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("08:00", "20:30"), Ui.rows(times));
        // After this toggle, the saved treatment reports both getAlreadyTaken and getNotifications
        // as true.
        form.findViewById(R.id.switch_already_taken).performClick();
        ((EditText) form.findViewById(R.id.treatment_edit_text)).setText("With food");
        choose(form, R.id.add_test_button, "CRP");
        View test = ((LinearLayout) form.findViewById(R.id.medical_test_layout)).getChildAt(0);
        // Sets the test's own date to yesterday through its picker; the check below compares only
        // the day of year.
        pickDate(test.findViewById(R.id.date_picker_treatment), -1);
        EditText result = (EditText) test.findViewById(R.id.result_edit_text);
        // Focus is gained, lost and gained again before typing; the assertion after the pause
        // expects exactly one TextWatcher on the field, so refocusing must not stack extra
        // watchers.
        result.requestFocus();
        result.clearFocus();
        result.requestFocus();
        result.setText("5 mg/L");
        Thread.sleep(600);
        Ui.settle();
        assertEquals(1, shadowOf(result).getWatchers().size());
        form.findViewById(R.id.add_new_treatment_button).performClick();
        Ui.settle();

        // Clearing the session drops its cached entities, so the loads below come from the
        // database rather than from the objects the form held.
        session.clear();
        // Only one treatment exists, so index 0 is the one just saved.
        Treatment treatment = session.getTreatmentDao().loadAll().get(0);
        assertEquals("Treatment", treatment.getWallEntry().getType());
        // Period and per-day count are stored as strings: period choice 0 becomes "1", and per-day
        // choice 1 becomes "2".
        assertEquals(Arrays.asList("treatment_prednisone", "medication_class_corticosteroids", "10 mg", "1", "2", "With food"),
                Arrays.asList(treatment.getName(), treatment.getFamily(), treatment.getDosage(),
                        treatment.getFrequencyPeriod(), treatment.getFrequencyPerDay(), treatment.getComment()));
        assertTrue(treatment.getAlreadyTaken() && treatment.getNotifications());
        List<TreatmentFrequency> frequencies = session.getTreatmentFrequencyDao().loadAll();
        // Hours are compared by index, so the first frequency row must be the 08:00 time and the
        // second the 20:30 time.
        assertEquals(Arrays.asList(8, 20), Arrays.asList(frequencies.get(0).getHour(), frequencies.get(1).getHour()));
        assertEquals(30, (int) frequencies.get(1).getMin());
        // Two a day from two days ago to in two days; those before today are taken.
        List<TreatmentTaken> doses = session.getTreatmentTakenDao().queryBuilder().orderAsc(TreatmentTakenDao.Properties.Date).list();
        // Five days, from day -2 through day +2, at two doses a day gives 10 doses; the earliest
        // is day -2 at exactly 08:00:00.000.
        assertEquals(10, doses.size());
        Calendar first = day(-2);
        first.set(Calendar.HOUR_OF_DAY, 8);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        assertEquals(first.getTime(), doses.get(0).getDate());
        long next = Long.MAX_VALUE;
        for (int i = 0; i < 10; i++) {
            // Indices 0 to 3 cover days -2 and -1, which are before today and so stored as taken.
            // Index 4, today's 08:00 dose, is expected untaken even when the test runs after
            // 08:00.
            assertEquals(i < 4, doses.get(i).getTaken());
            long at = doses.get(i).getDate().getTime();
            // next becomes the earliest untaken dose at or after now. For example, if the test
            // runs at 10:00, today's 08:00 dose is past, so next is today at 20:30.
            if (!doses.get(i).getTaken() && at >= System.currentTimeMillis()) next = Math.min(next, at);
        }
        TreatmentTest stored = session.getTreatmentTestDao().loadAll().get(0);
        // The (Object) cast makes this a List<Object>, so the Long treatment id can sit beside the
        // two strings.
        assertEquals(Arrays.asList("CRP", "5 mg/L", (Object) treatment.getId()),
                Arrays.asList(stored.getName(), stored.getResult(), stored.getTreatmentId()));
        assertEquals(day(-1).get(Calendar.DAY_OF_YEAR), dayOfYear(stored.getDate()));
        AlarmManager alarms = (AlarmManager) form.getSystemService(Context.ALARM_SERVICE);
        // The earliest pending alarm must fire exactly at that next dose.
        assertEquals(next, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        // A successful save starts TreatmentsActivity.
        assertEquals(TreatmentsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reduces a Date to its day of year in the default time zone, so the time of day is ignored.
     */
    private static int dayOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    // Save refuses with missing_parameters: no dosage (a blank one is ignored) and no frequency, then
    // a begin date after the end; the fields at fault turn red and nothing is stored.
    @Test
    public void refusesToSaveWithMissingParameters() {
        AddTreatmentActivity form = open("treatment_budesonide", "medication_class_corticosteroids");
        // A dosage of only spaces counts as no dosage, so the first save below still lacks one.
        choose(form, R.id.dosageButton, "  ");
        Button save = (Button) form.findViewById(R.id.add_new_treatment_button);
        // This first save has no dosage and no frequency; only those two buttons turn red, and the
        // untouched end date does not.
        save.performClick();
        Ui.settle();
        assertEquals(form.getString(R.string.missing_parameters), Ui.message(Ui.alert()));
        Ui.ok(Ui.alert());
        assertEquals(Color.RED, ((Button) form.findViewById(R.id.dosageButton)).getCurrentTextColor());
        assertEquals(Color.RED, ((Button) form.findViewById(R.id.frequenceDayButton)).getCurrentTextColor());
        assertNotRed(form, R.id.end_date_button);

        choose(form, R.id.dosageButton, "3 mg");
        choose(form, R.id.frequenceDayButton, 0);
        // A begin date of day +3 after an end date of day +1 is refused with the same message.
        pickDate(form.findViewById(R.id.begin_date_button), 3);
        pickDate(form.findViewById(R.id.end_date_button), 1);
        save.performClick();
        Ui.settle();
        assertEquals(form.getString(R.string.missing_parameters), Ui.message(Ui.alert()));
        // Only the end date is red now, and the dosage is no longer red, so the red marks are
        // recomputed on each attempt rather than kept.
        assertEquals(Color.RED, ((Button) form.findViewById(R.id.end_date_button)).getCurrentTextColor());
        assertNotRed(form, R.id.dosageButton);
        // The sum of four table counts is 0 only if none of those tables received a row from
        // either attempt.
        assertEquals(0, session.getTreatmentDao().count() + session.getWallEntryDao().count()
                + session.getTreatmentTakenDao().count() + session.getTreatmentFrequencyDao().count());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    private static void assertNotRed(AddTreatmentActivity form, int id) {
        // Compares against exact Color.RED, so any other colour passes.
        assertFalse(((Button) form.findViewById(id)).getCurrentTextColor() == Color.RED);
    }

    // Every N days: one time a day (the per-day choice hides), doses every N days up to the end.
    @Test
    public void everyFewDaysStepsTheDosesByThePeriod() {
        AddTreatmentActivity form = open("Iron", null);
        // A null family hides the family row.
        assertEquals(View.GONE, form.findViewById(R.id.familyView).getVisibility());
        // The begin date keeps its default, and the first dose is asserted on today.
        pickDate(form.findViewById(R.id.end_date_button), 7);
        choose(form, R.id.dosageButton, "1 pill");
        // Position 2 is every 3 days; the per-day choice disappears, leaving the single default
        // time of 08:00.
        choose(form, R.id.frequenceDayButton, 2);
        assertEquals("Every 3 days", text(form.findViewById(R.id.frequenceDayButton)));
        assertEquals(View.GONE, form.findViewById(R.id.frequencyPerDayView).getVisibility());
        assertEquals(Arrays.asList("08:00"), Ui.rows((RecyclerView) form.findViewById(R.id.timeRecyclerView)));
        form.findViewById(R.id.add_new_treatment_button).performClick();

        List<TreatmentTaken> doses = session.getTreatmentTakenDao().queryBuilder().orderAsc(TreatmentTakenDao.Properties.Date).list();
        // Stepping every 3 days from today up to day +7 gives days 0, 3 and 6; day 9 falls after
        // the end, so exactly three doses exist.
        assertEquals(Arrays.asList(day(0).get(Calendar.DAY_OF_YEAR), day(3).get(Calendar.DAY_OF_YEAR), day(6).get(Calendar.DAY_OF_YEAR)),
                Arrays.asList(dayOfYear(doses.get(0).getDate()), dayOfYear(doses.get(1).getDate()), dayOfYear(doses.get(2).getDate())));
        assertEquals(3, doses.size());
    }

    // An edit keeps the doses before now with their flags (today's 00:00 one ticked) and counts the
    // new period from the begin date: every 2 days from day -1 falls on days 1 and 3.
    @Test
    public void editKeepsPastDosesAndCountsThePeriodFromTheBegin() {
        AddTreatmentActivity form = open("Iron", null);
        pickDate(form.findViewById(R.id.begin_date_button), -1);
        pickDate(form.findViewById(R.id.end_date_button), 3);
        choose(form, R.id.dosageButton, "1 pill");
        choose(form, R.id.frequenceDayButton, 0);
        // Moves the only time to 00:00, so today's dose is already past whenever the test runs.
        Ui.row((RecyclerView) form.findViewById(R.id.timeRecyclerView), 0).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.add_new_treatment_button).performClick();
        // Ordered doses are day -1, then day 0 at index 1, then days 1 to 3; today's dose is
        // ticked directly through the DAO.
        TreatmentTaken ticked = session.getTreatmentTakenDao().queryBuilder().orderAsc(TreatmentTakenDao.Properties.Date).list().get(1);
        ticked.setTaken(true);
        session.getTreatmentTakenDao().update(ticked);

        // The edit form is opened from the stored wall entry, passed under the "WallEntry" extra.
        Intent edit = new Intent().putExtra("WallEntry", session.getWallEntryDao().loadAll().get(0));
        form = Robolectric.buildActivity(AddTreatmentActivity.class, edit).setup().get();
        // Position 1 is every 2 days. Counting from the begin date, day -1, the doses fall on days
        // -1, 1 and 3, and only days 1 and 3 lie after now.
        choose(form, R.id.frequenceDayButton, 1);
        form.findViewById(R.id.add_new_treatment_button).performClick();
        List<TreatmentTaken> doses = session.getTreatmentTakenDao().queryBuilder().orderAsc(TreatmentTakenDao.Properties.Date).list();
        // Days -1 and 0 are kept with their taken flags, because they are before now, and days 1
        // and 3 are added new and untaken.
        assertEquals(4, doses.size());
        int[] days = {-1, 0, 1, 3};
        for (int i = 0; i < 4; i++) {
            assertEquals(day(days[i]).get(Calendar.DAY_OF_YEAR), dayOfYear(doses.get(i).getDate()));
            assertEquals(i < 2, doses.get(i).getTaken());
        }
    }

    // Input dialog margins are pixels given per density: 24dp by 8dp is 72 by 24 px at xxhdpi.
    @Test
    @Config(qualifiers = "xxhdpi")
    public void dialogMarginsFollowTheDensity() {
        open("Iron", null).findViewById(R.id.dosageButton).performClick();
        View box = (View) Ui.find(Ui.alert().getWindow().getDecorView(), EditText.class).getParent();
        // At xxhdpi, one dp is three pixels, so 24dp by 8dp gives 72 by 24 px of padding on the
        // EditText's parent.
        assertEquals(Arrays.asList(72, 24), Arrays.asList(box.getPaddingLeft(), box.getPaddingTop()));
    }

    // The slip: each test row is deleted by its current place, after earlier rows went.
    @Test
    public void deletesTheTappedTestRows() {
        AddTreatmentActivity form = open("Iron", null);
        // The test label shows while no tests have been added.
        assertEquals(View.VISIBLE, form.findViewById(R.id.labelTestView).getVisibility());
        for (String name : new String[]{"CRP", "Ferritin", "Iron"}) {
            choose(form, R.id.add_test_button, name);
        }
        // A name of one space adds no row, and the label stays hidden once real tests exist.
        choose(form, R.id.add_test_button, " ");
        assertEquals(Arrays.asList("CRP", "Ferritin", "Iron"), testRows(form));
        assertEquals(View.GONE, form.findViewById(R.id.labelTestView).getVisibility());
        LinearLayout layout = (LinearLayout) form.findViewById(R.id.medical_test_layout);
        // Deleting row 0 (CRP) shifts the rest up, so the next tap on index 1 hits Iron, not
        // Ferritin; each delete waits for confirmation.
        layout.getChildAt(0).findViewById(R.id.trash_button).performClick();
        Ui.ok(Ui.alert());
        layout.getChildAt(1).findViewById(R.id.trash_button).performClick();
        Ui.ok(Ui.alert());
        assertEquals(Arrays.asList("Ferritin"), testRows(form));

        choose(form, R.id.dosageButton, "1 pill");
        choose(form, R.id.frequenceDayButton, 0);
        // Only the remaining row is stored on save.
        form.findViewById(R.id.add_new_treatment_button).performClick();
        List<TreatmentTest> tests = session.getTreatmentTestDao().loadAll();
        assertEquals(1, tests.size());
        assertEquals("Ferritin", tests.get(0).getName());
    }
}
