/*
 * Grid adapter for one Caldroid month page that also loads the treatment records inside the page's
 * visible date range and groups them by day. The per-day map is rebuilt on construction, whenever
 * Caldroid moves the page to another month, and on update. getView draws each cell through
 * CalendarCellView with that day's records. The activity reads the same map to fill its list for
 * the selected day.
 */
package com.dorviza.main.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.datamodel.TreatmentTakenDao;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CalendarAdapter extends CaldroidGridAdapter {
    /**
     * Keyed by a DateTime at midnight holding only year, month and day, so lookups must build a
     * key of the same shape; a day without records has no entry.
     */
    private HashMap<DateTime, List<TreatmentTaken>> treatmentTakenPerDate;
    private DaoSession daoSession;

    public CalendarAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
        daoSession = ((AppDelegate)context.getApplicationContext()).getSession();
        updateTreatmentTaken();
    }

    @Override
    public void setAdapterDateTime(DateTime datetime) {
        super.setAdapterDateTime(datetime);
        updateTreatmentTaken();
    }

    /**
     * Rebuilds the map from scratch on each call, so records removed from storage also disappear
     * from the page.
     */
    private void updateTreatmentTaken() {
        final TreatmentTakenDao treatmentTakenDao = daoSession.getTreatmentTakenDao();
        treatmentTakenPerDate = new HashMap<>();
        List<DateTime> dateTimes = getDatetimeList();

        // The range covers the whole grid, including the leading and trailing days of neighbouring
        // months, starting at the first cell's midnight in the device time zone.
        long startMillis = dateTimes.get(0).getMilliseconds(TimeZone.getDefault());
        long endMillis = dateTimes.get(dateTimes.size() - 1).getMilliseconds(TimeZone.getDefault());

        // The upper bound is the last cell's midnight plus 86,400,000 ms, exclusive, so every
        // record on the last visible day is included.
        List<TreatmentTaken> treatmentTaken = treatmentTakenDao.queryBuilder()
                .where(TreatmentTakenDao.Properties.Date.ge(startMillis))
                .where(TreatmentTakenDao.Properties.Date.lt(endMillis + 24 * 3600 * 1000))
                .orderAsc(TreatmentTakenDao.Properties.Date)
                .list();

        Calendar calendar = Calendar.getInstance();
        DateTime currentDateTime = null;
        List<TreatmentTaken> treatmentTakenForDate = new ArrayList<>();

        // The ascending order makes each day's records contiguous, so one pass can close a group
        // whenever the day changes. Without it, a day met twice would have its first group
        // overwritten by put.
        for(TreatmentTaken tt : treatmentTaken) {
            calendar.setTime(tt.getDate());
            DateTime dateTime = new DateTime(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    0, 0, 0, 0);

            // A new day stores the finished group and starts a fresh list; e.g. records at 8:00
            // and 20:00 on the 3rd and at 8:00 on the 4th give two entries, holding two records
            // and one record.
            if (currentDateTime != null && !currentDateTime.equals(dateTime)) {
                treatmentTakenPerDate.put(currentDateTime, treatmentTakenForDate);

                treatmentTakenForDate = new ArrayList<>();
            }
            treatmentTakenForDate.add(tt);
            currentDateTime = dateTime;
        }
        // The loop never stores the last group itself, so it is stored here; an empty query leaves
        // the map empty.
        if (currentDateTime != null) {
            treatmentTakenPerDate.put(currentDateTime, treatmentTakenForDate);
        }
    }

    /**
     * Returns null for a day with no records.
     */
    public List<TreatmentTaken> getTreatmentTakenForDate(DateTime dateTime) {
        return treatmentTakenPerDate.get(dateTime);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid offers one; every branch below resets colours and
        // background, so nothing carries over from the previous date.
        CalendarCellView calendarCellView = (CalendarCellView)convertView;
        if (calendarCellView == null) {
            calendarCellView = new CalendarCellView(context);
        }

        DateTime dateTime = datetimeList.get(position);
        // The today highlight goes on the cell itself, while setBackgroundResource below is
        // redirected by CalendarCellView to its inner layout, so both can show at once.
        if(dateTime.equals(getToday())) {
            calendarCellView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorHeaderViewBackground));
        } else {
            calendarCellView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Selected days get a border, and off-month days get grey text; month is this page's
        // month, so the leading and trailing days count as off-month.
        if (getSelectedDates().contains(dateTime)) {
            if (dateTime.getMonth() != month) {
                calendarCellView.setDateColor(ContextCompat.getColor(context, R.color.caldroid_darker_gray));
                calendarCellView.setBackgroundResource(R.drawable.cell_off_month_border);
            } else {
                calendarCellView.setDateColor(ContextCompat.getColor(context, R.color.caldroid_black));
                calendarCellView.setBackgroundResource(R.drawable.black_border);
            }
        } else if (dateTime.getMonth() != month) {
            calendarCellView.setDateColor(ContextCompat.getColor(context, R.color.caldroid_darker_gray));
            calendarCellView.setBackgroundResource(R.drawable.cell_off_month_background);
        } else {
            calendarCellView.setDateColor(ContextCompat.getColor(context, R.color.caldroid_black));
            calendarCellView.setBackgroundResource(R.drawable.cell_bg);
        }

        // A null list, for a day without records, makes the cell show its empty bullet.
        calendarCellView.setData(dateTime, treatmentTakenPerDate.get(dateTime));

        return calendarCellView;
    }

    /**
     * Re-queries storage before redrawing, so the cells reflect a changed taken flag.
     */
    public void update() {
        updateTreatmentTaken();
        notifyDataSetChanged();
    }
}
