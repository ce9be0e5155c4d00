/*
 * Lets the user create a treatment or edit one tied to a wall entry, then writes it to the DAO
 * session with its daily dose times, its schedule of dose entries and its medical tests. onCreate
 * picks the working Treatment from the launching intent, and initView copies it onto the widgets.
 * Each button opens a dialog or picker that writes straight back into that Treatment and into two
 * shared lists: the dose times in frequencyPerDayList and the test rows in testViewHolderList.
 * Nothing reaches the database until saveForm passes verifications. It then stores the wall entry,
 * the treatment, its times, the generated doses and the tests, in that order so each child row
 * gets its parent's id, and navigates away.
 */
package com.dorviza.main.treatments.addtreatment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.common.notification.NotificationBannerCenter;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentDao;
import com.dorviza.main.datamodel.TreatmentFrequency;
import com.dorviza.main.datamodel.TreatmentFrequencyDao;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.datamodel.TreatmentTakenDao;
import com.dorviza.main.datamodel.TreatmentTest;
import com.dorviza.main.datamodel.TreatmentTestDao;
import com.dorviza.main.datamodel.WallEntry;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.treatments.TreatmentsActivity;
import com.dorviza.main.treatments.adapter.TestViewHolder;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddTreatmentActivity extends AppCompatActivity {

    /**
     * Padding around the text field in the dosage and test dialogs, read from integer resources in
     * onCreate.
     */
    private int MARGIN_HORIZONTAL;
    private int MARGIN_VERTICAL;
    private Button saveTreatmentButton;
    /**
     * Working copy that the widgets edit directly; it is written to the database only in saveForm,
     * and a new treatment's id stays null until that first insert.
     */
    private Treatment treatment;
    private LinearLayout familyView;
    private FrameLayout frequencyPerDayView;
    private LinearLayout medicalTestLayout;
    private LinearLayout labelTestView;
    private Button beginDateButton;
    private Button endDateButton;
    private Button dosageButton;
    private Button frequencyDayButton;
    private Button frequencyPerDayButton;
    private Switch alreadyTakenSwitch;
    private Switch notificationsSwitch;
    private EditText commentEditText;
    private RecyclerView timeRecyclerView;
    private TextView treatmentNameTextView;
    private TextView treatmentFamilyTextView;
    private ImageView addTestButton;
    /**
     * Dose times of day for the current screen state: loaded from the database on edit, replaced
     * by setFrequencyPerDayList whenever a frequency is picked, and consumed by
     * setTreatmentTakenFrequency, which builds one series of doses per entry.
     */
    private List<TreatmentFrequency> frequencyPerDayList = new ArrayList<>();
    /**
     * Kept parallel to the children of medicalTestLayout: each holder is appended to both
     * together, and the delete listener removes the same index from both.
     */
    private List<TestViewHolder> testViewHolderList = new ArrayList<>();
    private DaoSession daoSession;
    /**
     * Either the entry passed in by the caller, or a new one built in onCreate that only gets its
     * id from the insert in saveForm.
     */
    private WallEntry wallEntry;
    private TestViewHolder.OnTestDeleteListener testDeleteListener;
    private EasyTracker easyTracker;

    @Override
    protected void onStart() {
        super.onStart();

        // Reports this screen to Google Analytics under a fixed screen name each time the activity
        // becomes visible.
        easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Treatments/Add");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_treatment);


        // The bool resource decides per configuration whether the screen is locked to portrait.
        if(getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.treatments);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MARGIN_HORIZONTAL = getResources().getInteger(R.integer.alert_message_textField_margin_horizontal);
        MARGIN_VERTICAL = getResources().getInteger(R.integer.alert_message_textField_margin_vertical);



        saveTreatmentButton = (Button) findViewById(R.id.add_new_treatment_button);
        addTestButton = (ImageView) findViewById(R.id.add_test_button);
        familyView = (LinearLayout) findViewById(R.id.familyView);
        timeRecyclerView = (RecyclerView) findViewById(R.id.timeRecyclerView);
        labelTestView = (LinearLayout) findViewById(R.id.labelTestView);
        medicalTestLayout = (LinearLayout) findViewById(R.id.medical_test_layout);
        frequencyPerDayView = (FrameLayout) findViewById(R.id.frequencyPerDayView);
        treatmentNameTextView = (TextView) findViewById(R.id.treatmentNameTextView);
        treatmentFamilyTextView = (TextView) findViewById(R.id.treatmentFamilyTextView);
        beginDateButton = (Button) findViewById(R.id.begin_date_button);
        endDateButton = (Button) findViewById(R.id.end_date_button);
        dosageButton = (Button) findViewById(R.id.dosageButton);
        frequencyDayButton = (Button) findViewById(R.id.frequenceDayButton);
        frequencyPerDayButton = (Button) findViewById(R.id.frequencePerDayButton);
        commentEditText = (EditText) findViewById(R.id.treatment_edit_text);
        alreadyTakenSwitch = (Switch) findViewById(R.id.switch_already_taken);
        notificationsSwitch = (Switch) findViewById(R.id.switch_notifications);

        // The session comes from the application object, so the app's Application class must be
        // AppDelegate for this cast to hold.
        daoSession = ((AppDelegate) getApplicationContext()).getSession();
        // Removes a test row by index from both the layout and the holder list, then refreshes the
        // empty-list label; the index only points at the same row in both if they hold the same
        // rows in the same order.
        testDeleteListener = new TestViewHolder.OnTestDeleteListener() {
            @Override
            public void delete(int position) {
                medicalTestLayout.removeViewAt(position);
                testViewHolderList.remove(position);
                checkLabelTestView();
            }
        };


        //Get Bundle
        Bundle extras = getIntent().getExtras();


        // The launching intent must carry extras; FromWall decides in saveForm whether saving just
        // closes this screen or opens the treatments list.
        boolean fromWall = extras.getBoolean("FromWall");
        wallEntry = (WallEntry)extras.getSerializable("WallEntry");

        // With a wall entry the screen edits the first treatment stored under it, so at least one
        // must exist; without one it builds a new wall entry and treatment.
        if(wallEntry != null)
            treatment = daoSession.getTreatmentDao().queryBuilder()
                    .where(TreatmentDao.Properties.WallEntryId.eq(wallEntry.getId()))
                    .list().get(0);
        else
        {
            wallEntry = new WallEntry(null, "", new Date(), "Treatment");
            Calendar nextYearCalendar = Calendar.getInstance();
            nextYearCalendar.add(Calendar.YEAR, 1);

            // A new treatment starts now and ends one year later, is not yet taken and has
            // notifications on. Both frequencies start as "0", which initView leaves as unset and
            // verifications rejects for the period. A missing family extra gives a null family,
            // which marks a custom treatment.
            treatment = new Treatment(null, extras.getString("treatmentName"), extras
                    .getString("treatmentFamily"), null
                    , new Date(), nextYearCalendar.getTime(), false
                    , null, "0", "0", true, null, null);
        }

        // Must run after treatment is set, since it reads every field from it and, on edit, loads
        // the saved times and tests.
        initView();

        //Manage the dosage behaviour
        dosageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dosageAlertDialog();
            }
        });

        //Manage the frequency behaviour
        frequencyDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFrequencyPicker();
            }
        });

        //Manage the frequency per day behaviour
        frequencyPerDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFrequencyPerDayPicker();
            }
        });


        //Manage the add a test behaviour
        assert addTestButton != null;
        addTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTestAlertDialog();
            }
        });

        //Manage the forms save behaviour
        assert saveTreatmentButton != null;
        saveTreatmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveForm(fromWall);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears the session's entity cache whenever the screen leaves the foreground, so later
        // queries read rows from the database rather than reuse cached objects.
        daoSession.clear();
    }

    /**
     * Copies the working treatment onto the widgets. A period or per-day count of "0" matches no
     * branch, so those buttons keep their layout text until the user picks a value.
     */
    private void initView() {
        // Name and family
        if(treatment.getFamily() == null)
        {
            treatmentNameTextView.setText(treatment.getName()); //Custom treatment managed
            familyView.setVisibility(View.GONE);
        }
        else
        {
            // For catalog treatments the stored name and family are string resource names, turned
            // into resource ids and then into localized text.
            treatmentNameTextView.setText(getString(Tools.getStringIdentifier(getBaseContext(),
                    treatment.getName())));
            treatmentFamilyTextView.setText(getString(Tools.getStringIdentifier(getBaseContext(),
                    treatment.getFamily())));
        }

        //Begin and End date init
        initDateButton(beginDateButton, treatment.getBeginDate());
        initDateButton(endDateButton, treatment.getEndDate());

        //Init switch
        alreadyTakenSwitch.setChecked(treatment.getAlreadyTaken());

        //Dosage init
        if(treatment.getDosage() != null)
            dosageButton.setText(treatment.getDosage());

        //frequencyPeriod Init
        int frequency = Integer.parseInt(treatment.getFrequencyPeriod());
        //If the button have been already change or not
        if(frequency == 1)
            frequencyDayButton.setText(getResources().getString(R.string.every_day));
        else if(frequency > 1) {
            frequencyDayButton.setText(String.format(getResources()
                            .getString(R.string.every_days)
                    , frequency));
            // Matches initFrequencyPicker, which shows the times-per-day row only for the
            // every-day period.
            frequencyPerDayView.setVisibility(View.GONE);
        }

        //frequencyPerDay Init
        int frequencyPerDay = Integer.parseInt(treatment.getFrequencyPerDay());
        //If the button have been already change or not
        if(frequencyPerDay == 1)
        {
            frequencyPerDayButton.setText(getResources().getString(R.string.time_per_day));
        }
        else if(frequencyPerDay > 1)
        {
            frequencyPerDayButton.setText(String.format(getResources().getString(R.string
                            .times_per_day)
                    , frequencyPerDay));
        }

        //Init the switch notification
        notificationsSwitch.setChecked(treatment.getNotifications());

        //Comment init
        commentEditText.setText(treatment.getComment());

        // Only a stored treatment has rows to load; its tests are added collapsed, while tests
        // added through the dialog start expanded.
        if(treatment.getId() != null)
        {
            frequencyPerDayList = daoSession.getTreatmentFrequencyDao().queryBuilder()
                    .where(TreatmentFrequencyDao.Properties.TreatmentId.eq(treatment.getId()))
                    .list();

            //Tests Init
            List<TreatmentTest> modifyTreatmentTestList = daoSession.getTreatmentTestDao()
                    .queryBuilder()
                    .where(TreatmentTestDao.Properties.TreatmentId.eq(treatment.getId()))
                    .list();

            for(TreatmentTest treatmentTest : modifyTreatmentTestList)
            {
                TestViewHolder holder = newTestViewHolder(treatmentTest, false);
                testViewHolderList.add(holder);
                medicalTestLayout.addView(holder.getView());
            }



        }

        // Runs after the load above so the grid reflects saved times; for a new treatment the list
        // is empty and the time rows are hidden.
        notifyFrequencyPerDayAdapter();

        checkLabelTestView();
    }

    /**
     * Each button gets its own Calendar, shared by the first update, the picker's preset and the
     * set listener, so the picker reopens at the last chosen day. The first updateDate call also
     * writes the date back into the treatment.
     */
    private void initDateButton(final Button dateButton, final Date date)
    {
        //Date button init
        final Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(date);


        updateDate(dateButton, myCalendar);

        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the day changes; the time of day already in the calendar is kept, which for
                // the end date is 23:59 after the first update.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Restores the normal color, clearing any red that verifications set on the end
                // button.
                dateButton.setTextColor(ContextCompat.getColor(AddTreatmentActivity.this,
                        R.color.colorPrimaryButton));
                updateDate(dateButton, myCalendar);
            }
        };

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddTreatmentActivity.this, dateListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
    }

    /**
     * The button is matched by reference: the begin button stores the date as is, and any other
     * button is treated as the end date and moved to 23:59 of its day so the whole last day
     * counts. For example, an end of 5 March becomes 5 March 23:59, so an 8:00 dose that day is
     * still generated, as setTreatmentTakenFrequency stops only at times not before the end.
     */
    private void updateDate(Button dateButton, Calendar myCalendar) {
        if(dateButton == beginDateButton)
            treatment.setBeginDate(myCalendar.getTime());
        else
        {
            myCalendar.set(Calendar.HOUR_OF_DAY, 23);
            myCalendar.set(Calendar.MINUTE, 59);
            treatment.setEndDate(myCalendar.getTime());
        }

        dateButton.setText(Tools.formatDate(AddTreatmentActivity.this, myCalendar.getTime()));
    }


    /**
     * With times present, a grid with one column per time puts all of them on a single row, for
     * example 3 columns for three doses. With none, as for a new treatment before a frequency is
     * picked, both the times-per-day row and the grid are hidden.
     */
    private void notifyFrequencyPerDayAdapter()
    {
        if(frequencyPerDayList.size() > 0)
        {
            timeRecyclerView.setVisibility(View.VISIBLE);
            timeRecyclerView.setNestedScrollingEnabled(false);
            timeRecyclerView.setLayoutManager(new GridLayoutManager(this
                    , frequencyPerDayList.size()));
            timeRecyclerView.setAdapter(new TreatmentDateListAdapter(frequencyPerDayList, this));
        }
        else
        {
            frequencyPerDayView.setVisibility(View.GONE);
            timeRecyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * The field is prefilled with the current dosage, with the cursor at its end. A blank or
     * whitespace-only entry leaves the dosage unchanged. The keyboard is hidden on confirm, cancel
     * and dismiss alike, so it does not stay open after the dialog closes.
     */
    private void dosageAlertDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        LinearLayout linearLayout = new LinearLayout(this);

        input.setText(treatment.getDosage());
        if(treatment.getDosage() != null)
            input.setSelection(treatment.getDosage().length());

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(MARGIN_HORIZONTAL, MARGIN_VERTICAL, MARGIN_HORIZONTAL
                , MARGIN_VERTICAL);
        linearLayout.addView(input);



        alert.setTitle(R.string.dosage);
        alert.setView(linearLayout);
        alert.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String dosageString = input.getText().toString().trim();
                if(!dosageString.equals("")) {
                    treatment.setDosage(dosageString);
                    dosageButton.setText(dosageString);
                    dosageButton.setTextColor(ContextCompat.getColor(AddTreatmentActivity.this,
                            R.color.colorPrimaryButton));
                }

                Tools.hideSoftKeyboard(AddTreatmentActivity.this);
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

                Tools.hideSoftKeyboard(AddTreatmentActivity.this);
            }
        });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Tools.hideSoftKeyboard(AddTreatmentActivity.this);
            }
        });

        alert.show();
    }


    /**
     * Adds a test row named after the trimmed input, dated now and expanded; a blank name adds
     * nothing. The row goes to testViewHolderList and medicalTestLayout together so their indices
     * stay aligned, and it is written to the database only on save.
     */
    private void addTestAlertDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(MARGIN_HORIZONTAL, MARGIN_VERTICAL, MARGIN_HORIZONTAL
                , MARGIN_VERTICAL);
        linearLayout.addView(input);



        alert.setTitle(R.string.add_a_test);
        alert.setView(linearLayout);
        alert.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String testName = input.getText().toString().trim();
                if(!testName.equals("")) {

                    TestViewHolder holder = newTestViewHolder(new TreatmentTest(null, new Date()
                            , testName, null, null), true);

                    testViewHolderList.add(holder);

                    medicalTestLayout.addView(holder.getView());
                    checkLabelTestView();
                }

                Tools.hideSoftKeyboard(AddTreatmentActivity.this);
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

                Tools.hideSoftKeyboard(AddTreatmentActivity.this);
            }
        });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Tools.hideSoftKeyboard(AddTreatmentActivity.this);
            }
        });

        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the gamification action to the toolbar.
        getMenuInflater().inflate(R.menu.gamification_toolbar, menu);

        return true;
    }

    /**
     * Both handled items navigate, yet the method returns false for every item, these included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_gamification:
                Intent intent = new Intent(AddTreatmentActivity.this, GamificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_pop_enter_start,
                        R.anim.animation_pop_enter_finish);
                break;
            // The up arrow closes the screen without saving anything.
            case android.R.id.home:
                finish();
                super.overridePendingTransition(R.anim.animation_leave_start,
                        R.anim.animation_leave_finish);
                break;
        }


        return false;
    }

    private void saveForm(boolean fromWall)
    {
        if(verifications())
        {
            // Stays unclickable after a successful save, so a second tap cannot write the
            // treatment and its doses twice.
            saveTreatmentButton.setClickable(false);

            // Inserted first so the wall entry has its id before the treatment is linked to it;
            // for an existing entry this replaces the stored row.
            daoSession.getWallEntryDao().insertOrReplace(wallEntry);
            treatment.setAlreadyTaken(alreadyTakenSwitch.isChecked());
            treatment.setNotifications(notificationsSwitch.isChecked());
            treatment.setComment(commentEditText.getText().toString());

            treatment.setWallEntryId(wallEntry.getId());

            // Must be read before the insert below, which assigns the id to a new treatment.
            boolean treatmentAdd = treatment.getId() == null;
            daoSession.getTreatmentDao().insertOrReplace(treatment);

            //Create the treatment taken
            Date beginTreatmentTakenDate = treatment.getBeginDate();

            // New entries before today at midnight are recorded as taken. On edit, the entries
            // from now on are deleted and made again; the earlier ones stay as they are.
            Calendar calendar = Calendar.getInstance();
            // Midnight of today: generated doses before it are marked taken, while now, the exact
            // instant, bounds the delete and the regeneration on edit.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date today = calendar.getTime();
            Date now = new Date();


            if(!treatmentAdd)
            {
                // On edit, every daily time and test row is deleted and rewritten from the current
                // screen state. Only the taken entries dated before now survive, with their flags.
                List<TreatmentFrequency> treatmentFrequencyList = daoSession.getTreatmentFrequencyDao().queryBuilder()
                        .where(TreatmentFrequencyDao.Properties.TreatmentId.eq(treatment.getId()))
                        .list();
                daoSession.getTreatmentFrequencyDao().deleteInTx(treatmentFrequencyList);


                List<TreatmentTaken> futureTreatmentTaken = daoSession.getTreatmentTakenDao()
                        .queryBuilder()
                        .where(TreatmentTakenDao.Properties.TreatmentId.eq(treatment.getId()))
                        .where(TreatmentTakenDao.Properties.Date.ge(now))
                        .list();
                daoSession.getTreatmentTakenDao().deleteInTx(futureTreatmentTaken);


                List<TreatmentTest> treatmentTestList = daoSession.getTreatmentTestDao().queryBuilder()
                        .where(TreatmentTestDao.Properties.TreatmentId.eq(treatment.getId()))
                        .list();
                daoSession.getTreatmentTestDao().deleteInTx(treatmentTestList);
            }

            // A new treatment gets every dose from its begin date; an edit passes now, so the
            // doses before it, which were kept, are not made twice.
            setTreatmentTakenFrequency(today, beginTreatmentTakenDate, treatmentAdd ? null : now);

            List<TreatmentTest> treatmentTests = new ArrayList<>();
            // Every holder's test, old or new, gets this treatment's id; on edit the old rows were
            // just deleted, so this writes the full current list.
            if(testViewHolderList.size() > 0)
            {
                for(TestViewHolder holder : testViewHolderList)
                {
                    TreatmentTest treatmentTest = holder.treatmentTest;
                    treatmentTest.setTreatmentId(treatment.getId());
                    treatmentTests.add(treatmentTest);
                }
            }

            daoSession.getTreatmentTestDao().insertInTx(treatmentTests);

            String treatmentName;
            // The analytics label uses the English name for catalog treatments, so events group
            // the same whatever the device language; custom names are sent as typed.
            if(treatment.getFamily() == null)
                treatmentName = treatment.getName();
            else
                treatmentName = Tools.getLocalizedStringWithLocale(this
                , Tools.getStringIdentifier(this, treatment.getName())
                , Locale.ENGLISH);

            // Only creation is reported; edits send no event.
            if(treatmentAdd)
                easyTracker.send(MapBuilder
                        .createEvent("Treatments",     // Event category
                                "create",     // Event action
                                treatmentName,   // Event label
                                null)            // Event value
                        .build()
                );


            // From the wall the screen just closes. Otherwise it opens the treatments list with
            // CLEAR_TOP, which removes the activities above an existing instance in the task, and
            // passes on the Wall extra, or the menu icon when it is absent.
            if(fromWall) {
                finish();
                overridePendingTransition(R.anim.animation_leave_start,
                        R.anim.animation_leave_finish);
            }
            else
            {
                Intent intent = new Intent(this, TreatmentsActivity.class);
                if(getIntent() != null && getIntent().getExtras() != null)
                    intent.putExtra("Wall", getIntent().getExtras().getInt("Wall", R.drawable
                            .icon_menu));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            // Runs after every write above.
            NotificationBannerCenter.update(this);
        }
        else
        {
            // A failed check writes nothing; the fields turned red by verifications show which
            // values to fix.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.add_a_treatment);
            alertDialog.setMessage(getResources().getString(R.string.missing_parameters));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }

    }

    /**
     * Builds one dose series per daily time. Each starts at the begin date at that hour and minute
     * and steps by the period in days while still before the end date. For example, every 2 days
     * at 8:00 from 1 March to 5 March 23:59 gives 1, 3 and 5 March. The period must be above zero,
     * which verifications enforces, or the steps never advance.
     */
    private void setTreatmentTakenFrequency(Date today, Date beginTreatmentTakenDate, Date keptBefore)
    {
        Calendar calendar = Calendar.getInstance();
        List<TreatmentTaken> treatmentTakens = new ArrayList<>();
        for(TreatmentFrequency frequencyPerDay : frequencyPerDayList)
        {
            // The treatment was inserted before this call, so its id is already set here.
            frequencyPerDay.setTreatmentId(treatment.getId());

            calendar.setTime(beginTreatmentTakenDate);
            calendar.set(Calendar.HOUR_OF_DAY, frequencyPerDay.getHour());
            calendar.set(Calendar.MINUTE, frequencyPerDay.getMin());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // On edit, the doses before now were kept by the delete in saveForm, so generation
            // steps over them, still counting the period from the begin date. For example, weekly
            // from 1 January and edited on 10 March, the next doses fall on 12 and 19 March.
            while(keptBefore != null && calendar.getTime().before(keptBefore))
                calendar.add(Calendar.DATE, Integer.parseInt(treatment.getFrequencyPeriod()));

            while(calendar.getTime().compareTo(treatment.getEndDate()) < 0)
            {
                // Only a new treatment with a past begin date can reach this branch, since edits
                // start at now. Its past doses are stored as already taken.
                if(calendar.getTime().compareTo(today) < 0) {
                    treatmentTakens.add(new TreatmentTaken(null, calendar
                            .getTime(), true, treatment.getId()));
                }
                else
                    treatmentTakens.add(new TreatmentTaken(null, calendar
                        .getTime(), false, treatment.getId()));

                calendar.add(Calendar.DATE, Integer.parseInt(treatment.getFrequencyPeriod()));
            }
        }

        // The times are inserted with their new treatment id, then all the doses in one batch.
        daoSession.getTreatmentFrequencyDao().insertInTx(frequencyPerDayList);
        daoSession.getTreatmentTakenDao().insertInTx(treatmentTakens);
    }


    /**
     * Checks every rule rather than stopping at the first failure, so all bad fields turn red
     * together: an end before the begin, a missing or empty dosage, and an unset period of "0".
     * The times-per-day count is not checked, and a red color clears only when that field is set
     * again.
     */
    private Boolean verifications()
    {
        Boolean ok = true;

        if(treatment.getBeginDate().compareTo(treatment.getEndDate()) > 0)
        {
            endDateButton.setTextColor(Color.RED);
            ok = false;
        }

        if(treatment.getDosage() == null || treatment.getDosage().equals(""))
        {
            dosageButton.setTextColor(Color.RED);
            ok = false;
        }

        if(treatment.getFrequencyPeriod().equals("0"))
        {
            frequencyDayButton.setTextColor(Color.RED);
            ok = false;
        }

        return ok;
    }

    /**
     * Offers periods from every day to every 365 days; the chosen index plus one is stored as the
     * period in days, for example index 6 stores "7". Any choice resets the times to a single 8:00
     * dose, dropping earlier ones, and only the daily choice shows the times-per-day row, reset to
     * one time.
     */
    private void initFrequencyPicker()
    {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this
                , android.R.layout.select_dialog_singlechoice);

        builderSingle.setTitle(R.string.frequency);

        for(int i = 1; i <= 365; ++i)
        {
            if(i == 1)
                arrayAdapter.add(getResources().getString(R.string.every_day));
            else
                arrayAdapter.add(String.format(getResources().getString(R.string
                        .every_days), i));
        }

        builderSingle.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        treatment.setFrequencyPeriod(String.valueOf(which + 1));
                        frequencyDayButton.setText(strName);
                        frequencyDayButton.setTextColor(ContextCompat.getColor(AddTreatmentActivity
                                .this
                                , R.color.colorPrimaryButton));

                        if(which != 0) {
                            frequencyPerDayView.setVisibility(View.GONE);
                            timeRecyclerView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            frequencyPerDayView.setVisibility(View.VISIBLE);
                            frequencyPerDayButton.setText(getResources().getString(R.string
                                    .time_per_day));
                        }


                        setFrequencyPerDayList(1);
                    }
                }).show();
    }

    /**
     * Offers one to five doses a day; the index plus one is the count passed to
     * setFrequencyPerDayList, which replaces any earlier times with its fixed defaults.
     */
    private void initFrequencyPerDayPicker()
    {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this
                , android.R.layout.select_dialog_singlechoice);

        builderSingle.setTitle(R.string.frequency_per_day);

        for(int i = 1; i <= 5; ++i)
        {
            if(i == 1)
                arrayAdapter.add(getResources().getString(R.string.time_per_day));
            else
                arrayAdapter.add(String.format(getResources().getString(R.string
                        .times_per_day), i));
        }

        builderSingle.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String strName = arrayAdapter.getItem(which);
                        frequencyPerDayButton.setText(strName);
                        frequencyPerDayButton.setTextColor(ContextCompat.getColor
                                (AddTreatmentActivity.this
                                        , R.color.colorPrimaryButton));

                        setFrequencyPerDayList(which + 1);
                    }
                }).show();
    }

    /**
     * Replaces the times with fixed defaults for the count and stores the count on the treatment.
     * Counts outside 2 to 5, including 1, fall to the default branch and give one dose at 8:00; 3
     * gives 8:00, 14:00 and 18:00. The grid is then rebuilt to match.
     */
    private void setFrequencyPerDayList(int count)
    {
        treatment.setFrequencyPerDay(String.valueOf(count));
        frequencyPerDayList.clear();

        switch(count) {
            default:
                frequencyPerDayList.add(new TreatmentFrequency(null, 8, 0, null));
                break;
            case 2:
                frequencyPerDayList.add(new TreatmentFrequency(null, 8, 0, null));
                frequencyPerDayList.add(new TreatmentFrequency(null, 18, 0, null));
                break;
            case 3:
                frequencyPerDayList.add(new TreatmentFrequency(null, 8, 0, null));
                frequencyPerDayList.add(new TreatmentFrequency(null, 14, 0, null));
                frequencyPerDayList.add(new TreatmentFrequency(null, 18, 0, null));
                break;
            case 4:
                frequencyPerDayList.add(new TreatmentFrequency(null, 6, 0, null));
                frequencyPerDayList.add(new TreatmentFrequency(null, 12, 0, null));
                frequencyPerDayList.add(new TreatmentFrequency(null, 15, 0, null));
                frequencyPerDayList.add(new TreatmentFrequency(null, 18, 0, null));
                break;
            case 5:
                frequencyPerDayList.add(new TreatmentFrequency(null, 6, 0, null));
                frequencyPerDayList.add(new TreatmentFrequency(null, 10, 0, null));
                frequencyPerDayList.add(new TreatmentFrequency(null, 12, 0, null));
                frequencyPerDayList.add(new TreatmentFrequency(null, 14, 0, null));
                frequencyPerDayList.add(new TreatmentFrequency(null, 18, 0, null));
                break;
        }


        notifyFrequencyPerDayAdapter();
    }

    /**
     * Inflates a test row with no parent, since the caller adds it to medicalTestLayout; state
     * sets whether the row starts expanded, and every holder reports deletes to the shared
     * listener.
     */
    private TestViewHolder newTestViewHolder(TreatmentTest treatmentTest, boolean state)
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_result_listrow_group, null);

        TestViewHolder holder = new TestViewHolder(view, treatmentTest);
        holder.setTestDeleteListener(testDeleteListener);
        holder.setExpandState(state);

        return holder;
    }

    /**
     * Shows the placeholder label only while no tests are listed; called after the initial load,
     * each add and each delete.
     */
    public void checkLabelTestView()
    {
        if(testViewHolderList.size() == 0)
            labelTestView.setVisibility(View.VISIBLE);
        else
            labelTestView.setVisibility(View.GONE);
    }
}
