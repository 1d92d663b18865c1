package ui.grouped;

/** Told of each tap on an item. */
public interface SelectionCallback {
    /** selected is false only when the tap deselected the item (selection mode 2). */
    void onItemClicked(int rowIndex, int itemIndex, boolean selected);
}
