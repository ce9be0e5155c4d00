/*
 * Fills one section cell with its label, icon and switch, and forwards each switch change, tagged
 * with the cell's section, to the listener the adapter supplies.
 */
package com.dorviza.main.medicalreport.adapter;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.medicalreport.AddMedicalReportActivity.Section;

public class AddMedicalReportViewHolder extends RecyclerView.ViewHolder {


    public AddMedicalReportViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Pair<String, Section> section, int sectionIcon, boolean chosen, final AddMedicalReportAdapter.onSectionSwitchListener onSectionSwitchListener) {

        final TextView textView = (TextView) itemView.findViewById(R.id.add_medical_report_cell_text);
        final ImageView img = (ImageView) itemView.findViewById(R.id.cell_img);
        final Switch swtch = (Switch) itemView.findViewById(R.id.switch_cell);

        textView.setText(section.first);
        img.setImageResource(sectionIcon);
        // The switch shows the section's chosen state, set with no listener so that the previous
        // section's listener of a recycled cell does not fire.
        swtch.setOnCheckedChangeListener(null);
        swtch.setChecked(chosen);

        // Attached only after setChecked, so it reports later toggles but not the state set during
        // binding.
        swtch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                // Reports the section from the pair captured at this bind, so a recycled cell
                // reports its new section after rebinding.
                onSectionSwitchListener.onChange(section.second,state);
            }
        });
    }


}
