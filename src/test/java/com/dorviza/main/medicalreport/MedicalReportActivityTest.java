/*
 * Exercises the screen that lists stored medical reports, and the PDF viewer it opens, against the
 * application's database and files directory. The report helper inserts a row dated 1 March of a
 * given year and can create an empty file of the same name, so rows can be set up with or without
 * a file. Tests open the list and read its rows as formatted dates. They tap, swipe and answer
 * dialogs through the Ui helpers, then check started intents, toasts, files left on disk and the
 * Dao's row count.
 */
package com.dorviza.main.medicalreport;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.Ui;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.MedicalReport;
import com.dorviza.main.datamodel.MedicalReportDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedicalReportActivityTest {

    private final AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
    private final MedicalReportDao dao = app.getSession().getMedicalReportDao();

    /** A stored report of that year; its file is written when withFile. */
    private File report(int year, boolean withFile) throws Exception {
        String name = "MedicalReport_" + year + ".pdf";
        // Calendar months are zero-based, so month 2 is March and the row reads "Mar 1, <year>".
        dao.insert(new MedicalReport(null, new GregorianCalendar(year, 2, 1).getTime(), name));
        File file = new File(app.getFilesDir(), name);
        if (withFile) {
            // An empty file is enough here; only whether the file exists matters to the screen.
            new FileOutputStream(file).close();
        }
        return file;
    }

    private MedicalReportActivity open() {
        MedicalReportActivity activity = Robolectric.buildActivity(MedicalReportActivity.class).setup().get();
        Ui.settle();
        return activity;
    }

    private RecyclerView recycler(MedicalReportActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_medical_report);
    }

    /**
     * Checks that the chooser wraps an ACTION_SEND of the PDF as a content URI under the reports
     * path. It also checks the read-grant flag, without which the receiving app could not open the
     * stream.
     */
    private void assertSendsByMail(Intent chooser, String name) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send the medical report with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.parse("content://com.dorviza.main.fileprovider/reports/" + name), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    // Job: reports listed newest first, one whose file is gone dropped; a tap opens it in the
    // viewer; a swipe, once confirmed, deletes its file and its row (the last one: the header says so).
    @Test
    public void listsReportsNewestFirstOpensOneAndDeletesASwipedOne() throws Exception {
        File oldest = report(2019, true);
        report(2021, true);
        // The 2020 row has no file; opening the list drops it from both the rows and the database,
        // leaving a count of 2.
        report(2020, false);
        MedicalReportActivity activity = open();
        RecyclerView recycler = recycler(activity);

        // Newest first: 2021 before 2019, whatever order the rows were inserted in.
        assertEquals(Arrays.asList("Mar 1, 2021", "Mar 1, 2019"), Ui.rows(recycler));
        assertEquals(2, dao.count());
        assertEquals("All medical reports", ((TextView) activity.findViewById(R.id.medical_report_text)).getText().toString());

        Ui.row(recycler, 0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets only the file name, in the PDF_NAME extra.
        assertEquals("MedicalReport_2021.pdf", viewer.getStringExtra("PDF_NAME"));

        // Row 1 is the 2019 report; once confirmed, both its file and its row are removed.
        Ui.swipe(recycler, 1);
        AlertDialog confirm = Ui.alert();
        assertEquals("Delete this report?", Ui.message(confirm));
        Ui.ok(confirm);
        assertFalse(oldest.exists());
        assertEquals("MedicalReport_2021.pdf", dao.loadAll().get(0).getName());
        assertEquals(1, dao.count());
        assertEquals(Arrays.asList("Mar 1, 2021"), Ui.rows(recycler));
        // Deleting the last report switches the header text to the empty-list message.
        Ui.swipe(recycler, 0);
        Ui.ok(Ui.alert());
        assertEquals("No medical report yet", ((TextView) activity.findViewById(R.id.medical_report_text)).getText().toString());
    }

    // Job: the row's send icon and the viewer's mail item offer the PDF to a mail app.
    @Test
    public void sendsTheReportFromItsRowAndFromTheViewer() throws Exception {
        report(2021, true);
        MedicalReportActivity list = open();
        Ui.row(recycler(list), 0).findViewById(R.id.send_icon).performClick();
        assertSendsByMail(shadowOf(list).getNextStartedActivity(), "MedicalReport_2021.pdf");

        // The viewer is started directly with the same extra the list would pass.
        Intent intent = new Intent(app, PdfViewerActivity.class).putExtra("PDF_NAME", "MedicalReport_2021.pdf");
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
        Ui.clickMenu(viewer, R.id.action_send_mail);
        assertSendsByMail(shadowOf(viewer).getNextStartedActivity(), "MedicalReport_2021.pdf");
    }

    // A cancelled swipe keeps the report; a file gone after the list was shown is reported on a
    // tap and its row dropped; an empty list says so.
    @Test
    public void cancelledDeletionKeepsTheReportAndAFileGoneLaterIsDropped() throws Exception {
        // With no rows the header shows the empty-list message straight away.
        assertEquals("No medical report yet", ((TextView) open().findViewById(R.id.medical_report_text)).getText().toString());

        File file = report(2021, true);
        report(2019, true);
        MedicalReportActivity activity = open();
        RecyclerView recycler = recycler(activity);
        Ui.swipe(recycler, 0);
        // The negative button cancels, so the swiped row, its file and the count of 2 all stay.
        Ui.button(Ui.alert(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertEquals(2, dao.count());
        assertEquals(Arrays.asList("Mar 1, 2021", "Mar 1, 2019"), Ui.rows(recycler));

        // The file is removed after the list was built. A tap then shows a toast, starts nothing,
        // and drops that row from the list and the database.
        assertTrue(file.delete());
        Ui.row(recycler, 0).performClick();
        assertEquals("The report's file was not found.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("Mar 1, 2019"), Ui.rows(recycler));
        assertEquals(1, dao.count());
    }
}
