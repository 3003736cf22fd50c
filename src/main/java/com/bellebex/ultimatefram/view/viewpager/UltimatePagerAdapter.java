/*
 * Serves the views of a list as ViewPager pages. instantiateItem adds the view to the container
 * and returns the view itself as the page key, which isViewFromObject compares by identity, and
 * destroyItem removes it. addData, resetData and clear edit the list in place and call
 * notifyDataSetChanged.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.util.UltimateUtils;

import java.util.List;

public class UltimatePagerAdapter extends PagerAdapter {
    private final List<View> views;
    private OnPageItemClickListener itemClickListener;

    public UltimatePagerAdapter(List<View> views) {
        this.views = views;
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so
     * list edits always show.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        List<View> views = this.getViews();
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View itemView = getView(position);
        container.addView(itemView);
        // A click listener is attached only if one was set before the page is built, and it keeps
        // the position from that time.
        if (itemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onPageItemClick(position, itemView, container);
                    }
                }
            });
        }
        return itemView;
    }

    private View getView(int position) {
        return getViews().get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public List<View> getViews() {
        return views;
    }

    public void addData(List<View> newData) {
        if (!UltimateUtils.isCollectionEmpty(newData)) {
            this.views.addAll(newData);
            notifyDataSetChanged();
        }
    }

    public void resetData(List<View> newData) {
        // Passing the same list only notifies, because clear would also empty newData.
        if (newData == views) {
            notifyDataSetChanged();
            return;
        }
        clear();
        addData(newData);
    }

    public void clear() {
        if (!UltimateUtils.isCollectionEmpty(views)) {
            views.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnPageItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
