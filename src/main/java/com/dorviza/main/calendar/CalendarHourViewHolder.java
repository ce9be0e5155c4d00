/*
 * Holds the row for one dose time: a button showing the hour, which toggles that dose's taken
 * flag. bind must run before any tap, because toggleState reads the bound record. On a row that is
 * not editable, a touch listener swallows the press and shows an explanatory dialog. Otherwise a
 * click flips the flag, saves it, restyles the button and notifies the listener.
 */
package com.dorviza.main.calendar;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentDao;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.Locale;

public class CalendarHourViewHolder extends RecyclerView.ViewHolder {
    private final Button hour;
    private TreatmentTaken currentTreatmentTaken;
    private CalendarTreatmentViewHolder.TreatmentTakenListener treatmentTakenListener;
    private final DaoSession daoSession;
    private boolean isEditable;

    public CalendarHourViewHolder(View itemView) {
        super(itemView);

        daoSession = ((AppDelegate) itemView.getContext().getApplicationContext()).getSession();
        // Starts locked; bind sets the real value.
        isEditable = false;
        hour = (Button) itemView.findViewById(R.id.calendar_hour_button);
        hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleState();
            }
        });
        // Consuming ACTION_DOWN keeps the press from reaching the button, so onClick and
        // toggleState never run for a locked row; returning false lets the normal click go
        // through.
        hour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(!isEditable && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    disableAlertDialog();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void toggleState() {
        // Analytics record only a dose being marked taken, not one being cleared; the flag is read
        // here, before the flip below.
        if(!currentTreatmentTaken.getTaken()) {
            EasyTracker easyTracker = EasyTracker.getInstance(itemView.getContext());

            TreatmentDao treatmentDao = daoSession.getTreatmentDao();
            Treatment treatment = treatmentDao.queryBuilder().where(TreatmentDao.Properties.Id.eq(currentTreatmentTaken.getTreatmentId())).unique();

            String treatmentName;
            // For a treatment with a family, the name is looked up as a string resource and
            // resolved to its English text, so events share one label across languages; otherwise
            // the stored name is sent as is.
            if (treatment.getFamily() == null) {
                treatmentName = treatment.getName();
            } else {
                treatmentName = Tools.getLocalizedStringWithLocale(itemView.getContext(),
                        Tools.getStringIdentifier(itemView.getContext(), treatment.getName()), Locale.ENGLISH);
            }
            easyTracker.send(MapBuilder.createEvent("Calendar", "take", treatmentName, null).build());
        }

        // Saved before the listener is notified, so anything it reloads from storage sees the new
        // flag.
        currentTreatmentTaken.setTaken(!currentTreatmentTaken.getTaken());
        daoSession.getTreatmentTakenDao().update(currentTreatmentTaken);

        setButtonDesign(currentTreatmentTaken.getTaken());

        if(treatmentTakenListener != null) {
            treatmentTakenListener.notified();
        }
    }

    public void bind(TreatmentTaken treatmentTaken, boolean isEditable) {
        this.currentTreatmentTaken = treatmentTaken;
        this.isEditable = isEditable;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(treatmentTaken.getDate());

        // Uses a 24-hour clock with two-digit minutes, e.g. 8:05 or 20:30.
        hour.setText(String.format(Locale.getDefault(), "%d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)));

        setButtonDesign(treatmentTaken.getTaken());
    }

    private void disableAlertDialog() {
        // The dialog's only button, OK, just closes it.
        AlertDialog.Builder alert = new AlertDialog.Builder(itemView.getContext());
        alert.setTitle(itemView.getContext().getString(R.string.impossible_action))
                .setMessage(itemView.getContext().getString(R.string.impossible_action_description))
                .setPositiveButton(itemView.getContext().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * A taken dose gets a blue filled button with white text, and an untaken one a white button
     * with black text.
     */
    private void setButtonDesign(boolean isTaken) {
        hour.setBackground(ContextCompat.getDrawable(itemView.getContext(),isTaken ? R.drawable.blue_border_background : R.drawable.button_white));
        hour.setTextColor(ContextCompat.getColor(itemView.getContext(), isTaken ? R.color.colorWhiteText : R.color.colorBlackText));
    }

    public void setTreatmentTakenListener(CalendarTreatmentViewHolder.TreatmentTakenListener treatmentTakenListener) {
        this.treatmentTakenListener = treatmentTakenListener;
    }
}
