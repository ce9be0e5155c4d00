/*
 * Lets the user pick a treatment name from a locally stored catalogue and passes the choice to
 * AddTreatmentActivity. onCreate fills the catalogue table with build-specific defaults when it is
 * empty, loads every row into treatmentList, sorts it by displayed name and binds it to the list
 * adapter. Tapping a row opens AddTreatmentActivity, first showing a caution dialog for the
 * biologic and immunomodulator families. The add-other button opens a text dialog whose entry is
 * stored with no family and merged into the sorted list. The Wall extra from the caller is
 * forwarded so that later screens show the same up icon.
 */
package com.dorviza.main.treatments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.TreatmentList;
import com.dorviza.main.datamodel.TreatmentListDao;
import com.dorviza.main.gamification.GamificationActivity;
import com.dorviza.main.treatments.adapter.SelectTreatmentListViewAdapter;
import com.dorviza.main.treatments.addtreatment.AddTreatmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Add a treatment to your list of treatments
 *
 */
public class SelectTreatmentActivity extends AppCompatActivity {

	/* The adapter associated with the ListView */
	private SelectTreatmentListViewAdapter adapter;

	/* The list of treatments */
	private List<TreatmentList> treatmentList;

	/* Les marges autour des champs texte (en fonctions des définitions) */
	private int MARGIN_HORIZONTAL;
	/**
	 * Set in onCreate from an integer resource and used with MARGIN_HORIZONTAL as padding, in
	 * pixels, around the text field of the add-other dialog.
	 */
	private int MARGIN_VERTICAL;

	/* Link to the database */
	private DaoSession daoSession;

