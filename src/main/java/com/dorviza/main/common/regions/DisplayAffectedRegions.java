/*
 * Keeps the list of AffectedRegion objects for one FrameLayout and reports which are selected.
 * setAffectedRegions must run first to build the list, choosing one of two fixed region sets by
 * application ID and marking each region selected if its id is in the given list. createButtons
 * then adds every region's views to the container, and the two getters read the selection back
 * after the user's taps. Only the region list survives serialization, since the container and
 * context are transient.
 */
package com.dorviza.main.common.regions;

import android.content.Context;
import android.widget.FrameLayout;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DisplayAffectedRegions implements Serializable {

    private final transient FrameLayout container;
    private final transient Context mContext;
    /**
     * Index in this list equals each region's id, so ids read back come out in ascending order.
     */
    private final List<AffectedRegion> affectedRegions = new ArrayList<>();

    public DisplayAffectedRegions(FrameLayout container, Context context) {
        this.container = container;
        this.mContext = context;
    }

    /**
     * selectedRegions must not be null; ids in it with no matching region are ignored, and an
     * empty list leaves every region unselected. contains autoboxes each int id to Integer before
     * comparing.
     */
    public void setAffectedRegions(List<Integer> selectedRegions) {
        // When the build's application ID equals the fixed value below, twelve regions with ids 0
        // to 11 are built; any other build gets nineteen regions with ids 0 to 18.
        if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {

            // Arguments in order: id, name from a string resource, label left and top fractions,
            // label width and height fractions, initial selected state, then target left and top
            // fractions. For id 0 the label sits at 2% of the width and 15.7% of the height, and
            // the target at 35.4% and 18.3%.
            affectedRegions.add(0, new AffectedRegion(0, mContext.getResources().getString(R.string.mouth), 0.02, 0.157, 0.16, 0.05, selectedRegions.contains(0), 0.354, 0.183));
            affectedRegions.add(1, new AffectedRegion(1, mContext.getResources().getString(R.string.stomach), 0.025, 0.329, 0.18, 0.05, selectedRegions.contains(1), 0.538, 0.511));
            affectedRegions.add(2, new AffectedRegion(2, mContext.getResources().getString(R.string.duodenum), 0.0, 0.432, 0.18, 0.05, selectedRegions.contains(2), 0.385, 0.532));
            affectedRegions.add(3, new AffectedRegion(3, mContext.getResources().getString(R.string.small_intestine), 0.01, 0.61, 0.224, 0.12, selectedRegions.contains(3), 0.426, 0.641));
            affectedRegions.add(4, new AffectedRegion(4, mContext.getResources().getString(R.string.caecum), 0.015, 0.762, 0.18, 0.05, selectedRegions.contains(4), 0.365, 0.783));
            affectedRegions.add(5, new AffectedRegion(5, mContext.getResources().getString(R.string.appendix), 0.015, 0.92, 0.214, 0.05, selectedRegions.contains(5), 0.41, 0.839));
            affectedRegions.add(6, new AffectedRegion(6, mContext.getResources().getString(R.string.esophagus), 0.78, 0.335, 0.45, 0.05, selectedRegions.contains(6), 0.5, 0.353));
            affectedRegions.add(7, new AffectedRegion(7, mContext.getResources().getString(R.string.large_intestine), 0.77, 0.508, 0.23, 0.12, selectedRegions.contains(7), 0.658, 0.543));
            affectedRegions.add(8, new AffectedRegion(8, mContext.getResources().getString(R.string.jejunum), 0.741, 0.638, 0.25, 0.05, selectedRegions.contains(8), 0.575, 0.66));
            affectedRegions.add(9, new AffectedRegion(9, mContext.getResources().getString(R.string.ileum), 0.76, 0.7, 0.24, 0.12, selectedRegions.contains(9), 0.604, 0.753));
            affectedRegions.add(10, new AffectedRegion(10, mContext.getResources().getString(R.string.rectum), 0.78, 0.831, 0.27, 0.05, selectedRegions.contains(10), 0.495, 0.852));
            affectedRegions.add(11, new AffectedRegion(11, mContext.getResources().getString(R.string.anus), 0.569, 0.915, 0.12, 0.05, selectedRegions.contains(11), 0.493, 0.935));

        } else {
            // Same argument order as the branch above; regions with a left fraction of 0.5 or
            // more, such as 0.657 for id 2, keep default text gravity, while those below it get
            // end-aligned text in CreationLabel.
            affectedRegions.add(0, new AffectedRegion(0, mContext.getResources().getString(R.string.jaw), 0.0, 0.023, 0.25, 0.05, selectedRegions.contains(0), 0.444, 0.118));
            affectedRegions.add(1, new AffectedRegion(1, mContext.getResources().getString(R.string.neck), 0.0, 0.138, 0.285, 0.05, selectedRegions.contains(1), 0.462, 0.16));
            affectedRegions.add(2, new AffectedRegion(2, mContext.getResources().getString(R.string.back), 0.657, 0.108, 0.18, 0.05, selectedRegions.contains(2), 0.509, 0.228));
            affectedRegions.add(3, new AffectedRegion(3, mContext.getResources().getString(R.string.shoulder_right), 0.0, 0.214, 0.2, 0.08, selectedRegions.contains(3), 0.376, 0.238));
            affectedRegions.add(4, new AffectedRegion(4, mContext.getResources().getString(R.string.shoulder_left), 0.8, 0.214, 0.2, 0.08, selectedRegions.contains(4), 0.629, 0.238));
            affectedRegions.add(5, new AffectedRegion(5, mContext.getResources().getString(R.string.elbow_right), 0.0, 0.339, 0.19, 0.05, selectedRegions.contains(5), 0.358, 0.362));
            affectedRegions.add(6, new AffectedRegion(6, mContext.getResources().getString(R.string.elbow_left), 0.82, 0.339, 0.45, 0.05, selectedRegions.contains(6), 0.646, 0.362));
            affectedRegions.add(7, new AffectedRegion(7, mContext.getResources().getString(R.string.wrist_right), 0.0, 0.45, 0.187, 0.05, selectedRegions.contains(7), 0.351, 0.474));
            affectedRegions.add(8, new AffectedRegion(8, mContext.getResources().getString(R.string.wrist_left), 0.815, 0.45, 0.245, 0.05, selectedRegions.contains(8), 0.654, 0.474));
            affectedRegions.add(9, new AffectedRegion(9, mContext.getResources().getString(R.string.finger_right), 0.0, 0.527, 0.16, 0.05, selectedRegions.contains(9), 0.324, 0.551));
            affectedRegions.add(10, new AffectedRegion(10, mContext.getResources().getString(R.string.finger_left), 0.848, 0.527, 0.27, 0.05, selectedRegions.contains(10), 0.68, 0.551));
            affectedRegions.add(11, new AffectedRegion(11, mContext.getResources().getString(R.string.hip_right), 0.0, 0.599, 0.21, 0.07, selectedRegions.contains(11), 0.43, 0.506));
            affectedRegions.add(12, new AffectedRegion(12, mContext.getResources().getString(R.string.hip_left), 0.8, 0.599, 0.2, 0.07, selectedRegions.contains(12), 0.573, 0.506));
            affectedRegions.add(13, new AffectedRegion(13, mContext.getResources().getString(R.string.knee_right), 0.0, 0.679, 0.26, 0.05, selectedRegions.contains(13), 0.44, 0.691));
            affectedRegions.add(14, new AffectedRegion(14, mContext.getResources().getString(R.string.knee_left), 0.733, 0.679, 0.18, 0.05, selectedRegions.contains(14), 0.563, 0.691));
            affectedRegions.add(15, new AffectedRegion(15, mContext.getResources().getString(R.string.ankle_right), 0.0, 0.813, 0.255, 0.08, selectedRegions.contains(15), 0.454, 0.896));
            affectedRegions.add(16, new AffectedRegion(16, mContext.getResources().getString(R.string.ankle_left), 0.744, 0.813, 0.255, 0.05, selectedRegions.contains(16), 0.547, 0.896));
            affectedRegions.add(17, new AffectedRegion(17, mContext.getResources().getString(R.string.toes_right), 0.0, 0.922, 0.255, 0.05, selectedRegions.contains(17), 0.433, 0.946));
            affectedRegions.add(18, new AffectedRegion(18, mContext.getResources().getString(R.string.toes_left), 0.74, 0.922, 0.45, 0.05, selectedRegions.contains(18), 0.57, 0.946));
        }
    }

    /**
     * Returns the internal list itself, not a copy, so changes made through it change this
     * object's regions.
     */
    public List<AffectedRegion> getAffectedRegions() {
        return affectedRegions;
    }

    /**
     * Call only after setAffectedRegions and once the container is measured; each call adds a
     * label and a target view per region to the container. textColor is passed on as a color
     * resource id to ContextCompat.getColor.
     */
    public void createButtons(Integer textColor) {
        for (AffectedRegion affectedRegion : affectedRegions) {
            affectedRegion.createButtonWithImageViewSize(mContext, container, textColor);
        }
    }

    /**
     * Walks the list in order and collects ids whose flag is set, which reflects clicks because
     * the label's listener toggles the flag directly; the result is empty if nothing is selected.
     */
    public List<Integer> getSelectedRegionsIds() {
        List<Integer> selectedRegionsIds = new ArrayList<>();
        for (AffectedRegion affectedRegion : affectedRegions) {
            if (affectedRegion.getSelected()) {
                selectedRegionsIds.add(affectedRegion.id);
            }
        }
        return selectedRegionsIds;
    }

    /**
     * Same walk as getSelectedRegionsIds, returning names in id order, so the two lists line up
     * position by position.
     */
    public List<String> getSelectedRegionsNames() {
        List<String> selectedRegionsNames = new ArrayList<>();
        for (AffectedRegion affectedRegion : affectedRegions) {
            if (affectedRegion.getSelected()) {
                selectedRegionsNames.add(affectedRegion.getName());
            }
        }
        return selectedRegionsNames;
    }
}
