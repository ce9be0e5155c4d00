/*
 * Shows the wall's timeline of WallEntry records in a RecyclerView, with one view type for each
 * entry type and a date header row inserted before each new day. setCellsList builds the rows from
 * the caller's list, and getItemViewType and onCreateViewHolder map each row's type string to a
 * holder and layout. onBindViewHolder wires edit and delete buttons to editCell and
 * instantiateRemoval using the row's position. Deletion removes the entry and its linked rows
 * through the shared DaoSession, then drops a date header that is left with no entries below it.
 * Editing opens a fragment inside WallActivity or starts a separate activity.
 */
package com.dorviza.main.wall.wallcells;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Height;
import com.dorviza.main.datamodel.HeightDao;
import com.dorviza.main.datamodel.Part;
import com.dorviza.main.datamodel.PartDao;
import com.dorviza.main.datamodel.PartNames;
import com.dorviza.main.datamodel.PartNamesDao;
import com.dorviza.main.datamodel.Test;
import com.dorviza.main.datamodel.WallEntry;
import com.dorviza.main.datamodel.Weight;
import com.dorviza.main.datamodel.WeightDao;
import com.dorviza.main.profile.ProfileActivity;
import com.dorviza.main.treatments.addtreatment.AddTreatmentActivity;
import com.dorviza.main.vaccines.VaccinesActivity;
import com.dorviza.main.wall.WallActivity;
import com.dorviza.main.wall.regions.AffectedRegionsFragment;
import com.dorviza.main.wall.tests.TestsFragment;
import com.dorviza.main.wall.wallcells.wallcellsholder.DateViewHolder;
import com.dorviza.main.wall.wallcells.wallcellsholder.GraphViewHolder;
import com.dorviza.main.wall.wallcells.wallcellsholder.HeightViewHolder;
import com.dorviza.main.wall.wallcells.wallcellsholder.PartViewHolder;
import com.dorviza.main.wall.wallcells.wallcellsholder.TestViewHolder;
import com.dorviza.main.wall.wallcells.wallcellsholder.TreatmentViewHolder;
import com.dorviza.main.wall.wallcells.wallcellsholder.UserViewHolder;
import com.dorviza.main.wall.wallcells.wallcellsholder.VaccineViewHolder;
import com.dorviza.main.wall.wallcells.wallcellsholder.WeightViewHolder;
import com.dorviza.main.wall.weight.WeightHeightFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.LinkedList;
import java.util.List;

