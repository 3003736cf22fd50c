/*
 * A SectionAdapter wraps the caller's StickyListHeadersAdapter and flattens it into a table of
 * grid cells, rebuilt whenever the data or the column count changes. GridView draws and recycles
 * these cells. After the children are drawn, dispatchDraw paints a separately bound copy of the
 * top section's header over them, and dispatchTouchEvent claims taps on that copy. Header clicks
 * go to one OnHeaderClickListener with the section's header id. Adapters of other types reach
 * GridView unwrapped.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.Arrays;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * GridView in sections: items that follow each other with the same header id (a
 * StickyListHeadersAdapter, e.g. StickyHeaderGridAdapter) come under a full-width header row, and
 * the header of the section at the top stays pinned there while it scrolls. Grid positions count
 * the header rows (a header takes a whole row) and the empty cells that end a section's last row;
 * getItemAtPosition gives the item, or null for those.
 */
public class StickyHeaderGridView extends GridView {
	private SectionAdapter sectionAdapter;
	private OnHeaderClickListener onHeaderClickListener;
	private View stickyHeader;
	/**
	 * Item position of the first item in the section that stickyHeader shows; -1 forces a rebind
	 * on the next draw.
	 */
	private int stickyHeaderPosition = -1;
	/**
	 * Top edge of the pinned header in this view's coordinates; it moves above the top padding
	 * while the next header pushes it.
	 */
	private int stickyHeaderTop;
	private boolean stickyHeaderTouched;
	/** No initializer: the XML constructor of GridView sets it through setNumColumns. */
	private int requestedColumns;

	public StickyHeaderGridView(Context context) {
		super(context);
	}

	public StickyHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyHeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
		this.onHeaderClickListener = onHeaderClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old wrapper stops observing, and the pinned header is dropped so that a view from
		// the previous adapter is not reused.
		if (sectionAdapter != null) {
			sectionAdapter.release();
		}
		stickyHeader = null;
		stickyHeaderPosition = -1;
		// Only a StickyListHeadersAdapter gets sections; any other adapter, or null, goes to
		// GridView unchanged.
		sectionAdapter = adapter instanceof StickyListHeadersAdapter
				? new SectionAdapter((StickyListHeadersAdapter) adapter) : null;
		super.setAdapter(sectionAdapter != null ? sectionAdapter : adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is known only after GridView's measure; SectionAdapter rebuilds its
		// table only when the count differs.
		if (sectionAdapter != null) {
			sectionAdapter.setNumColumns(getColumns());
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		requestedColumns = numColumns;
		super.setNumColumns(numColumns);
		if (sectionAdapter != null) {
			sectionAdapter.setNumColumns(getColumns());
		}
	}

	/** The columns of the last layout, else the number asked for (1 for auto-fit). */
	private int getColumns() {
		int columns = getNumColumns();
		if (columns <= 0) {
			columns = requestedColumns;
		}
		return columns > 0 ? columns : 1;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Header rows take the header path even though they are enabled cells; with no listener,
		// the click is reported as unhandled.
		if (sectionAdapter != null && sectionAdapter.isHeader(position)) {
			if (onHeaderClickListener == null) {
				return false;
			}
			int itemPosition = sectionAdapter.getHeaderItemPosition(position);
			onHeaderClickListener.onHeaderClick(this, view, sectionAdapter.adapter.getHeaderId(itemPosition));
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	// ==============================
	// sticky header
	// ==============================

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the pinned header sits on top of them.
		super.dispatchDraw(canvas);
		if (!updateStickyHeader()) {
			return;
		}
		canvas.save();
		// The header was laid out at 0,0, so the canvas moves to the grid's left padding and the
		// current top.
		canvas.translate(getPaddingLeft(), stickyHeaderTop);
		canvas.clipRect(0, 0, stickyHeader.getWidth(), stickyHeader.getHeight());
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/** Binds and lays out the header of the top section; false when none is to be drawn. */
	private boolean updateStickyHeader() {
		if (sectionAdapter == null || getChildCount() == 0 || sectionAdapter.getCount() == 0) {
			return false;
		}
		int first = getFirstVisiblePosition();
		View firstChild = getChildAt(0);
		// The section's own header row is fully in sight: nothing to pin.
		if (sectionAdapter.isHeader(first) && firstChild.getTop() >= getPaddingTop()) {
			return false;
		}
		// For the first visible cell, sections gives the first item of its section, which is also
		// the position passed to getHeaderView.
		int headerPosition = sectionAdapter.getHeaderItemPosition(first);
		if (headerPosition < 0) {
			return false;
		}
		// Rebound only when the section changes; the old view is offered back to getHeaderView for
		// reuse.
		if (stickyHeader == null || headerPosition != stickyHeaderPosition) {
			stickyHeader = sectionAdapter.adapter.getHeaderView(headerPosition, stickyHeader, this);
			stickyHeaderPosition = headerPosition;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
		}
		// The next section's header row pushes the pinned one up.
		stickyHeaderTop = getPaddingTop();
		for (int i = 1; i < getChildCount(); i++) {
			if (sectionAdapter.isHeader(first + i)) {
				int top = getChildAt(i).getTop();
				// Example: with header height 60, top padding 0 and the next header row at top 40,
				// the pinned header sits at -20, so its lower 40 pixels show.
				if (top < stickyHeaderTop + stickyHeader.getHeight()) {
					stickyHeaderTop = top - stickyHeader.getHeight();
				}
				break;
			}
		}
		return true;
	}

	private boolean isOnStickyHeader(MotionEvent ev) {
		// updateStickyHeader runs again here so the bounds match the current scroll even before
		// the next draw.
		return stickyHeader != null && stickyHeaderPosition >= 0 && updateStickyHeader()
				&& ev.getY() >= stickyHeaderTop && ev.getY() < stickyHeaderTop + stickyHeader.getHeight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A tap on the pinned header is a header click and does not reach the items below it.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Decided once per gesture: only a gesture that starts on the pinned header is held
			// back from GridView.
			stickyHeaderTouched = isOnStickyHeader(ev);
		}
		if (stickyHeaderTouched) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				stickyHeaderTouched = false;
				// The click fires only if the finger lifts still inside the pinned header; sliding
				// off it drops the click silently.
				if (isOnStickyHeader(ev) && onHeaderClickListener != null) {
					onHeaderClickListener.onHeaderClick(this, stickyHeader,
							sectionAdapter.adapter.getHeaderId(stickyHeaderPosition));
				}
			} else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				stickyHeaderTouched = false;
			}
			// Every event of such a gesture is consumed, so GridView neither scrolls nor clicks
			// the item under the header.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnHeaderClickListener {
		void onHeaderClick(AdapterView<?> parent, View header, long headerId);
	}

