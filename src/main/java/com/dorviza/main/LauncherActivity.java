/*
 * Decides where a cold start goes and then removes itself. It reads the first-run flag from the
 * default shared preferences and starts either the tutorial, flagged as a first run, or the menu.
 * It finishes right after, so Back never returns here.
 */
package com.dorviza.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dorviza.main.menu.MenuActivity;
import com.dorviza.main.tutorial.TutorialsActivity;

/**
 * The launcher: the tutorial on a first run (until TutorialPage clears the flag), else the menu.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        // A missing flag counts as true, so a fresh install lands on the tutorial.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(TutorialsActivity.isFirstTime, true)) {
            intent = new Intent(this, TutorialsActivity.class);
            intent.putExtra(TutorialsActivity.isFirstTime, true);
        } else {
            intent = new Intent(this, MenuActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
