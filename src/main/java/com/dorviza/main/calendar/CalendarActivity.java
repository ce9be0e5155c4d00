/*
 * Shows a month calendar, a Caldroid fragment whose grid pages are CalendarAdapter instances,
 * above a list of the treatment doses recorded for the selected day. Caldroid callbacks drive the
 * list: picking a date, changing month or the view being created all end in showTreatmentsForDate.
 * That method marks the date selected and fetches that day's records from the current page
 * adapter. The treatment adapter holds updateListener, which reloads only the page currently shown
 * so its day bullets can be refreshed. The fragment's state is saved and restored under one bundle
 * key, and fresh arguments are built only when there is no saved state.
 */
package com.dorviza.main.calendar;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.contact.adapter.VerticalSpaceItemDecoration;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.gamification.GamificationActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; the Caldroid callbacks and updateListener all reach the current page
     * adapter through it.
     */
    private CaldroidFragment caldroidFragment;
    private CalendarTreatmentAdapter treatmentAdapter;

    /**
     * Routes Caldroid events into the treatment list; a month change carries the selected
     * day-of-month over instead of clearing the list.
     */
    final CaldroidListener listener = new CaldroidListener() {
        @Override
        public void onSelectDate(Date date, View view) {
            showTreatmentsForDate(date);
        }

        @Override
        public void onChangeMonth(int month, int year) {
            showTreatmentsForMonth(month, year);
        }

        @Override
        public void onCaldroidViewCreated() {
            showTreatmentsForDate(new Date());
        }
    };

    /**
     * Reloads only the visible page; each CalendarAdapter also reloads on its own whenever
     * Caldroid sets its month through setAdapterDateTime.
     */
    final CalendarUpdateListener updateListener = new CalendarUpdateListener() {
        @Override
        public void update() {
            List<CaldroidGridAdapter> adapters = caldroidFragment.getDatePagerAdapters();
            // The cast relies on every page adapter of the fragment being a CalendarAdapter.
            CalendarAdapter adapter = (CalendarAdapter)adapters.get(caldroidFragment.getCurrentVirtualPosition());
            adapter.update();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so a screen view named "Calendar" is reported each time the
        // activity becomes visible, not only on creation.
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Calendar");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock to portrait when the resources ask for it
        setContentView(R.layout.calendar);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.calendar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After rotation or a restore, the saved Caldroid state replaces the arguments. Otherwise
        // the calendar opens on the current month, with Calendar's zero-based month shifted to
        // Caldroid's one-based month (0 for January becomes 1).
        caldroidFragment = new CalendarFragment();
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        } else {
            Configuration conf = getResources().getConfiguration();
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            // English locales start the week on Sunday; every other language starts it on Monday.
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK,
                    conf.locale.getLanguage().equals("en") ? CaldroidFragment.SUNDAY : CaldroidFragment.MONDAY);

            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidCustom);
            caldroidFragment.setArguments(args);
        }
        // Set on both paths because a new CalendarFragment instance is built on every onCreate,
        // restored or not.
        caldroidFragment.setCaldroidListener(listener);

        // replace rather than add, so a fragment the system put back into the container after
        // recreation is swapped for the new instance.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar_caldroid, caldroidFragment);
        t.commit();

        RecyclerView treatmentRecyclerList;
        final int VERTICAL_ITEM_SPACE = 2;
        treatmentRecyclerList = (RecyclerView) findViewById(R.id.calendar_treatment_list);
        treatmentRecyclerList.setLayoutManager(new LinearLayoutManager(this));
        treatmentRecyclerList.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));

        // Starts empty; rows arrive through updateData once Caldroid reports its view created.
        treatmentAdapter = new CalendarTreatmentAdapter(this,
                new ArrayList<TreatmentTaken>(),
                ((AppDelegate)getApplicationContext()).getSession());
        treatmentAdapter.setCalendarUpdateListener(updateListener);

        treatmentRecyclerList.setAdapter(treatmentAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gamification_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
                break;
            case R.id.action_gamification:
                Intent intent = new Intent(this, GamificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_pop_enter_start, R.anim.animation_pop_enter_finish);
                break;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            // Written under the same key that onCreate reads back.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    /**
     * Does nothing until Caldroid has built its pager adapters, so an early callback leaves the
     * list unchanged.
     */
    private void showTreatmentsForDate(Date date) {
        List<CaldroidGridAdapter> adapters = caldroidFragment.getDatePagerAdapters();
        if (adapters.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Strips the time so the key matches CalendarAdapter's midnight keys; e.g. 14:30 on
            // the 5th becomes the 5th at 00:00.
            DateTime dateTime = new DateTime(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    0, 0, 0, 0);

            // Clearing first keeps exactly one selected date, which showTreatmentsForMonth later
            // reads as element 0.
            caldroidFragment.clearSelectedDates();
            caldroidFragment.setSelectedDate(date);
            caldroidFragment.refreshView();

            CalendarAdapter adapter = (CalendarAdapter) adapters.get(caldroidFragment.getCurrentVirtualPosition());
            // Receives null when no record falls on that day, because the page's map has no entry
            // for it.
            treatmentAdapter.updateData(adapter.getTreatmentTakenForDate(dateTime));
        }
    }

    private void showTreatmentsForMonth(int month, int year) {
        // Reads the previous selection from Caldroid's data map; with nothing selected, a month
        // change leaves the list as it was.
        ArrayList<DateTime> selectedDates = (ArrayList<DateTime>)caldroidFragment.getCaldroidData().get("selectedDates");
        if (selectedDates.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            DateTime dateTime = selectedDates.get(0);
            Integer day = dateTime.getDay();
            // Keep the selected day valid in every month
            if (day > 28) {
                day = 28;
            }
            // The cap also applies to long months: 30 March becomes 28 April. With it, 31 January
            // becomes 28 February instead of Calendar's lenient roll into March.
            calendar.set(year, month - 1, day);

            // Reuses the date path, which selects the shifted day and reloads the list for it.
            showTreatmentsForDate(calendar.getTime());
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit animation as the toolbar home button.
        finish();
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
    }

    /**
     * Callback type that CalendarTreatmentAdapter receives through setCalendarUpdateListener.
     */
    public abstract class CalendarUpdateListener {
        public abstract void update();
    }
}
