/*
 * Checks the app's entry flow under Robolectric. A fresh start goes through the tutorial to the
 * menu and records that the tutorial was seen, and each menu tile or toolbar action starts its own
 * screen. Started intents are read back from the shadow application one at a time, so each helper
 * consumes the intent it checks.
 */
package com.dorviza.main;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorviza.main.calendar.CalendarActivity;
import com.dorviza.main.contact.ContactActivity;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.medicalreport.MedicalReportActivity;
import com.dorviza.main.menu.MenuActivity;
import com.dorviza.main.profile.ProfileActivity;
import com.dorviza.main.setting.SettingsActivity;
import com.dorviza.main.treatments.TreatmentsActivity;
import com.dorviza.main.tutorial.TutorialsActivity;
import com.dorviza.main.vaccines.VaccinesActivity;
import com.dorviza.main.wall.WallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * getNextStartedActivity removes the intent it returns, so intents must be read in the order
     * they were started.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    private Intent launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher is expected to finish itself right after forwarding.
        assertTrue(launcher.isFinishing());
        return app.getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheTutorialThenTheMenu() {
        Intent intent = launch();
        assertEquals(TutorialsActivity.class.getName(), intent.getComponent().getClassName());
        // With the first-run extra the close button is expected to be gone, leaving the pager as
        // the only way forward.
        assertTrue(intent.getBooleanExtra(TutorialsActivity.isFirstTime, false));

        TutorialsActivity tutorial = Robolectric.buildActivity(TutorialsActivity.class, intent).setup().get();
        assertEquals(View.GONE, tutorial.findViewById(R.id.close_tutorials).getVisibility());
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager_tutorials);
        // Four forward taps move the pager from page 0 to page 4, where the continue button is
        // expected; settle lets each page change finish before the next tap.
        for (int page = 0; page < 4; page++) {
            tutorial.findViewById(R.id.forward_tutorials).performClick();
            Ui.settle();
        }
        assertEquals(4, pager.getCurrentItem());
        View continueButton = null;
        // The pager keeps neighbouring pages as children too, so the continue button is chosen by
        // its visibility rather than by being found first.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.continueButton);
            if (button.getVisibility() == View.VISIBLE) {
                continueButton = button;
            }
        }
        continueButton.performClick();
        assertEquals(MenuActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        // The flag now reads false even with a true default, so the next launch below must go
        // straight to the menu.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(tutorial).getBoolean(TutorialsActivity.isFirstTime, true));

        assertEquals(MenuActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void menuTilesAndDashboardOpenTheirScreens() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        int[] tiles = {R.id.wall_image, R.id.calendar_image, R.id.profil_image, R.id.vaccines_image,
                R.id.treatments_image, R.id.report_image, R.id.contact_image, R.id.settings_image};
        Class<?>[] screens = {WallActivity.class, CalendarActivity.class, ProfileActivity.class,
                VaccinesActivity.class, TreatmentsActivity.class, MedicalReportActivity.class,
                ContactActivity.class, SettingsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            ((View) menu.findViewById(tiles[i]).getParent()).performClick();
            assertOpens(screens[i]);
        }
        Ui.clickMenu(menu, R.id.action_gamification);
        assertOpens(GamificationActivity.class);
    }

    @SuppressWarnings("unchecked")
    private void assertOpens(Class<?> screen) {
        Intent intent = app.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Each opened screen is created, then paused and stopped, so its setup code runs without
        // it staying in the foreground.
        Robolectric.buildActivity((Class<android.app.Activity>) screen, intent).setup().pause().stop();
        Ui.settle();
    }
}
