/*
 * Lists a fixed set of tests, partly chosen by build, in an expandable list and saves the active
 * ones as a "Tests" wall entry through the DaoSession. onCreate builds the list, marks tests
 * already stored for a passed-in entry as active, and may replace the whole list with a serialized
 * one from the arguments. The send icon runs sendToWallEntry. It requires at least one active test
 * and equal formatted dates, inserts or updates the entry, and reinserts the active tests. It then
 * reports action 1 to the host activity, which onAttach requires to implement
 * OnFragmentInteractionListener.
 */
package com.dorviza.main.wall.tests;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Test;
import com.dorviza.main.datamodel.WallEntry;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *  Displays some possible tests to select.
 */
public class TestsFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is valid only while attached.
     */
    private OnFragmentInteractionListener mListener;
    private TextView comment;

    private DaoSession daoSession;
    /**
     * Tests stored for the edited entry. When saving an edit they are deleted before the active
     * tests are inserted again.
     */
    private List<Test> listTestEntries = new ArrayList<Test>();

    /**
     * Shown and edited through the adapter, and read back by sendToWallEntry and getTestList.
     */
    private ArrayList<Test> testList = new ArrayList<Test>();
    private WallEntry wallEntry = null;
    private EasyTracker easyTracker;

    public static TestsFragment newInstance() {
        return new TestsFragment();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Reports the screen name "Wall/Tests" as an app view on each start.
        easyTracker = EasyTracker.getInstance(this.getContext());
        easyTracker.set("&cd", "Wall/Tests");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context must be an AppDelegate, which supplies the shared session.
        daoSession = ((AppDelegate) getActivity().getApplicationContext()).getSession();
        setHasOptionsMenu(true);


        testList.add(new Test("tuberculosis"));
        testList.add(new Test("chest_x_ray"));

        // The IBD app adds the first set of tests, the other apps the second.
        if(BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            testList.add(new Test("pap"));
            testList.add(new Test("skin_test"));
            testList.add(new Test("coloscopie"));
        }
        else {
            testList.add(new Test("xray_spine"));
            testList.add(new Test("xray_hands_feet"));
            testList.add(new Test("bmd"));
        }

        testList.add(new Test("other_diagnostic"));

        Bundle args = getArguments();
        if (args != null) {
            wallEntry = (WallEntry) args.getSerializable("wallEntry");
            // If wall entry test get the test list
            if(wallEntry != null){
                // Each stored test is copied into the template with the same name and marked
                // active. A stored test whose name matches no template is not shown.
                listTestEntries = daoSession.getTestDao()._queryWallEntry_TestList(wallEntry.getId());
                for (Test newTest : listTestEntries) {
                    for (Test test : testList) {
                        if (test.getTestName().equals(newTest.getTestName())) {
                            test.copyFrom(newTest);
                            test.setActive(true);
                        }
                    }
                }
            }
            // Use the list passed in the arguments if it is not empty
            ArrayList<Test> serializedTest = (ArrayList<Test>)args.getSerializable("testsList");
            // A non-empty serialized list replaces the whole list, including any matches made
            // above.
            if(serializedTest != null  && serializedTest.size() > 0)
                testList = serializedTest;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home reports action 1 to the host, the same action sent after a save.
                mListener.onFragmentInteraction(1);
                break;
            default:
                selected = super.onOptionsItemSelected(item);
                break;
        }
        return selected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tests, container, false);

        comment = (TextView) view.findViewById(R.id.test_comment_text);
        ExpandableListView listTests = (ExpandableListView) view.findViewById(R.id.expand_list_test);

        ImageView send = (ImageView) view.findViewById(R.id.icon_send_tests);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToWallEntry();
            }
        });

        // Get comment test if exist
        if(wallEntry != null)
            comment.setText(wallEntry.getComment());

        // The adapter gets this same list, so selections made in it are what sendToWallEntry
        // reads.
        ExpandableListAdapter listAdapter = new TestsListAdapter(this, testList);
        listTests.setAdapter(listAdapter);

        return view;
    }

    /**
     * Send to WallEntry Test
     */
    private void sendToWallEntry(){
        Boolean isValid = false;
        List<Date> datesCheck = new ArrayList<Date>();
        Date commonDate = new Date();
        int errorMsg = 0;

        for (Test element: testList){
            if(element.isActive()){
                isValid = true;
                // Ends as the date of the last active test. Saving requires all active dates to
                // match, so any one would serve.
                commonDate = element.getTestDate();
                datesCheck.add(element.getTestDate());
            }
        }
        // The missing-selection error wins over the date error.
        if(!isValid)
            errorMsg = R.string.error_test_select_at_least;
        else if(!checkDateTest(datesCheck))
            errorMsg = R.string.error_test_date_different;

        // Zero means no error was chosen; a resource id set above is positive.
        if(errorMsg > 0){
            Tools.simpleAlertBox(getContext(), R.string.error, errorMsg);
        }else{
            // The event action is "edit" when an entry was passed in, else "add".
            easyTracker.send(MapBuilder.createEvent("Wall", wallEntry != null ? "edit" : "add", "Test",null).build());

            if(wallEntry == null) {
                // Create a new wallEntry class
                WallEntry wall = new WallEntry(null, comment.getText().toString(), commonDate, "Tests");
                // addTestToWallEntry reads wall.getId() after this insert, so the insert must have
                // filled in the id.
                daoSession.insert(wall);
                addTestToWallEntry(wall);
            }else {
                // Delete old test from db if edit
                for (Test element : listTestEntries)
                    daoSession.getTestDao().delete(element);
                // Edit wall entry class with new values
                wallEntry.setComment(comment.getText().toString());
                // The entry takes the shared date of its active tests.
                wallEntry.setDate(commonDate);
                daoSession.update(wallEntry);

                // Active tests are inserted fresh under the same entry id after the old rows are
                // deleted.
                addTestToWallEntry(wallEntry);
            }

            Tools.hideSoftKeyboard(getActivity());
            // Hides the keyboard first, then tells the host the save is done with action 1.
            mListener.onFragmentInteraction(1);
        }
    }

    /**
     * Check if all dates are the same
     * @param dateList the list to check
     * @return true or false if equal
     */
    private Boolean checkDateTest(List<Date> dateList){
        // An empty list counts as invalid, although sendToWallEntry only calls this once at least
        // one test is active.
        boolean isValid = true;
        if(dateList.size() == 0)
            return false;

        // Dates are compared as Tools.formatDate strings, so two dates count as equal when their
        // formatted text matches.
        String firstDateString = Tools.formatDate(getContext(), dateList.get(0));
        for (Date element: dateList){
            String toCompare = Tools.formatDate(getContext(), element);
            if(!firstDateString.equals(toCompare)){
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    /**
     * Add Active Tests to Wall Entry
     * @param wall the wall entry the tests belong to
     */
    private void addTestToWallEntry(WallEntry wall){
        for (Test element : testList){
            if(element.isActive()) {
                // Create the test and set the wallEntryId
                element.setWallEntryId(wall.getId());
                daoSession.getTestDao().insert(element);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host cannot receive the done and home actions.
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

    /**
     * Get the wall Entry
     * @return the param
     */
    public WallEntry getWallEntry() {
        // Returns the entry passed in the arguments, or null when adding a new one.
        return wallEntry;
    }

    /**
     * Getter for list of Tests
     * @return list
     */
    public ArrayList<Test> getTestList(){
        // Returns the live list, not a copy, so changes made through it affect what is saved.
        return testList;
    }

    /**
     * Interface to call on the main activity
     */
    public interface OnFragmentInteractionListener {
        /**
         * The only action code sent in this fragment is 1, for both home and a finished save.
         */
        void onFragmentInteraction(Integer action);
    }

}
