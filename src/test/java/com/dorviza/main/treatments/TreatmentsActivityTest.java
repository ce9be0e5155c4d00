/*
 * Covers the treatments screen, which splits stored treatments into a current list and a finished
 * list. It deletes a treatment with everything attached after a swipe and confirmation, and opens
 * the form for editing on a tap. Data is created through AddTreatmentActivityTest.save, then the
 * screen is built again with open() so it reads the new rows. The assertions check both the rows
 * the lists show and the table counts in the shared session.
 */
package com.dorviza.main.treatments;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.datamodel.TreatmentTakenDao;
import com.dorviza.main.treatments.adapter.TreatmentListViewHolder;
import com.dorviza.main.treatments.addtreatment.AddTreatmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.dorviza.main.treatments.AddTreatmentActivityTest.choose;
import static com.dorviza.main.treatments.AddTreatmentActivityTest.day;
import static com.dorviza.main.treatments.AddTreatmentActivityTest.save;
import static com.dorviza.main.treatments.AddTreatmentActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The treatments list: current and finished, swipe to delete, tap to edit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TreatmentsActivityTest {

    /**
     * Session from the running application, used to count what deletes and edits leave behind.
     */
    private final DaoSession session = ((AppDelegate) RuntimeEnvironment.getApplication()).getSession();

    private static TreatmentsActivity open() {
        TreatmentsActivity activity = Robolectric.buildActivity(TreatmentsActivity.class).setup().get();
        Ui.settle();
        return activity;
    }

    private static RecyclerView list(TreatmentsActivity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * Returns the raw visibility constant (VISIBLE, INVISIBLE or GONE) of the view with that id.
     */
    private static int shown(TreatmentsActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    // Job: current and finished lists with their headers; swipe and cancel keeps a treatment, swipe
    // and confirm deletes it with its wall entry, frequencies, doses and tests.
    @Test
    public void listsAndDeletesTreatments() {
        TreatmentsActivity activity = open();
        // With no treatments stored, both list headers are hidden.
        assertEquals(View.GONE, shown(activity, R.id.current_treatment_textview));
        assertEquals(View.GONE, shown(activity, R.id.finished_treatment_textview));
        // Zinc ended five days ago, so it is finished; Iron ends today, so it stays in the current
        // list.
        save("Zinc", -10, -5);
        save("Iron", -1, 0);
        activity = open();
        RecyclerView current = list(activity, R.id.current_treatment_recycler);
        RecyclerView finished = list(activity, R.id.finished_treatment_recycler);
        assertEquals(Arrays.asList("Iron"), Ui.rows(current));
        // Iron, whose end date is today, still shows its expired text in the current list.
        assertEquals(View.VISIBLE, Ui.row(current, 0).findViewById(R.id.expired_text).getVisibility());
        assertEquals(Arrays.asList("Zinc"), Ui.rows(finished));
        assertEquals(View.VISIBLE, shown(activity, R.id.finished_treatment_textview));

        Ui.swipe(finished, 0);
        assertEquals(activity.getString(R.string.delete_treatment_confirmation), Ui.message(Ui.alert()));
        Ui.button(Ui.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Zinc"), Ui.rows(finished));
        // Cancelling the delete puts the swiped row back to a translation of 0.
        assertEquals(0f, Ui.row(finished, 0).getTranslationX(), 0f);
        assertEquals(2, session.getTreatmentDao().count());

        Ui.swipe(finished, 0);
        Ui.ok(Ui.alert());
        assertEquals(Collections.emptyList(), Ui.rows(finished));
        assertEquals(View.GONE, shown(activity, R.id.finished_treatment_textview));
        assertEquals(Arrays.asList("Iron"), Ui.rows(current));
        // What is left is Iron's: two days of doses, one frequency, one test.
        assertEquals(Arrays.asList(1L, 1L, 2L, 1L, 1L), Arrays.asList(session.getTreatmentDao().count(),
                session.getWallEntryDao().count(), session.getTreatmentTakenDao().count(),
                session.getTreatmentFrequencyDao().count(), session.getTreatmentTestDao().count()));

        // A treatment with no wall entry is deleted too.
        session.getWallEntryDao().deleteAll();
        Ui.swipe(current, 0);
        Ui.ok(Ui.alert());
        assertEquals(Collections.emptyList(), Ui.rows(current));
        assertEquals(0, session.getTreatmentDao().count() + session.getTreatmentTakenDao().count());
    }

    // A row that showed a finished treatment, rebound to a current one, shows the current icon.
    @Test
    public void reboundRowShowsTheCurrentIcon() {
        View row = LayoutInflater.from(open()).inflate(R.layout.treatment_recycler_cell, null);
        TreatmentListViewHolder holder = new TreatmentListViewHolder(row);
        // Binds the same holder first with a finished treatment (end day -5), then with a current
        // one (end day +1). The icon must reflect the second bind, so bind has to set it in both
        // cases.
        for (int end : new int[]{-5, 1}) {
            holder.bind(new Treatment(null, "Zinc", null, null, day(-10).getTime(), day(end).getTime(), false, null, "0", "0", true, null, null));
        }
        ImageView icon = (ImageView) row.findViewById(R.id.treatment_cell_img);
        assertEquals(R.drawable.icon_treatment_current, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    // Job: a tap opens the form loaded with the treatment; save rewrites frequencies, the doses from
    // now on and the tests, keeps the earlier doses, and goes back.
    @Test
    public void editsATreatment() {
        save("Iron", -2, 1);
        TreatmentsActivity activity = open();
        // Tapping a current row starts the form with an intent that loads this treatment.
        Ui.row(list(activity, R.id.current_treatment_recycler), 0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        AddTreatmentActivity form = Robolectric.buildActivity(AddTreatmentActivity.class, edit).setup().get();
        Ui.settle();
        assertEquals(Arrays.asList("Iron", "1 pill", "Every day", "Once a day"),
                Arrays.asList(text(form.findViewById(R.id.treatmentNameTextView)), text(form.findViewById(R.id.dosageButton)),
                        text(form.findViewById(R.id.frequenceDayButton)), text(form.findViewById(R.id.frequencePerDayButton))));
        LinearLayout tests = (LinearLayout) form.findViewById(R.id.medical_test_layout);
        assertEquals("CRP", text(tests.getChildAt(0).findViewById(R.id.title)));
        // The loaded test row starts with its detail layout hidden.
        assertEquals(View.GONE, tests.getChildAt(0).findViewById(R.id.childLayout).getVisibility());

        // Position 1 switches the period to every 2 days; a Ferritin test and a new comment are
        // added before saving.
        choose(form, R.id.frequenceDayButton, 1);
        choose(form, R.id.add_test_button, "Ferritin");
        ((EditText) form.findViewById(R.id.treatment_edit_text)).setText("After meals");
        form.findViewById(R.id.add_new_treatment_button).performClick();
        Ui.settle();
        // Saving an edit finishes the form.
        assertTrue(form.isFinishing());

        session.clear();
        assertEquals("After meals", session.getTreatmentDao().loadAll().get(0).getComment());
        // The edit rewrites the single frequency rather than adding another, keeps CRP beside the
        // new Ferritin, and leaves one wall entry.
        assertEquals(1, session.getTreatmentFrequencyDao().count());
        assertEquals(2, session.getTreatmentTestDao().count());
        assertEquals(1, session.getWallEntryDao().count());
        // Days -2 and -1 kept (taken); every 2 days from day -2, today's dose is the last (kept if
        // past, made again if not).
        List<TreatmentTaken> doses = session.getTreatmentTakenDao().queryBuilder().orderAsc(TreatmentTakenDao.Properties.Date).list();
        assertEquals(3, doses.size());
        for (int i = 0; i < 3; i++) {
            // Today's dose is untaken either way: the first save marked only days before today as
            // taken, and a remade dose starts untaken.
            assertEquals(i < 2, doses.get(i).getTaken());
        }
    }
}
