/*
 * Binds one TreatmentTest to a row that expands and collapses. The row has a header with the test
 * name, a trash icon and an arrow, and a child section with a date button and a result field.
 * getView wires the listeners and fills the fields. Edits are written straight into the
 * TreatmentTest object: the date when it is picked, and the result 250 ms after the last
 * keystroke. A confirmed delete is reported through OnTestDeleteListener with the row's index in
 * its parent. myCalendar holds the date being edited and is shared by the picker listener and
 * updateDate.
 */
package com.dorviza.main.treatments.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.TreatmentTest;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TestViewHolder {
    private Context context;
    public TreatmentTest treatmentTest;

    private LinearLayout parentLayout;
    private TextView title;
    private ImageView trash;

    private ImageView arrow;
    private LinearLayout childLayout;

    private Button datePicker;
    private EditText resultText;
    /**
     * Seeded from the test's date in setChildView. The picker dialog opens on this value, and
     * onDateSet writes into it.
     */
    Calendar myCalendar;

    private View itemView;
    /**
     * Expanded flag, false at first. The constructor does not touch childLayout, so the layout's
     * own visibility applies until setExpandState runs.
     */
    private boolean state;
    private OnTestDeleteListener testDeleteListener;
    /**
     * Stays null until the result field first gains focus, and it records that the watcher is
     * already registered.
     */
    private TextWatcher resultWatcher;

    public TestViewHolder(View itemView, TreatmentTest treatmentTest) {
        this.itemView = itemView;
        this.treatmentTest = treatmentTest;

        this.context = itemView.getContext();

        myCalendar = Calendar.getInstance();

        /** UI elements init */
        parentLayout = (LinearLayout) itemView.findViewById(R.id.parentLayout);

        title = (TextView) itemView.findViewById(R.id.title);
        trash = (ImageView) itemView.findViewById(R.id.trash_button);

        arrow = (ImageView) itemView.findViewById(R.id.expand_arrow);

        childLayout = (LinearLayout) itemView.findViewById(R.id.childLayout);
        resultText = (EditText) itemView.findViewById(R.id.result_edit_text);
        datePicker = (Button) itemView.findViewById(R.id.date_picker_treatment);
    }

    /**
     * Each call rewires the listeners and refills the fields from treatmentTest, then returns the
     * view given to the constructor.
     */
    public View getView() {
        setGroupView();
        setChildView();
        return itemView;
    }

    private void setGroupView() {
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current state, so each tap on the header alternates between expanded
                // and collapsed.
                setExpandState(!state);
            }
        });

        title.setText(treatmentTest.getName());

        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTest();
            }
        });
    }

    private void deleteTest() {
        new AlertDialog.Builder(context)
                .setTitle(String.format(context.getResources().getString(R.string.delete_test), treatmentTest.getName()))
                .setMessage(context.getResources().getString(R.string.are_you_sure))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The index is taken when the user confirms, as the view's position among
                        // its parent's children; the third child gives 2. This needs itemView to
                        // be attached to a ViewGroup and testDeleteListener to be set.
                        testDeleteListener.delete(((ViewGroup) itemView.getParent()).indexOfChild(itemView));
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // do nothing
                    }
                })
                .show();
    }

    private void setChildView() {
        // init
        myCalendar.setTime(treatmentTest.getDate());

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are 0-based like Calendar.MONTH, so they are copied unchanged.
                // The time of day stays as it was in the stored date.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
            }
        };

        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on myCalendar's day, which is the stored date or the date last picked.
                new DatePickerDialog(context, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        resultText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The first focus gain registers the watcher; later ones keep it.
                if (hasFocus && resultWatcher == null) {
                    resultText.addTextChangedListener(resultWatcher = new TextWatcher() {

                        // This first Timer has nothing scheduled; the first text change cancels
                        // it.
                        private Timer timer = new Timer();
                        private final long DELAY = 250;

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Debounce: each change cancels the pending Timer and starts a new
                            // one, because a cancelled Timer cannot schedule again. Typing "1"
                            // then "2" within 250 ms cancels the first write, so "12" is stored
                            // once.
                            timer.cancel();
                            timer = new Timer();
                            timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        // This runs on the Timer's background thread, so the result
                                        // is read and set on the UI thread, where the timer is then
                                        // cancelled so its thread ends.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                treatmentTest.setResult(resultText.getText().toString());
                                                timer.cancel();
                                            }
                                        });
                                    }
                                }, DELAY);
                        }
                    });
                }
            }
        });

        // Fills the button from the test's date.
        datePicker.setText(Tools.formatDate(context, treatmentTest.getDate()));
        // The result is set while no watcher is registered yet (it is added only on focus),
        // so this does not schedule a write.
        resultText.setText(treatmentTest.getResult());
    }

    private void updateDate() {
        datePicker.setText(Tools.formatDate(context, myCalendar.getTime()));
        // The button label and the model both take the same calendar time, so they stay in step.
        treatmentTest.setDate(myCalendar.getTime());
    }

    public void setTestDeleteListener(OnTestDeleteListener testDeleteListener) {
        this.testDeleteListener = testDeleteListener;
    }

    /**
     * Public, so the owner can set the initial state. The arrow's activated flag follows state,
     * and GONE lets the collapsed child section take up no space.
     */
    public void setExpandState(boolean state) {
        this.state = state;
        this.arrow.setActivated(state);
        if (state) {
            childLayout.setVisibility(View.VISIBLE);
        } else {
            childLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Callback that receives the row's current index.
     */
    public static abstract class OnTestDeleteListener {
        /**
         * Receives the index that deleteTest reads from itemView's parent.
         */
        public abstract void delete(int position);
    }
}
