/*
 * Holds the list's header row view; it binds no data and keeps no state.
 */
package com.dorviza.main.vaccines.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VaccineHeaderViewHolder extends RecyclerView.ViewHolder{
    public VaccineHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
