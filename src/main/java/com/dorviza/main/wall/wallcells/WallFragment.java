/*
 * Shows the wall screen: five filter buttons above a RecyclerView filled by WallCellsAdapter. Each
 * button toggles its selected state and text color, and every click rebuilds the list. updateList
 * turns the selected buttons into type strings, queries matching WallEntry rows newest first, adds
 * a Graph row at the top when weight is selected and always adds a User row at the bottom. The
 * list is also rebuilt in onStart, and the adapter is cleared in onDestroy.
 */
package com.dorviza.main.wall.wallcells;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.WallEntry;
import com.dorviza.main.datamodel.WallEntryDao;
import com.dorviza.main.wall.WallActivity;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class WallFragment extends Fragment implements View.OnClickListener {

    private WallActivity parent;
    /**
     * The selected state of these buttons is the filter state; getSelectedFilters reads it back.
     */
    private final List<Button> buttonsList = new ArrayList<>();
    private WallCellsAdapter wallCellsAdapter;

    public static WallFragment newInstance() {
        return new WallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a WallActivity, since the adapter is built with it in onCreateView.
        parent = (WallActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wall, container, false);

        buttonsList.add((Button) view.findViewById(R.id.radio_weight));
        buttonsList.add((Button) view.findViewById(R.id.radio_regions));
        buttonsList.add((Button) view.findViewById(R.id.radio_tests));
        buttonsList.add((Button) view.findViewById(R.id.radio_treatments));
        buttonsList.add((Button) view.findViewById(R.id.radio_vaccines));

        // The IBD app labels parts as regions, the others as joints
        if(BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")){
            ((Button) view.findViewById(R.id.radio_regions)).setText(R.string.regions);
        } else {
            ((Button) view.findViewById(R.id.radio_regions)).setText(R.string.joints);
        }

        // Every filter starts selected, so the first load shows all types.
        for (Button button : buttonsList) {
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhiteText));
            button.setOnClickListener(this);
            button.setSelected(true);
        }

        RecyclerView wall_cells = (RecyclerView) view.findViewById(R.id.wall_recylcerview);
        wall_cells.setLayoutManager(new LinearLayoutManager(getActivity()));

        wallCellsAdapter = new WallCellsAdapter(new LinkedList<WallEntry>(), parent);
        wall_cells.setAdapter(wallCellsAdapter);
        updateList();

        return view;
    }

    private void updateList() {
        List<String> list = getSelectedFilters();

        // Quotes each type for the SQL IN clause; for example, Weight and Tests selected give
        // 'Weight', 'Height', 'Graph', 'Tests'.
        String filters = "'" + TextUtils.join("', '", list) +"'";

        DaoSession daoSession = ((AppDelegate) this.getActivity().getApplicationContext()).getSession();
        List<WallEntry> wallEntries = new ArrayList<>();
        // The graph is not a stored entry, so a placeholder row is made when the weight filter is
        // on and placed first, ahead of the query results.
        if (list.contains("Graph")) {
            wallEntries.add(new WallEntry(null, "", new Date(), "Graph"));
        }
        // Raw SQL condition that leaves out entries linked to a VACCINE row with STATUS 0 and
        // keeps only the selected types, ordered by date, newest first.
        wallEntries.addAll(
                daoSession.getWallEntryDao().queryBuilder()
                        .where(new WhereCondition.StringCondition(
                                "_ID NOT IN " +
                                        "(SELECT WALL_ENTRY_ID FROM VACCINE WHERE STATUS = 0)" +
                                        " AND TYPE IN (" + filters + ")"))
                        .orderDesc(WallEntryDao.Properties.Date)
                        .listLazy()
        );
        // Added after the query and with a null date, so it is always last and never gets a date
        // header.
        wallEntries.add(new WallEntry(null, "", null, "User"));

        this.wallCellsAdapter.setCellsList(wallEntries);
    }

    @Override
    public void onClick(View v) {
        Button button = (Button) v;
        // Only the five filter buttons toggle, but the list is requeried on any click.
        if(buttonsList.contains(button)){
            if(button.isSelected()){
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryButton));
                button.setSelected(false);
            } else {
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhiteText));
                button.setSelected(true);
            }
        }
        updateList();
    }

    /**
     * One button can add several types: the weight button covers Weight, Height and the Graph row.
     */
    private List<String> getSelectedFilters() {
        List<String> list = new ArrayList<>();
        for(Button button : buttonsList){
            if(button.isSelected()){
                switch (button.getId()){
                    case R.id.radio_weight:
                        list.add("Weight");
                        list.add("Height");
                        list.add("Graph");
                        break;
                    case R.id.radio_regions:
                        list.add("Part");
                        break;
                    case R.id.radio_tests:
                        list.add("Tests");
                        break;
                    case R.id.radio_treatments:
                        list.add("Treatment");
                        break;
                    case R.id.radio_vaccines:
                        list.add("Vaccines");
                        break;
                }
            }
        }
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so the wall shows database changes made while the fragment was
        // stopped.
        updateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter and notifies the RecyclerView that all rows were removed.
        this.wallCellsAdapter.clearData();
    }
}
