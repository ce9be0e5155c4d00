/*
 * Sectioned RecyclerView adapter that shows contacts grouped by specialty, each section being a
 * pair of header name and contact list. It keeps the full list it was given and a filtered working
 * copy; every count and bind reads the copy. getFilter rebuilds that copy by matching names
 * against a search, and resetList restores it. A swipe (onItemDismiss) asks for confirmation, then
 * deleteRelativeContact turns the adapter position into a section and offset and deletes the
 * contact from the DAO and both lists. After that it calls the listener from
 * setContactUpdateListener, which must be set before any confirmed delete.
 */
package com.dorviza.main.contact.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.customSwipe.ItemTouchHelperAdapter;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.contact.ContactActivity;
import com.dorviza.main.datamodel.Contact;
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> implements Filterable, ItemTouchHelperAdapter {

    private final Context context;
    /**
     * Stored as the caller's own reference, so removals in deleteRelativeContact also change the
     * inner lists the caller passed in.
     */
    private List<Pair<String, ArrayList<Contact>>> specialityContactsList;
    /**
     * Working copy shown on screen; its section lists are new ArrayLists, so filtering or removing
     * from it leaves specialityContactsList untouched, though both hold the same Contact objects.
     */
    private List<Pair<String, ArrayList<Contact>>> specialityContactsListFiltered;
    /**
     * Stays null until setContactUpdateListener is called.
     */
    private ContactActivity.onContactUpdateListener contactUpdateListener;

    public ContactsListAdapter(Context context, List<Pair<String, ArrayList<Contact>>> specialityContactsList) {
        this.context = context;
        // Starts as a full copy, so before any search every contact is shown.
        specialityContactsListFiltered = copySpecialityContactsList(specialityContactsList);
        this.specialityContactsList = specialityContactsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        // Header rows and contact rows use different layouts and holders; the bind methods below
        // cast back to the matching holder type.
        if (viewType == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header_recycler_cell, parent, false);
            holder = new ContactHeaderListViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_recycler_cell, parent, false);
            holder = new ContactListViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getSectionCount() {
        return specialityContactsListFiltered != null ? specialityContactsListFiltered.size() : 0;
    }

    @Override
    public int getItemCount(int section) {
        // Callers must pass a section index below getSectionCount; an out-of-range index throws.
        return specialityContactsListFiltered!= null ? specialityContactsListFiltered.get(section).second.size() : 0;
    }

    /**
     * Total number of stored contacts, whatever the search, with headers not counted.
     */
    public int getCount() {
        int count = 0;
        // Sections holding 2 and 3 contacts give 5, even while a search shows none of them.
        for (Pair<String, ArrayList<Contact>> entry : specialityContactsList) {
            count = count + entry.second.size();
        }
        return count;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        ContactHeaderListViewHolder headerView = (ContactHeaderListViewHolder) holder;
        headerView.bind(specialityContactsListFiltered.get(section).first);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePos, int absolutePos) {
        Contact contact = specialityContactsListFiltered.get(section).second.get(relativePos);
        ContactListViewHolder viewHolder = (ContactListViewHolder) holder;
        // The stored speciality is passed with the context to Tools.getStringIdentifier, and the
        // string with that id is loaded; getImageId then picks the icon by comparing this text.
        viewHolder.bind(contact, getImageId(context.getString(Tools.getStringIdentifier(context, contact.getSpeciality()))));
    }

    /**
     * Matches against the three localized strings in turn; any other speciality falls through to
     * the doctor icon.
     */
    private int getImageId(String speciality) {
        if (speciality.equals(context.getString(R.string.pharmacy))) {
            return R.drawable.icon_drugstore;
        } else if (speciality.equals(context.getString(R.string.ibd_nurse))) {
            return R.drawable.icon_nurse;
        } else if (speciality.equals(context.getString(R.string.nutritionist))) {
            return R.drawable.icon_nutritionist;
        } else {
            return R.drawable.icon_doctor;
        }
    }

    @Override
    public void onItemDismiss(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // A one-element array because the anonymous listeners can only capture final locals; the
        // OK button sets it and the dismiss listener reads it, since the dialog is dismissed after
        // either button or a cancel.
        final boolean[] contactDeleted = {false};
        alert.setTitle(context.getString(R.string.delete))
                .setMessage(context.getString(R.string.contact_delete_confirmation))
                .setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        contactDeleted[0] = true;
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (contactDeleted[0]) {
                            // A confirmed delete removes the contact and then tells the listener,
                            // which throws if setContactUpdateListener was never called.
                            deleteRelativeContact(position);
                            contactUpdateListener.update();
                        }
                        else {
                            // Without a confirmed delete the swiped row is redrawn so it comes
                            // back into place.
                            ContactsListAdapter.this.notifyItemChanged(position);
                        }
                    }
                })
                .show();
    }

    /**
     * Copies section by section, keeping each header name and order but giving each section its
     * own ArrayList of the same Contact objects.
     */
    private List<Pair<String, ArrayList<Contact>>>  copySpecialityContactsList(List<Pair<String, ArrayList<Contact>>> specialityContactsList) {
        List<Pair<String, ArrayList<Contact>>> specialityContactsListFiltered = new ArrayList<>();
        for (Pair<String, ArrayList<Contact>> stringArrayListPair : specialityContactsList) {
            Pair<String, ArrayList<Contact>> pair = Pair.create(stringArrayListPair.first, new ArrayList<Contact>(stringArrayListPair.second));
            specialityContactsListFiltered.add(pair);
        }
        return specialityContactsListFiltered;
    }

    /**
     * Drops the search result and shows every stored contact again.
     */
    public void resetList() {
        specialityContactsListFiltered.clear();
        specialityContactsListFiltered = copySpecialityContactsList(specialityContactsList);
        notifyDataSetChanged();
    }

    // Maps an adapter position (headers included) to a section index and a position inside that section
    private void deleteRelativeContact(int position) {
        // i walks adapter positions with headers counted, index is the section and localCounter
        // the offset inside it.
        int i = 0;
        int localCounter = 0;
        int index = 0;
        // With sections of 2 and 3 contacts, position 4 ends with index 1 and localCounter 0, the
        // first contact of the second section; position 2 ends with index 0 and localCounter 1.
        while (i < position) {
            // An empty section is skipped without using up any position, so it is treated as
            // having no header row.
            if (getItemCount(index) == 0) {
                index++;
                continue;
            }
            // Entering a section (localCounter 0) uses one position for its header.
            if (localCounter == 0) {
                i++;
            }
            if (i != position) {
                // Once localCounter has passed the section's last contact, move to the next
                // section; the next pass then counts that section's header.
                if (localCounter > getItemCount(index)-1) {
                    index++;
                    localCounter = 0;
                } else {
                    localCounter++;
                    i++;
                }
            }
        }
        // The contact is deleted from the database first and is then removed from the filtered
        // list and from specialityContactsList (same section index), so no later search brings it
        // back.
        Contact contactToDelete = specialityContactsListFiltered.get(index).second.get(localCounter);
        ((AppDelegate) context.getApplicationContext()).getSession().getContactDao().delete(contactToDelete);
        specialityContactsListFiltered.get(index).second.remove(localCounter);
        // The full list is searched by object, not offset, because during a search a contact's
        // offset in the filtered section need not match its offset in the full section.
        specialityContactsList.get(index).second.remove(contactToDelete);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchedText) {

                FilterResults results = new FilterResults();
                // A null or empty search gives a fresh full copy rather than
                // specialityContactsList itself, so later removals from the working copy cannot
                // touch the full list.
                if (searchedText == null || searchedText.length() == 0) {
                    results.values = copySpecialityContactsList(specialityContactsList);
                    // The count is the number of sections, not contacts, in both branches.
                    results.count = specialityContactsList.size();
                } else {
                    List<Pair<String, ArrayList<Contact>>> filterResultsData = new ArrayList<Pair<String, ArrayList<Contact>>>();
                    for (Pair<String, ArrayList<Contact>> stringArrayListPair : specialityContactsList) {
                        ArrayList<Contact> contactListFiltered = new ArrayList<Contact>();
                        // Every section gets a pair even when nothing in it matches, so section
                        // indices stay aligned with specialityContactsList, which
                        // deleteRelativeContact relies on.
                        Pair<String, ArrayList<Contact>> sectionResult = Pair.create(stringArrayListPair.first, contactListFiltered);
                        filterResultsData.add(sectionResult);
                        for (Contact data : stringArrayListPair.second) {
                            // Case-insensitive substring match on the name; for example the search
                            // ann matches Joanna.
                            if (data.getName().toLowerCase().contains(searchedText.toString().toLowerCase())) {
                                contactListFiltered.add(data);
                            }
                        }
                    }

                    results.values = filterResultsData;
                    results.count = filterResultsData.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android's Filter calls this on the main thread with the result of
                // performFiltering, which runs on a worker thread; the working copy is replaced as
                // a whole and the list is redrawn.
                specialityContactsListFiltered = (List<Pair<String, ArrayList<Contact>>>) results.values;
                ContactsListAdapter.this.notifyDataSetChanged();
            }
        };
    }

    public void setContactUpdateListener(ContactActivity.onContactUpdateListener contactUpdateListener) {
        this.contactUpdateListener = contactUpdateListener;
    }
}
