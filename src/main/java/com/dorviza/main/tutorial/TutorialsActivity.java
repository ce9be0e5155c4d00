/*
 * Shows the five tutorial pages in a ViewPager, with the fragments built here and handed to
 * TutorialsSlideAdapter. Swipes and the arrow buttons both move the pager, and its page-change
 * listener hides the arrow frame at either end and highlights the matching bullet. The
 * "isFirstTime" extra from the launching intent goes to every page, and on a first run it hides
 * the close button, so the user leaves through the last page's continue button.
 */
package com.dorviza.main.tutorial;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorviza.main.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * TutorialsActivity class handles the view pager paged presentation for tutorials
 */
public class TutorialsActivity extends AppCompatActivity {

    /**
     * Used both as the intent extra name read in onCreate and as the shared preferences key that
     * TutorialPage sets to false, so changing it affects both.
     */
    public static String isFirstTime = "isFirstTime";

    /**
     * Each time the activity starts, one screen view named "Tutorials" is sent to Google
     * Analytics; the "&cd" value is set before send so the view carries that name.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Get an Analytics tracker - Google Analytics
        EasyTracker easyTracker = EasyTracker.getInstance(this);

        // Additional Set parameter "&cd" that represents the name of the current screen.
        easyTracker.set("&cd", "Tutorials");

        // Send a screen view
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorials);

        getSupportActionBar().setTitle(R.string.tutorials);



        // The orientation is locked only when the portrait_only resource flag is true; otherwise
        // it follows the device.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //Gets all elements with id from xml
        final Button leftPageButton = (Button) findViewById(R.id.back_tutorials);
        final Button rightPageButton = (Button) findViewById(R.id.forward_tutorials);
        final FrameLayout leftPageFrame = (FrameLayout) findViewById(R.id.frame_left_button_tutorials);
        final FrameLayout rightPageFrame = (FrameLayout) findViewById(R.id.frame_right_button_tutorials);
        // Button handling the close action
        final ImageView closeButton = (ImageView) findViewById(R.id.close_tutorials);

        assert closeButton != null;
        assert leftPageButton != null;
        assert rightPageButton != null;
        assert rightPageFrame != null;
        assert leftPageFrame != null;

        // Bullets are added in page order, so bullet i stands for pager position i;
        // changeAssetBullet relies on this order, and the count of five matches the five pages
        // below.
        final List<ImageView> bullets = new ArrayList<>();
        bullets.add((ImageView) findViewById(R.id.bullet_1));
        bullets.add((ImageView) findViewById(R.id.bullet_2));
        bullets.add((ImageView) findViewById(R.id.bullet_3));
        bullets.add((ImageView) findViewById(R.id.bullet_4));
        bullets.add((ImageView) findViewById(R.id.bullet_5));

        // Without extras the flag stays false, so the close button shows and no page shows the
        // continue button.
        Boolean isFirstTime = false;
        if (getIntent() != null && getIntent().getExtras() != null) {
            isFirstTime = getIntent().getExtras().getBoolean(TutorialsActivity.isFirstTime, false);
        }




        //Creates a fragmentList in which fragments are added based on title, content and layout (instances of tuto_page)
        final List<Fragment> fragmentList = new ArrayList<>();

        // This order sets pager positions 0 to 4. The last page's title, medical_report, is what
        // TutorialPage compares to decide whether to show the continue button, so retitling or
        // reordering it changes that behaviour.
        fragmentList.add(TutorialPage.newInstance(R.drawable.tuto_1, R.string.landing_page, R.string.landing_page_tuto_message, isFirstTime));
        fragmentList.add(TutorialPage.newInstance(R.drawable.tuto_2, R.string.whats_new, R.string.whats_new_tuto_message, isFirstTime));
        fragmentList.add(TutorialPage.newInstance(R.drawable.tuto_3, R.string.calendar, R.string.calendar_tuto_message, isFirstTime));
        fragmentList.add(TutorialPage.newInstance(R.drawable.tuto_4, R.string.dashboard, R.string.dashboard_tuto_message, isFirstTime));
        fragmentList.add(TutorialPage.newInstance(R.drawable.tuto_5, R.string.medical_report, R.string.medical_report_tuto_message, isFirstTime));


        //Manages friendly close of activity
        closeButton.setVisibility(isFirstTime ? View.GONE : View.VISIBLE);
        // Close only finishes the activity and does not write the preference, unlike the continue
        // button on the last page.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Defines pager elements and controls
        final ViewPager mPager = (ViewPager) findViewById(R.id.view_pager_tutorials);
        PagerAdapter mPagerAdapter = new TutorialsSlideAdapter(getSupportFragmentManager(), fragmentList); // This is adapter that provides the views.

        assert mPager != null;
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pagePosition) {
                // Both frames are made visible first so that leaving an end page brings back the
                // arrow hidden there; e.g. with five pages, selecting position 4 gives 4 + 1 == 5
                // and hides only the right frame.
                leftPageFrame.setVisibility(View.VISIBLE);
                rightPageFrame.setVisibility(View.VISIBLE);
                if (pagePosition == 0) {
                    leftPageFrame.setVisibility(View.INVISIBLE);
                } else if (pagePosition + 1 == fragmentList.size()) {
                    rightPageFrame.setVisibility(View.INVISIBLE);
                }

                changeAssetBullet(bullets, pagePosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //Confirms pager adapters used to show the sliding views
        mPager.setAdapter(mPagerAdapter);

        //Manages arrow button for left fragment transition
        leftPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps the target index from going below 0 on the first page.
                if ((mPager.getCurrentItem() > 0)) {
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1);

                }
            }
        });

        //Manages arrow button for right fragment transition
        rightPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Moves forward one page; on the last page the right frame is invisible, so this
                // button is not shown there.
                if (mPager.getCurrentItem() < fragmentList.size()) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });
    }

    /**
     * Configures pager page bullet depending on current page
     *
     * @param bullets     List of ImageView containing pager bullets
     * @param pagePosition Page position to define pager bullet
     */
    private void changeAssetBullet(final List<ImageView> bullets, final int pagePosition) {
        // pos counts along the list, so only the bullet whose index equals pagePosition gets the
        // active drawable and every other one turns grey; e.g. pagePosition 2 highlights bullet_3.
        int pos = 0;
        for (ImageView bullet : bullets) {
            if (pos == pagePosition) {
                bullet.setImageResource(R.drawable.bullet_pager);
            } else {
                bullet.setImageResource(R.drawable.bullet_grey);
            }
            pos++;
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition comes right after finish so that closing uses the leave
        // animations instead of the default transition.
        finish();
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
    }
}
