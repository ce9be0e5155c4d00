/*
 * RecyclerView adapter that lists one button per recorded dose time, each bound through
 * CalendarHourViewHolder. It passes a shared listener and an editable flag to its holders. It can
 * also mark every dose taken or not taken at once, saving each change through the DAO session.
 */
package com.dorviza.main.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorviza.main.R;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.TreatmentTaken;

import java.util.List;

public class CalendarHourAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read at bind time, so a change made through setEditable reaches visible rows only after they
     * are bound again.
     */
    private boolean editable = true;
    private List<TreatmentTaken> treatmentTakenList;
    private CalendarTreatmentViewHolder.TreatmentTakenListener treatmentTakenListener;
    private final DaoSession daoSession;

    public CalendarHourAdapter(Context mContext, List<TreatmentTaken> list, DaoSession session) {
        this.daoSession = session;
        treatmentTakenList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CalendarHourViewHolder viewHolder = new CalendarHourViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_hour_cell, parent, false));
        // The listener is copied into each holder when the holder is created, so
        // setTreatmentTakenListener must come before rows are built; holders made earlier keep the
        // old value.
        viewHolder.setTreatmentTakenListener(treatmentTakenListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CalendarHourViewHolder calendarHourViewHolder = (CalendarHourViewHolder) holder;
        calendarHourViewHolder.bind(treatmentTakenList.get(position), editable);
    }

    @Override
    public int getItemCount() {
        return treatmentTakenList.size();
    }

    /**
     * Saves each record one by one, then redraws all rows so every button shows the new state.
     */
    public void setTreatmentTakenState(boolean state) {
        for(TreatmentTaken treatmentTaken : treatmentTakenList) {
            treatmentTaken.setTaken(state);
            daoSession.getTreatmentTakenDao().update(treatmentTaken);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, since no record fails the check.
     */
    public boolean checkAllTreatmentTakenState() {
        for(TreatmentTaken treatmentTaken : treatmentTakenList) {
            if (!treatmentTaken.getTaken()) {
                return false;
            }
        }
        return true;
    }

    public void setTreatmentTakenListener(CalendarTreatmentViewHolder.TreatmentTakenListener treatmentTakenListener) {
        this.treatmentTakenListener = treatmentTakenListener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
