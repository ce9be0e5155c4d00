/*
 * A dialog with day, month and year wheels that hands the chosen date to caller-supplied
 * callbacks. The labels, listeners, initial date and locale are read only when onCreate builds the
 * view, so callers set them before the dialog is first shown. Month wheel values run from 0 to 11,
 * the same as Calendar.MONTH, and show localized month names. Each button rebuilds a Date from the
 * three wheels, passes it to its listener if there is one, and then dismisses or cancels the
 * dialog.
 */
package com.dorviza.main.common.customdatepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorviza.main.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarAlertDialog extends Dialog {

    /**
     * Gives the anonymous listeners below a reference to the dialog, since inside them this means
     * the listener.
     */
    CalendarAlertDialog dialog = this;
    NumberPicker day;
    NumberPicker month;
    NumberPicker year;
    TextView positive;
    TextView negative;
    onClickListener positiveListener;
    onClickListener negativeListener;
    String positiveLabel;
    String negativeLabel;
    Date initDate;
    Locale locale;

    public CalendarAlertDialog(Context context) {
        super(context);
        this.positiveLabel = context.getString(android.R.string.ok);
        this.negativeLabel = context.getString(android.R.string.cancel);
        // With no setDate call, the wheels start at the moment the dialog was constructed.
        this.initDate = Calendar.getInstance().getTime();
        this.locale = Locale.getDefault();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_alert_dialog);

        Calendar calendar = Calendar.getInstance();

        day = (NumberPicker) findViewById(R.id.numberPickerDay);
        month = (NumberPicker) findViewById(R.id.numberPickerMonth);
        year = (NumberPicker) findViewById(R.id.numberPickerYear);
        positive = (TextView) findViewById(R.id.positive_button);
        negative = (TextView) findViewById(R.id.negative_button);

        year.setMinValue(1900);
        // The year wheel runs from 1900 to five years after the current year: a current year of N
        // gives a maximum of N + 5.
        year.setMaxValue(calendar.get(Calendar.YEAR) + 5);


        DateFormatSymbols dfs = new DateFormatSymbols(this.locale);
        month.setMinValue(0);
        month.setMaxValue(11);
        // Index n shows the name of month n in the chosen locale, with 0 being January.
        month.setDisplayedValues(dfs.getMonths());

        // The day range follows the shown month and year; both wheels re-range it.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar shown = Calendar.getInstance();
                // The day is set to 1 so the date cannot roll over. With today's day of 31 and
                // February shown, the date would spill into March and the maximum would be March's
                // 31.
                shown.set(year.getValue(), month.getValue(), 1);

                day.setMinValue(shown.getActualMinimum(Calendar.DAY_OF_MONTH));
                // NumberPicker lowers the current value when it exceeds the new maximum. For
                // example, day 31 becomes 30 when the month changes to a 30-day month.
                day.setMaxValue(shown.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        month.setOnValueChangedListener(dayRange);
        year.setOnValueChangedListener(dayRange);

        // Ranges are set before values because NumberPicker keeps a value within its min and max.
        // setValue does not fire the change listener, so the day range is set here by hand.
        calendar.setTime(this.initDate);
        year.setValue(calendar.get(Calendar.YEAR));
        month.setValue(calendar.get(Calendar.MONTH));
        // The listener ignores its arguments, so the picker and values passed here are
        // placeholders.
        dayRange.onValueChange(month, 0, 0);
        // The day is set only after its range exists. The range starts out narrow, so setting the
        // day earlier would clamp it, for example 31 to the old maximum.
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));

        positive.setText(positiveLabel);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = getDate();
                if (positiveListener != null) {
                    // The listener runs before the dismiss.
                    positiveListener.onClick(dialog, date);
                }
                dialog.dismiss();
            }
        });

        negative.setText(negativeLabel);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button also receives the date on the wheels. cancel() then triggers
                // any OnCancelListener, which dismiss() does not.
                Date date = getDate();
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, date);
                }
                dialog.cancel();
            }
        });

    }


    private Date getDate()
    {
        // Only the year, month and day are set, so the hour, minute, second and millisecond carry
        // the current clock time.
        Calendar instance = Calendar.getInstance();
        instance.set(year.getValue(), month.getValue(), day.getValue());
        return instance.getTime();
    }

    /**
     * Takes effect only if called before the first show, because onCreate reads these fields once.
     */
    public void setPositiveButtonListener(String label, onClickListener onClickListener) {
        this.positiveLabel = label;
        this.positiveListener = onClickListener;
    }

    public void setNegativeButtonListener(String label, onClickListener onClickListener) {
        this.negativeLabel = label;
        this.negativeListener = onClickListener;
    }

    public void setDate(Date date) {
        // A null date keeps the previous initial date.
        if (date != null)
            this.initDate = date;
    }

    public void setLanguage(Locale locale) {
        this.locale = locale;
    }

    /**
     * Receives the dialog and the date shown on the wheels when a button is pressed.
     */
    public static abstract class onClickListener {
        public abstract void onClick(CalendarAlertDialog dialog, Date date);
    }

}
