/*
 * Hosts the wall screen: one container (wall_fragment) shows either the base wall fragment or one
 * of three sub-screens (weight/height, affected regions, tests), while vaccines and treatments
 * open as separate activities. Navigation calls setActionBar first, which sets and remembers the
 * title and home icon. It then calls replaceFragment, which records the current screen as an
 * ordinal of the private enum, highlights its icon and swaps the fragment without using the back
 * stack. Back presses and fragment callbacks return to the wall through the same pair of calls.
 * onSaveInstanceState stores the screen ordinal, the title and the sub-screen's data, and onCreate
 * rebuilds that screen from them.
 */
package com.dorviza.main.wall;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.treatments.TreatmentsActivity;
import com.dorviza.main.vaccines.VaccinesActivity;
import com.dorviza.main.wall.regions.AffectedRegionsFragment;
import com.dorviza.main.wall.tests.TestsFragment;
import com.dorviza.main.wall.wallcells.WallFragment;
import com.dorviza.main.wall.weight.WeightHeightFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

/**
 * One onFragmentInteraction method serves the listener interfaces of all three sub-screen
 * fragments.
 */
public class WallActivity extends AppCompatActivity implements AffectedRegionsFragment.OnFragmentInteractionListener,TestsFragment.OnFragmentInteractionListener, WeightHeightFragment.OnFragmentInteractionListener {

    private ActionBar actionBar;
    /**
     * True while a sub-screen is shown. The toolbar home button finishes the activity only when it
     * is false.
     */
    private Boolean fromFragment;
    /**
     * Parallel lists: index i in listIcons, icons and icons_selected refers to the same button, in
     * the order weight, regions, tests. Each index equals the enum ordinal minus one.
     */
    private final ArrayList<ImageView> listIcons = new ArrayList<>();
    private final ArrayList<Integer> icons = new ArrayList<>();
    private final ArrayList<Integer> icons_selected = new ArrayList<>();
    /**
     * Indexed by fragmentType ordinal. It is only used to pick the fragment that onCreate first
     * shows or rebuilds.
     */
    private final ArrayList<Fragment> fragmentsList = new ArrayList<>();
    /**
     * The title resource last passed to setActionBar, saved under "ActionBar" for restoration.
     */
    private Integer currentTitleNavBar;
    private enum fragmentType {WALL, HEIGHT_WEIGHT, REGION, TEST}
    /**
     * Ordinal of the fragmentType currently shown, saved under "Fragment".
     */
    private Integer fragment;

    @Override
    public void onStart() {
        // Reports a screen view every time the activity starts, not only when it is created.
        super.onStart();
        // Google Analytics
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        // Set screen name.
        easyTracker.set("&cd", "Wall");
        // Send a screen view.
        easyTracker.send(MapBuilder
                .createAppView()
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall);

        // Lock to portrait orientation when required
        if  (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Get ActionBar
        actionBar = getSupportActionBar();
        assert actionBar != null;
        // Sets the default wall title with the menu icon. A restored sub-screen replaces it in
        // instantiateFragmentViews.
        setActionBar(R.string.whats_new, R.drawable.icon_menu);

        // set icons' behaviour
        listIcons.add((ImageView) findViewById(R.id.image_weight));
        listIcons.add((ImageView) findViewById(R.id.image_regions));
        listIcons.add((ImageView) findViewById(R.id.image_tests));

        icons.add(R.drawable.icon_wall_weight);
        icons.add(R.drawable.icon_wall_region);
        icons.add(R.drawable.icon_wall_test);

        icons_selected.add(R.drawable.icon_wall_weight_selected);
        icons_selected.add(R.drawable.icon_wall_region_selected);
        icons_selected.add(R.drawable.icon_wall_test_selected);


        // Add Fragments in a single list
        fragmentsList.add(WallFragment.newInstance());
        fragmentsList.add(WeightHeightFragment.newInstance());
        fragmentsList.add(AffectedRegionsFragment.newInstance());
        fragmentsList.add(TestsFragment.newInstance());

        // Set Regions / Joints string
        if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            ((TextView) findViewById(R.id.affected_text)).setText(R.string.regions);
        } else {
            ((TextView) findViewById(R.id.affected_text)).setText(R.string.joints);
        }

        // Starts false. On restore, replaceFragment sets it from the restored screen.
        fromFragment = false;

        // Restore the previous state
        if (savedInstanceState != null) {
            // The keys read here must match those written in onSaveInstanceState.
            fragment = savedInstanceState.getInt("Fragment");
            instantiateFragmentViews(savedInstanceState);

            // Load New Fragment
        } else {
            // On first launch the wall is added rather than replaced, and replaceFragment is not
            // called, so no icon is highlighted.
            fragment=fragmentType.WALL.ordinal();
            FragmentManager fragManager = getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragManager.beginTransaction();
            fragTransaction.add(R.id.wall_fragment, fragmentsList.get(fragment)).commit();
        }
    }

