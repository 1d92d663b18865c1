package ui.grouped;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

/** One row of the list: an optional header, then the items, with dividers between them. */
final class RowLayout extends LinearLayout {
    final GroupedListView owner;
    RowDecoration header;
    ArrayList items = new ArrayList();
    ArrayList dividers = new ArrayList();

    RowLayout(GroupedListView owner, Context context) {
	super(context);
	this.owner = owner;
    }
}
