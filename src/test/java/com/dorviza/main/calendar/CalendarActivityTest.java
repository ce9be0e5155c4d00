/*
 * Drives the calendar screen as a user would and checks both the views and the stored rows.
 * Treatments and doses are inserted into the application's session before start() builds the
 * activity. The month grid, its bullets and the day list are then read from the Caldroid
 * fragment's current page. All dates come from day(), which is anchored to the real clock, so
 * expected days are computed relative to today rather than fixed. The fixed w360dp-h800dp screen
 * gives the grid and list a known size.
 */
package com.dorviza.main.calendar;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.datamodel.TreatmentTakenDao;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar screen: month grid bullets, the day's treatment list, taking doses.
 * Doses are stored through the DAOs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CalendarActivityTest {

    private DaoSession session;
    private CalendarActivity activity;
    private CaldroidFragment caldroid;

    @Before
    public void setUp() {
        // The same session is used to insert rows and, in taken(), to query them.
        session = ((AppDelegate) RuntimeEnvironment.getApplication()).getSession();
    }

    // ---- jobs

    @Test
    public void monthGridShowsEachDaysIntakeBullet() {
        long t = treatment("Aspirin");
        // Stored out of order: the page still groups them by day.
        dose(t, day(-1, 12), 8, 0, false);
        // Last month: the 10th has both doses taken (green), the 11th one of two (orange), the
        // 12th none (red), and the 13th has no dose (empty bullet).
        dose(t, day(-1, 10), 20, 0, true);
        dose(t, day(-1, 11), 8, 0, true);
        dose(t, day(-1, 10), 8, 0, true);
        dose(t, day(-1, 11), 20, 0, false);
        // A taken dose next month is still expected to show the future bullet.
        dose(t, day(1, 10), 8, 0, true);
        start();

        // The activity opens on the current month, so one step left reaches last month's page.
        caldroid.getLeftArrowButton().performClick();
        idle();
        assertEquals(R.drawable.green_bullet, bullet(day(-1, 10)));
        assertEquals(R.drawable.orange_bullet, bullet(day(-1, 11)));
        assertEquals(R.drawable.red_bullet, bullet(day(-1, 12)));
        assertEquals(R.drawable.empty_bullet, bullet(day(-1, 13)));

        // Two steps right go from last month past the current one to next month.
        caldroid.getRightArrowButton().performClick();
        caldroid.getRightArrowButton().performClick();
        idle();
        assertEquals(R.drawable.bullet_futur, bullet(day(1, 10)));
    }

    @Test
    public void dayListFollowsTodayTheTappedDayAndTheMonth() {
        // kept is last month's day with today's day number, capped at 28 so it exists in every
        // month; other is the 5th, or the 6th when kept is the 5th. Example: on the 31st, kept is
        // the 28th of last month.
        Calendar kept = day(-1, Math.min(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 28));
        Calendar other = day(-1, kept.get(Calendar.DAY_OF_MONTH) == 5 ? 6 : 5);
        long aspirin = treatment("Aspirin");
        long iron = treatment("Iron");
        dose(aspirin, day(0, 0), 20, 30, false);
        dose(iron, day(0, 0), 14, 0, false);
        dose(aspirin, day(0, 0), 8, 5, false);
        dose(iron, kept, 7, 30, false);
        dose(aspirin, other, 12, 0, false);
        start();
        // A header row comes first, then each treatment followed by its hours in time order: 8:05
        // before 20:30, although 20:30 was inserted first.
        assertEquals(Arrays.asList("All medication taken", "Aspirin", "8:05", "20:30", "Iron", "14:00"), listTexts());

        // Moving back a month keeps the selected day number, so the list shows kept's dose.
        caldroid.getLeftArrowButton().performClick();
        idle();
        assertEquals(Arrays.asList("All medication taken", "Iron", "7:30"), listTexts());

        tapDay(other);
        assertEquals(Arrays.asList("All medication taken", "Aspirin", "12:00"), listTexts());

        // A day with no doses (the 20th, or the 21st when kept is the 20th) empties the list,
        // header included.
        tapDay(day(-1, kept.get(Calendar.DAY_OF_MONTH) == 20 ? 21 : 20));
        assertEquals(Collections.<String>emptyList(), listTexts());
    }

    @Test
    public void takingDosesStoresThemAndTheBulletsFollow() {
        long aspirin = treatment("Aspirin");
        long iron = treatment("Iron");
        TreatmentTaken morning = dose(aspirin, day(0, 0), 8, 5, false);
        TreatmentTaken evening = dose(aspirin, day(0, 0), 20, 30, false);
        TreatmentTaken ironToday = dose(iron, day(0, 0), 9, 0, false);
        start();

        // Tapping an hour takes only that dose; with one of today's three taken, the bullet turns
        // orange.
        listView("8:05").performClick();
        idle();
        assertTrue(taken(morning));
        assertFalse(taken(evening));
        assertEquals(R.drawable.orange_bullet, bullet(day(0, 0)));

        // The treatment's switch takes its remaining dose, 20:30, and leaves Iron untouched.
        rowSwitch("Aspirin").performClick();
        idle();
        assertTrue(taken(evening));
        assertFalse(taken(ironToday));

        CompoundButton all = (CompoundButton) activity.findViewById(R.id.calendar_treatment_allcheck);
        all.performClick();
        idle();
        assertEquals("Mark every dose of this day as taken?", Ui.message(Ui.alert()));
        // Cancelling the confirmation must leave the header unchecked, the database unchanged and
        // the bullet orange.
        Ui.button(Ui.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(all.isChecked());
        assertFalse(taken(ironToday));
        assertEquals(R.drawable.orange_bullet, bullet(day(0, 0)));

        all.performClick();
        idle();
        // Confirming takes the last open dose, so every dose of today is taken and the bullet
        // turns green.
        Ui.ok(Ui.alert());
        assertTrue(taken(ironToday));
        assertTrue(((CompoundButton) activity.findViewById(R.id.calendar_treatment_allcheck)).isChecked());
        assertEquals(R.drawable.green_bullet, bullet(day(0, 0)));
    }

    // ---- rules

    @Test
    public void aFutureDaysDoseRefusesToBeTaken() {
        long iron = treatment("Iron");
        TreatmentTaken later = dose(iron, day(1, 10), 9, 0, false);
        start();
        caldroid.getRightArrowButton().performClick();
        idle();
        // Selecting next month's 10th fills the list with its dose.
        tapDay(day(1, 10));
        assertFalse(rowSwitch("Iron").isEnabled());
        assertFalse(activity.findViewById(R.id.calendar_treatment_allcheck).isEnabled());

        // The hour is tapped with a raw down and up pair at (5, 5), so the tap goes through the
        // view's touch handling rather than straight to a click listener.
        View hour = listView("9:00");
        hour.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        hour.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // The refusal is an alert with that title; the stored flag and the future bullet stay as
        // they were.
        assertEquals("Impossible action", ((TextView) Ui.alert().findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(taken(later));
        assertEquals(R.drawable.bullet_futur, bullet(day(1, 10)));
    }

    @Test
    public void onlyTodaysCellKeepsTheTodayColour() {
        start();
        // The grid slot of today is remembered so the same slot can be checked after the pages
        // move.
        int todayPosition = position(day(0, 0));
        assertEquals(ContextCompat.getColor(activity, R.color.colorHeaderViewBackground),
                ((ColorDrawable) grid().getChildAt(todayPosition).getBackground()).getColor());
        // Four months on, the page's grid and its cell views are reused for another month.
        for (int i = 0; i < 4; i++) {
            caldroid.getRightArrowButton().performClick();
            idle();
        }
        // A transparent background is expected, so a reused cell must drop today's colour instead
        // of keeping it.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) grid().getChildAt(todayPosition).getBackground()).getColor());
    }

    @Test
    public void rowSwitchFollowsItsHoursWithoutRewritingThemAndHeaderClearsTheDay() {
        long aspirin = treatment("Aspirin");
        // Both doses start taken, so the row switch starts checked.
        TreatmentTaken morning = dose(aspirin, day(0, 0), 8, 5, true);
        TreatmentTaken evening = dose(aspirin, day(0, 0), 20, 30, true);
        start();

        // Un-taking one hour turns the row switch off but leaves the other hour taken.
        listView("8:05").performClick();
        idle();
        assertFalse(rowSwitch("Aspirin").isChecked());
        assertFalse(taken(morning));
        assertTrue(taken(evening));

        // Header off when all are taken: the not-taken confirmation, then every dose cleared.
        listView("8:05").performClick();
        idle();
        activity.findViewById(R.id.calendar_treatment_allcheck).performClick();
        idle();
        assertEquals("Mark every dose of this day as not taken?", Ui.message(Ui.alert()));
        Ui.ok(Ui.alert());
        assertFalse(taken(morning));
        assertFalse(taken(evening));
        // With both doses cleared, none of today's doses is taken, so the bullet is red.
        assertEquals(R.drawable.red_bullet, bullet(day(0, 0)));
    }

    @Test
    public void changingMonthKeepsTheDayNumberCappedAt28() {
        // A month with a 30th: this one, or January when this one is February.
        int base = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) >= 30 ? 0 : -1;
        long iron = treatment("Iron");
        // The dose sits on the 28th of the month after base, where the selection is expected to
        // land.
        dose(iron, day(base + 1, 28), 9, 0, false);
        start();
        if (base < 0) {
            caldroid.getLeftArrowButton().performClick();
            idle();
        }
        // Example: with the 30th of March selected, moving right should select the 28th of April,
        // even though April has a 30th.
        tapDay(day(base, 30));
        caldroid.getRightArrowButton().performClick();
        idle();
        assertEquals(Arrays.asList("All medication taken", "Iron", "9:00"), listTexts());
        // selectedDates holds exactly that day as a midnight DateTime.
        assertEquals(Collections.singletonList(dateTime(day(base + 1, 28))), caldroid.getCaldroidData().get("selectedDates"));
    }

    @Test
    public void pageCoversItsSpillOverDaysToTheirLastMinute() {
        start();
        caldroid.getRightArrowButton().performClick();
        idle();
        // The page's cells include days of the neighbouring months that fill its first and last
        // weeks; first and last are those outer cells.
        List<DateTime> cells = page().getDatetimeList();
        DateTime first = cells.get(0);
        DateTime last = cells.get(cells.size() - 1);
        long iron = treatment("Iron");
        dose(iron, calendar(first), 0, 0, false);
        // 0:00 of the first cell and 23:59 of the last cell fall inside the page's range; 0:00 of
        // the day after the last cell falls just outside it.
        dose(iron, calendar(last), 23, 59, false);
        dose(iron, calendar(last.plusDays(1)), 0, 0, false);
        ((CalendarAdapter) page()).update();
        idle();

        assertEquals(1, ((CalendarAdapter) page()).getTreatmentTakenForDate(first).size());
        assertEquals(1, ((CalendarAdapter) page()).getTreatmentTakenForDate(last).size());
        // A day with no dose is expected to give null from the adapter, not an empty list.
        assertNull(((CalendarAdapter) page()).getTreatmentTakenForDate(last.plusDays(1)));
        // The last cell lies after today, so its bullet is the future one.
        assertEquals(R.drawable.bullet_futur, bullet(calendar(last)));
    }

    // ---- helpers

    private void start() {
        activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // The Caldroid fragment is looked up by its container id in the activity's support
        // fragment manager.
        caldroid = (CaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar_caldroid);
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private long treatment(String name) {
        Treatment treatment = new Treatment();
        treatment.setName(name);
        return session.getTreatmentDao().insert(treatment);
    }

    private TreatmentTaken dose(long treatmentId, Calendar day, int hour, int minute, boolean taken) {
        // The day is cloned so the caller's Calendar keeps its time; a null id lets the insert
        // assign one, which taken() later reads through getId().
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        TreatmentTaken dose = new TreatmentTaken(null, at.getTime(), taken, treatmentId);
        session.getTreatmentTakenDao().insert(dose);
        return dose;
    }

    /** The taken flag as stored in the database. */
    private boolean taken(TreatmentTaken dose) {
        // Raw SQL reads the stored row, so the result does not depend on the in-memory
        // TreatmentTaken object.
        Cursor cursor = session.getDatabase().rawQuery("SELECT " + TreatmentTakenDao.Properties.Taken.columnName
                + " FROM " + TreatmentTakenDao.TABLENAME + " WHERE _id = ?", new String[]{String.valueOf(dose.getId())});
        cursor.moveToFirst();
        boolean taken = cursor.getInt(0) != 0;
        cursor.close();
        return taken;
    }

    /** Midnight of a day in the month monthOffset months from now; dayOfMonth 0 means today. */
    private static Calendar day(int monthOffset, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        if (dayOfMonth > 0) {
            // Day 1 is set before adding months so a 29th to 31st can't roll over. Example: on 31
            // January, day(1, 10) moves to 1 January, then 1 February, then 10 February.
            day.set(Calendar.DAY_OF_MONTH, 1);
            day.add(Calendar.MONTH, monthOffset);
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static Calendar calendar(DateTime dateTime) {
        Calendar day = day(0, 0);
        // Calendar months are 0-based and date4j months 1-based, hence the -1 here and the +1 in
        // dateTime(); the time stays at midnight from day(0, 0).
        day.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay());
        return day;
    }

    private static DateTime dateTime(Calendar day) {
        return new DateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
    }

    private CaldroidGridAdapter page() {
        // getCurrentVirtualPosition picks, among the fragment's page adapters and fragments, the
        // one for the page on screen.
        return caldroid.getDatePagerAdapters().get(caldroid.getCurrentVirtualPosition());
    }

    private GridView grid() {
        return caldroid.getFragments().get(caldroid.getCurrentVirtualPosition()).getGridView();
    }

    private int position(Calendar day) {
        // Cells are matched by DateTime equality against the midnight value built by dateTime().
        int position = page().getDatetimeList().indexOf(dateTime(day));
        assertTrue("day not on the page", position >= 0);
        return position;
    }

    private int bullet(Calendar day) {
        ImageView point = (ImageView) grid().getChildAt(position(day)).findViewById(R.id.calendar_cell_point);
        // Robolectric records which resource a drawable was created from, so bullets are compared
        // as resource ids.
        return shadowOf(point.getDrawable()).getCreatedFromResId();
    }

    private void tapDay(Calendar day) {
        int position = position(day);
        // performItemClick fires the grid's item-click listener with the cell's view and position,
        // as a tap on that cell would.
        grid().performItemClick(grid().getChildAt(position), position, position);
        idle();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.calendar_treatment_list);
    }

    private List<String> listTexts() {
        List<String> texts = new ArrayList<>();
        // Non-empty texts are collected depth first, in view tree order; empty views are dropped.
        for (TextView text : Ui.findAll(list(), TextView.class)) {
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private View listView(String text) {
        ArrayList<View> found = new ArrayList<>();
        list().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so a text that appears more than once fails here instead
        // of the wrong view being picked.
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    private CompoundButton rowSwitch(String treatmentName) {
        // The switch is looked up inside the parent of the treatment's name view, which is that
        // treatment's row.
        View row = (View) listView(treatmentName).getParent();
        return (CompoundButton) row.findViewById(R.id.calendar_treatment_check);
    }
}
