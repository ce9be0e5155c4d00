/*
 * Checks the PIN entry screen against a stored code of 4321. The code is written to the single
 * user row before the activity is built. Each digit appended to the edit field appears on the next
 * of four buttons. The fourth digit triggers the check: a match finishes the activity, and a
 * mismatch clears the field and the buttons.
 */
package com.dorviza.main.pinscreen;

import android.widget.Button;
import android.widget.EditText;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CodePinActivityTest {

    private CodePinActivity activity;
    private EditText field;

    @Before
    public void setUp() {
        AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
        User user = app.getSession().getUserDao().queryBuilder().unique();
        // The PIN must be stored before the activity is built, since the test expects the screen
        // to compare against it.
        user.setPinCode("4321");
        app.getSession().getUserDao().update(user);
        activity = Robolectric.buildActivity(CodePinActivity.class).setup().get();
        field = (EditText) activity.findViewById(R.id.pin_edit);
    }

    private String button(int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void typedDigitsShowOnButtonsAndRightPinFinishes() {
        field.append("4");
        field.append("3");
        field.append("2");
        assertEquals("4", button(R.id.first_pin_code));
        assertEquals("3", button(R.id.second_pin_code));
        assertEquals("2", button(R.id.third_pin_code));
        // The fourth button stays blank until a fourth digit is typed, and only that digit
        // triggers the check.
        assertEquals("", button(R.id.fourth_pin_code));
        assertFalse(activity.isFinishing());
        field.append("1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPinClearsAndStays() {
        field.append("1");
        field.append("1");
        field.append("1");
        field.append("1");
        assertFalse(activity.isFinishing());
        assertEquals("", field.getText().toString());
        assertEquals("", button(R.id.first_pin_code));
        assertEquals("", button(R.id.fourth_pin_code));

        // Pressing back does not finish the screen, so it cannot be left without the right PIN.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
