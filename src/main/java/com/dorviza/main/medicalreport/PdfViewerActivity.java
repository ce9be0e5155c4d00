/*
 * Displays a PDF stored in the app's private files, named by the PDF_NAME extra of the starting
 * intent, and lets the user email it. onCreate closes the screen when that extra is missing,
 * otherwise keeps the name in fileName and loads it into the PDFView; the toolbar's mail action
 * passes the same name to MedicalReportEmailer.
 */
package com.dorviza.main.medicalreport;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.dorviza.main.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;

public class PdfViewerActivity extends AppCompatActivity
{
    /**
     * Null until onCreate reads the extra; the mail action relies on it.
     */
    String fileName;

    // set screen name of Google Analytics
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "MedicalReports/PDF");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer);

        // lock orientation to the portrait (for smaller screen phone)
        if(this.getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // set toolbar
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.medical_report);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // get file name from Intent
        if (getIntent().getExtras() == null || getIntent().getExtras().getString("PDF_NAME") == null) {
            // A missing bundle or a missing PDF_NAME string both end here; the return stops read
            // from running with a null name.
            finish();
            return;
        }

        fileName = getIntent().getExtras().getString("PDF_NAME");

        // read PDF
        read(fileName);
    }

    // read PDF from File
    private void read(String pdfName)
    {
        // getFileStreamPath resolves the name inside this app's internal files directory, where
        // openFileOutput writes; a name containing a path separator is rejected with
        // IllegalArgumentException.
        File fileLocation = getFileStreamPath(pdfName);

        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        // Opens on the first page, index 0, with horizontal page swiping, double-tap zoom and no
        // minimap.
        pdfView.fromFile(fileLocation)
                .enableSwipe(true) // allow changing pages using swipe
                .enableDoubletap(true) // use double tap and enable zoom
                .swipeVertical(false) // swipe pages horizontally
                .defaultPage(0)
                .showMinimap(false)
                .load();
    }

    // creating toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.pdf_reader_toolbar, menu);
        return true;
    }

    //Toolbar item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
                break;

            //send PDF by mail
            case R.id.action_send_mail:
                // An empty name skips the email and leaves this screen open.
                if (fileName.equals("")) { break; }
                // Sends by name only, with this activity as the emailer's context.
                MedicalReportEmailer.send(this, fileName);
                break;
        }
        return false;
    }

    //when back button is pressed.
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
    }
}
