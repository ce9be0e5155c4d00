package com.dorviza.main.medicalreport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.dorviza.main.R;

import java.io.File;

/**
 * Hands a report file to a mail app. The file lives in getFilesDir(), which no other app can
 * read, so it goes out as a content:// Uri of the FileProvider declared in the manifest, with
 * read permission granted to the app the user picks.
 */
public class MedicalReportEmailer {

    public static void send(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.medical_report_send_chooser)));
    }
}
