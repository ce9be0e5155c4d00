/*
 * Edits the profile's allergy and prescription notes and a smoking flag with an associated date.
 * onCreate loads the two note rows by name and the "smoke" row by key, inserting defaults when
 * they are absent. onCreateView fills the fields, shows the date frame only while the switch is
 * on, and wires a calendar dialog for the date. A date picked in the dialog is set on the smoke
 * row in memory only. onPause saves it together with the switch state and both notes.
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
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserPersonalInformation extends Fragment {
    private TextView dateEndSmoke;
    private FrameLayout frameDateSmoke;
    private Switch smokeState;
    private EditText commentAllergies, commentPrescription;
    private DaoSession daoSession;
    private ProfileMedicalGoal allergies, prescription;
    /**
     * The "smoke" row: its value mirrors the switch and its date is the one shown in dateEndSmoke.
     */
    private ProfileMedical smoke;

    public static UserPersonalInformation newInstance() {
        return new UserPersonalInformation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        daoSession = ((AppDelegate) getActivity().getApplicationContext()).getSession();
        // get data or create default data
        allergies = daoSession.getProfileMedicalGoalDao().queryBuilder().where(ProfileMedicalGoalDao.Properties.Name.eq("allergies")).unique();
        prescription = daoSession.getProfileMedicalGoalDao().queryBuilder().where(ProfileMedicalGoalDao.Properties.Name.eq("prescription")).unique();
        smoke = daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("smoke")).unique();

        if (allergies == null) {
            allergies = new ProfileMedicalGoal(null, "allergies", null);
            daoSession.getProfileMedicalGoalDao().insert(allergies);
        }

        if (prescription == null) {
            prescription = new ProfileMedicalGoal(null, "prescription", null);
            daoSession.getProfileMedicalGoalDao().insert(prescription);
        }

        if (smoke == null) {
            // The new row's date is now, so a first visit shows today's date until the user picks
            // another.
            smoke = new ProfileMedical(null, new Date(), "smoke", false);
            daoSession.getProfileMedicalDao().insert(smoke);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_personal_information, container, false);
        dateEndSmoke = (TextView) view.findViewById(R.id.date_end_smoke);
        smokeState = (Switch) view.findViewById(R.id.switch_smoke);
        commentAllergies = (EditText) view.findViewById(R.id.comment_allergies);
        commentPrescription = (EditText) view.findViewById(R.id.comment_prescription);
        frameDateSmoke = (FrameLayout) view.findViewById(R.id.frame_stop_date_smoke);

        if (allergies.getText() != null) {
            commentAllergies.setText(allergies.getText());
        }
        if (prescription.getText() != null) {
            commentPrescription.setText(prescription.getText());
        }
        smokeState.setChecked(smoke.getValue());
        // When the stored value is false, the frame keeps whatever visibility the layout gives it.
        if (smoke.getValue()) {
            frameDateSmoke.setVisibility(View.VISIBLE);
        }
        smokeState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                smokeState.setChecked(isChecked);
                // Toggling the switch shows or hides the date frame but leaves the stored date
                // untouched.
                if (isChecked) {
                    frameDateSmoke.setVisibility(View.VISIBLE);
                } else {
                    frameDateSmoke.setVisibility(View.GONE);
                }
            }
        });
        setDate(dateEndSmoke, smoke.getDate());
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            EasyTracker easyTracker = EasyTracker.getInstance(getContext());
            easyTracker.set("&cd", "Profile/PersonalInformation");
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    // show the stop-smoking date and let the user pick it in a calendar dialog
    private void setDate(final TextView dateEndSmoke, Date dateSmoke) {
        // This calendar is captured by both listeners, so reopening the dialog starts at the last
        // picked date rather than the stored one.
        final Calendar myCalendar = Calendar.getInstance();
        if (dateSmoke != null) {
            myCalendar.setTime(dateSmoke);
        } else {
            // A null stored date falls back to now, so the label shows today rather than staying
            // blank.
            myCalendar.setTime(new Date());
        }
        dateEndSmoke.setText(Tools.formatDate(getContext(), myCalendar.getTime()));
        // The user row is read once per view creation. unique() needs at most one row, and the
        // click handler calls getLanguage() on it.
        final User user = daoSession.getUserDao().queryBuilder().unique();
        dateEndSmoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CalendarAlertDialog calendarAlertDialog = new CalendarAlertDialog(getContext());
                calendarAlertDialog.setDate(myCalendar.getTime());
                // A language value of 0 selects English, and any other value selects French.
                calendarAlertDialog.setLanguage((user.getLanguage() == 0) ? Locale.ENGLISH : Locale.FRENCH);
                calendarAlertDialog.setPositiveButtonListener(getString(R.string.add), new CalendarAlertDialog.onClickListener() {
                    @Override
                    public void onClick(CalendarAlertDialog dialog, Date date) {
                        myCalendar.setTime(date);
                        // The text colour changes only after a pick, so a changed colour marks a
                        // date the user chose in this view.
                        dateEndSmoke.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryButton));
                        dateEndSmoke.setText(Tools.formatDate(getContext(), myCalendar.getTime()));
                        // Only the in-memory row changes here. The new date reaches the database
                        // through update(smoke) in onPause.
                        smoke.setDate(myCalendar.getTime());
                        dialog.dismiss();
                    }
                });
                calendarAlertDialog.show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // save data
        if (!commentPrescription.getText().toString().equals(getString(R.string.comments))) {
            // Same guard as the allergy note: text equal to the comments resource is not saved.
            prescription.setText(commentPrescription.getText().toString());
            daoSession.getProfileMedicalGoalDao().update(prescription);
        }
        if (!commentAllergies.getText().toString().equals(getString(R.string.comments))) {
            allergies.setText(commentAllergies.getText().toString());
            daoSession.getProfileMedicalGoalDao().update(allergies);
        }
        // This single update also writes any date picked in the dialog, even when the switch is
        // off.
        smoke.setValue(smokeState.isChecked());
        daoSession.getProfileMedicalDao().update(smoke);
    }
}
