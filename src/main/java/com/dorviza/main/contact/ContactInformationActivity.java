/*
 * Shows one contact, or a form for a new one, and saves it through the session's ContactDao. With
 * a serializable "CONTACT" extra the screen opens in view mode: TextViews show the values, the
 * speciality is locked, and the toolbar's edit item switches to editing. Without the extra a fresh
 * Contact is created, and the button adds it and closes the screen. Fields live in two parallel
 * lists of TextViews and EditTexts, and toggleVisibility flips each pair while copying its text
 * across. The speciality dialog shows localized names, while ressourceList holds the matching
 * resource keys that are stored on the contact.
 */
package com.dorviza.main.contact;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.Contact;
import com.dorviza.main.datamodel.DaoSession;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

public class ContactInformationActivity extends AppCompatActivity {

    private Button addButton;
    private DaoSession daoSession;
    private TextView speciality;

    /**
     * True when the screen opens with an existing contact. It decides the toolbar menu, the title,
     * the button label and visibility, and what happens after saving.
     */
    private boolean isEdit = false;
    /**
     * Either the deserialized contact being viewed or a new empty one. specialityAlertDialog sets
     * its speciality and insertOrReplaceContact sets the rest before saving.
     */
    private Contact contact;
    /**
     * Set only in edit mode, by onCreateOptionsMenu. The save handler shows it again after an
     * edit.
     */
    private MenuItem menuItemEdit;

