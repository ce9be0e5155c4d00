/*
 * Checks the personal-information page, reached with goTo(1), whose allergy and prescription notes
 * go to ProfileMedicalGoal and whose smoking switch and stop date go to ProfileMedical when the
 * screen pauses. The goal and medical lookups are package-visible so UserDiagnosisTest reads rows
 * the same way, each fetching one row by its name or key.
 */
package com.dorviza.main.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.dorviza.main.R;
import com.dorviza.main.datamodel.ProfileMedical;
import com.dorviza.main.datamodel.ProfileMedicalDao;
import com.dorviza.main.datamodel.ProfileMedicalGoal;
import com.dorviza.main.datamodel.ProfileMedicalGoalDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dorviza.main.profile.ProfileScreen.date;
import static com.dorviza.main.profile.ProfileScreen.pickDate;
import static com.dorviza.main.profile.ProfileScreen.sameDay;
import static com.dorviza.main.profile.ProfileScreen.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserPersonalInformationTest {

    static String goal(String name) {
        // Returns the text of the one goal row with that name; unique() gives null when nothing
        // matches, so getText then throws and fails the test.
        return session().getProfileMedicalGoalDao().queryBuilder()
                .where(ProfileMedicalGoalDao.Properties.Name.eq(name)).unique().getText();
    }

    static ProfileMedical medical(String key) {
        // Returns the row itself, null when no row has the key, so callers can read both its value
        // and its date.
        return session().getProfileMedicalDao().queryBuilder()
                .where(ProfileMedicalDao.Properties.Key.eq(key)).unique();
    }

    @Test
    public void notesAndSmokingAreStoredWhenThePagePauses() {
        ProfileScreen screen = new ProfileScreen().goTo(1);
        ((EditText) screen.view(R.id.comment_allergies)).setText("Peanuts");
        ((EditText) screen.view(R.id.comment_prescription)).setText("Group plan");
        assertEquals(View.GONE, screen.view(R.id.frame_stop_date_smoke).getVisibility());
        // Switching smoking on reveals the stop-date frame.
        screen.click(R.id.switch_smoke);
        assertEquals(View.VISIBLE, screen.view(R.id.frame_stop_date_smoke).getVisibility());
        screen.click(R.id.date_end_smoke);
        pickDate(2030, 0, 15);
        // The smoke row already exists with a false value before the pause, so the switch and date
        // chosen here are only expected in storage after the page pauses.
        assertFalse(medical("smoke").getValue());

        screen.pause();
        assertEquals("Peanuts", goal("allergies"));
        assertEquals("Group plan", goal("prescription"));
        assertTrue(medical("smoke").getValue());
        assertTrue(sameDay(date(2030, 0, 15), medical("smoke").getDate()));
    }

    @Test
    public void storedValuesShowAndThePlaceholderTextIsNotStored() {
        session().getProfileMedicalGoalDao().insert(new ProfileMedicalGoal(null, "allergies", "Dust"));
        session().getProfileMedicalDao().insert(new ProfileMedical(null, date(2031, 5, 1), "smoke", true));

        ProfileScreen screen = new ProfileScreen().goTo(1);
        assertEquals("Dust", ((EditText) screen.view(R.id.comment_allergies)).getText().toString());
        assertTrue(((Switch) screen.view(R.id.switch_smoke)).isChecked());
        assertEquals(View.VISIBLE, screen.view(R.id.frame_stop_date_smoke).getVisibility());

        ((EditText) screen.view(R.id.comment_allergies)).setText("Comments");
        // The allergies text is set to Comments, which the test name calls placeholder text: the
        // stored Dust must survive it, and the untouched prescription field is stored as an empty
        // string.
        screen.click(R.id.switch_smoke);
        assertEquals(View.GONE, screen.view(R.id.frame_stop_date_smoke).getVisibility());
        screen.pause();
        assertEquals("Dust", goal("allergies"));
        assertEquals("", goal("prescription"));
        // Turning smoking off stores false but keeps the earlier stop date.
        assertFalse(medical("smoke").getValue());
        assertTrue(sameDay(date(2031, 5, 1), medical("smoke").getDate()));
    }
}