    /**
     * Rebuilds the saved screen from the bundle. A sub-screen gets back its saved title with a
     * back icon, plus a new argument bundle holding the saved wall entry, region ids and test
     * list. The tab index, defaulting to 0, is added only for weight/height. The wall gets no
     * arguments and keeps the title set earlier in onCreate. In every case the chosen fragment
     * from fragmentsList then replaces whatever the container holds.
     */
    private void instantiateFragmentViews(Bundle savedInstanceState){
        int title = savedInstanceState.getInt("ActionBar");
        Fragment currentFragment=fragmentsList.get(fragment);
        if (fragment != fragmentType.WALL.ordinal()) {
            setActionBar(title, R.drawable.icon_back);

            Bundle bundle=new Bundle();

            if (fragment==fragmentType.HEIGHT_WEIGHT.ordinal()){
                bundle.putInt("Tab", savedInstanceState.getInt("Tab", 0));
            }
            bundle.putSerializable("wallEntry", savedInstanceState.getSerializable("wallEntry"));
            bundle.putIntegerArrayList("affectedRegionsIds",savedInstanceState.getIntegerArrayList("affectedRegionsIds"));
            bundle.putSerializable("testsList",savedInstanceState.getSerializable("testsList"));
            currentFragment.setArguments(bundle);

        }
        replaceFragment(currentFragment, fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gamification_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The gamification item opens its screen with a pop animation. The home button closes the
        // activity only on the wall. On a sub-screen it does nothing here and the method returns
        // false, so the press is not reported as handled.
        switch (item.getItemId()) {
            case R.id.action_gamification:
                Intent intent = new Intent(this, GamificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_pop_enter_start, R.anim.animation_pop_enter_finish);
                break;
            case android.R.id.home:
                if (!fromFragment) {
                    finish();
                    overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return false;
    }

    /**
     * Each open method sets the toolbar first, then swaps in a new fragment instance with its
     * ordinal. The View parameter gives these methods the public void name(View) form of a layout
     * click handler.
     */
    public void openWeightHeightFragment(View view) {
        setActionBar(R.string.weight, R.drawable.icon_back);
        replaceFragment(new WeightHeightFragment(), fragmentType.HEIGHT_WEIGHT.ordinal());
    }

    public void openAffectedRegionsFragment(View view) {
        // The same build check as in onCreate picks the regions or joints title.
        if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            setActionBar(R.string.regions, R.drawable.icon_back);
        } else {
            setActionBar(R.string.joints, R.drawable.icon_back);
        }
        replaceFragment(new AffectedRegionsFragment(), fragmentType.REGION.ordinal());
    }

    public void openTestFragment(View view) {
        setActionBar(R.string.tests, R.drawable.icon_back);
        replaceFragment(new TestsFragment(), fragmentType.TEST.ordinal());
    }

    public void openVaccinesFragment(View view) {
        launchNewActivity(new Intent(this, VaccinesActivity.class));
    }

    public void openTreatmentFragment(View view) {
        launchNewActivity(new Intent(this, TreatmentsActivity.class));
    }

    // Highlight the icon of the selected fragment
    private void changeIconAsset(Integer id_selected) {
        // The index passed in is the enum ordinal minus one. Weight (1) lights index 0 and tests
        // (3) lights index 2. The wall (0) passes -1, which matches no index, so every icon shows
        // its normal asset.
        for (int i = 0; i < listIcons.size(); i++) {
            ImageView imageSelected = listIcons.get(i);
            if (i == id_selected){
                imageSelected.setImageResource(icons_selected.get(i));
            } else {
                imageSelected.setImageResource(icons.get(i));
            }
        }
    }

    public void setActionBar(Integer title, Integer icon) {
        // Records the title so it can be saved, and always shows the home button, whose icon is
        // the menu icon on the wall and the back icon on sub-screens.
        currentTitleNavBar = title;
        actionBar.setTitle(title);
        actionBar.setHomeAsUpIndicator(icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void replaceFragment(Fragment replaceFrag, int fragmentOrdinal) {
        // The ordinal is stored first because the icon highlight and fromFragment both read it.
        // The transaction is not added to the back stack, so onBackPressed handles the return to
        // the wall.
        fragment=fragmentOrdinal;
        changeIconAsset(fragment-1);
        fromFragment = !(fragment == fragmentType.WALL.ordinal());
        FragmentManager fragManager = getSupportFragmentManager();
        fragManager.beginTransaction().replace(R.id.wall_fragment, replaceFrag).commit();
    }

    // Launch activity not Fragments
    private void launchNewActivity(Intent intent) {

        // Passes the back icon's resource id to the started activity under the key "Wall".
        intent.putExtra("Wall", R.drawable.icon_back);
        startActivity(intent);

        overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_finish);

    }

    @Override
    public void onFragmentInteraction(Integer id) {
        // The id is ignored. An interaction reported by any of the three fragments brings back the
        // wall with its default title and menu icon.
        setActionBar(R.string.whats_new, R.drawable.icon_menu);
        replaceFragment(new WallFragment(), fragmentType.WALL.ordinal());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the three sub-screens have data to save; the wall fragment adds nothing beyond the
        // ordinal and title.
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.wall_fragment);

        if (currentFragment != null) {
            if (currentFragment instanceof WeightHeightFragment) {
                outState.putInt("Tab", ((WeightHeightFragment) currentFragment).getModeViewOrdinal());
                outState.putSerializable("wallEntry", ((WeightHeightFragment) currentFragment).getWallEntry());
            } else if (currentFragment instanceof AffectedRegionsFragment) {
                outState.putSerializable("wallEntry", ((AffectedRegionsFragment) currentFragment).getWallEntry());
                outState.putIntegerArrayList("affectedRegionsIds", ((AffectedRegionsFragment) currentFragment).getAffectedRegionsIds());
            } else if (currentFragment instanceof TestsFragment) {
                outState.putSerializable("wallEntry", ((TestsFragment) currentFragment).getWallEntry());
                outState.putSerializable("testsList", ((TestsFragment) currentFragment).getTestList());
            }
        }

        // Save the current fragment and action bar title
        outState.putInt("Fragment", fragment);
        // setActionBar always runs in onCreate before any save can happen, so currentTitleNavBar
        // holds a value when it is unboxed here.
        outState.putInt("ActionBar", currentTitleNavBar);
    }

    @Override
    public void onBackPressed() {
        // On a sub-screen, back returns to the wall instead of leaving. Only on the wall does it
        // finish the activity with the leave animation.
        if (fragment != fragmentType.WALL.ordinal()) {
            setActionBar(R.string.whats_new, R.drawable.icon_menu);
            replaceFragment(new WallFragment(), fragmentType.WALL.ordinal());
        } else {
            finish();
            overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
        }
    }
}
