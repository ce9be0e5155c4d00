package com.dorviza.main.profile;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.NumberPicker;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.customdatepicker.CalendarAlertDialog;
import com.dorviza.main.datamodel.DaoSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

/**
 * Drives the profile screen in the tests: starts it, turns its pages with its own arrows, and
 * answers its dialogs.
 */
class ProfileScreen {

    final ActivityController<ProfileActivity> controller;
    final ProfileActivity activity;

    ProfileScreen(Intent intent) {
        controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    ProfileScreen() {
        this(null);
    }

    static DaoSession session() {
        return ((AppDelegate) RuntimeEnvironment.getApplication()).getSession();
    }

    ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.view_pager_profile);
    }

    /** Clicks the forward or back arrow until the pager shows that page. */
    ProfileScreen goTo(int page) {
        while (pager().getCurrentItem() != page) {
            int arrow = pager().getCurrentItem() < page ? R.id.forward_profile : R.id.back_profile;
            activity.findViewById(arrow).performClick();
            ShadowLooper.idleMainLooper();
        }
        return this;
    }

    /** Shows a page over the pager, as another build's pager would; it resumes before any draw. */
    <T extends Fragment> T host(T page) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Pauses the screen, which makes each page store what it holds. */
    void pause() {
        controller.pause();
    }

    /** Picks a day in the open CalendarAlertDialog and confirms it. */
    static void pickDate(int year, int month, int day) {
        CalendarAlertDialog dialog = (CalendarAlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPickerYear)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.numberPickerMonth)).setValue(month);
        ((NumberPicker) dialog.findViewById(R.id.numberPickerDay)).setValue(day);
        dialog.findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    static boolean sameDay(Date expected, Date actual) {
        Calendar a = Calendar.getInstance();
        a.setTime(expected);
        Calendar b = Calendar.getInstance();
        b.setTime(actual);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
