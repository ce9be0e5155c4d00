/*
 * Fills one wall cell for a treatment entry. bind stores the WallEntry, and displayTreatment loads
 * the treatments linked to it by WallEntryId through the session taken in the constructor.
 * addElementToCell then writes the title, the date-range subtitle and the entry's comment into the
 * views. The edit icon is handed out through getEditView so the caller can attach its own
 * handling. bind must run before displayTreatment, because displayTreatment reads mWallEntry.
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
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentDao;
import com.dorviza.main.datamodel.WallEntry;

import java.util.List;

public class TreatmentViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final TextView titleCell;
    private final ImageView edit;
    private final TextView comment;
    private final TextView subTitle;
    private final DaoSession daoSession;
    private WallEntry mWallEntry;
    private View spacer;

    public TreatmentViewHolder(View itemView) {
        super(itemView);

        titleCell = (TextView) itemView.findViewById(R.id.title_cell_treatment);
        edit = (ImageView) itemView.findViewById(R.id.edit_cell_treatment);
        comment = (TextView) itemView.findViewById(R.id.comment_textview_treatment);
        subTitle = (TextView) itemView.findViewById(R.id.subtitle_cell_treatment);
        spacer = itemView.findViewById(R.id.spacer);
        this.context = itemView.getContext();
        // The session comes from the application object, so the application context must be an
        // AppDelegate or this cast throws ClassCastException.
        daoSession = ((AppDelegate) context.getApplicationContext()).getSession();
    }

    public void bind(WallEntry wallEntry) {
        mWallEntry = wallEntry;
        displayTreatment();
    }

    public ImageView getEditView() {
        return edit;
    }

    private void displayTreatment() {
        // Only the first treatment found for this entry is displayed; any further matches are
        // ignored.
        List<Treatment> treatments = daoSession.getTreatmentDao().queryBuilder().where(TreatmentDao.Properties.WallEntryId.eq(mWallEntry.getId())).list();
        String subtitle = null;
        String title = "";
        // With no treatment the title stays empty and the subtitle stays null, which hides the
        // subtitle view further down.
        if (treatments.size() > 0) {
            subtitle = String.format((context.getString(R.string.treatment_from_to)), Tools.formatDate(context, treatments.get(0).getBeginDate()), Tools.formatDate(context, treatments.get(0).getEndDate()));
            // A null family means the name is shown exactly as stored; otherwise the name is
            // looked up as a string resource name and that string becomes the title.
            if (treatments.get(0).getFamily() == null) {
                title = treatments.get(0).getName();
            } else {
                title = context.getString(Tools.getStringIdentifier(context, treatments.get(0).getName()));
            }
        }
        addElementToCell(title, subtitle, mWallEntry.getComment());
    }


    private void addElementToCell(String title, String subtitle, String comments) {
        titleCell.setText(title);
        // The spacer is shown and hidden together with the comment, so it only separates content
        // when a comment exists.
        if (comments != null && !comments.equals("")) {
            comment.setText(comments);
            comment.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
            spacer.setVisibility(View.GONE);
        }
        // A null or empty subtitle hides the view instead of showing blank text.
        if (subtitle != null && !subtitle.equals("")) {
            subTitle.setText(subtitle);
        } else {
            subTitle.setVisibility(View.GONE);
        }
    }
}
