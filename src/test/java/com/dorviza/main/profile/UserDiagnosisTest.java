/*
 * Fills three profile pages, reached with goTo(2), goTo(3) and goTo(5), through ProfileScreen and
 * checks that switches, dates and comment fields reach the ProfileMedical and ProfileMedicalGoal
 * tables when the screen pauses. The goal and medical lookups come from
 * UserPersonalInformationTest, so both read one row by its name or key. The last test hosts
 * UserTreatmentObjectiveRD on its own, rebuilds its view by detaching and reattaching it, and
 * checks that deleted disease rows leave both the view and the ProfileMedicalDisease table.
 */
package com.dorviza.main.profile;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.ProfileMedical;
import com.dorviza.main.datamodel.ProfileMedicalDisease;
import com.dorviza.main.profile.userinformation.UserTreatmentObjectiveRD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.dorviza.main.profile.ProfileScreen.date;
import static com.dorviza.main.profile.ProfileScreen.pickDate;
import static com.dorviza.main.profile.ProfileScreen.sameDay;
import static com.dorviza.main.profile.ProfileScreen.session;
import static com.dorviza.main.profile.UserPersonalInformationTest.goal;
import static com.dorviza.main.profile.UserPersonalInformationTest.medical;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The diagnosis page, the perianal page and the medical-conditions page. */
@RunWith(RobolectricTestRunner.class)
public class UserDiagnosisTest {

    @Test
    public void diagnosisPerianalAndConditionsAreStoredWhenThePagesPause() {
        ProfileScreen screen = new ProfileScreen().goTo(2);
        ((EditText) screen.view(R.id.comment_personal_objective)).setText("Run a 10k");
        // Turning a disease switch on reveals its date frame, which is why the frame is checked
        // visible before its date is clicked.
        screen.click(R.id.switch_crohn_s_disease);
        assertEquals(View.VISIBLE, screen.view(R.id.frame_crohn_s_disease).getVisibility());
        screen.click(R.id.date_crohn_s_disease);
        pickDate(2015, 8, 20);

        // All three pages are filled before a single pause, so the assertions show that one pause
        // writes values set on pages no longer shown.
        screen.goTo(3);
        screen.click(R.id.switch_fistulae);

        screen.goTo(5);
        screen.click(R.id.switch_uveitis);
        ((EditText) screen.view(R.id.comment_cancer)).setText("Skin, 2012");
        ((EditText) screen.view(R.id.comment_other)).setText("Asthma");
        screen.pause();

        assertEquals("Run a 10k", goal("personalobjective"));
        assertTrue(medical("crohn").getValue());
        assertTrue(sameDay(date(2015, 8, 20), medical("crohn").getDate()));
        // Switches never touched are still expected as rows with a false value; if no row existed,
        // getValue on the null result would fail the test.
        assertFalse(medical("ulcerativecolitis").getValue());
        assertFalse(medical("indeterminatecolitis").getValue());
        assertTrue(medical("fistulae").getValue());
        assertFalse(medical("abscess").getValue());
        assertTrue(medical("uveitis").getValue());
        // This key contains a space, unlike the others, and must match exactly.
        assertFalse(medical("mouth sores").getValue());
        assertEquals("Skin, 2012", goal("cancer"));
        assertEquals("Asthma", goal("other"));
    }

    @Test
    public void storedSwitchesShowAndTurningOneOffKeepsItsDate() {
        // Rows are inserted before the screen exists, so the pages must build their switches from
        // storage; the skin and iritis rows carry no date.
        session().getProfileMedicalDao().insert(new ProfileMedical(null, date(2010, 2, 4), "ulcerativecolitis", true));
        session().getProfileMedicalDao().insert(new ProfileMedical(null, null, "skin", true));
        session().getProfileMedicalDao().insert(new ProfileMedical(null, null, "iritis", true));

        ProfileScreen screen = new ProfileScreen().goTo(2);
        assertTrue(((Switch) screen.view(R.id.switch_ulcerative_colitis)).isChecked());
        assertEquals(View.VISIBLE, screen.view(R.id.frame_ulcerative_colitis).getVisibility());
        // A disease with no stored row, here Crohn's, keeps its date frame hidden.
        assertEquals(View.GONE, screen.view(R.id.frame_crohn_s_disease).getVisibility());
        assertEquals(Tools.formatDate(screen.activity, date(2010, 2, 4)),
                ((TextView) screen.view(R.id.date_ulcerative_colitis)).getText().toString());
        // Turning the switch off hides the frame, yet after the pause below the stored date must
        // remain beside a false value.
        screen.click(R.id.switch_ulcerative_colitis);
        assertEquals(View.GONE, screen.view(R.id.frame_ulcerative_colitis).getVisibility());

        screen.goTo(3);
        assertTrue(((Switch) screen.view(R.id.switch_skin_tags)).isChecked());
        screen.goTo(5);
        assertTrue(((Switch) screen.view(R.id.switch_iritis)).isChecked());
        screen.pause();

        assertFalse(medical("ulcerativecolitis").getValue());
        assertTrue(sameDay(date(2010, 2, 4), medical("ulcerativecolitis").getDate()));
        assertTrue(medical("skin").getValue());
        assertTrue(medical("iritis").getValue());
    }

    /** The other build's diagnosis page: its disease rows, deleted after the view is rebuilt. */
    @Test
    public void deletedDiseaseRowsGoFromTheRebuiltPageAndTheStore() {
        // Three rows named A, B and C; the test expects them laid out in that order as rows 0 to
        // 2.
        for (String name : Arrays.asList("A", "B", "C")) {
            session().getProfileMedicalDiseaseDao().insert(new ProfileMedicalDisease(null, new Date(), name, null));
        }
        ProfileScreen screen = new ProfileScreen();
        UserTreatmentObjectiveRD page = screen.host(UserTreatmentObjectiveRD.newInstance());
        FragmentManager fragments = screen.activity.getSupportFragmentManager();
        // Detaching and reattaching rebuilds the fragment's view, so the deletions below act on
        // the rebuilt rows.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();

        LinearLayout rows = (LinearLayout) page.getView().findViewById(R.id.inflammatory_layout);
        assertEquals(3, rows.getChildCount());
        // Deleting index 0 removes A and shifts B to 0 and C to 1; the second pass at index 1 then
        // removes C, leaving only B.
        for (int row : new int[]{0, 1}) {
            rows.getChildAt(row).findViewById(R.id.trash_button).performClick();
            // Each trash click raises a confirmation that must be accepted before the row goes.
            Ui.ok(Ui.alert());
        }
        assertEquals("B", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        screen.pause();
        List<String> stored = new ArrayList<>();
        // loadAll reads every remaining row, showing whether the deleted rows left the store as
        // well as the view.
        for (ProfileMedicalDisease disease : session().getProfileMedicalDiseaseDao().loadAll()) {
            stored.add(disease.getName());
        }
        assertEquals(Arrays.asList("B"), stored);
    }
}
