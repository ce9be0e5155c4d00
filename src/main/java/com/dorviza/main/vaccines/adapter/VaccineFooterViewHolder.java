/*
 * Drives the footer row of the vaccine list, which carries two buttons. The add button opens a
 * text dialog; a trimmed, non-blank name is offered to the list adapter, and only if the adapter
 * accepts it are a new wall entry and vaccine written through the shared DAO session. The other
 * button opens a single-choice list of regional immunization websites and opens the chosen site in
 * a browser; that list is built once in the constructor from string resources. The buttons do
 * nothing until bind installs both click listeners.
 */
package com.dorviza.main.vaccines.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Vaccine;
import com.dorviza.main.datamodel.WallEntry;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class VaccineFooterViewHolder extends RecyclerView.ViewHolder{
    private Button addVaccineButton;
    private Button immunizationButton;
    /**
     * Dialog padding read from integer resources and passed to setPadding unchanged, as raw
     * pixels.
     */
    private int MARGIN_HORIZONTAL;
    private int MARGIN_VERTICAL;
    private DaoSession daoSession;
    /**
     * Keyed by the localized region name; TreeMap keeps the keys sorted, and both the dialog rows
     * and the tap lookup depend on that order.
     */
    TreeMap<String, String> webSiteMap;
    /**
     * Holds only the map's keys, in the map's sorted order, so a row position is also an index
     * into the map's values.
     */
    ArrayAdapter<String> webSiteArrayAdapter;

    public VaccineFooterViewHolder(View itemView) {
        super(itemView);
        MARGIN_HORIZONTAL = itemView.getContext().getResources().getInteger(R.integer.alert_message_textField_margin_horizontal);
        MARGIN_VERTICAL = itemView.getContext().getResources().getInteger(R.integer.alert_message_textField_margin_vertical);

        daoSession = ((AppDelegate)itemView.getContext().getApplicationContext()).getSession();

        addVaccineButton = (Button) itemView.findViewById(R.id.add_vaccine_button);
        immunizationButton = (Button) itemView.findViewById(R.id.immunization_button);

        // Filled once per holder, using the names and websites from the context's resources at
        // construction time.
        initWebSiteList();
    }

    /**
     * Called on each bind; both listeners are replaced each time, so they capture the adapter
     * passed in now.
     */
    public void bind(final VaccinesListAdapter adapter){
        addVaccineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addVaccineAlertDialog(adapter);
            }
        });

        immunizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webSiteAlertDialog();
            }
        });
    }

    private void addVaccineAlertDialog(final VaccinesListAdapter adapter){
        AlertDialog.Builder alert = new AlertDialog.Builder(itemView.getContext());
        // The input is wrapped in a LinearLayout so the padding set below indents it inside the
        // dialog.
        final EditText input = new EditText(itemView.getContext());
        final LinearLayout linearLayout = new LinearLayout(itemView.getContext());

        // Single-line text with the first letter of each sentence capitalized.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(MARGIN_HORIZONTAL, MARGIN_VERTICAL, MARGIN_HORIZONTAL, MARGIN_VERTICAL);

        linearLayout.addView(input);
        alert.setTitle(R.string.new_vaccine);
        alert.setMessage(R.string.enter_vaccine_name);
        alert.setView(linearLayout);

        alert.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Whitespace is trimmed and a blank result adds nothing, but the keyboard is
                // hidden either way.
                String newVaccineString = input.getText().toString().trim();
                if(!newVaccineString.equals(""))
                    addVaccine(newVaccineString, adapter);
                Tools.hideSoftKeyboard(itemView.getContext());
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                Tools.hideSoftKeyboard(itemView.getContext());
            }
        });

        // Dismissal also covers leaving the dialog by back or by tapping outside, which neither
        // button handles, so the keyboard is hidden there as well.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Tools.hideSoftKeyboard(itemView.getContext());
            }
        });

        alert.show();

    }

    /**
     * The vaccine is built with a null id and no wall entry, then offered to the adapter first; if
     * the adapter refuses it, nothing reaches the database. If it is accepted, the wall entry is
     * inserted before the vaccine so the vaccine is already linked to it when it is stored.
     */
    private void addVaccine(String newVaccineString, VaccinesListAdapter adapter){
        Vaccine vaccine = new Vaccine(null, newVaccineString, true, "", new Date(), true, null);
        if(adapter.addVaccine(vaccine)) {
            WallEntry wallEntry = new WallEntry(null, "", new Date(), "Vaccines");
            daoSession.getWallEntryDao().insert(wallEntry);
            vaccine.setWallEntry(wallEntry);
            daoSession.getVaccineDao().insert(vaccine);
        }
    }

    private void initWebSiteList(){
        // A region name that occurred twice would keep only the last website, leaving one fewer
        // row in the dialog.
        webSiteMap = new TreeMap<>();
        webSiteMap.put(itemView.getContext().getString(R.string.alberta),itemView.getContext().getString(R.string.website_alberta));
        webSiteMap.put(itemView.getContext().getString(R.string.british_columbia),itemView.getContext().getString(R.string.website_british_columbia));
        webSiteMap.put(itemView.getContext().getString(R.string.manitoba),itemView.getContext().getString(R.string.website_manitoba));
        webSiteMap.put(itemView.getContext().getString(R.string.new_brunswick),itemView.getContext().getString(R.string.website_new_brunswick));
        webSiteMap.put(itemView.getContext().getString(R.string.newfoundland_labrador),itemView.getContext().getString(R.string.website_newfoundland_labrador));
        webSiteMap.put(itemView.getContext().getString(R.string.northwest_territories),itemView.getContext().getString(R.string.website_northwest_territories));
        webSiteMap.put(itemView.getContext().getString(R.string.nova_scotia),itemView.getContext().getString(R.string.website_nova_scotia));
        webSiteMap.put(itemView.getContext().getString(R.string.nunavut),itemView.getContext().getString(R.string.website_nunavut));
        webSiteMap.put(itemView.getContext().getString(R.string.ontario),itemView.getContext().getString(R.string.website_ontario));
        webSiteMap.put(itemView.getContext().getString(R.string.prince_edward_island),itemView.getContext().getString(R.string.website_prince_edward_island));
        webSiteMap.put(itemView.getContext().getString(R.string.quebec),itemView.getContext().getString(R.string.website_quebec));
        webSiteMap.put(itemView.getContext().getString(R.string.saskatchewan),itemView.getContext().getString(R.string.website_saskatchewan));
        webSiteMap.put(itemView.getContext().getString(R.string.yukon),itemView.getContext().getString(R.string.website_yukon));

        webSiteArrayAdapter = new ArrayAdapter<>(itemView.getContext(),android.R.layout.simple_list_item_single_choice);
        // Entry iteration follows key order; for example, with names sorting as Alberta, British
        // Columbia, Manitoba, those show at positions 0, 1 and 2.
        for(Map.Entry<String, String> entry:webSiteMap.entrySet()){
            webSiteArrayAdapter.add(entry.getKey());
        }

    }

    private void webSiteAlertDialog(){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(itemView.getContext());
        builderSingle.setTitle(R.string.national_websites);
        builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builderSingle.setAdapter(webSiteArrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // values() iterates in the same key order the adapter was filled in, so counting
                // up to which picks the tapped name's site; tapping position 1 in the example
                // above yields British Columbia's website.
                Collection<String> collection = webSiteMap.values();
                int i=0;
                String website="";
                for (String string:collection) {
                    if(i==which)
                        website=string;
                    i++;
                }
                // The website string is parsed as-is and handed to whatever activity can view it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                itemView.getContext().startActivity(browserIntent);
                dialog.dismiss();
            }
        });
        builderSingle.show();

    }
}
