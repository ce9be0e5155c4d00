/*
 * Tests SettingsActivity: unit, PDF-format and notification choices, the language switch that
 * reopens the menu, PIN definition, change and removal, and the links to the tutorial and the
 * terms. Each choice is made through an AlertDialog and then checked both in the stored User row
 * and in the shown text, often by building a fresh SettingsActivity to show the values survive a
 * rebuild. The controller from setUp is kept so a test can take the same activity through pause,
 * stop, restart and resume, the path on which a defined PIN is expected to start CodePinActivity.
 */
package com.dorviza.main.setting;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.menu.MenuActivity;
import com.dorviza.main.pinscreen.CodePinActivity;
import com.dorviza.main.terms.TermsActivity;
import com.dorviza.main.tutorial.TutorialsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private AppDelegate app;
    /**
     * Set in setUp before each test; a test may replace activity with a freshly built one while
     * controller still drives the first.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void setUp() {
        app = (AppDelegate) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
    }

    /** The User row as stored, read past greenDAO's cache. */
    private User stored() {
        // clear() empties the session's cache of loaded entities, so unique() builds a new User
        // from the table instead of returning an object already held in memory.
        app.getSession().clear();
        return app.getSession().getUserDao().queryBuilder().unique();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Settings index 0 to 3 (height, weight, PDF, language): the code renumbers those views' ids so. */
    private AlertDialog choices(int setting) {
        activity.findViewById(setting).performClick();
        // Settling after the click lets the dialog appear before Ui.alert fetches it.
        Ui.settle();
        return Ui.alert();
    }

    /** Opens a PIN dialog by its row, types into its fields and presses OK; returns the result box's message. */
    private String pin(int row, String... typed) {
        activity.findViewById(row).performClick();
        Ui.settle();
        AlertDialog dialog = Ui.alert();
        List<EditText> fields = Ui.findAll(dialog.getWindow().getDecorView(), EditText.class);
        // Fields are filled in the order Ui.findAll returns them, which these tests use as current
        // PIN first and new PIN second when changing.
        for (int i = 0; i < typed.length; i++) {
            fields.get(i).setText(typed[i]);
        }
        Ui.ok(dialog);
        // OK closes the entry dialog and raises a second alert whose message reports the outcome.
        return Ui.message(Ui.alert());
    }

    @Test
    public void unitsFormatAndNotificationsAreStoredAndShown() {
        // Height offers cm and inches; picking index 1 stores 1 and shows inches, and weight index
        // 1 likewise stores 1 and shows lb.
        AlertDialog dialog = choices(0);
        assertEquals(Arrays.asList("cm", "inches"), Ui.entries(dialog));
        Ui.pick(dialog, 1);
        Ui.pick(choices(1), 1);
        assertEquals(Arrays.asList("A4", "US Letter"), Ui.entries(choices(2)));
        // The PDF dialog is still showing from choices(2), so Ui.alert returns it directly; A4 is
        // index 0.
        Ui.pick(Ui.alert(), 0);
        // A single click leaves notifications stored as false, so they start on.
        activity.findViewById(R.id.switch_notification_settings).performClick();

        User user = stored();
        assertEquals(1, (int) user.getHeightUnit());
        assertEquals(1, (int) user.getWeightUnit());
        assertEquals(0, (int) user.getPdfFormat());
        assertFalse(user.getNotifications());
        assertEquals("inches", text(0));
        assertEquals("lb", text(1));

        // A freshly built activity must read the same values back from storage.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("inches", text(0));
        assertEquals("lb", text(1));
        assertEquals("A4", text(2));
        assertFalse(((Switch) activity.findViewById(R.id.switch_notification_settings)).isChecked());
    }

    @Test
    public void frenchIsStoredAndReopensTheMenuInFrenchThenEnglishSwitchesBack() {
        AlertDialog dialog = choices(3);
        assertEquals(Arrays.asList("English", "Français"), Ui.entries(dialog));
        // Picking Français stores language 1, sets Tools.languageId and finishes the settings
        // screen.
        Ui.pick(dialog, 1);
        assertEquals(1, (int) stored().getLanguage());
        assertEquals(1, Tools.languageId);
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        // The flags are compared as a whole, so any flag beyond CLEAR_TOP and NEW_TASK fails the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // The label beside the settings icon is its parent's second child, which reads Paramètres
        // once French is active.
        assertEquals("Paramètres", ((TextView) ((ViewGroup) menu.findViewById(R.id.settings_image).getParent()).getChildAt(1)).getText().toString());

        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Français", text(3));
        // With French active the language names themselves are translated, English becoming
        // Anglais.
        assertEquals(Arrays.asList("Anglais", "Français"), Ui.entries(choices(3)));
        Ui.pick(Ui.alert(), 0);
        assertEquals(0, (int) stored().getLanguage());
        menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Settings", menu.getString(R.string.tools));
    }

    @Test
    public void pinIsDefinedAskedOnReturnChangedAndRemoved() {
        // Remove stays hidden while no PIN is stored.
        assertEquals(View.GONE, activity.findViewById(R.id.remove_pin_code).getVisibility());
        assertEquals(activity.getString(R.string.pin_code_defined_description), pin(R.id.define_pin_code_layout, "1234"));
        assertEquals("1234", stored().getPinCode());
        assertEquals(activity.getString(R.string.edit_pin_code), text(R.id.define_pin_code));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_pin_code).getVisibility());

        // Pausing, stopping, restarting and resuming the same activity is the return path on which
        // a stored PIN must be asked for; the started activity is read from the application's
        // shadow, not the activity's.
        controller.pause().stop();
        controller.restart().resume();
        Ui.settle();
        assertEquals(CodePinActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Changing the PIN takes the current code and then the new one.
        assertEquals(activity.getString(R.string.pin_code_updated_description), pin(R.id.define_pin_code_layout, "1234", "5678"));
        assertEquals("5678", stored().getPinCode());
        assertEquals(activity.getString(R.string.pin_code_removed_description), pin(R.id.remove_pin_code, "5678"));
        assertNull(stored().getPinCode());
        assertEquals(activity.getString(R.string.define_pin_code), text(R.id.define_pin_code));
        assertEquals(View.GONE, activity.findViewById(R.id.remove_pin_code).getVisibility());
    }

    @Test
    public void pinRulesRejectBadCodesAndLeaveTheStoredOne() {
        String error = activity.getString(R.string.pin_code_error_description);
        // Three digits are rejected here and a two-digit new code below, while four digits are
        // accepted.
        assertEquals(error, pin(R.id.define_pin_code_layout, "123"));
        assertNull(stored().getPinCode());
        assertEquals(View.GONE, activity.findViewById(R.id.remove_pin_code).getVisibility());

        pin(R.id.define_pin_code_layout, "1234");
        // A wrong current PIN gives the general error when changing but the wrong-previous message
        // when removing, and neither touches the stored 1234.
        assertEquals(error, pin(R.id.define_pin_code_layout, "9999", "5678"));
        assertEquals(error, pin(R.id.define_pin_code_layout, "1234", "56"));
        assertEquals(activity.getString(R.string.wrong_previous_pin_code_description), pin(R.id.remove_pin_code, "0000"));
        assertEquals("1234", stored().getPinCode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_pin_code).getVisibility());
    }

    @Test
    public void tutorialPagesAndTermsOpenFromSettings() {
        activity.findViewById(R.id.open_tutorial).performClick();
        TutorialsActivity tutorial = Robolectric.buildActivity(TutorialsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager_tutorials);
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.close_tutorials).getVisibility());
        // Forward then back moves the pager to index 1 and back to 0, settling after each move.
        tutorial.findViewById(R.id.forward_tutorials).performClick();
        Ui.settle();
        assertEquals(1, pager.getCurrentItem());
        tutorial.findViewById(R.id.back_tutorials).performClick();
        Ui.settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.frame_left_button_tutorials).getVisibility());
        // On the first page the left button's frame is invisible and the first bullet shows
        // bullet_pager.
        assertEquals(R.drawable.bullet_pager, bullet(tutorial, R.id.bullet_1));
        tutorial.findViewById(R.id.close_tutorials).performClick();
        assertTrue(tutorial.isFinishing());

        activity.findViewById(R.id.terms_and_conditions).performClick();
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(terms.getString(R.string.terms_and_conditions_title), terms.getSupportActionBar().getTitle());
        assertEquals(terms.getString(R.string.terms_and_conditions), ((TextView) terms.findViewById(R.id.terms_text)).getText().toString());
    }

    /**
     * Returns the resource id the bullet's drawable was created from, so a test can check which
     * image a bullet shows.
     */
    private static int bullet(TutorialsActivity tutorial, int id) {
        return shadowOf(((ImageView) tutorial.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
