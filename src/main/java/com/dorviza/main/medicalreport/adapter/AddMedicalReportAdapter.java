/*
 * Shows a list of sections, each with a label, an icon and an on/off switch, and records which
 * sections are switched on. A map from section to chosen state starts with seven sections set to
 * true. Each bind passes a cell's current state to the view holder, along with a listener that
 * writes switch changes back into that same map. getSectionHashMap hands out the live map itself,
 * so callers see every change.
 */
package com.dorviza.main.medicalreport.adapter;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorviza.main.R;
import com.dorviza.main.medicalreport.AddMedicalReportActivity.Section;

import java.util.HashMap;
import java.util.List;

public class AddMedicalReportAdapter extends RecyclerView.Adapter {


    private final List<Pair<String,Section>> cellList;
    /**
     * Icon resource ids matched to cellList by index, so this array needs at least as many entries
     * as cellList.
     */
    private final int[] imageId;
    private HashMap<Section,Boolean> sectionHashMap;

    public AddMedicalReportAdapter(List<Pair<String,Section>> values, int[] images) {
        this.cellList = values;
        this.imageId = images;
        initSectionHashMap();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddMedicalReportViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.add_medical_report_cell, parent, false));
    }

    /**
     * The state is looked up by the cell's section, so cells sharing a section share one map
     * entry.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((AddMedicalReportViewHolder) holder).bind(cellList.get(position), imageId[position],
                sectionHashMap.get(cellList.get(position).second),
                new onSectionSwitchListener() {
                    @Override
                    public void onChange(Section section, boolean state) {
                        // Writes straight into the shared map, so no further call is needed to
                        // record the change.
                        sectionHashMap.put(section,state);
                    }
                });

    }

    @Override
    public int getItemCount() {
        return cellList.size();
    }

    public abstract class onSectionSwitchListener {
        public abstract void onChange(Section section, boolean state);
    }

    private void initSectionHashMap(){
        sectionHashMap = new HashMap<>();
        sectionHashMap.put(Section.Profile,true);
        sectionHashMap.put(Section.WeightHeight,true);
        sectionHashMap.put(Section.AffectedRegions,true);
        sectionHashMap.put(Section.Tests,true);
        sectionHashMap.put(Section.Vaccines,true);
        sectionHashMap.put(Section.Treatments,true);
        sectionHashMap.put(Section.Contacts,true);
    }

    public HashMap<Section,Boolean> getSectionHashMap(){
        return sectionHashMap;
    }
}
