/*
 * Shows a static terms layout with an up arrow in the action bar. The up arrow and the system Back
 * key both go through onBackPressed, which closes the screen with the app's leave animation.
 */
package com.dorviza.main.terms;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorviza.main.R;

/**
 * Shows the terms and conditions, opened from the settings.
 */
public class TermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);

        // The portrait_only resource decides, per configuration, whether the screen is locked
        // upright.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.terms_and_conditions_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish() so the app's leave animation replaces the default exit transition.
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
    }
}
