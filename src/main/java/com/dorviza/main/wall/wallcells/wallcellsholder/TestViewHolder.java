/*
 * Wall cell for a tests entry. bind stores the wall entry, and displayTests loads every Test
 * linked to it, turns each into a display line and appends the entry comment. It passes the joined
 * text with the entry's formatted date to addElementToCell, which shows or hides the text views.
 * Edit and delete icons are exposed for the caller.
 */
package com.dorviza.main.wall.wallcells.wallcellsholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Test;
import com.dorviza.main.datamodel.TestDao;
import com.dorviza.main.datamodel.WallEntry;

import java.util.ArrayList;
import java.util.List;

public class TestViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final DaoSession daoSession;
    private final TextView titleCell;
    private final TextView comment;
    private final TextView subTitle;
    private final ImageView edit;
    private final ImageView delete;
    private WallEntry mWallEntry;

    public TestViewHolder(View itemView) {
        super(itemView);

        titleCell = (TextView) itemView.findViewById(R.id.title_cell_test);
        edit = (ImageView) itemView.findViewById(R.id.edit_cell_test);
        delete = (ImageView) itemView.findViewById(R.id.delete_cell_test);
        comment = (TextView) itemView.findViewById(R.id.comment_textview_test);
        subTitle = (TextView) itemView.findViewById(R.id.subtitle_cell_test);

        context = itemView.getContext();
        daoSession = ((AppDelegate) context.getApplicationContext()).getSession();
    }

    public void bind(WallEntry wallEntry) {
        mWallEntry = wallEntry;
        displayTests();
    }

    public ImageView getEditView() {
        return edit;
    }

    public ImageView getDeleteView() {
        return delete;
    }

    private void displayTests() {
        List<Test> testsList = daoSession.getTestDao().queryBuilder()
                .where(TestDao.Properties.WallEntryId.eq(mWallEntry.getId())).list();

        List<String> nameTestList = new ArrayList<String>();


        for (Test test : testsList) {

            // Each test name is looked up as a string resource through Tools.getStringIdentifier,
            // so stored names act as resource keys rather than display text.
            nameTestList.add(itemView.getContext().getString(Tools.getStringIdentifier(itemView.getContext(), test.getTestName())));
                // A tuberculosis test replaces the line just added with its result and quantiferon
                // value. It uses an empty result when none is stored and N/A when quantiferon is
                // missing.
                if (test.getTestName().equals("tuberculosis")) {
                String testQuantiferon = "N/A";
                String testResult = test.getTestResult();

                if (test.getTestResult() == null) {
                    testResult = "";
                }
                if(test.getTestQuantiferon() != null) {
                    testQuantiferon = test.getTestQuantiferon();
                }
                nameTestList.set(nameTestList.size() - 1, itemView.getContext().getString(R.string.tuberculosis) + " : " + testResult + " (" + testQuantiferon + ")");
            }
        }

        if (mWallEntry.getComment() != null && !mWallEntry.getComment().equals("")) {
            // The leading newline plus the join separator leaves a blank line before the comment.
            // Tests A and tuberculosis with result negative and comment ok give A, the
            // tuberculosis line, an empty line, then ok.
            nameTestList.add("\n" + mWallEntry.getComment());
        }

        // With no tests and no comment the joined text is empty, so the comment view is hidden.
        String nameAndCommentTest = TextUtils.join("\n", nameTestList);

        addElementToCell(context.getString(R.string.tests), Tools.formatDate(context, mWallEntry.getDate())
                , nameAndCommentTest);
    }

    private void addElementToCell(String title, String subtitle, String comments) {
        titleCell.setText(title);

        if (comments != null && !comments.equals("")) {
            comment.setText(comments);
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
        }
        if (subtitle != null && !subtitle.equals("")) {
            subTitle.setText(subtitle);
        } else {
            subTitle.setVisibility(View.GONE);
        }
    }
}
