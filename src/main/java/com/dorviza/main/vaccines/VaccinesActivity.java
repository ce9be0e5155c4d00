/*
 * Shows the vaccine checklist screen. On creation it reads the home icon from the launching
 * intent, seeds twelve default vaccines when the vaccine table is empty, and loads every stored
 * vaccine. It then hands that list and the shared DAO session to a RecyclerView adapter, and
 * passes swipe gestures on the list to the same adapter through an ItemTouchHelper. The toolbar's
 * up button and the back key both close the screen with the same leave animation, while the
 * toolbar action opens the gamification screen.
 */
package com.dorviza.main.vaccines;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.customSwipe.SwipeTouchCallBack;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Vaccine;
import com.dorviza.main.datamodel.WallEntry;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.vaccines.adapter.VaccinesListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class VaccinesActivity extends AppCompatActivity{
    /**
     * Built once in onCreate and shared with the swipe callback, so both work on the same list.
     */
    private VaccinesListAdapter adapter;
    private DaoSession daoSession;

    //Analytics
    @Override
    public void onStart() {
        super.onStart();
        // Get an Analytics tracker.
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        // The screen name is set on the tracker before the hit is built, so this view and later
        // hits from the same tracker carry "Vaccines".
        easyTracker.set("&cd", "Vaccines");
        //I send a screen view.
        easyTracker.send(MapBuilder
                .createAppView()
                .build()
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaccines);

        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // Without extras the menu icon is the up indicator; when extras exist, the caller's "Wall"
        // drawable id replaces it.
        Integer wall = R.drawable.icon_menu;
        if (intent != null && intent.getExtras() != null){
            wall = intent.getExtras().getInt("Wall");
        }

        assert getSupportActionBar() != null;
        getSupportActionBar(). setTitle(R.string.vaccines);
        getSupportActionBar().setHomeAsUpIndicator(wall);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        daoSession = ((AppDelegate)getApplicationContext()).getSession();
        // Seeding runs whenever the table is empty, not only on first launch, so deleting every
        // vaccine brings the defaults back the next time this screen is created.
        if(daoSession.getVaccineDao().count() == 0)
            addDefaultVaccine();

        List<Vaccine> vaccineList = daoSession.getVaccineDao().queryBuilder().list();

        RecyclerView vaccineRecycler = (RecyclerView) findViewById(R.id.recycler_vaccines);
        vaccineRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VaccinesListAdapter(this, vaccineList, daoSession);
        vaccineRecycler.setAdapter(adapter);

        // Swipe gestures on rows reach the adapter through this callback.
        ItemTouchHelper.Callback callback = new SwipeTouchCallBack(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(vaccineRecycler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gamification_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Up closes the screen the same way as the back key, with the same leave animation.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
                break;
            case R.id.action_gamification:
                Intent intent = new Intent(this,GamificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_pop_enter_start, R.anim.animation_pop_enter_finish);
                break;
        }
        return false;
    }

    /**
     * Inserts each default as a wall entry plus a vaccine linked to it. The names are
     * string-resource names, which the row holder looks up as resources for vaccines that are not
     * deletable, while user-added names are shown as typed.
     */
    private void addDefaultVaccine(){
        List<String> defaultVaccines = Arrays.asList("vaccine_hepatitis",
                "vaccine_pneumococcal",
                "vaccine_trivalent",
                "vaccine_varicella",
                "vaccine_herpes",
                "vaccine_diphteria",
                "vaccine_human_papillomavirus",
                "vaccine_influenza",
                "vaccine_measles",
                "vaccine_meningococcal",
                "vaccine_pertussis",
                "vaccine_polio");
        for(String vaccineName : defaultVaccines){
            // The wall entry is inserted first because the vaccine below takes its id as the link,
            // and that id is only filled in by the insert.
            WallEntry wallEntry = new WallEntry(null, "", new Date(), "Vaccines");
            daoSession.getWallEntryDao().insert(wallEntry);
            Vaccine vaccine = new Vaccine(null, vaccineName, false, "", new Date(), false, wallEntry.getId());
            daoSession.getVaccineDao().insert(vaccine);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
    }

}
