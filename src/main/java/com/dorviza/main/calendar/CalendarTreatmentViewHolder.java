/*
 * Renders one treatment row: a title, a horizontal list of dose cells driven by a
 * CalendarHourAdapter, and a switch that is on when every dose is taken. bind builds a new hour
 * adapter from the given records, and flipping the switch pushes the state into that adapter and
 * notifies the treatment listener. When a single dose changes, the hour adapter's callback
 * recomputes the combined state and toggles the switch to match. The disableNotifier flag keeps
 * that toggle from rewriting every dose.
 */
package com.dorviza.main.calendar;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentTaken;

import java.util.List;

/**
 * This class represents the treatment cell from the Treatment custom recycler view
 */
public class CalendarTreatmentViewHolder extends RecyclerView.ViewHolder{

    private final TextView title;
    private final SwitchCompat checkAll;
    private final RecyclerView hourList;

    /**
     * A one-element array so the anonymous listeners can read and reset it; it is set to true just
     * before a programmatic toggle and cleared by the switch listener.
     */
    final boolean[] disableNotifier = new boolean[1];

    private CalendarHourAdapter hourAdapter;
    private CalendarTreatmentAdapter.TreatmentListener treatmentListener;
    private final DaoSession daoSession;

    /**
     * Create CalendarTreatmentViewHolder
     * @param view View view
     */
    public CalendarTreatmentViewHolder(View view) {
        super(view);
        // The cast requires the application object to be an AppDelegate.
        daoSession = ((AppDelegate)view.getContext().getApplicationContext()).getSession();
        title = (TextView)view.findViewById(R.id.calendar_treatment_title);
        checkAll = (SwitchCompat)view.findViewById(R.id.calendar_treatment_check);
        hourList = (RecyclerView)view.findViewById(R.id.calendar_hour_recycler_view);
        disableNotifier[0] = false;
        hourList.setLayoutManager(new LinearLayoutManager(view.getContext(),LinearLayoutManager.HORIZONTAL,false));
    }

    /**
     * Bind the CalendarTreatmentViewHolder
     * @param currentTreatment Treatment treatment
     * @param treatmentTakenList List<TreatmentTaken> treatment taken list
     * @param isEditable boolean whether the cell can be edited
     */
    public void bind(Treatment currentTreatment, List<TreatmentTaken> treatmentTakenList, boolean isEditable) {
        // A treatment without a family shows its name as typed; otherwise the name is turned into
        // a string resource id and the localized text is shown.
        if (currentTreatment.getFamily() == null) {
            title.setText(currentTreatment.getName());
        } else {
            title.setText(itemView.getContext().getString(Tools.getStringIdentifier(itemView.getContext(), currentTreatment.getName())));
        }
        // A new hour adapter is built on every bind because recycled holders are rebound to other
        // treatments.
        hourAdapter = new CalendarHourAdapter(itemView.getContext(), treatmentTakenList,daoSession);
        hourAdapter.setTreatmentTakenListener(newTreatmentTakenListener());
        hourAdapter.setEditable(isEditable);
        checkAll.setEnabled(isEditable);
        // Detaching the listener first keeps the initial setChecked from writing the state to
        // every dose.
        checkAll.setOnCheckedChangeListener(null);
        checkAll.setChecked(hourAdapter.checkAllTreatmentTakenState());
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!disableNotifier[0]) {
                    hourAdapter.setTreatmentTakenState(isChecked);
                    // This call has no null check, so setTreatmentListener must run before the
                    // user can flip the switch.
                    treatmentListener.notified();
                }
                // The flag is cleared on every change, so a single set covers exactly one
                // programmatic toggle.
                disableNotifier[0] = false;
            }
        });
        hourList.setAdapter(hourAdapter);
    }

    /**
     * Create TreatmentTakenListener to listen treatment taken events
     * @return TreatmentTakenListener treatment taken listener
     */
    private TreatmentTakenListener newTreatmentTakenListener() {
        return new TreatmentTakenListener() {
            @Override
            public void notified() {
                // For example, with three doses, marking the last one gives true while the switch
                // is off; the flag is set, toggle fires the switch listener, which skips the bulk
                // update and clears the flag.
                boolean state = hourAdapter.checkAllTreatmentTakenState();
                if(checkAll.isChecked() != state) {
                    disableNotifier[0] = true;
                    checkAll.toggle();
                }
                // The listener is still forwarded so the adapter and calendar redraw after a
                // single dose changes.
                if (treatmentListener != null) {
                    treatmentListener.notified();
                }
            }
        };
    }

    /**
     * Set the treatment listener
     * @param listener TreatmentListener treatment listener
     */
    public void setTreatmentListener(CalendarTreatmentAdapter.TreatmentListener listener) {
        this.treatmentListener = listener;
    }

    public abstract class TreatmentTakenListener {
        public abstract void notified();
    }

}
