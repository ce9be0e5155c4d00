/*
 * Binds one report row and shows the report date. Tapping the send icon or the row checks that the
 * report's file still exists, then either emails the report or opens it in the PDF viewer. If the
 * file is gone, both paths show a short message and ask the adapter to prune missing reports and
 * refresh.
 */
package com.dorviza.main.medicalreport.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorviza.main.R;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.MedicalReport;
import com.dorviza.main.medicalreport.MedicalReportEmailer;
import com.dorviza.main.medicalreport.PdfViewerActivity;

import java.io.File;

public class MedicalReportViewHolder extends RecyclerView.ViewHolder {

    public MedicalReportViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final MedicalReport medicalReport, final  MedicalReportAdapter medicalReportAdapter){
        final TextView reportDate = (TextView) itemView.findViewById(R.id.text_data);
        reportDate.setText(Tools.formatDate(itemView.getContext(), medicalReport.getDate()));
        View sendIcon = itemView.findViewById(R.id.send_icon);

        sendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Existence is checked at click time rather than at bind time, since the file may
                // be removed after the row was shown.
                final File fileLocation = new File(itemView.getContext().getFilesDir().getAbsolutePath() + "/" + medicalReport.getName());
                if(fileLocation.exists()) {
                    MedicalReportEmailer.send(itemView.getContext(), medicalReport.getName());
                } else {
                    Toast.makeText(itemView.getContext(), R.string.report_not_found, Toast.LENGTH_SHORT).show();
                    medicalReportAdapter.notifyMissingFile();

                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File fileLocation = new File(itemView.getContext().getFilesDir().getAbsolutePath() + "/" + medicalReport.getName());
                if (fileLocation.exists()) {
                    Intent reportIntent = new Intent(itemView.getContext(),PdfViewerActivity.class);
                    reportIntent.putExtra("PDF_NAME", medicalReport.getName());
                    itemView.getContext().startActivity(reportIntent);
                    ((Activity) itemView.getContext()).overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_finish);
                } else {
                    Toast.makeText(itemView.getContext(), R.string.report_not_found, Toast.LENGTH_SHORT).show();
                    // The adapter rescans every report, not just this one, then rebinds all rows.
                    medicalReportAdapter.notifyMissingFile();

                }
            }
        });
    }

}
