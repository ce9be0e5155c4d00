package com.dorviza.main.treatments.addtreatment;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.dorviza.main.R;
import com.dorviza.main.datamodel.TreatmentFrequency;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Takes a list of frequencies and outputs them to a recyclerview using buttons
 */
public class TreatmentDateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TreatmentFrequency> frequencyPerDayList;
    private Context context;

    //Keeps the treatment per day frequencies and sorts them by time
    public TreatmentDateListAdapter(List<TreatmentFrequency> treatmentPerDayList, Context context) {
        // The caller's list is kept by reference and sorted in place here and after each edit, so
        // the caller sees the same reordering.
        this.frequencyPerDayList = treatmentPerDayList;
        this.context = context;
        sortList();
    }

    @Override
    public int getItemCount() {
        return frequencyPerDayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflates the date button layout of the recycler
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_treatment_recycler_date_button, parent, false);
        return new TreatmentDateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //binds the frequency to the corresponding button
        final TreatmentFrequency frequency = frequencyPerDayList.get(position);

        // This cast holds because onCreateViewHolder only ever creates TreatmentDateViewHolder.
        final TreatmentDateViewHolder treatmentDateViewHolder = (TreatmentDateViewHolder) holder;
        // We are binding the frequency model object (TreatmentFrequency) to our ViewHolder class (TreatmentDateViewHolder).
        treatmentDateViewHolder.bind(frequencyPerDayList.get(position));
        Button currentButton = treatmentDateViewHolder.getDateButton();
        // When the button is clicked, a time picker is opened to change its time
        currentButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openTimePicker( treatmentDateViewHolder, frequency);
            }
        });
    }

    private void openTimePicker(final TreatmentDateViewHolder holder, final TreatmentFrequency frequency) {
        //The picker uses 24 hour time instead of am/pm format

        // Launch the time picker
        TimePickerDialog mTimePicker;
        // The picker is in 24-hour mode and opens at the item's current time. On confirm, the
        // model is updated and the list re-sorted. notifyDataSetChanged rebinds every row because
        // the edited item may have moved to a new position.
        mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                holder.setDateButton(formatTime(selectedHour, selectedMinute));
                frequency.setHour(selectedHour);
                frequency.setMin(selectedMinute);
                sortList();
                notifyDataSetChanged();
            }
        }, frequency.getHour(), frequency.getMin(), true);

        mTimePicker.setTitle(R.string.select_time);
        mTimePicker.show();
    }

    private void sortList() {
        //Sorts the List according to hour and minute
        Collections.sort(frequencyPerDayList, new Comparator<TreatmentFrequency>() {
            @Override
            public int compare(TreatmentFrequency f1, TreatmentFrequency f2) {
                // Both times are set on the same Calendar, so they share the date, seconds and
                // milliseconds and only hour and minute decide the order. For example, 08:30 sorts
                // before 14:05.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, f1.getHour());
                calendar.set(Calendar.MINUTE, f1.getMin());
                Date date1 = calendar.getTime();
                calendar.set(Calendar.HOUR_OF_DAY, f2.getHour());
                calendar.set(Calendar.MINUTE, f2.getMin());
                Date date2 = calendar.getTime();
                return date1.compareTo(date2);
            }
        });
    }

    /**
     * A fixed locale keeps the digits the same whatever the device language. For example, 9 and 5
     * give "09:05".
     */
    private String formatTime(int selectedHour, int selectedMinute ) {
        //Formats time to always show hour and minute with 2 digits and zero if it is less than 10
        return (String.format(Locale.CANADA, "%02d", selectedHour) + ":" + String.format(Locale.CANADA, "%02d", selectedMinute));
    }

    //private class that manages the info for a single item in recyclerview
    private class TreatmentDateViewHolder extends RecyclerView.ViewHolder{
        private Button dateButton;

        //Relates dateButton to button layout in recyclerview
        public TreatmentDateViewHolder(View view){
            super(view);
            // The button id must exist in the inflated layout, or bind and getDateButton will hit
            // a null button.
            dateButton = (Button) view.findViewById(R.id.recyclerDateButton);
        }

        //Binds the time value of this object to the text part of its button
        public void bind(TreatmentFrequency frequency){
            dateButton.setText(formatTime(frequency.getHour(), frequency.getMin()));
        }

        //Manages data in button
        public Button getDateButton(){
            return this.dateButton;
        }

        public void setDateButton(String date) {
            this.dateButton.setText(date);
        }
    }

}
