/*
 * Tests the contact list screen against the contact table. Each test inserts Contact rows through
 * the session's ContactDao, opens ContactActivity and lets pending work settle. It then reads the
 * RecyclerView as a flat list of row texts through Ui.rows, where a speciality header such as
 * "Pharmacy" comes before the names stored under that speciality. Searches, swipes and dialogs are
 * driven through the Ui helpers, and each outcome is checked against both the visible rows and the
 * table.
 */
package com.dorviza.main.contact;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.Contact;
import com.dorviza.main.datamodel.ContactDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * Taken again in setUp for each test; each test begins with no contacts, which
     * noContactShowsTheEmptyView relies on.
     */
    private ContactDao dao;

    @Before
    public void setUp() {
        dao = ((AppDelegate) RuntimeEnvironment.getApplication()).getSession().getContactDao();
    }

    private Contact contact(String name, String speciality) {
        // Only the name and speciality vary. The speciality is the stored key, such as "pharmacy",
        // which the list shows as the label "Pharmacy"; the remaining fields are empty strings or
        // null.
        Contact contact = new Contact(null, "", "", null, name, "", "", "", null, speciality, "", null);
        dao.insert(contact);
        return contact;
    }

    private ActivityController<ContactActivity> open() {
        // setup() runs create, start and resume, and Ui.settle then lets queued work finish so
        // that the list is filled before any row is read.
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class).setup();
        Ui.settle();
        return controller;
    }

    private RecyclerView recycler(ContactActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.contactRecycleView);
    }

    /** Types into the search field and waits for the list the filter (on its own thread) gives. */
    private void searchShows(ContactActivity activity, String text, String... rows) throws Exception {
        final RecyclerView recycler = recycler(activity);
        ((SearchView) activity.findViewById(R.id.contact_search)).setQuery(text, false);
        // Submit is false, so only the text changes and the list updates through the filter;
        // waitUntil keeps checking until the rows equal the expected ones, and an empty rows
        // argument waits for an empty list.
        Ui.waitUntil(() -> Ui.rows(recycler).equals(Arrays.asList(rows)));
    }

    // Job: contacts listed by speciality and name, searched, and the national websites offered.
    @Test
    public void listsContactsBySpecialitySearchesAndOpensAWebsite() throws Exception {
        contact("bob", "pharmacy");
        contact("Zed", "family_physician");
        contact("adam", "pharmacy");
        ActivityController<ContactActivity> controller = open();
        ContactActivity activity = controller.get();

        // Rows are sorted by name within each section, not by insert order: bob was inserted
        // before adam but is listed after it. Family physician, Zed's speciality, comes before
        // Pharmacy.
        assertEquals(Arrays.asList("Family physician", "Zed", "Pharmacy", "adam", "bob"), Ui.rows(recycler(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.noContact).getVisibility());

        // "B" matches "bob", so matching ignores case, and a section left with no match, Family
        // physician here, loses its header too.
        searchShows(activity, "B", "Pharmacy", "bob");
        // A contact saved during a search is listed on return, the search applied again.
        controller.pause();
        contact("Bea", "pharmacy");
        controller.resume();
        Ui.waitUntil(() -> Ui.rows(recycler(activity)).equals(Arrays.asList("Pharmacy", "Bea", "bob")));

        // Picking entry 1 of the sites dialog starts an ACTION_VIEW intent carrying that site's
        // address.
        activity.findViewById(R.id.national_website).performClick();
        AlertDialog sites = Ui.alert();
        assertEquals("Robbie's Rainbow", Ui.entries(sites).get(1));
        Ui.pick(sites, 1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://robbiesrainbow.ca/", browser.getDataString());
    }

    @Test
    public void noContactShowsTheEmptyView() {
        ContactActivity activity = open().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noContact).getVisibility());
        assertEquals(View.GONE, recycler(activity).getVisibility());
    }

    // The icon follows the stored speciality key (mended: the key was compared with the label).
    @Test
    @Config(qualifiers = "h1000dp")
    public void iconFollowsTheSpeciality() {
        // Four specialities give header and contact rows in turn, so contacts sit at positions 1,
        // 3, 5 and 7, in section order gastroenterologist, ibd_nurse, nutritionist, pharmacy; the
        // tall screen lets all eight rows be laid out, so each one can be looked up.
        contact("a", "pharmacy");
        contact("b", "ibd_nurse");
        contact("c", "nutritionist");
        contact("d", "gastroenterologist");
        RecyclerView recycler = recycler(open().get());
        int[] expected = {R.drawable.icon_doctor, R.drawable.icon_nurse, R.drawable.icon_nutritionist, R.drawable.icon_drugstore};
        int[] positions = {1, 3, 5, 7};
        for (int i = 0; i < positions.length; i++) {
            ImageView icon = (ImageView) Ui.row(recycler, positions[i]).findViewById(R.id.icon_contact_specialty);
            assertEquals(expected[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    // Job: swipe a contact away; cancelling brings it back, confirming deletes it.
    @Test
    public void swipedContactIsDeletedOnlyWhenConfirmed() {
        contact("adam", "pharmacy");
        contact("bob", "pharmacy");
        ContactActivity activity = open().get();
        RecyclerView recycler = recycler(activity);

        // Rows are Pharmacy 0, adam 1, bob 2, so this swipes bob; cancelling keeps both the table
        // row and the list row.
        Ui.swipe(recycler, 2);
        AlertDialog confirm = Ui.alert();
        assertEquals("Delete this contact?", Ui.message(confirm));
        Ui.button(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, dao.count());
        assertEquals(Arrays.asList("Pharmacy", "adam", "bob"), Ui.rows(recycler));

        // Confirming the same swipe deletes bob from the table and from the list.
        Ui.swipe(recycler, 2);
        Ui.ok(Ui.alert());
        assertEquals("adam", dao.loadAll().get(0).getName());
        assertEquals(1, dao.count());
        assertEquals(Arrays.asList("Pharmacy", "adam"), Ui.rows(recycler));
    }

    // Rows are found across sections; a deleted contact stays gone after a search (mended: it came
    // back); the list comes back when a search whose only match was deleted is cleared (mended: the
    // empty view stayed); deleting the last one shows the empty view; headers can't be swiped.
    @Test
    public void deletionFindsTheRowAcrossSectionsAndStaysDeleted() throws Exception {
        contact("Zed", "family_physician");
        contact("adam", "pharmacy");
        contact("clara", "pharmacy");
        ContactActivity activity = open().get();
        RecyclerView recycler = recycler(activity);

        // Rows are Family physician 0, Zed 1, Pharmacy 2, adam 3, clara 4; swiping header 2 opens
        // no dialog.
        Ui.swipe(recycler, 2);
        assertNull(Ui.alert());

        // Row 3 is adam; after it is deleted, the first remaining row in the table is Zed.
        Ui.swipe(recycler, 3);
        Ui.ok(Ui.alert());
        assertEquals("Zed", dao.loadAll().get(0).getName());
        // Matching is on names, so "a" finds only clara, as adam is gone and Zed has no "a"; row 1
        // of that filtered list is clara, deleted next.
        searchShows(activity, "a", "Pharmacy", "clara");
        Ui.swipe(recycler, 1);
        Ui.ok(Ui.alert());
        // Clearing the search must bring back Zed's section and hide the empty view, even though
        // the last search ended with no rows.
        searchShows(activity, "", "Family physician", "Zed");
        assertEquals(View.GONE, activity.findViewById(R.id.noContact).getVisibility());

        // Deleting Zed empties the table, so the list shows no rows and the empty view appears.
        Ui.swipe(recycler, 1);
        Ui.ok(Ui.alert());
        assertEquals(0, dao.count());
        assertEquals(Collections.emptyList(), Ui.rows(recycler));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noContact).getVisibility());
    }
}
