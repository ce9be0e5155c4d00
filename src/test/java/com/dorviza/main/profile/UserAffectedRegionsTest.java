/*
 * Drives the affected-regions page of the profile screen by tapping its text labels, then checks
 * which region keys reach the ProfileMedicalPart table. The helpers find a label by its exact text
 * inside the label container. They read a region's selection from the ImageView that shares that
 * label's id, and each tap is followed by a main-looper idle. Each test reads the store only after
 * a pause or a page change, the points at which the tests expect the selection to be written.
 */
package com.dorviza.main.profile;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.datamodel.ProfileMedicalPart;
import com.dorviza.main.profile.userinformation.UserAffectedRegions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.dorviza.main.profile.ProfileScreen.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserAffectedRegionsTest {

    /**
     * Keys the tests expect in the store for the Stomach and Rectum labels; they are compared with
     * stored keys, not derived from the labels here.
     */
    private static final int STOMACH = 1;
    private static final int RECTUM = 10;

    /**
     * Collects every stored ProfileMedicalPart key and sorts it, so assertions can compare against
     * an ascending list whatever the insertion order; with Stomach and Rectum stored this gives
     * [1, 10].
     */
    private static List<Integer> storedKeys() {
        List<Integer> keys = new ArrayList<>();
        for (ProfileMedicalPart part : session().getProfileMedicalPartDao().queryBuilder().list()) {
            keys.add(part.getKey());
        }
        Collections.sort(keys);
        return keys;
    }

    /**
     * Scans only the direct children of the label container and matches the whole label text
     * exactly; a missing label fails the test with an AssertionError instead of returning null.
     */
    private static TextView label(ProfileScreen screen, String name) {
        FrameLayout labels = screen.view(R.id.label_container_user_information);
        for (int i = 0; i < labels.getChildCount(); i++) {
            View child = labels.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(name)) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no label " + name);
    }

    /** A region is shown selected when its target marker beside the label is visible. */
    private static boolean selected(ProfileScreen screen, String name) {
        FrameLayout labels = screen.view(R.id.label_container_user_information);
        // The marker is paired with its label by sharing the same view id, so the first ImageView
        // with that id decides; the label is looked up first so an absent label fails before the
        // marker search.
        int id = label(screen, name).getId();
        for (int i = 0; i < labels.getChildCount(); i++) {
            View child = labels.getChildAt(i);
            if (child instanceof ImageView && child.getId() == id) {
                return child.getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no target for " + name);
    }

    private static void tap(ProfileScreen screen, String name) {
        label(screen, name).performClick();
        // Idling the main looper runs anything the click posted, so the next selection check sees
        // the updated marker.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappedRegionsAreStoredWhenThePagePauses() {
        // Mouth is tapped twice to show that a second tap deselects: after Stomach, Rectum, Mouth,
        // Mouth only Stomach and Rectum stay selected, and the pause stores [1, 10].
        ProfileScreen screen = new ProfileScreen().goTo(4);
        assertFalse(selected(screen, "Stomach"));
        tap(screen, "Stomach");
        tap(screen, "Rectum");
        tap(screen, "Mouth");
        tap(screen, "Mouth");
        assertTrue(selected(screen, "Stomach"));
        assertFalse(selected(screen, "Mouth"));

        screen.pause();
        assertEquals(Arrays.asList(STOMACH, RECTUM), storedKeys());
    }

    @Test
    public void pausingAgainStoresTheCurrentSelectionOnly() {
        ProfileScreen screen = new ProfileScreen().goTo(4);
        tap(screen, "Stomach");
        tap(screen, "Rectum");
        screen.pause();
        // A resume and pause with no taps must leave the same two keys, so repeated pauses add no
        // rows; a duplicate would show in the sorted list as [1, 1, 10, 10].
        screen.controller.resume();
        screen.pause();
        assertEquals(Arrays.asList(STOMACH, RECTUM), storedKeys());

        screen.controller.resume();
        // Deselecting Rectum and pausing must delete its row, not merely stop adding it.
        tap(screen, "Rectum");
        screen.pause();
        assertEquals(Collections.singletonList(STOMACH), storedKeys());
    }

    @Test
    public void storedRegionsShowSelectedAndADeselectionSurvivesTheRebuiltPage() {
        // A row inserted before the page opens must show as selected once the page is built.
        session().getProfileMedicalPartDao().insert(new ProfileMedicalPart(null, STOMACH));
        ProfileScreen screen = new ProfileScreen().goTo(4);
        assertTrue(selected(screen, "Stomach"));
        tap(screen, "Stomach");

        // Leaving for page 6 is already expected to store the deselection, so the store is empty
        // before any pause.
        screen.goTo(6);
        assertEquals(Collections.<Integer>emptyList(), storedKeys());
        // Returning to page 4 rebuilds its labels, and the rebuilt page must still show Stomach
        // unselected.
        screen.goTo(4);
        assertFalse(selected(screen, "Stomach"));
        screen.pause();
        assertEquals(Collections.<Integer>emptyList(), storedKeys());
    }

    @Test
    public void aPauseBeforeTheLabelsAreBuiltKeepsTheStoredRegions() {
        session().getProfileMedicalPartDao().insert(new ProfileMedicalPart(null, STOMACH));
        // Hosting the page and pausing at once, before the labels are built as the test name says,
        // must leave the pre-inserted Stomach row in place and not replace it with an empty
        // selection.
        ProfileScreen screen = new ProfileScreen();
        screen.host(UserAffectedRegions.newInstance());
        screen.pause();
        assertEquals(Collections.singletonList(STOMACH), storedKeys());
    }
}
