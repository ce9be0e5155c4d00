/*
 * Tests the identity fields of the profile screen, where each field opens a dialog and its value
 * is written to the User row as soon as the dialog is confirmed, with no pause needed. Text fields
 * use an AlertDialog holding an EditText, sex uses two radio buttons, and the birthdate uses
 * CalendarAlertDialog, whose year, month and day pickers are read directly. The user helper
 * expects exactly one User row to exist before any screen is built, and the second test edits that
 * row first.
 */
package com.dorviza.main.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.customdatepicker.CalendarAlertDialog;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;

import static com.dorviza.main.profile.ProfileScreen.date;
import com.dorviza.main.Ui;
import static com.dorviza.main.profile.ProfileScreen.pickDate;
import static com.dorviza.main.profile.ProfileScreen.sameDay;
import static com.dorviza.main.profile.ProfileScreen.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInformationTest {

    private static User user() {
        return session().getUserDao().queryBuilder().unique();
    }

    /** Opens the field's dialog; returns its editor. */
    private static EditText openEditor(ProfileScreen screen, int field) {
        // Ui.alert is read after the click so it returns the dialog this field has just opened.
        screen.click(field);
        return Ui.find(Ui.alert().getWindow().getDecorView(), EditText.class);
    }

    private static void enter(ProfileScreen screen, int field, String text) {
        openEditor(screen, field).setText(text);
        // Idling after the positive button lets the dialog's handlers update both the User row and
        // the shown text before the caller checks them.
        Ui.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(ProfileScreen screen, int id) {
        return ((TextView) screen.view(id)).getText().toString();
    }

    @Test
    public void eachIdentityFieldIsStoredAtOnce() {
        ProfileScreen screen = new ProfileScreen();
        enter(screen, R.id.name_user, "Ada");
        // Surrounding spaces are trimmed before storing and before display, as both Lovelace
        // assertions show.
        enter(screen, R.id.surname_user, " Lovelace ");
        enter(screen, R.id.mail_user, "ada@example.org");
        enter(screen, R.id.province_user, "Quebec");
        // Female stores 1 and male 2, and the second click replaces the stored value at once.
        screen.click(R.id.female_button);
        assertEquals(1, (int) user().getSex());
        screen.click(R.id.male_button);
        assertEquals(2, (int) user().getSex());
        screen.click(R.id.birthdate_user);
        pickDate(1990, 4, 12);

        User user = user();
        assertEquals("Ada", user.getName());
        assertEquals("Lovelace", user.getSurname());
        assertEquals("ada@example.org", user.getEmail());
        assertEquals("Quebec", user.getProvince());
        assertTrue(sameDay(date(1990, 4, 12), user.getBirthdate()));
        assertEquals("Lovelace", text(screen, R.id.surname_user));
        assertEquals(Tools.formatDate(screen.activity, date(1990, 4, 12)), text(screen, R.id.birthdate_user));

        // A blank entry is stored as an empty string while the field shows None.
        enter(screen, R.id.province_user, "   ");
        assertEquals("None", text(screen, R.id.province_user));
        assertEquals("", user().getProvince());
    }

    @Test
    public void storedIdentityIsShownAndEditorsStartFromIt() {
        User user = user();
        // Only name, sex and birthdate are set, so the surname stays unset and shows None.
        user.setName("Grace");
        user.setSex(1);
        user.setBirthdate(date(1988, 1, 29));
        session().getUserDao().update(user);

        ProfileScreen screen = new ProfileScreen();
        assertEquals("Grace", text(screen, R.id.name_user));
        assertEquals("None", text(screen, R.id.surname_user));
        assertTrue(((RadioButton) screen.view(R.id.female_button)).isChecked());
        assertEquals(Tools.formatDate(screen.activity, date(1988, 1, 29)), text(screen, R.id.birthdate_user));

        // An editor opens on the stored value, and an unset field opens empty instead of showing
        // None.
        assertEquals("Grace", openEditor(screen, R.id.name_user).getText().toString());
        Ui.alert().dismiss();
        EditText mail = openEditor(screen, R.id.mail_user);
        assertEquals("", mail.getText().toString());
        // Only the variation bits are compared, so class and flag bits in the input type do not
        // affect the check.
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                mail.getInputType() & InputType.TYPE_MASK_VARIATION);
        // Cancelling leaves the email null and the field showing None, so a negative answer writes
        // nothing.
        Ui.alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("None", text(screen, R.id.mail_user));
        assertEquals(null, user().getEmail());

        // The date dialog's days follow the shown month and year, whatever today's month.
        screen.click(R.id.birthdate_user);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) dialog.findViewById(R.id.numberPickerYear);
        NumberPicker day = (NumberPicker) dialog.findViewById(R.id.numberPickerDay);
        // The stored date is 29 February 1988, a leap year, so the day picker holds 29 with a
        // maximum of 29; month 1 is February because months are zero-based, matching the
        // Calendar.MONTH check in the next test.
        assertEquals(Arrays.asList(29, 29), Arrays.asList(day.getValue(), day.getMaxValue()));
        year.setValue(1987);
        // NumberPicker.setValue does not notify its change listener, so the listener is called by
        // hand with old 1988 and new 1987; 1987 is not a leap year, so February's maximum drops to
        // 28 and the chosen day 29 becomes 28.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, 1988, 1987);
        assertEquals(Arrays.asList(28, 28), Arrays.asList(day.getValue(), day.getMaxValue()));
    }

    @Test
    public void birthdateDialogOpensOnTodayInTheUsersLanguageAndCancelStoresNothing() {
        User user = user();
        // With language 1 stored, the month picker's first name comes out as janvier.
        user.setLanguage(1);
        session().getUserDao().update(user);
        Calendar today = Calendar.getInstance();

        ProfileScreen screen = new ProfileScreen();
        // With no stored birthdate the field shows today's date.
        assertEquals(Tools.formatDate(screen.activity, today.getTime()), text(screen, R.id.birthdate_user));
        screen.click(R.id.birthdate_user);
        CalendarAlertDialog dialog = (CalendarAlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) dialog.findViewById(R.id.numberPickerYear);
        NumberPicker month = (NumberPicker) dialog.findViewById(R.id.numberPickerMonth);
        NumberPicker day = (NumberPicker) dialog.findViewById(R.id.numberPickerDay);
        assertEquals(1900, year.getMinValue());
        // Years run from 1900 to five past the current year, and all three pickers start on today,
        // the month as Calendar's zero-based value.
        assertEquals(today.get(Calendar.YEAR) + 5, year.getMaxValue());
        assertEquals(today.get(Calendar.YEAR), year.getValue());
        assertEquals(today.get(Calendar.MONTH), month.getValue());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), day.getValue());
        assertEquals("janvier", month.getDisplayedValues()[0]);
        // The positive button still reads Add, so only the month names are checked in the stored
        // language here.
        assertEquals("Add", ((TextView) dialog.findViewById(R.id.positive_button)).getText().toString());

        // The year is moved before cancelling to show that picker values are not written on
        // cancel.
        year.setValue(1970);
        dialog.findViewById(R.id.negative_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(user().getBirthdate());
    }
}