	@Override
	public void onStart() {
		super.onStart();
		// Sends a Google Analytics screen view each time the activity becomes visible, with "&cd"
		// setting the reported screen name.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Treatments/SelectName");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_treatment);

		/*
		 * Elements
		 */
		ListView listView = (ListView) findViewById(R.id.listview_select_treatment);
		Button addOtherMedicationButton = (Button) findViewById(R.id.add_other_medication);

		/*
		 * Lock screen orientation
		 */
		if (getResources().getBoolean(R.bool.portrait_only)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		/*
		 *	Actionbar
		 */
		assert getSupportActionBar() != null;
		getSupportActionBar().setTitle(R.string.treatments);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		/*
		 * Récupération des marges (en fonctions des px_densité (ldpi, mdpi, hdpi...)
		 */
		MARGIN_HORIZONTAL = getResources().getInteger(R.integer.alert_message_textField_margin_horizontal);
		// Both margins come from integer resources that can differ per density qualifier, and they
		// must be set before the add-other dialog is first built.
		MARGIN_VERTICAL = getResources().getInteger(R.integer.alert_message_textField_margin_vertical);


        /*
		 * Link to database
		 */
		daoSession = ((AppDelegate) getApplicationContext()).getSession();

		/*
		 * Ajout de la liste des dispositifs au départ
		 */
        TreatmentListDao treatmentBDD = daoSession.getTreatmentListDao();
        // Seeds the catalogue only when the table has no rows, so the defaults are inserted on
        // first use and rows typed in later are kept alongside them. Seeding must finish before
        // the query below, or the first list shown would be empty.
        if(treatmentBDD.count() == 0){
            addDefaultTreatment();
        }
		// Seeded and user-added rows are loaded together and then sorted in place, so
		// treatmentList.get(position) in the click handler follows the sorted order.
		treatmentList = treatmentBDD.queryBuilder().list();


		// Init
		sortAlphabetically();



        /*
		 * Bouton pour ajouter un treatment autre non présent dans la liste
		 */
		addOtherMedicationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addOtherMedicationAlertDialog();
			}
		});


        /*
		 * Connect the adapter
		 */
		adapter = new SelectTreatmentListViewAdapter(this, treatmentList);
		listView.setAdapter(adapter);



        /*
		 * Clic on item
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final TreatmentList treatment = treatmentList.get(position);

				// Families are compared as stored keys. A null family marks a typed-in name and
				// skips the caution dialog, and so does every family other than these two.
				if(treatment.getFamily() != null && (treatment.getFamily().equals("medication_class_biologic") || treatment.getFamily().equals("medication_class_immunomodulators"))){

					// The caution dialog only gates navigation: OK continues to
					// displayAddTreatment with the same row, and Cancel leaves the user on this
					// screen.
					new AlertDialog.Builder(SelectTreatmentActivity.this)
							.setTitle(R.string.caution)
							.setMessage(getResources().getString(R.string.biologic_alert))
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									displayAddTreatment(treatment);
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}
				else{
					displayAddTreatment(treatment);
				}
			}
		});
	}


	/**
	 * Show a dialog to add a treatment to the list
	 *
	 */
	private void addOtherMedicationAlertDialog(){

        /*
		 * Set the components
		 */
        // Création d'une AlertDialog
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // We add an edittext in the alertdialog
		final EditText input = new EditText(this);
		// The EditText is wrapped in a vertical LinearLayout so that the resource margins can be
		// applied as padding around it.
		LinearLayout linearLayout = new LinearLayout(this);
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(MARGIN_HORIZONTAL, MARGIN_VERTICAL, MARGIN_HORIZONTAL, MARGIN_VERTICAL);
		linearLayout.addView(input);
		alert.setTitle(R.string.name_of_treatment);
		alert.setView(linearLayout);


        /*
		 * Button configuration
		 */
		/* Add button listener */
		alert.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Input that is empty or only whitespace trims to "" and adds nothing. Other input
				// is trimmed, so "  Zinc " is stored as "Zinc", and it is saved with a null family
				// so the sort and the item click treat it as literal text rather than as a
				// resource key.
				String treatmentName = input.getText().toString().trim();
				if(!treatmentName.equals("")) addTreatment(null, treatmentName);
				Tools.hideSoftKeyboard(SelectTreatmentActivity.this);
			}
		});

		/* Cancel button listener */
		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						Tools.hideSoftKeyboard(SelectTreatmentActivity.this);
					}
				});


		/* Hide keyboard on dialog hide */
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			// The keyboard is hidden from both buttons and again on dismiss, so it closes
			// whichever way the dialog ends.
			@Override
			public void onDismiss(DialogInterface dialog) {
				Tools.hideSoftKeyboard(SelectTreatmentActivity.this);
			}
		});


        /* Show dialog */
		alert.show();
	}
	
	

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        /*
		 * Inflate the menu; this adds items to the action bar if it is present
		 */
		getMenuInflater().inflate(R.menu.gamification_toolbar, menu);
		
		return true;
	}
	
	 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Both handled items act and then return false, as unhandled ones do. Home finishes with
		// the same leave animation as onBackPressed, and the gamification item opens
		// GamificationActivity on top of this screen.
		switch (item.getItemId()) {
		// Gestion du bouton Back de l'ActionBar
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
			break;

		case R.id.action_gamification:
			Intent intent = new Intent(this, GamificationActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_pop_enter_start, R.anim.animation_pop_enter_finish);
			break;

		}
		return false;
	}



    /**
	 * Add the default treatment
	 */
    private void addDefaultTreatment(){

        // A TreeMap iterates in ascending key order, so the defaults are inserted in that order.
        // The order shown on screen still comes from sortAlphabetically on the resolved names.
        Map<String, String > defaultTreatment = new TreeMap<>();

        // The build's application ID selects one of two catalogues: 15 entries when it matches
        // this ID, otherwise 23. Each key is a string resource name, and each value is the family
        // key checked by the click handler.
        if(BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")){
            defaultTreatment.put("treatment_sulfisalazine", "medication_class_aminosalicylates");
            defaultTreatment.put("treatment_5_aminosalicylique_acid", "medication_class_aminosalicylates");

            defaultTreatment.put("treatment_6_mercaptopurine", "medication_class_immunomodulators");
            defaultTreatment.put("treatment_azathioprine", "medication_class_immunomodulators");
            defaultTreatment.put("treatment_methotrexate", "medication_class_immunomodulators");
            defaultTreatment.put("treatment_cyclosporin", "medication_class_immunomodulators");

            defaultTreatment.put("treatment_ciprofloxacin", "medication_class_antibiotics");
            defaultTreatment.put("treatment_metronidazole", "medication_class_antibiotics");

            defaultTreatment.put("treatment_prednisone", "medication_class_corticosteroids");
            defaultTreatment.put("treatment_methylprednisone", "medication_class_corticosteroids");
            defaultTreatment.put("treatment_budesonide", "medication_class_corticosteroids");

            defaultTreatment.put("treatment_adalimumab", "medication_class_biologic");
            defaultTreatment.put("treatment_infliximab", "medication_class_biologic");
            defaultTreatment.put("treatment_golimumab", "medication_class_biologic");

            defaultTreatment.put("treatment_vedolizumab", "medication_class_biologic");
        }
        else{
            defaultTreatment.put("treatment_celecoxib", "medication_class_nsaids");
            defaultTreatment.put("treatment_diclofenac", "medication_class_nsaids");
            defaultTreatment.put("treatment_ibuprofen", "medication_class_nsaids");
            defaultTreatment.put("treatment_indomethacin", "medication_class_nsaids");
            defaultTreatment.put("treatment_naproxen", "medication_class_nsaids");
            defaultTreatment.put("treatment_piroxicam", "medication_class_nsaids");

            defaultTreatment.put("treatment_azathioprine", "medication_class_dmards");
            defaultTreatment.put("treatment_gold_salts", "medication_class_dmards");
            defaultTreatment.put("treatment_hydroxychloroquine", "medication_class_dmards");
            defaultTreatment.put("treatment_leflunomide", "medication_class_dmards");
            defaultTreatment.put("treatment_methotrexate", "medication_class_dmards");
            defaultTreatment.put("treatment_prednisone", "medication_class_dmards");
            defaultTreatment.put("treatment_sulfasalazine", "medication_class_dmards");

            defaultTreatment.put("treatment_abatacept", "medication_class_biologic");
            defaultTreatment.put("treatment_adalimumab", "medication_class_biologic");
            defaultTreatment.put("treatment_anakinra", "medication_class_biologic");
            defaultTreatment.put("treatment_certolizumab", "medication_class_biologic");
            defaultTreatment.put("treatment_etanercept", "medication_class_biologic");
            defaultTreatment.put("treatment_golimumab", "medication_class_biologic");
            defaultTreatment.put("treatment_infliximab", "medication_class_biologic");
            defaultTreatment.put("treatment_rituximab", "medication_class_biologic");
            defaultTreatment.put("treatment_tocilizumab", "medication_class_biologic");

            defaultTreatment.put("treatment_tofacitinib", "medication_class_dmards");
        }


        // Each entry is inserted as its own row, with the name taken from the key and the family
        // from the value. Nothing is added to treatmentList here, because the query in onCreate
        // reads the rows afterwards.
        for (Map.Entry<String, String> entry : defaultTreatment.entrySet()) {
            String treatmentName = entry.getKey();
            String treatmentFamily = entry.getValue();
            TreatmentList treatment = new TreatmentList(null, treatmentFamily, treatmentName);
            daoSession.getTreatmentListDao().insert(treatment);
        }
    }


	/**
	 * Add the treatment to the list
	 *
	 * @param treatmentFamily	The treatment family
	 * @param treatmentName		The treatment name
     */
    private void addTreatment(String treatmentFamily, String treatmentName){

		// The row is inserted into the database and appended to the in-memory list, so the screen
		// shows it without reloading the table.
		TreatmentList treatment = new TreatmentList(null, treatmentFamily, treatmentName);
		daoSession.getTreatmentListDao().insert(treatment);
		adapter.treatmentList.add(treatment);

		// Sorting again before the notify puts the new name in its place. For example, with typed
		// names "Zinc" and "fer" already listed, adding "Aspirin" gives Aspirin, fer, Zinc,
		// because case is ignored.
		sortAlphabetically();

		adapter.notifyDataSetChanged();
    }


    /**
	 * Sort alphabetically
	 *
 	 */
    private void sortAlphabetically(){

        if(treatmentList.size() > 0){
            Collections.sort(treatmentList, new Comparator<TreatmentList>() {
                @Override
                public int compare(TreatmentList treatment, TreatmentList treatment2) {

					String treatmentName;
					String treatmentName2;

					// A null family means a typed name, which is compared as entered. Any other
					// row holds a string resource name that is resolved to its localised text, so
					// the order matches what the list displays.
					if(treatment.getFamily() == null) treatmentName = treatment.getName();
					else treatmentName = getString(Tools.getStringIdentifier(SelectTreatmentActivity.this, treatment.getName()));

					if(treatment2.getFamily() == null) treatmentName2 = treatment2.getName();
					else treatmentName2 = getString(Tools.getStringIdentifier(SelectTreatmentActivity.this, treatment2.getName()));

					// A French-locale Collator at PRIMARY strength compares base letters only and
					// ignores case and accents. "Élan" and "elan" compare equal, and "éa" sorts
					// before "f" instead of after "z" as plain String ordering would place it.
					Collator collator = Collator.getInstance(Locale.FRANCE);
					// We ignore case
					collator.setStrength(Collator.PRIMARY);

					return collator.compare(treatmentName, treatmentName2);
                }
            });
        }
    }


    /**
     * Go to the add treatment activity
     *
     * @param treatment the add treatment
     */
    private void displayAddTreatment(TreatmentList treatment){

        Intent intent = new Intent(SelectTreatmentActivity.this, AddTreatmentActivity.class);

        /*
         * Set extras to the activity
         */
        Bundle extras = new Bundle();
        // Name and family are passed unchanged, so AddTreatmentActivity receives either a resource
        // key with its family or a typed name with a null family.
        extras.putString("treatmentName", treatment.getName());
        extras.putString("treatmentFamily", treatment.getFamily());

        // For return button in gamification
        if(getIntent() != null && getIntent().getExtras() != null){
            // Wall is forwarded only when this activity was started with extras. If those extras
            // lack Wall, R.drawable.icon_menu is sent instead.
            extras.putInt("Wall", getIntent().getExtras().getInt("Wall", R.drawable.icon_menu));
        }

        intent.putExtras(extras);
        startActivity(intent);

        overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_finish);
    }


    /**
	 * onBackpressed
	 */
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_finish);
	}
}
