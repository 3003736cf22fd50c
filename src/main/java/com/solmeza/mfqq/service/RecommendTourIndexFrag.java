/*
 * Shows the scenic spots of one category as a swipeable row of cards. initView requests the spots
 * for the category id passed in the fragment arguments, then looks up the ViewPager and creates
 * the card adapter that the reply handler fills. onConnComplete reads the reply's list into
 * cardItems, feeds each item to the adapter and attaches a scaling shadow transformer. It also
 * wires two listeners: a card click opens TicketDetailFrag for that card's id, and a page change
 * rewrites the description text and the position counter. Both listeners index into cardItems, so
 * its order must match the adapter's positions.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.scene.TicketDetailFrag;
import com.solmeza.mfqq.service.card.CardItem;
import com.solmeza.mfqq.service.card.CardPagerAdapter;
import com.solmeza.mfqq.service.card.ShadowTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendTourIndexFrag extends UltimateNetFrag {

    private ViewPager mViewPager;

    private CardPagerAdapter mCardAdapter;
    private ShadowTransformer mCardShadowTransformer;

    private List<CardItem> cardItems = new ArrayList<>();

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        List<Map<String, Object>> mapList = JsonFormat.formatArray(
                JsonFormat.formatJson(result, new String[]{"list"}).get("list"),
                new String[]{"id", "name", "image", "desc"}
        );
        int i;
        // Cleared first so a repeated reply does not keep earlier cards in this list.
        cardItems.clear();
        for (i = 0; i < mapList.size(); i++) {
            cardItems.add(new CardItem(
                            mapList.get(i).get("name").toString(),
                            mapList.get(i).get("id").toString(),
                            mapList.get(i).get("image").toString(),
                            mapList.get(i).get("desc").toString()
                    )
            );
        }
        // With no cards the description and counter are left as the layout has them; otherwise the
        // first card is shown, e.g. five cards give "1/5".
        if (cardItems.size()>0) {
            setText(R.id.tv_content, cardItems.get(0).getDesc());
            setText(R.id.tv_index, String.format("1/%s", cardItems.size()));
        }
        for (i = 0; i < cardItems.size(); i++) {
            mCardAdapter.addCardItem(cardItems.get(i),getActivity());
        }

        mCardShadowTransformer = new ShadowTransformer(mViewPager, mCardAdapter);
        mCardShadowTransformer.enableScaling(true);

        mViewPager.setAdapter(mCardAdapter);
        mViewPager.setPageTransformer(false, mCardShadowTransformer);
        mCardAdapter.setOnItemClickListener(new CardPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("id", cardItems.get(position).getId());
                replaceFragment(new TicketDetailFrag().setArgument(bundle), true);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected","第"+position+"/"+cardItems.get(position).getDesc());
                setText(R.id.tv_content, cardItems.get(position).getDesc());
                // Position is zero-based, so it is shifted by one: position 2 with 5 cards shows
                // "3/5".
                setText(R.id.tv_index, String.format((position + 1) + "/%s", cardItems.size()));
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("onPageChanged","第"+state);
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_recommend_tour_index;
    }

    @Override
    protected void initView() {
        // The category value is the "id" argument that RecommendTourFrag puts in, so this fragment
        // needs arguments holding that key.
        openUrl(Cons.URL.BASE + "/ticket/scenic/index",
                new RequestParams(
                        new String[]{"sess_id", "category"}, new String[]{getSessId(), getArguments().get("id").toString()}
                ));
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mCardAdapter = new CardPagerAdapter();
    }
}
