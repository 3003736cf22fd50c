/*
 * Shows a recycler screen titled "酒店评论"; it reports item layout 0 and binds nothing to its rows.
 */
package com.solmeza.mfqq.service.ticket;

import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;

public class HotelReviewFrag extends UltimateRecyclerFrag {

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("酒店评论");
    }

    @Override
    public int getItemViewRes() {
        return 0;
    }

    @Override
    protected void convertItem(Object o, UltimateRecycleHolder holder, int i) {

    }
}
