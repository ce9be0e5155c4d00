/*
 * Shows and edits the single User record: onCreate loads it through the DAO, setUserValue fills
 * the views, and every edit writes the whole record back with an update. Four text fields share
 * one edit dialog; their position in textViews picks both the dialog title and, in saveNewData,
 * which User setter runs. So the order in createClickListener must match the switch cases. Sex is
 * set by two radio buttons, and the birthdate by a custom calendar dialog that saves through
 * updateDate.
 */
package com.dorviza.main.profile.userinformation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.customdatepicker.CalendarAlertDialog;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.User;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserInformation extends Fragment{

    private DaoSession daoSession;
    /**
     * Whatever unique() returned in onCreate. setUserValue and createBirthdayDate check for null
     * first; the click listeners do not.
     */
    private User user;
    private RadioButton male;
    private RadioButton female;
    private TextView mail;
    private TextView name;
    private TextView province;
    private TextView surname;
    private TextView birthDay;
    private int MARGIN_HORIZONTAL;
    private int MARGIN_VERTICAL;
    /**
     * Order is significant: index 0 mail, 1 name, 2 province, 3 surname. createClickListener
     * builds it, and saveNewData reads it.
     */
    private List<TextView> textViews = new ArrayList<>();

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment UserInformation.
     */
    public static UserInformation newInstance() {
        return new UserInformation();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        daoSession = ((AppDelegate) getActivity().getApplicationContext()).getSession();
        user = daoSession.getUserDao().queryBuilder().unique();
        MARGIN_HORIZONTAL = getResources().getInteger(R.integer.alert_message_textField_margin_horizontal);
        MARGIN_VERTICAL = getResources().getInteger(R.integer.alert_message_textField_margin_vertical);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_user_information, container, false);
        mail = (TextView) view.findViewById(R.id.mail_user);
        name = (TextView) view.findViewById(R.id.name_user);
        province = (TextView) view.findViewById(R.id.province_user);
        surname = (TextView) view.findViewById(R.id.surname_user);
        birthDay = (TextView) view.findViewById(R.id.birthdate_user);
        female = (RadioButton) view.findViewById(R.id.female_button);
        male = (RadioButton) view.findViewById(R.id.male_button);

        // The views must be looked up before this call and the next one, since both read the
        // fields set just above.
        setUserValue();
        createClickListener();

        // sex is stored as 1 = female, 2 = male
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.setSex(1);
                daoSession.getUserDao().update(user);
            }
        });

        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.setSex(2);
                daoSession.getUserDao().update(user);
            }
        });

        // Runs after setUserValue and sets the birthdate text again; when no birthdate is stored,
        // the view shows today's date although nothing is saved.
        createBirthdayDate(birthDay);

        return view;
    }

    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            EasyTracker easyTracker = EasyTracker.getInstance(getContext());
            easyTracker.set(Fields.SCREEN_NAME,"Profile/UserInformation");
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * This method take all the user value and put it in the textView
     */
    private void setUserValue() {
        // Null or empty strings leave the layout's own text in place. A sex value other than 1 or
        // 2 leaves both radio buttons as the layout set them.
        if(user != null) {
            if(user.getBirthdate() != null)
                birthDay.setText(Tools.formatDate(getContext(), user.getBirthdate()));

            if(user.getName() != null && !user.getName().equals(""))
                name.setText(user.getName());

            if(user.getEmail() != null && !user.getEmail().equals(""))
                mail.setText(user.getEmail());

            if(user.getProvince() != null && !user.getProvince().equals("")) {
                province.setText(user.getProvince());
            }

            if(user.getSex()!= null) {
                if(user.getSex() == 1) {
                    female.setChecked(true);
                    male.setChecked(false);
                } else if(user.getSex() == 2) {
                    female.setChecked(false);
                    male.setChecked(true);
                }
            }

            if(user.getSurname() != null && !user.getSurname().equals("")) {
                surname.setText(user.getSurname());
            }
        }
    }

    /**
     * This method add a click listener on all the textViews
     */
    private void createClickListener() {
        textViews = new ArrayList<>();
        textViews.add(mail);
        textViews.add(name);
        textViews.add(province);
        textViews.add(surname);

        // Titles in the same order as textViews, so each field's index picks its own title.
        final ArrayList<Integer> titleList = new ArrayList<>();
        titleList.add(R.string.mail);
        titleList.add(R.string.name);
        titleList.add(R.string.province);
        titleList.add(R.string.surname);

        for (int i = 0; i < textViews.size(); i++) {
            // Copied into a final local so that each listener keeps its own index.
            final int finalI = i;
            textViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modificationAlertDialog((TextView) v, getString(titleList.get(finalI)));
                }
            });
        }
    }

    /**
     * This method display an alertDialog to modify the user information The information to add is specified by string parameter
     * @param textView
     * @param title
     */
    private void modificationAlertDialog(final TextView textView, final String title) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        final EditText input = new EditText(getContext());

        LinearLayout linearLayout = new LinearLayout(getContext());
        input.setSingleLine(true);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(MARGIN_HORIZONTAL, MARGIN_VERTICAL, MARGIN_HORIZONTAL, MARGIN_VERTICAL);
        linearLayout.addView(input);

        // The mail field is detected by comparing the title text, so it gets the email keyboard
        // with no suggestions; the other fields capitalise sentences.
        if (title.equals(getString(R.string.mail))) {
            input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        else {
            input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
        // Pre-fills the current value with the cursor at its end, unless the view shows the "none"
        // placeholder.
        if (!textView.getText().equals(getString(R.string.none))) {
            input.setText(textView.getText());
            input.setSelection(input.getText().length());
        }

        alert.setTitle(title);
        alert.setView(linearLayout);
        alert.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newText = input.getText().toString().trim();
                // Clearing a field shows the "none" placeholder on screen, but the empty string
                // itself is what gets saved.
                if (newText.equals("")) {
                    textView.setText(getString(R.string.none));
                }
                else {
                    textView.setText(newText);
                }
                textView.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryButton));
                saveNewData(textView, newText);

                Tools.hideSoftKeyboard(getActivity());
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                Tools.hideSoftKeyboard(getActivity());
            }
        });

        // Hides the keyboard on every dismissal, including back presses and taps outside, which
        // neither button handler covers.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Tools.hideSoftKeyboard(getActivity());
            }
        });

        alert.show();

    }

    private void saveNewData(TextView text, String newText) {
        // Relies on the TextView reference being in textViews. For an unknown view indexOf returns
        // -1, no setter runs, and the record is still written unchanged.
        switch(textViews.indexOf(text)) {

            case 0:
                user.setEmail(newText);
                break;
            case 1:
                user.setName(newText);
                break;
            case 2:
                user.setProvince(newText);
                break;
            case 3:
                user.setSurname(newText);
                break;
        }
        daoSession.getUserDao().update(user);
    }

    /**
     * This method handle the creation of the birthday date widget
     * @param textView
     */
    private void createBirthdayDate (final TextView textView) {
        // Starts from the stored birthdate, or from now when there is none; the dialog below is
        // seeded from the user's birthdate, not from this calendar.
        final Calendar myCalendar = Calendar.getInstance();
        if(user != null && user.getBirthdate() != null) {
            myCalendar.setTime(user.getBirthdate());
        } else {
            myCalendar.setTime(new Date());
        }
        textView.setText(Tools.formatDate(getContext(), myCalendar.getTime()));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // create custom alertDialog
                final CalendarAlertDialog calendarAlertDialog = new CalendarAlertDialog(getContext());
                calendarAlertDialog.setDate(user.getBirthdate());
                // A language value of 0 shows the calendar in English; any other value shows it in
                // French.
                calendarAlertDialog.setLanguage((user.getLanguage() == 0) ? Locale.ENGLISH : Locale.FRENCH);
                calendarAlertDialog.setPositiveButtonListener(getString(R.string.add), new CalendarAlertDialog.onClickListener() {
                    @Override
                    public void onClick(CalendarAlertDialog dialog, Date date) {
                        // Wraps the chosen Date in a Calendar only because updateDate takes one.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        updateDate(textView, calendar);
                        dialog.dismiss();
                    }
                });
                calendarAlertDialog.show();
            }
        });
    }

    /**
     * Updates the view, sets the birthdate on the user and saves the whole record in a single
     * update.
     */
    private void updateDate(TextView datePicker, Calendar myCalendar) {
        datePicker.setText(Tools.formatDate(getContext(), myCalendar.getTime()));
        user.setBirthdate(myCalendar.getTime());
        daoSession.getUserDao().update(user);
    }
}
