/*
 * Wall cell for a height entry. bind stores the wall entry, and displayHeight loads the user and
 * the Height row linked to that entry. It converts centimetres to inches when the user's height
 * unit is 1, then passes a title, a unit-labelled subtitle and the entry's comment to
 * addElementToCell. The cell's edit and delete icons are exposed for the caller to attach
 * handlers.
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
import com.dorviza.main.datamodel.Height;
import com.dorviza.main.datamodel.HeightDao;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.datamodel.WallEntry;

public class HeightViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    /**
     * Taken from the application's AppDelegate once per holder and used on every bind.
     */
    private final DaoSession daoSession;
    private final TextView titleCell;
    private final TextView comment;
    private final TextView subTitle;
    /**
     * Set by bind before displayHeight reads its id and comment.
     */
    private WallEntry mWallEntry;
    private final ImageView edit;
    private final ImageView delete;
    private View spacer;

   public HeightViewHolder(View itemView) {
        super(itemView);

        titleCell = (TextView) itemView.findViewById(R.id.title_cell_height_standard);
        edit = (ImageView) itemView.findViewById(R.id.edit_cell_height_standard);
        delete = (ImageView) itemView.findViewById(R.id.delete_cell_height_standard);
        comment = (TextView) itemView.findViewById(R.id.comment_textview_height);
        subTitle = (TextView) itemView.findViewById(R.id.subtitle_cell_height_standard);
        spacer = itemView.findViewById(R.id.spacer);

        context = itemView.getContext();
        daoSession = ((AppDelegate) context.getApplicationContext()).getSession();
    }

    public void bind(WallEntry wallEntry) {
        mWallEntry = wallEntry;
        displayHeight();
    }

    public ImageView getEditView() {
        return edit;
    }

    public ImageView getDeleteView() {
        return delete;
    }

    private void displayHeight() {
        User user = daoSession.getUserDao().queryBuilder().unique();

        // unique() expects one Height row per wall entry.
        Height height = daoSession.getHeightDao().queryBuilder()
                .where(HeightDao.Properties.WallEntryId.eq(mWallEntry.getId())).unique();

        int heightValue = height.getHeight();
        // cm to inches
        if (user.getHeightUnit().intValue() == 1) {
            // Rounded to whole inches: 170 cm times 0.393701 is 66.93, shown as 67.
            heightValue = (int) Math.round(heightValue * 0.393701);
        }

        String subtitle;
        if (user.getHeightUnit().intValue() == 0) {
            subtitle = heightValue + " " + context.getString(R.string.cm);
        } else {
            subtitle = heightValue + " " + context.getString(R.string.inches);
        }

        addElementToCell(context.getString(R.string.height), subtitle, mWallEntry.getComment());
    }

    private void addElementToCell(String title, String subtitle, String comments) {
        titleCell.setText(title);

        // A null or empty comment hides both the comment and its spacer, and a non-empty one shows
        // them again, which matters when a recycled holder is rebound.
        if (comments != null && !comments.equals("")) {
            comment.setText(comments);
            comment.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
            spacer.setVisibility(View.GONE);
        }
        if (subtitle != null && !subtitle.equals("")) {
            subTitle.setText(subtitle);
        } else {
            subTitle.setVisibility(View.GONE);
        }
    }
}
