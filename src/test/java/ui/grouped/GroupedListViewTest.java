/*
 * Drives GroupedListView inside a Robolectric activity and checks the views it builds: each row's
 * children and their order, where dividers go, how skins become rounded per-state backgrounds, and
 * how taps, selection modes and long-press menus behave. Each test gets a new list whose callback
 * records every reported tap as "row,item,selected" in heard. Rows are read back as the list's
 * direct children, and most tests call show() first.
 */
package ui.grouped;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.konylabs.api.ui.B;
import com.konylabs.api.ui.bH;
import com.konylabs.api.ui.bo;
import com.konylabs.api.ui.br;
import com.konylabs.api.ui.cm;
import com.konylabs.api.ui.ds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupedListViewTest {
    private Activity activity;
    private GroupedListView list;
    private final List<String> heard = new ArrayList<>();

    /**
     * The lambda's arguments are the row index, the item index and the selected flag, in that
     * order.
     */
    @Before
    public void setUp() {
	activity = Robolectric.buildActivity(Activity.class).setup().get();
	list = new GroupedListView(activity);
	list.setCallback((row, item, selected) -> heard.add(row + "," + item + "," + selected));
    }

    /**
     * Runs finishLayout, attaches the list to the activity's content and idles the main looper so
     * pending layout work is done before assertions.
     */
    private void show() {
	list.finishLayout();
	LinearLayout root = new LinearLayout(activity);
	root.addView(list);
	activity.setContentView(root);
	shadowOf(Looper.getMainLooper()).idle();
    }

    private B item(String text) {
	B item = new B(activity);
	TextView label = new TextView(activity);
	label.setText(text);
	item.addView(label);
	return item;
    }

    /**
     * The control, if any, goes after the label; ItemTag marks it unselected and lets the item
     * take taps.
     */
    private B add(int row, View control) {
	B item = item("item");
	if (control != null) {
	    item.addView(control);
	}
	list.addItem(item, row, new ItemTag(control, null, true));
	return item;
    }

    private ViewGroup row(int index) {
	return (ViewGroup) list.getChildAt(index);
    }

    @Test
    public void labelRowShowsItsItemsInOrderAndSkipsEmptyOnes() {
	list.addLabelRow("Fruit", 0);
	B apple = item("Apple"), pear = item("Pear"), plum = item("Plum");
	// hidden holds one item whose only text is gone, so nothing in it can be seen.
	B hidden = new B(activity), inner = item("Hidden");
	inner.getChildAt(0).setVisibility(View.GONE);
	hidden.addView(inner);
	list.addItem(apple, 0, null);
	list.addItem(hidden, 0, null);
	list.addItem(new B(activity), 0, null);
	list.addItem(pear, 0, null);
	list.addItem(plum, 1, null);
	show();
	// The label row keeps Fruit, apple and pear, with the empty and hidden items left out and no
	// dividers since none were set; plum alone makes row 1.
	assertEquals(2, list.getChildCount());
	assertEquals("Fruit", ((LabelView) row(0).getChildAt(0)).textView.getText().toString());
	assertEquals(3, row(0).getChildCount());
	assertSame(apple, row(0).getChildAt(1));
	assertSame(pear, row(0).getChildAt(2));
	assertEquals(1, row(1).getChildCount());
	assertSame(plum, row(1).getChildAt(0));
	assertNull(row(0).getBackground());
    }

    @Test
    public void widgetHeadsItsRow() {
	B header = item("Header"), first = item("First");
	list.addWidgetRow(header, 0, null);
	list.addItem(first, 0, null);
	show();
	assertSame(header, row(0).getChildAt(0));
	assertSame(first, row(0).getChildAt(1));
    }

    @Test
    public void insertedItemTakesItsPlaceWithDividerAfterIt() {
	list.setDividers(10, 1);
	B first = add(0, null), last = add(0, null), inserted = item("new"), lone = item("lone");
	// Item index 1 of row 0 puts inserted between first and last.
	list.insertItem(inserted, 1, 0, null);
	// An item with nothing visible takes no place, so first stays child 0.
	list.insertItem(new B(activity), 0, 0, null);
	list.addLabelRow("Empty", 1);
	list.insertItem(lone, 0, 1, null);
	// Row 0 reads first, divider, inserted, divider, last; row 1 is its label then lone, with no
	// divider for a single item.
	assertEquals(5, row(0).getChildCount());
	assertSame(first, row(0).getChildAt(0));
	assertSame(inserted, row(0).getChildAt(2));
	assertTrue(row(0).getChildAt(3) instanceof bH);
	assertSame(last, row(0).getChildAt(4));
	assertEquals(2, row(1).getChildCount());
	assertSame(lone, row(1).getChildAt(1));
	B end = item("end");
	// Item index 3 equals row 0's item count, so end is appended, with a divider before it, as
	// children 5 and 6.
	list.insertItem(end, 3, 0, null);
	assertTrue(row(0).getChildAt(5) instanceof bH);
	assertSame(end, row(0).getChildAt(6));
    }

    @Test
    public void dividersSitBetweenItemsAndResize() {
	list.setDividers(100, 2);
	add(0, null);
	add(0, null);
	add(1, null);
	show();
	// The one divider of a two-item row; it measures to the given sizes as raw pixels.
	bH divider = (bH) row(0).getChildAt(1);
	assertEquals(3, row(0).getChildCount());
	assertEquals(1, row(1).getChildCount());
	assertEquals(100, divider.getMeasuredWidth());
	assertEquals(2, divider.getMeasuredHeight());
	// The new sizes reach the same divider object once it is measured again.
	list.setDividers(50, 3);
	list.measure(0, 0);
	assertEquals(50, divider.getMeasuredWidth());
	assertEquals(3, divider.getMeasuredHeight());
    }

    @Test
    public void removingItemsTakesTheirDividersAndEmptyRows() {
	list.setDividers(10, 1);
	B a = add(0, null);
	add(0, null);
	B c = add(0, null);
	add(0, null);
	list.addLabelRow("Label", 1);
	add(1, null);
	add(2, null);
	B widget = item("Widget");
	list.addWidgetRow(widget, 3, null);
	B widgetItem = add(3, null);
	list.setSecondarySkin(new ds(Color.LTGRAY, 0, 0));
	show();
	// Row 0 starts as a, b, c, d with three dividers; removing b takes one divider, leaving five
	// children.
	list.removeItem(1, 0);
	assertEquals(5, row(0).getChildCount());
	assertSame(c, row(0).getChildAt(2));
	// Item index 2 is now d, the last item; it goes with the divider before it, leaving a,
	// divider, c.
	list.removeItem(2, 0);
	assertEquals(3, row(0).getChildCount());
	assertSame(a, row(0).getChildAt(0));
	assertSame(c, row(0).getChildAt(2));
	// Emptying row 1 keeps its label row; row 2, left with nothing, goes, so the widget row moves
	// to index 2.
	list.removeItem(0, 1);
	list.removeItem(0, 2);
	assertEquals(3, list.getChildCount());
	assertEquals(1, row(1).getChildCount());
	list.removeRow(2);
	assertEquals(2, list.getChildCount());
	assertEquals(0, widget.getChildCount());
	assertEquals(0, widgetItem.getChildCount());
	View label = row(1).getChildAt(0);
	// The label has a background from the secondary skin until recycle takes it off and clears all
	// rows.
	assertNotNull(label.getBackground());
	list.recycle();
	assertNull(label.getBackground());
	assertEquals(0, list.getChildCount());
	add(0, null);
	list.removeAllItems();
	assertEquals(0, list.getChildCount());
    }

    private static GradientDrawable state(View item, int index) {
	return (GradientDrawable) ((StateListDrawable) item.getBackground()).getStateDrawable(index);
    }

    /**
     * GradientDrawable radii come as x, y pairs for top-left, top-right, bottom-right and
     * bottom-left, so top rounds the first two corners and bottom the last two.
     */
    private static float[] top(float r) {
	return new float[] { r, r, r, r, 0, 0, 0, 0 };
    }

    private static float[] bottom(float r) {
	return new float[] { 0, 0, 0, 0, r, r, r, r };
    }

    // The enabled state (last) shows the focused look, rounded by the item's place in its row.
    @Test
    public void spacedRowsAreOutlinedAndItemsRoundedByPosition() {
	list.setSpaced(true);
	list.setFocusedSkin(new ds(Color.WHITE, 4, 0));
	list.setDisabledSkin(new ds(Color.GRAY, 0, 0));
	B first = add(0, null), middle = add(0, null), own = item("own");
	list.addItem(own, 0, new ItemTag(null, new ds(Color.RED, 0, 0), true));
	B lone = add(1, null);
	list.addLabelRow("Label", 2);
	B underHeader = add(2, null);
	add(2, null);
	show();
	// The focused skin's border of 4 takes 2 off the spaced radius of ds.r(10).
	float r = ds.r(10) - 2;
	GradientDrawable outline = (GradientDrawable) row(0).getBackground();
	assertEquals(Color.TRANSPARENT, outline.getColor().getDefaultColor());
	assertArrayEquals(top(r), state(first, 3).getCornerRadii(), 0);
	assertEquals(Color.GRAY, state(middle, 3).getColor().getDefaultColor());
	// The skin from the item's own ItemTag wins over the list's, and as the row's last item it is
	// rounded at the bottom.
	assertEquals(Color.RED, state(own, 3).getColor().getDefaultColor());
	assertArrayEquals(bottom(r), state(own, 3).getCornerRadii(), 0);
	assertEquals(r, state(lone, 3).getCornerRadius(), 0);
	// The first item under a label is not rounded, since the row's top belongs to its header.
	assertNull(state(underHeader, 3).getCornerRadii());
	assertEquals(0, state(underHeader, 3).getCornerRadius(), 0);
	list.setBackgroundSkin(new ds(Color.BLUE, 0, 0));
	assertTrue(list.getBackground() instanceof RoundedDrawable);
	list.setBackgroundSkin(null);
	assertNull(list.getBackground());
    }

    @Test
    public void skinSettersWorkOutTheRadius() {
	list.setSpaced(true);
	list.setNormalSkin(new ds(Color.BLUE, 2, 0));
	list.setNormalSkin(new ds(Color.BLUE, 2, 0));
	B first = add(0, null);
	add(0, null);
	show();
	// Focused state (first) shows the normal look: two setNormalSkin calls with n() of 2 take off 2.
	assertArrayEquals(top(ds.r(10) - 2), state(first, 0).getCornerRadii(), 0);

	// A fresh list without setUp's callback; add and show now work on it.
	list = new GroupedListView(activity);
	list.setSpaced(true);
	list.setFocusedSkin(new ds(Color.WHITE, 0, 6));
	list.setPressedSkin(new ds(Color.RED, 2, 0));
	B lone = add(0, null);
	show();
	// A focused skin's own d() of 6 replaces the starting radius, and keeps its own corners.
	assertEquals(5, state(lone, 2).getCornerRadius(), 0);
	assertEquals(6, state(lone, 3).getCornerRadius(), 0);
    }

    @Test
    public void headerTakesItsSkinAndIsRoundedByWhatFollows() {
	list.setSpaced(true);
	list.setSecondarySkin(new ds(Color.LTGRAY, 2, 0));
	list.addLabelRow("Only", 0);
	B widget = item("Widget");
	list.addWidgetRow(widget, 1, new ds(Color.GREEN, 0, 0));
	add(1, null);
	show();
	// This label row has no items, so its header takes the secondary skin on every corner, at
	// ds.r(10) less 1 for that skin's border of 2.
	GradientDrawable only = (GradientDrawable) row(0).getChildAt(0).getBackground();
	assertEquals(Color.LTGRAY, only.getColor().getDefaultColor());
	assertEquals(ds.r(10) - 1, only.getCornerRadius(), 0);
	// The widget's own skin wins, and with an item after it only its top corners round, at the
	// full ds.r(10) since that skin has no border.
	GradientDrawable headed = (GradientDrawable) widget.getBackground();
	assertEquals(Color.GREEN, headed.getColor().getDefaultColor());
	assertArrayEquals(top(ds.r(10)), headed.getCornerRadii(), 0);
    }

    @Test
    public void restyleRangePastTheEndStylesTheLastRows() {
	list.setSpaced(true);
	for (int i = 0; i < 5; i++) {
	    add(i, null);
	}
	// Five spaced rows, none styled yet; a start of 7 is past the end, so the last 2 rows, 3 and
	// 4, are styled and row 2 is not.
	list.restyleRange(7, 2);
	assertNull(row(2).getBackground());
	assertNotNull(row(3).getBackground());
	assertNotNull(row(4).getBackground());
	list.restyleAll();
	assertNotNull(row(0).getBackground());
	add(5, null);
	// With six rows, a range of 9 from 9 still reaches the last row, 5.
	list.restyleRange(9, 9);
	assertNotNull(row(5).getBackground());
    }

    @Test
    public void tapReachesCallbackAndMovesHighlight() {
	list.setSelectedState(true);
	B first = add(0, null);
	add(0, null);
	B second = add(1, null), fixed = item("fixed");
	list.addItem(fixed, 1, new ItemTag(null, null, false));
	show();
	first.performClick();
	second.performClick();
	// fixed was tagged not clickable, so its tap reports nothing; the highlight has moved from
	// first to second.
	fixed.performClick();
	assertEquals(asList("0,0,true", "1,0,true"), heard);
	assertFalse(first.isSelected());
	assertTrue(second.isSelected());
    }

    private void texts() {
	list.setNormalText("on");
	list.setSelectedText("off");
    }

    @Test
    public void singleSelectionKeepsOneControlPerKind() {
	// Mode 1 with highlighting on: here every tap reports true, a repeat tap included.
	list.setSelectionMode(1);
	list.setSelectedState(true);
	texts();
	bo check0 = new bo(activity), check1 = new bo(activity), later = new bo(activity);
	br radio = new br(activity);
	B item0 = add(0, check0), item1 = add(0, check1), item2 = add(0, radio);
	add(1, new bo(activity));
	B target = add(1, new bo(activity));
	add(1, later);
	add(1, new bo(activity));
	show();
	item0.performClick();
	item1.performClick();
	item1.performClick();
	item2.performClick();
	assertEquals(asList("0,0,true", "0,1,true", "0,1,true", "0,2,true"), heard);
	// Tapping item1 took the selection from check0, which shows "off" again; the radio is another
	// class, so it stays selected beside check1.
	assertEquals(GroupedListView.TAG_UNSELECTED, check0.getTag());
	assertEquals("off", check0.getText().toString());
	assertEquals(GroupedListView.TAG_SELECTED, check1.getTag());
	assertEquals("on", check1.getText().toString());
	assertEquals(GroupedListView.TAG_SELECTED, radio.getTag());

	// Row 0 holds three items, so row 1's item 1 is flat index 3 + 1 = 4.
	list.selectItemAt(1, 1);
	assertEquals(4, list.getSelectedIndex());
	assertTrue(target.isSelected());
	assertFalse(item2.isSelected());
	// Selecting later, in another row, still clears check1, since both are bo controls.
	list.selectAndToggle(1, 2);
	assertEquals(GroupedListView.TAG_SELECTED, later.getTag());
	assertEquals(GroupedListView.TAG_UNSELECTED, check1.getTag());
	list.setSelectedView(item0);
	assertEquals(0, list.getSelectedIndex());
	list.setSelectedView(null);
	assertEquals(-1, list.getSelectedIndex());
    }

    @Test
    public void multipleSelectionTogglesClearsAndRestores() {
	// Mode 2 without highlighting: a second tap on an item deselects it and reports false.
	list.setSelectionMode(2);
	texts();
	bo check0 = new bo(activity), check1 = new bo(activity), check3 = new bo(activity);
	br radio = new br(activity);
	B item0 = add(0, check0), item1 = add(0, check1), item2 = add(0, radio);
	add(1, check3);
	show();
	item0.performClick();
	item0.performClick();
	item1.performClick();
	item2.performClick();
	assertEquals(asList("0,0,true", "0,0,false", "0,1,true", "0,2,true"), heard);
	assertEquals(GroupedListView.TAG_UNSELECTED, check0.getTag());
	assertEquals("off", check0.getText().toString());
	assertEquals(GroupedListView.TAG_SELECTED, check1.getTag());
	assertEquals(GroupedListView.TAG_SELECTED, radio.getTag());
	list.clearSelection();
	assertEquals(GroupedListView.TAG_UNSELECTED, check1.getTag());
	assertEquals(GroupedListView.TAG_UNSELECTED, radio.getTag());
	assertEquals("off", radio.getText().toString());

	// Maps a row index to the item indexes to select: row 0 item 2 is the radio, row 1 item 0 is
	// check3.
	LinkedHashMap<Integer, ArrayList<Integer>> chosen = new LinkedHashMap<>();
	chosen.put(0, new ArrayList<>(asList(2)));
	chosen.put(1, new ArrayList<>(asList(0)));
	list.restoreSelection(chosen);
	assertEquals(GroupedListView.TAG_SELECTED, radio.getTag());
	assertEquals(GroupedListView.TAG_SELECTED, check3.getTag());
	assertEquals(GroupedListView.TAG_UNSELECTED, check0.getTag());
	assertEquals(GroupedListView.TAG_UNSELECTED, check1.getTag());
    }

    /**
     * A handled long press opens an AlertDialog whose ListView holds the menu entries.
     */
    private ListView longPress(View item) {
	assertTrue(item.performLongClick());
	return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void longPressShowsEntriesAndPickingReachesListener() {
	List<CharSequence> picked = new ArrayList<>();
	list.addContextMenuItem(new cm("one", "One", new ColorDrawable(Color.RED)));
	list.addContextMenuItem(new cm("two", "Two", null));
	list.setMenuListener(entry -> picked.add(entry.b()));
	add(0, null);
	B pressed = add(0, null), other = add(0, null);
	show();
	ListView entries = longPress(pressed);
	assertEquals(2, entries.getAdapter().getCount());
	MenuItem one = (MenuItem) entries.getAdapter().getItem(0);
	assertEquals("One", one.getTitle().toString());
	assertNotNull(one.getIcon());
	assertEquals("Two", ((MenuItem) entries.getAdapter().getItem(1)).getTitle().toString());
	assertEquals(1, list.getSelectedIndex());
	// Picking position 1 hands the second entry to the listener, which records its title.
	entries.performItemClick(null, 1, 1);
	assertEquals(asList("Two"), picked);

	list.setMenuListener(null);
	longPress(pressed).performItemClick(null, 0, 0);
	assertEquals(asList("Two"), picked);

	list.clearContextMenu();
	// Without entries a long press is not handled and the selection stays where it was.
	assertFalse(other.performLongClick());
	assertEquals(1, list.getSelectedIndex());
    }

    @Test
    public void marginsPaddingVisibilityAndFocus() {
	list.setSpaced(true);
	// Padding changes add up: left 5 + 1 = 6, right 7 + 1 = 8, and a label gets these plus ds.r(2)
	// on each side.
	list.addPadding(new int[] { 5, 0, 7, 0 });
	list.addPadding(new int[] { 1, 0, 1, 0 });
	list.addLabelRow("Label", 0);
	add(0, null);
	show();
	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
	assertEquals(ds.r(10), params.leftMargin);
	assertEquals(ds.r(10), params.rightMargin);
	View label = row(0).getChildAt(0);
	assertEquals(6 + ds.r(2), label.getPaddingLeft());
	assertEquals(8 + ds.r(2), label.getPaddingRight());
	list.focusWithoutTouch();
	assertTrue(list.isFocused());
	list.setVisible(View.GONE);
	assertEquals(View.GONE, list.asView().getVisibility());

	GroupedListView set = new GroupedListView(activity);
	set.setSpaced(true);
	// Margins are read as left, top, right, bottom, and hold after finishLayout even with no
	// parent.
	set.setMargins(new int[] { 1, 2, 3, 4 });
	set.finishLayout();
	params = (ViewGroup.MarginLayoutParams) set.getLayoutParams();
	assertEquals(asList(1, 2, 3, 4), asList(params.leftMargin, params.topMargin,
		params.rightMargin, params.bottomMargin));
    }
}
