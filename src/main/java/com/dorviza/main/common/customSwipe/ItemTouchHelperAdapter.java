/*
 * Contract for an adapter that removes its item at a dismissed position.
 */
package com.dorviza.main.common.customSwipe;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);
}
