/*
 * Drives the family medical history page, reached with goTo(6), and checks its RecyclerView
 * against the ProfileMedicalGenetic table. Conditions are added through a dialog holding an
 * EditText, and each row's relative is picked from a list dialog. Rows are deleted by swiping and
 * then answering a confirmation. The list helper measures and lays out the RecyclerView before
 * each lookup because findViewHolderForAdapterPosition only returns holders for rows that are laid
 * out.
 */
package com.dorviza.main.profile;

import android.widget.EditText;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.datamodel.ProfileMedicalGenetic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import com.dorviza.main.Ui;
import static com.dorviza.main.profile.ProfileScreen.session;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFamilyMedicalTest {

    private static List<ProfileMedicalGenetic> stored() {
        return session().getProfileMedicalGeneticDao().queryBuilder().list();
    }

    private static RecyclerView list(ProfileScreen screen) {
        RecyclerView recycler = screen.view(R.id.recycler_family_medical_history);
        recycler.measure(0, 0);
        // A fixed 1000 by 5000 layout leaves room for every row these tests create, so positions 0
        // to 2 all get bound holders.
        recycler.layout(0, 0, 1000, 5000);
        return recycler;
    }

    /**
     * Reads a text view inside the row at an adapter position; if that position has no laid-out
     * holder the call fails on null.
     */
    private static String row(ProfileScreen screen, int position, int id) {
        return ((TextView) list(screen).findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    /**
     * Types into the add dialog's first EditText and presses its positive button, then idles the
     * looper so the new row is stored and bound before the next check.
     */
    private static void add(ProfileScreen screen, String condition) {
        screen.click(R.id.add_medical_condition_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Ui.find(dialog.getWindow().getDecorView(), EditText.class).setText(condition);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Swipes a row away, then answers the confirmation. */
    private static void swipeAndAnswer(ProfileScreen screen, int position, int button) {
        Ui.swipe(list(screen), position);
        Ui.button(Ui.alert(), button);
    }

    @Test
    public void conditionsAreAddedGivenARelativeAndDeletedOnConfirmation() {
        ProfileScreen screen = new ProfileScreen().goTo(6);
        // The padded name is stored trimmed and the blank one adds nothing, so exactly one row
        // named Asthma results.
        add(screen, "  Asthma ");
        add(screen, "   ");
        assertEquals(1, stored().size());
        assertEquals("Asthma", stored().get(0).getGeneticDisease());
        // A new condition starts with relative 0, which is shown as Father.
        assertEquals(0, (int) stored().get(0).getRelative());
        assertEquals(1, list(screen).getAdapter().getItemCount());
        assertEquals("Asthma", row(screen, 0, R.id.medical_condition_title));
        assertEquals("Father", row(screen, 0, R.id.add_relative));

        list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_relative).performClick();
        AlertDialog relatives = ShadowAlertDialog.getLatestAlertDialog();
        // The relatives list has nine entries; picking index 5 stores 5 and shows Aunt, so the
        // stored relative is the list index.
        assertEquals(9, relatives.getListView().getAdapter().getCount());
        shadowOf(relatives).clickOnItem(5);
        ShadowLooper.idleMainLooper();
        assertEquals(5, (int) stored().get(0).getRelative());
        assertEquals("Aunt", row(screen, 0, R.id.add_relative));

        // A negative answer must leave both the stored row and the list row in place.
        swipeAndAnswer(screen, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, stored().size());
        assertEquals(1, list(screen).getAdapter().getItemCount());
        assertEquals("Asthma", row(screen, 0, R.id.medical_condition_title));

        swipeAndAnswer(screen, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored().size());
        assertEquals(0, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void storedConditionsAreListedAndAnUnknownRelativeShowsTheFirst() {
        // Relatives 7 and 9 are stored directly: 7 shows as Sister, while 9, past the nine entries
        // indexed 0 to 8, shows the first entry, Father.
        session().getProfileMedicalGeneticDao().insert(new ProfileMedicalGenetic(null, "Lupus", 7));
        session().getProfileMedicalGeneticDao().insert(new ProfileMedicalGenetic(null, "Gout", 9));
        ProfileScreen screen = new ProfileScreen().goTo(6);
        assertEquals("Sister", row(screen, 0, R.id.add_relative));
        assertEquals("Gout", row(screen, 1, R.id.medical_condition_title));
        assertEquals("Father", row(screen, 1, R.id.add_relative));

        add(screen, "Asthma");
        assertEquals("Asthma", row(screen, 2, R.id.medical_condition_title));
        // Deleting position 1 removes Gout, so Asthma moves up from 2 to 1 and Lupus stays first
        // in the store.
        swipeAndAnswer(screen, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Asthma", row(screen, 1, R.id.medical_condition_title));
        assertEquals(2, stored().size());
        assertEquals("Lupus", stored().get(0).getGeneticDisease());
    }
}
