/*
 * A vertical picker wheel. The gesture detector feeds drags to scrollBy and starts flings on the
 * Scroller, whose positions computeScroll passes to scrollBy as deltas. scrollBy folds whole rows
 * of scrollingOffset into currentItem, tells the listeners, and keeps the remainder; when a touch
 * ends or a fling stops, justify animates that remainder to a row boundary. onMeasure sets
 * itemHeight from item 0's view, and scrolling and drawing do nothing while it is 0. onDraw
 * rebinds the cached row views for the rows around currentItem and fades them with distance from
 * the middle.
 */
package com.bellebex.ultimatefram.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the adapter's items scroll by drag and fling, the one in the middle,
 * between two lines, is the current item; an optional label (unit) stands to its right. Rows away
 * from the middle fade out.
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int LINE_COLOR = Color.parseColor("#e5e5e5");

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	/**
	 * The number of rows the measured height makes room for.
	 */
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic;
	private String label;
	/**
	 * Listeners are called in the order they were added.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** One view per drawn row, re-bound on every draw. */
	private final List<View> rowViews = new ArrayList<View>();
	/**
	 * The row height: item 0's measured height plus 8dp, or 36dp when there is no usable view. It
	 * is 0 until the first measure.
	 */
	private int itemHeight;
	/** Pixels the rows are moved up from their rest position, less than one row either way. */
	private int scrollingOffset;
	private final Scroller scroller;
	/**
	 * The last Scroller y already applied, so computeScroll passes only the delta. Each Scroller
	 * run starts at 0, so this is reset to 0 when a run starts.
	 */
	private int lastScrollY;
	private final GestureDetector gestureDetector;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch down stops any fling or snap animation so the finger takes over.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, which grows the offset and moves
				// toward later items.
				scrollBy((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The velocity is negated so y grows in the same direction scrollBy uses. The
				// bounds are effectively unlimited, and scrollBy stops the fling at the ends.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}
		});
		// With long press on, a finger held still before dragging would trigger a long press,
		// after which the detector stops sending onScroll.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Row views cached from the old adapter are dropped so that none is passed to the new
		// adapter as a convertView.
		rowViews.clear();
		int count = getItemsCount();
		// Keeps currentItem in range: it becomes the last item, or 0 when the adapter is empty.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to item index (wrapped when cyclic; ignored when out of range) and tells the changing
	 * listeners, even when the item stays the same, so a call refreshes the wheels that depend on
	 * this one.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps the index into range: with count 10, -3 becomes 7 and 23 becomes 3.
			index = ((index % count) + count) % count;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		int old = currentItem;
		currentItem = index;
		notifyChangingListeners(old, currentItem);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// The loop runs over a copy, so a listener may add or remove listeners during its
		// callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void setVisibleItems(int count) {
		// At least one visible row.
		visibleItems = Math.max(1, count);
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** A unit shown right of the current item, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	// ==============================
	// scrolling
	// ==============================

	private void scrollBy(int dy) {
		int count = getItemsCount();
		// Does nothing until the first measure has set itemHeight, or when there are no items.
		if (count == 0 || itemHeight == 0) {
			return;
		}
		scrollingOffset += dy;
		// Integer division truncates toward zero: with itemHeight 40, an offset of 95 gives 2
		// steps and -95 gives -2; either way the remainder is 15 in the offset's direction.
		int steps = scrollingOffset / itemHeight;
		int target = currentItem + steps;
		if (cyclic) {
			// A cyclic wheel wraps the target instead of stopping at the ends.
			target = ((target % count) + count) % count;
		} else if (target < 0) {
			// At either end a fling stops.
			scroller.forceFinished(true);
			target = 0;
			// At the first item a negative offset becomes 0; an offset toward later items is kept.
			// Example: item 0, offset -50, height 40 gives steps -1, target 0, and max(-10, 0) =
			// 0.
			scrollingOffset = Math.max(scrollingOffset - steps * itemHeight, 0);
			steps = 0;
		} else if (target >= count) {
			scroller.forceFinished(true);
			target = count - 1;
			// Mirrors the start: at the last item only a negative (backward) remainder is kept.
			scrollingOffset = Math.min(scrollingOffset - steps * itemHeight, 0);
			steps = 0;
		}
		// What remains is less than one row, so the drawn rows stay within a row of their rest
		// positions.
		scrollingOffset -= steps * itemHeight;
		if (target != currentItem) {
			int old = currentItem;
			currentItem = target;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/** Brings the nearest row to the middle. */
	private void justify() {
		int offset = scrollingOffset;
		// Past half a row, the wheel snaps to the neighbouring row. With height 40 and offset 25,
		// offset becomes -15, and the +15 scroll brings the offset to 40, which scrollBy folds
		// into the next item. With offset 10 it scrolls -10 back to 0.
		if (Math.abs(offset) > itemHeight / 2) {
			offset += offset > 0 ? -itemHeight : itemHeight;
		}
		lastScrollY = 0;
		// The snap runs for 200 ms from y = 0; computeScroll applies it through scrollBy.
		scroller.startScroll(0, 0, 0, -offset, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollBy(y - lastScrollY);
			lastScrollY = y;
			// A finished fling that leaves a partial row snaps. After the snap the offset is 0, so
			// the loop stops.
			if (scroller.isFinished() && scrollingOffset != 0) {
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops parents such as a scroll view from taking over this wheel's vertical drags.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// The snap starts only when no fling is running; a fling snaps when it finishes, in
		// computeScroll.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return handled;
	}

	// ==============================
	// measure and draw
	// ==============================

	private View getRowView(int row, int index) {
		// Null slots are added until the row exists; a null convertView makes the adapter create a
		// view.
		while (rowViews.size() <= row) {
			rowViews.add(null);
		}
		// The adapter gets a null parent.
		View view = viewAdapter.getItem(index, rowViews.get(row), null);
		rowViews.set(row, view);
		return view;
	}

	private int measureItemHeight() {
		if (getItemsCount() > 0) {
			View view = getRowView(0, 0);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				if (view.getMeasuredHeight() > 0) {
					// The extra 8dp is spacing; a 50px text view gives a row of 50px plus 8dp.
					return view.getMeasuredHeight() + (int) ScreenInfo.dip2Px(8);
				}
			}
		}
		// The fallback height is used when there are no items or item 0's view is null or has zero
		// height.
		return (int) ScreenInfo.dip2Px(36);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemHeight = measureItemHeight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		int width = getSuggestedMinimumWidth();
		if (getItemsCount() > 0) {
			View view = getRowView(0, 0);
			if (view != null) {
				// Twice the item's own width, which leaves room beside the text for the label.
				width = Math.max(width, view.getMeasuredWidth() * 2);
			}
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float halfRow = itemHeight / 2f;

		paint.setColor(LINE_COLOR);
		paint.setStrokeWidth(Math.max(1, ScreenInfo.dip2Px(0.5f)));
		canvas.drawLine(getPaddingLeft(), centerY - halfRow, getPaddingLeft() + width, centerY - halfRow, paint);
		canvas.drawLine(getPaddingLeft(), centerY + halfRow, getPaddingLeft() + width, centerY + halfRow, paint);
		if (count == 0 || itemHeight == 0) {
			return;
		}

		// One row beyond each edge is drawn so rows sliding in during a scroll show. With 5
		// visible rows, half is 3 and rows -3 to 3 (seven rows) are drawn.
		int half = visibleItems / 2 + 1;
		// Counts only the rows actually drawn, so cache slots are reused by screen position, not
		// by item index.
		int row = 0;
		float textRight = getPaddingLeft() + width / 2f;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View view = getRowView(row++, index);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			// With offset 0, row i = 0 sits exactly between the two lines; a positive offset moves
			// every row up.
			float top = centerY - halfRow + i * itemHeight - scrollingOffset;
			// Distance is 0 at the middle and 1 at half + 0.5 rows away. Example: half 3, i = 2,
			// offset 0 gives 2 / 3.5 ≈ 0.57 and alpha 109; alpha never drops below 15%.
			float distance = Math.abs(top + halfRow - centerY) / (itemHeight * (half + 0.5f));
			int alpha = (int) (255 * Math.max(0.15f, 1 - distance));
			// The layer applies the alpha to the whole row view, and restore undoes both the layer
			// and the translate.
			canvas.saveLayerAlpha(getPaddingLeft(), top, getPaddingLeft() + width, top + itemHeight, alpha);
			canvas.translate(getPaddingLeft(), top);
			view.draw(canvas);
			canvas.restore();
			// The label takes its colour and size (80% of the text) from the middle row. It is
			// placed after that row's text, found as half the text width right of the centre
			// because the text is drawn centred.
			if (i == 0 && view instanceof TextView) {
				TextView textView = (TextView) view;
				textRight = getPaddingLeft() + width / 2f
						+ textView.getPaint().measureText(String.valueOf(textView.getText())) / 2f;
				paint.setColor(textView.getCurrentTextColor());
				paint.setTextSize(textView.getTextSize() * 0.8f);
			}
		}

		// The label is drawn left-aligned 4dp after the middle text and centred vertically on the
		// middle line.
		if (label != null) {
			paint.setTextAlign(Paint.Align.LEFT);
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(label, textRight + ScreenInfo.dip2Px(4), centerY - (fm.ascent + fm.descent) / 2f, paint);
		}
	}
}
