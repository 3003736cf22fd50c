/*
 * Shows the user's property-service appointments as a pull-to-refresh list and lets them cancel
 * pending ones or score finished ones. openUrl posts the session id to the myAppoint endpoint.
 * onConnComplete parses the JSON array into maps with the listed keys and hands them to
 * insertAllData, and convertItem then binds each map to a row, picking its buttons by status.
 * Cancelling and scoring open CancelOrderFrag and ServiceScoreFrag for a result. onActivityResult
 * removes just the cancelled row when the cancel screen returns OK under request code 16, and
 * otherwise reloads the whole list.
 */
package com.solmeza.mfqq.personal_center.serviceOrder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

public class PropertyOrderFrag1 extends UltimateMaterialRecyclerFrag implements
		OnRefreshListener {
	

	/**
	 * Reassigned on every bind of a row that has images, so it only ever refers to the image strip
	 * of the most recently bound such row.
	 */
	private RecyclerView recyclerView;

	@Override
	public int getItemViewRes() {
		return R.layout.lay_service_order_item;
	}

	@Override
	public void initFlexibleBar() {

	}

	@Override
	protected boolean getFlexibleVisibility() {
		return false;
	}

	@Override
	public void onRefresh() {
		openUrl();
	}
	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		removeCurrentItemDecoration();
		// A pull gesture then calls onRefresh, which re-requests the whole list through openUrl.
		setOnRefreshListener(this);
	}

	@Override
	public void buildEmptyView() {
		setEmptyView(R.layout.lay_empty_list);
		showEmptyView();
	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/service/property/myAppoint",
				new RequestParams(new String[] { "sess_id" },
						new String[] { getSessId() }), false);
	}

	@Override
	 protected void convertItem(Object item,final
			UltimateRecycleHolder holder, int position) {
		//如果是json绑定数据的话 这里使用object向下转型
		final Map<String,Object> map = (Map<String, Object>) item;
		
		// formatJson pulls the named keys out of the nested category objects, and the title joins
		// the two names, e.g. top "A" and category "B" give "A-B".
		Map<String, Object> category = JsonFormat.formatJson(map.get("category"), new String[]{"cateid","cate_name"});
		Map<String, Object> top_category = JsonFormat.formatJson(map.get("top_category"), new String[]{"cate_name"});
		holder.setText(R.id.tv_service_title, top_category.get("cate_name") + "-" + category.get("cate_name"));
		holder.setText(R.id.tv_service_type, category.get("cate_name"));
		holder.setText(R.id.tv_service_content, category.get("cate_name"));
		// visit_time is expected as a numeric Unix timestamp; it is turned into a string, parsed
		// to long and shown as yyyy-MM-dd HH:mm.
		holder.setText(R.id.tv_service_time, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("visit_time"))),"yyyy-MM-dd HH:mm"));
		holder.setText(R.id.tv_service_address, map.get("address"));
		
		// The remark row is shown only when message is neither null nor the empty string.
		if(map.get("message") != null && !"".equals(map.get("message"))){
			holder.setText(R.id.tv_service_remark, map.get("message"));
			holder.setVisibility(R.id.lin_remark, View.VISIBLE);
		}else{
			holder.setVisibility(R.id.lin_remark, View.GONE);
		}
		
		// Visibility of the score, cancel and status views is reset before branching, because
		// recycled holders would otherwise keep the previous row's state.
		holder.setVisibility(R.id.tv_score, View.GONE);
		holder.setVisibility(R.id.tv_cancel_order, View.VISIBLE);
		holder.setVisibility(R.id.tv_service_status, View.VISIBLE);
		// Status "0" is pending and cancellable, "1" is finished and can be scored, "3" shows the
		// refused text, and any other value shows the cancelled text.
		if(map.get("status").equals("0")){
			holder.getView(R.id.tv_cancel_order).setEnabled(true);
			holder.setText(R.id.tv_cancel_order, getString(R.string.text_cancel_order));
			holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The holder is passed so cancelOrder reads the row's layout position at click
					// time, not at bind time.
					cancelOrder(map,holder);
				}
			});
			holder.setVisibility(R.id.tv_service_status, View.INVISIBLE);
		}else if(map.get("status").equals("1")){
			holder.setVisibility(R.id.tv_score, View.VISIBLE);
			holder.getView(R.id.tv_cancel_order).setEnabled(false);
			holder.setText(R.id.tv_service_status, "已完成");
			holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_order));
			// For finished orders the cancel button is hidden after its text is set, leaving
			// tv_score as the row's only action.
			holder.setVisibility(R.id.tv_cancel_order,View.GONE);
			
			// Only is_evaluate "0" gives an enabled white score button; any other value shows a
			// disabled grey one.
			if(map.get("is_evaluate").equals("0")){
				holder.setText(R.id.tv_score, "立即评分");
				holder.setEnable(R.id.tv_score, true);
				holder.setTextColor(R.id.tv_score, Color.parseColor("#ffffff"));
				holder.setBackgroundResource(R.id.tv_score, R.drawable.bg_corner_2_solid_53cccde);
				holder.setOnClickListener(R.id.tv_score, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						scoreOrder(map);
					}
				});				
			}else{
				holder.setText(R.id.tv_score, "已评分");
				holder.setEnable(R.id.tv_score, false);
				holder.setTextColor(R.id.tv_score, Color.parseColor("#bdbdbd"));
				holder.setBackgroundResource(R.id.tv_score, R.drawable.bg_stoke_bdbdbd_corner_2);
			}
		}else if(map.get("status").equals("3")){
			holder.setVisibility(R.id.tv_service_status, View.INVISIBLE);
			holder.getView(R.id.tv_cancel_order).setEnabled(false);
			holder.setText(R.id.tv_cancel_order, getString(R.string.text_has_refused_to));
		}else{
			holder.setVisibility(R.id.tv_service_status, View.INVISIBLE);
			holder.getView(R.id.tv_cancel_order).setEnabled(false);
			holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_cancelled));
		}
		
		//详情图片信息
		if(!isEmpty(map.get("info_imgs"))){
			holder.setVisibility(R.id.lin_imgs, View.VISIBLE);
			// Each bind builds a fresh horizontal LinearLayoutManager and adapter for this row's
			// own image list.
			recyclerView = (RecyclerView) holder.getView(R.id.rv_images);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setAdapter(new SimpleImageAdapter(getActivity(),JsonFormat.formatArray(map.get("info_imgs")), R.layout.lay_simple_imageview));
		}else{
			holder.setVisibility(R.id.lin_imgs, View.GONE);
		}
	}

	/**
	 * Shows each entry of the list as a 48dp square image with 5dp side margins, inflating the
	 * given layout and finding its iv_img view.
	 */
	private class SimpleImageAdapter extends
			RecyclerView.Adapter<SimpleImageAdapter.MyHolder> {

		private Context context;
		private List<String> infoImages;
		private int lay_simple_iv;

		public SimpleImageAdapter(FragmentActivity activity,List<String> info_imgs,int lay_simple_imageview) {
			context = activity;
			infoImages = info_imgs;
			lay_simple_iv = lay_simple_imageview;
		}

		@Override
		public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(context);
			return new MyHolder(inflater.inflate(lay_simple_iv, parent, false));
		}

		@Override
		public void onBindViewHolder(MyHolder holder, int position) {
			// Sizes are in dp and are converted to pixels by ScreenInfo.dip2Px on every bind.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) ScreenInfo.dip2Px(48), (int) ScreenInfo.dip2Px(48));
			layoutParams.leftMargin =(int) ScreenInfo.dip2Px(5);
			layoutParams.rightMargin =(int) ScreenInfo.dip2Px(5);
			holder.iv.setLayoutParams(layoutParams);
			UltimateImageLoaderHelper.loadImage(infoImages.get(position), holder.iv);
		}

		@Override
		public int getItemCount() {
			return infoImages.size();
		}

		class MyHolder extends RecyclerView.ViewHolder {
			private ImageView iv;

			public MyHolder(View itemView) {
				super(itemView);
				iv = (ImageView) itemView.findViewById(R.id.iv_img);
			}
		}

	}

	/**
	 * 去评价
	 * @param map
	 */
	protected void scoreOrder(Map<String, Object> map) {
		// Sends the service type "property" and the appoint id; request code 0 falls to the else
		// branch of onActivityResult, which reloads the list.
		startFragmentForResult(new ServiceScoreFrag().setArgument(
				new String[] { "s_type", "s_order_id" }, new Object[] {
						"property", map.get("appoint")}),0);
	}
	
	/**
	 * 去取消
	 * @param map
	 */
	protected void cancelOrder(Map<String, Object> map,UltimateRecycleHolder holder) {
		// Cancel type 2 plus the appoint id and row position; request code 16 matches
		// onActivityResult, which reads the position back from the "orderPosition" extra.
		startFragmentForResult(
				new CancelOrderFrag().setArgument(
						new String[] { "i_cancel_type", "s_order_id","i_order_position" },
						new Object[] { 2,
								map.get("appoint"),holder.getLayoutPosition() }), 16);
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		// The refresh indicator is stopped before parsing, so it also stops when the result holds
		// no orders.
		onRefreshComplete();
		List<Map<String,Object>> madeOrders = JsonFormat.formatArray(
				result,
				new String[] { "appoint", "cateid", "contact_name", "mobile",
						"message", "visit_time", "create_time", "del",
						"status", "address", "category", "is_evaluate" ,"info_imgs","top_category"});
		insertAllData(madeOrders, true);
	}
	/**
	 * 列表取消订阅回来时 删除订单列表当前取消项
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing orderPosition extra falls back to 0 and removes the first row; every other
		// request or result code, including a backed-out cancel, reloads the full list.
		if(requestCode==16&&resultCode==Activity.RESULT_OK){			
			itemRemove(data.getIntExtra("orderPosition", 0));
		}else{
			openUrl();
		}
	}
	
}
