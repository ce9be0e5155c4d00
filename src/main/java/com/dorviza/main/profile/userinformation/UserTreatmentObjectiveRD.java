/*
 * Shows and edits a treatment profile screen backed by a database session. In onCreate it loads a
 * goal row and four medical rows by key, inserting default rows for any that are missing, and
 * builds the delete listener. onCreateView binds those rows to a text field, switches that show or
 * hide frames, and date labels that open a calendar dialog, then adds one expandable row per
 * stored disease. Edits stay in the in-memory entities and the holder list until onPause writes
 * them back. onCreate must run before onCreateView because the rows and the listener it sets up
 * are used there.
 */
package com.dorviza.main.profile.userinformation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.dorviza.main.datamodel.ProfileMedicalDisease;
import com.dorviza.main.datamodel.ProfileMedicalDiseaseDao;
import com.dorviza.main.datamodel.ProfileMedicalGoal;
import com.dorviza.main.datamodel.ProfileMedicalGoalDao;
import com.dorviza.main.datamodel.User;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A Fragment built by newInstance with no arguments; all of its state is read from the database
 * session in onCreate.
 */
public class UserTreatmentObjectiveRD extends Fragment {

    /**
     * Taken from the application context and used for every read and write in this fragment.
     */
    private DaoSession daoSession;

    /**
     * Loaded or created in onCreate, changed in memory by the views, and written back in onPause.
     */
    private ProfileMedicalGoal personalObjective;
    private ProfileMedical ankylosingSpondylitis;
    private ProfileMedical polyarticularJuvenile;
    private ProfileMedical psoriaticArthritis;
    private ProfileMedical rheumatoidArthritis;

    private EditText commentPersonalObjective;

    private Switch ankylosingSpondylitisSwitch;
    private Switch polyarticularJuvenileSwitch;
    private Switch psoriaticArthritisSwitch;
    private Switch rheumatoidArthritisSwitch;

    /**
     * Raw integers read from resources and passed to setPadding, which takes pixels.
     */
    private int MARGIN_HORIZONTAL;
    private int MARGIN_VERTICAL;
    private LinearLayout inflammatoryLayout;
    /**
     * Entry i belongs to child i of inflammatoryLayout; the delete listener relies on this to
     * remove matching items.
     */
    private List<DiseaseViewHolder> diseaseViewHolderList;
    private LinearLayout labelInflammatoryView;

    /**
     * Given to every holder in newDiseaseViewHolder, so it must be built in onCreate before any
     * row exists.
     */
    private DiseaseViewHolder.OnDiseaseDeleteListener deleteListener;

