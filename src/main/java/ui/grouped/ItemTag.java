package ui.grouped;

import android.view.View;

import com.konylabs.api.ui.ds;

/** What goes with an item: its check or radio control, its own skin, and whether it takes taps. */
public final class ItemTag {
    View control;
    ds skin;
    final boolean clickable;

    /** control is a bo or br (or null outside selection modes); it starts unselected. */
    public ItemTag(View control, ds skin, boolean clickable) {
	this.control = control;
	this.skin = skin;
	this.clickable = clickable;
	if (control != null) {
	    control.setTag(GroupedListView.TAG_UNSELECTED);
	}
    }

    void release() {
	control = null;
	skin = null;
    }
}
