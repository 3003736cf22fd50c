/*
 * Wraps an UltimateMaterialRecyclerView, inflated from lay_simple_material_ultimate_recycle_view,
 * together with a SideBar of letters pinned to the right edge and centered vertically. When the
 * touched letter changes, the first adapter row whose SIDE_KEY value maps to that letter is looked
 * up, and the list scrolls to it. The letter methods at the end only forward to the SideBar.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;

import java.util.List;
import java.util.Map;

public class UltimateSideMaterialRecyclerView extends RelativeLayout implements SideBar.OnTouchingLetterChangedListener {

    /**
     * Map key read from each adapter item; UltimateUtils.matchA_Z reduces its value to a string
     * whose first character is compared with the touched letter.
     */
    public static final String SIDE_KEY = "ultimate_side";
    private UltimateMaterialRecyclerView recyclerView;
    private SideBar sideBar;

    public UltimateSideMaterialRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    /**
     * Runs from both full constructors. The SideBar is added after the inflated layout, so it is
     * the last child and is drawn above the list.
     */
    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, this);
        recyclerView = (UltimateMaterialRecyclerView) findViewById(R.id.ultimate_recycler_view);
        sideBar = new SideBar(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        sideBar.setLayoutParams(lp);
        this.addView(sideBar);

        sideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character counts; -1 means no row matched, and the list stays where it
        // is.
        int position = getPositionForSection(s.charAt(0));
        if (position != -1) {
            recyclerView.getLayoutManager().scrollToPosition(position);
        }
    }

    /**
     * Scans the data of an UltimateRecycleAdapter in order and returns the index of the first
     * match. It returns -1 when nothing matches or the adapter is of another type. Every item must
     * be a Map<String, Object> and matchA_Z must return a non-empty string, or the cast or charAt
     * throws. Example: values that reduce to strings starting A, B, B with section 'B' give 1.
     */
    public int getPositionForSection(int section) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof UltimateRecycleAdapter) {
            List<?> list = ((UltimateRecycleAdapter) adapter).getAdapterData();
            for (int i = 0; i < list.size(); i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> temp = (Map<String, Object>) list.get(i);
                String sortStr = UltimateUtils.matchA_Z(temp.get(SIDE_KEY));
                char firstChar = sortStr.charAt(0);
                if (firstChar == section) {
                    // The index is the position in getAdapterData, and onTouchingLetterChanged
                    // scrolls to it unchanged.
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * These letter methods pass their arguments to the SideBar unchanged.
     */
    public void addLetter(char word) {
        sideBar.addLetter(word);
    }

    public void addLetter(List<Character> wordList) {
        sideBar.addLetter(wordList);
    }

    public void setLetterColor(int mNormalColor) {
        sideBar.setLetterColor(mNormalColor);
    }

    public void setLetterSize(float mTextSize) {
        sideBar.setLetterSize(mTextSize);
    }


}
