package com.bellebex.ultimatefram.view.listview.swipelistview;

/**
 * Builds the swipe menu of one row; called for every row that the list shows.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu, int position);
}
