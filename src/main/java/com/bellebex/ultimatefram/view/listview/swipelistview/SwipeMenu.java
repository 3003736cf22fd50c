package com.bellebex.ultimatefram.view.listview.swipelistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu buttons shown behind one row when it is swiped left.
 */
public class SwipeMenu {
	private final Context context;
	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return menuItems.get(index);
	}
}
