/*
 * Supplies an ExpandableListView as the frame's list and exposes its group-specific setters.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

public class ReloadExpandListView extends ReloadListView {
    /**
     * Set from buildAbsListView during the super constructor; it has no initializer, so that value
     * is not reset afterwards.
     */
    private ExpandableListView expandableListView;

    public ReloadExpandListView(Context context) {
        this(context, null);
    }

    public ReloadExpandListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadExpandListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected AbsListView buildAbsListView() {
        expandableListView = new ExpandableListView(getContext());
        return expandableListView;
    }

    public void setGroupIndicator(Drawable groupIndicator) {
        expandableListView.setGroupIndicator(groupIndicator);
    }

    public void setChildDivider(Drawable childDivider) {
        expandableListView.setChildDivider(childDivider);
    }

    /**
     * This overload is for expandable adapters and passes straight to the list.
     */
    public void setAdapter(ExpandableListAdapter adapter) {
        expandableListView.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Plain list adapters are rejected because this list needs group and child data.
        throw new UnsupportedOperationException("please set ExpandableListAdapter");
    }

    @Override
    public ExpandableListView getAbsListView() {
        // Returns the field directly instead of casting the base list.
        return expandableListView;
    }
}
