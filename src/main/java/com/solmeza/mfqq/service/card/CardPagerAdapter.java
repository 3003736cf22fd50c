/*
 * Keeps the card data and the currently created CardView for each page in two parallel lists of
 * equal length. addCardItem grows both lists, and instantiateItem builds a card in code and
 * records it. destroyItem clears that slot back to null. getCardViewAt exposes the live card, or
 * null, to ShadowTransformer through CardAdapter.
 */
package com.solmeza.mfqq.service.card;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点卡片页：图片加名称，点击回调卡片位置
 */
public class CardPagerAdapter extends PagerAdapter implements CardAdapter {
	/**
	 * One slot per item, holding null while that page is not instantiated.
	 */
	private final List<CardView> mViews = new ArrayList<>();
	private final List<CardItem> mData = new ArrayList<>();
	private float mBaseElevation;
	private OnItemClickListener onItemClickListener;

	public void addCardItem(CardItem item, Context context) {
		// Adding a null slot keeps mViews the same size as mData, so set(position) in
		// instantiateItem has an index to write to.
		mViews.add(null);
		mData.add(item);
		// Computed only while still 0, so in practice once, as 2dp converted to pixels; at density
		// 3 this gives 6px.
		if (mBaseElevation == 0) {
			mBaseElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public float getBaseElevation() {
		return mBaseElevation;
	}

	@Override
	public CardView getCardViewAt(int position) {
		return mViews.get(position);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		Context context = container.getContext();
		float dp = context.getResources().getDisplayMetrics().density;
		CardView cardView = new CardView(context);
		cardView.setRadius(8 * dp);
		// The maximum elevation matches the fully raised value that ShadowTransformer can set, so
		// its setCardElevation calls stay within this bound.
		cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
		cardView.setCardElevation(mBaseElevation);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		cardView.setLayoutParams(lp);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Height 0 with weight 1 lets the image fill all the space the name text leaves.
		content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		TextView name = new TextView(context);
		name.setGravity(Gravity.CENTER);
		name.setPadding(0, (int) (12 * dp), 0, (int) (12 * dp));
		name.setTextSize(16);
		name.setText(mData.get(position).getName());
		content.addView(name);
		cardView.addView(content);
		UltimateImageLoaderHelper.loadImage(mData.get(position).getImage(), image);

		cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// position is the page index captured when this card was built.
					onItemClickListener.onItemClick(v, position);
				}
			}
		});
		container.addView(cardView);
		// Recording the card lets ShadowTransformer scale and raise it for as long as the page
		// exists.
		mViews.set(position, cardView);
		return cardView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Clearing the slot makes getCardViewAt return null for pages the pager has dropped.
		mViews.set(position, null);
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
