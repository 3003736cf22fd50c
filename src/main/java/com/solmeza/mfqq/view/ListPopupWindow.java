package com.solmeza.mfqq.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.mfqq.R;

import java.util.List;
import java.util.Map;

/**
 * Popup around the ListView with id ultimate_lv. Rows are filled only through the
 * ListPopupDataSetObserver, so without one they stay as inflated.
 */
public class ListPopupWindow extends UltimatePopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext;
	private ListView lv;
	private ListPopupClickListener mItemClick;
	private ListPopupDataSetObserver mDataObserver;

	public ListPopupWindow(Context context, int resId, int width, int height) {
		super(context, resId, width, height, true);
		mContext = context;
	}

	public ListPopupWindow() {
		super(null, 0, 0, 0);
	}

	@Override
	public void initView() {
		lv = (ListView) findViewById(R.id.ultimate_lv);
	}

	@Override
	public void initEvent() {
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks are dropped until a listener is set. The stored which value is handed back so one
		// listener can tell its popups apart.
		if (mItemClick != null) {
			mItemClick.listener.onPopupListItemClick(this, parent, view, position, id, mItemClick.which);
		}
	}

	public void setOnItemClickListener(ListPopupClickListener listener) {
		mItemClick = listener;
	}

	/**
	 * Only one observer is kept, and a later call replaces the earlier one.
	 */
	public void registerListDataSetObserver(ListPopupDataSetObserver listener) {
		mDataObserver = listener;
	}

	public void setDatum(List<Map<String, Object>> datum, int itemId) {
		// A null list leaves the current adapter, if any, in place.
		if (datum != null) {
			lv.setAdapter(new ListPopupAdapter(mContext, datum, itemId));
		}
	}

	public ListView getListView() {
		return lv;
	}

	private class ListPopupAdapter extends CommonAdapter {

		public ListPopupAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, Holder holder, int position) {
			if (mDataObserver != null) {
				mDataObserver.onDataChange(item, holder, position);
			}
		}
	}

	public static interface OnItemClickListener {
		/**
		 * 当Item点击时触发该方法
		 *
		 * @param popup
		 * @param parent   The AdapterView where the click happened.
		 * @param view     The view within the AdapterView that was clicked (this
		 *                 will be a view provided by the adapter)
		 * @param position The position of the view in the adapter.
		 * @param id       The row id of the item that was clicked.
		 * @param which    The id of the PopupMenu item
		 */
		void onPopupListItemClick(ListPopupWindow popup, AdapterView<?> parent, View view, int position, long id, int which);
	}

	public static interface ListPopupDataSetObserver {
		void onDataChange(Object item, Holder holder, int position);
	}

	/**
	 * Pairs a click listener with the which value passed back on every click.
	 */
	public static class ListPopupClickListener {
		OnItemClickListener listener;
		int which;

		public ListPopupClickListener(OnItemClickListener listener, int which) {
			this.listener = listener;
			this.which = which;
		}
	}
}
