/*
 * Shows a wall date cell whose text is the added_date resource format filled with a date string.
 * The constructor caches the text view and context once, so each bind only formats and sets the
 * text.
 */
package com.dorviza.main.wall.wallcells.wallcellsholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorviza.main.R;

public class DateViewHolder extends RecyclerView.ViewHolder {
    private TextView dateText;
    private Context context;

    public DateViewHolder(View itemView) {
        super(itemView);

        dateText = (TextView) itemView.findViewById(R.id.wall_date_cell_text);

        context = itemView.getContext();
    }

    public void bind(String date) {

        dateText.setText(String.format(context.getResources().getString(R.string.added_date), date));
    }

}
