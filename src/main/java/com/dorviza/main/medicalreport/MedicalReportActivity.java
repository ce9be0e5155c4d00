/*
 * Shows the stored medical reports, newest first, and opens the screen for making a new one. The
 * DAO comes from the application's session in onCreate and is queried there to build the adapter,
 * then again on every onResume, so reports created on the add screen appear when the user returns.
 * A data observer keeps the header text in step with whether the list is empty, and a swipe
 * callback built on the same adapter is attached to the recycler view.
 */
package com.dorviza.main.medicalreport;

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
import com.dorviza.main.datamodel.MedicalReport;
import com.dorviza.main.datamodel.MedicalReportDao;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.medicalreport.adapter.MedicalReportAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

public class MedicalReportActivity extends AppCompatActivity {


    /**
     * Set in onCreate from the AppDelegate session; onResume depends on it already being set.
     */
    MedicalReportDao medicalReportDao;
    MedicalReportAdapter reportAdapter;

    // set screen name of Google Analytics
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "MedicalReports");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_report);

        // lock orientation to the portrait (for smaller screen phone)
        if(this.getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // set toolbar
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.medical_reports);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cast requires the application object to be AppDelegate; any other Application class
        // makes it throw ClassCastException.
        medicalReportDao = ((AppDelegate) getApplicationContext()).getSession().getMedicalReportDao();

        // button
        Button new_report_button = (Button)findViewById(R.id.medical_report_create_button);
        // The list is not refreshed here; the new report shows up through the query in onResume
        // once AddMedicalReportActivity closes.
        new_report_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicalReportActivity.this, AddMedicalReportActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_finish);
            }
        });

        // orderDesc on Date puts the most recent report first; the same query is repeated in
        // onResume, which follows onCreate, so the first display runs it twice.
        reportAdapter = new MedicalReportAdapter(
                this,
                medicalReportDao.queryBuilder().orderDesc(MedicalReportDao.Properties.Date).list());
        // An empty list switches the header to the "none" text, on every change of the list: the
        // fresh query of onResume or a delete. If the header view is null, it is left unchanged.
        reportAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Looked up on each change rather than held in a field; the header is first filled
                // by the notifyDataSetChanged in onResume, since registering the observer does not
                // call onChanged.
                TextView header = (TextView) findViewById(R.id.medical_report_text);
                if (header != null){
                    header.setText((reportAdapter.getItemCount()>0)?getString(R.string.all_medical_reports):
                            getString(R.string.medical_report_none));
                }
            }
        });

        // recycler view
        createRecyclerView(reportAdapter, R.id.recycler_medical_report);
    }

    private void createRecyclerView(MedicalReportAdapter reportListAdapter, int idLayout){
        // vertical spaces between items
        int VERTICAL_ITEM_SPACE = 1;

        // updated reporting list recycle view
        RecyclerView reportRecycler = (RecyclerView) findViewById(idLayout);
        reportRecycler.setLayoutManager(new LinearLayoutManager(this));
        reportRecycler.setAdapter(reportListAdapter);
        reportRecycler.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));

        // swipe touch
        ItemTouchHelper.Callback callback = new SwipeTouchCallBack(reportAdapter);
        // The callback is built from the reportAdapter field, not the reportListAdapter parameter;
        // they are the same object only because onCreate passes the field.
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(reportRecycler);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Requeried on each resume, including the first one after onCreate and every return to
        // this screen.
        List<MedicalReport> list = medicalReportDao.queryBuilder().orderDesc(MedicalReportDao.Properties.Date).list();

        reportAdapter.setReportList(list);
        // Setting the list alone does not redraw the rows. notifyDataSetChanged makes the
        // RecyclerView rebind them, and the observer set in onCreate updates the header.
        reportAdapter.notifyDataSetChanged();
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
        // Home finishes this screen even though its icon here is icon_menu; every item returns
        // false.
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
                break;

            //gamification
            case R.id.action_gamification:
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
        // Matches the home action: finish, then the leave animation.
        finish();
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
    }

}
