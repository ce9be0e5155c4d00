/*
 * Shows the vaccines in a RecyclerView, with a header row at adapter position 0 and a footer row
 * at the last position, so list index = adapter position − 1. Vaccines are sorted by their
 * displayed name when the adapter is built and after each addition. A swipe asks for confirmation,
 * then deletes the vaccine and its wall entry through the DAO session and removes it from the
 * shared list. The footer holder is handed the adapter itself when bound.
 */
package com.dorviza.main.vaccines.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorviza.main.R;
import com.dorviza.main.common.customSwipe.ItemTouchHelperAdapter;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Vaccine;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VaccinesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * View types: the header takes only position 0, the footer only the last position, and every
     * position between them is a vaccine row.
     */
    private static final int HEADER_TYPE=0;
    private static final int ITEM_TYPE=1;
    private static final int FOOTER_TYPE=2;
    private final Context context;
    /**
     * This is the caller's own list, not a copy, so sorting, adding and removing here change it in
     * place.
     */
    private List<Vaccine> vaccineList;


    private final DaoSession daoSession;

    public VaccinesListAdapter(Context mContext,List<Vaccine> list,DaoSession session){
        this.context=mContext;
        this.vaccineList=list;
        this.daoSession=session;
        sortVaccineList();
    }
    @Override
    public int getItemViewType(int position){

        int returnValue;
        // Position 0 is tested first, so an empty list (count 2) gives a header at 0 and a footer
        // at 1 with no vaccine rows.
        if (position==0){
            returnValue=HEADER_TYPE;
        }else if(position==getItemCount()-1){
            returnValue=FOOTER_TYPE;
        }else{
            returnValue=ITEM_TYPE;
        }
        return returnValue;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder;
        View view;
        switch (viewType){
            case HEADER_TYPE:
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.vaccines_recycler_header_cell, parent, false);
                recyclerViewHolder=new VaccineHeaderViewHolder(view);
                break;
            case FOOTER_TYPE:
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.vaccines_recycler_footer_cell,parent,false);
                recyclerViewHolder=new VaccineFooterViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vaccines_recycler_cell, parent, false);
                recyclerViewHolder= new VaccineListViewHolder(view);
        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType()==ITEM_TYPE) {
            VaccineListViewHolder vaccineListViewHolder = (VaccineListViewHolder) holder;
            // Positions are shifted by the header. With three vaccines, positions 1–3 bind list
            // indices 0–2 and position 4 is the footer. The header binds nothing.
            vaccineListViewHolder.bind(vaccineList.get(position - 1));
        }else if(holder.getItemViewType()==FOOTER_TYPE){
            VaccineFooterViewHolder vaccineFooterViewHolder=(VaccineFooterViewHolder) holder;
            vaccineFooterViewHolder.bind(this);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and the footer.
        return vaccineList.size()+2;
    }



    /**
     * Takes a list index, not an adapter position. Deletes the linked wall entry first, then the
     * vaccine, then drops it from the list. The view is refreshed either way, so a swiped row is
     * redrawn even when its slot holds null.
     */
    private void deleteVaccine(int position){
        Vaccine vaccine=vaccineList.get(position);
        if (vaccine!=null){
            daoSession.getWallEntryDao().delete(vaccine.getWallEntry());
            daoSession.getVaccineDao().delete(vaccine);
            vaccineList.remove(position);
            notifyDataSetChanged();
        }else {
            notifyDataSetChanged();
        }

    }

    @Override
    public void onItemDismiss(final int position) {
        // A single-element array, because the anonymous listeners can only capture effectively
        // final locals but must record that OK was pressed.
        final boolean[] isDeleted = {false};
        AlertDialog.Builder builder=new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.delete))
                .setMessage(context.getString(R.string.delete_vaccine_confirmation))
                .setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isDeleted[0] = true;
                    }
                }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Runs however the dialog closes (OK, cancel, back or touch outside). Only OK
                    // leads to deletion, and subtracting the header row turns the adapter position
                    // into a list index. Otherwise the refresh puts the swiped row back on screen.
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (isDeleted[0]) {
                            deleteVaccine(position-1);
                        }else {
                            notifyDataSetChanged();
                        }

                    }
                });

            builder.show();
    }

    /**
     * Rejects a name that equals an existing one, ignoring case. Deletable vaccines store a
     * literal name; non-deletable ones store a string-resource name that is first resolved to its
     * localized text. On success the list is re-sorted, refreshed and true is returned; on a
     * duplicate an alert is shown and false is returned.
     */
    public boolean addVaccine(Vaccine newVaccine){
        boolean isNew=true;
        boolean returnValue;
        for (Vaccine vaccine : vaccineList) {
            if ((vaccine.getDeletable() && vaccine.getNameString().equalsIgnoreCase(newVaccine.getNameString())) || (!vaccine.getDeletable() && context.getString(Tools.getStringIdentifier(context,vaccine.getNameString())).equalsIgnoreCase(newVaccine.getNameString()))) {
                isNew = false;
            }
        }
        if (isNew){
            vaccineList.add(newVaccine);
            sortVaccineList();
            notifyDataSetChanged();
            returnValue=true;
        }else{
            Tools.simpleAlertBox(context,R.string.vaccine_exist,R.string.vaccine_exist_message);
            returnValue=false;
        }

        return returnValue;
    }

    /**
     * Orders by the same displayed name that the duplicate check uses, ignoring case. A null entry
     * compares as an empty string, so it sorts before named entries. Each compare call resets the
     * two comparator fields before using them.
     */
    private void sortVaccineList(){
        Collections.sort(vaccineList, new Comparator<Vaccine>() {
            String vaccineOne, vaccineTwo;

            @Override
            public int compare(Vaccine vaccine, Vaccine otherVaccine) {
                vaccineOne="";
                vaccineTwo="";
                if (vaccine!=null){
                    if (!vaccine.getDeletable()){
                        vaccineOne=context.getString(Tools.getStringIdentifier(context,vaccine.getNameString()));
                    }else{
                        vaccineOne=vaccine.getNameString();
                    }
                }
                if (otherVaccine!=null){
                    if (!otherVaccine.getDeletable()){
                        vaccineTwo=context.getString(Tools.getStringIdentifier(context,otherVaccine.getNameString()));
                    }else{
                        vaccineTwo=otherVaccine.getNameString();
                    }
                }
                return vaccineOne.compareToIgnoreCase(vaccineTwo);
            }
        });
    }

}
