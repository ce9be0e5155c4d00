/*
 * Lets the user keep a list of family medical conditions: it loads every stored
 * ProfileMedicalGenetic record into a list that the RecyclerView adapter shares, and new entries
 * come from one of two dialogs. The build's application id decides which dialog the add button
 * opens: free text, or a fixed pick list whose display labels and stored keys sit in two parallel
 * lists. Each accepted entry is inserted into the adapter first and then into the DAO. The field
 * then takes the list the adapter returns, so the pick list's duplicate check sees entries added
 * since the screen opened.
 */
package com.dorviza.main.profile.userinformation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.customSwipe.SwipeTouchCallBack;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.ProfileMedicalGenetic;
import com.dorviza.main.profile.userinformation.medicalconditionadapter.MedicalConditionAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

public class UserFamilyMedical extends Fragment {

    /**
     * Dialog padding in pixels, read from integer resources in onCreate; both add dialogs pass
     * them to setPadding.
     */
    private int MARGIN_HORIZONTAL;
    private int MARGIN_VERTICAL;

    private List<ProfileMedicalGenetic> profileMedicalGeneticList;
    private MedicalConditionAdapter medicalConditionAdapter;
    private DaoSession daoSession;
    /**
     * Localised labels for the pick-list dialog; position i here must match position i in
     * conditionList.
     */
    private ArrayAdapter<String> conditionAdapter;
    /**
     * Keys that get stored for each pick-list choice, in the same order as the labels in
     * conditionAdapter.
     */
    private List<String> conditionList;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment UserFamilyMedical.
     */
    public static UserFamilyMedical newInstance() {
        return new UserFamilyMedical();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        daoSession = ((AppDelegate) getActivity().getApplicationContext()).getSession();
        // Copied: the DAO hands back an immutable list when the table is empty, and the adapter
        // adds to it.
        profileMedicalGeneticList = new ArrayList<>(daoSession.getProfileMedicalGeneticDao().queryBuilder().list());
        conditionAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice);

        conditionList = new ArrayList<>();
        conditionAdapter.add(getContext().getString(R.string.ankylosing_spondylitis));
        conditionAdapter.add(getContext().getString(R.string.arthritis));
        conditionAdapter.add(getContext().getString(R.string.osteoarthritis));
        conditionAdapter.add(getContext().getString(R.string.psoriatic_arthritis));
        conditionAdapter.add(getContext().getString(R.string.rheumatoid_arthritis));
        conditionAdapter.add(getContext().getString(R.string.cancer));
        conditionAdapter.add(getContext().getString(R.string.angina));
        conditionAdapter.add(getContext().getString(R.string.high_cholesterol));
        conditionAdapter.add(getContext().getString(R.string.hypertension));
        conditionAdapter.add(getContext().getString(R.string.heart_attack));
        conditionAdapter.add(getContext().getString(R.string.diabetes_type_one));
        conditionAdapter.add(getContext().getString(R.string.diabetes_type_two));
        conditionAdapter.add(getContext().getString(R.string.inflammatory_bowel_disease));
        conditionAdapter.add(getContext().getString(R.string.uveitis));
        conditionAdapter.add(getContext().getString(R.string.other));

        // Same order as the labels above: the dialog hands back only a position, so picking the
        // 7th label ("angina") stores conditionList.get(6), which is "angina". Reordering one list
        // without the other would store the wrong condition.
        conditionList.add("ankylosing_spondylitis");
        conditionList.add("arthritis");
        conditionList.add("osteoarthritis");
        conditionList.add("psoriatic_arthritis");
        conditionList.add("rheumatoid_arthritis");
        conditionList.add("cancer");
        conditionList.add("angina");
        conditionList.add("high_cholesterol");
        conditionList.add("hypertension");
        conditionList.add("heart_attack");
        conditionList.add("diabetes_type_one");
        conditionList.add("diabetes_type_two");
        conditionList.add("inflammatory_bowel_disease");
        conditionList.add("uveitis");
        conditionList.add("other");

