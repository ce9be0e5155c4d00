/*
 * Checks the profile screen's seven-page pager: which fragment class sits on each page, and how
 * the bullet row and the two arrows follow the current page. It also checks the toolbar's up icon
 * and its menu items. ProfileScreen starts the activity and turns pages by clicking the arrows.
 * The helpers here read state back from views: the bullet whose drawable came from bullet_pager,
 * the arrow frames' visibility, and the toolbar navigation icon's resource id.
 */
package com.dorviza.main.profile;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorviza.main.Ui;
import com.dorviza.main.R;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.profile.userinformation.UserAffectedRegions;
import com.dorviza.main.profile.userinformation.UserFamilyMedical;
import com.dorviza.main.profile.userinformation.UserInformation;
import com.dorviza.main.profile.userinformation.UserMedicalConditions;
import com.dorviza.main.profile.userinformation.UserPerianalInvolvement;
import com.dorviza.main.profile.userinformation.UserPersonalInformation;
import com.dorviza.main.profile.userinformation.UserTreatmentObjective;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The expected fragment class for each page, in pager order.
     */
    private static final List<Class<?>> PAGES = Arrays.<Class<?>>asList(UserInformation.class,
            UserPersonalInformation.class, UserTreatmentObjective.class, UserPerianalInvolvement.class,
            UserAffectedRegions.class, UserMedicalConditions.class, UserFamilyMedical.class);

    /**
     * Returns the index of the one bullet drawn from bullet_pager, or -1 if none is. Each other
     * bullet must be bullet_grey, and a second highlighted bullet fails the test.
     */
    private static int highlightedBullet(ProfileScreen screen) {
        LinearLayout bullets = screen.view(R.id.bullet_container);
        assertEquals(7, bullets.getChildCount());
        int highlighted = -1;
        for (int i = 0; i < bullets.getChildCount(); i++) {
            // The shadow records which drawable resource the image was loaded from, since a
            // drawable holds no id of its own.
            int res = shadowOf(((ImageView) bullets.getChildAt(i)).getDrawable()).getCreatedFromResId();
            if (res == R.drawable.bullet_pager) {
                assertEquals("one highlighted bullet", -1, highlighted);
                highlighted = i;
            } else {
                assertEquals(R.drawable.bullet_grey, res);
            }
        }
        return highlighted;
    }

    private static void assertArrows(ProfileScreen screen, int left, int right) {
        assertEquals(left, screen.view(R.id.frame_left_button).getVisibility());
        assertEquals(right, screen.view(R.id.frame_right_button).getVisibility());
    }

    private static int upIcon(ProfileScreen screen) {
        // The toolbar has no id used here, so Ui.find searches the whole window for it.
        Toolbar toolbar = Ui.find(screen.activity.getWindow().getDecorView(), Toolbar.class);
        return shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId();
    }

    @Test
    public void arrowsAndBulletsWalkTheSevenPagesInOrder() {
        ProfileScreen screen = new ProfileScreen();
        PagerAdapter adapter = screen.pager().getAdapter();
        assertEquals(7, adapter.getCount());
        for (int i = 0; i < PAGES.size(); i++) {
            assertEquals(PAGES.get(i), ((ProfileSlideAdapter) adapter).getItem(i).getClass());
        }
        assertEquals("Profile", screen.activity.getSupportActionBar().getTitle());
        // Without a Wall extra, the up icon is icon_menu.
        assertEquals(R.drawable.icon_menu, upIcon(screen));
        assertEquals(0, highlightedBullet(screen));
        // On the first page the left arrow is hidden as INVISIBLE, not GONE, so the layout keeps
        // its place.
        assertArrows(screen, View.INVISIBLE, View.VISIBLE);

        screen.click(R.id.forward_profile);
        assertEquals(1, screen.pager().getCurrentItem());
        assertEquals(1, highlightedBullet(screen));
        assertArrows(screen, View.VISIBLE, View.VISIBLE);

        screen.goTo(6);
        assertEquals(6, highlightedBullet(screen));
        assertArrows(screen, View.VISIBLE, View.INVISIBLE);
        // Forward on the last page does nothing; the pager stays at 6.
        screen.click(R.id.forward_profile);
        assertEquals(6, screen.pager().getCurrentItem());

        screen.goTo(0);
        assertArrows(screen, View.INVISIBLE, View.VISIBLE);
        // Back on the first page likewise stays at 0.
        screen.click(R.id.back_profile);
        assertEquals(0, screen.pager().getCurrentItem());
        assertEquals(0, highlightedBullet(screen));
    }

    @Test
    public void upIconFollowsTheWallExtraAndToolbarItemsNavigate() {
        // The Wall extra carries a drawable id that becomes the up icon; bullet_grey is used only
        // because its id is easy to recognise.
        ProfileScreen screen = new ProfileScreen(new Intent().putExtra("Wall", R.drawable.bullet_grey));
        assertEquals(R.drawable.bullet_grey, upIcon(screen));

        screen.activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_gamification));
        assertEquals(GamificationActivity.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());

        // The home item finishes the activity instead of navigating up.
        screen.activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.activity.isFinishing());
    }
}
