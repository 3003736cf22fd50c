/*
 * Lists the group buys that have not opened yet. It reuses the refreshable list and adapter of
 * NewRecommendations and changes only the request, the item layout and the row binding. openUrl
 * queries the index endpoint with checked=1, and onConnComplete hands the parsed rows to the
 * adapter. Tapping a row opens GroupPurchaseNotDetailsFrag for a result, and any result reloads
 * the list. GroupPurchaseOpenFrag extends this class with checked=2.
 */
package com.solmeza.mfqq.shopping.groupPurchase;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.NewRecommendations;

import java.util.List;
import java.util.Map;

/**  
 * @description 未开团
 */
public class GroupPurchaseNotOpenFrag extends NewRecommendations {


	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		// Replaces the inherited item decoration with one spaced 10 units times mScreenScale. The
		// inherited one has to be removed first, or both decorations would apply.
		lv.removeItemDecoration(lv.getCurrentItemDecoration());
		lv.addItemDecoration(new UltimateItemDecoration(getActivity(),1,(int)(10*mScreenScale)));
	}
	
	@Override
	public void buildEmptyView() {
		super.buildEmptyView();
		TextView tv = (TextView) lv.getEmptyView().findViewById(android.R.id.text1);
		tv.setText("暂无未开团信息");
	}
	
	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/shop/groupbuy/index", 0, new RequestParams(new String[]{"sess_id","checked"}
				,new String[]{getSessId(),"1"}), false);
	}
	
	@Override
	public boolean getFlexibleVisibility() {
		return false;
	}
	
	@Override
	public void onRecycleItemClickListener(Object data, View view, int position,
			long id, int priority) {
		startFragmentForResult(new GroupPurchaseNotDetailsFrag().setArgument(new String[]{"s_id"},new Object[]{((Map<String, Object>)data).get("id")}), 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the request and result codes are, so each row's sign-up state is
		// current after the details page returns.
		openUrl();
	};
	
	@Override
	public void onConnComplete(String result, int tag, Object[] obj) {
		// The refresh indicator is stopped before the rows are inserted. Each parsed row is a map
		// keyed by the listed field names.
		lv.onRefreshComplete();
		adapter.insertAll(JsonFormat.formatArray(result, "id","title","o_price","s_info","number_price","register_number"
				,"actual_number","actual_price","image_url","status","mystatus"), true);
	}
	
	@Override
	public int getItemViewRes() {
		return R.layout.lay_group_purchase_item;
	}
	
	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int pos) {
		View view = holder.getView(R.id.lin_temp);
		Compatible.compatHeight(new View[]{holder.getView(R.id.rl_temp),view},new int[]{665,100});
		TextView tvOldPrice = (TextView) holder.getView(R.id.tv_old_price);
		tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		Map<String, Object> map = (Map<String, Object>) item;
		double max = 0, min = 0;
		// The price range spans all tiers: the first tier seeds both bounds, and each later price
		// can widen them. Tiers 120, 99, 150 give min 99.0 and max 150.0, shown as "¥ 99.0~150.0".
		// With no tiers the row shows "¥ 0.0~0.0".
		List<Map<String, Object>> mapList = JsonFormat.formatArray(map.get("number_price") ,"number","price");
		if (!UltimateUtils.isCollectionEmpty(mapList)) {
			for (int i = 0; i < mapList.size(); i++) {
				double price = Double.valueOf(mapList.get(i).get("price").toString());
				if (i == 0) {
					max = price;
					min = price;
				}
				if (price > max) {
					max = price;
				}
				
				if (price < min) {
					min = price;
				}
			}
		}
		
		// Rows the user already signed up for get a disabled label, and other rows re-enable it.
		// This matters because holders are reused across positions.
		if ("1".equals(map.get("mystatus"))) {//已报名
			holder.setText(R.id.tv_signup, "已报名");
			holder.setEnable(R.id.tv_signup, false);
		}else {
			holder.setText(R.id.tv_signup, "去报名");
			holder.setEnable(R.id.tv_signup, true);
		}
		
		holder.setText(R.id.tv_new_price, "¥ "+min+"~"+max);
		holder.setText(R.id.tv_old_price, "¥ "+map.get("o_price"));
		holder.setText(R.id.tv_sign_up, getString(R.string.text_f_people_sign_up1, map.get("register_number")));
		holder.setText(R.id.tv_describe, map.get("title"));
		holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img,UltimateImageLoaderHelper.LoadType.HTTP,UltimateImageLoaderHelper.THUMBNAIL.T_300);
	}

}
