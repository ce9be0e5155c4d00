/*
 * Stores four on/off perianal flags for the profile, each as a ProfileMedical row keyed by a fixed
 * string. onCreate loads each row by key and inserts an unchecked row dated now for any that is
 * missing, so all four row fields are set before onCreateView reads them. onCreateView binds the
 * four Switches and sets them from the rows. onPause writes each switch state back into its row
 * and updates it.
 */
package com.dorviza.main.profile.userinformation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.ProfileMedical;
import com.dorviza.main.datamodel.ProfileMedicalDao;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Date;

public class UserPerianalInvolvement extends Fragment {
    private Switch abscessSwitch, skinSwitch, fissureSwitch, fistulaeSwitch;
    private DaoSession daoSession;
    /**
     * Rows from the same ProfileMedical table the condition list uses, found by the keys
     * "abscess", "skin", "fissure" and "fistulae". unique() needs each key to match at most one
     * row.
     */
    private ProfileMedical abscess, skin, fissure, fistulae;

    public static UserPerianalInvolvement newInstance() {
        return new UserPerianalInvolvement();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        daoSession = ((AppDelegate) getActivity().getApplicationContext()).getSession();
        abscess = daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("abscess")).unique();
        skin = daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("skin")).unique();
        fissure = daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("fissure")).unique();
        fistulae = daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("fistulae")).unique();

        // Each missing key gets its own default row, so a partly populated table is completed
        // rather than rebuilt.
        if (abscess == null) {
            abscess = new ProfileMedical(null, new Date(), "abscess", false);
            daoSession.getProfileMedicalDao().insert(abscess);
        }
        if (skin == null) {
            skin = new ProfileMedical(null, new Date(), "skin", false);
            daoSession.getProfileMedicalDao().insert(skin);
        }
        if (fissure == null) {
            fissure = new ProfileMedical(null, new Date(), "fissure", false);
            daoSession.getProfileMedicalDao().insert(fissure);
        }
        if (fistulae == null) {
            fistulae = new ProfileMedical(null, new Date(), "fistulae", false);
            daoSession.getProfileMedicalDao().insert(fistulae);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_perianal_involvement, container, false);
        abscessSwitch = (Switch) view.findViewById(R.id.switch_abscess);
        // The "skin" row is paired with the skin-tags switch.
        skinSwitch = (Switch) view.findViewById(R.id.switch_skin_tags);
        fissureSwitch = (Switch) view.findViewById(R.id.switch_fissure);
        fistulaeSwitch = (Switch) view.findViewById(R.id.switch_fistulae);
        // Each switch is set from its own row before the listener is attached.
        setSwitchValue(abscessSwitch, abscess.getValue());
        setSwitchValue(skinSwitch, skin.getValue());
        setSwitchValue(fissureSwitch, fissure.getValue());
        setSwitchValue(fistulaeSwitch, fistulae.getValue());
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            EasyTracker easyTracker = EasyTracker.getInstance(getContext());
            easyTracker.set("&cd", "Profile/PerianalInvolvement");
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * Sets the initial state, then attaches a listener that only re-applies the new state. Saving
     * happens in onPause.
     */
    private void setSwitchValue(final Switch switchButton, Boolean value) {
        switchButton.setChecked(value);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchButton.setChecked(isChecked);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause and issues four separate updates, one per flag, whether changed or
        // not.
        saveSwitch(abscessSwitch, abscess);
        saveSwitch(skinSwitch, skin);
        saveSwitch(fissureSwitch, fissure);
        saveSwitch(fistulaeSwitch, fistulae);
    }

    private void saveSwitch(Switch value, ProfileMedical profilMedical) {
        // The row object is the one loaded in onCreate, so update() writes to the existing
        // database row.
        profilMedical.setValue(value.isChecked());
        daoSession.getProfileMedicalDao().update(profilMedical);
    }

}
