/*
 * Fills one wall cell for a weight entry. bind stores the WallEntry, and displayWeight loads the
 * user's unit setting and the weight linked to the entry, then converts and labels the value.
 * addElementToCell writes the fixed title, the value subtitle and the entry's comment. The cell
 * exposes both an edit icon and a delete icon through getters, so the caller can attach a handler
 * to each.
 */
package com.dorviza.main.wall.wallcells.wallcellsholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.datamodel.WallEntry;
import com.dorviza.main.datamodel.Weight;
import com.dorviza.main.datamodel.WeightDao;

/**
 * ViewHolder extension for Weight Wall entries. All view elements are bound and setup in this holder.
 */
public class WeightViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final TextView titleCell;
    private final TextView subTitle;
    private final ImageView edit;
    private final ImageView delete;
    private final TextView comment;
    private final DaoSession daoSession;
    private WallEntry mWallEntry;
    private View spacer;

    public WeightViewHolder(View itemView) {
        super(itemView);

        titleCell = (TextView) itemView.findViewById(R.id.title_cell_weight);
        edit = (ImageView) itemView.findViewById(R.id.edit_cell_weight);
        delete = (ImageView) itemView.findViewById(R.id.delete_cell_weight);
        comment = (TextView) itemView.findViewById(R.id.comment_textview_weight);
        spacer = itemView.findViewById(R.id.spacer);
        subTitle = (TextView) itemView.findViewById(R.id.subtitle_cell_weight);
        this.context = itemView.getContext();
        daoSession = ((AppDelegate) context.getApplicationContext()).getSession();
    }

    public void bind(WallEntry wallEntry) {
        mWallEntry = wallEntry;
        displayWeight();
    }

    public ImageView getEditView() {
        return edit;
    }

    public ImageView getDeleteView() {
        return delete;
    }

    private void displayWeight() {
        // The user row is read on every bind because its weightUnit decides both the conversion
        // and the unit label.
        User user = daoSession.getUserDao().queryBuilder().unique();
        Weight weight = daoSession.getWeightDao().queryBuilder().where(WeightDao.Properties.WallEntryId.eq(mWallEntry.getId())).unique();
        // Without conversion the value is kept unrounded, so a stored 70.25 prints as 70.25.
        double weightValue = weight.getWeight();
        // Stored in kg; convert to lb rounded to one decimal
        if (user.getWeightUnit() == 1) {
            // Example: 70.0 kg × 2.2046226 × 10 = 1543.2358, rounded to 1543, and dividing by 10d
            // gives 154.3.
            weightValue = Math.round(weightValue * 2.2046226 * 10) / 10d;
        }
        // Unit 0 gets the kg label and any other unit gets the lb label. Concatenating a double
        // uses Java's default form, giving for example "154.3 lb" or "70.0 kg".
        String subtitle = weightValue + " " + (user.getWeightUnit() == 0 ? context.getString(R.string.kg) : context.getString(R.string.lb));
        // The title is always the fixed weight string; only the subtitle and the comment vary per
        // entry.
        addElementToCell(context.getString(R.string.weight), subtitle, mWallEntry.getComment());
    }

    private void addElementToCell(String title, String subtitle, String comments) {
        titleCell.setText(title);
        // The comment and its spacer are shown or hidden as a pair, so no gap remains when there
        // is no comment.
        if (comments != null && !comments.equals("")) {
            comment.setText(comments);
            comment.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
            spacer.setVisibility(View.GONE);
        }
        // A null or empty subtitle hides the subtitle view rather than showing blank text.
        if (subtitle != null && !subtitle.equals("")) {
            subTitle.setText(subtitle);
        } else {
            subTitle.setVisibility(View.GONE);
        }
    }
}
