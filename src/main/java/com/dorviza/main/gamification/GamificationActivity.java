/*
 * Shows how complete the user's data is in three sections, each scored from 0 to 100: profile,
 * treatments and vaccines. It also shows their mean as an animated donut. onCreate reads all data
 * from the DaoSession held by the application context, computes the three scores and fills each
 * bar and label through initProgress. It then colours the donut by the mean, which it keeps in
 * totalPercent so onStart can send it as an analytics event value. Labels, bars and donut all
 * share one banding: above 66 is high, above 33 is middle, and anything else is low.
 */
package com.dorviza.main.gamification;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.ProfileMedical;
import com.dorviza.main.datamodel.ProfileMedicalDao;
import com.dorviza.main.datamodel.ProfileMedicalGoal;
import com.dorviza.main.datamodel.ProfileMedicalGoalDao;
import com.dorviza.main.datamodel.ProfileMedicalPart;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.datamodel.TreatmentTakenDao;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.datamodel.Vaccine;
import com.dorviza.main.datamodel.VaccineDao;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.List;

public class GamificationActivity extends AppCompatActivity {

    private DaoSession daoSession;
    private DonutProgress donutProgress;
    private EasyTracker easyTracker;
    /**
     * Mean of the three section scores, written in onCreate and read in onStart, which the
     * activity lifecycle runs after onCreate.
     */
    float totalPercent;

