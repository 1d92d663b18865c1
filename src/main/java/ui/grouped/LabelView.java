/*
 * A row header holding one TextView, kept in textView, that shows the row's label.
 */
package ui.grouped;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row's text header. */
final class LabelView extends LinearLayout {
    final TextView textView;

    LabelView(GroupedListView owner, Context context) {
	super(context);
	textView = new TextView(context);
	addView(textView);
    }
}
