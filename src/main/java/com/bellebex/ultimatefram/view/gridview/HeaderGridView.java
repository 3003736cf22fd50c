/*
 * Wraps the caller's adapter in a HeaderAdapter only while there are headers. The wrapper adds
 * leading positions equal to the header count times the current column count. The column count is
 * pushed into the wrapper after every measure and every setNumColumns, and a real change triggers
 * a data-set change so positions are recounted. Each header is moved into a FullWidthLayout
 * measured at the grid's inner width, and the other cells of its row are invisible fillers.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header rows above the items. Each header takes a whole row, that is
 * getNumColumns() adapter positions: the header first, then empty cells. So with 4 columns and
 * one header, the first item is at position 4.
 */
public class HeaderGridView extends GridView {
	private final List<View> headerViews = new ArrayList<View>();
	/**
	 * The caller's adapter, kept unwrapped so that addHeaderView can wrap it again.
	 */
	private ListAdapter adapter;
	private HeaderAdapter headerAdapter;
	/** No initializer: the XML constructor of GridView sets it through setNumColumns. */
	private int requestedColumns;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void addHeaderView(View view) {
		headerViews.add(view);
		// Without an adapter, the header only waits in the list until setAdapter is called.
		if (adapter != null) {
			// Re-wrapped so the new header row shows.
			setAdapter(adapter);
		}
	}

	public int getHeaderViewCount() {
		return headerViews.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// The old wrapper stops observing the caller's adapter, so it no longer forwards that
		// adapter's changes.
		if (headerAdapter != null) {
			headerAdapter.release();
		}
		// There is no wrapper without headers or without an adapter, and a null adapter goes to
		// GridView as is.
		headerAdapter = adapter != null && !headerViews.isEmpty() ? new HeaderAdapter(adapter) : null;
		super.setAdapter(headerAdapter != null ? headerAdapter : adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getNumColumns is settled only by GridView's measure, so the wrapper's count is refreshed
		// afterwards; with auto-fit, the real count first arrives here.
		if (headerAdapter != null) {
			headerAdapter.setNumColumns(getColumns());
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		requestedColumns = numColumns;
		super.setNumColumns(numColumns);
		if (headerAdapter != null) {
			headerAdapter.setNumColumns(getColumns());
		}
	}

	/** The columns of the last layout, else the number asked for (1 for auto-fit). */
	private int getColumns() {
		int columns = getNumColumns();
		// Example: before the first measure with auto-fit, both values are at most 0, so 1 is
		// returned, which keeps the modulo and division in getView from dividing by zero.
		if (columns <= 0) {
			columns = requestedColumns;
		}
		return columns > 0 ? columns : 1;
	}

	/** Measured as wide as the grid, though it sits in the first column. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Example: a 720px grid with 16px padding on each side gives every header 688px,
			// whatever the column width; the mode from the column's spec is kept.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
					heightMeasureSpec);
		}
	}

	private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;
		private int numColumns = getColumns();
		/**
		 * Passes the wrapped adapter's changes on as this adapter's own, so the grid recounts
		 * positions.
		 */
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(observer);
		}

		void release() {
			adapter.unregisterDataSetObserver(observer);
		}

		void setNumColumns(int numColumns) {
			// Only a real change notifies, because onMeasure calls this on every measure pass.
			if (this.numColumns != numColumns) {
				this.numColumns = numColumns;
				notifyDataSetChanged();
			}
		}

		private int getHeadersCount() {
			// Example: 2 headers in 3 columns take positions 0 to 5.
			return headerViews.size() * numColumns;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return getHeadersCount() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int headers = getHeadersCount();
			return position < headers ? null : adapter.getItem(position - headers);
		}

		@Override
		public long getItemId(int position) {
			int headers = getHeadersCount();
			return position < headers ? -1 : adapter.getItemId(position - headers);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// false, so the grid asks isEnabled per position, and that is false for every header
			// cell.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int headers = getHeadersCount();
			return position >= headers && adapter.isEnabled(position - headers);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int headers = getHeadersCount();
			// Header cells are not recycled.
			return position < headers ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: adapter.getItemViewType(position - headers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headers = getHeadersCount();
			if (position >= headers) {
				return adapter.getView(position - headers, convertView, parent);
			}
			// The first cell of a header row holds the header itself; if the header is already
			// wrapped, that same container is returned.
			if (position % numColumns == 0) {
				View header = headerViews.get(position / numColumns);
				if (header.getParent() instanceof FullWidthLayout) {
					return (View) header.getParent();
				}
				FullWidthLayout container = new FullWidthLayout(parent.getContext());
				// A header still attached elsewhere is detached first, since a view can have only
				// one parent.
				if (header.getParent() instanceof ViewGroup) {
					((ViewGroup) header.getParent()).removeView(header);
				}
				container.addView(header);
				return container;
			}
			// The empty cells beside a header, as tall as the header so the row keeps its height.
			View header = headerViews.get(position / numColumns);
			View filler = new View(parent.getContext());
			filler.setVisibility(View.INVISIBLE);
			// getHeight is 0 until the header has been laid out once.
			filler.setMinimumHeight(header.getHeight());
			return filler;
		}
	}
}
