/*
 * Holds one contact row: bind shows the given specialty icon and the contact's name, and makes a
 * tap on the row open ContactInformationActivity for that contact.
 */
package com.dorviza.main.contact.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.contact.ContactInformationActivity;
import com.dorviza.main.datamodel.Contact;

public class ContactListViewHolder extends RecyclerView.ViewHolder {

    public ContactListViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Contact contact, int imageResource) {
        ((ImageView) itemView.findViewById(R.id.icon_contact_specialty)).setImageResource(imageResource);
        ((TextView) itemView.findViewById(R.id.specialtyText)).setText(contact.getName());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext() , ContactInformationActivity.class);
                // The whole Contact goes into the intent under the key CONTACT; this works because
                // the generated Contact class implements Serializable.
                intent.putExtra("CONTACT", contact);
                // After starting the activity, the enter animation is set by casting the row's
                // context to Activity, so the list must be shown inside an Activity context.
                v.getContext().startActivity(intent);
                ((Activity)itemView.getContext()).overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_finish);
            }
        });
    }
}