    public static UserTreatmentObjectiveRD newInstance() {
        return new UserTreatmentObjectiveRD();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MARGIN_HORIZONTAL = getResources().getInteger(R.integer.alert_message_textField_margin_horizontal);
        MARGIN_VERTICAL = getResources().getInteger(R.integer.alert_message_textField_margin_vertical);

        // The application context must be an AppDelegate; otherwise the cast throws a
        // ClassCastException.
        daoSession = ((AppDelegate) getActivity().getApplicationContext()).getSession();

        // unique() gives the matching row or null; each null is replaced below with a default row,
        // so later code uses these fields without null checks.
        personalObjective = daoSession.getProfileMedicalGoalDao().queryBuilder()
                .where(ProfileMedicalGoalDao.Properties.Name.eq("personalobjective"))
                .unique();
        ankylosingSpondylitis = daoSession.getProfileMedicalDao().queryBuilder()
                .where(ProfileMedicalDao.Properties.Key.eq("ankylosingspondylitis"))
                .unique();
        polyarticularJuvenile = daoSession.getProfileMedicalDao().queryBuilder()
                .where(ProfileMedicalDao.Properties.Key.eq("polyarticularjuvenile"))
                .unique();
        psoriaticArthritis = daoSession.getProfileMedicalDao().queryBuilder()
                .where(ProfileMedicalDao.Properties.Key.eq("psoriaticarthritis"))
                .unique();
        rheumatoidArthritis = daoSession.getProfileMedicalDao().queryBuilder()
                .where(ProfileMedicalDao.Properties.Key.eq("rheumatoidarthritis"))
                .unique();

        diseaseViewHolderList = new ArrayList<>();

        // Create the missing entries with default values
        if (personalObjective == null) {
            // A null id lets the DAO assign one on insert; the null text leaves the comment field
            // empty in onCreateView.
            personalObjective = new ProfileMedicalGoal(null, "personalobjective", null);
            daoSession.getProfileMedicalGoalDao().insert(personalObjective);
        }

        if (ankylosingSpondylitis == null) {
            // A new medical entry starts switched off, with its creation time as its date.
            ankylosingSpondylitis = new ProfileMedical(null, new Date(), "ankylosingspondylitis", false);
            daoSession.getProfileMedicalDao().insert(ankylosingSpondylitis);
        }
        if (polyarticularJuvenile == null) {
            polyarticularJuvenile = new ProfileMedical(null, new Date(), "polyarticularjuvenile", false);
            daoSession.getProfileMedicalDao().insert(polyarticularJuvenile);
        }
        if (psoriaticArthritis == null) {
            psoriaticArthritis = new ProfileMedical(null, new Date(), "psoriaticarthritis", false);
            daoSession.getProfileMedicalDao().insert(psoriaticArthritis);
        }
        if (rheumatoidArthritis == null) {
            rheumatoidArthritis = new ProfileMedical(null, new Date(), "rheumatoidarthritis", false);
            daoSession.getProfileMedicalDao().insert(rheumatoidArthritis);
        }


        /*
            Remove the deleted disease from the layout and the list
         */
        deleteListener = new DiseaseViewHolder.OnDiseaseDeleteListener() {
            @Override
            public void delete(int position) {
                inflammatoryLayout.removeViewAt(position);
                // After the removal, the list and the layout must still have the same length and
                // order, or the next delete will remove a mismatched row. A stored disease is
                // deleted from the database too, as onPause only writes the rows still listed.
                ProfileMedicalDisease disease = diseaseViewHolderList.remove(position).getMedicalDisease();
                // A row added through the dialog and deleted before onPause still has a null id,
                // so only the list and layout lose it.
                if (disease.getId() != null)
                    daoSession.getProfileMedicalDiseaseDao().delete(disease);

                // Removing the only remaining row, for example, leaves the list empty and brings
                // the label back.
                checkLabelInflammatoryView();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_treatment_objective_rd, container, false);
        commentPersonalObjective = view.findViewById(R.id.comment_personal_objective);
        ankylosingSpondylitisSwitch = view.findViewById(R.id.switch_ankylosing_spondylitis);
        polyarticularJuvenileSwitch = view.findViewById(R.id.switch_polyarticular_juvenile);
        psoriaticArthritisSwitch = view.findViewById(R.id.switch_psoriatic_arthritis);
        rheumatoidArthritisSwitch = view.findViewById(R.id.switch_rheumatoid_arthritis);

        inflammatoryLayout = view.findViewById(R.id.inflammatory_layout);
        labelInflammatoryView = view.findViewById(R.id.labelInflammatoryView);

        TextView dateAnkylosingSpondylitis = view.findViewById(R.id.date_ankylosing_spondylitis);
        TextView datePolyarticularJuvenile = view.findViewById(R.id.date_polyarticular_juvenile);
        TextView datePsoriaticArthritis = view.findViewById(R.id.date_psoriatic_arthritis);
        TextView dateRheumatoidArthritis = view.findViewById(R.id.date_rheumatoid_arthritis);

        final FrameLayout frameAnkylosingSpondylitis = view.findViewById(R.id.frame_ankylosing_spondylitis);
        final FrameLayout framePolyarticularJuvenile = view.findViewById(R.id.frame_polyarticular_juvenile);
        final FrameLayout framePsoriaticArthritis = view.findViewById(R.id.frame_psoriatic_arthritis);
        final FrameLayout frameRheumatoidArthritis = view.findViewById(R.id.frame_rheumatoid_arthritis);

        ImageView addTestButton =  view.findViewById(R.id.add_disease_button);

        // With no stored text, the EditText keeps the text from its layout.
        if (personalObjective.getText() != null)
            commentPersonalObjective.setText(personalObjective.getText());

        // Each switch and its frame start from the stored Boolean value.
        setSwitchValue(ankylosingSpondylitisSwitch, frameAnkylosingSpondylitis, ankylosingSpondylitis.getValue());
        setSwitchValue(polyarticularJuvenileSwitch, framePolyarticularJuvenile, polyarticularJuvenile.getValue());
        setSwitchValue(psoriaticArthritisSwitch, framePsoriaticArthritis, psoriaticArthritis.getValue());
        setSwitchValue(rheumatoidArthritisSwitch, frameRheumatoidArthritis, rheumatoidArthritis.getValue());

        setDate(dateAnkylosingSpondylitis, ankylosingSpondylitis);
        setDate(datePolyarticularJuvenile, polyarticularJuvenile);
        setDate(datePsoriaticArthritis, psoriaticArthritis);
        setDate(dateRheumatoidArthritis, rheumatoidArthritis);

        // Stored diseases are added in query order and start collapsed (false).
        List<ProfileMedicalDisease> diseaseList = daoSession.getProfileMedicalDiseaseDao().queryBuilder().list();
        // A rebuilt view lists the stored rows again, so the holders of the previous view go.
        diseaseViewHolderList.clear();
        for (ProfileMedicalDisease disease : diseaseList) {
            DiseaseViewHolder holder = newDiseaseViewHolder(disease, false);
            diseaseViewHolderList.add(holder);
            inflammatoryLayout.addView(holder.getView());
        }

        // The assert is only checked when assertions are enabled.
        assert addTestButton != null;
        addTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTestAlertDialog();
            }
        });
        // Run after the rows are added, so the label matches the loaded list.
        checkLabelInflammatoryView();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen name is set on the tracker first so that the app view sent next is recorded
        // under it.
        if (isVisibleToUser) { // If we are becoming visible, then...
            // Get an Analytics tracker
            EasyTracker easyTracker =  EasyTracker.getInstance(getContext());
            easyTracker.set("&cd", "Profile/TreatmentObjective");  // Screen name
            // Send a screen view.
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * Set the date on the TextView of the component
     * If there is no date, then set the current date
     *
     * @param textView : TextView on which to apply the date
     */
    private void setDate(final TextView textView, final ProfileMedical profileMedical) {
        // The listener below captures this calendar, so the dialog reopens on the last date picked
        // rather than the stored one.
        final Calendar myCalendar = Calendar.getInstance();

        if (profileMedical.getDate() != null) {
            myCalendar.setTime(profileMedical.getDate());
        } else {
            // With no stored date, today is shown, but the entity's date stays null unless a date
            // is picked.
            myCalendar.setTime(new Date());
        }

        textView.setText(Tools.formatDate(getContext(), myCalendar.getTime()));

        // The user is read once, when the view is built; language 0 gives an English calendar and
        // any other value a French one.
        final User user = daoSession.getUserDao().queryBuilder().unique();
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarAlertDialog calendarAlertDialog = new CalendarAlertDialog(getContext());
                calendarAlertDialog.setDate(myCalendar.getTime());
                calendarAlertDialog.setLanguage((user.getLanguage() == 0) ? Locale.ENGLISH : Locale.FRENCH);
                calendarAlertDialog.setPositiveButtonListener(getString(R.string.add), new CalendarAlertDialog.onClickListener() {
                    @Override
                    public void onClick(CalendarAlertDialog dialog, Date date) {
                        myCalendar.setTime(date);
                        // The new color marks a date that was picked in this session.
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryButton));
                        textView.setText(Tools.formatDate(getContext(), myCalendar.getTime()));
                        // The date changes only in memory; onPause writes it with the DAO update.
                        profileMedical.setDate(myCalendar.getTime());
                        dialog.dismiss();
                    }
                });
                calendarAlertDialog.show();
            }
        });
    }

    /**
     * Set the initial value of a switch
     *
     * @param value    : initial value
     * @param switchButton    : switch on which to apply the change
     * @param frame : frame to show/hide
     */
    private void setSwitchValue(final Switch switchButton, final FrameLayout frame, Boolean value) {
        switchButton.setChecked(value);
        if (value) {
            frame.setVisibility(View.VISIBLE);
        } else {
            frame.setVisibility(View.GONE);
        }

        // The listener only keeps the frame's visibility in step with the switch; onPause reads
        // the checked state back through saveSwitch.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchButton.setChecked(isChecked);
                if (isChecked) {
                    frame.setVisibility(View.VISIBLE);
                } else {
                    frame.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Text equal to the R.string.comments resource is not stored, so the goal keeps its
        // previous text.
        if (!commentPersonalObjective.getText().toString().equals(getString(R.string.comments))) {
            personalObjective.setText(commentPersonalObjective.getText().toString());
            daoSession.getProfileMedicalGoalDao().update(personalObjective);
        }

        // These updates store dates picked through setDate; saveSwitch then copies each switch
        // state into its entity and updates it again.
        daoSession.getProfileMedicalDao().update(ankylosingSpondylitis);
        daoSession.getProfileMedicalDao().update(polyarticularJuvenile);
        daoSession.getProfileMedicalDao().update(psoriaticArthritis);
        daoSession.getProfileMedicalDao().update(rheumatoidArthritis);
        saveSwitch(ankylosingSpondylitisSwitch, ankylosingSpondylitis);
        saveSwitch(polyarticularJuvenileSwitch, polyarticularJuvenile);
        saveSwitch(psoriaticArthritisSwitch, psoriaticArthritis);
        saveSwitch(rheumatoidArthritisSwitch, rheumatoidArthritis);

        ProfileMedicalDiseaseDao diseaseDao = daoSession.getProfileMedicalDiseaseDao();
        // insertOrReplace inserts rows with a null id and overwrites stored ones, so both new rows
        // and edits persist; deleted rows have already left the list.
        for (DiseaseViewHolder viewHolder : diseaseViewHolderList) {
            diseaseDao.insertOrReplace(viewHolder.getMedicalDisease());
        }
    }

    /**
     * Save the switch value into the SQLite database
     *
     * @param value : switch button
     * @param profilMedical    : entry receiving the switch value
     */
    private void saveSwitch(Switch value, ProfileMedical profilMedical) {
        // The checked state is copied into the entity and written at once.
        profilMedical.setValue(value.isChecked());
        daoSession.getProfileMedicalDao().update(profilMedical);
    }

    private void addTestAlertDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // The input sits in a vertical LinearLayout padded by the MARGIN values and is passed to
        // the dialog as its view.
        final EditText input = new EditText(getActivity());

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(MARGIN_HORIZONTAL, MARGIN_VERTICAL, MARGIN_HORIZONTAL, MARGIN_VERTICAL);
        linearLayout.addView(input);

        alert.setTitle(R.string.add_a_test);
        alert.setView(linearLayout);

        alert.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Trimming means a name of only spaces counts as empty, and no row is added for
                // it.
                String testName = input.getText().toString().trim();
                if (!testName.equals("")) {
                    // A new row opens expanded and has a null id until onPause inserts it.
                    DiseaseViewHolder holder = newDiseaseViewHolder(new ProfileMedicalDisease(null, new Date(), testName, null), true);
                    diseaseViewHolderList.add(holder);
                    inflammatoryLayout.addView(holder.getView());
                    checkLabelInflammatoryView();
                }
                // The keyboard is hidden from each button and again on dismiss.
                Tools.hideSoftKeyboard(getActivity());
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                Tools.hideSoftKeyboard(getActivity());
            }
        });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                Tools.hideSoftKeyboard(getActivity());
            }
        });

        alert.show();
    }

    /**
     * The row is inflated without a parent; callers add it to diseaseViewHolderList and
     * inflammatoryLayout together to keep their positions aligned. state sets the initial expand
     * state.
     */
    private DiseaseViewHolder newDiseaseViewHolder(ProfileMedicalDisease disease, boolean state) {
        View convertView;
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = vi.inflate(R.layout.date_result_listrow_group, null);
        DiseaseViewHolder holder = new DiseaseViewHolder(convertView, disease);
        holder.setDiseaseDeleteListener(deleteListener);
        holder.setExpandState(state);
        return holder;
    }

    /*
        Show labelInflammatoryView only when there is no disease
     */
    public void checkLabelInflammatoryView() {
        // Called after the rows are built, after each add and after each delete, so the label
        // follows the list size.
        if (diseaseViewHolderList.size() == 0)
            labelInflammatoryView.setVisibility(View.VISIBLE);
        else
            labelInflammatoryView.setVisibility(View.GONE);
    }
}
