/*
 * Settings screen that reads and writes the User returned by the UserDao query, or a new
 * User(null) when the query finds none. Every control starts from that User's values and saves
 * each change straight back through the DAO. Four tappable text settings share one path: height
 * unit, weight unit, PDF format and language. The view's index in allSettingsText selects its
 * choices in getList, and saveUpdateUser stores the chosen position. A language choice also
 * switches the app locale and returns to MenuActivity. The PIN code is defined, changed or removed
 * through three similar dialogs, and onCreate must fill the choice lists before setUserSettings
 * reads them.
 */
package com.dorviza.main.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.menu.MenuActivity;
import com.dorviza.main.terms.TermsActivity;
import com.dorviza.main.tutorial.TutorialsActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Frontend corresponding to the user setting
 * The following functionalities are present:
 *  - To define/modify/remove the access pin code
 *  - To set the notification
 *  - To select the units different entities
 *  - To open the tutorial
 *  - To show the term and condition
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Taken from AppDelegate in onCreate and used for every read and write of the User.
     */
    private DaoSession daoSession;
    private Switch enableNotifications;
    /**
     * definePinCode shows either the define or the edit label, depending on whether a PIN exists.
     * The other four views show the current choice of their setting.
     */
    private TextView definePinCode, unitHeight, unitWeight, pdfFormat, language;
    /**
     * Visible only while a PIN is stored, so removePinCode can assume getPinCode is non-null.
     */
    private LinearLayout removePinCode;
    private User user;

    /**
     * These lists are replaced in onCreate with localized two-entry lists. In each one, the list
     * index is the integer stored in User.
     */
    private List<String> pdfFormats = new ArrayList<>();
    private List<String> languages = new ArrayList<>();
    private List<String> unitWeights = new ArrayList<>();
    private List<String> unitHeights = new ArrayList<>();

    /**
     * The order of this list fixes the settingIndex numbering shared by changeValue, getList and
     * saveUpdateUser: 0 is height, 1 is weight, 2 is PDF format and 3 is language.
     */
    private List<TextView> allSettingsText = new ArrayList<>();

    /**
     * Padding around the dialog input fields, read from integer resources in onCreate before any
     * dialog can open.
     */
    private int MARGIN_HORIZONTAL;
    private int MARGIN_VERTICAL;

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen view named Settings to Google Analytics each time the activity starts.
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Settings");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // The resource value can differ by device configuration, so only configurations that set
        // it lock the screen to portrait.
        if (getResources().getBoolean(R.bool.portrait_only) ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.tools);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        daoSession = ((AppDelegate)getApplicationContext()).getSession();
        // Expects at most one User row. When there is none, a User with a null id is used so the
        // screen still has an object to read and update.
        user = daoSession.getUserDao().queryBuilder().unique();
        if (user == null) {
            user = new User(null);
        }

        // The order of entries must match the stored integers. For example, languages index 1 is
        // French, which changeValue turns into the fr locale.
        pdfFormats = Arrays.asList(getString(R.string.a_four),getString(R.string.us_letter));
        languages = Arrays.asList(getString(R.string.english),getString(R.string.french));
        unitHeights = Arrays.asList(getString(R.string.cm),getString(R.string.inches));
        unitWeights = Arrays.asList(getString(R.string.kg),getString(R.string.lb));


        enableNotifications = (Switch) findViewById(R.id.switch_notification_settings);
        definePinCode = (TextView) findViewById(R.id.define_pin_code);
        unitWeight = (TextView) findViewById(R.id.weight_settings);
        unitHeight = (TextView) findViewById(R.id.height_settings);
        pdfFormat = (TextView) findViewById(R.id.pdf_format_settings);
        language = (TextView) findViewById(R.id.language_settings);
        removePinCode = (LinearLayout) findViewById(R.id.remove_pin_code);

        // The order of these adds defines settingIndex, as described at allSettingsText.
        allSettingsText.add(unitHeight);
        allSettingsText.add(unitWeight);
        allSettingsText.add(pdfFormat);
        allSettingsText.add(language);

        MARGIN_HORIZONTAL = getResources().getInteger(R.integer.alert_message_textField_margin_horizontal);
        MARGIN_VERTICAL = getResources().getInteger(R.integer.alert_message_textField_margin_vertical);

        // Each view gets its list index as its id, and a listener that passes that same index. So
        // tapping the height view calls changeValue with 0.
        int position = 0;
        for (TextView textView: allSettingsText) {
            textView.setId(position);
            final int finalPosition = position;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeValue((TextView)v, finalPosition);
                }
            });
            position++;
        }

        findViewById(R.id.open_tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, TutorialsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.terms_and_conditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, TermsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.define_pin_code_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null PIN means none is defined yet. The check runs at click time, so it
                // follows changes made by the dialogs.
                if (user.getPinCode() == null) {
                    defineNewPinCode();
                } else {
                    changePinCode();
                }
            }
        });

        // The starting label and remove-row visibility follow the stored PIN. The PIN dialogs
        // update both later.
        if (user.getPinCode() != null) {
            definePinCode.setText(getString(R.string.edit_pin_code));
            removePinCode.setVisibility(View.VISIBLE);
        } else {
            removePinCode.setVisibility(View.GONE);
        }
        removePinCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePinCode();
            }
        });

        // Each toggle is saved at once. This listener is attached before setUserSettings calls
        // setChecked, so a stored value that differs from the switch's starting state also fires
        // it and saves.
        enableNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.setNotifications(isChecked);
                daoSession.getUserDao().update(user);
            }
        });

        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version) + " " + BuildConfig.VERSION_NAME);
        // Runs last because it needs both the filled choice lists and the looked-up views.
        setUserSettings();
    }

    /**
     * To define a new pin code for the app to protect the access to it.
     */
    private void defineNewPinCode() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        LinearLayout linearLayout = new LinearLayout(this);
        // A numeric keypad with masked input. This limits what the keyboard offers, but the length
        // is still checked on OK.
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER |
                android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(MARGIN_HORIZONTAL,MARGIN_VERTICAL,MARGIN_HORIZONTAL,MARGIN_VERTICAL);
        linearLayout.addView(input);

        alert.setTitle(R.string.define_pin_code)
                .setView(linearLayout)
                .setMessage(R.string.define_pin_code_description)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String pinCode = input.getText().toString().trim();
                        int title;
                        int message;
                        // Only a PIN of exactly four characters after trimming is saved. For
                        // example, 12345 or an empty entry shows the error box and leaves the User
                        // unchanged.
                        if(!pinCode.equals("") && pinCode.length() == 4) {
                            // The label and remove row are switched to the "PIN exists" state, so
                            // the screen matches the stored User without being rebuilt.
                            definePinCode.setText(getString(R.string.edit_pin_code));
                            removePinCode.setVisibility(View.VISIBLE);
                            user.setPinCode(pinCode);
                            daoSession.getUserDao().update(user);
                            daoSession.clear();

                            title = R.string.pin_code_defined;
                            message = R.string.pin_code_defined_description;
                        } else {
                            title = R.string.pin_code_error;
                            message = R.string.pin_code_error_description;
                        }
                        // The keyboard is hidden before the result box opens. The dismiss listener
                        // hides it again for closes that skip both buttons.
                        Tools.hideSoftKeyboard(SettingsActivity.this);
                        dialog.dismiss();
                        Tools.simpleAlertBox(SettingsActivity.this, title, message);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            Tools.hideSoftKeyboard(SettingsActivity.this);
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Runs on every close, including back and touches outside the dialog,
                            // where neither button listener runs.
                            Tools.hideSoftKeyboard(SettingsActivity.this);
                        }
                    })

                .show();
    }

    /**
     * To remove the pin code.
     */
    private void removePinCode() {
        // Same dialog layout as defineNewPinCode. Here the single field must repeat the stored
        // PIN.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        LinearLayout linearLayout = new LinearLayout(this);
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER |
                android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.setPadding(MARGIN_HORIZONTAL,MARGIN_VERTICAL,MARGIN_HORIZONTAL,MARGIN_VERTICAL);
        linearLayout.addView(input);

        alert.setTitle(R.string.remove_pin_code)
                .setView(linearLayout)
                .setMessage(R.string.remove_pin_code_description)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String pinCode = input.getText().toString().trim();
                        int title;
                        int message;
                        // The stored PIN must equal the trimmed entry exactly. A wrong entry shows
                        // the wrong-PIN box and keeps the PIN.
                        if(user.getPinCode().equals(pinCode)) {
                            definePinCode.setText(getString(R.string.define_pin_code));
                            removePinCode.setVisibility(View.GONE);
                            // Setting the PIN to null sends the next tap on the define row to
                            // defineNewPinCode again.
                            user.setPinCode(null);
                            daoSession.getUserDao().update(user);

                            title = R.string.pin_code_removed;
                            message = R.string.pin_code_removed_description;
                        } else {
                            title = R.string.wrong_previous_pin_code;
                            message = R.string.wrong_previous_pin_code_description;
                        }
                        Tools.hideSoftKeyboard(SettingsActivity.this);
                        dialog.dismiss();
                        Tools.simpleAlertBox(SettingsActivity.this, title, message);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                Tools.hideSoftKeyboard(SettingsActivity.this);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Tools.hideSoftKeyboard(SettingsActivity.this);
            }
        })

                .show();
    }

    /**
     * Allow to redefine the pin code, alert will ask the previous pin code and update the pin to
     * the new one.
     */
    private void changePinCode() {
        // Two stacked fields: the current PIN, then the new one. Both must pass before anything is
        // saved.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText oldPin = new EditText(this);
        final EditText newPin = new EditText(this);
        LinearLayout linearLayout = new LinearLayout(this);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        oldPin.setInputType(android.text.InputType.TYPE_CLASS_NUMBER |
                android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        newPin.setInputType(android.text.InputType.TYPE_CLASS_NUMBER |
                android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        oldPin.setHint(R.string.old_pin_code);
        newPin.setHint(R.string.new_pin_code);
        linearLayout.addView(oldPin);
        linearLayout.addView(newPin);

        linearLayout.setPadding(MARGIN_HORIZONTAL,MARGIN_VERTICAL,MARGIN_HORIZONTAL,MARGIN_VERTICAL);

        alert.setTitle(R.string.change_pin_code)
                .setMessage(R.string.change_pin_code_description)
                .setView(linearLayout)
                .setPositiveButton(R.string.define, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String oldPinString = oldPin.getText().toString().trim();
                        String newPinString = newPin.getText().toString().trim();
                        int title;
                        int message;

                        // Both conditions must hold. For example, a correct old PIN with a new
                        // value of 123 shows the error box and keeps the old PIN, and the labels
                        // stay unchanged because a PIN still exists.
                        if(user.getPinCode().equals(oldPinString) && newPinString.length() == 4) {
                            user.setPinCode(newPinString);
                            daoSession.getUserDao().update(user);

                            title = R.string.pin_code_updated;
                            message = R.string.pin_code_updated_description;
                        } else {
                            title = R.string.pin_code_error;
                            message = R.string.pin_code_error_description;
                        }
                        Tools.hideSoftKeyboard(SettingsActivity.this);
                        dialog.dismiss();
                        Tools.simpleAlertBox(SettingsActivity.this, title, message);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                Tools.hideSoftKeyboard(SettingsActivity.this);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Tools.hideSoftKeyboard(SettingsActivity.this);
            }
        })

                .show();
    }

    /**
     * Allow to change the value.
     * @param view
     * @param settingIndex
     */
    private void changeValue(final TextView view, final int settingIndex) {
        // Null for any settingIndex other than 0 to 3, in which case no dialog opens.
        final String[] listSettings = getList(settingIndex);
        if (listSettings != null) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                    this,
                    android.R.layout.simple_list_item_single_choice);

            // The adapter holds the entries of listSettings in the same order, so a tapped
            // position indexes straight back into the array.
            for (String setting : listSettings) {
                arrayAdapter.add(setting);
            }

            AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            builderSingle.setTitle(R.string.enter_value)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
            });
            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            // position comes from the adapter, which holds exactly the entries of
                            // listSettings.
                            if (position < listSettings.length) {
                                view.setText(listSettings[position]);
                                saveUpdateUser(position, settingIndex);
                            }
                            // For language (index 3), the app resources are switched to fr for
                            // position 1 and to en otherwise. This screen then closes and
                            // MenuActivity is started with CLEAR_TOP and NEW_TASK, which clears
                            // the activities above it in the task.
                            if (settingIndex==3) {
                                Resources res = getResources();
                                DisplayMetrics dm = res.getDisplayMetrics();
                                Configuration conf = res.getConfiguration();
                                conf.locale = new Locale(position == 1 ? "fr" : "en");
                                res.updateConfiguration(conf, dm);
                                finish();

                                Intent intent = new Intent(SettingsActivity.this, MenuActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Save/update the user into the database according to the list of items that are saved in memory.
     * @param position
     * @param settingIndex
     */
    private void saveUpdateUser(int position, int settingIndex) {
        // settingIndex uses the same numbering as allSettingsText, and position is the index
        // within that setting's list.
        switch (settingIndex) {
            // Each case stores the position into the User field of the matching setting. For
            // example, settingIndex 1 with position 1 stores weight unit 1, the lb entry.
            case 0:
                user.setHeightUnit(position);
                break;
            case 1:
                user.setWeightUnit(position);
                break;
            case 2:
                user.setPdfFormat(position);
                break;
            case 3:
                user.setLanguage(position);
                // Also copied to the static Tools.languageId so code outside this screen can read
                // the current language without a query.
                Tools.languageId = position;
                break;
            default:
                break;
        }
        // The whole User row is written after each single change, for every settingIndex,
        // including unknown ones.
        daoSession.getUserDao().update(user);
    }

    /**
     * Maps a settingIndex to a new array built from its choice list, or returns null for an index
     * it does not know.
     */
    private String[] getList(int settingIndex) {
        String[] choices = null;
        switch (settingIndex) {
            case 0:
                choices = unitHeights.toArray(new String[0]);
                break;
            case 1:
                choices = unitWeights.toArray(new String[0]);
                break;
            case 2:
                choices = pdfFormats.toArray(new String[0]);
                break;
            case 3:
                choices = languages.toArray(new String[0]);
                break;
            default:
                break;
        }
        return choices;
    }

    /**
     * Set the Switch and textview acc.
     */
    private void setUserSettings() {
        // Each stored integer is used directly as a list index, so it must be 0 or 1 for these
        // two-entry lists.
        unitHeight.setText(unitHeights.get(user.getHeightUnit()));
        unitWeight.setText(unitWeights.get(user.getWeightUnit()));
        language.setText(languages.get(user.getLanguage()));
        pdfFormat.setText(pdfFormats.get(user.getPdfFormat()));
        enableNotifications.setChecked(user.getNotifications());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the gamification action to the toolbar beside the home button set up in onCreate.
        getMenuInflater().inflate(R.menu.gamification_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // Home closes this screen with the same leave animation as the back key.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
                break;
            case R.id.action_gamification:
                // Opens the gamification screen on top of this one, which stays in the back stack.
                Intent intent = new Intent(this, GamificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_pop_enter_start, R.anim.animation_pop_enter_finish);
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Matches the toolbar home button, so both ways out use the same leave animation.
        finish();
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
    }
}
