/*
 * Groups a day's TreatmentTaken records by their Treatment and shows them in a RecyclerView as one
 * header cell followed by one row per treatment. updateData looks up each record's Treatment
 * through the DaoSession, keeps the groups in first-seen order in a LinkedHashMap, sets the
 * editable flag from the first record's date, and then redraws. Position 0 binds the header holder
 * with the whole map, and each later position binds one treatment's records to a row holder. Both
 * kinds of holder report changes through callbacks that redraw the list and call the calendar
 * update listener.
 */
package com.dorviza.main.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorviza.main.R;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentDao;
import com.dorviza.main.datamodel.TreatmentTaken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This class represents the treatment adapter to be showed in the recycler view
 */
public class CalendarTreatmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int HEADER = 0;
    public static final int ROW = 1;

    /**
     * Insertion order of the keys fixes the order of the rows, and grouping depends on how
     * Treatment implements equals and hashCode.
     */
    private LinkedHashMap<Treatment, List<TreatmentTaken>> treatmentList;
    private boolean isEditable = true;
    private final DaoSession daoSession;

    private CalendarActivity.CalendarUpdateListener calendarUpdateListener;

    /**
     * Create CalendarTreatmentAdapter
     *
     * @param context Context app context
     * @param data    List<TreatmentTaken> treatment taken data to update the view
     */
    public CalendarTreatmentAdapter(Context context, List<TreatmentTaken> data, DaoSession session) {
        daoSession = session;
        updateData(data);
    }

    /**
     * This method updates the data set
     *
     * @param data List<TreatmentTaken> treatment taken data
     */
    public void updateData(List<TreatmentTaken> data) {
        // A fresh map replaces the old one, so each call shows only the records passed in.
        treatmentList = new LinkedHashMap<>();
        if (data != null) {
            if (data.size() > 0) {
                // Only the first record's date is checked, so the whole list is treated as
                // belonging to one day.
                setEditableState(data.get(0).getDate());
            }
            for (TreatmentTaken treatmentTaken : data) {
                // Takes the first Treatment whose id matches; if none matches, get(0) on the empty
                // result throws.
                Treatment treatment = daoSession.getTreatmentDao().queryBuilder().where(TreatmentDao.Properties.Id.eq(treatmentTaken.getTreatmentId())).list().get(0);
                if (!treatmentList.containsKey(treatment)) {
                    treatmentList.put(treatment, new ArrayList<TreatmentTaken>());
                }
                treatmentList.get(treatment).add(treatmentTaken);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // The header exists only when there is data, so with an empty map every position would be
        // a row.
        return (treatmentList.size() > 0 && position == 0) ? HEADER : ROW;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View view;
        switch (viewType) {
            case HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_treatment_header_cell, parent, false);
                vh = new CalendarTreatmentHeaderViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_treatment_cell, parent, false);
                vh = new CalendarTreatmentViewHolder(view);
                ((CalendarTreatmentViewHolder) vh).setTreatmentListener(newTreatmentListener());
                break;
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ROW) {
            CalendarTreatmentViewHolder calendarHolder = ((CalendarTreatmentViewHolder) holder);
            // Rebuilds the key list on every bind; position minus one skips the header, so
            // position 1 maps to the first treatment.
            List<Treatment> treatments = new ArrayList<>(treatmentList.keySet());
            Treatment treatment = treatments.get(position - 1);
            calendarHolder.bind(treatment, treatmentList.get(treatment), isEditable);
        } else {
            CalendarTreatmentHeaderViewHolder cVH = ((CalendarTreatmentHeaderViewHolder) holder);
            // The header receives the same map and record objects as the rows, so its switch
            // changes what the rows show once the list is redrawn.
            cVH.bind(daoSession.getTreatmentTakenDao(), treatmentList, new SwitchAllListener() {
                @Override
                public void notified() {
                    notifyDataSetChanged();
                    // Unlike the row listener, this call has no null check, so the update listener
                    // must be set before the header switch is confirmed.
                    calendarUpdateListener.update();
                }
            }, isEditable);
        }
    }


    @Override
    public int getItemCount() {
        // For example, three treatments give four items (header plus three rows); an empty map
        // gives zero, so no header is shown.
        return treatmentList.size() > 0 ? treatmentList.size() + 1 : 0;
    }


    public void setCalendarUpdateListener(CalendarActivity.CalendarUpdateListener listener) {
        this.calendarUpdateListener = listener;
    }


    /**
     * This method gives the read only state due to treatment taken date
     *
     * @param treatmentTakenDate Date treatment taken date
     */
    public void setEditableState(Date treatmentTakenDate) {
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        now.setTime(new Date());
        date.setTime(treatmentTakenDate);
        // Only future days are read only; for example, if today is day 100 and the record is day
        // 101 of the same year, or the record falls in a later year, editing is off, while today
        // and past days stay editable.
        if ((now.get(Calendar.YEAR) == date.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) < date.get(Calendar.DAY_OF_YEAR))
                || now.get(Calendar.YEAR) < date.get(Calendar.YEAR)) {
            isEditable = false;
        } else {
            isEditable = true;
        }
    }


    /**
     * This returns the treatment listener
     *
     * @return TreatmentListener
     */
    private TreatmentListener newTreatmentListener() {
        return new TreatmentListener() {
            @Override
            public void notified() {
                notifyDataSetChanged();
                // Callers may leave the update listener unset; the row change is then only redrawn
                // locally.
                if (calendarUpdateListener != null) {
                    calendarUpdateListener.update();
                }
            }
        };
    }

    public abstract class TreatmentListener {
        public abstract void notified();
    }

    public abstract class SwitchAllListener {
        public abstract void notified();
    }
}