    @Override
    protected void onStart() {
        super.onStart();

        easyTracker = EasyTracker.getInstance(this);
        easyTracker.set(Fields.SCREEN_NAME, "Gamification");
        easyTracker.send(MapBuilder.createAppView().build());
        // The event value is the mean rounded to a whole number, so a mean of 46.67 is sent as 47.
        easyTracker.send(MapBuilder.createEvent("Gamification", "show", "Gamification", (long) Math.round(totalPercent)).build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout content.
        setContentView(R.layout.gamification);

        // The orientation lock depends on a boolean resource, so builds or screen configurations
        // can differ in whether portrait is forced.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Init action bar and title, without back button.
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.dashboard);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        daoSession = ((AppDelegate)getApplicationContext()).getSession();
        donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        ProgressBar profileProgressBar = (ProgressBar) findViewById(R.id.progressBarProfile);
        TextView profileProgressText = (TextView) findViewById(R.id.progressTextProfile);
        ProgressBar treatmentsProgressBar = (ProgressBar) findViewById(R.id.progressBarTreatments);
        TextView treatmentsProgressText = (TextView) findViewById(R.id.progressTextTreatments);
        ProgressBar vaccinesProgressBar = (ProgressBar) findViewById(R.id.progressBarVaccines);
        TextView vaccinesProgressText = (TextView) findViewById(R.id.progressTextVaccines);

        // Each getter returns an int that is widened to float here, so the section scores are
        // always whole numbers.
        float profilePercent = getProfileProgress();
        float treatmentsPercent = getTreatmentsProgress();
        float vaccinesPercent = getVaccinesProgress();

        initProgress(profileProgressBar, profileProgressText, profilePercent);
        initProgress(treatmentsProgressBar, treatmentsProgressText, treatmentsPercent);
        initProgress(vaccinesProgressBar, vaccinesProgressText, vaccinesPercent);

        // Example: profile 48, treatments 67 and vaccines 0 give 115 / 3 = 38.33, which picks the
        // middle colour and animates the donut to 38.
        totalPercent = (profilePercent + treatmentsPercent + vaccinesPercent) / 3;

        donutProgress.setTextColor(getProgressColor(totalPercent));
        donutProgress.setFinishedStrokeColor(getProgressColor(totalPercent));

        // With only one value given, the animator starts from the donut's current progress and
        // runs to the rounded mean over 1000 ms, after an 800 ms delay.
        ObjectAnimator animation = ObjectAnimator.ofInt(donutProgress, "progress", Math.round(totalPercent));
        animation.setDuration(1000);
        animation.setStartDelay(800);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Fills one bar and its label. The bar takes the truncated value. The label uses
     * String.valueOf on a float, so a score of 48 reads "48.0%".
     */
    private void initProgress(ProgressBar progressBar, TextView progressText, float progress) {
        progressBar.setProgress((int) progress);
        progressBar.setProgressDrawable(getProgressDrawable(progress));
        String progressString = String.valueOf(progress) + "%";
        progressText.setText(progressString);
        progressText.setTextColor(getProgressColor(progress));
    }

    /**
     * Bands: values above 66 up to 100 are high, values above 33 up to 66 are middle, and
     * everything else is low, including 0.
     */
    private int getProgressColor(float progress) {
        if (progress <= 100 && progress > 66)
            return ResourcesCompat.getColor(getResources(), R.color.colorHighScoreGamification, null);
        else if (progress <= 66 && progress > 33)
            return ResourcesCompat.getColor(getResources(), R.color.colorMiddleScoreGamification, null);
        else
            return ResourcesCompat.getColor(getResources(), R.color.colorLowScoreGamification, null);
    }

    /**
     * Uses the same bands as getProgressColor, so a bar's drawable always matches its label
     * colour.
     */
    private Drawable getProgressDrawable(float progress) {
        if (progress <= 100 && progress > 66)
            return ResourcesCompat.getDrawable(getResources(), R.drawable.high_score_drawable, null);
        else if (progress <= 66 && progress > 33)
            return ResourcesCompat.getDrawable(getResources(), R.drawable.middle_score_drawable, null);
        else
            return ResourcesCompat.getDrawable(getResources(), R.drawable.low_score_drawable, null);
    }

    /**
     * Five personal fields add 4 points each, for 20 in total. Four more blocks add 20 each:
     * medical history, personal objective, diagnosis and body parts. The most is 100. Example:
     * with only name, email and a smoke record present, the score is 4 + 4 + 20 = 28.
     */
    private int getProfileProgress() {
        int percent = 0;

        // Needs at least one row in the user table, because get(0) on an empty list throws. Only
        // the first user loaded is scored.
        User user = daoSession.getUserDao().loadAll().get(0);
        if (user.getName() != null && !user.getName().equals("")) percent = percent + 4;
        if (user.getSurname() != null && !user.getSurname().equals("")) percent = percent + 4;
        // Sex only needs to be non-null. The string fields must also be non-empty.
        if (user.getSex() != null) percent = percent + 4;
        if (user.getEmail() != null && !user.getEmail().equals("")) percent = percent + 4;
        if (user.getProvince() != null && !user.getProvince().equals("")) percent = percent + 4;

        // unique() returns null when no row has that key, and each check below relies on that
        // null.
        ProfileMedical smoke = daoSession.getProfileMedicalDao().queryBuilder()
                .where(ProfileMedicalDao.Properties.Key.eq("smoke"))
                .unique();
        ProfileMedicalGoal allergies = daoSession.getProfileMedicalGoalDao().queryBuilder()
                .where(ProfileMedicalGoalDao.Properties.Name.eq("allergies"))
                .unique();
        ProfileMedicalGoal prescription = daoSession.getProfileMedicalGoalDao().queryBuilder()
                .where(ProfileMedicalGoalDao.Properties.Name.eq("prescription"))
                .unique();
        // A smoke record counts just by existing, while the two goals count only with non-empty
        // text. Any one of the three gives the whole 20, and it is added at most once.
        if ((prescription != null && !prescription.getText().equals("")) ||
                (allergies != null && !allergies.getText().equals("")) || (smoke != null))
            percent = percent + 20;

        ProfileMedicalGoal objectives = daoSession.getProfileMedicalGoalDao().queryBuilder()
                .where(ProfileMedicalGoalDao.Properties.Name.eq("personalobjective"))
                .unique();
        if (objectives != null && !objectives.getText().equals("")) percent = percent + 20;

        // Compares the application id of this build with the IBD app id.
        if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            // The diagnosis keys checked depend on the build's application id. This branch checks
            // three keys, and a record for any one of them adds 20.
            ProfileMedical crohn = daoSession.getProfileMedicalDao().queryBuilder()
                    .where(ProfileMedicalDao.Properties.Key.eq("crohn"))
                    .unique();
            ProfileMedical ulcerativecolitis = daoSession.getProfileMedicalDao().queryBuilder()
                    .where(ProfileMedicalDao.Properties.Key.eq("ulcerativecolitis"))
                    .unique();
            ProfileMedical indeterminatecolitis = daoSession.getProfileMedicalDao().queryBuilder()
                    .where(ProfileMedicalDao.Properties.Key.eq("indeterminatecolitis"))
                    .unique();

            if (crohn != null || ulcerativecolitis != null || indeterminatecolitis != null) percent = percent + 20;
        } else {
            // All other builds check these four keys instead. A record for any one of them adds
            // the same 20.
            ProfileMedical ankylosingSpondylitis = daoSession.getProfileMedicalDao().queryBuilder()
                    .where(ProfileMedicalDao.Properties.Key.eq("ankylosingspondylitis"))
                    .unique();
            ProfileMedical polyarticularJuvenile = daoSession.getProfileMedicalDao().queryBuilder()
                    .where(ProfileMedicalDao.Properties.Key.eq("polyarticularjuvenile"))
                    .unique();
            ProfileMedical psoriaticArthritis = daoSession.getProfileMedicalDao().queryBuilder()
                    .where(ProfileMedicalDao.Properties.Key.eq("psoriaticarthritis"))
                    .unique();
            ProfileMedical rheumatoidArthritis = daoSession.getProfileMedicalDao().queryBuilder()
                    .where(ProfileMedicalDao.Properties.Key.eq("rheumatoidarthritis"))
                    .unique();

            if (ankylosingSpondylitis != null || polyarticularJuvenile != null || psoriaticArthritis != null || rheumatoidArthritis != null)
                percent = percent + 20;
        }

        // Any stored body-part row at all adds the last 20, whatever its content.
        List<ProfileMedicalPart> partDiagnosisList = daoSession.getProfileMedicalPartDao().queryBuilder().list();
        if (partDiagnosisList != null && partDiagnosisList.size() > 0)
            percent = percent + 20;

        return percent;
    }

