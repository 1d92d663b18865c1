// Stand-in for the runtime's check control, which no registry serves: only what GroupedListView calls.
package com.konylabs.api.ui;

import android.content.Context;
import android.widget.CheckBox;

public class bo extends CheckBox {
    public bo(Context context) {
	super(context);
	setClickable(false);
    }

    /** Shows the text given. */
    public void c(String text) {
	setText(text);
    }
}