public class WallCellsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Holds the caller's entries plus the generated "Date" header rows, so adapter positions count
     * the headers too.
     */
    private List<WallEntry> cellsList = new LinkedList<>();
    private final WallActivity parentActivity;
    /**
     * Taken from the AppDelegate application object when the adapter is built, and used for every
     * database delete in this adapter.
     */
    private DaoSession daoSession;

    /**
     * View type codes returned by getItemViewType; DATE is also the fallback for any type string
     * not listed there.
     */
    private static final int GRAPH = 0;
    private static final int DATE = 1;
    private static final int VACCINE = 2;
    private static final int TEST = 3;
    private static final int WEIGHT = 4;
    private static final int HEIGHT = 5;
    private static final int PART = 6;
    private static final int TREATMENT = 7;
    private static final int USER = 8;

    public WallCellsAdapter(LinkedList<WallEntry> list, WallActivity activity) {
        parentActivity = activity;
        daoSession = ((AppDelegate)parentActivity.getApplicationContext()).getSession();
        setCellsList(list);
    }

    /**
     * Copies the list, then walks the original list while position tracks the matching index in
     * cellsList, inserting a header wherever the formatted date changes. For example, entries A
     * and B on one day and C on the next give [Date, A, B, Date, C]. Because every inserted header
     * moves later rows down by one, position is advanced once for the header and once for the
     * entry itself.
     */
    public void setCellsList(List<WallEntry> newList){
        cellsList.clear();
        cellsList.addAll(newList);

        // Starts empty, so the first dated entry always gets a header.
        String prevDate = "";
        int position = 0;
        for(WallEntry entry : newList){
            // The Graph row keeps its place at the top and never gets a header.
            if(entry.getType().equals("Graph")){
                position++;
                continue;
            }
            // Rows with no date, such as the User row, get no header and leave prevDate unchanged.
            if(entry.getDate() == null){
                position++;
                continue;
            }
            String currentDate = Tools.formatDate(parentActivity.getApplicationContext(), entry.getDate());
            if(prevDate.equals("") || !prevDate.equals(currentDate)){
                // The formatted date is the second constructor argument, and the date cell later
                // displays it through getComment().
                cellsList.add(position, new WallEntry(null, currentDate, entry.getDate(), "Date"));
                position++;
            }
            prevDate = currentDate;
            position++;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cellsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // "Date" has no case of its own and reaches DATE through default, as does any type string
        // not listed.
        String type = cellsList.get(position).getType();
        switch (type){
            case "Part":
                return PART;
            case "Treatment":
                return TREATMENT;
            case "Height":
                return HEIGHT;
            case "Weight":
                return WEIGHT;
            case "Graph":
                return GRAPH;
            case "Vaccines":
                return VACCINE;
            case "Tests":
                return TEST;
            case "User":
                return USER;
            default:
                return DATE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeGroup) {
        switch (typeGroup) {
            case PART:
                return new PartViewHolder(inflateView(parent, R.layout.fragment_wall_cell_part));
            case TREATMENT:
                return new TreatmentViewHolder(inflateView(parent, R.layout.fragment_wall_cell_treatment));
            case HEIGHT:
                return new HeightViewHolder(inflateView(parent, R.layout.fragment_wall_cell_height));
            case WEIGHT:
                return new WeightViewHolder(inflateView(parent, R.layout.fragment_wall_cell_weight));
            case VACCINE:
                return new VaccineViewHolder(inflateView(parent, R.layout.fragment_wall_cell_vaccine));
            case TEST:
                return new TestViewHolder(inflateView(parent, R.layout.fragment_wall_cell_test));
            case GRAPH:
                return new GraphViewHolder(inflateView(parent, R.layout.fragment_wall_cell_graph));
            case USER:
                return new UserViewHolder(inflateView(parent, R.layout.fragment_wall_cell_user));
            default:
                return new DateViewHolder(inflateView(parent, R.layout.fragment_wall_cell_date));
        }
    }

    private View inflateView(ViewGroup parent, int layout) {
        // Passing false for attachToRoot leaves attaching the view to the RecyclerView.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // The click handlers below use this position as it was when the holder was bound.
        // removeCell therefore rebinds every row after a removal so that later handlers pick up
        // the shifted positions.
        final int currentPosition = holder.getAdapterPosition();
        switch (viewType) {
            case PART:
                final PartViewHolder part = (PartViewHolder) holder;
                part.bind(cellsList.get(position), parentActivity);

                part.getEditView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCell(currentPosition);
                    }
                });

                part.getDeleteView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        instantiateRemoval(currentPosition, part.getDeleteView());
                    }
                });
                break;
            // Treatment, Vaccines and User cells get only an edit handler, so they cannot be
            // deleted from the wall.
            case TREATMENT:
                TreatmentViewHolder treatment = (TreatmentViewHolder) holder;
                treatment.bind(cellsList.get(position));

                treatment.getEditView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCell(currentPosition);
                    }
                });
                break;
            case HEIGHT:
                final HeightViewHolder height = (HeightViewHolder) holder;
                height.bind(cellsList.get(position));

                height.getEditView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCell(currentPosition);
                    }
                });
                height.getDeleteView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        instantiateRemoval(currentPosition, height.getDeleteView());
                    }
                });
                break;
            case WEIGHT:
                final WeightViewHolder weight = (WeightViewHolder) holder;
                weight.bind(cellsList.get(position));

                weight.getEditView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCell(currentPosition);
                    }
                });
                weight.getDeleteView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        instantiateRemoval(currentPosition, weight.getDeleteView());
                    }
                });
                break;
            case VACCINE:
                VaccineViewHolder vaccine = (VaccineViewHolder) holder;
                vaccine.bind(cellsList.get(position));

                vaccine.getEditView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCell(currentPosition);
                    }
                });
                break;
            case TEST:
                final TestViewHolder test = (TestViewHolder) holder;
                test.bind(cellsList.get(position));

                test.getEditView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCell(currentPosition);
                    }
                });
                test.getDeleteView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        instantiateRemoval(currentPosition, test.getDeleteView());
                    }
                });
                break;
            case USER:
                final UserViewHolder user = (UserViewHolder) holder;
                // The User cell binds with no entry; its edit button opens the profile screen.
                user.bind();

                user.getEditView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCell(currentPosition);
                    }
                });
                break;
            case GRAPH:
                GraphViewHolder graph = (GraphViewHolder) holder;
                graph.bind();
                break;
            // Date header rows show the formatted date stored when setCellsList inserted them.
            default:
                DateViewHolder date = (DateViewHolder) holder;
                date.bind(cellsList.get(position).getComment());
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The graph holder's attach() runs every time its cell is attached again, not only when it
        // is first bound.
        switch (holder.getItemViewType()) {
            case GRAPH:
                GraphViewHolder graph = (GraphViewHolder) holder;
                graph.attach();
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Asks for confirmation first; Cancel does nothing, and only Delete goes on to removeCell.
     */
    private void instantiateRemoval(final int position, final ImageView deleteView) {
        new AlertDialog.Builder(parentActivity)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_cell_message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turns off that cell's delete icon before removal, so the same icon
                        // cannot start a second delete.
                        deleteView.setClickable(false);
                        removeCell(position);
                    }
                })
                .show();
    }

    private void removeCell(int position) {
        // Position 0 is never removed, and the guard also ensures that position - 1 is a valid
        // index for the row above.
        if (position > 0) {
            WallEntry prevEntry = cellsList.get(position - 1);
            WallEntry currentEntry = cellsList.get(position);

            // Logs a "Wall" / "delete" analytics event labelled with the entry's type before
            // anything is deleted.
            EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
            easyTracker.send(MapBuilder.createEvent("Wall",             // Event category (required)
                            "delete",        // Event action (required)
                            currentEntry.getType(),    // Event label
                            null)            // Event value
                            .build()
            );

            // Part entries also have a private file named "part" plus the Part's id, deleted with
            // the entry. An entry with no Part row has no file.
            if(currentEntry.getType().equals("Part")){
                // This runs before removeElementFromDB because that method deletes the Part row,
                // and the Part's id is needed to name the file.
                Part part = daoSession.getPartDao().queryBuilder().where(PartDao.Properties.WallEntryId.eq(currentEntry.getId())).unique();
                if (part != null) {
                    parentActivity.deleteFile("part" + part.getId());
                }
            }

            removeElementFromDB(currentEntry);
            // Linked rows go first, then the WallEntry itself, and only after that is the row
            // taken out of the list.
            daoSession.getWallEntryDao().delete(currentEntry);
            cellsList.remove(currentEntry);
            notifyItemRemoved(position);
            // After removal, position points to the row that followed. The header above is dropped
            // if that row is another header or is the last row. Example: in [Graph, Date X, A,
            // Date Y, B, User], removing A at 2 leaves Date Y at 2, so Date X goes. Removing B
            // from [Graph, Date Y, B, User] leaves position 2 as the last index, so Date Y goes.
            if (prevEntry.getType().equals("Date")) {
                if (position == getItemCount() - 1 || prevEntry.getType().equals(cellsList.get(position).getType())) {
                    position = cellsList.indexOf(prevEntry);
                    cellsList.remove(prevEntry);
                    notifyItemRemoved(position);
                }
            }
            if (currentEntry.getType().equals("Weight")) {
                // Weight cells are only shown together with the Graph row, which sits at index 0,
                // so this redraws the graph after a weight is removed.
                notifyItemRangeChanged(0, 1);
            }
            // Rebinds from the removal point onward so each later row's click handlers capture its
            // new position.
            notifyItemRangeChanged(position, getItemCount());
        }
    }

    /**
     * Deletes the records linked to the entry by its id. Types not listed here, such as Treatment
     * and Vaccines, have nothing extra removed.
     */
    private void removeElementFromDB(WallEntry currentEntry) {
        switch (currentEntry.getType()) {
            case "Part":
                Part part = daoSession.getPartDao().queryBuilder()
                        .where(PartDao.Properties.WallEntryId.eq(currentEntry.getId()))
                        .unique();
                // A Part entry may have no Part row; then only the entry goes.
                if (part == null) {
                    break;
                }
                // The part's name rows are deleted one by one before the Part row they reference.
                List<PartNames> partNames = daoSession.getPartNamesDao().queryBuilder()
                        .where(PartNamesDao.Properties.PartId.eq(part.getId()))
                        .list();
                for(PartNames partName : partNames){
                    daoSession.getPartNamesDao().delete(partName);
                }
                daoSession.getPartDao().delete(part);
                break;
            case "Height":
                Height height = daoSession.getHeightDao().queryBuilder()
                        .where(HeightDao.Properties.WallEntryId.eq(currentEntry.getId()))
                        .unique();
                daoSession.getHeightDao().delete(height);
                break;
            case "Weight":
                Weight weight = daoSession.getWeightDao().queryBuilder()
                        .where(WeightDao.Properties.WallEntryId.eq(currentEntry.getId()))
                        .unique();
                daoSession.getWeightDao().delete(weight);
                break;
            case "Tests":
                // Test rows are reached through the entry's own test list rather than by a query.
                List<Test> tests = currentEntry.getTestList();
                for (Test test : tests) {
                    daoSession.getTestDao().delete(test);
                }
                break;
        }
    }

    /**
     * The numbers 1, 2 and 3 are the fragmentOrdinal values passed to
     * WallActivity.replaceFragment.
     */
    private void editCell(int position) {
        // Looks up the entry at the given position and picks the editor from its type string.
        // Types with no case here, such as Date and Graph, do nothing.
        final WallEntry wallCell = cellsList.get(position);
        switch (wallCell.getType()) {
            case "Part":
                // The IBD app labels parts as regions, the others as joints
                if(BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")){
                    createNewFragment(AffectedRegionsFragment.newInstance(), wallCell, 2,
                            R.string.regions);
                } else {
                    // Both branches open the same fragment with the same ordinal; only the action
                    // bar title differs.
                    createNewFragment(AffectedRegionsFragment.newInstance(), wallCell, 2,
                            R.string.joints);
                }
                break;
            case "Treatment":
                Intent intent = new Intent(parentActivity, AddTreatmentActivity.class);
                openActivity(intent, wallCell);
                break;
            case "Weight":
                createNewFragment(WeightHeightFragment.newInstance(), wallCell, 1, R.string.weight);
                break;
            case "Height":
                createNewFragment(WeightHeightFragment.newInstance(), wallCell, 1, R.string.height);
                break;
            case "Vaccines":
                Intent vaccinesIntent = new Intent(parentActivity, VaccinesActivity.class);
                // The vaccines and profile screens get no entry, so openActivity adds only the
                // back-icon extra.
                openActivity(vaccinesIntent, null);
                break;
            case "Tests":
                createNewFragment(TestsFragment.newInstance(), wallCell, 3, R.string.tests);
                break;
            case "User":
                Intent profileIntent = new Intent(parentActivity, ProfileActivity.class);
                openActivity(profileIntent, null);
                break;
        }
    }

    /**
     * Adds the entry under "WallEntry" and a "FromWall" flag only when an entry is given. It
     * always passes the back icon's resource id under "Wall", then starts the activity with the
     * enter animation.
     */
    private void openActivity(Intent intent, WallEntry wallCell) {
        if (wallCell != null) {
            intent.putExtra("WallEntry", wallCell);
            intent.putExtra("FromWall", true);
        }
        intent.putExtra("Wall", R.drawable.icon_back);
        parentActivity.startActivity(intent);
        parentActivity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_finish);
    }

    private void createNewFragment(Fragment fragment, WallEntry wallCell, int fragmentOrdinal, int actionTitle) {
        // Sets the activity's action bar title and back icon before the fragment is swapped in.
        parentActivity.setActionBar(actionTitle, R.drawable.icon_back);
        openFragment(fragment, wallCell, fragmentOrdinal);
    }

    private void openFragment(Fragment fragment, WallEntry wallCell, int fragmentOrdinal) {
        Bundle bundle = new Bundle();
        // The key here is "wallEntry", lowercase, which differs from the "WallEntry" intent extra
        // used by openActivity.
        bundle.putSerializable("wallEntry", wallCell);
        fragment.setArguments(bundle);
        parentActivity.replaceFragment(fragment, fragmentOrdinal);
    }

    public void clearData() {
        // The size is read before clearing so notifyItemRangeRemoved reports how many rows were
        // there.
        int size = this.getItemCount();
        this.cellsList.clear();
        notifyItemRangeRemoved(0, size);
    }
}
