/*
 * Swipe version of the material recycler fragment. buildAdapter returns an inner SwipeAdapter that
 * forwards all swipe state calls to a SwipeItemManagerImpl. Each holder comes from the fragment's
 * onCreateHolder, or from the default when that returns null, and buildSwipe then sets the
 * holder's swipeLayout to drag from the right edge and lay down. On each bind the manager first
 * updates the holder for its position, then the normal convert fills the row. setMode relies on
 * buildAdapter having already run.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeItemManagerImpl;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeItemManagerInterface;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Material Swipe就覆盖RecycleView少许
 *
 * @param <Adapter>
 * @param <Data>
 */
public abstract class UltimateMaterialSwipeFrag<Adapter extends UltimateRecycleAdapter<Data>, Data> extends UltimateMaterialRecyclerFrag<Adapter, Data> {
    /**
     * Set only in buildAdapter; setMode dereferences it, so it must not be called before the
     * adapter is built.
     */
    private SwipeAdapter swipeAdapter;


    @SuppressWarnings("unchecked")
    @Override
    public Adapter buildAdapter() {
        // The adapter starts with an empty list and the getItemViewRes row layout. The cast to
        // Adapter is unchecked: the object is a SwipeAdapter whatever Adapter a subclass names.
        swipeAdapter = new SwipeAdapter(getContext(), new ArrayList<Data>(), getItemViewRes());
        return (Adapter) swipeAdapter;
    }

    /**
     * 设置Swipe Item动作模式
     *
     * @param mode
     */
    public void setMode(SwipeItemManagerInterface.Mode mode) {
        swipeAdapter.setMode(mode);
    }

    /**
     * 构建Swipe
     *
     * @param swipeLayout
     */
    protected void buildSwipe(SwipeLayout swipeLayout) {
        // Default swipe setup, applied to every new holder; subclasses override it to change the
        // drag edge or show mode.
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
    }


    private class SwipeAdapter extends SimpleRecyclerAdapter implements SwipeItemManagerInterface {
        /**
         * One manager per adapter. It tracks which positions and layouts are open according to the
         * current Mode.
         */
        private final SwipeItemManagerImpl swipeItemManager = new SwipeItemManagerImpl(this);

        public SwipeAdapter(Context context, List<Data> list, int itemResId) {
            super(context, list, itemResId);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
            // The fragment's own holder is used when onCreateHolder returns one. Either way the
            // holder's swipeLayout must be non-null, because buildSwipe calls setters on it.
            UltimateRecycleHolder holder = (UltimateRecycleHolder) UltimateMaterialSwipeFrag.this.onCreateHolder(parent, viewType, (Adapter) this);
            if (holder == null) {
                holder = (UltimateRecycleHolder) super.onCreateUltimateHolder(parent, viewType);
            }
            SwipeLayout swipeLayout = holder.swipeLayout;
            buildSwipe(swipeLayout);
            return holder;
        }

        @Override
        protected void convert(Data data, UltimateRecycleHolder holder, int position) {
            // Runs before super.convert, so a recycled holder's swipe layout is updated for the
            // new position before the row's content is filled.
            swipeItemManager.updateConvertView(holder, position);
            super.convert(data, holder, position);
        }


        @Override
        public void openItem(int position) {
            swipeItemManager.openItem(position);
        }

        @Override
        public void closeItem(int position) {
            swipeItemManager.closeItem(position);
        }

        @Override
        public void closeAllExcept(SwipeLayout layout) {
            swipeItemManager.closeAllExcept(layout);
        }

        @Override
        public List<Integer> getOpenItems() {
            return swipeItemManager.getOpenItems();
        }

        @Override
        public List<SwipeLayout> getOpenLayouts() {
            return swipeItemManager.getOpenLayouts();
        }

        @Override
        public void removeShownLayouts(SwipeLayout layout) {
            swipeItemManager.removeShownLayouts(layout);
        }

        @Override
        public boolean isOpen(int position) {
            return swipeItemManager.isOpen(position);
        }

        @Override
        public SwipeItemManagerInterface.Mode getMode() {
            return swipeItemManager.getMode();
        }

        @Override
        public void setMode(Mode mode) {
            swipeItemManager.setMode(mode);
        }

    }

}
