/*
 * Binds one stored vaccine to a reusable list row and writes each user change straight back
 * through the shared DAO session. bind stores the vaccine in a field and then resets every view
 * and listener, because the holder is recycled. Its listeners read that field when they fire, so
 * they act on whichever vaccine is bound at that moment. The switch saves the taken status and
 * sends an analytics event, and the date field saves the taken date to both the vaccine and its
 * wall entry. The comment is saved half a second after typing stops.
 */
package com.dorviza.main.vaccines.adapter;

import android.app.DatePickerDialog;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Vaccine;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VaccineListViewHolder extends RecyclerView.ViewHolder{
    private TextView title;
    private ImageView info;
    private Switch takeVaccineSwitch;
    private TextView datePicker;
    private EditText comment;
    private LinearLayout commentView;
    private DaoSession daoSession;
    private Vaccine vaccine;
    /**
     * Text colors from the layout, kept so bind can undo the highlight that is set after a date is
     * picked.
     */
    private ColorStateList dateColors;
    /**
     * Created on the first focus of the comment field and kept for the holder's lifetime, so at
     * most one watcher is ever attached.
     */
    private TextWatcher commentWatcher;

    public VaccineListViewHolder(View itemView) {
        super(itemView);
        daoSession = ((AppDelegate)itemView.getContext().getApplicationContext()).getSession();
        title = (TextView)itemView.findViewById(R.id.vaccines_group_text);
        info = (ImageView)itemView.findViewById(R.id.information_icon);
        takeVaccineSwitch = (Switch)itemView.findViewById(R.id.vaccines_switch_test);
        datePicker = (TextView)itemView.findViewById(R.id.date_picker_vaccines);
        comment = (EditText)itemView.findViewById(R.id.vaccine_edit_text);
        commentView = (LinearLayout)itemView.findViewById(R.id.vaccines_comment_layout);
        dateColors = datePicker.getTextColors();
        // Stays null until the first bind; isDeletable depends on that.
        vaccine = null;
    }

    public void bind(Vaccine currentVaccine){
        vaccine = currentVaccine;
        // Non-deletable vaccines store a string-resource name that is looked up in the current
        // language; deletable ones store the text the user typed.
        if (!vaccine.getDeletable())
            title.setText(itemView.getContext().getString(Tools.getStringIdentifier(itemView.getContext(), vaccine.getNameString())));
        else
            title.setText(vaccine.getNameString());
        // The previous listener is removed first, so setting the switch saves and reports nothing.
        takeVaccineSwitch.setOnCheckedChangeListener(null);
        takeVaccineSwitch.setChecked(vaccine.getStatus());
        // Visibility is set in both branches because a recycled row may still show the previous
        // vaccine's state.
        if(vaccine.getStatus()){
            commentView.setVisibility(View.VISIBLE);
        }else{
            commentView.setVisibility(View.GONE);
        }

        setInformationAlertDialog();
        setCheckVaccine();
        setTakenDate();
        setTimerComment();
        // Set last, after the focus listener; once the watcher exists, this text change also
        // schedules the delayed save, which writes the same subtitle back to the bound vaccine.
        comment.setText(vaccine.getSubtitle());
    }


    private void setInformationAlertDialog(){
        // Only these two default names get an info icon; the click listener reads the vaccine
        // field at tap time, so it follows rebinding.
        if(vaccine.getNameString().equals("vaccine_hepatitis")||vaccine.getNameString().equals("vaccine_varicella")){
            info.setVisibility(View.VISIBLE);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(vaccine.getNameString().equals("vaccine_hepatitis"))
                        Tools.simpleAlertBox(itemView.getContext(), R.string.vaccine_hepatitis, R.string.vaccine_hepatitis_information);
                    else
                        Tools.simpleAlertBox(itemView.getContext(), R.string.vaccine_varicella, R.string.vaccine_varicella_information);
                }
            });
        }
        else{
            // Hidden explicitly so a recycled row does not keep another vaccine's icon.
            info.setVisibility(View.GONE);
        }
    }

    private void setCheckVaccine(){
        takeVaccineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                takeVaccineSwitch.setChecked(isChecked);
                if (isChecked) {
                    commentView.setVisibility(View.VISIBLE);
                    vaccine.setStatus(true);
                } else {
                    commentView.setVisibility(View.GONE);
                    vaccine.setStatus(false);
                }
                String vaccineName;
                // Default vaccines are reported by their English resource text, so events from
                // every app language share one label; user-added names are sent as typed.
                if(vaccine.getDeletable())
                    vaccineName = vaccine.getNameString();
                else
                    vaccineName = Tools.getLocalizedStringWithLocale(itemView.getContext(), Tools.getStringIdentifier(itemView.getContext(),vaccine.getNameString()), Locale.ENGLISH);
                EasyTracker easyTracker = EasyTracker.getInstance(itemView.getContext());
                // Event category "Vaccines", with action "add" when checked and "delete" when
                // unchecked, and no value.
                easyTracker.send(MapBuilder
                        .createEvent("Vaccines",
                                isChecked?"add":"delete",
                                        vaccineName ,
                                null)
                        .build());
                // Saved after the event is sent; the status set above is what gets written.
                daoSession.getVaccineDao().update(vaccine);
            }
        });
    }

    private void setTakenDate(){
        final Date vaccineDate;
        // Without a stored taken date, today's date is shown, but nothing is saved until the user
        // picks a date.
        if (vaccine != null && vaccine.getTakenDate() != null)
            vaccineDate = vaccine.getTakenDate();
        else
            vaccineDate = new Date();

        datePicker.setText(Tools.formatDate(itemView.getContext(), vaccineDate));
        // A rebound row drops the color that marked a date picked for the previous vaccine.
        datePicker.setTextColor(dateColors);
        // The calendar starts at the shown date so the picker opens on it, and it keeps each
        // picked date for the next opening until the row is bound again.
        final Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(vaccineDate);
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear from the picker is zero-based, matching Calendar.MONTH, so it is
                // stored without adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DATE, dayOfMonth);

                // The primary button color marks a date the user picked, until the row is bound
                // again.
                datePicker.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimaryButton));

                updateDate(myCalendar);
            }
        };

        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(itemView.getContext(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

    }

    private void setTimerComment(){
        comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The first focus gain registers the watcher; later ones, after any bind, keep it.
                if(hasFocus && commentWatcher == null) {
                    comment.addTextChangedListener(commentWatcher = new TextWatcher() {
                        // Each edit replaces this timer, so only the most recently scheduled save
                        // survives.
                        private Timer timer=new Timer();
                        private final long DELAY = 500; // milliseconds

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(final Editable s) {
                            // A cancelled Timer cannot schedule again, so each edit cancels the
                            // pending task and makes a new timer, and the save runs 500 ms after
                            // the last edit. Typing at 0, 200 and 400 ms cancels the first two
                            // tasks and saves once, near 900 ms.
                            timer.cancel();
                            timer = new Timer();
                            timer.schedule(
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Runs on the Timer's own thread, so the save is done
                                            // on the UI thread, where the timer is then cancelled
                                            // so its thread ends.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateComment(comment);
                                                    timer.cancel();
                                                }
                                            });
                                        }
                                    },
                                    DELAY
                            );
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the picked date in the device's date format, then stores it on both the vaccine and
     * its linked wall entry, writing the wall entry before the vaccine.
     */
    private void updateDate(Calendar myCalendar){
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(itemView.getContext());

        datePicker.setText(dateFormat.format(myCalendar.getTime()));

        vaccine.setTakenDate(myCalendar.getTime());
        vaccine.getWallEntry().setDate(myCalendar.getTime());

        daoSession.getWallEntryDao().update(vaccine.getWallEntry());
        daoSession.getVaccineDao().update(vaccine);
    }

    /**
     * Stores the whole current text, untrimmed and possibly empty, on whichever vaccine is bound
     * when the delayed save runs.
     */
    private void updateComment(EditText editText){
        vaccine.setSubtitle(editText.getText().toString());
        daoSession.getVaccineDao().update(vaccine);
    }

    /**
     * False before the first bind, when no vaccine is set.
     */
    public boolean isDeletable(){
        return vaccine != null ? vaccine.getDeletable() : false;
    }
}
