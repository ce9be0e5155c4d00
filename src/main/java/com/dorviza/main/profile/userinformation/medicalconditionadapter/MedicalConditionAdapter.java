/*
 * Shows a list of ProfileMedicalGenetic records in a RecyclerView, one MedicalConditionViewHolder
 * per row, and lets a swipe delete a record once the user confirms it. The adapter keeps the list
 * object it is given rather than building its own, so insertMedicalCondition and onItemDismiss
 * change the caller's list before telling the RecyclerView which row changed. A swipe reported
 * through ItemTouchHelperAdapter opens a confirmation dialog. When that dialog closes, the record
 * is either deleted from the database and the list, or the swiped row is redrawn in place.
 */
package com.dorviza.main.profile.userinformation.medicalconditionadapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.customSwipe.ItemTouchHelperAdapter;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.ProfileMedicalGenetic;

import java.util.List;

public class MedicalConditionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Rows in display order. This is the same object the caller passed in, so inserts and removals
     * here are also seen by the caller.
     */
    private List<ProfileMedicalGenetic> profileMedicalGenetics;
    /**
     * Used to build the delete dialog, read its strings and reach the AppDelegate that holds the
     * database session.
     */
    private Context mContext;

    public MedicalConditionAdapter(List<ProfileMedicalGenetic> profileMedicalGenetics, Context context) {
        this.profileMedicalGenetics = profileMedicalGenetics;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_profile_medical_conditions_cell, parent, false);
        return new MedicalConditionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MedicalConditionViewHolder
        // rows.
        MedicalConditionViewHolder medicalConditionViewHolder = (MedicalConditionViewHolder) holder;
        medicalConditionViewHolder.bind(profileMedicalGenetics.get(position));
    }

    @Override
    public int getItemCount() {
        return profileMedicalGenetics.size();
    }

    /**
     * To insert a new ProfileMedicalGenetic object in the list.
     * @param profileMedicalGenetic object added to the list
     * @return List<ProfileMedicalGenetic>
     */
    public List<ProfileMedicalGenetic> insertMedicalCondition(ProfileMedicalGenetic profileMedicalGenetic) {
        profileMedicalGenetics.add(profileMedicalGenetic);
        // The item is appended, so its index is size - 1. For example, a list of 3 grows to 4 and
        // row 3 is reported as inserted.
        notifyItemInserted(profileMedicalGenetics.size() - 1);
        return profileMedicalGenetics;
    }

    @Override
    public void onItemDismiss(final int position) {
        // This is a one-element array so the OK button's listener can set a flag that the dismiss
        // listener reads later. A plain local boolean cannot be assigned from inside an anonymous
        // class.
        final boolean[] isDeleted = {false};
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.delete))
                .setMessage(mContext.getString(R.string.delete_medical_condition_confirmation))
                .setPositiveButton(mContext.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isDeleted[0] = true;
                    }

                })
                .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The dismiss listener runs however the dialog closes, so the decision is
                        // made here from the flag, which only OK sets.
                        if (isDeleted[0]) {
                            DaoSession daoSession = ((AppDelegate) mContext.getApplicationContext()).getSession();
                            // The record is deleted from the database while it is still at this
                            // position, and only then removed from the list.
                            daoSession.getProfileMedicalGeneticDao().delete(profileMedicalGenetics.get(position));
                            profileMedicalGenetics.remove(position);
                            notifyItemRemoved(position);
                        } else {
                            // On any close without OK, the row is rebound so it returns from its
                            // swiped state.
                            notifyItemChanged(position);
                        }
                    }
                })
                .show();
    }

}
