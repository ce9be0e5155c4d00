/*
 * A profile page that shows and stores the user's treatment objective. It keeps one goal record
 * with free text and three medical records, keyed "crohn", "ulcerativecolitis" and
 * "indeterminatecolitis", each holding a date and an on/off value. onCreate loads these records
 * through the shared DAO session and inserts any that are missing. onCreateView binds them to a
 * comment field, three switches that show or hide their frames, and three tappable date labels.
 * Picked dates change only the records in memory; onPause writes the text, dates and switch states
 * to the database.
 */
package com.dorviza.main.profile.userinformation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.customdatepicker.CalendarAlertDialog;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.ProfileMedical;
import com.dorviza.main.datamodel.ProfileMedicalDao;
import com.dorviza.main.datamodel.ProfileMedicalGoal;
import com.dorviza.main.datamodel.ProfileMedicalGoalDao;
import com.dorviza.main.datamodel.User;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * fill information about treatment objective
 *
 */
public class UserTreatmentObjective extends Fragment {

    /**
     * Session taken from the application in onCreate and used by every method here for reads and
     * writes.
     */
    private DaoSession daoSession;

    private TextView dateCrohn;
    private TextView dateUlcerative;
    private TextView dateInderterminate;

    private Switch crohnSwitch;
    private Switch ulcerativeSwitch;
    private Switch indeterminateSwitch;

    private EditText commentPersonalObjective;

    /**
     * personal objective to treat
     */
    private ProfileMedicalGoal personalObjective;
    /**
     * crohn disease
     */
    private ProfileMedical crohnDisease;
    /**
     * ulcerative colitis
     */
    private ProfileMedical ulcerativeColitis;
    /**
     * indeterminate colitis
     */
    private ProfileMedical indeterminateColitis;

    public static UserTreatmentObjective newInstance() {
        return new UserTreatmentObjective();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be an AppDelegate, or this cast throws when the fragment is
        // created.
        daoSession = ((AppDelegate) getActivity().getApplicationContext()).getSession();

        // unique() yields null when no row matches, which the checks below treat as first use.
        personalObjective = daoSession.getProfileMedicalGoalDao().queryBuilder()
                .where(ProfileMedicalGoalDao.Properties.Name.eq("personalobjective")).unique();

        crohnDisease = daoSession.getProfileMedicalDao().queryBuilder()
                .where(ProfileMedicalDao.Properties.Key.eq("crohn")).unique();

        ulcerativeColitis = daoSession.getProfileMedicalDao().queryBuilder()
                .where(ProfileMedicalDao.Properties.Key.eq(("ulcerativecolitis"))).unique();

        indeterminateColitis = daoSession.getProfileMedicalDao().queryBuilder()
                .where(ProfileMedicalDao.Properties.Key.eq(("indeterminatecolitis"))).unique();

        // Missing records are inserted right away, so the update calls in onPause always find an
        // existing row.
        if (personalObjective == null) {
            personalObjective = new ProfileMedicalGoal(null, "personalobjective", null);
            daoSession.getProfileMedicalGoalDao().insert(personalObjective);
        }
        if (crohnDisease == null) {
            // A new record starts dated today with its value false, so its switch starts off and
            // its label shows today.
            crohnDisease = new ProfileMedical(null, new Date(), "crohn", false);
            daoSession.getProfileMedicalDao().insert(crohnDisease);
        }
        if (ulcerativeColitis == null) {
            ulcerativeColitis = new ProfileMedical(null, new Date(), "ulcerativecolitis", false);
            daoSession.getProfileMedicalDao().insert(ulcerativeColitis);
        }
        if (indeterminateColitis == null) {
            indeterminateColitis = new ProfileMedical(null, new Date(), "indeterminatecolitis", false);
            daoSession.getProfileMedicalDao().insert(indeterminateColitis);
        }
    }

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View userTreatmentObjectiveView = inflater.inflate(
                R.layout.fragment_profile_treatment_objective, container, false);

        commentPersonalObjective = (EditText) userTreatmentObjectiveView.findViewById(R.id.comment_personal_objective);

        crohnSwitch = (Switch) userTreatmentObjectiveView.findViewById(R.id.switch_crohn_s_disease);
        ulcerativeSwitch = (Switch) userTreatmentObjectiveView.findViewById(R.id.switch_ulcerative_colitis);
        indeterminateSwitch = (Switch) userTreatmentObjectiveView.findViewById(R.id.switch_indeterminate_colitis);

        dateCrohn = (TextView) userTreatmentObjectiveView.findViewById(R.id.date_crohn_s_disease);
        dateUlcerative = (TextView) userTreatmentObjectiveView.findViewById(R.id.date_ulcerative_colitis);
        dateInderterminate = (TextView) userTreatmentObjectiveView.findViewById(R.id.date_indeterminate_colitis);

