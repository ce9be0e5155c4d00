/*
 * Checks the screen that turns stored data into three scores (profile, treatments, vaccines) and a
 * donut showing their average. Each test edits the application's single user row and inserts rows
 * through the shared DaoSession, then opens the activity. It reads each score as progress, label
 * text and label colour in one string, so one assertion covers all three. Treatment rows are
 * placed a whole number of days from now, which decides whether they count as past doses.
 */
package com.dorviza.main.gamification;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.ProfileMedical;
import com.dorviza.main.datamodel.ProfileMedicalGoal;
import com.dorviza.main.datamodel.ProfileMedicalPart;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.datamodel.Vaccine;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GamificationActivityTest {

    /**
     * ARGB colours the labels and donut are expected to use; they are compared as lowercase hex,
     * for example 0xFFF28C28 reads "fff28c28".
     */
    private static final int HIGH = 0xFF2E9E44;
    private static final int MIDDLE = 0xFFF28C28;
    private static final int LOW = 0xFFD32F2F;
    /**
     * Milliseconds in a day; the long literal makes daysFromNow * DAY a long product.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private DaoSession session;
    private User user;

    @Before
    public void setUp() {
        session = ((AppDelegate) RuntimeEnvironment.getApplication()).getSession();
        // The tests rely on the application already holding one user row; each test changes that
        // row instead of inserting one.
        user = session.getUserDao().queryBuilder().unique();
    }

    private void treatment(long daysFromNow, Boolean taken) {
        // A null id lets the Dao assign one; a negative daysFromNow makes a past dose, and a
        // positive one makes a future dose.
        session.getTreatmentTakenDao().insert(new TreatmentTaken(null, new Date(System.currentTimeMillis() + daysFromNow * DAY), taken, 1L));
    }

    private GamificationActivity open() {
        GamificationActivity activity = Robolectric.buildActivity(GamificationActivity.class).setup().get();
        // Advances the main looper clock three seconds, so tasks posted with a delay have run
        // before the bars and labels are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    /** Bar value, its text and the text colour of one score. */
    private static String score(GamificationActivity activity, int bar, int text) {
        // Builds a string such as "52 52.0% fff28c28": bar progress, label text and label colour
        // in hex.
        TextView label = (TextView) activity.findViewById(text);
        return ((ProgressBar) activity.findViewById(bar)).getProgress() + " " + label.getText() + " "
                + Integer.toHexString(label.getCurrentTextColor());
    }

    // Job: the three scores come from the database, the donut shows their average, close closes.
    @Test
    public void showsTheThreeScoresAndTheirAverage() {
        // Some user fields are filled and the surname is left empty; with the two conditions
        // below, the profile scores 52, shown in the middle colour.
        user.setName("Ann");
        user.setSurname("");
        user.setSex(1);
        user.setEmail("ann@example.com");
        session.getUserDao().update(user);
        session.getProfileMedicalDao().insert(new ProfileMedical(null, new Date(), "smoke", true));
        session.getProfileMedicalDao().insert(new ProfileMedical(null, new Date(), "crohn", true));
        // Three past doses, two of them taken, give 67; the dose three days ahead does not count
        // yet.
        treatment(-2, true);
        treatment(-1, true);
        treatment(-1, false);
        treatment(3, false);
        // A single vaccine, marked taken, gives a vaccine score of 100.
        session.getVaccineDao().insert(new Vaccine(null, "vaccine_polio", true, "", new Date(), false, null));

        GamificationActivity activity = open();
        assertEquals("52 52.0% " + Integer.toHexString(MIDDLE), score(activity, R.id.progressBarProfile, R.id.progressTextProfile));
        assertEquals("67 67.0% " + Integer.toHexString(HIGH), score(activity, R.id.progressBarTreatments, R.id.progressTextTreatments));
        assertEquals("100 100.0% " + Integer.toHexString(HIGH), score(activity, R.id.progressBarVaccines, R.id.progressTextVaccines));
        DonutProgress donut = (DonutProgress) activity.findViewById(R.id.donut_progress);
        // The donut shows the average of the three scores: (52 + 67 + 100) / 3 = 73, shown in the
        // high colour.
        assertEquals(73, donut.getProgress());
        assertEquals(HIGH, donut.getTextColor());

        // The close menu item finishes the activity.
        Ui.clickMenu(activity, R.id.action_close);
        assertTrue(activity.isFinishing());
    }

    // Each block of the profile counts once, up to 100.
    @Test
    public void fullProfileScoresHundred() {
        user.setName("Ann");
        user.setSurname("Lee");
        user.setSex(0);
        user.setEmail("ann@example.com");
        user.setProvince("ontario");
        session.getUserDao().update(user);
        // Full user fields, three goal kinds, two conditions and one affected part together reach
        // the 100 cap.
        session.getProfileMedicalGoalDao().insert(new ProfileMedicalGoal(null, "prescription", "Daily tablet"));
        session.getProfileMedicalGoalDao().insert(new ProfileMedicalGoal(null, "allergies", "Penicillin"));
        session.getProfileMedicalGoalDao().insert(new ProfileMedicalGoal(null, "personalobjective", "Run 5 km"));
        session.getProfileMedicalDao().insert(new ProfileMedical(null, new Date(), "ulcerativecolitis", true));
        session.getProfileMedicalDao().insert(new ProfileMedical(null, new Date(), "indeterminatecolitis", true));
        session.getProfileMedicalPartDao().insert(new ProfileMedicalPart(null, 1));

        assertEquals("100 100.0% " + Integer.toHexString(HIGH),
                score(open(), R.id.progressBarProfile, R.id.progressTextProfile));
    }

    // Treatments: only past doses count, a dose not marked taken counts as missed, the share is
    // rounded down; 33 and below is low; no taken vaccine and an empty profile give 0.
    @Test
    public void treatmentScoreCountsPastDosesAndLowScoresShowLow() {
        // Past doses: taken, null and false; only the first counts as taken, so 1 of 3 gives 33.
        // The dose two days ahead is ignored.
        treatment(-3, true);
        treatment(-2, null);
        treatment(-1, false);
        treatment(2, true);
        // The only vaccine is not taken, so the vaccine score is 0; the profile is left untouched
        // and also scores 0.
        session.getVaccineDao().insert(new Vaccine(null, "vaccine_polio", false, "", new Date(), false, null));

        GamificationActivity activity = open();
        assertEquals("33 33.0% " + Integer.toHexString(LOW), score(activity, R.id.progressBarTreatments, R.id.progressTextTreatments));
        assertEquals("0 0.0% " + Integer.toHexString(LOW), score(activity, R.id.progressBarProfile, R.id.progressTextProfile));
        assertEquals("0 0.0% " + Integer.toHexString(LOW), score(activity, R.id.progressBarVaccines, R.id.progressTextVaccines));
        // (33 + 0 + 0) / 3 = 11.
        assertEquals(11, ((DonutProgress) activity.findViewById(R.id.donut_progress)).getProgress());
    }
}
