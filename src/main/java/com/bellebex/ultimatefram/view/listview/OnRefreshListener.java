package com.bellebex.ultimatefram.view.listview;

/**
 * Called when a pull-to-refresh view (CompatPtrFrame, the refresh recycler views) starts a refresh.
 */
public interface OnRefreshListener {
	void onRefresh();
}
