/*
 * Shows a paged list of government venture items loaded from /government/venture/index, each row
 * with a title, a label, an image and a relative date. The first load and every refresh send only
 * sess_id. Each response stores the next page number in mPage, and load-more sends that number as
 * the page parameter. Tapping a row opens a UserAgreementFrag with the detail URL and the row's
 * venture_id.
 */
package com.solmeza.mfqq.service.government;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.util.DateFormat;

import java.util.List;
import java.util.Map;

public class GovernmentStartupFrag extends UltimateMaterialRecyclerFrag
		implements OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener,
		UltimateRecycleAdapter.OnItemClickListener {


	/**
	 * Next page to request, as text. It is set only in onConnComplete and read only by loadMore.
	 */
	private String mPage;

	@Override
	protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		Map<String,Object> map = (Map<String, Object>) item;
		holder.setText(R.id.tv_name,map.get("title"));
		holder.setText(R.id.tv_status,map.get("label"));
		UltimateImageLoaderHelper.loadImage(map.get("image"), (ImageView) holder.getView(R.id.iv_left));
		StringBuilder date = new StringBuilder();
		// create_time is in seconds and is scaled to milliseconds for the formatter, so 1500000000
		// becomes 1500000000000. A missing or non-numeric value throws here.
		date.append(DateFormat.formatRelativeDate(Long.valueOf(map.get("create_time").toString()) * 1000L));
		holder.setText(R.id.tv_date, date);
	}

	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
	}


	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		// This fragment registers itself for load-more, pull-to-refresh and row clicks, so these
		// callbacks all arrive at the methods below.
		setOnLoadMoreListener(this);
		setOnRefreshListener(this);
		setOnItemClickListener(this);
		setListBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
	}


	@Override
	public void buildEmptyView() {
		setEmptyView(R.layout.lay_empty_list);
		// The empty layout is set and shown before its text1 view is looked up and given the
		// no-data message.
		showEmptyView();
		((TextView)getEmptyView().findViewById(R.id.text1)).setText("暂无信息");
	}

	@Override
	public void openUrl() {
		// This request has no page parameter, so it fetches the first page. onRefresh calls it to
		// reload from the start.
		openUrl(Cons.URL.BASE + "/government/venture/index",new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}),false);
	}

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		Log.d("GovernmentStart+++",result);
		Map<String,Object> map = JsonFormat.formatJson(result, new String[]{"page", "total", "list"});
		List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"),
        new String[]{"venture_id", "title", "label", "create_time", "image"});
		insertDataCompat(list, result, flag, tag);
		// The returned page plus one becomes the next request, so a response with page "2" makes
		// loadMore ask for "3".
		mPage = String.valueOf(Integer.valueOf(map.get("page").toString())+ 1);
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_government_startup_item;
	}

	@Override
	public void onRefresh() {
		openUrl();
	}


	@Override
	public void loadMore(int itemsCount, int maxLastVisiblePosition) {
		showOnLoadMore();
		// The load-more indicator is shown before the request for the page that was stored by the
		// last response.
		openUrl(Cons.URL.BASE + "/government/venture/index", new RequestParams(new String[]{"sess_id", "page"}, new String[]{getSessId(), mPage}), false);

	}


	@Override
	public void onRecycleItemClickListener(Object item, View itemView, int position, long rowId, int type) {
		Bundle b = new Bundle();
		// The keys and values arrays match by index, so sess_id goes with the session and
		// venture_id goes with the clicked row's id.
		b.putStringArray("keys", new String[]{"sess_id", "venture_id"});
		b.putStringArray("values", new String[]{getSessId(), ((Map) item).get("venture_id").toString()});

		// The detail screen takes its title from this fragment's bar and gets the detail URL plus
		// the key/value bundle as extra arguments.
		replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"}, new
				Object[]{getFlexTitle(), Cons.URL.BASE + "/government/venture/venture_detail"}).appendArguments(b), true);

	}


}
