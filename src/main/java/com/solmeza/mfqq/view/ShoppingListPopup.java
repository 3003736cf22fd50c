/*
 * Bottom popup that lists the goods currently selected, with minus and plus buttons on each row
 * and a clear action. show collects the values of the selected-goods map into the adapter, tints
 * the circle background grey if the list is empty and teal otherwise, and opens the popup at the
 * top of the anchor. Clearing and quantity changes are delegated to the OnMenuControlListener.
 * After the minus call the adapter reads the row's "num" back, so it relies on the listener
 * updating that same map.
 */
package com.solmeza.mfqq.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.mfqq.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShoppingListPopup extends UltimatePopupWindow implements View.OnClickListener {

    UltimateImageView circleBackground;
    private ShoppingListAdapter mAdapter;
    private GoodsDetailsPopup.OnMenuControlListener mListener;

    public ShoppingListPopup(Context context, int height) {
        super(context, R.layout.lay_shopping_list_popup, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {
        // Tapping either tv_clean or lin_clean runs onClick, which clears the selection.
        setOnClick(this, R.id.tv_clean, R.id.lin_clean);
        setAnimationStyle(R.style.DialogTransBottomAnim);
        // Dims the area behind the popup with black at alpha 127 out of 255, which is about half
        // opacity.
        setColorBackGroundDrawable("#000000", 127);


        View v = findViewById(R.id.polygon);
        int width = Compatible.compatibleSize(38);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, Compatible.compatibleSize(30));
        // Sets the left margin so that the triangle's centre lies 13dp plus half of 165 compatible
        // units from the left edge.
        lp.leftMargin = (int) (ScreenInfo.dip2Px(13f) + Compatible.compatibleSize(165) / 2 - width / 2);
        v.setLayoutParams(lp);


        ListView lv = (ListView) findViewById(R.id.lv);
        // The adapter starts empty; its rows are supplied each time show is called.
        lv.setAdapter(mAdapter = new ShoppingListAdapter(getContext(), new ArrayList(), R.layout.lay_shopping_list_popup_item));

        setFullScreenEnable(true);
    }

    @Override
    public void onClick(View v) {
        // mListener must already be set, because this call does not check for null.
        mListener.clean();
        dismiss();
    }

    public void show(View anchor, Map<Map<String, Object>, Map<String, Object>> selectGoods) {
        List data = new ArrayList<>();
        // Only the map values become rows; the keys are dropped.
        for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : selectGoods.entrySet()) {
            data.add(entry.getValue());
        }

        if (data.size() == 0)
            ((UltimateImageView) findViewById(R.id.circle_bg)).setImageDrawable(new ColorDrawable(Color.parseColor("#e5e5e5")));
        else
            ((UltimateImageView) findViewById(R.id.circle_bg)).setImageDrawable(new ColorDrawable(Color.parseColor("#53ccde")));

        mAdapter.addAllDatum(data, true);
        showAtTop(anchor);
    }

    private class ShoppingListAdapter extends CommonAdapter {

        public ShoppingListAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object data, Holder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) data;
            holder.setText(R.id.tv_name, map.get("title"));
            // The spec line is hidden for an empty attribute. Otherwise it is set and made visible
            // again, because a recycled row may still be hidden from an earlier item.
            if (UltimateUtils.isEmpty(map.get("attribute_name"))) {
                holder.setVisibility(R.id.tv_specifications, View.GONE);
            } else {
                holder.setText(R.id.tv_specifications, map.get("attribute_name"));
                holder.setVisibility(R.id.tv_specifications, View.VISIBLE);
            }
            // For example, a now_price of 12.5 is shown as "¥ 12.5".
            holder.setText(R.id.tv_price, String.format("¥ %s", map.get("now_price")));
            holder.setText(R.id.tv_count, map.get("num"));
            holder.setOnClickListener(R.id.tv_ic_minus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onNumChange(false, map);
                    // The cast unboxes the value, so "num" must be stored as an Integer. When the
                    // listener has brought it down to 0, the row is removed, and removing the last
                    // row closes the popup.
                    int num = (int) map.get("num");
                    if (num == 0) {
                        itemRemove(position);
                        if (getCount() == 0)
                            dismiss();
                    } else {
                        notifyDataSetChanged();
                    }
                }
            });
            holder.setOnClickListener(R.id.tv_ic_plus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is refreshed only when the listener returns true, meaning it
                    // accepted the increase.
                    boolean b = mListener.onNumChange(true, map);
                    if (b)
                        notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * This must be called before the popup is used, since the clear action and both row buttons
     * call mListener directly.
     */
    public void setOnMenuControlListener(GoodsDetailsPopup.OnMenuControlListener listener) {
        mListener = listener;
    }
}
