/*
 * Main menu screen that opens each feature screen from a tile and sends a screen view to analytics
 * on every start. On create it may lock the screen to portrait and sets the toolbar title. It then
 * waits for the first layout pass and copies the profile image's measured size onto the seven
 * other tile images so all tiles match. The tile handlers all go through startNewActivity for a
 * shared enter animation. The toolbar's single item opens the gamification screen with a different
 * animation.
 */
package com.dorviza.main.menu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dorviza.main.R;
import com.dorviza.main.calendar.CalendarActivity;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.contact.ContactActivity;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.medicalreport.MedicalReportActivity;
import com.dorviza.main.profile.ProfileActivity;
import com.dorviza.main.setting.SettingsActivity;
import com.dorviza.main.treatments.TreatmentsActivity;
import com.dorviza.main.vaccines.VaccinesActivity;
import com.dorviza.main.wall.WallActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        // The screen name is set before sending, so the app view is recorded under Menu.
        easyTracker.set("&cd", "Menu");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

            // The portrait lock comes from a boolean resource, so it can differ by device
            // configuration through resource qualifiers.
            if (getResources().getBoolean(R.bool.portrait_only))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            assert getSupportActionBar() != null;
            getSupportActionBar().setTitle(R.string.app_name);

            // Tiles whose size is copied from the profile image once it has been measured.
            final ArrayList<ImageView> logoList = new ArrayList<>();
            logoList.add((ImageView) findViewById(R.id.wall_image));
            logoList.add((ImageView) findViewById(R.id.calendar_image));
            logoList.add((ImageView) findViewById(R.id.treatments_image));
            logoList.add((ImageView) findViewById(R.id.vaccines_image));
            logoList.add((ImageView) findViewById(R.id.report_image));
            logoList.add((ImageView) findViewById(R.id.contact_image));
            logoList.add((ImageView) findViewById(R.id.settings_image));

            final ImageView profileImage = (ImageView) findViewById(R.id.profil_image);
            ViewTreeObserver vto = profileImage.getViewTreeObserver();
            // Sizes are not yet known in onCreate; this callback runs after measurement, when the
            // measured height and width hold real values.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver vto = profileImage.getViewTreeObserver();
                    // Removed on the first call, so the copy runs only for the first layout pass.
                    vto.removeOnGlobalLayoutListener(this);
                    final int height = profileImage.getMeasuredHeight();
                    final int width = profileImage.getMeasuredWidth();
                    for (ImageView view : logoList){
                        view.getLayoutParams().height = height;
                        view.getLayoutParams().width = width;
                    }
                }
            });
    }

    @Override protected void onResume() {
        super.onResume();
        // Hides the soft keyboard each time the menu comes back to the front.
        Tools.hideSoftKeyboard(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gamification_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            // Only the gamification item is handled; other ids fall through.
            switch (item.getItemId()) {
                case R.id.action_gamification:
                    Intent intent = new Intent(this, GamificationActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_pop_enter_start, R.anim.animation_pop_enter_finish);
                    break;
            }

        // Returns false even after handling the item, so the selection is not reported as
        // consumed.
        return false;
    }

    public void openWall(View v) {
        startNewActivity(new Intent(this, WallActivity.class));
    }

    public void openCalendar(View v) {
        startNewActivity(new Intent(this, CalendarActivity.class));
    }

    public void openProfile(View v) {
        startNewActivity(new Intent(this, ProfileActivity.class));
    }

    public void openVaccines(View v) {
        startNewActivity(new Intent(this, VaccinesActivity.class));
    }

    public void openTreatments(View v) {
        startNewActivity(new Intent(this, TreatmentsActivity.class));
    }

    public void openMedicalReport(View v) {
        startNewActivity(new Intent(this, MedicalReportActivity.class));
    }

    public void openContact(View v) {
        startNewActivity(new Intent(this, ContactActivity.class));
    }

    public void openSettings(View v) {
        startNewActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Shared by the tile handlers so each screen opens with the same enter animation; the
     * transition override must follow startActivity.
     */
    private void startNewActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_finish);
    }
}
