package com.dorviza.main.common.customSwipe;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.dorviza.main.contact.adapter.ContactHeaderListViewHolder;
import com.dorviza.main.vaccines.adapter.VaccineFooterViewHolder;
import com.dorviza.main.vaccines.adapter.VaccineHeaderViewHolder;
import com.dorviza.main.vaccines.adapter.VaccineListViewHolder;

/**
 * The ItemTouchHelper callback of the swipeable lists: a row swiped away left or right is handed to
 * the adapter's onItemDismiss. Rows are not dragged. Rows that are not items (section headers, the
 * vaccines header and footer) and built-in vaccines can't be swiped.
 */
public class SwipeTouchCallBack extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public SwipeTouchCallBack(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ContactHeaderListViewHolder || viewHolder instanceof VaccineHeaderViewHolder
                || viewHolder instanceof VaccineFooterViewHolder
                || (viewHolder instanceof VaccineListViewHolder && !((VaccineListViewHolder) viewHolder).isDeletable())) {
            return 0;
        }
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
