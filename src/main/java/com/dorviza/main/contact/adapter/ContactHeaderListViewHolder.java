/*
 * Holds one section header row; bind writes the section name into the row's R.id.title text view
 * each time the adapter binds that header.
 */
package com.dorviza.main.contact.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorviza.main.R;

public class ContactHeaderListViewHolder extends RecyclerView.ViewHolder {


    public ContactHeaderListViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(String headerName) {
        ((TextView) itemView.findViewById(R.id.title)).setText(headerName);
    }
}
