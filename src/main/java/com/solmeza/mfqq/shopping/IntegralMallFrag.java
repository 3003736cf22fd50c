/*
 * Lists goods that are bought with points and handles two actions on each row. The list request
 * and the exchange request both reply to onConnComplete and are told apart by CONFIRM, and only
 * the exchange shows a progress indicator. Tapping exchange asks the server to confirm one unit of
 * the item, then opens ConfirmIntegralOrderFrag with that reply and the item image. Tapping the
 * row itself opens UserAgreementFrag on the item detail URL.
 */
package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;

import java.util.Map;

/**
 * 积分商城：积分商品列表，点击看详情，"兑换"确认下单
 */
public class IntegralMallFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
	/**
	 * Request code for the exchange; list loads reply with a different code and land in the else
	 * branch.
	 */
	private static final int CONFIRM = 1;

	@Override
	public void initFlexibleBar() {
		setFlexTitle("积分商城");
		setOnFlexibleClickListener();
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setOnRefreshListener(this);
		setOnItemClickListener(this);
	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/shop/IntegralShop/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
	}

	@Override
	public void onRefresh() {
		openUrl();
	}

	@Override
	public boolean isShowProgress(int which) {
		// Only the exchange request shows progress; list loads and refreshes do not.
		return which == CONFIRM;
	}

	@Override
	public void onConnComplete(String result, int which, Object... tag) {
		if (which == CONFIRM) {
			// tag[0] is the home_img passed in the exchange click, so the next page receives the
			// picture along with the order reply.
			replaceFragment(new ConfirmIntegralOrderFrag().setArgument(new String[]{"s_result", "home_img"}, new Object[]{result, tag[0]}), true);
		} else {
			// Rows keep id, title, home_img and integral, the keys that convertItem and the click
			// handlers read.
			insertAllData(JsonFormat.formatArray(result, new String[]{"id", "title", "home_img", "integral"}), true);
			onRefreshComplete();
		}
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_integral_mall_item;
	}

	@Override
	protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		final Map<String, Object> map = (Map<String, Object>) item;
		holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
		holder.setText(R.id.tv_title, map.get("title"));
		holder.setText(R.id.tv_integral, map.get("integral") + "积分");
		holder.setOnClickListener(R.id.tv_exchange, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Always orders a quantity of one; home_img travels as the request tag through to
				// onConnComplete.
				openUrl(Cons.URL.BASE + "/shop/integralorder/confirmOrder", new RequestParams(new String[]{"sess_id", "id", "num"},
						new String[]{getSessId(), map.get("id").toString(), "1"}), CONFIRM, map.get("home_img"));
			}
		});
	}

	@Override
	public void onRecycleItemClickListener(Object item, View view, int position, long id, int viewType) {
		Map<String, Object> map = (Map<String, Object>) item;
		Bundle b = new Bundle();
		// keys and values are parallel arrays, pairing sess_id with the session and id with this
		// item; they are appended after the title and detail URL arguments.
		b.putStringArray("keys", new String[]{"sess_id", "id"});
		b.putStringArray("values", new String[]{getSessId(), map.get("id").toString()});
		replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"},
				new Object[]{map.get("title"), Cons.URL.BASE + "/shop/IntegralShop/detail"}).appendArguments(b), true);
	}
}
