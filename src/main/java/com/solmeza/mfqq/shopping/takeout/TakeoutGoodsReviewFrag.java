/*
 * Shows the paged reviews of one goods item in a shop, under a code-built header whose text
 * becomes the total comment count. openUrl sends the shop and goods ids taken from the fragment
 * arguments. onConnComplete splits the response into "ret" rows and "page" info, then either
 * replaces the list on refresh or adds the rows. Each row shows the reviewer, content, date, shop
 * reply, rating and an image grid, and tapping an image opens the full-screen viewer at that
 * image.
 */
package com.solmeza.mfqq.shopping.takeout;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 外卖商品评价
 */
public class TakeoutGoodsReviewFrag extends UltimateMaterialRecyclerFrag {

	/**
	 * Header view added above the list; it starts as "宝贝评价" and is overwritten after each load.
	 */
	private TextView tvComment;

	/**
	 * Holds the "curPage" value of the most recent response.
	 */
	private String commentPage;

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		tvComment = new CompatTextView(getActivity());
		tvComment.setTextSize(45);
		tvComment.setTextColor(getResources().getColor(R.color.c_343434));
		tvComment.setPadding(
				(int) ScreenInfo.dip2Px(13),
				(int) ScreenInfo.dip2Px(10),
				0,
				(int) ScreenInfo.dip2Px(10)
		);
		tvComment.setText("宝贝评价");
		tvComment.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
		addParallaxHeaderView(tvComment);
		removeCurrentItemDecoration();
		addItemDecoration(new UltimateItemDecoration(getActivity(), 1, 0.5f, Color.parseColor("#f0f0f0")));
	}

	@Override
	public void initFlexibleBar() {

	}

	@Override
	protected boolean getFlexibleVisibility() {
		return false;
	}

	@Override
	public void buildEmptyView() {

	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_goods_review_item;
	}

	@SuppressWarnings("all")
	@Override
	public void openUrl() {
		// Both arguments must be set by the caller, since each is converted with toString.
		Map<String, Object> map = getArgument(new String[]{"s_shop_id", "s_goods_id"});
		openUrl(Cons.URL.BASE + "/shop/ShopComment/index", new RequestParams(new String[]{
						"sess_id",
						"shop_id", "goods_id"
		}, new String[]{
						getSessId(),
						map.get("s_shop_id").toString(), map.get("s_goods_id").toString()
		}), false);
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		Map<String, Object> map = JsonFormat.formatJson(result, new String[]{
				"ret",
				"page",
		});
		Map<String, Object> pageMap = JsonFormat.formatJson(map.get("page"), new String[]{
				"total", "curPage"
		});
		// "curPage" must be present in the page object, or toString fails here.
		commentPage = pageMap.get("curPage").toString();
		List<Map<String, Object>> ret = JsonFormat.formatArray(map.get("ret"), new String[]{
				"id", "shop_id", "user_name", "user_id", "user_photo", "order_id", "goods_id", "content", "images", "is_reply", "reply", "score", "reply_time", "add_time", "status"
		});
		// A refresh ends the indicator and inserts with true; any other load uses the
		// single-argument insert.
		if (isRefresh()) {
			onRefreshComplete();
			insertAllData(ret, true);
		} else {
			insertAllData(ret);
		}
		// For example, a total of 12 gives "全部评论(12)".
		tvComment.setText(String.format("全部评论(%s)", pageMap.get("total")));
	}

	@Override
	public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
		Map<String, Object> map = (Map<String, Object>) data;
		holder.setText(R.id.tv_nickname, map.get("user_name"));
		// Rows without content hide the comment view; the visibility is reset each time because
		// holders are reused.
		if (isEmpty(map.get("content"))) {
			holder.setVisibility(R.id.tv_comment, View.GONE);
		} else {
			holder.setVisibility(R.id.tv_comment, View.VISIBLE);
		}
		holder.setText(R.id.tv_comment, map.get("content"));
		// "add_time" is a Unix timestamp string, parsed to long and shown as "yyyy-MM-dd HH:mm".
		holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("add_time"))), "yyyy-MM-dd HH:mm"));
		if (isEmpty(map.get("reply"))) {
			holder.setVisibility(R.id.tv_reply, View.GONE);
		} else {
			holder.setVisibility(R.id.tv_reply, View.VISIBLE);
			// A shop reply is shown with the "[店家回复] " prefix.
			holder.setText(R.id.tv_reply, String.format("[店家回复] %s", map.get("reply")));
		}
		RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
		ratingBar.setRating(Float.valueOf(map.get("score").toString()));
		((GridView) holder.getView(R.id.gv)).setAdapter(new GoodsImageAdapter(getActivity(), JsonFormat.formatArray(map.get("images")), R.layout.lay_simple_imageview));
		((GridView) holder.getView(R.id.gv)).setOnItemClickListener(new OnReviewImgClickListener());
	}

	/**
	 * Passes the tapped grid's whole image list, with "data_list" as its type, the HTTP load-type
	 * ordinal and the tapped position, so the viewer opens at the tapped image.
	 */
	private class OnReviewImgClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			startActivity(DisplayImageActivity.class
					, new String[]{
							"c_data",
							"s_data_type",
							"i_load_type",
							"i_position"
					}, new Object[]{
							((CommonAdapter) parent.getAdapter()).getDatum(),
							"data_list",
							UltimateImageLoaderHelper.LoadType.HTTP.ordinal(),
							position
					}
					, false);
		}
	}

	/**
	 * Grid adapter in which each item is an image address loaded over HTTP into a square cell
	 * sized by Compatible.compatSize with 178.
	 */
	private class GoodsImageAdapter extends CommonAdapter {

		public GoodsImageAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, Holder holder, int position) {
			Compatible.compatSize(holder.getContentView(), 178);
			holder.setImageViewByAddress(item, ((ImageView) holder.getContentView()), UltimateImageLoaderHelper.LoadType.HTTP, null);
		}
	}

}
