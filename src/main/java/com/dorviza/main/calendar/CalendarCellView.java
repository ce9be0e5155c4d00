/*
 * Draws one calendar day cell: the day number plus a coloured bullet summarising the treatment
 * doses recorded for that day. setData picks a State from the records and today's date, and
 * setState maps each State to a bullet drawable. setBackgroundResource is redirected to an inner
 * layout, so borders and backgrounds sit beneath the cell's own background colour. The custom
 * state list feeds extra drawable states into onCreateDrawableState.
 */
package com.dorviza.main.calendar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.datamodel.TreatmentTaken;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CalendarCellView extends LinearLayout {
    /**
     * Attribute ids that can be passed to addCustomState to drive state-list drawables.
     */
    public static final int STATE_DISABLED = R.attr.state_date_disabled;
    public static final int STATE_TODAY = R.attr.state_date_today;
    public static final int STATE_SELECTED = R.attr.state_date_selected;
    public static final int STATE_PREV_NEXT_MONTH = R.attr.state_date_prev_next_month;

    /**
     * Duplicate-free list of extra drawable states merged in by onCreateDrawableState.
     */
    private ArrayList<Integer> customStates = new ArrayList<>();

    public enum State {
        NOT_TAKEN("Not taken"),
        PARTIALLY_TAKEN("Partially taken"),
        TAKEN("Taken"),
        FUTURE("Future"),
        NONE("None");

        /**
         * Label returned by toString; setState switches on the constant, not on this text.
         */
        private String status = "";

        State(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return this.status;
        }
    }

    private TextView date;
    private ImageView point;
    private LinearLayout background;

    public CalendarCellView(Context context) {
        super(context);
        init(context);
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here, so the child views exist however the cell is built.
     */
    private void init(Context context) {
        View.inflate(context, R.layout.calendar_cell, this);

        date = (TextView) findViewById(R.id.calendar_cell_date);
        point = (ImageView) findViewById(R.id.calendar_cell_point);
        background = (LinearLayout) findViewById(R.id.background);
    }

    /**
     * A non-empty list gives FUTURE when the day lies after today, and otherwise TAKEN, NOT_TAKEN
     * or PARTIALLY_TAKEN from the count of taken records. A null or empty list gives NONE.
     */
    public void setData(DateTime date, List<TreatmentTaken> treatmentTaken) {
        this.date.setText(String.valueOf(date.getDay()));
        if (treatmentTaken != null && treatmentTaken.size() > 0) {
            Calendar nowCalendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            nowCalendar.setTime(new Date());
            // The DateTime is read at midnight in the device time zone, so only its year and day
            // of year matter below.
            currentCalendar.setTimeInMillis(date.getMilliseconds(TimeZone.getDefault()));

            // A later year, or the same year with a later day of year, counts as future; today
            // itself is judged by what was taken.
            if((nowCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) && nowCalendar.get(Calendar.DAY_OF_YEAR) < currentCalendar.get(Calendar.DAY_OF_YEAR))
                || nowCalendar.get(Calendar.YEAR) < currentCalendar.get(Calendar.YEAR)) {
                setState(State.FUTURE);
            } else {
                int takenCount = 0;
                for (TreatmentTaken tt : treatmentTaken) {
                    if (tt.getTaken()) {
                        takenCount++;
                    }
                }

                // With three records of which two are taken, takenCount is 2, which is neither 3
                // nor 0, so the day shows as partially taken.
                if (takenCount == treatmentTaken.size()) {
                    setState(State.TAKEN);
                } else if (takenCount == 0) {
                    setState(State.NOT_TAKEN);
                } else {
                    setState(State.PARTIALLY_TAKEN);
                }
            }
        } else {
            setState(State.NONE);
        }
    }

    public void setDateColor(int color) {
        date.setTextColor(color);
    }

    public void setState(State state) {
        switch(state) {
            case NOT_TAKEN:
                point.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.red_bullet));
                break;
            case PARTIALLY_TAKEN:
                point.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.orange_bullet));
                break;
            case TAKEN:
                point.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.green_bullet));
                break;
            case FUTURE:
                point.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bullet_futur));
                break;
            case NONE:
                point.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.empty_bullet));
                break;
        }
    }

    /**
     * Redirected so adapter backgrounds land on the inner layout and the outer view's background
     * colour, used for today, stays visible.
     */
    @Override
    public void setBackgroundResource(int resId) {
        background.setBackgroundResource(resId);
    }

    public void resetCustomStates() {
        customStates.clear();
    }

    /**
     * Ignores a state already present, so each attribute is merged at most once; drawables see the
     * change only when the drawable state is next rebuilt, e.g. after refreshDrawableState.
     */
    public void addCustomState(int state) {
        if (!customStates.contains(state)) {
            customStates.add(state);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableStates;
        int customStateSize = customStates.size();
        // Asks the superclass for room for the custom states on top of extraSpace, because
        // mergeDrawableStates writes into that spare capacity.
        if (customStateSize > 0) {
            drawableStates = super.onCreateDrawableState(extraSpace + customStateSize);

            int[] stateArray = new int[customStateSize];
            int i = 0;
            for (Integer state : customStates) {
                stateArray[i] = state;
                i++;
            }
            mergeDrawableStates(drawableStates, stateArray);
        } else {
            drawableStates = super.onCreateDrawableState(extraSpace);
        }
        return drawableStates;
    }
}