    /**
     * Parallel to editTextList: index i of both lists is the same field, in the order name, phone,
     * other phone, address, postal code, city, email. fillContactInformation,
     * insertOrReplaceContact and toggleVisibility all depend on these indexes.
     */
    private List<TextView> textViewList = new ArrayList<>();
    private List<EditText> editTextList = new ArrayList<>();
    /**
     * Speciality resource keys, in the same order as the entries of the speciality adapter, so a
     * dialog position maps to the key saved on the contact.
     */
    private List<String> ressourceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_information);

        // Lock the orientation to portrait on devices flagged as portrait only
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Building the adapter also fills ressourceList. Only one of the two builders runs, so the
        // list gets eight keys.
        ArrayAdapter<String> arrayAdapter;

        if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            arrayAdapter = newSpecialityArrayAdapterIBD();
        } else {
            arrayAdapter = newSpecialityArrayAdapterRD();
        }

        daoSession = ((AppDelegate) getApplicationContext()).getSession();
        speciality = (TextView) findViewById(R.id.specialtyText);

        speciality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specialityAlertDialog(arrayAdapter);
            }
        });

        /*
         * Lists containing all visible and editable informations
         */
        textViewList.add((TextView) findViewById(R.id.nameText));
        textViewList.add((TextView) findViewById(R.id.phoneText));
        textViewList.add((TextView) findViewById(R.id.otherPhoneText));
        textViewList.add((TextView) findViewById(R.id.addressText));
        textViewList.add((TextView) findViewById(R.id.postalCodeText));
        textViewList.add((TextView) findViewById(R.id.cityText));
        textViewList.add((TextView) findViewById(R.id.emailText));

        editTextList.add((EditText) findViewById(R.id.nameEdit));
        editTextList.add((EditText) findViewById(R.id.telephoneEdit));
        editTextList.add((EditText) findViewById(R.id.otherTelephoneEdit));
        editTextList.add((EditText) findViewById(R.id.addressEdit));
        editTextList.add((EditText) findViewById(R.id.postalCodeEdit));
        editTextList.add((EditText) findViewById(R.id.cityEdit));
        editTextList.add((EditText) findViewById(R.id.emailEdit));

        EasyTracker easyTracker = EasyTracker.getInstance(ContactInformationActivity.this);

        Bundle bundle = getIntent().getExtras();
        // A contact passed under "CONTACT" opens the screen in view mode: the speciality is
        // locked, each field pair is toggled once, and then the TextViews are filled from the
        // contact.
        if (bundle != null && bundle.containsKey("CONTACT")) {
            isEdit = true;
            contact = (Contact) bundle.getSerializable("CONTACT");
            speciality.setEnabled(false);
            // Whatever this toggle copies into the TextViews is overwritten by
            // fillContactInformation on the next line.
            toggleVisibility();
            fillContactInformation();
            easyTracker.set("&cd", "AddressBook/Contact");
        } else {
            contact = new Contact();
            easyTracker.set("&cd", "AddressBook/Add");
        }

        easyTracker.send(MapBuilder.createAppView().build());

        addButton = (Button) findViewById(R.id.add_contact);
        // In add mode the button is visible with the add label. In view mode it is hidden until
        // edit is chosen, and then it reads save.
        addButton.setText((!isEdit) ? getString(R.string.add_a_contact) : getString(R.string.save));
        addButton.setVisibility((!isEdit) ? View.VISIBLE : View.GONE);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is saved unless verification passes. On failure verification shows its
                // own error dialog.
                if (verification()) {
                    insertOrReplaceContact();

                    Tools.hideSoftKeyboard(ContactInformationActivity.this);

                    // A new contact closes the screen after saving. An edited one goes back to
                    // view mode: speciality locked, button hidden, edit item shown, and the pairs
                    // toggled so the TextViews take the saved text.
                    if (!isEdit) {
                        finish();
                    } else {
                        speciality.setEnabled(false);
                        v.setVisibility(View.GONE);
                        menuItemEdit.setVisible(true);
                        toggleVisibility();
                    }
                }
            }
        });


        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle((!isEdit) ? R.string.add_a_contact : R.string.contacts);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void fillContactInformation() {
        // The stored speciality is a resource key such as "family_physician".
        // Tools.getStringIdentifier turns it into a string ID so the localized name is shown.
        speciality.setText(getString(Tools.getStringIdentifier(ContactInformationActivity.this, contact.getSpeciality())));
        textViewList.get(0).setText(contact.getName());
        textViewList.get(1).setText(contact.getPhoneNumber());
        textViewList.get(2).setText(contact.getOtherPhoneNumber());
        textViewList.get(3).setText(contact.getAddress());
        textViewList.get(4).setText(contact.getPostalCode());
        textViewList.get(5).setText(contact.getTown());
        textViewList.get(6).setText(contact.getEmail());

    }

    private void insertOrReplaceContact() {
        // Reads every field from the EditTexts. In edit mode they hold current values because
        // toggleVisibility copied the TextViews into them when editing began.
        contact.setName(editTextList.get(0).getText().toString());
        contact.setPhoneNumber(editTextList.get(1).getText().toString());
        contact.setOtherPhoneNumber(editTextList.get(2).getText().toString());
        contact.setAddress(editTextList.get(3).getText().toString());
        contact.setPostalCode(editTextList.get(4).getText().toString());
        contact.setTown(editTextList.get(5).getText().toString());
        contact.setEmail(editTextList.get(6).getText().toString());

        // The speciality was already set on the object by the dialog. insertOrReplace then writes
        // the whole contact in one call.
        daoSession.getContactDao().insertOrReplace(contact);
    }

    /**
     * Labels and keys are added in the same order, so position i in the adapter and index i in
     * ressourceList name the same speciality.
     */
    private ArrayAdapter<String> newSpecialityArrayAdapterIBD() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(ContactInformationActivity.this, android.R.layout.simple_list_item_single_choice);

        arrayAdapter.add(getString(R.string.family_physician));
        arrayAdapter.add(getString(R.string.gastroenterologist));
        arrayAdapter.add(getString(R.string.ibd_nurse));
        arrayAdapter.add(getString(R.string.pharmacy));
        arrayAdapter.add(getString(R.string.nutritionist));
        arrayAdapter.add(getString(R.string.other_specialist));
        arrayAdapter.add(getString(R.string.secretary));
        arrayAdapter.add(getString(R.string.stomotherapist));

        ressourceList.add("family_physician");
        ressourceList.add("gastroenterologist");
        ressourceList.add("ibd_nurse");
        ressourceList.add("pharmacy");
        ressourceList.add("nutritionist");
        ressourceList.add("other_specialist");
        ressourceList.add("secretary");
        ressourceList.add("stomotherapist");

        return arrayAdapter;
    }

    /**
     * Same pairing rule as newSpecialityArrayAdapterIBD, with this build's eight specialities.
     */
    private ArrayAdapter<String> newSpecialityArrayAdapterRD() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(ContactInformationActivity.this, android.R.layout.simple_list_item_single_choice);

        arrayAdapter.add(getString(R.string.occupational_therapist));
        arrayAdapter.add(getString(R.string.family_physician));
        arrayAdapter.add(getString(R.string.nurse));
        arrayAdapter.add(getString(R.string.other_specialist));
        arrayAdapter.add(getString(R.string.pharmacy));
        arrayAdapter.add(getString(R.string.physiotherapist));
        arrayAdapter.add(getString(R.string.rheumatologist));
        arrayAdapter.add(getString(R.string.social_worker));

        ressourceList.add("occupational_therapist");
        ressourceList.add("family_physician");
        ressourceList.add("nurse");
        ressourceList.add("other_specialist");
        ressourceList.add("pharmacy");
        ressourceList.add("physiotherapist");
        ressourceList.add("rheumatologist");
        ressourceList.add("social_worker");

        return arrayAdapter;
    }

    private void specialityAlertDialog(final ArrayAdapter<String> arrayAdapter) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(R.string.specialty)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shows the chosen label and stores the key at the same position. The contact
                // keeps the fixed key while the screen shows the localized text.
                speciality.setText(arrayAdapter.getItem(which));
                contact.setSpeciality(ressourceList.get(which));
                dialog.dismiss();
            }
        });
        builderSingle.show();
    }

    /**
     * Flips each field pair. If the EditText is hidden, it is shown and the TextView's text is
     * copied into it. Otherwise the EditText is hidden and its text is copied back to the shown
     * TextView.
     */
    private void toggleVisibility() {

        for (int i = 0; i < editTextList.size(); i++) {
            EditText editText = editTextList.get(i);
            TextView textView = textViewList.get(i);
            if (editText.getVisibility() == View.GONE) {
                editText.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);

                editText.setText(textView.getText());
            } else {
                editText.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(editText.getText());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu is inflated only for an existing contact, so menuItemEdit stays null in
        // add mode.
        if (isEdit) {
            getMenuInflater().inflate(R.menu.contact_information_toolbar, menu);
            menuItemEdit = menu.findItem(R.id.action_edit_done);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                // Enters edit mode: unlocks the speciality, shows the save button, hides this item
                // and toggles the pairs so the EditTexts hold the current values.
                case R.id.action_edit_done:
                    speciality.setEnabled(true);
                    addButton.setVisibility(View.VISIBLE);
                    item.setVisible(false);
                    toggleVisibility();
                    break;
                case android.R.id.home:
                    finish();
                    overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
                    // Hides the soft keyboard after closing, in case a field was being edited.
                    Tools.hideSoftKeyboard(this);
                    break;
            }
        }
        return false;
    }

    /**
     * Only the speciality and the name are required. Speciality counts as unset while its text
     * still equals R.string.select. Name must hold more than whitespace.
     */
    private boolean verification() {
        boolean verify = true;

        // The speciality is checked first, so if both fields are missing only the speciality error
        // is shown.
        if (speciality.getText().equals(getString(R.string.select))) {
            Tools.simpleAlertBox(this,R.string.error,R.string.speciality_field_empty);
            verify = false;
        } else if (editTextList.get(0).getText().toString().trim().equals("")) {
            Tools.simpleAlertBox(this,R.string.error,R.string.name_field_empty);
            verify = false;
        }

        return verify;
    }

}
