/*
 * Uses a ListView as the frame's list and, in the constructor hook, applies padding, divider and
 * scrollbar attributes from the ReloadListView styleable. Subclasses may return other list types
 * from buildAbsListView, and the hook and getAbsListView then work on that view.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bellebex.ultimatefram.R;

public class ReloadListView extends ReloadAbsListView {
    /** The android:scrollbars flag values (View's own constants are hidden). */
    private static final int SCROLLBARS_HORIZONTAL = 0x100;
    private static final int SCROLLBARS_VERTICAL = 0x200;
    /**
     * Set by initReloadAbsListView during the base constructor; it has no initializer, so that
     * value survives.
     */
    private ListView listView;

    public ReloadListView(Context context) {
        this(context, null);
    }

    public ReloadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected AbsListView buildAbsListView() {
        return new ListView(getContext());
    }

    @Override
    protected void initReloadAbsListView(AttributeSet attrs, int defStyleAttr) {
        Context context = getContext();
        // Read through the overridable accessor, so a subclass that returns its own typed field
        // gets that view here.
        listView = getAbsListView();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReloadListView);
        int padding = typedArray.getDimensionPixelSize(R.styleable.ReloadListView_android_padding, 0);
        // Each side falls back to android:padding, which falls back to 0. For example, padding 8
        // px with paddingTop 16 px gives 8, 16, 8, 8.
        int paddingLeft = typedArray.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingLeft, padding);
        int paddingTop = typedArray.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingTop, padding);
        int paddingRight = typedArray.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingRight, padding);
        int paddingBottom = typedArray.getDimensionPixelSize(R.styleable.ReloadListView_android_paddingBottom, padding);
        // The divider and its height are applied only when declared; otherwise the list keeps its
        // defaults.
        if (typedArray.hasValue(R.styleable.ReloadListView_android_divider)) {
            listView.setDivider(typedArray.getDrawable(R.styleable.ReloadListView_android_divider));
        }
        if (typedArray.hasValue(R.styleable.ReloadListView_android_dividerHeight)) {
            listView.setDividerHeight(typedArray.getDimensionPixelSize(R.styleable.ReloadListView_android_dividerHeight, 1));
        }
        listView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Flags combine with bitwise OR in XML. For example, vertical|horizontal gives 0x300 and
        // enables both bars.
        if (typedArray.hasValue(R.styleable.ReloadListView_android_scrollbars)) {
            int scrollbars = typedArray.getInt(R.styleable.ReloadListView_android_scrollbars, SCROLLBARS_VERTICAL);
            listView.setVerticalScrollBarEnabled((scrollbars & SCROLLBARS_VERTICAL) != 0);
            listView.setHorizontalScrollBarEnabled((scrollbars & SCROLLBARS_HORIZONTAL) != 0);
        }
        // The styled attributes must be recycled once they have been read.
        typedArray.recycle();
    }

    public void setDividerHeight(int height) {
        listView.setDividerHeight(height);
    }

    public void setDivider(Drawable divider) {
        listView.setDivider(divider);
    }

    /**
     * @return always return a ListView if you your custom {@link ReloadListView}.
     */
    @Override
    public ListView getAbsListView() {
        // Throws ClassCastException if a subclass's buildAbsListView returns a list that is not a
        // ListView.
        return (ListView) super.getAbsListView();
    }
}
