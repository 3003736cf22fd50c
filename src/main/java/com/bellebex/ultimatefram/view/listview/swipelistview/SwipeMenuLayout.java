package com.bellebex.ultimatefram.view.listview.swipelistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * One row of a SwipeMenuListView: the adapter's row view, with the menu buttons laid out to its
 * right. Swiping left moves both, so the menu slides in.
 */
class SwipeMenuLayout extends ViewGroup {
	interface OnMenuClickListener {
		void onMenuClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
	}

	private final View contentView;
	private final LinearLayout menuView;
	private final Scroller scroller;
	private final OnMenuClickListener menuClickListener;
	private SwipeMenu menu;
	private int position;
	/** How far the menu is pulled in, 0 (closed) to the menu width (open). */
	private int offset;
	private float downX;
	private int downOffset;

	SwipeMenuLayout(View contentView, OnMenuClickListener menuClickListener) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuClickListener = menuClickListener;
		scroller = new Scroller(getContext());
		menuView = new LinearLayout(getContext());
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		addView(contentView);
		addView(menuView);
	}

	View getContentView() {
		return contentView;
	}

	int getPosition() {
		return position;
	}

	void setMenu(SwipeMenu menu, int position) {
		this.menu = menu;
		this.position = position;
		menuView.removeAllViews();
		Context context = getContext();
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItem(i);
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setText(item.getTitle());
			button.setTextColor(item.getTitleColor());
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
			button.setBackgroundDrawable(item.getBackground());
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuClickListener.onMenuClick(SwipeMenuLayout.this, SwipeMenuLayout.this.menu, index);
				}
			});
			menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		}
		setOffset(0);
	}

	boolean isOpen() {
		return offset > 0;
	}

	boolean hasMenu() {
		return menuView.getChildCount() > 0;
	}

	/** Follows a swipe that the list hands on: drag, then open or close on release. */
	void onSwipe(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = event.getX();
			downOffset = offset;
			break;
		case MotionEvent.ACTION_MOVE:
			setOffset((int) (downOffset + downX - event.getX()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (offset > menuView.getMeasuredWidth() / 2) {
				smoothOpenMenu();
			} else {
				smoothCloseMenu();
			}
			break;
		}
	}

	void smoothOpenMenu() {
		smoothScrollTo(menuView.getMeasuredWidth());
	}

	void smoothCloseMenu() {
		smoothScrollTo(0);
	}

	void closeMenu() {
		scroller.forceFinished(true);
		setOffset(0);
	}

	private void smoothScrollTo(int target) {
		scroller.forceFinished(true);
		scroller.startScroll(offset, 0, target - offset, 0, 250);
		invalidate();
	}

	private void setOffset(int offset) {
		this.offset = Math.max(0, Math.min(offset, menuView.getMeasuredWidth()));
		contentView.setTranslationX(-this.offset);
		menuView.setTranslationX(-this.offset);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setOffset(scroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = contentView.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = contentView.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		contentView.layout(0, 0, width, height);
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
		setOffset(offset);
	}
}
