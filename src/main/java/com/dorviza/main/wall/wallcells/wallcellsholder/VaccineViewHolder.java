/*
 * Fills one wall cell for a vaccine entry. bind stores the WallEntry, and displayVaccine loads the
 * vaccine linked to it by WallEntryId and picks how to build its title. addElementToCell writes
 * the title and puts the vaccine's subtitle into the comment view. Unlike the other entry holders,
 * the text under the title comes from the vaccine's subtitle, not from the WallEntry comment.
 */
package com.dorviza.main.wall.wallcells.wallcellsholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Vaccine;
import com.dorviza.main.datamodel.VaccineDao;
import com.dorviza.main.datamodel.WallEntry;

/**
 * ViewHolder extension for Vaccine Wall entries. All view elements are bound and setup in this holder.
 */
public class VaccineViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final TextView titleCell;
    private final ImageView edit;
    private final TextView comment;
    private final DaoSession daoSession;
    private WallEntry mWallEntry;
    private View spacer;

    public VaccineViewHolder(View itemView) {
        super(itemView);

        titleCell = (TextView) itemView.findViewById(R.id.title_cell_vaccine);
        edit = (ImageView) itemView.findViewById(R.id.edit_cell_vaccine);
        comment = (TextView) itemView.findViewById(R.id.comment_textview_vaccine);
        spacer = itemView.findViewById(R.id.spacer);
        this.context = itemView.getContext();
        // The application must be an AppDelegate for this cast; displayVaccine queries the session
        // it returns.
        daoSession = ((AppDelegate) context.getApplicationContext()).getSession();
    }

    public void bind(WallEntry wallEntry) {
        mWallEntry = wallEntry;
        displayVaccine();
    }

    public ImageView getEditView() {
        return edit;
    }

    private void displayVaccine() {
        // unique() expects at most one vaccine per wall entry.
        Vaccine vaccine = daoSession.getVaccineDao().queryBuilder().where(VaccineDao.Properties.WallEntryId.eq(mWallEntry.getId())).unique();
        // Built-in vaccines store a string resource name, user-created ones the plain name
        if (!vaccine.getDeletable()) {
            // The subtitle is passed as the comment text in both branches, so only the title
            // differs between built-in and user-created vaccines.
            addElementToCell(itemView.getContext().getString(Tools.getStringIdentifier(itemView.getContext(), vaccine.getNameString())), vaccine.getSubtitle());
        } else {
            addElementToCell(vaccine.getNameString(), vaccine.getSubtitle());
        }
    }

    private void addElementToCell(String title, String comments) {
        titleCell.setText(title);
        // A null or empty subtitle hides both the comment view and the spacer.
        if (comments != null && !comments.equals("")) {
            comment.setText(comments);
            comment.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
            spacer.setVisibility(View.GONE);
        }
    }
}
