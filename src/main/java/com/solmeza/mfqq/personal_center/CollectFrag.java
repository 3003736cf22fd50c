/*
 * Favourites list of shops: it loads the collection, renders each shop with logo, name, comment
 * count, address and score, and opens a shop, takeout or hotel page depending on show_type.
 * Swiping reveals one delete action, which posts a delete request with flag 1; its answer reloads
 * the whole list. The back key and the title bar's left button both set RESULT_OK for the caller.
 */
package com.solmeza.mfqq.personal_center;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateSwipeListFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenu;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuCreator;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuItem;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.HotelDetailFrag;
import com.solmeza.mfqq.shopping.ShopCenterFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.Map;

/**
 * 我的收藏
 */
public class CollectFrag extends UltimateSwipeListFrag implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener, OnRefreshListener {
	public static final int REQUEST_CODE = 51;
	private CommonAdapter adapter;
	 @Override  
	    public void initEvent(Bundle savedInstanceState) {  
	    	super.initEvent(savedInstanceState);
	    	this.adapter=getAdapter();
	    	
	    	// Each row gets one menu item, so its index is always 0 in onMenuItemClick.
	    	setMenuCreator(new SwipeMenuCreator() {
				
				@Override
				public void create(SwipeMenu menu, int position) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
					// set item background
					deleteItem.setBackground(R.color.c_ef4437);
					// set item width
					deleteItem.setWidth(85);
					
					deleteItem.setTitle(R.string.text_delete);
					deleteItem.setTitleColor(getResources().getColor(android.R.color.white));
					deleteItem.setTitleSize(55);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			});
	    	setOnMenuItemClickListener(this);
	    	setOnItemClickListener(this);
	    	setOnRefreshListener(this);

	 }




		@Override
		public void openUrl() {
			openUrl(Cons.URL.BASE + "/shop/Collect/index", new RequestParams(new String[] { "sess_id" },
					new String[] { getSessId() }));
		}

	    @Override  
	    public void onConnComplete(String result, int which, Object[] tag) {  
	    	// Flag 1 is the delete answer and only triggers a reload; any other flag is list data,
	    	// handed to the adapter after the refresh indicator ends.
	    	if (which == 1) {
				openUrl();//重新启动网络实现删除成功后刷新
			}else{
				onRefreshComplete();
				adapter.addAllDatum(JsonFormat.formatArray(result, new String[]{"id","shop_name","shop_logo","address","count","sum","score","show_type","send_price","sale_sum"}), true);
			}
	    }  
	    
	    @Override
	    public void onConnError(String result, int which, Object[] tag) {
	    	// Only list load failures with flag 0 are handled: the default error handling runs and
	    	// the list is emptied; a failed delete gets no feedback.
	    	if(which ==0){
	    		super.onConnError(result, which, tag);
	    		adapter.clear();
	    	}
	    }
	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_my_collect);
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_surrounding_item;
	}

	@Override
	protected void convertItem(Object data, Holder holder, int position) {
		Map<String,Object> map = (Map<String, Object>) data;
		holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP,
				UltimateImageLoaderHelper.THUMBNAIL.T_300);
		holder.setText(R.id.tv_shop_name, map.get("shop_name"));
		holder.setText(R.id.tv_comments, getString(R.string.text_f_people_comments, map.get("count")));
		holder.setText(R.id.tv_address, map.get("address"));
		holder.setVisibility(R.id.tv_distance, View.GONE);
		RatingBar rb = (RatingBar) holder.getView(R.id.rating);
		// A missing or empty score becomes 0 so Float.valueOf does not fail; a score of 4.5 sets
		// the rating to 4.5.
		rb.setRating(Float.valueOf(isEmpty(map.get("score")) ? "0" : map.get("score").toString()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key's down event is consumed after setting RESULT_OK, so the base class does
		// not see it; other keys and the up event go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setActivityResult(Activity.RESULT_OK, null);// 传递值
			result = true;
		} else {

			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onLeftClickListener() {
		// Sets the same result as the back key.
		setActivityResult(Activity.RESULT_OK, null);// 传递值
	}

	
	
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The row's map supplies the shop id sent with the delete request.
		Map<String,Object> map = (Map<String, Object>) adapter.getItem(position);
		switch (index) {
		case 0:// 删除
			// Flag 1 marks this request so onConnComplete reloads the list afterwards.
			openUrl(Cons.URL.BASE + "/shop/Collect/delete", new RequestParams(new String[] { "sess_id", "shop_id" },
					new String[] { getSessId(), map.get("id").toString() }), 1);
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
		// show_type 1 opens the shop centre with s_id, 2 and 3 the takeout shop and 4 the hotel
		// detail with s_shop_id; other values do nothing.
		switch (map.get("show_type").toString()) {
			case "1":
				replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"},new Object[]{map.get("id")}), true);
				break;
			case "2":
			case "3":
				replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"},new Object[]{map.get("id")}), true);
				break;
			case "4":
				replaceFragment(new HotelDetailFrag().setArgument(new String[]{"s_shop_id"},new Object[]{map.get("id")}), true);
				break;
		}




	}

	@Override
	public void onRefresh() {
		openUrl();
	}
}
