/*
 * Declares how items enter and leave rows, how dividers are sized, and how everything is released.
 */
package ui.grouped;

import android.view.View;

/** Rows of items, with dividers between the items. */
public interface DividedContainer {
    void setDividers(int width, int height);

    void addItem(View item, int index, ItemTag tag);

    /**
     * Item index comes first here.
     */
    void insertItem(View item, int itemIndex, int rowIndex, ItemTag tag);

    void removeItem(int itemIndex, int rowIndex);

    void removeAllItems();

    void onItemRemoved(View view);

    void recycle();
}
