/*
 * Vertical list of single-line text rows, one per name. Clicking a row selects it, paints it green
 * and the others white, and reports its index to the listener. Call setTypeface before init, then
 * setItemHeight and setItemPadding after it, because the sizing methods only touch rows that
 * already exist.
 */
package com.evrotia.goscreenlock.theme.gridy.view.slidingmenu.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.view.slidingmenu.ColorIndexListener;

/**
 * One row a name; the chosen row is green like the chosen tab, and its index goes to the listener.
 */
public final class MenuItemLayout extends LinearLayout implements View.OnClickListener {

	private String[] names;
	private Typeface typeface;
	private ColorIndexListener listener;
	/**
	 * Index of the green row. It starts at 0, so the first row is highlighted after init, and init
	 * keeps it when it rebuilds the rows.
	 */
	private int selected = 0;

	public MenuItemLayout(Context context, String[] names) {
		super(context);
		this.names = names;
		setOrientation(VERTICAL);
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public void setColorIndexListener(ColorIndexListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the rows, so setTypeface must come first.
	 */
	public void init() {
		removeAllViews();
		for (String name : names) {
			TextView item = new TextView(getContext());
			item.setText(name);
			item.setTypeface(typeface);
			item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			item.setSingleLine();
			item.setOnClickListener(this);
			addView(item);
		}
		highlight();
	}

	public void setItemHeight(int height) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView item = (TextView) getChildAt(i);
			// Text takes 80% of the row height in pixels, so a 50 px row gets 40 px text.
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.8f);
			item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		}
	}

	public void setItemPadding(int padding) {
		for (int i = 0; i < getChildCount(); i++) {
			((LinearLayout.LayoutParams) getChildAt(i).getLayoutParams()).bottomMargin = padding;
		}
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		// A row's position among the children equals its index in names, because init adds one row
		// per name, in order.
		selected = indexOfChild(v);
		highlight();
		if (listener != null) {
			listener.setColorIndex(selected);
		}
	}

	private void highlight() {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == selected ? 0xff00ff00 : Color.WHITE);
		}
	}
}
