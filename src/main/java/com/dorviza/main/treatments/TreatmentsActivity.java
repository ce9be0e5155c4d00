/*
 * Shows the stored treatments in two swipeable lists, current and finished, and links to
 * SelectTreatmentActivity for adding one. onCreate builds one adapter and RecyclerView per list,
 * each adapter holding its list and its section header. onResume then reloads every treatment,
 * splits them by end date against the current time, shows or hides each header and refreshes both
 * adapters. Because the reload runs on every resume, treatments added on later screens appear on
 * return. The up icon comes from the Wall extra and is passed on to the selection screen.
 */
package com.dorviza.main.treatments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.customSwipe.SwipeTouchCallBack;
import com.dorviza.main.contact.adapter.VerticalSpaceItemDecoration;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.treatments.adapter.TreatmentsListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreatmentsActivity extends AppCompatActivity{

    private TextView currentTreatmentTextView;

    private TextView finishedTreatmentTextView;

    /**
     * Both lists are created once and only cleared and refilled by updateList, so the adapters
     * built in onCreate keep working on the same list objects.
     */
    private List<Treatment> currentTreatment = new ArrayList<>();

    private List<Treatment> finishedTreatment = new ArrayList<>();

    TreatmentsListAdapter currentAdapter;

    TreatmentsListAdapter finishedAdapter;

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Treatments");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.treatment );

        /*
         * Lock screen orientation
         */
        if (getResources().getBoolean(R.bool.portrait_only)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        /*
         * Elements
         */
        currentTreatmentTextView = (TextView) findViewById(R.id.current_treatment_textview);
        finishedTreatmentTextView = (TextView) findViewById(R.id.finished_treatment_textview);
        Button addTreatmentButton = (Button) findViewById(R.id.add_treatment_button);


        /*
         * Actionbar
         */
        Intent intent = getIntent();
        // Without extras, the up indicator falls back to R.drawable.icon_menu. With extras but no
        // Wall key, getInt returns 0. The add button reuses this value to forward the same icon.
        final Integer wall = ((intent != null && intent.getExtras() != null) ? intent.getExtras().getInt("Wall") : R.drawable.icon_menu);


        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.treatments);
        getSupportActionBar().setHomeAsUpIndicator(wall);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Each adapter receives its list and its header TextView, and updateList sets the header's
        // visibility.
        currentAdapter = new TreatmentsListAdapter(
                TreatmentsActivity.this,
                currentTreatment,
                currentTreatmentTextView
        );
        finishedAdapter = new TreatmentsListAdapter(
                TreatmentsActivity.this,
                finishedTreatment,
                finishedTreatmentTextView
        );


        // Both lists are still empty here; onResume, which runs after onCreate, fills them.
        createRecyclerView(currentAdapter, R.id.current_treatment_recycler);
        createRecyclerView(finishedAdapter, R.id.finished_treatment_recycler);


        /*
         * Add treatment intent
         */
        addTreatmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TreatmentsActivity.this, SelectTreatmentActivity.class);
                intent.putExtra("Wall", wall);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_finish);
            }
        });

    }


    /**
     * Make the list containing treatments
     */
    private void updateList(){

        // Clearing both lists first keeps repeated resumes from duplicating rows.
        finishedTreatment.clear();
        currentTreatment.clear();

        Date today = new Date();
        DaoSession daoSession = ((AppDelegate) getApplicationContext()).getSession();

        for (Treatment treatment : daoSession.getTreatmentDao().queryBuilder().list()) {
            // A treatment whose end date is strictly before now counts as finished; one ending now
            // or later counts as current. For example, an end date of yesterday is finished and
            // one next week is current. Every stored treatment needs a non-null end date, because
            // compareTo is called on it.
            if(treatment.getEndDate().compareTo(today)<0){
                finishedTreatment.add(treatment);

            }
            else{
                currentTreatment.add(treatment);

            }

        }

        // An empty section hides its header with GONE, so the header takes no space. For example,
        // with no past end dates the finished header disappears.
        if (finishedTreatment.size() > 0) {
            finishedTreatmentTextView.setVisibility(View.VISIBLE);
        }
        else {
            finishedTreatmentTextView.setVisibility(View.GONE);
        }

        if (currentTreatment.size() > 0) {
            currentTreatmentTextView.setVisibility(View.VISIBLE);
        }
        else {
            currentTreatmentTextView.setVisibility(View.GONE);
        }

        // Both adapters are notified because both lists were rebuilt from scratch.
        currentAdapter.notifyDataSetChanged();
        finishedAdapter.notifyDataSetChanged();
    }


    /**
     * Set up a swipeable list for the given adapter
     */
    private void createRecyclerView(TreatmentsListAdapter treatmentsListAdapter, int idLayout){

        // Each call wires one RecyclerView with a vertical linear layout, a spacing decoration and
        // an ItemTouchHelper whose SwipeTouchCallBack wraps the same adapter, so swipes act on
        // that adapter's list.
        RecyclerView treatmentRecycler = (RecyclerView) this.findViewById(idLayout);

        // For item disposition
        treatmentRecycler.setLayoutManager(new LinearLayoutManager(this));

        treatmentRecycler.setAdapter(treatmentsListAdapter);

        treatmentRecycler.addItemDecoration(new VerticalSpaceItemDecoration(1));

        ItemTouchHelper.Callback callback = new SwipeTouchCallBack(treatmentsListAdapter);

        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);

        touchHelper.attachToRecyclerView(treatmentRecycler);
    }


    /*
     * Actionbar actiion
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.gamification_toolbar, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled items act and then return false, as unhandled ones do. Home finishes with
        // the same leave animation as onBackPressed.
        switch (item.getItemId()) {
            // Gestion du bouton Back de l'ActionBar
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
                break;

            case R.id.action_gamification:
                Intent intent = new Intent(this, GamificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_pop_enter_start, R.anim.animation_pop_enter_finish);
                break;
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        updateList();

    }


    /**
     * onBackpressed
     */
    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
    }
}
