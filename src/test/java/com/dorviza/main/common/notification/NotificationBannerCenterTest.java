package com.dorviza.main.common.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorviza.main.calendar.CalendarActivity;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.datamodel.WallEntry;
import com.dorviza.main.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders: one alarm for the next untaken dose, and the notification it posts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBannerCenterTest {

    private static final long HOUR = 3600 * 1000L;

    private final AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
    private final DaoSession session = app.getSession();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final long now = System.currentTimeMillis();

    /** Stores a treatment ending in a week with untaken doses at those times from now. */
    private Treatment treatment(String name, boolean notify, long... doses) {
        WallEntry entry = new WallEntry(null, "", new Date(), "Treatment");
        session.getWallEntryDao().insert(entry);
        Treatment treatment = new Treatment(null, name, null, null, new Date(now - 48 * HOUR), new Date(now + 168 * HOUR),
                false, "1 pill", "1", "1", notify, null, entry.getId());
        session.getTreatmentDao().insert(treatment);
        for (long dose : doses) {
            session.getTreatmentTakenDao().insert(new TreatmentTaken(null, new Date(now + dose), false, treatment.getId()));
        }
        return treatment;
    }

    private long nextAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0).triggerAtTime;
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }

    // Job: the alarm is set for the next untaken dose of a treatment with notifications on; when it
    // fires, the manifest's receiver posts the doses due, sets the next alarm, and the notification
    // opens the calendar over the menu.
    @Test
    public void remindsOfTheDosesDue() throws Exception {
        treatment("Zinc", true, -30 * 1000L, 24 * HOUR);
        Treatment ending = treatment("Iron", true, 20 * 1000L, 30 * HOUR);
        ending.setEndDate(new Date(now + 24 * HOUR));
        session.getTreatmentDao().update(ending);
        treatment("Vitamin D", false, HOUR);
        NotificationBannerCenter.update(app);
        assertEquals(now + 20 * 1000L, nextAlarm());

        fire(alarms.peekNextScheduledAlarm());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals(1, notifications.size());
        assertEquals("Time to take your medication", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Zinc (1 pill)\nIron (1 pill)\n\nEnding soon:\nIron", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent[] opens = shadowOf(posted.contentIntent).getSavedIntents();
        assertEquals(MenuActivity.class.getName(), opens[0].getComponent().getClassName());
        assertTrue((opens[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(CalendarActivity.class.getName(), opens[1].getComponent().getClassName());
        // Iron's dose 20 s ahead is still untaken, so it stays the next one.
        assertEquals(now + 20 * 1000L, nextAlarm());
    }

    // With no untaken dose ahead (taken, or only in treatments without notifications) the alarm goes.
    @Test
    public void cancelsTheAlarmWhenNoDoseIsAhead() {
        Treatment zinc = treatment("Zinc", true, HOUR);
        treatment("Vitamin D", false, 2 * HOUR);
        NotificationBannerCenter.update(app);
        assertEquals(now + HOUR, nextAlarm());

        TreatmentTaken dose = zinc.getTreatmentTakenList().get(0);
        dose.setTaken(true);
        session.getTreatmentTakenDao().update(dose);
        NotificationBannerCenter.update(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // A User with notifications off gets no reminder, but the next alarm is still set.
    @Test
    public void postsNothingWhenTheUsersNotificationsAreOff() {
        User user = session.getUserDao().queryBuilder().unique();
        user.setNotifications(false);
        session.getUserDao().update(user);
        treatment("Zinc", true, -10 * 1000L, 24 * HOUR);

        new NotificationBannerCenter.AlarmReceiver().onReceive(app, new Intent("com.dorviza.main.NOTIFICATION"));
        assertEquals(0, notifications.size());
        assertEquals(now + 24 * HOUR, nextAlarm());
    }
}
