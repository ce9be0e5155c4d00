/*
 * Tests the contact form, which adds a new contact when opened empty and shows an existing one
 * read-only until the edit action is used. Tests open it with the Intent that ContactActivity
 * starts, from the toolbar's add or a tapped row, or with a bare Intent. The form is then filled
 * through its views: a speciality is picked by its index in a dialog, text is set in the
 * EditTexts, and add_contact saves. Results are read back from the ContactDao and, where the list
 * is involved, from the list after it is resumed.
 */
package com.dorviza.main.contact;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactInformationActivityTest {

    private ContactDao dao;

    @Before
    public void setUp() {
        dao = ((AppDelegate) RuntimeEnvironment.getApplication()).getSession().getContactDao();
    }

    /**
     * setText on the EditText is what the form reads when add_contact is clicked; no focus or
     * keyboard is involved.
     */
    private static void type(ContactInformationActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(ContactInformationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * n is an index into the speciality dialog: 3 gives "Pharmacy", stored as "pharmacy", and 0
     * gives Family physician, stored as "family_physician".
     */
    private static void pickSpeciality(ContactInformationActivity activity, int n) {
        activity.findViewById(R.id.specialtyText).performClick();
        Ui.pick(Ui.alert(), n);
    }

    /**
     * The Intent decides the mode: the one started from a tapped row opens that contact read-only,
     * while a bare Intent opens an empty form.
     */
    private static ContactInformationActivity start(Intent intent) {
        ContactInformationActivity activity = Robolectric.buildActivity(ContactInformationActivity.class, intent).setup().get();
        Ui.settle();
        return activity;
    }

    // Job: the toolbar's add opens the form; a good contact is stored and listed under its speciality.
    @Test
    public void addedContactIsStoredAndListed() {
        ActivityController<ContactActivity> list = Robolectric.buildActivity(ContactActivity.class).setup();
        Ui.clickMenu(list.get(), R.id.action_add);
        Intent form = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ContactInformationActivity.class.getName(), form.getComponent().getClassName());
        // The list is paused while the form is in front; resuming it further on makes it read the
        // table again, so the new contact appears without reopening the screen.
        list.pause();

        ContactInformationActivity activity = start(form);
        pickSpeciality(activity, 3);
        assertEquals("Pharmacy", text(activity, R.id.specialtyText));
        type(activity, R.id.nameEdit, "Main Street Pharmacy");
        type(activity, R.id.telephoneEdit, "555-0100");
        type(activity, R.id.otherTelephoneEdit, "555-0101");
        type(activity, R.id.addressEdit, "1 Main St");
        type(activity, R.id.postalCodeEdit, "H0H 0H0");
        type(activity, R.id.cityEdit, "Montreal");
        type(activity, R.id.emailEdit, "rx@example.com");
        activity.findViewById(R.id.add_contact).performClick();

        // A successful add closes the form.
        assertTrue(activity.isFinishing());
        Contact stored = dao.queryBuilder().unique();
        // The speciality is stored as its key, not the label shown; telephone, other telephone and
        // city are stored as phoneNumber, otherPhoneNumber and town.
        assertEquals(Arrays.asList("pharmacy", "Main Street Pharmacy", "555-0100", "555-0101", "1 Main St", "H0H 0H0", "Montreal", "rx@example.com"),
                Arrays.asList(stored.getSpeciality(), stored.getName(), stored.getPhoneNumber(), stored.getOtherPhoneNumber(),
                        stored.getAddress(), stored.getPostalCode(), stored.getTown(), stored.getEmail()));

        list.resume();
        assertEquals(Arrays.asList("Pharmacy", "Main Street Pharmacy"),
                Ui.rows((RecyclerView) list.get().findViewById(R.id.contactRecycleView)));
    }

    // Speciality first, then a name (not only spaces), are required; nothing is stored meanwhile.
    @Test
    public void savingWithoutSpecialityOrNameAlerts() {
        ContactInformationActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), ContactInformationActivity.class));
        type(activity, R.id.nameEdit, "Ann");
        // The speciality is checked before the name, so a filled name still gets the speciality
        // alert.
        activity.findViewById(R.id.add_contact).performClick();
        AlertDialog alert = Ui.alert();
        assertEquals("Please select a specialty.", Ui.message(alert));
        Ui.ok(alert);

        pickSpeciality(activity, 0);
        // A name of only spaces counts as no name.
        type(activity, R.id.nameEdit, "   ");
        activity.findViewById(R.id.add_contact).performClick();
        assertEquals("Please enter a name.", Ui.message(Ui.alert()));
        // After both alerts the form stays open and nothing has been inserted.
        assertFalse(activity.isFinishing());
        assertEquals(0, dao.count());
    }

    // Job: tapping a contact opens it read-only; edit, change, save.
    @Test
    public void tappedContactOpensReadOnlyAndCanBeEdited() {
        // Arguments in order: address is second, name fifth, phone number seventh and speciality
        // tenth, as the getters checked later confirm.
        dao.insert(new Contact(null, "1 Main St", "", null, "Dr Who", "", "555-0100", "", null, "gastroenterologist", "", null));
        ContactActivity list = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Row 0 is the Gastroenterologist header, so row 1 is the contact, and its click starts
        // the form intent read below.
        Ui.row((RecyclerView) list.findViewById(R.id.contactRecycleView), 1).performClick();
        ContactInformationActivity activity = start(shadowOf(list).getNextStartedActivity());

        assertEquals("Gastroenterologist", text(activity, R.id.specialtyText));
        // In read-only mode the speciality can't be changed, name and phone appear in TextViews,
        // and the edit fields and save button are gone.
        assertFalse(activity.findViewById(R.id.specialtyText).isEnabled());
        assertEquals("Dr Who", text(activity, R.id.nameText));
        assertEquals("555-0100", text(activity, R.id.phoneText));
        assertEquals(View.GONE, activity.findViewById(R.id.nameEdit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.add_contact).getVisibility());

        // The item is read before the click so its visibility can be followed: it is hidden while
        // editing and shown again after saving.
        MenuItem edit = Ui.menuItem(activity, R.id.action_edit_done);
        Ui.clickMenu(activity, R.id.action_edit_done);
        assertFalse(edit.isVisible());
        // Edit mode fills the EditTexts with the stored values.
        assertEquals("Dr Who", text(activity, R.id.nameEdit));
        pickSpeciality(activity, 0);
        type(activity, R.id.nameEdit, "Dr Jones");
        activity.findViewById(R.id.add_contact).performClick();

        // Saving an edit keeps the form open and returns it to read-only mode with the new values
        // shown. unique() finding one row shows the same contact was updated, with its new
        // speciality key and its untouched address.
        assertFalse(activity.isFinishing());
        assertTrue(edit.isVisible());
        assertEquals("Dr Jones", text(activity, R.id.nameText));
        assertEquals(View.GONE, activity.findViewById(R.id.add_contact).getVisibility());
        Contact stored = dao.queryBuilder().unique();
        assertEquals("Dr Jones", stored.getName());
        assertEquals("family_physician", stored.getSpeciality());
        assertEquals("1 Main St", stored.getAddress());
    }
}