	// ==============================
	// section adapter
	// ==============================

	/** Measured as wide as the grid, though it sits in the first column. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = StickyHeaderGridView.this.getMeasuredWidth() - StickyHeaderGridView.this.getPaddingLeft()
					- StickyHeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
					heightMeasureSpec);
		}
	}

	private class SectionAdapter extends BaseAdapter implements WrapperListAdapter {
		/**
		 * The markers are negative, so they never clash with item positions, which start at 0.
		 */
		private static final int HEADER = -1;
		private static final int HEADER_FILLER = -2;
		private static final int ROW_FILLER = -3;

		final StickyListHeadersAdapter adapter;
		private int numColumns = getColumns();
		/** For each grid position: the item position, or HEADER / HEADER_FILLER / ROW_FILLER. */
		private int[] cells = new int[0];
		/** For each grid position: the position of the first item of its section. */
		private int[] sections = new int[0];
		private int count;

		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				// The table is rebuilt before notifying, so the grid reads the new cells; the
				// pinned header is marked for rebinding because its section may have moved.
				build();
				stickyHeaderPosition = -1;
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				build();
				stickyHeaderPosition = -1;
				notifyDataSetInvalidated();
			}
		};

		SectionAdapter(StickyListHeadersAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(observer);
			build();
		}

		void release() {
			adapter.unregisterDataSetObserver(observer);
		}

		void setNumColumns(int numColumns) {
			if (this.numColumns != numColumns) {
				this.numColumns = numColumns;
				build();
				notifyDataSetChanged();
			}
		}

		private void build() {
			int items = adapter.getCount();
			count = 0;
			int section = -1;
			long headerId = 0;
			for (int i = 0; i < items; i++) {
				long id = adapter.getHeaderId(i);
				// A new section starts at the first item and wherever the header id changes, so
				// equal ids that are not adjacent form separate sections.
				if (i == 0 || id != headerId) {
					// Empty cells end the previous section's last row.
					while (count % numColumns != 0) {
						add(ROW_FILLER, section);
					}
					headerId = id;
					section = i;
					// Example with 3 columns, items 0 and 1 in section A and item 2 in B: cells
					// become H, HF, HF, 0, 1, RF, H, HF, HF, 2, and the last row is not padded.
					add(HEADER, section);
					for (int c = 1; c < numColumns; c++) {
						add(HEADER_FILLER, section);
					}
				}
				add(i, section);
			}
		}

		private void add(int cell, int section) {
			if (count == cells.length) {
				cells = Arrays.copyOf(cells, Math.max(16, count * 2));
				sections = Arrays.copyOf(sections, cells.length);
			}
			cells[count] = cell;
			sections[count] = section;
			count++;
		}

		boolean isHeader(int position) {
			return position >= 0 && position < count && cells[position] == HEADER;
		}

		int getHeaderItemPosition(int position) {
			return position >= 0 && position < count ? sections[position] : -1;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return cells[position] >= 0 ? adapter.getItem(cells[position]) : null;
		}

		@Override
		public long getItemId(int position) {
			return cells[position] >= 0 ? adapter.getItemId(cells[position]) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are enabled so that taps on them reach performItemClick; fillers never
			// are.
			return cells[position] == HEADER || cells[position] >= 0 && adapter.isEnabled(cells[position]);
		}

		@Override
		public int getViewTypeCount() {
			// Two extra view types follow the wrapped adapter's: one for header rows and one for
			// both kinds of filler.
			return adapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int cell = cells[position];
			if (cell >= 0) {
				return adapter.getItemViewType(cell);
			}
			// Example: a wrapped adapter with 2 types gives headers type 2 and fillers type 3, so
			// recycled views go only to cells of the same kind.
			return adapter.getViewTypeCount() + (cell == HEADER ? 0 : 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cell = cells[position];
			if (cell >= 0) {
				return adapter.getView(cell, convertView, parent);
			}
			if (cell == HEADER) {
				// A recycled container keeps its header child, which is offered back to
				// getHeaderView for reuse.
				FullWidthLayout container = convertView instanceof FullWidthLayout ? (FullWidthLayout) convertView
						: new FullWidthLayout(parent.getContext());
				View old = container.getChildCount() > 0 ? container.getChildAt(0) : null;
				View header = adapter.getHeaderView(sections[position], old, container);
				// Only a different view replaces the child, so a header rebound in place is not
				// removed and added again.
				if (header != old) {
					container.removeAllViews();
					container.addView(header);
				}
				return container;
			}
			View filler = convertView != null ? convertView : new View(parent.getContext());
			filler.setVisibility(View.INVISIBLE);
			return filler;
		}
	}
}
