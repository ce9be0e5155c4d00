/*
 * Fills one row of the medical conditions list with the condition title and the relative it
 * concerns, and lets the user pick another relative from a dialog. bind records which
 * ProfileMedicalGenetic the row shows and sets both labels. A tap on the relative label opens a
 * single-choice list built once per holder. Choosing an entry stores its index on the record and
 * saves it through the DAO session taken from AppDelegate when the holder is created. Holders are
 * reused by the RecyclerView, so the dialog acts on whichever record was bound last.
 */
package com.dorviza.main.profile.userinformation.medicalconditionadapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.ProfileMedicalGenetic;

public class MedicalConditionViewHolder extends RecyclerView.ViewHolder {
    private DaoSession daoSession;
    /**
     * The record currently shown. It is null until the first bind, and in that case a choice only
     * changes the label.
     */
    private ProfileMedicalGenetic profile;
    /**
     * Fixed list of relatives. The index of each entry is the value stored as the record's
     * relative.
     */
    private ArrayAdapter<String> relativeAdapter;
    private TextView title;
    private TextView addRelative;

    public MedicalConditionViewHolder(View itemView) {
        super(itemView);
        daoSession = ((AppDelegate)itemView.getContext().getApplicationContext()).getSession();

        title = (TextView) itemView.findViewById(R.id.medical_condition_title);
        addRelative = (TextView) itemView.findViewById(R.id.add_relative);

        addRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRelativeAlertDialog();
            }
        });
        // Built once per holder and reused by every later bind and dialog.
        relativeAdapter = newRelativeAdapter();
    }

    /**
     * To create the adapter containing the list of the possible relative.
     * @return List of possible relatives in ArrayAdapter format
     */
    private ArrayAdapter<String> newRelativeAdapter() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                itemView.getContext(),
                android.R.layout.simple_list_item_single_choice);

        // Order matters here, because the position of each entry is what gets stored. For example,
        // index 1 is mother, and reordering or inserting entries would change the meaning of
        // values already saved.
        arrayAdapter.add(itemView.getContext().getString(R.string.father));
        arrayAdapter.add(itemView.getContext().getString(R.string.mother));
        arrayAdapter.add(itemView.getContext().getString(R.string.grand_father));
        arrayAdapter.add(itemView.getContext().getString(R.string.grand_mother));
        arrayAdapter.add(itemView.getContext().getString(R.string.uncle));
        arrayAdapter.add(itemView.getContext().getString(R.string.aunt));
        arrayAdapter.add(itemView.getContext().getString(R.string.brother));
        arrayAdapter.add(itemView.getContext().getString(R.string.sister));
        arrayAdapter.add(itemView.getContext().getString(R.string.other));

        return arrayAdapter;
    }

    /**
     * To select the proper relative.
     */
    private void changeRelativeAlertDialog() {
        new AlertDialog.Builder(itemView.getContext())
                .setTitle(R.string.select_your_relative)
                .setAdapter(relativeAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // whichButton is the tapped list index, so the label and the stored
                        // relative always get the same value.
                        addRelative.setText(relativeAdapter.getItem(whichButton));
                        if (profile != null) {
                            profile.setRelative(whichButton);
                            daoSession.getProfileMedicalGeneticDao().update(profile);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(itemView.getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    public void bind(ProfileMedicalGenetic profillMedicalGenetic) {
        this.profile = profillMedicalGenetic;
        // The passport build shows the stored disease text as it is. Other builds store a string
        // resource name, picked from UserFamilyMedical's fixed list, and show its text.
        if(BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            title.setText(profile.getGeneticDisease());
        } else {
            title.setText(itemView.getContext().getString(Tools.getStringIdentifier(itemView.getContext(), profile.getGeneticDisease())));
        }

        int position;
        // Falls back to the first entry, father, when relative is null or outside 0 to 8, the nine
        // indices of relativeAdapter. For example, a stored 12 shows father.
        if (profile.getRelative() != null && profile.getRelative() >= 0 && profile.getRelative() < relativeAdapter.getCount()) {
            position = profile.getRelative();
        } else {
            position = 0;
        }
        addRelative.setText(relativeAdapter.getItem(position));
    }
}
