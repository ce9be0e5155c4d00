/*
 * Lists saved medical reports and keeps that list in step with the report files in the app's files
 * directory and with the database. At construction, and whenever a view holder calls
 * notifyMissingFile, reports whose file is gone are dropped from the list and deleted through the
 * DAO. A swipe dismiss first asks for confirmation in a dialog. Only on OK are the file, the
 * database row and the list entry removed and an analytics event sent. The list is refreshed when
 * the dialog closes, whichever way it closes.
 */
package com.dorviza.main.medicalreport.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.customSwipe.ItemTouchHelperAdapter;
import com.dorviza.main.datamodel.MedicalReport;
import com.dorviza.main.datamodel.MedicalReportDao;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class MedicalReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The list passed in is pruned in place, so the caller's list object changes too.
     */
    List<MedicalReport> medicalReports;
    Context context;

    public MedicalReportAdapter(Context context, List<MedicalReport> medicalReports) {
        this.medicalReports = medicalReports;
        this.context = context;
        checkFileExistence();
    }

    private void checkFileExistence() {
        MedicalReportDao medicalReportDao = ((AppDelegate) context.getApplicationContext()).getSession()
                .getMedicalReportDao();
        for (Iterator<MedicalReport> iterator = medicalReports.iterator(); iterator.hasNext(); ) {
            MedicalReport report = iterator.next();
            // The path is the files directory and the report name joined by a slash; deleteReport
            // and the view holder build the same path.
            File file = new File(context.getFilesDir().getAbsolutePath() + "/" + report.getName());
            if (!file.exists()) {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                iterator.remove();
                medicalReportDao.delete(report);
                medicalReports.remove(report);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MedicalReportViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.medical_report_recycler_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MedicalReportViewHolder) holder).bind(medicalReports.get(position),this);
    }

    @Override
    public int getItemCount() {
        return medicalReports.size();
    }

    @Override
    public void onItemDismiss(final int position) {

        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // A one-element array lets the OK listener, an anonymous class, set a flag that the
        // dismiss listener later reads.
        final boolean[] reportDeleted = {false};

        alert.setTitle(context.getString(R.string.delete))
                .setMessage(context.getString(R.string.report_delete_confirmation))
                .setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportDeleted[0] = true;
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Dismiss runs after either button, so this flag alone decides whether to
                        // delete.
                        if(reportDeleted[0]) {
                            deleteReport(position);
                        }
                        // Runs after a cancel as well as after a delete, so the list is rebound
                        // either way.
                        notifyDataSetChanged();
                    }
                })
                .show();
    }

    private void deleteReport(int position) {
        MedicalReportDao medicalReportDao = ((AppDelegate) context.getApplicationContext()).getSession()
                .getMedicalReportDao();
        // The file and the DAO row are removed before the list entry, since both read the report
        // at this position.
        File fileLocation = new File(context.getFilesDir().getAbsolutePath() + "/" + medicalReports.get(position).getName());
        fileLocation.delete();
        medicalReportDao.delete(medicalReports.get(position));

        medicalReports.remove(position);

        // track delete
        EasyTracker easyTracker = EasyTracker.getInstance(context);

        easyTracker.send(MapBuilder
                .createEvent("MedicalReports",
                        "touch",	// Event action (required)
                        "Delete",	// Event label
                        null)		// Event value
                .build()
        );
    }

    /**
     * Only swaps the reference; the view updates on a later notify call.
     */
    public void setReportList(List<MedicalReport> reportList) {
        this.medicalReports = reportList;
    }

    public void notifyMissingFile(){
        checkFileExistence();
        notifyDataSetChanged();
    }
}
