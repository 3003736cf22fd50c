/*
 * Action-sheet dialog anchored at the bottom of the screen, listing coloured text rows in a
 * RecyclerView, with an optional title and a cancel button. Items build up through setIOSListData
 * and addListItem and are bound only at show(). show() creates the adapter the first time,
 * refreshes it after that, and sizes the list to at most six rows. show() does nothing while there
 * are no items. Tapping a row dismisses the dialog and reports the item, view, position and tag,
 * while the cancel button only dismisses.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

import java.util.ArrayList;
import java.util.List;

public class IOSListDialog extends IOSDialog implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView titleView, cancelView;

    /**
     * Stays null until the first item is added; the adapter holds this same list, so later
     * additions appear once show() refreshes it.
     */
    private ArrayList<IOSListItem> items;
    private ItemAdapter adapter;

    private OnIOSItemClickListener itemClickListener;

    /**
     * Set once a title is given; it changes the row backgrounds, because the first row then sits
     * below the title and must not be rounded at the top.
     */
    private boolean titleVisible;

    public IOSListDialog(Context context) {
        this(context, R.style.DialogTransBottomStyle);
    }

    public IOSListDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void builder() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.lay_ios_list_dialog, null);
        setContentView(rootView);

        recyclerView = (RecyclerView) findViewById(R.id.ultimate_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        titleView = (TextView) findViewById(R.id.tv_title);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        // The title takes the same height as a row (itemHeight), and the cancel button takes 120.
        Compatible.compatHeight(new View[]{titleView, cancelView}, new int[]{itemHeight, 120});
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // The dialog is four fifths of the screen width; for example, a width of 1080 gives 864.
        params.width = ScreenInfo.getWidth() * 4 / 5;

        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setAttributes(params);
    }

    public IOSListDialog setTitleText(String title) {
        titleVisible = true;
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public IOSListDialog setCancelText(String cancelText) {
        cancelView.setText(cancelText);
        return this;
    }

    public IOSListDialog setCancelTextColor(int color) {
        cancelView.setTextColor(color);
        return this;
    }

    private void ensureItems() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    /**
     * Adds to the current items rather than replacing them, so call clear() first to replace the
     * list.
     */
    public IOSListDialog setIOSListData(List<IOSListItem> items) {
        ensureItems();
        this.items.addAll(items);
        return this;
    }

    public IOSListDialog addListItem(String item, int color) {
        ensureItems();
        this.items.add(new IOSListItem(item, color));
        return this;
    }

    /**
     * Empties the shared list; the adapter sees the change only at the next show().
     */
    public IOSListDialog clear() {
        if (this.items != null) {
            this.items.clear();
        }
        return this;
    }

    public static class IOSListItem {
        private final String text;
        private final int color;

        public IOSListItem(String text, int color) {
            this.text = text;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public String getText() {
            return text;
        }
    }

    @Override
    public void show() {
        refreshList();

        // The dialog appears only when there is at least one item; otherwise no adapter is created
        // and the call does nothing.
        if (adapter != null && !UltimateUtils.isCollectionEmpty(items)) {
            super.show();
        }
    }

    private void refreshList() {
        if (adapter == null && !UltimateUtils.isCollectionEmpty(items)) {
            // The layout id is 0 because rows are built in code in onCreateUltimateHolder.
            adapter = new ItemAdapter(getContext(), items, 0);
            recyclerView.setAdapter(adapter);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        // The list height is min(item count, 6) × itemHeight × the ScreenInfo scale. For example,
        // 8 items at scale 1.5 give 6 × 115 × 1.5 = 1035 px, and the rest scroll; 2 items give 345
        // px.
        final int maxSize = 6;
        int size = items == null ? 0 : items.size();
        size = size < maxSize ? size : maxSize;
        layoutParams.height = (int) (size * (itemHeight * ScreenInfo.getScale()));
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Only the cancel view uses this listener; rows get their own click handlers in convert().
     */
    @Override
    public final void onClick(View v) {
        dismiss();
    }

    public IOSListDialog setOnIOSItemClickListener(OnIOSItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    private class ItemAdapter extends UltimateRecycleAdapter {

        public ItemAdapter(Context context, List items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
            TextView textView = new CompatTextView(parent.getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (itemHeight * ScreenInfo.getScale()));
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(45);
            textView.setSingleLine();
            return new UltimateRecycleHolder(textView, this);
        }

        @Override
        protected void convert(Object data, final UltimateRecycleHolder holder, int position) {
            final IOSListItem item = (IOSListItem) data;
            final TextView textView = (TextView) holder.getContentView();
            textView.setText(item.text);
            // A colour of 0 means the item uses the c_037BFF colour resource.
            holder.setTextColor(textView, item.color == 0 ? IOSListDialog.this.getResources().getColor(R.color.c_037BFF) : item.color);

            int count = getAdapterItemCount();
            int layoutPosition = holder.getLayoutPosition();
            // Picks a row background by position. A single row gets "bottom" under a title and
            // "single" without one. With a title, every row is "mid" except the last, which is
            // "bottom". Without a title, for example with three rows, position 0 is "top", 1 is
            // "mid" and 2 is "bottom". The --count only lowers the local copy to the last index.
            if (count == 1) {
                if (titleVisible) {
                    textView.setBackgroundResource(R.drawable.bg_selector_bottom);
                } else {
                    textView.setBackgroundResource(R.drawable.bg_selector_single);
                }
            } else {
                if (titleVisible) {
                    if (layoutPosition < --count) {
                        textView.setBackgroundResource(R.drawable.bg_selector_mid);
                    } else {
                        textView.setBackgroundResource(R.drawable.bg_selector_bottom);
                    }
                } else {
                    if (layoutPosition == 0) {
                        textView.setBackgroundResource(R.drawable.bg_selector_top);
                    } else if (layoutPosition < --count) {
                        textView.setBackgroundResource(R.drawable.bg_selector_mid);
                    } else {
                        textView.setBackgroundResource(R.drawable.bg_selector_bottom);
                    }
                }
            }

            // A click handler is attached only to rows bound while a listener is set, so a
            // listener set after show() reaches rows only once they are bound again.
            if (itemClickListener != null) {
                holder.setOnClickListener(textView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IOSListDialog.this.dismiss();
                        // The dialog is dismissed before the callback runs, and the position is
                        // read when the click happens, not when the row was bound.
                        itemClickListener.onIOSItemClick(item, textView, holder.getLayoutPosition(), IOSListDialog.this.getTag());
                    }
                });
            }
        }
    }

    /**
     * A compile-time constant, so builder() already sees 115 even though it runs from the
     * superclass constructor; if it were computed at run time, builder() would read 0.
     */
    private final int itemHeight = 115;

    public interface OnIOSItemClickListener {
        void onIOSItemClick(IOSListItem item, TextView clickView, int position, Object tag);
    }
}