        MARGIN_HORIZONTAL = getResources().getInteger(R.integer.alert_message_textField_margin_horizontal);
        MARGIN_VERTICAL = getResources().getInteger(R.integer.alert_message_textField_margin_vertical);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_family_medical, container, false);

        view.findViewById(R.id.add_medical_condition_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a build whose application id equals this exact string gets the free-text
                // dialog; every other build gets the fixed pick list.
                if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
                    addNewMedicalCondition();
                }
                else {
                    addNewMedicalConditionRD();

                }
            }
        });

        RecyclerView medicalRecycler = (RecyclerView) view.findViewById(R.id.recycler_family_medical_history);
        medicalRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given the same list object this fragment holds, so rows loaded in
        // onCreate show at once.
        medicalConditionAdapter = new MedicalConditionAdapter(profileMedicalGeneticList, getContext());
        medicalRecycler.setAdapter(medicalConditionAdapter);
        // Swipe gestures on rows are delegated to the adapter through SwipeTouchCallBack.
        ItemTouchHelper.Callback callback = new SwipeTouchCallBack(medicalConditionAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(medicalRecycler);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sends one screen-view hit each time the fragment becomes visible to the user, not once
        // per creation.
        if (isVisibleToUser) {
            EasyTracker easyTracker = EasyTracker.getInstance(getContext());
            easyTracker.set(Fields.SCREEN_NAME, "Profile/FamilyMedicalConditions");
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * Method called by the add button to enter a free-text family medical condition
     */
    private void addNewMedicalCondition() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        final EditText input = new EditText(getContext());

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(MARGIN_HORIZONTAL, MARGIN_VERTICAL, MARGIN_HORIZONTAL, MARGIN_VERTICAL);
        linearLayout.addView(input);

        alert.setTitle(R.string.new_family_medical_condition)
                .setMessage(R.string.enter_your_medical_condition)
                .setView(linearLayout);

        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Input that is empty or only whitespace adds nothing, but the keyboard is still
                // hidden. This path does no duplicate check, so the same text can be added twice.
                if (!input.getText().toString().trim().equals("")) {
                    String resultString = input.getText().toString().trim();
                    // Stored with the trimmed text exactly as typed, unlike the pick list, which
                    // stores keys.
                    ProfileMedicalGenetic newProfileMedicalGenetic = new ProfileMedicalGenetic(null, resultString, 0);
                    // Updating the adapter first refreshes the field from its return value; the
                    // DAO insert then persists the same object.
                    profileMedicalGeneticList = medicalConditionAdapter.insertMedicalCondition(newProfileMedicalGenetic);
                    daoSession.getProfileMedicalGeneticDao().insert(newProfileMedicalGenetic);

                }
                hideSoftKeyboard();
            }
        });

        alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                hideSoftKeyboard();
            }
        });

        alert.show();

    }

    private void addNewMedicalConditionRD() {

        android.support.v7.app.AlertDialog.Builder builderSingle = new android.support.v7.app.AlertDialog.Builder(getContext());
        builderSingle.setTitle(R.string.medical_condition)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builderSingle.setAdapter(conditionAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the tapped position to its stored key, for example position 11 gives
                // "diabetes_type_two".
                String disease = conditionList.get(which);
                // If any existing record already has this key, an alert is shown and nothing is
                // inserted or saved.
                for ( ProfileMedicalGenetic medicalGenetic : profileMedicalGeneticList) {
                    if (medicalGenetic.getGeneticDisease().equals(disease)) {
                        Tools.simpleAlertBox(getContext(), R.string.existing_entry, R.string.condition_already_exists);
                        dialog.dismiss();
                        return;
                    }
                }
                ProfileMedicalGenetic newProfileMedicalGenetic = new ProfileMedicalGenetic(null, disease, 0);
                profileMedicalGeneticList = medicalConditionAdapter.insertMedicalCondition(newProfileMedicalGenetic);
                daoSession.getProfileMedicalGeneticDao().insert(newProfileMedicalGenetic);
                // Closes the pick list only after a new condition has been added and saved.
                dialog.dismiss();
            }
        });

        builderSingle.show();

    }

    /**
     * Method to hide the keyboard
     */
    private void hideSoftKeyboard() {
        // Sets the window's soft-input mode to always hidden rather than closing the keyboard
        // through the input method service.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
