/*
 * Lets the user mark affected body regions on a body image across three tabs, then saves the marks
 * as a wall entry with one Part and one PartNames row per region. onCreate loads the starting
 * selection, taken from a passed wall entry's stored regions or from an "affectedRegionsIds"
 * argument, plus the profile's medical parts for the diagnosis tab. onCreateView waits two layout
 * passes to size the label container to the body image and build the DisplayAffectedRegions
 * buttons. Tab presses swap which id list the display shows. sendData writes the display's
 * selection, adds a screen fragment named after the Part and signals action 2 to the host once
 * that fragment appears.
 */
package com.dorviza.main.wall.regions;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.common.regions.AffectedRegion;
import com.dorviza.main.common.regions.DisplayAffectedRegions;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Part;
import com.dorviza.main.datamodel.PartDao;
import com.dorviza.main.datamodel.PartNames;
import com.dorviza.main.datamodel.PartNamesDao;
import com.dorviza.main.datamodel.ProfileMedicalPart;
import com.dorviza.main.datamodel.WallEntry;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Allows the user to select the affected regions of the body.
 */
public class AffectedRegionsFragment extends Fragment {

    /**
     * Host callback set in onAttach and cleared in onDetach; every exit path of this screen calls
     * it with action 2.
     */
    private OnFragmentInteractionListener mListener;
    private DaoSession daoSession;
    private WallEntry wallEntry;
    private Part partEntity;
    /**
     * Built only inside the second pre-draw callback in onCreateView, so it is null until the view
     * has been laid out; tabPressed, displayRegions and sendData check for that.
     */
    private DisplayAffectedRegions display;
    /**
     * Region ids for the TODAY and SURGERIES tabs, where the user edits the selection; in
     * displayRegions each id is matched against a region's position in the display's list.
     */
    private final List<Integer> selectedRegionsIds        = new ArrayList<>();
    /**
     * Keys of every ProfileMedicalPart row, shown read-only on the DIAGNOSIS tab and never written
     * back by this fragment.
     */
    private final List<Integer> selectedDiagnosisRegionsIds = new ArrayList<>();
    private enum Tab {
        DIAGNOSIS, TODAY, SURGERIES
    }
    /**
     * Holds "diagnosis", "today" or "surgeries", the strings getTabPartWall maps back to tabs; it
     * is stored on a new Part, so it must follow the active tab.
     */
    private String period;
    private ImageView send;
    private ImageView body;
    private TextView commentDiagnosisTextView;
    private LinearLayout commentAffectedRegionsView;
    private FrameLayout containerLabels;
    private ImageView tabAtDiagnosis;
    private TextView titleAtDiagnosis;
    private ImageView tabToday;
    private TextView titleToday;
    private ImageView tabSurgeries;
    private TextView titleSurgeries;
    private EditText commentAffectedRegions;
    private EasyTracker easyTracker;
    @Override
    public void onStart() {
        super.onStart();
        // Each start sets the "Wall/Regions" screen name on the tracker before sending the
        // app-view hit, so the hit is reported under that screen.
        easyTracker = EasyTracker.getInstance(getContext());
        easyTracker.set("&cd", "Wall/Regions");
        easyTracker.send(MapBuilder.createAppView().build());
    }
    public static AffectedRegionsFragment newInstance() {
        return new AffectedRegionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the application object is an AppDelegate; any other application class makes this
        // cast throw.
        daoSession = ((AppDelegate) getActivity().getApplicationContext()).getSession();
        period = "today";
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if(bundle != null){
            wallEntry = (WallEntry) bundle.getSerializable("wallEntry");
            if(wallEntry != null){
                // Expects at most one Part per wall entry, since unique() is used; its stored
                // region ids become the starting selection.
                partEntity =
                        daoSession.getPartDao().queryBuilder().where(
                                PartDao.Properties.WallEntryId.eq(wallEntry.getId())
                        ).unique();
                if(partEntity != null){
                    List<PartNames> partNames =
                        daoSession.getPartNamesDao().queryBuilder().where(
                                PartNamesDao.Properties.PartId.eq(partEntity.getId())
                        ).list();
                    for(PartNames partName : partNames){
                        selectedRegionsIds.add(partName.getAffectedId());
                    }
                }
            }
            // An explicit "affectedRegionsIds" argument wins over the regions loaded from the
            // database: the list is cleared before copying.
            if(bundle.getIntegerArrayList("affectedRegionsIds") != null){
                selectedRegionsIds.clear();
                selectedRegionsIds.addAll(bundle.getIntegerArrayList("affectedRegionsIds"));

            }
        }

        // The query has no filter, so every profile medical part row feeds the diagnosis tab.
        List<ProfileMedicalPart> profilMedicalPartList =
                daoSession.getProfileMedicalPartDao()
                        .queryBuilder()
                        .list();
        for(ProfileMedicalPart profilMedicalPart : profilMedicalPartList){
            selectedDiagnosisRegionsIds.add(profilMedicalPart.getKey());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                mListener.onFragmentInteraction(2);
                // Returning false leaves the home press unconsumed, so it keeps being dispatched
                // after the host has been told to leave.
                toReturn = false;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_affected_regions, container, false);

        commentAffectedRegionsView =
                (LinearLayout) view.findViewById(R.id.comment_affected_regions_layout);

        commentDiagnosisTextView =
                (TextView) view.findViewById(R.id.comment_diagnosis_text);

        body = (ImageView) view.findViewById(R.id.body_affected_image_view);
        containerLabels = (FrameLayout) view.findViewById(R.id.label_container);

        tabAtDiagnosis = (ImageView) view.findViewById(R.id.tab_diagnosis_image);
        titleAtDiagnosis = (TextView) view.findViewById(R.id.tab_diagnosis_title);

        tabToday = (ImageView) view.findViewById(R.id.tab_today_image);
        titleToday = (TextView) view.findViewById(R.id.tab_today_title);

        tabSurgeries = (ImageView) view.findViewById(R.id.tab_surgeries_image);
        titleSurgeries = (TextView) view.findViewById(R.id.tab_surgeries_title);


        commentAffectedRegions = (EditText) view.findViewById(R.id.affected_comment_text);

        // Tabs can be switched only when creating a new entry; when editing, the tab is fixed to
        // the stored Part's period and the saved comment is prefilled.
        if(wallEntry == null){
            tabToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabPressed(Tab.TODAY);
                }
            });

            tabSurgeries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabPressed(Tab.SURGERIES);
                }
            });

            tabAtDiagnosis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabPressed(Tab.DIAGNOSIS);
                }
            });
        }else{
            commentAffectedRegions.setText(wallEntry.getComment());
        }

        send = (ImageView) view.findViewById(R.id.icon_send_affected_regions);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });

        // Measured sizes exist only once layout has run, so the sizing waits for the body image's
        // first pre-draw.
        ViewTreeObserver viewTO = body.getViewTreeObserver();
        viewTO.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams)containerLabels.getLayoutParams();
                    layoutParams.height= body.getMeasuredHeight();
                    //Define el ancho del contenedor
                    layoutParams.width = (int)(body.getMeasuredHeight()*10/12.5);
                    containerLabels.setLayoutParams(layoutParams);

                    // The buttons are built on the container's next pre-draw, after the new layout
                    // params have been applied, so DisplayAffectedRegions sees the resized
                    // container.
                    containerLabels.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                try{
                                    //Se instancia un objeto para visualizar las regiones afectadas.
                                    display = new DisplayAffectedRegions(
                                        containerLabels,
                                        getContext()
                                    );

                                    //Se entrega la lista de regiones seleccionadas.
                                    display.setAffectedRegions(selectedRegionsIds);

                                    //Se crean los botones de las regiones.
                                    display.createButtons(R.color.colorBlackText);
                                    if(partEntity != null){
                                        // Restores the tab of an edited entry, which also applies
                                        // its read-only or clickable state to the freshly built
                                        // buttons.
                                        tabPressed(getTabPartWall(partEntity.getPeriod()));
                                    }

                                }finally {
                                    // Removing the listener in finally makes the buttons get built
                                    // once, even if building throws.
                                    containerLabels.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                                return true;
                            }
                        }
                    );
                }finally {
                    // Removed in finally so resizing happens once; leaving it registered would
                    // reset the params and add another inner listener on every draw.
                    body.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });

        return view;
    }

    /**
     * Maps a stored period string to its tab by position in the name list: "diagnosis" is index 0,
     * giving DIAGNOSIS, and "surgeries" is index 2, giving SURGERIES. "today", an unknown string
     * and null all fall to TODAY, the last through indexOf returning -1.
     */
    private Tab getTabPartWall(String period){
        Tab toReturn;
        List<String> tabNames =
                new ArrayList<>(Arrays.asList(
                        new String[]{"diagnosis", "today", "surgeries"}
                ));
        switch(tabNames.indexOf(period)){
            case 0:
                toReturn = Tab.DIAGNOSIS;
                break;
            case 2:
                toReturn = Tab.SURGERIES;
                break;
            default:
                toReturn = Tab.TODAY;
        }
        return toReturn;
    }

    private void tabPressed(Tab tabPressed){
        // Leaving TODAY or SURGERIES keeps the display's selection for when one of them is back.
        if(display != null && !period.equals("diagnosis")){
            selectedRegionsIds.clear();
            selectedRegionsIds.addAll(display.getSelectedRegionsIds());
        }
        // Every tab starts from the editable comment layout, and only DIAGNOSIS swaps in the
        // diagnosis text instead.
        commentDiagnosisTextView.setVisibility(View.GONE);
        commentAffectedRegionsView.setVisibility(View.VISIBLE);

        switch (tabPressed){
            case DIAGNOSIS:
                period = "diagnosis";
                changeAssets(
                        tabAtDiagnosis,
                        tabToday,
                        tabSurgeries,
                        titleAtDiagnosis,
                        titleToday,
                        titleSurgeries
                );
                // Switching tabs replaces the displayed selection; TODAY and SURGERIES reselect
                // from selectedRegionsIds, kept above.
                displayRegions(false, selectedDiagnosisRegionsIds);

                commentDiagnosisTextView.setVisibility(View.VISIBLE);
                commentAffectedRegionsView.setVisibility(View.GONE);
                break;
            case TODAY:
                period = "today";
                changeAssets(
                        tabToday,
                        tabAtDiagnosis,
                        tabSurgeries,
                        titleToday,
                        titleAtDiagnosis,
                        titleSurgeries
                );
                displayRegions(true, selectedRegionsIds);
                break;
            case SURGERIES:
                period = "surgeries";
                changeAssets(
                        tabSurgeries,
                        tabAtDiagnosis,
                        tabToday,
                        titleSurgeries,
                        titleAtDiagnosis,
                        titleToday
                );
                displayRegions(true, selectedRegionsIds);
                break;
        }
    }

    /**
     * Styles the tab passed first as the active one, with the primary drawable and white title.
     * The next two get the secondary and third drawables by argument order, not by which tab they
     * are, so pressing TODAY marks diagnosis as secondary and surgeries as third.
     */
    private void changeAssets(
            ImageView tabImage,
            ImageView tabImageSecondary,
            ImageView tabImageThird,
            TextView tabTitle,
            TextView tabTitleSecondary,
            TextView tabTitleThird
    ){
        tabImage.setImageResource(R.drawable.wall_tab_primary);
        tabImageSecondary.setImageResource(R.drawable.wall_tab_secondary);
        tabImageThird.setImageResource(R.drawable.wall_tab_third);
        tabTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhiteText));
        tabTitleSecondary.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWallRegionsButton));
        tabTitleThird.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWallRegionsButton));
    }

    /**
     * Makes the display's selection match the given ids, treating each region's list index as its
     * id, and calls updateButton only for regions whose state changes. For example, with ids [2,
     * 5] a selected region at index 3 is cleared and an unselected one at index 5 is set.
     * clickableView decides whether labels accept taps.
     */
    private void displayRegions(boolean clickableView, List<Integer> selectedRegions){
        if(display != null) {
            List<AffectedRegion> listPart = display.getAffectedRegions();
            for(int count = 0; count < listPart.size(); count++){
                AffectedRegion affectedRegion = listPart.get(count);
                if(affectedRegion.getSelected() && !selectedRegions.contains(count)){
                    affectedRegion.setSelected(false);
                    affectedRegion.updateButton();
                }else if(!affectedRegion.getSelected() && selectedRegions.contains(count)){
                    affectedRegion.setSelected(true);
                    affectedRegion.updateButton();
                }
                affectedRegion.getButton().label.setClickable(clickableView);
            }
        }
    }

    /**
     * Saves whatever the display currently has selected, tagged with the current period; with no
     * display yet it just tells the host to leave.
     */
    private void sendData() {
        Tools.hideSoftKeyboard(getActivity());
        if(display != null){
            List<Integer> affectedList = display.getSelectedRegionsIds();
            if (affectedList != null && affectedList.size() != 0) {
                // Disabling send stops further taps from running the save again while the screen
                // fragment is being added.
                send.setClickable(false);
                // The add/edit label is chosen before a new wall entry is created below, so it
                // reflects whether one was passed in.
                easyTracker.send(MapBuilder.createEvent("Wall", wallEntry != null ? "edit" : "add", "Part", null).build());
                if(wallEntry == null){
                    wallEntry = new WallEntry(
                            null,
                            commentAffectedRegions.getText().toString(),
                            new Date(),
                            "Part"
                    );
                    // The entry is inserted first because the Part below stores wallEntry.getId().
                    daoSession.getWallEntryDao().insert(wallEntry);
                }else{
                    wallEntry.setComment(commentAffectedRegions.getText().toString());
                    daoSession.update(wallEntry);
                }
                if(partEntity == null){
                    partEntity =
                            new Part(
                                    null,
                                    false,
                                    period,
                                    null,
                                    wallEntry.getId()
                            );

                    daoSession.getPartDao().insert(partEntity);
                }else{
                    // When editing, the old PartNames rows of the Part are deleted and rewritten
                    // from the current selection, so the stored regions become exactly the
                    // selected ones.
                    List<PartNames> partNames =
                            daoSession.getPartNamesDao().queryBuilder().where(
                                    PartNamesDao.Properties.PartId.eq(partEntity.getId())
                            ).list();
                    for(PartNames partName : partNames){
                        daoSession.getPartNamesDao().delete(partName);
                    }
                }
                for(Integer value : affectedList){
                    PartNames partNames = new PartNames(
                                null,
                                value,
                                partEntity.getId()
                            );
                    daoSession.getPartNamesDao().insert(partNames);
                }

                // The screen name is built from the Part id, so a Part with id 7 gets "part7"; the
                // Part must be inserted before this line.
                String filename = "part" + partEntity.getId();
                ScreenAffectedRegionsFragment screenAffectedRegionsFragment =
                        ScreenAffectedRegionsFragment.newInstance(
                                display,
                                filename
                        );
                screenAffectedRegionsFragment.setOnViewDidAppear(
                    new ScreenAffectedRegionsFragment.OnViewDidAppearListener() {
                        @Override
                        public void viewDidAppear() {
                            // The host is told to leave only after the screen fragment reports its
                            // view has appeared, not right after commit.
                            mListener.onFragmentInteraction(2);
                        }
                    }
                );

                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                fragManager.beginTransaction()
                        .add(R.id.screen_fragment_data_layout, screenAffectedRegionsFragment)
                        .commit();
                // commit() runs the transaction later, so the Part's screen name is saved before
                // the screen fragment has appeared.
                partEntity.setScreen(filename);
                daoSession.getPartDao().update(partEntity);
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.error)
                        .setMessage(R.string.error_part_select_at_least)
                        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            // The button only closes the dialog; the user stays on the screen to
                            // pick at least one region.
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .show();
            }
        }else{
            mListener.onFragmentInteraction(2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; anything else fails fast here instead of
        // at the first callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Integer action);
    }

    /**
     * Returns the passed-in entry, or the one created by sendData, and null if neither exists.
     */
    public WallEntry getWallEntry(){ return wallEntry;}

    /**
     * Returns a new list copied from the display's current selection; display must already have
     * been built by the layout pass, since it is used without a null check.
     */
    public ArrayList<Integer> getAffectedRegionsIds(){
        return new ArrayList<>(
                display.getSelectedRegionsIds()
        );
    }
}
