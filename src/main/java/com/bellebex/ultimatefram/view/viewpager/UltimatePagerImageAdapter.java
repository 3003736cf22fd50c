/*
 * Serves pager pages as full-size, center-cropped ImageViews, one per bean in the held list, each
 * loaded from the bean's address with its load type. When cycling is on and there are more than
 * two items, the pager sees a huge virtual count: positions are folded back with modulo, and
 * finishUpdate moves the pager off the two virtual ends without animation. The list given to the
 * constructor is kept and changed in place by addData, clear and resetData, and each change calls
 * notifyDataSetChanged.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.util.List;

public class UltimatePagerImageAdapter extends PagerAdapter {
    private final List<UltimatePagerImageBean> views;
    private OnPageItemClickListener itemClickListener;
    private boolean canCycle = false;

    public UltimatePagerImageAdapter(List<UltimatePagerImageBean> views) {
        this.views = views;
    }

    @Override
    public int getItemPosition(Object object) {
        // Always answering POSITION_NONE marks every existing page as stale, so after
        // notifyDataSetChanged all pages are destroyed and rebuilt from the current list.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        final int realCount = getRealCount();
        // Only three or more items get the virtual count; with two items and cycling on, the count
        // stays 2.
        if (isCycle() && realCount > 2) {
            return Integer.MAX_VALUE;
        }
        return realCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // With 4 images, virtual position 9 maps to bean 9 % 4 = 1.
        final int realPosition = getRealPosition(position);
        final UltimatePagerImageBean bean = getBean(realPosition);
        final ImageView iv = new ImageView(container.getContext());
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        UltimateImageLoaderHelper.loadImage(bean.getAddress(), iv, bean.getLoadType());
        container.addView(iv);
        // A listener set after this page was built never reaches it; the inner null check covers
        // the listener being cleared later.
        if (null != itemClickListener) {
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the real index, not the virtual pager position.
                        itemClickListener.onPageItemClick(realPosition, iv, container);
                    }
                }
            });
        }
        return iv;
    }

    private UltimatePagerImageBean getBean(int i) {
        return getViews().get(i);
    }

    public int getRealPosition(int position) {
        if (canCycle) {
            return position % getRealCount();
        }
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Virtual index 0 jumps to realCount, which shows the same image because realCount %
        // realCount = 0.
        if (canCycle && getRealCount() > 2) {
            final ViewPager vp = (ViewPager) container;
            final int index = vp.getCurrentItem();
            if (index == 0) {
                vp.setCurrentItem(getRealCount(), false);
            } else if (index == getCount() - 1) {
                // With 3 images at virtual index 2147483646, the position folds to 2147483646 % 3
                // = 0, so the pager jumps to 3 + 0 = 3.
                vp.setCurrentItem(getRealCount() + getRealPosition(index), false);
            }
        }
    }

    public List<UltimatePagerImageBean> getViews() {
        return this.views;
    }


    public int getRealCount() {
        final List<UltimatePagerImageBean> views = getViews();
        return null == views ? 0 : views.size();
    }

    public void addData(List<UltimatePagerImageBean> data) {
        // A null or empty list changes nothing and triggers no refresh.
        if (!UltimateUtils.isCollectionEmpty(data)) {
            views.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void resetData(List<UltimatePagerImageBean> data) {
        // Passing the list already held skips clear(), which would empty that same list before
        // addAll copied from it.
        if (data == views) {
            notifyDataSetChanged();
            return;
        }
        clear();
        addData(data);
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

    public void setCanCycle(boolean canCycle) {
        this.canCycle = canCycle;
    }

    public boolean isCycle() {
        return canCycle;
    }

    /**
     * The address is an untyped Object, handed to the image loader unchanged together with the
     * load type.
     */
    public static class UltimatePagerImageBean {
        private final Object address;
        private final UltimateImageLoaderHelper.LoadType loadType;

        public UltimatePagerImageBean(Object address, UltimateImageLoaderHelper.LoadType loadType) {
            this.address = address;
            this.loadType = loadType;
        }

        public Object getAddress() {
            return address;
        }

        public UltimateImageLoaderHelper.LoadType getLoadType() {
            return loadType;
        }
    }

}
