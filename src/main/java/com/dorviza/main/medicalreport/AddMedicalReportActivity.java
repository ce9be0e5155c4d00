/*
 * Presents the sections a user can put into a new medical report and starts PDF generation from
 * them. onCreate builds label/section pairs and a matching icon array, hands both to the adapter
 * shown in the recycler view, and wires the create button. On a tap, the adapter's section map and
 * the weight chart view from this layout go to MedicalReportPdfGenerator. The Analytics tracker is
 * fetched in onStart and reused by that tap handler to log the generate event.
 */
package com.dorviza.main.medicalreport;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.contact.adapter.VerticalSpaceItemDecoration;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.medicalreport.adapter.AddMedicalReportAdapter;
import com.db.chart.view.LineChartView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

public class AddMedicalReportActivity extends AppCompatActivity
{
    /**
     * Section values tag each list row; the enum order differs from the display order built in
     * onCreate, where Profile comes last.
     */
    public enum Section { Profile, WeightHeight, AffectedRegions, Tests, Vaccines, Treatments, Contacts }
    /**
     * Assigned in onStart, which Android runs before the activity can receive touches, so the
     * click handler reads it non-null.
     */
    private EasyTracker easyTracker;

    @Override
    protected void onStart() {
        super.onStart();

        // Get GA tracker
        easyTracker = EasyTracker.getInstance(this);
        // &cd is the tracker's screen-name parameter; setting it before send makes this app view,
        // and hits sent after it from this tracker, carry MedicalReports/Add.
        easyTracker.set("&cd", "MedicalReports/Add");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    // Screen for selecting sections for the report
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_medical_report);

        // lock orientation to the portrait (for smaller screen phone)
        if(this.getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // set toolbar
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.medical_report);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // list of sections in the Report
        List<Pair<String, Section>> list = new ArrayList<>();
        list.add(Pair.create(getResources().getString(R.string.weight_and_height), Section.WeightHeight));
        // Both branches map to Section.AffectedRegions; only the visible label differs, affected
        // regions for the com.dorviza.myibdpassport build and joints for every other application
        // id.
        if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport"))
        {
            list.add(Pair.create(getResources().getString(R.string.affected_regions), Section.AffectedRegions));
        }
        else {
            list.add(Pair.create(getResources().getString(R.string.joints), Section.AffectedRegions));
        }
        list.add(Pair.create(getResources().getString(R.string.tests), Section.Tests));
        list.add(Pair.create(getResources().getString(R.string.vaccines), Section.Vaccines));
        list.add(Pair.create(getResources().getString(R.string.treatments), Section.Treatments));
        list.add(Pair.create(getResources().getString(R.string.contacts), Section.Contacts));
        list.add(Pair.create(getResources().getString(R.string.profile), Section.Profile));


        // resource for bullets of lists
        final int[] resources = new int[] {
                R.drawable.icon_wall_weight,
                R.drawable.icon_wall_region,
                R.drawable.icon_wall_test,
                R.drawable.icon_vaccine,
                R.drawable.icon_rx,
                R.drawable.icon_contact,
                R.drawable.icon_profile
        };

        // The icons above are in the same order as the list entries, index 0 for weight and height
        // through index 6 for profile, so a section added or moved in one must be changed in the
        // other too.
        final AddMedicalReportAdapter adapter = new AddMedicalReportAdapter(list, resources);

        //button onclick
        final Button button = (Button)findViewById(R.id.medical_report_create_button);
        assert button != null;
        // The adapter's section map is read at tap time, so the report reflects the selections
        // present then; the button makes itself unclickable first, and nothing in this class turns
        // it back on.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // weight chart passed to the PDF generator
                LineChartView graph = (LineChartView)findViewById(R.id.chart_weight);

                // disable button
                button.setClickable(false);

                // create PDF
                new MedicalReportPdfGenerator(
                        AddMedicalReportActivity.this,
                        AddMedicalReportActivity.this,
                        adapter.getSectionHashMap(),
                        graph);

                // Logged after the generator is constructed, as category MedicalReports, action
                // touch, label Generate, with no value.
                easyTracker.send(MapBuilder.createEvent("MedicalReports", "touch", "Generate", null).build());

                // animation
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
            }
        });

        // bind to recycler view
        createRecyclerView(adapter, R.id.recyclerview_add_medical_report);
    }

    //function to display section list with space decoration
    private void createRecyclerView(AddMedicalReportAdapter adapter, int idLayout)
    {
        // vertical spaces between items
        int VERTICAL_ITEM_SPACE = 1;

        // idLayout is the recycler view's id in add_medical_report; the linear layout manager
        // stacks the sections in one vertical list and the decoration adds VERTICAL_ITEM_SPACE
        // between rows.
        RecyclerView sectionRecycler = (RecyclerView) findViewById(idLayout);
        sectionRecycler.setLayoutManager(new LinearLayoutManager(this));
        sectionRecycler.setAdapter(adapter);
        sectionRecycler.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
    }

    // creating toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.gamification_toolbar, menu);
        return true;
    }

    //Toolbar item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both handled items still fall through to return false, as does any other item.
        switch(item.getItemId())
        {
            case android.R.id.home:
                // finish comes before overridePendingTransition so the leave animation applies to
                // this activity closing.
                finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
                break;

            //gamification
            case R.id.action_gamification:
                // Gamification opens on top of this screen, which stays in the back stack.
                Intent intent = new Intent(this, GamificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_pop_enter_start, R.anim.animation_pop_enter_finish);
                break;
        }
        return false;
    }

    //when back button is pressed.
    @Override
    public void onBackPressed() {
        // Same exit as the toolbar's home item, so both ways out play the leave animation.
        finish();
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
    }


}
