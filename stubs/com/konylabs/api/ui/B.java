// Stand-in for the runtime's container widget, which no registry serves: only what GroupedListView calls.
package com.konylabs.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

public class B extends LinearLayout {
    public B(Context context) {
	super(context);
    }

    /** Releases the widget: its children and its listeners go. */
    public void f() {
	removeAllViews();
	setOnClickListener(null);
	setOnCreateContextMenuListener(null);
    }
}
