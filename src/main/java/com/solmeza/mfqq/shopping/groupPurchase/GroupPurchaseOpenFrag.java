/*
 * Lists the group buys that have already opened. It inherits the list setup, item layout and
 * reload-after-result from GroupPurchaseNotOpenFrag. It queries the index with checked=2 and opens
 * GroupPurchaseOpenDetailsFrag on tap. Each row shows a single actual price and the sold count
 * instead of the tier range.
 */
package com.solmeza.mfqq.shopping.groupPurchase;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class GroupPurchaseOpenFrag extends GroupPurchaseNotOpenFrag{
	
	@Override
	public void buildEmptyView() {
		super.buildEmptyView();
		TextView tv = (TextView) lv.getEmptyView().findViewById(android.R.id.text1);
		tv.setText("暂无已开团信息");
	}
	
	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/shop/groupbuy/index", 0, new RequestParams(new String[]{"sess_id","checked"}
				,new String[]{getSessId(),"2"}), false);
	}
	
	@Override
	public void onConnComplete(String result, int tag, Object[] obj) {
		lv.onRefreshComplete();
		adapter.insertAll(JsonFormat.formatArray(result, "id","title","o_price","s_info","number_price","register_number"
				,"actual_number","actual_price","image_url","status","mystatus"), true);
	}
	
	@Override
	public void onRecycleItemClickListener(Object data, View view, int position,
			long id, int priority) {
		startFragmentForResult(new GroupPurchaseOpenDetailsFrag().setArgument(new String[]{"s_id"},new Object[]{((Map<String, Object>)data).get("id")}), 0);
	}
	
	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int pos) {
		View view = holder.getView(R.id.lin_temp);
		Compatible.compatHeight(new View[]{holder.getView(R.id.rl_temp),view},new int[]{665,100});
		TextView tvOldPrice = (TextView) holder.getView(R.id.tv_old_price);
		tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		Map<String, Object> map = (Map<String, Object>) item;
		
		// Signed up with status "2" shows as registered, signed up with any other status shows as
		// joined, and everyone else gets the join label. Unlike the parent, this binding does not
		// change the label's enabled state.
		if ("1".equals(map.get("mystatus"))) {//已报名
			if ("2".equals(map.get("status"))) {
				holder.setText(R.id.tv_signup, "已报名");
			}else {
				holder.setText(R.id.tv_signup, "已参团");
			}
		}else {
			holder.setText(R.id.tv_signup, "去参团");
		}
		
		// actual_price and o_price are shown as sent, without parsing, so a missing value prints
		// as "null".
		holder.setText(R.id.tv_new_price, "¥ "+map.get("actual_price"));
		holder.setText(R.id.tv_old_price, "¥ "+map.get("o_price"));
		holder.setText(R.id.tv_sign_up, getString(R.string.text_f_sold, map.get("actual_number")));
		holder.setText(R.id.tv_describe, map.get("title"));
		holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img,UltimateImageLoaderHelper.LoadType.HTTP,UltimateImageLoaderHelper.THUMBNAIL.T_300);
	}

}
