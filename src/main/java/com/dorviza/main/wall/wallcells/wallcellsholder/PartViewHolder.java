/*
 * Wall cell for a body-part entry. bind stores the wall entry, and displayPart loads the Part
 * linked to it. It then shows the body image named by the part's screen field from app-private
 * storage over a default picture. addElementToCell picks the title from the part's period and the
 * build's application id and shows or hides the comment. Edit and delete icons are exposed for the
 * caller to handle.
 */
package com.dorviza.main.wall.wallcells.wallcellsholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Part;
import com.dorviza.main.datamodel.PartDao;
import com.dorviza.main.datamodel.WallEntry;
import com.dorviza.main.wall.WallActivity;

import java.io.FileInputStream;
import java.io.IOException;

public class PartViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final DaoSession daoSession;
    private final TextView titleCell;
    private final TextView comment;
    private WallEntry mWallEntry;
    private final ImageView background;
    private final ImageView edit;
    private final ImageView delete;
    private View spacer;
    /**
     * The Part of the last bound entry, or null when none is linked.
     */
    private Part part;

    public PartViewHolder(View itemView) {

        super(itemView);

        titleCell = (TextView) itemView.findViewById(R.id.title_cell_part);
        edit = (ImageView) itemView.findViewById(R.id.edit_cell_part);
        delete = (ImageView) itemView.findViewById(R.id.delete_cell_part);
        comment = (TextView) itemView.findViewById(R.id.comment_textview_part);
        background = (ImageView) itemView.findViewById(R.id.body_affected_image_cell);
        spacer = itemView.findViewById(R.id.spacer);

        context = itemView.getContext();
        daoSession = ((AppDelegate) context.getApplicationContext()).getSession();

    }

    public void bind(WallEntry wallEntry, WallActivity parentActivity) {
        mWallEntry = wallEntry;
        displayPart(parentActivity);
    }

    public ImageView getEditView() {
        return edit;
    }

    public ImageView getDeleteView() {
        return delete;
    }

    private void displayPart(WallActivity parentActivity) {
        // unique() yields at most one Part for the entry; when none exists the title stays empty
        // and the default picture remains.
        part = daoSession.getPartDao().queryBuilder()
                .where(PartDao.Properties.WallEntryId.eq(mWallEntry.getId())).unique();

        // An empty title is passed through as is and falls into the non-surgery branch below.
        String title = "";
        // The layout's plain body picture, until this entry's saved image replaces it.
        background.setImageResource(R.drawable.body_affected_regions);
        if (part != null) {
            title = part.getPeriod();

            if (part.getScreen() != null && !part.getScreen().equals("")) {
                try {
                    // openFileInput reads the file by name from the app's private files directory.
                    // A missing file throws FileNotFoundException, which is an IOException, so the
                    // catch leaves the plain picture.
                    FileInputStream fis = context.openFileInput(part.getScreen());
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();

                    // decodeStream returns null for data it cannot decode, and the background then
                    // keeps the plain picture.
                    if (bitmap != null) {
                        background.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        addElementToCell(title, mWallEntry.getComment());
    }

    private void addElementToCell(String title, String comments) {
        // The "surgeries" period has its own title. Other periods, or no Part, get the affected
        // regions title or the joints title, depending on BuildConfig.APPLICATION_ID.
        if ("surgeries".equals(title)) {
            titleCell.setText(context.getString(R.string.surgeries));
        } else {
            if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
                titleCell.setText(context.getString(R.string.affected_regions));
            } else {
                titleCell.setText(context.getString(R.string.joints));
            }
        }

        // Comment and spacer are shown or hidden together, so a recycled holder never keeps an
        // earlier entry's comment.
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
