/*
 * Builds a screen holding one spaced GroupedListView of two rows: a "Fruit" label over three items
 * with check controls, and a widget header over one item that takes no taps. Skins, selection mode
 * 2, control texts, dividers and a context menu entry are all set before the rows are filled.
 * finishLayout runs once every row is in, before the list joins the view tree. Taps and menu picks
 * are only printed.
 */
package ui.grouped.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.konylabs.api.ui.B;
import com.konylabs.api.ui.bo;
import com.konylabs.api.ui.cm;
import com.konylabs.api.ui.ds;

import ui.grouped.GroupedListView;
import ui.grouped.ItemTag;

/** A spaced list of two rows, as an app uses it. */
public class ExampleActivity extends Activity {
    /**
     * Left package-visible so the launcher can walk the list's rows.
     */
    GroupedListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	LinearLayout root = new LinearLayout(this);
	root.setOrientation(LinearLayout.VERTICAL);
	root.setBackgroundColor(Color.WHITE);
	list = new GroupedListView(this);
	list.setSpaced(true);
	list.setNormalSkin(new ds(0xFFBBDEFB, 0, 0));
	list.setFocusedSkin(new ds(0xFFFFF8E1, 2, 0));
	list.setSelectionMode(2);
	// A control shows the normal text once selected, the selected text otherwise.
	list.setNormalText("on");
	list.setSelectedText("off");
	list.setDividers(ds.r(300), ds.r(1));
	list.addLabelRow("Fruit", 0);
	for (String name : new String[] { "Apple", "Pear", "Plum" }) {
	    bo check = new bo(this);
	    check.c("off");
	    list.addItem(item(name, check), 0, new ItemTag(check, null, true));
	}
	B header = item("Widget header", null);
	list.addWidgetRow(header, 1, new ds(0xFFC8E6C9, 1, 0));
	// Tagged with clickable false, so taps on this item never reach the callback.
	list.addItem(item("Cherry", null), 1, new ItemTag(null, null, false));
	list.addContextMenuItem(new cm("delete", "Delete", null));
	list.setCallback((row, item, selected) -> System.out.println(
		"callback: row " + row + ", item " + item + ", selected " + selected));
	list.setMenuListener(entry -> System.out.println("menu: " + entry.b()));
	list.finishLayout();
	root.addView(list);
	setContentView(root);
    }

    private B item(String text, android.view.View control) {
	B item = new B(this);
	item.setPadding(ds.r(12), ds.r(10), ds.r(12), ds.r(10));
	if (control != null) {
	    item.addView(control);
	}
	TextView label = new TextView(this);
	label.setText(text);
	label.setTextColor(Color.BLACK);
	label.setPadding(ds.r(8), 0, 0, 0);
	item.addView(label);
	return item;
    }
}