        FrameLayout frameCrohn = (FrameLayout) userTreatmentObjectiveView.findViewById(R.id.frame_crohn_s_disease);
        FrameLayout frameUlcerative = (FrameLayout) userTreatmentObjectiveView.findViewById(R.id.frame_ulcerative_colitis);
        FrameLayout frameIndeterminate = (FrameLayout) userTreatmentObjectiveView.findViewById(R.id.frame_indeterminate_colitis);

        // Stored text is copied only when present; otherwise the field keeps whatever content the
        // layout gives it.
        if (personalObjective.getText()!= null) {
            commentPersonalObjective.setText(personalObjective.getText());
        }
        // The stored Boolean is unboxed inside setSwitchValue, so each record's value must be
        // non-null here.
        setSwitchValue(crohnSwitch, frameCrohn, crohnDisease.getValue());
        setSwitchValue(ulcerativeSwitch, frameUlcerative, ulcerativeColitis.getValue());
        setSwitchValue(indeterminateSwitch, frameIndeterminate, indeterminateColitis.getValue());

        setDate(dateCrohn, crohnDisease);
        setDate(dateUlcerative, ulcerativeColitis);
        setDate(dateInderterminate, indeterminateColitis);

        return userTreatmentObjectiveView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen view is sent only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            EasyTracker easyTracker = EasyTracker.getInstance(getContext());
            // Set screen name.
            easyTracker.set(Fields.SCREEN_NAME, "Profile/TreatmentObjective");
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * set date for a switch
     *
     * @param textView
     * @param profileMedical
     */
    private void setDate(final TextView textView, final ProfileMedical profileMedical) {

        // This calendar is captured by the click listener and holds the date currently shown, so
        // reopening the picker starts from the last chosen date. A record without a date shows
        // today instead.
        final Calendar myCalendar = Calendar.getInstance();
        if (profileMedical.getDate() != null){
            myCalendar.setTime(profileMedical.getDate());
        } else {
            myCalendar.setTime(new Date());
        }
        textView.setText(Tools.formatDate(getContext(), myCalendar.getTime()));
        //open calendar
        final User user = daoSession.getUserDao().queryBuilder().unique();
        textView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CalendarAlertDialog calendarAlertDialog = new CalendarAlertDialog(getContext());
                        calendarAlertDialog.setDate(myCalendar.getTime());
                        calendarAlertDialog.setLanguage(user.getLanguage() == 0 ? Locale.ENGLISH : Locale.FRENCH);
                        calendarAlertDialog.setPositiveButtonListener(getString(R.string.add), new CalendarAlertDialog.onClickListener() {
                            @Override
                            public void onClick(CalendarAlertDialog dialog, Date date) {
                                // The chosen date goes only into the in-memory record; it reaches
                                // the database when onPause runs.
                                myCalendar.setTime(date);
                                // The label is recoloured to mark a date the user has picked in
                                // this session.
                                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryButton));
                                textView.setText(Tools.formatDate(getContext(), myCalendar.getTime()));
                                profileMedical.setDate(myCalendar.getTime());
                                dialog.dismiss();
                            }
                        });
                        calendarAlertDialog.show();
            }
        });
    }


    /**
     * initialize switch button
     *
     * @param switchButton
     * @param frame
     * @param value
     */
    private void setSwitchValue(final Switch switchButton, final FrameLayout frame, Boolean value) {

        switchButton.setChecked(value);

        // Only the true case is handled here; when false, the frame keeps the visibility set by
        // the layout.
        if (value){
            frame.setVisibility(LinearLayout.VISIBLE);
        }

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchButton.setChecked(isChecked);
                // Later toggles show or hide the frame; the record itself is updated from the
                // switch state only in onPause.
                if (isChecked){
                    frame.setVisibility(LinearLayout.VISIBLE);
                } else {
                    frame.setVisibility(LinearLayout.GONE);
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Text equal to the comments string is treated as a placeholder and not saved. Any other
        // content, including an empty field, overwrites the stored text.
        if (!commentPersonalObjective.getText().toString().equals(getString(R.string.comments))) {
            personalObjective.setText(commentPersonalObjective.getText().toString());
            daoSession.getProfileMedicalGoalDao().update(personalObjective);
        }

        // These updates write the records with any newly picked dates. saveSwitch below then
        // copies each switch state and writes the record again, so the stored value ends up
        // matching the switch.
        daoSession.getProfileMedicalDao().update(crohnDisease);
        daoSession.getProfileMedicalDao().update(indeterminateColitis);
        daoSession.getProfileMedicalDao().update(ulcerativeColitis);

        saveSwitch(crohnSwitch, crohnDisease);
        saveSwitch(indeterminateSwitch, indeterminateColitis);
        saveSwitch(ulcerativeSwitch, ulcerativeColitis);
    }

    /**
     * save switch value in database
     *
     * @param value
     * @param profilMedical
     */
    private void saveSwitch(Switch value, ProfileMedical profilMedical) {
        // Reads the live switch, so this needs the views from onCreateView to exist by the time
        // onPause calls it.
        profilMedical.setValue(value.isChecked());
        daoSession.getProfileMedicalDao().update(profilMedical);
    }

}
