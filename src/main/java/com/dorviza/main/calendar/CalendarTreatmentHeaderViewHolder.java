package com.dorviza.main.calendar;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.dorviza.main.R;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.datamodel.TreatmentTakenDao;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarTreatmentHeaderViewHolder extends RecyclerView.ViewHolder {

    SwitchCompat checkAll;
    LinkedHashMap<Treatment, List<TreatmentTaken>> treatmentList;

    /**
     * Held in a one-element array so the anonymous listeners can set it. When true, the next
     * switch change skips the dialog.
     */
    final boolean[] disableNotifier = new boolean[1];

    /**
     * Create CalendarTreatmentHeaderViewHolder
     *
     * @param view View view
     */
    public CalendarTreatmentHeaderViewHolder(View view) {
        super(view);
        checkAll = (SwitchCompat) view.findViewById(R.id.calendar_treatment_allcheck);
        disableNotifier[0] = false;
    }

    /**
     * This method returns all the treatment taken state
     *
     * @return boolean true if all the treatments are taken false otherwise
     */
    private boolean checkState() {
        // An empty map counts as all taken, so the switch shows checked.
        for (Map.Entry<Treatment, List<TreatmentTaken>> treatment : treatmentList.entrySet()) {
            for (TreatmentTaken treatmentTaken : treatment.getValue()) {
                if (!treatmentTaken.getTaken()) {
                    // Stops at the first entry not taken.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Bind the CalendarTreatmentHeaderViewHolder
     *
     * @param treatmentTakenDao          TreatmentTakenDao DAO
     * @param treatmentList              LinkedHashMap<Treatment,List<TreatmentTaken>> treatment taken list
     * @param switchAllListener          SwitchAllListener check all listener
     * @param isEditable                 boolean whether the switch can be edited
     */
    public void bind(final TreatmentTakenDao treatmentTakenDao,
                     LinkedHashMap<Treatment, List<TreatmentTaken>> treatmentList,
                     final CalendarTreatmentAdapter.SwitchAllListener switchAllListener,
                     final boolean isEditable) {
        this.treatmentList = treatmentList;
        checkAll.setEnabled(isEditable);
        // The listener is removed before setChecked so that restoring the bound state does not
        // open the confirmation dialog.
        checkAll.setOnCheckedChangeListener(null);
        checkAll.setChecked(checkState());
        checkAll.setOnCheckedChangeListener(newOnCheckedChangeListener(switchAllListener, treatmentTakenDao));
    }

    /**
     * Change all the treatment taken state, update the database and notify the listener.
     *
     * @param switchAllListener SwitchAllListener notifier
     * @param treatmentTakenDao TreatmentTakenDao DAO
     * @param state             boolean state
     */
    private void changeAllState(CalendarTreatmentAdapter.SwitchAllListener switchAllListener, TreatmentTakenDao treatmentTakenDao, boolean state) {
        for (Map.Entry<Treatment, List<TreatmentTaken>> treatment : treatmentList.entrySet()) {
            for (TreatmentTaken treatmentTaken : treatment.getValue()) {
                // Every entry is saved before the listener is notified once, so the refresh sees
                // the stored values.
                treatmentTaken.setTaken(state);
                treatmentTakenDao.insertOrReplace(treatmentTaken);
            }
        }
        switchAllListener.notified();
    }

    /**
     * This method generate a AlertDialog to set if all the treatments were taken or not
     *
     * @param switchAllListener SwitchAllListener notifier
     * @param treatmentTakenDao TreatmentTakenDao DAO
     * @param message           String message to show
     * @param state             boolean state to check/uncheck all
     */
    private void checkAllAlertDialog(final CalendarTreatmentAdapter.SwitchAllListener switchAllListener, final TreatmentTakenDao treatmentTakenDao,
                                     String message, final boolean state) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(itemView.getContext());
        // Starts as cancelled, so Cancel, back or touching outside all revert. Only the positive
        // button clears it.
        final boolean[] isCancel = {true};
        builder.setTitle(itemView.getContext().getString(R.string.all_medication_taken))
                .setMessage(message)
                .setPositiveButton(itemView.getContext().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        disableNotifier[0] = false;
                        isCancel[0] = false;
                    }
                })
                .setNegativeButton(itemView.getContext().getString(R.string.cancel), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The decision is made on dismiss, which follows every way of closing the
                        // dialog.
                        if (!isCancel[0]) {
                            changeAllState(switchAllListener, treatmentTakenDao, state);
                        } else {
                            // Set before reverting so the change from setChecked(!state) does not
                            // open another dialog.
                            disableNotifier[0] = true;
                            checkAll.setChecked(!state);
                        }
                    }
                })
                .show();
    }

    /**
     * This method returns the OnCheckedChangeListener
     *
     * @param switchAllListener SwitchAllListener notifier
     * @param treatmentTakenDao TreatmentTakenDao DAO
     * @return OnCheckedChangeListener listener
     */
    private CompoundButton.OnCheckedChangeListener newOnCheckedChangeListener(final CalendarTreatmentAdapter.SwitchAllListener switchAllListener,
                                                                              final TreatmentTakenDao treatmentTakenDao) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean state) {
                // The user's change asks for confirmation. A programmatic revert with the flag set
                // is ignored.
                if (!disableNotifier[0]) {
                    if (state) {
                        checkAllAlertDialog(switchAllListener, treatmentTakenDao, itemView.getContext().getString(R.string.all_medication_taken_confirmation), state);
                    } else {
                        checkAllAlertDialog(switchAllListener, treatmentTakenDao, itemView.getContext().getString(R.string.all_medication_not_taken_confirmation), state);
                    }
                }
                // Reset after every change so the suppression applies to one change only.
                disableNotifier[0] = false;
            }
        };
    }
}
