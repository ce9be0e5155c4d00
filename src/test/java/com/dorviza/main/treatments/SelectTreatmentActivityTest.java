/*
 * Covers the screen for picking which treatment to add: seeding and sorting the defaults, the
 * warning shown for some families, and the user's own named entries. ListView rows exist as
 * children only after measure and layout, so list() forces both before names() and tap() read
 * children by index. The static type() confirms text in the latest dialog;
 * AddTreatmentActivityTest.choose reuses it for free-text entries.
 */
package com.dorviza.main.treatments;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.TreatmentListDao;
import com.dorviza.main.treatments.addtreatment.AddTreatmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the treatment to add: the default list, the caution dialog, the user's own entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SelectTreatmentActivityTest {

    /**
     * Session from the running application, queried for the treatment list rows the screen stores.
     */
    private final DaoSession session = ((AppDelegate) RuntimeEnvironment.getApplication()).getSession();

    /** Types into the field of the dialog shown last and confirms. */
    static void type(String text) {
        // The latest dialog must contain an EditText; its text is replaced and then confirmed.
        Ui.find(Ui.alert().getWindow().getDecorView(), EditText.class).setText(text);
        Ui.ok(Ui.alert());
    }

    /**
     * The intent may be null; tests that don't go through the treatments screen pass null.
     */
    private static SelectTreatmentActivity open(Intent intent) {
        return Robolectric.buildActivity(SelectTreatmentActivity.class, intent).setup().get();
    }

    private static ListView list(SelectTreatmentActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview_select_treatment);
        Ui.settle();
        // Measuring and then laying out the list at 1000 by 5000 px makes the ListView create
        // child views for its rows. Child index i then matches list position i while the first row
        // is at the top.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.treatment_name_cell_text)).getText().toString());
        }
        return names;
    }

    private static void tap(ListView list, int position) {
        // Passes the position as both the position and the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        Ui.settle();
    }

    // Job: from the treatments screen's add button; the 15 defaults are stored and shown localized
    // and sorted; a biologic is confirmed, then the form opens for it.
    @Test
    public void choosesADefaultTreatment() {
        TreatmentsActivity treatments = Robolectric.buildActivity(TreatmentsActivity.class).setup().get();
        treatments.findViewById(R.id.add_treatment_button).performClick();
        // Builds the picker from the intent the add button started, so the wiring between the two
        // screens is checked as well.
        SelectTreatmentActivity activity = open(shadowOf(treatments).getNextStartedActivity());
        // The first open stores the 15 default entries.
        assertEquals(15, session.getTreatmentListDao().count());
        ListView list = list(activity);
        assertEquals(Arrays.asList("5-aminosalicylic acid (mesalamine)", "6-mercaptopurine", "Adalimumab", "Azathioprine",
                "Budesonide", "Ciprofloxacin", "Cyclosporin", "Golimumab", "Infliximab", "Methotrexate",
                "Methylprednisolone", "Metronidazole", "Prednisone", "Sulfasalazine", "Vedolizumab"), names(list));

        // Position 2 is Adalimumab, a biologic: confirming its warning opens the form with the
        // family key medication_class_biologic.
        tap(list, 2);
        assertEquals(activity.getString(R.string.biologic_alert), Ui.message(Ui.alert()));
        Ui.ok(Ui.alert());
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTreatmentActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("treatment_adalimumab", add.getStringExtra("treatmentName"));
        assertEquals("medication_class_biologic", add.getStringExtra("treatmentFamily"));
    }

    // Immunomodulators warn too, and cancel stays; other families open the form straight away.
    @Test
    public void onlyBiologicsAndImmunomodulatorsWarn() {
        SelectTreatmentActivity activity = open(null);
        ListView list = list(activity);
        // Position 3 is Azathioprine; its warning appears, and the negative button starts nothing.
        tap(list, 3);
        Ui.button(Ui.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Position 12 is Prednisone, which shows no dialog and goes straight to the form.
        tap(list, 12);
        assertNull(Ui.alert());
        assertEquals("treatment_prednisone", shadowOf(activity).getNextStartedActivity().getStringExtra("treatmentName"));
    }

    // "Other medication" adds a named entry in its sorted place (a blank name is ignored); only such
    // entries show the pencil, which renames them; the defaults are not stored again.
    @Test
    public void addsAndRenamesTheUsersOwnMedication() {
        SelectTreatmentActivity activity = open(null);
        activity.findViewById(R.id.add_other_medication).performClick();
        // The spaces-only name adds nothing; after "iron" the count is 16, not 17.
        type("   ");
        activity.findViewById(R.id.add_other_medication).performClick();
        type("iron");
        ListView list = list(activity);
        assertEquals(16, session.getTreatmentListDao().count());
        // "iron" lands at index 9, between Infliximab and Methotrexate. A plain String comparison
        // would put a lowercase name after every capitalized one, so the sort ignores case.
        assertEquals("iron", names(list).get(9));
        // Index 8, Infliximab, is a default entry and keeps its pencil invisible.
        assertEquals(View.INVISIBLE, list.getChildAt(8).findViewById(R.id.edit_treatment).getVisibility());

        list.getChildAt(9).findViewById(R.id.edit_treatment).performClick();
        type("Iron sulfate");
        assertEquals("Iron sulfate", names(list(activity)).get(9));
        // Clearing the session makes the count below read the renamed row from the database.
        session.clear();
        assertEquals(1, session.getTreatmentListDao().queryBuilder().where(TreatmentListDao.Properties.Name.eq("Iron sulfate")).count());

        // Opening the screen again adds no defaults, so the count stays at 16.
        open(null);
        assertEquals(16, session.getTreatmentListDao().count());
    }
}
