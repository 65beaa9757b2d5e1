/*
 * Vertical scroll box that holds one MenuItemLayout and passes a ColorIndexListener on to it.
 * setContent and setColorIndexListener may be called in either order, since each hands the stored
 * listener to the stored content.
 */
package com.evrotia.goscreenlock.theme.gridy.view.slidingmenu;

import android.content.Context;
import android.widget.ScrollView;

import com.evrotia.goscreenlock.theme.gridy.view.slidingmenu.item.MenuItemLayout;

/**
 * Scrolling box around the menu's items; it hands the chosen index to its listener.
 */
public final class SlidingMenu extends ScrollView {

	private MenuItemLayout content;
	private ColorIndexListener listener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void init() {
		setVerticalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}

	public void setContent(MenuItemLayout content) {
		removeAllViews();
		this.content = content;
		addView(content);
		// Passes on the listener set earlier, possibly null, so a listener given before the
		// content still reaches it.
		content.setColorIndexListener(listener);
	}

	public void setColorIndexListener(ColorIndexListener listener) {
		this.listener = listener;
		if (content != null) {
			content.setColorIndexListener(listener);
		}
	}
}
