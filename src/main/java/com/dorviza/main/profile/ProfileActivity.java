/*
 * Shows the user profile as a swipeable ViewPager of information fragments, with previous and next
 * buttons and a row of bullet indicators. A single fragment list, built once in onCreate and
 * varying with the application id, drives the adapter, the number of bullets and which arrow
 * frames are hidden. The page listener keeps the arrows, the bullets and the soft keyboard in step
 * with the selected page. The action bar's up icon comes from a "Wall" extra. Up and back both
 * finish with a leave animation, and a toolbar action opens the gamification screen.
 */
package com.dorviza.main.profile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.profile.userinformation.UserAffectedRegions;
import com.dorviza.main.profile.userinformation.UserFamilyMedical;
import com.dorviza.main.profile.userinformation.UserInformation;
import com.dorviza.main.profile.userinformation.UserMedicalConditions;
import com.dorviza.main.profile.userinformation.UserPerianalInvolvement;
import com.dorviza.main.profile.userinformation.UserPersonalInformation;
import com.dorviza.main.profile.userinformation.UserTreatmentObjective;
import com.dorviza.main.profile.userinformation.UserTreatmentObjectiveRD;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = this.getIntent();

        // Used when there are no extras; if extras exist without a "Wall" key, getInt returns 0
        // rather than this default.
        Integer wall = R.drawable.icon_menu;
        if (intent != null && intent.getExtras() != null) {
            wall = intent.getExtras().getInt("Wall");
        }
        assert  getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setHomeAsUpIndicator(wall);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        ViewPager mPager;
        PagerAdapter mPagerAdapter;
        Button leftPage = (Button) findViewById(R.id.back_profile);
        Button rightPage = (Button) findViewById(R.id.forward_profile);
        final FrameLayout leftFrame = (FrameLayout) findViewById(R.id.frame_left_button);
        final FrameLayout rightFrame = (FrameLayout) findViewById(R.id.frame_right_button);
        // List order is page order, and its size sets the bullet count and the last-page test. The
        // first variant has 7 pages and the other has 6.
        final List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(UserInformation.newInstance());
        fragmentList.add(UserPersonalInformation.newInstance());
        // The profile pages differ between app variants
        if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            fragmentList.add(UserTreatmentObjective.newInstance());
            fragmentList.add(UserPerianalInvolvement.newInstance());
            fragmentList.add(UserAffectedRegions.newInstance());
            fragmentList.add(UserMedicalConditions.newInstance());
        } else {
            fragmentList.add(UserTreatmentObjectiveRD.newInstance());
            fragmentList.add(UserAffectedRegions.newInstance());
            fragmentList.add(UserMedicalConditions.newInstance());
        }
        fragmentList.add(UserFamilyMedical.newInstance());

        final List<ImageView> bulletList = new ArrayList<>();

        // Creates one bullet per page, with the first one highlighted to match the initial page 0.
        initBulletContainer(bulletList, fragmentList.size());

        mPager = (ViewPager) findViewById(R.id.view_pager_profile);
        mPagerAdapter = new ProfileSlideAdapter(getSupportFragmentManager(), fragmentList);
        assert mPager != null;
        // Registered before setAdapter so that page selections are reported from the start.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both frames are made visible first, so leaving an end page restores the arrow
                // hidden there.
                leftFrame.setVisibility(View.VISIBLE);
                rightFrame.setVisibility(View.VISIBLE);
                // Page 0 hides the left frame, and the last page hides the right one (for example
                // position 6 of 7 pages).
                if (position == 0) {
                    leftFrame.setVisibility(View.INVISIBLE);
                } else if (position + 1 == fragmentList.size()) {
                    rightFrame.setVisibility(View.INVISIBLE);
                }
                // Closes any keyboard left open by a field on the previous page.
                Tools.hideSoftKeyboard(ProfileActivity.this);
                // The page position doubles as the bullet index because both lists were built in
                // the same order.
                changeAssetBullet(bulletList, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPager.setAdapter(mPagerAdapter);

        assert leftPage != null;
        leftPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page unless the pager is already on the first page.
                if (mPager.getCurrentItem() > 0)
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        assert rightPage != null;
        rightPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one page.
                if (mPager.getCurrentItem() < fragmentList.size())
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });
    }

    /**
     * Appends size ImageViews to bullet_container. They share one centered LayoutParams with 5 px
     * margins on each side, and each is also added to bulletList so that list indices match page
     * indices.
     */
    private void initBulletContainer(List<ImageView> bulletList, int size) {
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.bullet_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(5, 5, 5, 5);
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            if (i == 0) {
                imageView.setImageResource(R.drawable.bullet_pager);
            } else {
                imageView.setImageResource(R.drawable.bullet_grey);
            }
            bulletList.add(imageView);
            containerLayout.addView(imageView);
        }
    }

    /**
     * Highlights the bullet whose index equals position and greys all the others; count tracks the
     * current index during the loop.
     */
    private void changeAssetBullet(List<ImageView> bulletList, int position) {
        int count = 0;
        for (ImageView bullet : bulletList) {
            if (count == position) {
                bullet.setImageResource(R.drawable.bullet_pager);
            } else {
                bullet.setImageResource(R.drawable.bullet_grey);
            }
            count++;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.gamification_toolbar, menu);
        return true;
    }

    /**
     * Home finishes with the leave animation, and the gamification action starts
     * GamificationActivity with the pop-enter animation. The method returns false in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
                break;
            case R.id.action_gamification: {
                Intent intent = new Intent(this, GamificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_pop_enter_start, R.anim.animation_pop_enter_finish);
                break;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Same exit as the home button. The transition set right after finish applies to this
        // closing.
        finish();
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
    }
}
