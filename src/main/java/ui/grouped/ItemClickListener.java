package ui.grouped;

import android.view.View;

/** Runs a tap on an item through the list and reports it, with its row and item index. */
final class ItemClickListener implements View.OnClickListener {
    private final GroupedListView list;

    ItemClickListener(GroupedListView list) {
	this.list = list;
    }

    @Override
    public void onClick(View view) {
	boolean selected = GroupedListView.onItemClicked(list, view);
	int[] position = GroupedListView.findItemPosition(list, view);
	if (list.callback != null && position != null) {
	    list.callback.onItemClicked(position[1], position[0], selected);
	}
    }
}
