/*
 * Fills one treatment row in a RecyclerView: the name, a begin-to-end date range, a label, and an
 * icon. The label and icon both come from comparing the treatment's end date with boundaries
 * worked out from the current day.
 */
package com.dorviza.main.treatments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.Treatment;

import java.util.Calendar;
import java.util.Date;

public class TreatmentListViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView expired;
    TextView date;
    ImageView icon;

    public TreatmentListViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.treatment_name_cell_text);
        expired = (TextView) itemView.findViewById(R.id.expired_text);
        date = (TextView) itemView.findViewById(R.id.treatment_date_cell_text);
        icon = (ImageView) itemView.findViewById(R.id.treatment_cell_img);
    }

    public void bind(Treatment treatment) {
        // calculate dates
        Calendar calendar = Calendar.getInstance();
        // Sets hours, minutes and seconds to the start of the current day; this is the lower
        // boundary.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date today = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // The upper boundary is the last second of the day two days ahead. On a Monday this gives
        // Wednesday 23:59:59.
        calendar.add(Calendar.DAY_OF_YEAR, 2);
        Date dayIn48Hours = calendar.getTime();

        // Both comparisons below dereference this, so every treatment must have an end date.
        Date endDate = treatment.getEndDate();

        // put stuff into ui elements

        if (treatment.getFamily() == null) {
            title.setText(treatment.getName());
        } else {
            // The resource id from Tools.getStringIdentifier goes to setText(int), which loads it
            // as a string resource.
            title.setText(Tools.getStringIdentifier(itemView.getContext(), treatment.getName()));
        }

        // Both comparisons are strict. The label shows for end dates from just after today's start
        // through the boundary: checked on a Monday, a Tuesday end shows it, a Thursday end hides
        // it.
        if (endDate.after(today) && endDate.before(dayIn48Hours)) {
            expired.setVisibility(View.VISIBLE);
        } else {
            expired.setVisibility(View.GONE);
        }

        // The date_to_date format takes the formatted begin date and then the end date.
        date.setText(String.format(itemView.getContext().getString(R.string.date_to_date), Tools.formatDate(itemView.getContext(), treatment.getBeginDate()), Tools.formatDate(itemView.getContext(), endDate)));

        // Treatments that ended before today show the finished icon, others the current one, as a
        // recycled row may have shown either.
        if (endDate.before(today)) {
            icon.setImageResource(R.drawable.icon_wall_rx);
        } else {
            icon.setImageResource(R.drawable.icon_treatment_current);
        }
    }
}
