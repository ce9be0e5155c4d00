/*
 * Shows and saves a set of on/off medical-condition flags and two free-text notes for the user's
 * profile. onCreate picks one of two fixed condition lists from the build's application id. It
 * then loads each condition row by key from ProfileMedicalDao and each note row by name from
 * ProfileMedicalGoalDao, inserting a default row (unchecked, or null text) for any that is
 * missing. onCreateView inflates the matching layout, maps every condition key to its Switch and
 * fills the views from the loaded rows. onPause copies switch states and note text back into those
 * same row objects and updates them.
 */
package com.dorviza.main.profile.userinformation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.ProfileMedical;
import com.dorviza.main.datamodel.ProfileMedicalDao;
import com.dorviza.main.datamodel.ProfileMedicalGoal;
import com.dorviza.main.datamodel.ProfileMedicalGoalDao;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserMedicalConditions extends Fragment {
    /**
     * Maps each condition key to its Switch. It is filled in onCreateView with exactly the strings
     * in medicalList, because setSwitch and saveSwitch look up each row's key here and use the
     * result directly.
     */
    private HashMap<String, Switch> switches = new HashMap<>();
    /**
     * One row per medicalList entry, in list order. Rows are loaded or created in onCreate and
     * written back in onPause.
     */
    private List<ProfileMedical> profilMedicals = new ArrayList<>();
    private EditText commentCancer, commentOther;
    private DaoSession daoSession;
    /**
     * Note rows named "cancer" and "other", whose text backs the two comment fields.
     */
    private ProfileMedicalGoal cancer, other;
    private List<String> medicalList;
    /**
     * True when the build's application id matches the string checked in onCreate. It selects both
     * the condition list and the layout, so keys and switches always come from the same set.
     */
    private boolean isIBD;

    public static UserMedicalConditions newInstance() {
        return new UserMedicalConditions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isIBD must be set before initMedicalList runs, because that method reads it.
        if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            isIBD = true;
        } else {
            isIBD = false;
        }

        initMedicalList();

        // The session comes from the application object cast to AppDelegate, so the fragment must
        // already be attached to an activity here.
        daoSession = ((AppDelegate) getActivity().getApplicationContext()).getSession();
        // get or create default comments
        cancer = daoSession.getProfileMedicalGoalDao().queryBuilder().where(ProfileMedicalGoalDao.Properties.Name.eq("cancer")).unique();
        other = daoSession.getProfileMedicalGoalDao().queryBuilder().where(ProfileMedicalGoalDao.Properties.Name.eq("other")).unique();
        // A null result from unique() means no row has that name yet, so a row with null id and
        // null text is inserted. The null text is why onCreateView checks getText() before filling
        // the field.
        if (cancer == null) {
            cancer = new ProfileMedicalGoal(null, "cancer", null);
            daoSession.getProfileMedicalGoalDao().insert(cancer);
        }

        if (other == null) {
            other = new ProfileMedicalGoal(null, "other", null);
            daoSession.getProfileMedicalGoalDao().insert(other);
        }
        // get all user switches to profilMedicals list
        for (String medicalName : medicalList) {
            // Keys are matched exactly, so each condition string acts as a database key. Renaming
            // an entry in initMedicalList would leave its stored value unused and create a fresh
            // unchecked row. On a first run with the 12-entry list, 12 rows are inserted, each
            // false and dated now.
            ProfileMedical profilMedical = daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq(medicalName)).unique();
            if (profilMedical == null) {
                profilMedical = new ProfileMedical(null, new Date(), medicalName, false);
                daoSession.getProfileMedicalDao().insert(profilMedical);
            }
            // Every key yields exactly one row here, found or newly inserted, so profilMedicals
            // always has the list's length.
            profilMedicals.add(profilMedical);
        }
    }

    // create medical list by type (IBD or RD)
    private void initMedicalList() {
        // The first list has 11 keys and the second 12. "psoriasis", "iritis", "uveitis" and
        // "cataract" appear in both, so they resolve to the same stored rows by key.
        if (isIBD) {
            medicalList = Arrays.asList("mouth sores", "erythema nodosum", "pyoderma gangrenosum", "psoriasis", "swollen joints", "ankylosing spondylitis", "primary sclerosing cholangitis", "autoimmune hepatitis", "iritis", "uveitis", "cataract");
        } else {
            medicalList = Arrays.asList("hypertension", "hyperlipidemia", "vasculitis", "type one", "type two", "crohn s disease", "ulcerative colitis", "interstitial fibrosis", "psoriasis", "iritis", "uveitis", "cataract");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // This branch must match the one in initMedicalList, and each put key must equal a list
        // entry character for character.
        if (isIBD) {
            view = inflater.inflate(R.layout.fragment_profile_medical_conditions, container, false);
            // set switches to HashMap by English name
            switches.put("mouth sores", (Switch) view.findViewById(R.id.switch_mouth_sores));
            switches.put("erythema nodosum", (Switch) view.findViewById(R.id.switch_erythema_nodosum));
            switches.put("pyoderma gangrenosum", (Switch) view.findViewById(R.id.switch_pyoderma_gangrenosum));
            switches.put("psoriasis", (Switch) view.findViewById(R.id.switch_psoriasis));
            switches.put("swollen joints", (Switch) view.findViewById(R.id.switch_swollen_joints));
            switches.put("ankylosing spondylitis", (Switch) view.findViewById(R.id.switch_ankylosing_spondylitis));
            switches.put("primary sclerosing cholangitis", (Switch) view.findViewById(R.id.switch_primary_sclerosing));
            switches.put("autoimmune hepatitis", (Switch) view.findViewById(R.id.switch_autoimmune_hepatitis));
            switches.put("iritis", (Switch) view.findViewById(R.id.switch_iritis));
            switches.put("uveitis", (Switch) view.findViewById(R.id.switch_uveitis));
            switches.put("cataract", (Switch) view.findViewById(R.id.switch_cataract));
        } else {
            view = inflater.inflate(R.layout.fragment_profile_medical_conditions_rd, container, false);
            switches.put("hypertension", (Switch) view.findViewById(R.id.switch_hypertension));
            switches.put("hyperlipidemia", (Switch) view.findViewById(R.id.switch_hyperlipidemia));
            switches.put("vasculitis", (Switch) view.findViewById(R.id.switch_vasculitis));
            switches.put("type one", (Switch) view.findViewById(R.id.switch_type_one));
            switches.put("type two", (Switch) view.findViewById(R.id.switch_type_two));
            switches.put("crohn s disease", (Switch) view.findViewById(R.id.switch_crohn_s_disease));
            switches.put("ulcerative colitis", (Switch) view.findViewById(R.id.switch_ulcerative_colitis));
            switches.put("interstitial fibrosis", (Switch) view.findViewById(R.id.switch_interstitial_fibrosis));
            switches.put("psoriasis", (Switch) view.findViewById(R.id.switch_psoriasis));
            switches.put("iritis", (Switch) view.findViewById(R.id.switch_iritis));
            switches.put("uveitis", (Switch) view.findViewById(R.id.switch_uveitis));
            switches.put("cataract", (Switch) view.findViewById(R.id.switch_cataract));
        }
        commentCancer = (EditText) view.findViewById(R.id.comment_cancer);
        commentOther = (EditText) view.findViewById(R.id.comment_other);
        // init switches actions and values
        setSwitch();
        // Null text means the note has never been saved, so the field keeps whatever the layout
        // gives it.
        if (cancer.getText() != null) {
            commentCancer.setText(cancer.getText());
        }
        if (other.getText() != null) {
            commentOther.setText(other.getText());
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Records the screen path on the tracker and sends an app-view hit each time the page
            // becomes visible to the user.
            EasyTracker easyTracker = EasyTracker.getInstance(getContext());
            easyTracker.set("&cd", "Profile/MedicalConditions");
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    private void setSwitch() {
        // set values to switches
        for (ProfileMedical profilMedical : profilMedicals) {
            // A key with no Switch in the map would give null here, which is why the map keys must
            // mirror medicalList.
            final Switch switchButton = switches.get(profilMedical.getKey());
            switchButton.setChecked(profilMedical.getValue());
            // The listener only re-applies the new state. Nothing is stored until onPause reads
            // isChecked().
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchButton.setChecked(isChecked);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // save data
        if (!commentOther.getText().toString().equals(getString(R.string.comments))) {
            // Reached only when the field text differs from the R.string.comments resource. Text
            // equal to that resource leaves the stored note unchanged, while an empty field
            // overwrites it with an empty string.
            other.setText(commentOther.getText().toString());
            daoSession.getProfileMedicalGoalDao().update(other);
        }

        if (!commentCancer.getText().toString().equals(getString(R.string.comments))) {
            cancer.setText(commentCancer.getText().toString());
            daoSession.getProfileMedicalGoalDao().update(cancer);
        }
        saveSwitch();
    }

    private void saveSwitch() {
        // Every row is updated on each pause, whether or not its switch changed.
        for (ProfileMedical profilMedical : profilMedicals) {
            Switch switchButton = switches.get(profilMedical.getKey());
            profilMedical.setValue(switchButton.isChecked());
            daoSession.getProfileMedicalDao().update(profilMedical);
        }
    }

}
