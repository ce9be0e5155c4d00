/*
 * Shows the saved contacts grouped under a fixed set of specialities, and lets the user filter
 * them, swipe rows, open a dialog of national websites or go add a new contact. onCreate picks the
 * website list and the speciality groups from the build's application ID. It then gives a
 * ContactsListAdapter the shared specialityContactsList and builds the RecyclerView with swipe
 * support. reloadContactList rebuilds that list from the database: it clears the groups, recreates
 * them empty, sorts all stored contacts by name, drops each one into its matching group and resets
 * the adapter. onResume reloads the list and reapplies the current search text, and a non-empty
 * query survives recreation through the saved instance state.
 */
package com.dorviza.main.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SearchView;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.customSwipe.SwipeTouchCallBack;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.contact.adapter.ContactsListAdapter;
import com.dorviza.main.contact.adapter.VerticalSpaceItemDecoration;
import com.dorviza.main.datamodel.Contact;
import com.dorviza.main.datamodel.ContactDao;
import com.dorviza.main.datamodel.DaoSession;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactActivity extends AppCompatActivity {

    RecyclerView contactRecycler;
    /**
     * Labels shown in the website dialog. Position i here belongs to the address at index i of
     * webSiteArrayList, and the dialog depends on that pairing when it opens the chosen site.
     */
    ArrayAdapter<String> webSiteArrayAdapter;
    ArrayList<String> webSiteArrayList;
    DaoSession daoSession;
    ContactDao contactDao;
    SearchView inputContactSearch;
    private ContactsListAdapter contactAdapter;
    /**
     * Called by the adapter and by onResume to switch between the list and the noContact view,
     * depending on whether the adapter has any items.
     */
    private onContactUpdateListener contactUpdateListener;

    /**
     * Callback handed to the adapter through setContactUpdateListener. It is a non-static inner
     * class, so every instance belongs to an instance of this activity.
     */
    public abstract class onContactUpdateListener {
        public abstract void update();
    }

    /**
     * Bundle key under which onSaveInstanceState stores a non-empty search query, and from which
     * restoreSearchView reads it back.
     */
    private String KEY_SEARCH = "SEARCH_VIEW_QUERY";

    @Override
    protected void onStart() {
        super.onStart();

        // Get an Analytics tracker
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        // "&cd" is the Analytics screen-name field, so the screen view sent next is reported under
        // "AddressBook".
        easyTracker.set("&cd", "AddressBook");
        // Send a screen view.
        easyTracker.send(MapBuilder.createAppView().build());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);

        // Lock the orientation to portrait on devices flagged as portrait only
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.contacts);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The website list and the speciality groups both depend on the build's application ID.
        // The groups made here are cleared and rebuilt by the reloadContactList call at the end of
        // onCreate.
        if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            initWebSiteListIBD();
            initSpecialityListIBD();
        } else {
            initWebSiteListRD();
            initSpecialityListRD();
        }
        /*
         * Database instantiation
         */
        daoSession = ((AppDelegate) getApplicationContext()).getSession();
        contactDao = daoSession.getContactDao();
        /*
         * ContactsListAdapter instantiation with specialityContactsList.
         */
        contactAdapter = new ContactsListAdapter(ContactActivity.this, specialityContactsList);
        contactUpdateListener = new onContactUpdateListener() {
            @Override
            public void update() {
                // A count of zero hides the recycler and shows the noContact view. Any other count
                // does the reverse.
                if (contactAdapter.getCount() == 0) {
                    contactRecycler.setVisibility(View.GONE);
                    findViewById(R.id.noContact).setVisibility(View.VISIBLE);
                } else {
                    contactRecycler.setVisibility(View.VISIBLE);
                    findViewById(R.id.noContact).setVisibility(View.GONE);
                }
            }
        };
        contactAdapter.setContactUpdateListener(contactUpdateListener);
        createRecyclerView(contactAdapter, R.id.contactRecycleView);

        inputContactSearch = (SearchView) findViewById(R.id.contact_search);
        inputContactSearch.setFocusable(false);
        inputContactSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to SearchView's default handling.
                // Filtering already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change re-filters the adapter with the whole current text, including the
                // empty string when the field is cleared.
                contactAdapter.getFilter().filter(newText);
                return false;
            }

        });

        findViewById(R.id.national_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webSiteAlertDialog();
            }
        });


        // Clears the groups created just above, builds them again and fills them with the stored
        // contacts.
        reloadContactList();

        // Runs after the list is loaded, so a restored query filters the loaded contacts.
        restoreSearchView(savedInstanceState);
    }

    /**
     * Adds labels and addresses in the same order. The dialog turns a tapped position into an
     * address by index, so both lists must keep the same count and order.
     */
    private void initWebSiteListIBD() {
        webSiteArrayAdapter = new ArrayAdapter<>(ContactActivity.this, android.R.layout.simple_list_item_single_choice);
        webSiteArrayAdapter.add(getString(R.string.crohn_colitis_canada));
        webSiteArrayAdapter.add(getString(R.string.robbie_rainbow));
        webSiteArrayAdapter.add(getString(R.string.canadian_digestive_health_foundation));
        webSiteArrayAdapter.add(getString(R.string.gastrointestinal_society));

        webSiteArrayList = new ArrayList<>();
        webSiteArrayList.add("http://crohnsandcolitis.ca/");
        webSiteArrayList.add("http://robbiesrainbow.ca/");
        webSiteArrayList.add("http://www.cdhf.ca/");
        webSiteArrayList.add("http://www.badgut.org/");

    }

    /**
     * Same pairing as initWebSiteListIBD, but here the addresses also come from string resources.
     */
    private void initWebSiteListRD() {

        webSiteArrayAdapter = new ArrayAdapter<>(ContactActivity.this, android.R.layout.simple_list_item_single_choice);
        webSiteArrayAdapter.add(getString(R.string.canadian_arthritis_patient_alliance));
        webSiteArrayAdapter.add(getString(R.string.arthritis_society));
        webSiteArrayAdapter.add(getString(R.string.canadian_spondylitis_association));
        webSiteArrayAdapter.add(getString(R.string.joint_health));

        webSiteArrayList = new ArrayList<>();
        webSiteArrayList.add(getString(R.string.canadian_arthritis_patient_alliance_website));
        webSiteArrayList.add(getString(R.string.arthritis_society_website));
        webSiteArrayList.add(getString(R.string.canadian_spondylitis_association_website));
        webSiteArrayList.add(getString(R.string.joint_health_website));


    }

    private void webSiteAlertDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(ContactActivity.this);
        builderSingle.setTitle(R.string.national_websites)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builderSingle.setAdapter(webSiteArrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // `which` is the tapped row's position in webSiteArrayAdapter, used directly as
                // the index into webSiteArrayList. ACTION_VIEW lets the system choose an app to
                // open the address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webSiteArrayList.get(which)));
                startActivity(browserIntent);
                dialog.dismiss();
            }
        });
        builderSingle.show();
    }

    /**
     * One entry per speciality: the shown speciality name paired with the contacts filed under it.
     * Groups appear in the order of the add calls in the init methods.
     */
    private List<Pair<String, ArrayList<Contact>>> specialityContactsList = new ArrayList<>();

    /**
     * Each group starts empty, and loadContactList fills it. reloadContactList clears the list
     * before calling this, so groups are not added twice.
     */
    private void initSpecialityListIBD() {
        specialityContactsList.add((Pair.create(getString(R.string.family_physician), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.gastroenterologist), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.ibd_nurse), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.nutritionist), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.other_specialist), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.pharmacy), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.secretary), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.stomotherapist), new ArrayList<Contact>())));
    }

    private void initSpecialityListRD() {
        specialityContactsList.add((Pair.create(getString(R.string.occupational_therapist), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.family_physician), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.nurse), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.other_specialist), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.pharmacy), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.physiotherapist), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.rheumatologist), new ArrayList<Contact>())));
        specialityContactsList.add((Pair.create(getString(R.string.social_worker), new ArrayList<Contact>())));
    }

    /**
     * Matches contacts by the localized name. Tools.getStringIdentifier turns the contact's stored
     * speciality key into a string resource ID, and that text is compared with each group title. A
     * contact goes into each group whose title equals that text, and into none if no title
     * matches.
     */
    private void addContactToList(Contact contact) {
        for (Pair<String, ArrayList<Contact>> pair : specialityContactsList) {
            if (pair.first.equals(getString(Tools.getStringIdentifier(this, contact.getSpeciality())))) {
                pair.second.add(contact);
            }
        }
    }

    public void loadContactList() {
        // Sorts all stored contacts by name, ignoring case, so "adams" comes before "Baker".
        // Contacts are then appended in that order, which leaves every group alphabetical.
        List<Contact> contactList = contactDao.loadAll();
        Collections.sort(contactList, new Comparator<Contact>() {
            @Override
            public int compare(Contact contact, Contact t1) {
                return contact.getName().compareToIgnoreCase(t1.getName());
            }
        });

        for (Contact contact : contactList) {
            addContactToList(contact);
        }
    }

    /**
     * The order matters: clear, recreate the empty groups, fill them, then resetList so the
     * adapter picks up the new contents.
     */
    public void reloadContactList() {
        specialityContactsList.clear();
        if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            initSpecialityListIBD();
        } else {
            initSpecialityListRD();
        }
        loadContactList();
        contactAdapter.resetList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the contacts saved meanwhile, then applies the search again.
        reloadContactList();
        contactAdapter.getFilter().filter(inputContactSearch.getQuery());
        // Called directly so the empty-state view matches the reloaded data.
        contactUpdateListener.update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen with the leave animation. action_add opens
        // ContactInformationActivity with no extras, which that screen treats as adding a new
        // contact.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
                break;
            case R.id.action_add:
                Intent intent = new Intent(ContactActivity.this, ContactInformationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_finish);
                break;
        }
        return false;
    }

    private void createRecyclerView(ContactsListAdapter contactsListAdapter, final int idLayout) {
        // Spacing passed to VerticalSpaceItemDecoration for the gap between rows.
        final int VERTICAL_ITEM_SPACE = 1;

        contactRecycler = (RecyclerView) findViewById(idLayout);
        // use a linear layout manager
        contactRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactRecycler.setAdapter(contactsListAdapter);
        contactRecycler.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));

        // SwipeTouchCallBack is given the adapter so swipe gestures on rows can act on it.
        // Attaching the ItemTouchHelper to the recycler turns those gestures on.
        ItemTouchHelper.Callback callback = new SwipeTouchCallBack(contactsListAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(contactRecycler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty query is saved. After an empty search the key is absent, so
        // restoreSearchView does nothing.
        if (!inputContactSearch.getQuery().toString().equals("")) {
            outState.putString(KEY_SEARCH, inputContactSearch.getQuery().toString());
        }
    }

    private void restoreSearchView(Bundle savedInstanceState) {
        // Checks both the bundle and the key, because a fresh start passes a null bundle.
        if (savedInstanceState != null && savedInstanceState.get(KEY_SEARCH) != null) {
            // setQuery with submit set to true also notifies the query listener. filter is then
            // called directly as well.
            inputContactSearch.setQuery(savedInstanceState.get(KEY_SEARCH).toString(), true);
            contactAdapter.getFilter().filter(savedInstanceState.get(KEY_SEARCH).toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate already ran restoreSearchView with the same bundle, so after recreation the
        // same query is applied twice.
        restoreSearchView(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly so the custom leave animation can follow, as it does for the home
        // button.
        finish();
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
    }
}
