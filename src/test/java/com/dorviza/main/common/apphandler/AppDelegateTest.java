/*
 * Checks, under Robolectric, what the application object does at start-up and while an activity
 * goes through its lifecycle. Each test reaches the app through app() and reads or changes the
 * single User row through the session's UserDao. It then either calls onCreate or
 * onConfigurationChanged directly, or drives a plain Activity with an ActivityController. Timing
 * is checked by advancing the paused main looper by set amounts and asking the shadow application
 * which activity, if any, was started.
 */
package com.dorviza.main.common.apphandler;

import android.app.Activity;
import android.view.WindowManager;

import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.datamodel.UserDao;
import com.dorviza.main.pinscreen.CodePinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDelegateTest {

    /**
     * The cast holds only while Robolectric builds AppDelegate as the application; otherwise every
     * test fails here with a ClassCastException.
     */
    private AppDelegate app() {
        return (AppDelegate) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startCreatesTheSingleUserRowOnce() {
        UserDao dao = app().getSession().getUserDao();
        // unique() fails if more than one row matches, so this read also checks that start-up left
        // a single row.
        User user = dao.queryBuilder().unique();
        // With default qualifiers the defaults are language 0 and PDF format 1; the French test
        // gets 1 and 0, so both follow the device locale, and Tools.languageId mirrors the stored
        // language.
        assertEquals(0, (int) user.getLanguage());
        assertEquals(1, (int) user.getPdfFormat());
        assertEquals(0, (int) user.getHeightUnit());
        assertEquals(0, (int) user.getWeightUnit());
        assertTrue(user.getNotifications());
        assertEquals(0, Tools.languageId);

        // A second onCreate must leave the count at 1, so the row is inserted only when the table
        // has none.
        app().onCreate();
        assertEquals(1, app().getSession().getUserDao().count());
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchDeviceGetsFrenchAndA4() {
        User user = app().getSession().getUserDao().queryBuilder().unique();
        // The "fr" qualifier gives language 1 and PDF format 0, and the app's resources are
        // switched to the "fr" locale.
        assertEquals(1, (int) user.getLanguage());
        assertEquals(0, (int) user.getPdfFormat());
        assertEquals(1, Tools.languageId);
        assertEquals("fr", app().getResources().getConfiguration().locale.getLanguage());
    }

    // Settings stores the language on another object after clearing the session: a configuration
    // change (font scale) applies the language stored now.
    @Test
    public void configurationChangeAppliesTheStoredLanguage() {
        app().getSession().clear();
        User user = app().getSession().getUserDao().queryBuilder().unique();
        user.setLanguage(1);
        app().getSession().getUserDao().update(user);
        // Passing the current configuration back in is enough for the app to apply the language
        // found in the table, so the locale becomes "fr".
        app().onConfigurationChanged(app().getResources().getConfiguration());
        assertEquals("fr", app().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void foregroundWithPinStartsPinScreenAndSecuresWindows() {
        User user = app().getSession().getUserDao().queryBuilder().unique();
        user.setPinCode("1234");
        app().getSession().getUserDao().update(user);

        // setup() runs create, start and resume; once a PIN is stored, the resumed window carries
        // FLAG_SECURE.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        int flags = controller.get().getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);

        // Nothing has started at 400 ms and the PIN activity has started at 500 ms, so the delay
        // after coming to the foreground lies between the two.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(CodePinActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // A chooser cancelled (a pause with no stop), Home, back, and a second resume within
        // CHECK_DELAY: the PIN screen comes again.
        controller.pause().resume().pause().stop().start().resume().pause().resume();
        // 500 ms after the last resume covers the same delay, so the quick pause-resume pairs
        // before it do not stop a second PIN screen.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(CodePinActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void foregroundWithoutPinDoesNothing() {
        // With no PIN the window is not secured, and even a full second of looper time starts no
        // activity.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
