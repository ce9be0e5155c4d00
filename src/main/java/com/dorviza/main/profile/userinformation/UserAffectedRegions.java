/*
 * Shows a body image with selectable region labels as a profile page, and stores the selected
 * regions as ProfileMedicalPart rows. onCreate loads the stored rows. onCreateView turns them into
 * a list of keys and deletes them, then sizes a label container to the body image and builds a
 * DisplayAffectedRegions over it on a later pre-draw. onPause replaces all stored rows with the
 * current selection. A screen view is sent to analytics whenever the page becomes visible.
 */
package com.dorviza.main.profile.userinformation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.regions.DisplayAffectedRegions;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.ProfileMedicalPart;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

public class UserAffectedRegions extends Fragment {
    private DaoSession daoSession;
    private ImageView body;
    private FrameLayout containerLabels;
    /**
     * Region keys shared between the stored rows and the region display.
     */
    private List<Integer> selectedRegionsIds = new ArrayList<>();
    private DisplayAffectedRegions display;
    private List<ProfileMedicalPart> partDiagnosisList = new ArrayList<>();

    public static UserAffectedRegions newInstance() {
        return new UserAffectedRegions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.daoSession = ((AppDelegate) getActivity().getApplicationContext()).getSession();

        // Loads every stored row when the fragment is created.
        partDiagnosisList = daoSession.getProfileMedicalPartDao().queryBuilder().list();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_affected_regions, container, false);
        body = (ImageView) view.findViewById(R.id.body_affected_user_information);
        containerLabels = (FrameLayout) view.findViewById(R.id.label_container_user_information);

        // Runs before the pre-draw listeners, so the keys are ready when the display is built.
        getSelectedRegions();
        // By pre-draw time the body image has been measured, so its height can size the label
        // container.
        body.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    FrameLayout.LayoutParams ft = (FrameLayout.LayoutParams) containerLabels.getLayoutParams();
                    // Width is 0.8 of the body height, for example 1000 px high gives 800 px wide.
                    ft.width = (int) (body.getMeasuredHeight() * 10 / 12.5);
                    ft.height = body.getMeasuredHeight();
                    containerLabels.setLayoutParams(ft);
                    // Waits for the container's own pre-draw, so the labels are built after the
                    // new size has been applied.
                    containerLabels.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            try {
                                display = new DisplayAffectedRegions(containerLabels, getContext());
                                display.setAffectedRegions(selectedRegionsIds);
                                display.createButtons(R.color.colorBlackText);
                            } finally {
                                // Removed in a finally block so the display is built once, even if
                                // building throws.
                                containerLabels.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            // Returning true lets the current draw go ahead.
                            return true;
                        }
                    });
                } finally {
                    body.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The analytics screen view is sent only when the page becomes visible to the user.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            EasyTracker easyTracker = EasyTracker.getInstance(getContext());
            // The screen name is set on the tracker before the app view is sent, so the hit
            // carries it.
            easyTracker.set("&cd", "Profile/LocationOfDisease");
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    private void getSelectedRegions() {
        if (partDiagnosisList != null) {
            for (ProfileMedicalPart profileMedicalPart : partDiagnosisList) {
                selectedRegionsIds.add(profileMedicalPart.getKey());
                // Each row is deleted as its key is taken; onPause writes the selection back.
                daoSession.getProfileMedicalPartDao().delete(profileMedicalPart);
            }
            // The rows loaded in onCreate are taken once: a rebuilt view keeps the selection
            // that onPause last held instead of reviving regions deselected since.
            partDiagnosisList = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Replaces the stored rows with the selection from the region display, one row per key,
        // so pausing again stores no duplicates. Before the display is built, the selection taken
        // from the stored rows is written back. The null id lets the DAO assign it.
        daoSession.getProfileMedicalPartDao().deleteAll();
        if (display != null)
            selectedRegionsIds = display.getSelectedRegionsIds();
        for (Integer key : selectedRegionsIds) {
            ProfileMedicalPart profileMedicalPart= new ProfileMedicalPart(null,key);
            daoSession.getProfileMedicalPartDao().insert(profileMedicalPart);
        }
    }
}
