/*
 * Listens to page scrolls of a ViewPager and, for the two cards involved, shifts elevation and
 * optional scale between them according to the scroll offset. Cards come from a CardAdapter; a
 * page not currently instantiated yields null and is skipped. transformPage does nothing, so all
 * of the effect comes from onPageScrolled.
 */
package com.solmeza.mfqq.service.card;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * 卡片翻页效果：当前卡片放大、阴影加深，相邻卡片恢复
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
	/**
	 * When scaling is enabled, a fully current card is drawn at scale 1 + 0.1 = 1.1.
	 */
	private static final float SCALE = 0.1f;
	private final CardAdapter mAdapter;
	private float mLastOffset;
	private boolean mScalingEnabled;

	public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
		viewPager.addOnPageChangeListener(this);
		mAdapter = adapter;
	}

	public void enableScaling(boolean enable) {
		mScalingEnabled = enable;
	}

	@Override
	public void transformPage(View page, float position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int realCurrentPosition, nextPosition;
		float realOffset;
		float baseElevation = mAdapter.getBaseElevation();
		// Direction comes from comparing with the previous callback's offset. mLastOffset starts
		// at 0, so the first callback never counts as going left.
		boolean goingLeft = mLastOffset > positionOffset;
		// 向左滑时当前页是 position+1，下一页是 position
		if (goingLeft) {
			realCurrentPosition = position + 1;
			nextPosition = position;
			// realOffset is how far the current card has moved toward the other one; going left
			// with positionOffset 0.3 gives 0.7.
			realOffset = 1 - positionOffset;
		} else {
			nextPosition = position + 1;
			realCurrentPosition = position;
			realOffset = positionOffset;
		}
		// Returns early at the last page, where position + 1 has no card.
		if (nextPosition > mAdapter.getCount() - 1 || realCurrentPosition > mAdapter.getCount() - 1) {
			return;
		}
		CardView currentCard = mAdapter.getCardViewAt(realCurrentPosition);
		if (currentCard != null) {
			if (mScalingEnabled) {
				currentCard.setScaleX(1 + SCALE * (1 - realOffset));
				currentCard.setScaleY(1 + SCALE * (1 - realOffset));
			}
			// Elevation falls from base * MAX_ELEVATION_FACTOR at realOffset 0 down to base at 1,
			// and the next card mirrors it.
			currentCard.setCardElevation(baseElevation + baseElevation * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * (1 - realOffset));
		}
		CardView nextCard = mAdapter.getCardViewAt(nextPosition);
		if (nextCard != null) {
			if (mScalingEnabled) {
				nextCard.setScaleX(1 + SCALE * realOffset);
				nextCard.setScaleY(1 + SCALE * realOffset);
			}
			nextCard.setCardElevation(baseElevation + baseElevation * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * realOffset);
		}
		mLastOffset = positionOffset;
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
