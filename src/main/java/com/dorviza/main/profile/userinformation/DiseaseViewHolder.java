/*
 * Binds one ProfileMedicalDisease to an inflated item view. The item has a header row with the
 * disease name, an expand arrow and a trash icon, plus a collapsible child with a date button and
 * a result field. getView attaches the listeners and fills in the values. Edits go straight into
 * the disease object: a picked date is stored at once, and the result is stored after a short
 * debounce. Deleting asks for confirmation in a dialog, then reports the item view's index within
 * its parent to the registered listener.
 */
package com.dorviza.main.profile.userinformation;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.dorviza.main.datamodel.ProfileMedicalDisease;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * View holder for an expandable medical disease item of the user information screen.
 */
public class DiseaseViewHolder {
    private View itemView;
    private ProfileMedicalDisease medicalDisease;
    private Context context;
    private LinearLayout parentLayout;
    private TextView title;
    private ImageView trash;
    private ImageView arrow;
    private LinearLayout childLayout;
    private Button datePicker;
    private EditText resultText;
    /**
     * The date being edited; it is seeded from the disease in setChildView and changed by the
     * picker.
     */
    private Calendar myCalendar;
    /**
     * Expanded flag; it stays false until setExpandState is called.
     */
    private boolean state;
    /**
     * Must be set through setDiseaseDeleteListener before a deletion is confirmed, since it is
     * dereferenced without a check.
     */
    private OnDiseaseDeleteListener deleteListener;
    /**
     * The result field's watcher, added on its first focus only.
     */
    private TextWatcher resultWatcher;

    /**
     * Only looks up the views; no listeners or values are applied until getView.
     */
    public DiseaseViewHolder(View itemView, ProfileMedicalDisease medicalDisease) {
        this.itemView = itemView;
        this.medicalDisease = medicalDisease;
        this.context = itemView.getContext();
        this.myCalendar = Calendar.getInstance();

        this.parentLayout = (LinearLayout) itemView.findViewById(R.id.parentLayout);
        this.title = (TextView) itemView.findViewById(R.id.title);
        this.trash = (ImageView) itemView.findViewById(R.id.trash_button);
        this.arrow = (ImageView) itemView.findViewById(R.id.expand_arrow);

        this.childLayout = (LinearLayout) itemView.findViewById(R.id.childLayout);
        this.resultText = (EditText) itemView.findViewById(R.id.result_edit_text);
        this.datePicker = (Button) itemView.findViewById(R.id.date_picker_treatment);
    }

    /**
     * Wires the header, then the child, and returns the same itemView passed to the constructor.
     */
    public View getView() {
        setGroupView();
        setChildView();
        return itemView;
    }

    private void setGroupView() {
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap on the header flips the expanded state.
                setExpandState(!state);
            }
        });

        title.setText(medicalDisease.getName());

        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDisease();
            }
        });
    }

    private void deleteDisease() {
        String title = context.getResources().getString(R.string.delete_test);
        String message = context.getResources().getString(R.string.are_you_sure);

        // String.format inserts the disease name into the title resource.
        new AlertDialog.Builder(context)
                .setTitle(String.format(title, medicalDisease.getName()))
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read at confirmation time from the parent's current
                        // child order, so itemView must be attached to a ViewGroup by then.
                        deleteListener.delete(((ViewGroup) itemView.getParent()).indexOfChild(itemView));
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //cancel
                    }
                }).show();
    }

    private void setChildView() {
        // Seeds the calendar so the picker opens on the stored date.
        myCalendar.setTime(medicalDisease.getDate());
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // DatePicker and Calendar both count months from 0, so the value is passed through
                // unchanged (March is 2).
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
            }
        };
        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(context, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });
        // The watcher is attached on first focus, so the setText calls at the end of this method
        // run before any watcher exists and do not write back.
        resultText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && resultWatcher == null) {
                    resultText.addTextChangedListener(resultWatcher = new TextWatcher() {
                        private Timer timer = new Timer();
                        private final long DELAY = 250;

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Debounce: each edit cancels the pending timer and schedules a write
                            // 250 ms after the latest edit. Typing "12" quickly yields one write
                            // of "12". The write updates only the model object and runs on the
                            // Timer thread, which the write then ends.
                            timer.cancel();
                            // A cancelled Timer cannot schedule again, so each edit creates a new
                            // one. current keeps the Timer this task belongs to, so the task
                            // cancels its own Timer.
                            final Timer current = timer = new Timer();
                            current.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Reads the field's text when the task fires, so it picks up
                                    // all edits made during the delay.
                                    medicalDisease.setResult(resultText.getText().toString());
                                    current.cancel();
                                }
                            }, DELAY);
                        }
                    });
                }
            }
        });
        datePicker.setText(Tools.formatDate(context, medicalDisease.getDate()));
        resultText.setText(medicalDisease.getResult());
    }

    /**
     * The button label and the model date are both taken from the calendar, so they stay equal.
     */
    private void updateDate() {
        datePicker.setText(Tools.formatDate(context, myCalendar.getTime()));
        medicalDisease.setDate(myCalendar.getTime());
    }

    public void setDiseaseDeleteListener(OnDiseaseDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * The activated state drives the arrow's look, and GONE collapses the child so that it takes
     * up no space.
     */
    public void setExpandState(boolean state) {
        this.state = state;
        arrow.setActivated(state);
        childLayout.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public ProfileMedicalDisease getMedicalDisease() {
        return medicalDisease;
    }

    /**
     * Callers subclass this and receive the index computed in deleteDisease.
     */
    abstract public static class OnDiseaseDeleteListener {
        public abstract void delete(int position);
    }
}