    /**
     * Scores the share of treatment-taken entries dated now or earlier that are marked taken.
     * Entries dated in the future are left out of both counts.
     */
    private int getTreatmentsProgress() {
        float percent = 0;

        Calendar calendar = Calendar.getInstance();
        // Both queries read the same Calendar instant, so the taken list is a subset of the full
        // list and the ratio cannot go above 100.
        List<TreatmentTaken> treatmentTakens = daoSession.getTreatmentTakenDao().queryBuilder()
                .where(TreatmentTakenDao.Properties.Date.le(calendar.getTime()),
                        TreatmentTakenDao.Properties.Taken.eq(true)).list();
        List<TreatmentTaken> allTreatmentTakenList = daoSession.getTreatmentTakenDao().queryBuilder()
                .where(TreatmentTakenDao.Properties.Date.le(calendar.getTime())).list();

        // Float division, then rounded: 2 of 3 gives 66.67, shown as 67. With no past entries, the
        // score stays 0.
        if (treatmentTakens != null && allTreatmentTakenList != null && allTreatmentTakenList.size() > 0)
            percent = (treatmentTakens.size() * 100f) / allTreatmentTakenList.size();

        // The float share is rounded to an int, so section scores stay whole.
        return Math.round(percent);
    }

    /**
     * All-or-nothing: one vaccine with status true gives 100, and none gives 0.
     */
    private int getVaccinesProgress() {
        List<Vaccine> vaccineList = daoSession.getVaccineDao().queryBuilder()
                .where(VaccineDao.Properties.Status.eq(true)).list();
        return (vaccineList != null && vaccineList.size() > 0) ? 100 : 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pop_up_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manage the click events on the APPBAR options.
        switch (item.getItemId()) {
            // overridePendingTransition comes right after finish so the pop-leave animation
            // applies to this activity's exit.
            case R.id.action_close:
                finish();
                overridePendingTransition(R.anim.animation_pop_leave_start, R.anim.animation_pop_leave_finish);
                break;
        }
        return false;
    }
}
