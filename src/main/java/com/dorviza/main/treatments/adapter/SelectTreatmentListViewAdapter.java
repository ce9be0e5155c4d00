/*
 * Shows a list of treatment names in a ListView, one row per TreatmentList entry, and lets the
 * user rename the entries that have no family. Entries without a family show their stored name and
 * an edit icon that opens a rename dialog. Entries with a family show a localized string looked up
 * from their name and hide the icon. A confirmed rename changes the entry object inside
 * treatmentList, redraws the list, and writes the entry back through the application's DaoSession.
 * The list passed to the constructor is kept by reference, so the caller and this adapter share
 * it.
 */
package com.dorviza.main.treatments.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.TreatmentList;
import com.dorviza.main.treatments.SelectTreatmentActivity;

import java.util.List;

public class SelectTreatmentListViewAdapter extends BaseAdapter {

    /**
     * getCount reads this list's size on each call, so the list must not be null.
     */
    public List<TreatmentList> treatmentList;
    private final Context context;

    private class ViewHolder {
        TextView treatmentNameTextView;
        ImageView editIcon;
    }
    public SelectTreatmentListViewAdapter(SelectTreatmentActivity activity, List<TreatmentList> values){
        this.treatmentList = values;
        this.context = activity;
    }

    @Override
    public int getCount() {
        return treatmentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, boxed as an Integer, not the TreatmentList at that
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final TreatmentList treatment = treatmentList.get(position);

        // A null convertView means there is no recycled row to reuse. The row is inflated once and
        // its views are cached in a ViewHolder tag, so a recycled row skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_treatment_listview_item, parent, false);

            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.treatmentNameTextView = (TextView) convertView.findViewById(R.id.treatment_name_cell_text);
            viewHolder.editIcon = (ImageView) convertView.findViewById(R.id.edit_treatment);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the icon's visibility and the text, because a recycled row may still
        // show the other kind of entry.
        if (treatment.getFamily() == null) {
            viewHolder.editIcon.setVisibility(View.VISIBLE);
            viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editTreatment(treatment);
                }
            });
            viewHolder.treatmentNameTextView.setText(treatment.getName());
        }else{
            viewHolder.editIcon.setVisibility(View.INVISIBLE);
            // The stored name acts as a key here: Tools.getStringIdentifier turns it into a
            // resource id, and getString reads the text for that id.
            viewHolder.treatmentNameTextView.setText(context.getString(Tools.getStringIdentifier(context, treatment.getName())));
        }
        return convertView;
    }

    private void editTreatment(final TreatmentList treatment){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        final EditText input = new EditText(context);
        LinearLayout linearLayout = new LinearLayout(context);
        // Both integers come from resources and go straight to setPadding, which takes pixels.
        int MARGIN_HORIZONTAL = context.getResources().getInteger(R.integer.alert_message_textField_margin_horizontal);
        int MARGIN_VERTICAL = context.getResources().getInteger(R.integer.alert_message_textField_margin_vertical);

        // Single-line text input with the keyboard set to capitalize sentences.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(MARGIN_HORIZONTAL, MARGIN_VERTICAL, MARGIN_HORIZONTAL, MARGIN_VERTICAL);
        linearLayout.addView(input);

        alert.setTitle(R.string.rename_treatment)
                .setView(linearLayout)
                .setMessage(String.format(context.getResources().getString(R.string.rename_treatment_message), treatment.getName()))
                .setPositiveButton(context.getResources().getString(android.R.string.ok),new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){

                        String newName = input.getText().toString().trim();

                        // Input is trimmed first, so whitespace-only input such as "   " becomes
                        // "" and the entry is neither renamed nor written.
                        if(!newName.equals("")){

                            // This renames the same object held in treatmentList; the list
                            // is redrawn to show the new name.
                            treatment.setName(newName);
                            notifyDataSetChanged();

                            DaoSession daoSession;
                            daoSession = ((AppDelegate) context.getApplicationContext()).getSession();

                            // Stores the renamed entry, replacing the row that has the same key.
                            daoSession.getTreatmentListDao().insertOrReplace(treatment);
                        }

                        // The keyboard is hidden after OK whether or not a rename happened; Cancel
                        // and dismiss hide it as well.
                        Tools.hideSoftKeyboard(context);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        Tools.hideSoftKeyboard(context);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Tools.hideSoftKeyboard(context);
                    }
                })
                .show();
    }
}
