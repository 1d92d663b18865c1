/*
 * Builds a vertical list of grouped rows. Each row is a RowLayout holding an optional header (a
 * label or a widget) followed by item views, with dividers between items when they are enabled.
 * Items are kept only if some descendant is visible. Each row sits in the rows list and as a child
 * of this layout at the same index, and the removal methods rely on that match. Skins set through
 * the setters become per-item state drawables whose corner shape depends on the item's place in
 * its row, applied by finishLayout and the restyle methods. Clicks and context menus update one
 * highlighted item and, in selection modes 1 and 2, Boolean-tagged choice controls.
 */
package ui.grouped;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.konylabs.api.ui.B;
import com.konylabs.api.ui.bH;
import com.konylabs.api.ui.bo;
import com.konylabs.api.ui.br;
import com.konylabs.api.ui.cm;
import com.konylabs.api.ui.ds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class GroupedListView extends LinearLayout implements
	MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener,
	TextSelectable , SkinnableContainer, DividedContainer {

    /**
     * Item last clicked, selected or long-pressed; it shows as selected only while the selected
     * flag is on.
     */
    B selectedView;
    /**
     * One RowLayout per row, in the same order as this layout's children.
     */
    ArrayList rows;
    SelectionCallback callback;
    ds secondarySkin;
    private Context context;
    private ItemClickListener clickListener;
    private int dividerWidth, dividerHeight;
    private String selectedText, normalText;
    private ds pressedSkin, normalSkin, disabledSkin;
    private ds focusedSkin;
    private Vector contextMenuItems = new Vector();
    private ContextMenuListener menuListener = null;
    private LayoutParams layoutParams;
    /**
     * laidOut makes finishLayout run once; marginsSet stops finishLayout from replacing explicit
     * margins with the spaced defaults.
     */
    private boolean spaced, laidOut, dividersEnabled, marginsSet;
    /**
     * Corner radii used when a skin gives no radius of its own; all start at cornerRadius and are
     * changed by the skin setters.
     */
    private float focusedRadius, normalRadius, secondaryRadius,
	    disabledRadius, pressedRadius;
    /**
     * Left, top, right and bottom padding totals built up by addPadding; addLabelRow reads the
     * left and right values.
     */
    private int padding[] = new int[] { 0, 0, 0, 0 };
    int selectionMode = 0;
    /**
     * Items currently chosen in selection mode 2; it is allocated only by setSelectionMode(2).
     */
    private ArrayList selectedItems;
    /**
     * Computed once, when the class is initialized.
     */
    private static final float cornerRadius = ds
	    .r(10);
    /**
     * In selection mode 1, lastCheckBox and lastRadioButton hold the currently chosen control of
     * each kind so that the next choice can reset it.
     */
    private bo lastCheckBox;
    private br lastRadioButton;
    boolean selected = false;
    public GroupedListView(Context context) {
	super(context);
	// Every radius starts equal; the skin setters later adjust them.
	focusedRadius = normalRadius = secondaryRadius = disabledRadius = pressedRadius = cornerRadius;
	this.context = context;
	// A single listener instance is shared by every clickable item.
	clickListener = new ItemClickListener(this);
	// Kept here and applied only in finishLayout, so setMargins and the spaced default can still
	// change it before the first layout.
	layoutParams = new TableLayout.LayoutParams(
		TableLayout.LayoutParams.FILL_PARENT,
		TableLayout.LayoutParams.WRAP_CONTENT);
	// Rows stack top to bottom.
	super.setOrientation(VERTICAL);
	rows = new ArrayList();
    }

    // Child position inside the row layout, counting the header and the dividers.
    private int indexInRow(int itemIndex, RowLayout rowLayout) {
	// The header, when present, is the first child of the row, ahead of all items.
	int count = rowLayout.header != null ? 1 : 0;
	int i = 0;
	Iterator childIterator = rowLayout.items.iterator();
	// Each earlier item takes two slots when dividers are on (item and divider) and one slot
	// otherwise. Example: header, dividers on, itemIndex 2 gives 1 + 2 + 2 = 5. The loop also
	// stops at the end of the list, so an index past the end gives the slot after the last item.
	while (childIterator.hasNext() && i != itemIndex) {
	    childIterator.next();
	    count += dividersEnabled ? 2 : 1;
	    i++;
	}
	return count;
    }

    /**
     * Builds the state drawable for an item. Shape index 1 is used for the first item of a row, 2
     * for the last, 3 for an only item and 0 otherwise. StateListDrawable picks the first matching
     * state, so focused, selected and pressed take precedence over the plain enabled look.
     */
    private Drawable createPressStateDrawable(int i, ds skin) {
	StateListDrawable states = new StateListDrawable();
	states.addState(FOCUSED_STATE_SET, createNormalDrawable(i));
	states.addState(SELECTED_STATE_SET, createNormalDrawable(i));
	states.addState(PRESSED_ENABLED_STATE_SET,
		 (pressedSkin != null) ? createPressedDrawable(i) : createNormalDrawable(i));
	// The enabled look comes from the item's own skin, or from focusedSkin when the item has none.
	states.addState(ENABLED_STATE_SET, createFocusedDrawable(i, skin));
	return states;
    }

    private void setupItemView(View view, ItemTag tag) {
	// Items always fill the row's width and take their own height.
	view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
		LayoutParams.WRAP_CONTENT));
	view.setFocusable(true);
	// A null tag counts as clickable, while a tag with clickable false gets no click listener.
	if (tag == null || tag.clickable) {
	    view.setOnClickListener(clickListener);
	}
	// Every item, clickable or not, can open the shared context menu.
	view.setOnCreateContextMenuListener(this);
	if (tag != null) {
	    view.setTag(tag);
	}
    }

    private void styleRow(RowLayout rowLayout) {
	Drawable background = null;
	// Spaced rows get top and bottom margins. The cast works because addRow added the row through
	// this LinearLayout, which gave it LinearLayout params.
	if (spaced) {
	    int[] margins = { 0, ds.r(10),
		    0, ds.r(10) };
	    LayoutParams params = ((LayoutParams) rowLayout.getLayoutParams());
	    params.leftMargin = margins[0];
	    params.topMargin = margins[1];
	    params.rightMargin = margins[2];
	    params.bottomMargin = margins[3];
	    if (rowLayout.header != null) {
		RowDecoration header = rowLayout.header;
		header.spaced = true;
		header.applySpacing();
	    }
	}
	// The row background is outlined. With a focused skin, the default corner radius is applied
	// only in spaced mode and only when the skin has radius 0. Without one, spaced rows get a
	// black-stroked rounded outline and unspaced rows get no background.
	if (focusedSkin != null) {
	    background = focusedSkin.b();
	    if (background instanceof RoundedDrawable) {
		int radius = focusedSkin.d();
		if (rowLayout.owner.spaced && radius == 0) {
		    ((RoundedDrawable) background).setCornerRadius(cornerRadius);
		}
		((RoundedDrawable) background).setOutlined(true);
	    }
	} else {
	    if (rowLayout.owner.spaced) {
		RoundedDrawable rounded = new RoundedDrawable(0);
		rounded.setStroke(ds.r(1), Color.BLACK);
		rounded.setCornerRadius(cornerRadius);
		rounded.setOutlined(true);
		background = rounded;
	    }
	}
	rowLayout.setBackgroundDrawable(background);
	// The header is skinned before the items so that applyItemBackgrounds can then adjust the
	// header and item corners.
	if (rowLayout.header != null) {
	    rowLayout.header.applySkin(secondarySkin);
	}
	applyItemBackgrounds(rowLayout);
    }

    /**
     * Depth-first search that stops at the first visible descendant. A visible child of type B
     * counts only if it has a visible descendant of its own, and an empty group returns false.
     */
    private boolean hasVisibleChild(B baseGroup) {
	boolean visible = false;
	int len = baseGroup.getChildCount();
	for (int i = 0; i < len; i++) {
	    View child = baseGroup.getChildAt(i);
	    visible = child.getVisibility() == VISIBLE;
	    if (child instanceof B && visible) {
		visible = hasVisibleChild((B) child);
	    }
	    if (visible) {
		break;
	    }
	}
	return visible;
    }

    // Moves the highlight to the clicked item and toggles its selection control.
    static boolean onItemClicked(GroupedListView list, View view) {
	boolean result = true;
	// The old highlight is cleared only while the highlight flag is on, so with the flag off,
	// setSelected is never touched.
	if (list.selected && list.selectedView != null) {
	    list.selectedView.setSelected(false);
	}
	list.selectedView = (B) view;
	// The result is false only when selectItem turns off an item in mode 2; otherwise it is true.
	if (list.selectionMode == 2 || list.selectionMode == 1) {
	    result = list.selectItem(list.selectedView);
	}
	if (list.selected) {
	    list.selectedView.setSelected(list.selected);
	}
	return result;
    }

    /**
     * Same as createPressStateDrawable, except that when disabledSkin is set, the enabled state
     * uses the disabled-skin drawable with the same corner shapes. applyItemBackgrounds uses this
     * for odd-indexed items, which makes the backgrounds alternate.
     */
    private Drawable createRoundedStateDrawable(int i, ds skin) {
	Drawable drawable;
	StateListDrawable states = new StateListDrawable();
	states.addState(FOCUSED_STATE_SET, createNormalDrawable(i));
	states.addState(SELECTED_STATE_SET, createNormalDrawable(i));
	states.addState(PRESSED_ENABLED_STATE_SET,
		(pressedSkin != null) ? createPressedDrawable(i) : createNormalDrawable(i));
	if (disabledSkin != null) {
	    drawable = null;
	    if (disabledSkin != null || skin != null) {
		switch (i) {
		case 0:
		    drawable = createDisabledDrawable(skin);
		    break;
		case 1:
		    drawable = createDisabledDrawable(skin);
		    // An item skin's radius takes precedence over the disabled skin's; default corners are
		    // added only when the chosen radius is 0.
		    int radius = skin != null ? skin.d()
			    : disabledSkin != null ? disabledSkin
				    .d() : 0;
		    if (radius == 0 && drawable instanceof RoundedDrawable) {
			((RoundedDrawable) drawable)
				.setCornerRadii(new float[] {
					disabledRadius, disabledRadius,
					disabledRadius, disabledRadius, 0.0F,
					0.0F, 0.0F, 0.0F });
		    }
		    break;
		case 2:
		    drawable = createDisabledDrawable(skin);
		    radius = skin != null ? skin.d()
			    : disabledSkin != null ? disabledSkin
				    .d() : 0;
		    if (radius == 0 && drawable instanceof RoundedDrawable) {
			((RoundedDrawable) drawable)
				.setCornerRadii(new float[] { 0.0F, 0.0F, 0.0F, 0.0F,
					disabledRadius, disabledRadius,
					disabledRadius, disabledRadius });
		    }
		    break;

		case 3:
		    drawable = createDisabledDrawable(skin);
		    radius = skin != null ? skin.d()
			    : disabledSkin != null ? disabledSkin
				    .d() : 0;
		    if (radius == 0 && drawable instanceof RoundedDrawable) {
			((RoundedDrawable) drawable).setCornerRadius(disabledRadius);
		    }
	
		}
	    }
	    states.addState(ENABLED_STATE_SET, drawable);
	} else {
	    states.addState(ENABLED_STATE_SET, createFocusedDrawable(i, skin));
	}
	return states;
    }

    private void applyItemBackgrounds(RowLayout rowLayout) {
	ds skin;
	Object tag;
	Drawable state;
	int len = rowLayout.items.size();
	// A row with only a header has no items to shape; in spaced mode, the header drawable gets
	// rounded on all corners with secondaryRadius.
	if (len == 0) {
	    if (rowLayout.header != null) {
		Drawable bkg = rowLayout.header.getDrawable();
		if (bkg instanceof RoundedDrawable && spaced) {
		    ((RoundedDrawable) bkg).setCornerRadius(secondaryRadius);
		}
	    }
	} else {
	    for (int i = 0; i < len; i++) {
		B child = (B) rowLayout.items.get(i);
		tag = child.getTag();
		skin = null;
		if (tag instanceof ItemTag) {
		    skin = ((ItemTag) tag).skin;
		}
		// Example in spaced mode without a header, with 3 items: item 0 gets shape 1, item 1 gets
		// createRoundedStateDrawable with shape 0, and item 2 gets shape 2. With a header, the
		// first item never takes shape 1 or 3, since the header sits above it.
		if (spaced) {
		    if (i == 0) {
			if (rowLayout.header != null) {
			    // The header is joined to the first item before that item's background is built.
			    rowLayout.header.attachToItems();
			    state = len > 1 ? createPressStateDrawable(0, skin)
				    : createPressStateDrawable(2, skin);
			} else {
			    state = len > 1 ? createPressStateDrawable(1, skin)
				    : createPressStateDrawable(3, skin);
			}
		    } else {
			// The first item always uses createPressStateDrawable; after it, the even or odd index
			// picks the builder as in the unspaced case.
			if (i == len - 1) {
			    state = i % 2 == 0 ? createPressStateDrawable(2, skin)
				    : createRoundedStateDrawable(2, skin);
			} else {
			    state = i % 2 == 0 ? createPressStateDrawable(0, skin)
				    : createRoundedStateDrawable(0, skin);
			}
		    }
		} else {
		    // Unspaced rows get no corner shaping, only the even and odd alternation.
		    state = i % 2 == 0 ? createPressStateDrawable(0, skin)
			    : createRoundedStateDrawable(0, skin);
		}
		child.setBackgroundDrawable(state);
	    }
	}
    }

    // Returns {item index, row index} of the given item view, or null if no row holds it.
    static int[] findItemPosition(GroupedListView list, View view) {
	int count = list.rows.size();
	for (int i = 0; i < count; i++) {
	    int index = ((RowLayout) list.rows.get(i)).items.indexOf(view);
	    if (index != -1) {
		return new int[] { index, i };
	    }
	}
	return null;
    }

    private Drawable createFocusedDrawable(int index, ds skin) {
	Drawable drawable = null;
	// Returns null when neither the item skin nor focusedSkin is set; the StateListDrawable then
	// has no enabled drawable.
	if (focusedSkin != null || skin != null) {
	    int radius;
	    switch (index) {
	    case 0:
		drawable = resolveFocusedDrawable(skin);
		break;
	    case 1:
		drawable = resolveFocusedDrawable(skin);
		// Default corners are applied only when the chosen skin reports radius 0. Shape 1 rounds
		// the first four radius values, shape 2 the last four, and shape 3 all corners.
		radius = skin != null ? skin.d()
			: focusedSkin != null ? focusedSkin.d() : 0;
		if (radius == 0 && drawable instanceof RoundedDrawable) {
		    ((RoundedDrawable) drawable)
			    .setCornerRadii(new float[] { focusedRadius,
				    focusedRadius, focusedRadius,
				    focusedRadius, 0.0F, 0.0F, 0.0F, 0.0F });
		}
		break;
	    case 2:
		drawable = resolveFocusedDrawable(skin);
		radius = skin != null ? skin.d()
			: focusedSkin != null ? focusedSkin.d() : 0;
		if (radius == 0 && drawable instanceof RoundedDrawable) {
		    ((RoundedDrawable) drawable)
			    .setCornerRadii(new float[] { 0.0F, 0.0F, 0.0F, 0.0F,
				    focusedRadius, focusedRadius,
				    focusedRadius, focusedRadius });
		}
		break;
	    case 3:
		drawable = resolveFocusedDrawable(skin);
		radius = skin != null ? skin.d()
			: focusedSkin != null ? focusedSkin.d() : 0;
		if (radius == 0 && drawable instanceof RoundedDrawable) {
		    ((RoundedDrawable) drawable).setCornerRadius(focusedRadius);
		}
	    }
	}
	return drawable;
    }

    private RowLayout addRow(int index) {
	RowLayout rowLayout = new RowLayout(this, context);
	rowLayout.setOrientation(LinearLayout.VERTICAL);
	// Inserting at the same index in both the list and the view keeps rows.get(i) equal to child
	// i. ArrayList.add throws when index is larger than the current row count.
	rows.add(index, rowLayout);
	super.addView(rowLayout, index);
	return rowLayout;
    }

    /**
     * Toggles the choice control stored in the item's ItemTag, and tracks the control's state as a
     * Boolean in its tag. In mode 2, an already chosen item is turned off, removed from
     * selectedItems, and false is returned. In mode 1, an already chosen item stays as it is, and
     * choosing a new one resets the previous control of the same kind. Returns true in every case
     * except the mode 2 turn-off.
     */
    private boolean selectItem(View item) {
	boolean selected = true;
	selectedView = (B) item;
	// The tag must be an ItemTag, and its control must be a br; anything else is cast to bo.
	View child = ((ItemTag) item.getTag()).control;
	if (child instanceof br) {
	    br rButton = (br) child;
	    // In mode 1, clicking an already chosen item changes nothing.
	    if ((Boolean) rButton.getTag()) {
		if (selectionMode == 2) {
		    selected = false;
		    lastRadioButton = null;
		    rButton.c(selectedText);
		    rButton.setTag(TAG_UNSELECTED);
		    selectedItems.remove(selectedView);
		}
	    } else {
		rButton.c(normalText);
		rButton.setTag(TAG_SELECTED);
		// Mode 1 keeps a single chosen control per kind, and mode 2 collects items in
		// selectedItems.
		if (selectionMode == 1) {
		    if (lastRadioButton != null) {
			lastRadioButton.c(selectedText);
			lastRadioButton.setTag(TAG_UNSELECTED);
		    }
		    lastRadioButton = rButton;
		} else {
		    selectedItems.add(selectedView);
		}
	    }
	} else {
	    bo cButton = (bo) child;
	    if ((Boolean) cButton.getTag()) {
		if (selectionMode == 2) {
		    selected = false;
		    lastCheckBox = null;
		    cButton.c(selectedText);
		    cButton.setTag(TAG_UNSELECTED);
		    selectedItems.remove(selectedView);
		}
	    } else {
		cButton.c(normalText);
		cButton.setTag(TAG_SELECTED);
		if (selectionMode == 1) {
		    if (lastCheckBox != null) {
			lastCheckBox.c(selectedText);
			lastCheckBox.setTag(TAG_UNSELECTED);
		    }
		    lastCheckBox = cButton;
		} else {
			selectedItems.add(selectedView);
		}
	    }
	}
	return selected;
    }

    /**
     * The normal skin's drawable, or a gray RoundedDrawable when no normal skin is set; the gray
     * drawable has radius 0 and so always gets the default corners.
     */
    private Drawable createDefaultDrawable() {
	return (normalSkin != null) ? normalSkin.b(true)
		: new RoundedDrawable(Color.GRAY);
    }

    /**
     * Builds the same corner shapes as createFocusedDrawable but always from normalSkin; an index
     * outside 0 to 3 yields null.
     */
    private Drawable createNormalDrawable(int index) {
	Drawable drawable = null;
	int radius;
	switch (index) {
	case 0:
	    drawable = createDefaultDrawable();
	    break;
	case 1:
	    drawable = createDefaultDrawable();
	    radius = normalSkin != null ? normalSkin.d() : 0;
	    if (radius == 0 && drawable instanceof RoundedDrawable) {
		((RoundedDrawable) drawable).setCornerRadii(new float[] {
			normalRadius, normalRadius, normalRadius,
			normalRadius, 0.0F, 0.0F, 0.0F, 0.0F });
	    }
	    break;
	case 2:
	    drawable = createDefaultDrawable();
	    radius = normalSkin != null ? normalSkin.d() : 0;
	    if (radius == 0 && drawable instanceof RoundedDrawable) {
		((RoundedDrawable) drawable).setCornerRadii(new float[] {
			0.0F, 0.0F, 0.0F, 0.0F, normalRadius,
			normalRadius, normalRadius, normalRadius });
	    }
	    break;
	case 3:
	    drawable = createDefaultDrawable();
	    radius = normalSkin != null ? normalSkin.d() : 0;
	    if (radius == 0 && drawable instanceof RoundedDrawable) {
		((RoundedDrawable) drawable).setCornerRadius(normalRadius);
	    }
	    break;
	}
	return drawable;
    }

    /**
     * Returns null for negative or out-of-range indices instead of throwing.
     */
    private B getItemView(int rowIndex, int itemIndex) {
	B view = null;
	if (rowIndex >= 0 && itemIndex >= 0) {
	    if (rowIndex < rows.size()) {
		RowLayout row = (RowLayout) rows.get(rowIndex);
		if (itemIndex < row.items.size()) {
		    view = (B) row.items.get(itemIndex);
		}
	    }
	}
	return view;
    }

    /**
     * An item's own skin takes precedence; otherwise focusedSkin supplies the drawable through
     * a(), not b(true).
     */
    private Drawable resolveFocusedDrawable(ds skin) {
	Drawable drawable = null;
	if (skin != null) {
	    drawable = skin.b(true);
	} else if (focusedSkin != null) {
	    drawable = focusedSkin.a();
	}
	return drawable;
    }

    /**
     * Returns null without a pressed skin; callers check pressedSkin first and fall back to the
     * normal drawable.
     */
    private Drawable createPressedDrawable(int index) {
	Drawable drawable = null;
	if (pressedSkin != null) {
	    int radius;
	    switch (index) {
	    case 0:
	        drawable = pressedSkin.b(true);
	        break;
	    case 1:
	    	if (pressedSkin != null) {
	    	    drawable = pressedSkin.b(true);
    	    		radius = pressedSkin.d();
    	    		if (radius == 0 && drawable instanceof RoundedDrawable) {
    	    		    ((RoundedDrawable) drawable)
    	    			    .setCornerRadii(new float[] { pressedRadius,
    	    				    pressedRadius, pressedRadius,
    	    				    pressedRadius, 0.0F, 0.0F, 0.0F, 0.0F });
    	    		}
    		}
	        break;
	    case 2:
	    	if (pressedSkin != null) {
	    	    drawable = pressedSkin.b(true);
    	    		radius = pressedSkin.d();
    	    		if (radius == 0 && drawable instanceof RoundedDrawable) {
    	    		    ((RoundedDrawable) drawable)
    	    			    .setCornerRadii(new float[] { 0.0F, 0.0F, 0.0F, 0.0F,
    	    				    pressedRadius, pressedRadius,
    	    				    pressedRadius, pressedRadius });
    	    		}
    		}
	       break;
	    case 3:
	    	if (pressedSkin != null) {
	    	    drawable = pressedSkin.b(true);
    	    		radius = pressedSkin.d();
    	    		if (radius == 0 && drawable instanceof RoundedDrawable) {
    	    		    ((RoundedDrawable) drawable).setCornerRadius(pressedRadius);
    	    		}
    		}
	        break;
	    }
	}
	return drawable;
    }

    /**
     * An item's own skin takes precedence over disabledSkin; null when neither is set.
     */
    private Drawable createDisabledDrawable(ds skin) {
	Drawable drawable = null;
	if (skin != null) {
	    drawable = skin.b(true);
	} else if (disabledSkin != null) {
	    drawable = disabledSkin.b(true);
	}
	return drawable;
    }

    // Public Methods
    @Override
    public final void removeAllItems() {
	// Removes the row views and the rows list together and drops all selection tracking, so no
	// stale view references remain.
	this.removeAllViews();
	rows.clear();
	if(selectedItems != null){
		selectedItems.clear();
	}
	lastCheckBox = null;
	lastRadioButton = null;
	selectedView = null;
    }

    /**
     * Reapplies only the item backgrounds; the row background and header keep their current skin.
     */
    public final void restyleRow(int rowIndex) {
	if (rows != null && rowIndex < rows.size()) {
	    applyItemBackgrounds((RowLayout) rows.get(rowIndex));
	}
    }

    @Override
    public final void removeItem(int itemIndex, int rowIndex) {
	// childIndex counts the header and dividers. Example with a header, dividers on and 3 items:
	// removing item 2 removes child 5 and then the divider at 4; removing item 1 removes child 3
	// and then the divider that slid into 3.
	RowLayout rowLayout = (RowLayout) rows.get(rowIndex);
	int childIndex = indexInRow(itemIndex, rowLayout);
	if(selectedItems != null){
		selectedItems.remove(rowLayout.getChildAt(childIndex));
	}
	if (childIndex == rowLayout.getChildCount() - 1) {
	    rowLayout.removeViewAt(childIndex);
	    // A last item takes its preceding divider with it, unless it is the only item, which has
	    // none.
	    if (dividersEnabled && rowLayout.items.size() > 1) {
		childIndex--;
		View divider = rowLayout.getChildAt(childIndex);
		rowLayout.removeViewAt(childIndex);
		rowLayout.dividers.remove(divider);
	    }
	} else {
	    rowLayout.removeViewAt(childIndex);
	    if (dividersEnabled) {
		View divider = rowLayout.getChildAt(childIndex);
		rowLayout.removeViewAt(childIndex);
		rowLayout.dividers.remove(divider);
	    }
	}
	rowLayout.items.remove(itemIndex);
	// A row left with neither header nor items is dropped from both the list and the view at the
	// same index.
	if (rowLayout.header == null
		&& rowLayout.items.size() == 0) {
	    rows.remove(rowIndex);
	    super.removeViewAt(rowIndex);
	}
	// The selected view may have been the removed item, so it is cleared in every case.
	selectedView = null;
    }

    @Override
    public final void setSelectedView(View view) {
	// Only the old view's highlight is cleared; the new view is recorded but not highlighted.
	if (selected && selectedView != null) {
	    selectedView.setSelected(false);
	}
	selectedView = (B) view;
    }

    @Override
    public final void insertItem(View item, int itemIndex, int rowIndex,
	    ItemTag tag) {
	// Items with nothing visible are ignored and never reach the row.
	if (hasVisibleChild((B) item)) {
	    setupItemView(item, tag);
	    RowLayout rowLayout = (RowLayout) rows.get(rowIndex);
	    int childIndex = indexInRow(itemIndex, rowLayout);
	    // Past the last item (dividers on) that index is one past the end: the item then goes last
	    // and its divider right before it, as addItem places them.
	    boolean appended = childIndex > rowLayout.getChildCount();
	    rowLayout.addView(item, appended ? childIndex - 1 : childIndex);
	    childIndex += appended ? -1 : 1;
	    // The divider goes right after the inserted item (before it when appended), and only when
	    // the row already had items.
	    if (dividersEnabled && rowLayout.items.size() > 0) {
		bH divider = new bH(context);
		divider.b(1);
		divider.a(dividerHeight);
		divider.d(dividerWidth);
		divider.a(true);
		divider.b();
		View dividerView = divider.c();
		dividerView.setTag(divider);
		rowLayout.addView(dividerView, childIndex);
		if (rowLayout.dividers == null) {
		    rowLayout.dividers = new ArrayList();
		}
		rowLayout.dividers.add(dividerView);
	    }
	    // Added to items last, so the size check above counts only the items that were there
	    // before.
	    rowLayout.items.add(itemIndex, (B) item);
	}
    }

    @Override
    public final void addItem(View item, int index, ItemTag tag) {
	RowLayout rowLayout = null;
	// index is a row index. An existing row receives the item at its end; otherwise a new row is
	// created at index, which must then equal the row count.
	if (index < rows.size()) {
	    rowLayout = (RowLayout) rows.get(index);
	}
	if (rowLayout == null) {
	    rowLayout = addRow(index);
	}
	if (hasVisibleChild((B) item)) {
	    // The divider goes before the new item, and only when the row already has items, so a row
	    // never starts with a divider.
	    if (dividersEnabled && rowLayout.items.size() > 0) {
		bH divider = new bH(context);
		divider.b(1);
		divider.a(dividerHeight);
		divider.d(dividerWidth);
		divider.a(true);
		divider.b();
		View dividerView = divider.c();
		dividerView.setTag(divider);
		rowLayout.addView(dividerView);
		if (rowLayout.dividers == null) {
		    rowLayout.dividers = new ArrayList();
		}
		rowLayout.dividers.add(dividerView);
	    }
	    setupItemView(item, tag);
	    // The item is recorded even if the row is spaced or styled later; styling happens in
	    // styleRow, not here.
	    rowLayout.items.add((B) item);
	    rowLayout.addView(item);
	}
    }

    public final void addWidgetRow(B view, int index, ds skin) {
	// Always creates a new row whose first child is the widget header; indexInRow counts it as one
	// slot.
	RowLayout rowLayout = addRow(index);
	RowDecoration header = new RowDecoration(this);
	header.skin = skin;
	header.widget = view;
	rowLayout.header = header;
	rowLayout.addView(view);
    }

    public final void addContextMenuItem(cm menuItem) {
	contextMenuItems.add(menuItem);
    }

    @Override
    public final void setBackgroundSkin(ds skin) {
	if (skin != null) {
	    // The skin's p() result becomes this whole list's background; null removes it.
	    setBackgroundDrawable(skin.p());
	} else {
	    setBackgroundDrawable(null);
	}
    }


    @Override
    public final void setNormalText(String normalText) {
	this.normalText = normalText;
    }

    /**
     * Creates a new header-only row. The label padding uses the padding totals at call time, so
     * addPadding must come first to take effect.
     */
    public final void addLabelRow(String label, int index) {
	LabelView rowLabel = new LabelView(this, context);
	rowLabel.textView.setText(label);
	RowLayout rowLayout = addRow(index);
	RowDecoration header = new RowDecoration(this);
	header.label = rowLabel;
	rowLayout.header = header;
	rowLayout.addView(rowLabel);
	rowLabel.setPadding(padding[0] + ds.r(2), ds.r(3),
		padding[2] + ds.r(2), ds.r(3));
    }

    @Override
    public final void restoreSelection(LinkedHashMap selections) {
	// Keys are row indices. In mode 2, each value is a list of item indices, and each one is
	// toggled on. In mode 1, the value is a single item index, which is chosen and highlighted.
	// Existing choices are cleared first.
	if (selectionMode != 0 && rows.size() > 0) {
	    clearSelection();
	    Iterator iter = selections.keySet().iterator();
	    while (iter.hasNext()) {
		int rowNum = (Integer) iter.next();
		ArrayList children = ((RowLayout) rows.get(rowNum)).items;
		if (selectionMode == 2) {
		    ArrayList indices = (ArrayList) selections.get(rowNum);
		    int len = indices.size();
		    for (int i = 0; i < len; i++) {
			int itemIndex = ((Integer) indices.get(i)).intValue();
			selectItem((View) children.get(itemIndex));
		    }
		} else if (selectionMode == 1) {
		    int itemNum = (Integer) selections.get(rowNum);
		    selectedView = (B) children.get(itemNum);
		    selectItem(selectedView);
		    // Also moves the highlight to the restored item when the highlight flag is on.
		    selectItemAt(rowNum, itemNum);
		}
	    }
	}
    }

    @Override
    public final void setCallback(SelectionCallback callback) {
		this.callback = callback;
    }

    public final void setMenuListener(ContextMenuListener listener) {
		this.menuListener = listener;
    }

    @Override
    public final void setMargins(int[] margins) {
	// Stored only; the margins reach the view when finishLayout runs.
	marginsSet = true;
	layoutParams.leftMargin = margins[0];
	layoutParams.topMargin = margins[1];
	layoutParams.rightMargin = margins[2];
	layoutParams.bottomMargin = margins[3];
    }

	public final void styleAllRows() {
	for (Iterator i = rows.iterator(); i.hasNext();) {
	    RowLayout rowLayout = (RowLayout) i.next();
	    styleRow(rowLayout);
	}
    }

    public final void removeRow(int rowIndex) {
	// Out-of-range indices are ignored. Header views and items are each released with f() before
	// the row leaves both the view and the list.
	if (rows != null && rowIndex >= 0 && rowIndex < rows.size()) {
	    RowLayout rowLayout = (RowLayout) rows.get(rowIndex);
	    if (rowLayout != null) {
		RowDecoration header = rowLayout.header;
		if (header != null) {
		    LabelView label = header.label;
		    if (label != null) {
			label.setBackgroundDrawable(null);
			header.label = null;
		    }
		    B decorator = header.widget;
		    if (header.widget != null) {
			decorator.f();
			header.widget = null;
		    }
		}
		ArrayList children = rowLayout.items;
		if (children != null) {
		    int count = children.size();
		    for (int i = 0; i < count; i++) {
			B view = (B) children.get(i);
			view.f();
		    }
		    rowLayout.items = null;
		}
		rowLayout.setBackgroundDrawable(null);
		rowLayout.removeAllViews();
		super.removeViewAt(rowIndex);
		rows.remove(rowIndex);
	    }
	}
    }

    @Override
    public final void selectItemAt(int rowIndex, int itemIndex) {
	// With the highlight flag on, the view at the given position gets highlighted, and -1 for
	// either index clears the highlight and focus. With the flag off, the view is only recorded,
	// and it is null when the position is out of range.
	if (selected) {
	    if (rowIndex != -1 && itemIndex != -1) {
		if (selectedView != null) {
		    selectedView.setSelected(false);
		}
		selectedView = getItemView(rowIndex, itemIndex);
		if (selectedView != null) {
		    selectedView.setSelected(true);
		}
	    } else if (selectedView != null) {
		selectedView.setSelected(false);
		selectedView.clearFocus();
		selectedView = null;
	    }
	} else {
	    selectedView = getItemView(rowIndex, itemIndex);
	}
	if (selectedView != null) {
	    // Focus follows the chosen item so that it can scroll into view.
	    requestChildFocus(selectedView, selectedView);
	}
    }

    @Override
    public final void onItemRemoved(View view){
    	}

    @Override
    public final void setFocusedSkin(ds skin) {
	focusedSkin = skin;
	int stroke = 0;
	if (skin != null) {
	    stroke = skin.n();

	    // A nonzero skin radius replaces the normal, secondary, disabled and pressed radii.
	    // Setting this after the other skins discards their stroke adjustments.
	    int radius = skin.d();
	    if (radius != 0) {
		normalRadius = secondaryRadius = disabledRadius = pressedRadius = radius;
	    }
	}
	// focusedRadius always starts from cornerRadius less half the stroke; with stroke 3 it is
	// cornerRadius - 1.5.
	focusedRadius = cornerRadius - stroke / 2.0F;
    }

    @Override
    public final void setSelectedText(String selectedText) {
	this.selectedText = selectedText;
    }

    /**
     * Read by styleRow, applyItemBackgrounds and finishLayout, so it must be set before layout or
     * before a restyle.
     */
    public final void setSpaced(boolean enabled) {
	spaced = enabled;
    }

    @Override
    public final void addPadding(int[] paddingChanges) {
	// The array must hold four values, in left, top, right, bottom order; each value is added to
	// the running total.
	for (int i = 0; i < 4; i++) {
	    padding[i] += paddingChanges[i];
	}
    }

    @Override
    public final void setSelectedState(boolean state) {
	selected = state;
	if (selectedView != null) {
	    if (state) {
		selectedView.setSelected(true);
	    } else {
		selectedView.setSelected(false);
	    }
	}
    }

    public final void clearContextMenu() {
	contextMenuItems.clear();
    }

  @Override
  public final void setDividers(int width, int height) {
	// New items will get dividers from now on. Dividers that already exist are resized to the new
	// size, but rows built without dividers get none inserted.
	dividersEnabled = true;
	dividerWidth = width;
	dividerHeight = height;
	for (Iterator it = rows.iterator(); it.hasNext();) {
	    RowLayout rowLayout = (RowLayout) it.next();
	    ArrayList divRow = rowLayout.dividers;
	    int len = divRow.size();
	    for (int i = 0; i < len; i++) {
		View view = (View) divRow.get(i);
		bH divider = (bH) view.getTag();
		divider.a(height);
		divider.d(width);
		divider.requestLayout();
	    }
	}
    }

    @Override
    public final void setNormalSkin(ds skin) {
	normalSkin = skin;
	// Half the stroke is taken from the current normalRadius, not from cornerRadius, so each call
	// subtracts again.
	int stroke = skin != null ? skin.n() : 0;
	normalRadius -= stroke / 2.0F;
    }

    @Override
    public final void selectAndToggle(int rowIndex, int itemIndex) {
    	// In mode 1, the item at the position is also chosen through its control, in addition to
    	// being highlighted.
    	selectItemAt(rowIndex, itemIndex);
    	if (selectionMode == 1) {
    	    selectItem(selectedView);
    	}
    }

    @Override
    public final void setDisabledSkin(ds skin) {
	disabledSkin = skin;
	int stroke = skin != null ? skin.n() : 0;
	disabledRadius -= stroke / 2.0F;
    }

    /**
     * A start at or past the end styles the last length rows instead, or all rows when length is
     * larger than the row count. With 5 rows, fromRow 7 and length 2, rows 3 and 4 are styled.
     */
    public final void restyleRange(int fromRow, int length) {
	if (rows != null && fromRow >= 0) {
	    int maxLength;
	    int count = rows.size();
	    if (fromRow < count) {
		maxLength = fromRow + length;
	    } else {
		fromRow = Math.max(0, count - length);
		maxLength = fromRow + length;
	    }
	    // Makes the bound inclusive; example: fromRow 1 and length 2 style rows 1 and 2.
	    maxLength--;
	    while (fromRow <= maxLength && fromRow < count) {
		RowLayout rowLayout = (RowLayout) rows.get(fromRow);
		styleRow(rowLayout);
		fromRow++;
	    }
	}
    }

    @Override
    public final void setSecondarySkin(ds skin) {
	secondarySkin = skin;
	int stroke = skin != null ? skin.n() : 0;
	secondaryRadius -= stroke / 2.0F;
    }

    @Override
    public final void setVisible(int value) {
	super.setVisibility(value);
    }

    @Override
    public final void onLayoutChanged(int layoutDiff){
    }

    @Override
    public final void setPressedSkin(ds skin) {
	pressedSkin = skin;
	int stroke = pressedSkin != null ? pressedSkin.n() : 0;
	pressedRadius -= stroke / 2.0F;
    }

    @Override
    public final void setSelectionMode(int mode) {
	// In selectItem, mode 1 keeps one chosen item and mode 2 keeps any number. Mode 2 allocates a
	// new, empty selectedItems list, so items chosen before are no longer tracked.
	selectionMode = mode;
	if(mode == 2){
		selectedItems = new ArrayList(1);
	}
    }

    @Override
    public final View asView() {
    	return this;
    }

    @Override
    public final void finishLayout() {
	// Runs only once. Later skin changes need restyleAll, refreshStyles or the restyle methods.
	if (laidOut == false) {
	    // Spaced lists get side margins unless setMargins has already provided margins.
	    if (marginsSet == false && spaced) {
		layoutParams.leftMargin = ds.r(10);
		layoutParams.rightMargin = ds.r(10);
	    }
	    setLayoutParams(layoutParams);
	    styleAllRows();
	    laidOut = true;
	}
    }    
    @Override
    public final void recycle() {
    	int count = getChildCount();
		for (int i = 0; i < count; i++) {
		    // Every direct child is a LinearLayout. For each tagged child, the tag of its first
		    // child is released if it is an ItemTag.
		    LinearLayout row = (LinearLayout) getChildAt(i);
		    if(row.getTag() != null){
		    	Object childTag = row.getChildAt(0).getTag();
			    if(childTag instanceof ItemTag){
			    	((ItemTag)childTag).release();
			    }
		    }
		}
		for (Iterator it = rows.iterator(); it.hasNext();) {
		    RowLayout rowLayout = (RowLayout) it.next();
		    rowLayout.setBackgroundDrawable(null);
		    RowDecoration header = rowLayout.header;
		    if(header != null){
			    header.release();
		    }
		}
		if(selectedItems != null){
			selectedItems.clear();
		}
		lastCheckBox = null;
		lastRadioButton = null;
		selectedView = null;
		// removeAllItems then removes the views and the row list.
		removeAllItems();
	}

    @Override
    public final void restyleAll() {
    	styleAllRows();
    }

	@Override
	public final void focusWithoutTouch() {
		// Allows focus in touch mode just for this one request, then restores the previous touch
		// behaviour.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is rebuilt on every opening from the current contextMenuItems.
		menu.clear();
		if (!contextMenuItems.isEmpty()) {
			Iterator iter = contextMenuItems.iterator();
			while (iter.hasNext()) {
				cm item = (cm) iter.next();
				// The menu id is the hash code of the entry's a(); onMenuItemClick uses the same
				// id to find the entry again.
				MenuItem menuItem = menu.add(
						Menu.NONE,
						item.a().hashCode(),
						Menu.NONE,
						item.b());
				Drawable icon = item.d();
				if (icon != null) {
					menuItem.setIcon(icon);
				}
				menuItem.setOnMenuItemClickListener(this);
			}
			// The long-pressed item becomes the selected view, but only when the menu has entries.
			selectedView = (B) v;
		}
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// The first entry whose hash code matches the id is passed to the listener. Returning
		// false, with no listener or no match, leaves the click to the menu's default handling.
		if (menuListener != null) {
			Iterator iter = contextMenuItems.iterator();
			while (iter.hasNext()) {
				cm contextMenuItem = (cm) iter.next();
				if (item.getItemId() == contextMenuItem.a().hashCode()) {
					menuListener.onItemSelected(contextMenuItem);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final int getSelectedIndex() {
		// Flat index across all rows, counting items only, not headers or dividers. Example: rows
		// with 3 and 2 items, with the second item of row 1 selected, give 3 + 1 = 4. The result
		// is -1 when nothing is selected or the view is in no row.
		int index = -1;
		int offset = 0;
		if (selectedView != null) {
			for (Iterator it = rows.iterator(); it.hasNext();) {
				ArrayList children = ((RowLayout) it.next()).items;
				index = children.indexOf(selectedView);
				if (index != -1) {
					index += offset;
					break;
				}
				offset += children.size();
			}
		}
		return index;
	}

	@Override
	public final void clearSelection() {
		// Mode 2 resets every control listed in selectedItems. Mode 1 resets the one tracked
		// control of each kind and drops the selected view. In other modes, nothing changes.
		if (selectionMode == 2) {
			Iterator selItemsIter = selectedItems.iterator();
			while (selItemsIter.hasNext()) {
				B widget = (B) selItemsIter.next();
				ItemTag itemTag = (ItemTag) widget.getTag();
				View child = itemTag.control;
				child.setTag(GroupedListView.TAG_UNSELECTED);
				if (child instanceof br) {
					((br) child).c(selectedText);
				} else {
					((bo) child).c(selectedText);
				}
			}
			lastCheckBox = null;
			lastRadioButton = null;
			selectedItems.clear();
		} else if (selectionMode == 1) {
			if (lastCheckBox != null) {
				lastCheckBox.c(selectedText);
				lastCheckBox.setTag(GroupedListView.TAG_UNSELECTED);
				lastCheckBox = null;
				selectedView = null;
			}
			if (lastRadioButton != null) {
				lastRadioButton.c(selectedText);
				lastRadioButton.setTag(GroupedListView.TAG_UNSELECTED);
				lastRadioButton = null;
				selectedView = null;
			}
		}
	}

	@Override
	public final void refreshStyles() {
		styleAllRows();
	}

	@Override
	public final int getSelectionMode() {
		return selectionMode;
	}
}
