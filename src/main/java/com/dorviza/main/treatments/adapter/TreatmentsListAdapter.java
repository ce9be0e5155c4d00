/*
 * Feeds the treatments RecyclerView with TreatmentListViewHolder rows, opens the add or edit
 * screen when a row is tapped, and handles swipe-dismiss through onItemDismiss. A swipe asks for
 * confirmation. Confirming removes the treatment's wall entry, tests, frequencies, taken records
 * and the treatment itself from the database, sends an analytics event, and drops the treatment
 * from the shared list. Cancelling redraws the row so it comes back. The header view is hidden
 * once the list becomes empty.
 */
package com.dorviza.main.treatments.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.customSwipe.ItemTouchHelperAdapter;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentFrequency;
import com.dorviza.main.datamodel.TreatmentFrequencyDao;
import com.dorviza.main.datamodel.TreatmentTaken;
import com.dorviza.main.datamodel.TreatmentTakenDao;
import com.dorviza.main.datamodel.TreatmentTest;
import com.dorviza.main.datamodel.TreatmentTestDao;
import com.dorviza.main.treatments.TreatmentsActivity;
import com.dorviza.main.treatments.addtreatment.AddTreatmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;
import java.util.Locale;

public class TreatmentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    private List<Treatment> treatmentList;
    private TreatmentsActivity mActivity;
    private TextView headerRecycler;

    public TreatmentsListAdapter(TreatmentsActivity activity, List<Treatment> values, TextView header) {
        this.treatmentList = values;
        this.mActivity = activity;
        this.headerRecycler = header;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row is a TreatmentListViewHolder with the same layout.
        return new TreatmentListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.treatment_recycler_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TreatmentListViewHolder treatmentViewHolder = (TreatmentListViewHolder) holder;
        treatmentViewHolder.bind(treatmentList.get(position));

        treatmentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the bound position can be out of
                // date after removals. It is NO_POSITION while the row is being removed or updated.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    editTreatment(holder.getAdapterPosition());
                }
            }
        });
    }

    private void editTreatment(int position) {
        Intent intent = new Intent(mActivity, AddTreatmentActivity.class);
        Treatment treatment = treatmentList.get(position);

        if (treatment.getWallEntry() != null) {
            // Only the wall entry is passed, under "WallEntry" with the "FromWall" flag. A
            // treatment without one opens the screen with no extras.
            intent.putExtra("WallEntry", treatment.getWallEntry());
            intent.putExtra("FromWall", true);
        }
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_finish);
    }

    @Override
    public int getItemCount() {
        return treatmentList.size();
    }

    private void deleteTreatment(int position) {
        DaoSession daoSession = ((AppDelegate) mActivity.getApplicationContext()).getSession();
        Treatment treatment = treatmentList.get(position);

        // Rows that point to the treatment by TreatmentId are queried and removed, one transaction
        // per table, before the treatment row itself.
        if (treatment.getWallEntry() != null) {
            daoSession.getWallEntryDao().delete(treatment.getWallEntry());
        }

        {
            List<TreatmentTest> treatmentTestList = daoSession.getTreatmentTestDao().queryBuilder()
                    .where(TreatmentTestDao.Properties.TreatmentId.eq(treatment.getId())).list();
            daoSession.getTreatmentTestDao().deleteInTx(treatmentTestList);
        }
        {
            List<TreatmentFrequency> treatmentFrequencyList = daoSession.getTreatmentFrequencyDao().queryBuilder()
                    .where(TreatmentFrequencyDao.Properties.TreatmentId.eq(treatment.getId())).list();
            daoSession.getTreatmentFrequencyDao().deleteInTx(treatmentFrequencyList);
        }
        {
            List<TreatmentTaken> treatmentTakenList = daoSession.getTreatmentTakenDao().queryBuilder()
                    .where(TreatmentTakenDao.Properties.TreatmentId.eq(treatment.getId())).list();
            daoSession.getTreatmentTakenDao().deleteInTx(treatmentTakenList);
        }
        daoSession.getTreatmentDao().delete(treatment);

        /** Google Analytics */
        String treatmentName;
        if (treatment.getFamily() == null) {
            treatmentName = treatment.getName();
        } else {
            // For family treatments the label is the English string for the name key. The same
            // treatment is then reported under one name whatever the device language.
            treatmentName = Tools.getLocalizedStringWithLocale(mActivity, Tools.getStringIdentifier(mActivity, treatment.getName()), Locale.ENGLISH);
        }
        EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
        easyTracker.send(MapBuilder.createEvent("Treatments", "delete", treatmentName, null).build());

        // The treatment is removed by object before notifyItemRemoved, so the adapter's count
        // already matches when the RecyclerView is told about the removal.
        treatmentList.remove(treatment);
        if (treatmentList.size() == 0) {
            headerRecycler.setVisibility(View.GONE);
        }
        notifyItemRemoved(position);
    }

    @Override
    public void onItemDismiss(final int position) {
        // A one-element array lets the anonymous button listener set a flag, since captured locals
        // must be final. Button clicks run before the dialog is dismissed, so onDismiss sees the
        // choice; back or an outside touch leaves it false.
        final boolean[] isDeleted = {false};

        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.delete))
                .setMessage(mActivity.getString(R.string.delete_treatment_confirmation))
                .setPositiveButton(mActivity.getString(R.string.Ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        isDeleted[0] = true;
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // do nothing
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (isDeleted[0]) {
                            // Uses the position captured at swipe time.
                            deleteTreatment(position);
                        } else {
                            // Rebinds the row at this position, so the swiped-away item is shown
                            // again.
                            notifyItemChanged(position);
                        }
                    }
                })
                .show();
    }
}
