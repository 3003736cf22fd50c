/*
 * Feeds an expandable list from a group list and a map from group position to that group's child
 * list, filling rows through the subclass's convertGroup and convertChild. Group and child rows
 * each get an UltimateHolder built from groupResId or childResId, and a recycled view's holder is
 * taken from its tag. Groups and children are paired only by position: the group at index 2 shows
 * the list stored under key 2. Calling addGroupDatum and then addChildDatum attaches the children
 * to the group just added, and resetData replaces both sides at once.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CommonExpandAdapter<Data> extends BaseExpandableListAdapter {
	protected final Context mContext;
	protected final LayoutInflater mInflater;
	private final List<Data> groups;
	/**
	 * Keyed by group position, and a group with no entry reports zero children.
	 */
	private final Map<Integer, List<Data>> children;
	private final int groupResId;
	private final int childResId;

	public CommonExpandAdapter(Context context, List<Data> groups, Map<Integer, List<Data>> children, int groupResId,
			int childResId) {
		this.mContext = context;
		this.groups = groups;
		this.children = children;
		this.groupResId = groupResId;
		this.childResId = childResId;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition) == null ? 0 : children.get(groupPosition).size();
	}

	@Override
	public Data getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Data getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this reads the map entry directly, so it relies on the list
		// asking only for child positions below the count getChildrenCount gave.
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are the plain positions, and hasStableIds reports them as stable, so a child id is
		// unique only within its own group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		UltimateHolder groupHolder = obtainHolder(convertView, parent, groupResId);
		convertGroup(getGroup(groupPosition), groupHolder, groupPosition, isExpanded);
		return groupHolder.getContentView();
	}

	protected abstract void convertGroup(Data datum, UltimateHolder holder, int groupPosition, boolean isExpanded);

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		UltimateHolder childHolder = obtainHolder(convertView, parent, childResId);
		convertChild(getChild(groupPosition, childPosition), childHolder, groupPosition, childPosition, isLastChild);
		return childHolder.getContentView();
	}

	protected abstract void convertChild(Data datum, UltimateHolder holder, int groupPosition, int childPosition,
			boolean isLastChild);

	private UltimateHolder obtainHolder(View convertView, ViewGroup parent, int resId) {
		return UltimateHolder.getHolder(mInflater, convertView, parent, resId, null);
	}

	public void resetData(List<Data> groups, Map<Integer, List<Data>> children) {
		// Both the groups and the children are cleared before copying. A null argument leaves that
		// side empty. The adapter's own lists are copied first, so passing them back keeps them.
		groups = groups == this.groups ? new ArrayList<Data>(groups) : groups;
		children = children == this.children ? new HashMap<Integer, List<Data>>(children) : children;
		this.groups.clear();
		this.children.clear();
		// For example, resetData(this.groups, newMap) copies this.groups to a temporary list,
		// clears it and adds the copy back, so the groups stay while the children are replaced.
		if (groups != null) {
			this.groups.addAll(groups);
		}
		if (children != null) {
			this.children.putAll(children);
		}
		notifyDataSetChanged();
	}

	public void addChildDatum(List<Data> datum) {
		// The key is groups.size() - 1, the position of the most recently added group, so the list
		// becomes that group's children.
		this.children.put(this.groups.size() - 1, datum);
		notifyDataSetChanged();
	}

	/**
	 * Call this before addChildDatum for the same group, because addChildDatum keys on the last
	 * group's index; with no groups that key would be -1.
	 */
	public void addGroupDatum(Data datum) {
		this.groups.add(datum);
		notifyDataSetChanged();
	}
}
