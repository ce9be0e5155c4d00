/*
 * Runs a PIN lock screen. Typing goes into a hidden EditText, and each character is mirrored onto
 * one of four buttons. Once the text reaches four characters, it is compared with the PIN of the
 * stored User. A match hides the keyboard and finishes the activity, and a mismatch clears the
 * entry. The back key is ignored, so finishing depends on entering the matching PIN.
 */
package com.dorviza.main.pinscreen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the PIN screen.
 */
public class CodePinActivity extends AppCompatActivity {

    //region Private Fields
    private DaoSession daoSession;
    /**
     * Holds the real input; the four buttons only display its characters.
     */
    private EditText pinCode;
    private TextWatcherPinCode textWatcherPinCode;
    /**
     * Index i shows the character at position i of pinCode, so the order of the adds below defines
     * the mapping.
     */
    private List<Button> pinButton = new ArrayList<>();
    //endregion

    //region Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.codepin);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Requires the application object to be an AppDelegate, since the cast would fail
        // otherwise.
        daoSession = ((AppDelegate) getApplicationContext()).getSession();

        pinCode = (EditText) findViewById(R.id.pin_edit);
        final Button firstButton = (Button) findViewById(R.id.first_pin_code);
        pinButton.add(firstButton);
        pinButton.add((Button) findViewById(R.id.second_pin_code));
        pinButton.add((Button) findViewById(R.id.third_pin_code));
        pinButton.add((Button) findViewById(R.id.fourth_pin_code));

        textWatcherPinCode = new TextWatcherPinCode();
        pinCode.addTextChangedListener(textWatcherPinCode);
        // Only the first button gets a click listener; tapping it asks the input method to show
        // the soft keyboard for the hidden field.
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(pinCode, InputMethodManager.SHOW_IMPLICIT);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void checkUserPinCode(DaoSession daoSession, List<Button> pinButton, EditText pinCode) {

        // unique() expects at most one User row, and that user's stored PIN is the only one
        // compared.
        User user = daoSession.getUserDao().queryBuilder().unique();
        String pinUser = user.getPinCode();

        // A plain string comparison: stored "1234" matches only typed "1234".
        if (pinUser.equals(pinCode.getText().toString())) {
            // The keyboard is hidden before finishing so it does not stay open over the screen
            // underneath.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            finish();
        } else {
            // Clearing the field calls the watcher again with start 0 and count 0, which blanks
            // only the first button, so all four are cleared here explicitly.
            for (Button b : pinButton) {
                b.setText("");
            }
            pinCode.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        //to do nothing when user press back
    }
    //endregion

    //region Inner Class
    private class TextWatcherPinCode implements TextWatcher {

        public TextWatcherPinCode() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Adding "7" to "12" gives start 2 and count 1, so the third button shows "7". Deleting it
         * gives start 2 and count 0, so the third button is blanked.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count == 1 && start >= 0) { // a digit was added
                String value = String.valueOf(s.charAt(start));
                // Keeps the index inside the four buttons.
                if (start >= 0 && start < 4) {
                    Button pin = pinButton.get(start);
                    pin.setText(value);
                }
            } else if (count == 0 && start >= 0) { // a digit was deleted
                Button pin = pinButton.get(start);
                pin.setText("");
            }
            // The check runs after any change that leaves exactly four characters.
            if (s.length() == 4){
                checkUserPinCode(daoSession, pinButton, pinCode);
            }
        }

        public void afterTextChanged(final Editable s) {
        }
    }
    //endregion
}
