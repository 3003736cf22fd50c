/*
 * Search screen for shops and goods. The search field sits in the flexible title bar. Past queries
 * are kept as one comma-separated string under s_record in the user_info preference, and they are
 * shown without duplicates in a header list until the user types. A search can start from the
 * keyboard search action, the right bar button or a tapped history row, and each path sends the
 * key with the session id to /shop/Index/search as request type 1. onConnComplete turns the reply
 * into one list of shop rows tagged pId 5 followed by goods rows tagged pId 6, and that tag
 * chooses the view type, layout, section header and click target.
 */
package com.solmeza.mfqq.shopping;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.BadgeTextView;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.neighbor.friends.ChatGroupListFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFrag extends ChatGroupListFrag implements
		View.OnClickListener,CompatSearchView.OnCancelListener, TextView.OnEditorActionListener, UltimateTextWatcher.OnTextChangedListener {

	/**
	 * Assigned only in initFlexibleBar, yet initEvent calls methods on it, so the title bar must
	 * be built before initEvent runs.
	 */
	private CompatSearchView search;
	/**
	 * The right-hand bar text view that acts as the search button; its background switches between
	 * the 999999 and the 53ccde drawables as the field becomes empty or filled.
	 */
	private BadgeTextView badgeTextView;
	private RecommendedAdapter mAdapter;
	/**
	 * Header row that holds the history ListView and its clear button; it is hidden during every
	 * search and shown again only when the field is cleared while history is stored.
	 */
	private View vSearchHeaderItem;
	/**
	 * History entries backing mAdapter, with duplicates removed so that the first occurrence of
	 * each entry stays.
	 */
	private List<String> mDatum;


	@Override
	public boolean getFlexibleVisibility()
	{
		return true;
	}

	public void buildEmptyView(){}
	public void initEvent(Bundle savedInstanceState)
	{
		super.initEvent(savedInstanceState);
		setFlexBackgroundColor(Color.WHITE);
		setFlexLeftTextColor(getResources().getColor(R.color.c_676767));
		// The button starts disabled because the field starts empty; onTextChanged enables it once
		// text is entered.
		setFlexRightText("搜索");

		setFlexRightTextColor(Color.WHITE);
		badgeTextView=getFlexibleBar().getRightTextView();

		badgeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_4_solid_999999));
		setFlexRightTextEnable(false);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
				.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels while the padding below goes through dip2Px, so only the padding
		// scales with screen density.
		layoutParams1.setMargins(0, 5, 30, 5);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		badgeTextView.setLayoutParams(layoutParams1);
		badgeTextView.setGravity(Gravity.CENTER);
		badgeTextView.setPadding((int) ScreenInfo.dip2Px(15),(int)ScreenInfo.dip2Px(8),(int)ScreenInfo.dip2Px(15),(int)ScreenInfo.dip2Px(8));

		mDatum= new ArrayList<>();
		search.addTextChangedListener(new UltimateTextWatcher(this));
		search.setSearchViewBackgroundResource(R.drawable.bg_corner_4_solid_f5f5f5);
		search.setHint("请输入商品名、商家名");
		String record=(String) getPreference("user_info", new String[]{"s_record"}).get("s_record");
		//将字符串分割成字符数组，存入list集合里
		String[] str=TextUtils.isEmpty(record)?new String[0]:record.split(",");
		Collections.addAll(mDatum, str);
		//把集合里面的重复数据全部删除只保留一条
		for (int i = 0; i < mDatum.size() - 1; i++) {
			for (int j = mDatum.size() - 1; j > i; j--) {
				if (mDatum.get(j).equals(mDatum.get(i))) {
					mDatum.remove(j);
				}
			}
		}
		setRefreshEnable(false);

		vSearchHeaderItem= LayoutInflater.from(getActivity()).inflate(R.layout.lay_search_header_item,null);
		addHeaderView(vSearchHeaderItem);
		// With no saved history the header stays hidden, although it is still added to the list.
		if (isEmpty(mDatum))
		{
			vSearchHeaderItem.setVisibility(View.GONE);
		}
		ListView lv=(ListView)vSearchHeaderItem.findViewById(R.id.lv);
		mAdapter=new RecommendedAdapter(getActivity(),mDatum,R.layout.lay_searchfrag_list_item);
		lv.setAdapter(mAdapter);
		// Only the tv_empty view in the header is wired to onClick, so that click clears the
		// history.
		setOnClick(this,vSearchHeaderItem.findViewById(R.id.tv_empty));
	}




	@Override
	public void onClick(View view) {
		// Stored history is overwritten with an empty string, then the adapter is emptied so the
		// screen matches what is stored.
		editPreference("user_info", new String[]{"s_record"}, new Object[]{""});
		vSearchHeaderItem.setVisibility(View.GONE);
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void openUrl(){}

	@Override
	public boolean isShowProgress(int requestType) {
		// A progress indicator is requested for every request type.
		return true;
	}

	public void initFlexibleBar()
	{
		final FragmentActivity activity=getActivity();
		LinearLayout linear=new LinearLayout(activity);
		linear.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER);
		search=new CompatSearchView(activity);
		search.setCancelVisibility(View.GONE);
		search.setBackgroundColor(Color.WHITE);
		// The search container is padded 50dp on the left and 80dp on the right inside the title
		// area.
		linear.setPadding((int)ScreenInfo.dip2Px(50), 0,(int)ScreenInfo.dip2Px(80), 0);
		linear.addView(search);
		LayoutInflater.from(activity).inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, linear, false);
		search.setOnCancelClickListener(this);
		search.setOnEditorActionListener(this);
		// The keyboard is requested as soon as the bar is built.
		InputHelper.showInput(search);
		setOnFlexibleClickListener();

		// The container holding the search view replaces the bar's plain title.
		setCustomFlexTitle(linear);
	}

	public void onCancel() {
		// Cancelling the search behaves the same as pressing the bar's left button.
		onLeftClickListener();
	}

	// 点击键盘搜索按钮
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		//点击搜索
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Only the IME search action is handled. Blank text shows a toast instead of
			// searching, and both branches return true to consume the action; other actions return
			// false so default handling runs.
			if (!isEmpty(v.getText())) {
				onSearchClick(v);
			} else {
				sendMessage(null, "请正确输入搜索内容!", null, MessageHandler.WHAT_TOAST);
			}
			return true;
		}
		return false;
	}



	@Override
	public void onRightClickListener()
	{
		vSearchHeaderItem.setVisibility(View.GONE);

		// History is hidden before the request, and then the current field text is appended to the
		// stored record. For example, a stored "shoes" plus "tea" becomes "shoes,tea", and
		// repeating "tea" stores "shoes,tea,tea"; duplicates are removed only when the record is
		// loaded.
		openUrl(Cons.URL.BASE + "/shop/Index/search", new RequestParams(new String[]{"sess_id", "key"},
				new String[]{getSessId(), search.getText()}), 1);


		String record=(String)getPreference("user_info",new String[]{"s_record"}).get("s_record");
		StringBuilder stringBuilder=new StringBuilder();
		if (TextUtils.isEmpty(record))
			stringBuilder.append(search.getText());
		else
			stringBuilder.append(record).append(",").append(search.getText());

		editPreference("user_info", new String[]{"s_record"}, new Object[]{stringBuilder});
	}

	/**
	 * Same steps as onRightClickListener, but the key comes from the view that fired the editor
	 * action.
	 */
	protected void onSearchClick(TextView v) {

		vSearchHeaderItem.setVisibility(View.GONE);

		openUrl(Cons.URL.BASE + "/shop/Index/search", new RequestParams(new String[]{"sess_id", "key"},
				new String[]{getSessId(), v.getText().toString()}), 1);


		String record=(String)getPreference("user_info",new String[]{"s_record"}).get("s_record");
		StringBuilder stringBuilder=new StringBuilder();
		if (TextUtils.isEmpty(record))
			stringBuilder.append(v.getText().toString());
		else
			stringBuilder.append(record).append(",").append(v.getText().toString());

		editPreference("user_info", new String[]{"s_record"}, new Object[]{stringBuilder});
	}

	@Override
	public void onConnComplete(String result, int requestType, Object... reqCode) {
		List<Map<String, Object>> maps = new ArrayList<>();
		// Maps the list position where each section starts to that section's title.
		Map<Integer, String> group = new HashMap<>();
		//shop孩子集合
		List<Map<String, Object>> sonListShop;
		//goods孩子集合
		List<Map<String, Object>> sonListGoods;

		Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"shop", "goods"});
		sonListShop = JsonFormat.formatArray(map.get("shop"), new String[]{"id", "shop_name", "shop_logo", "address", "show_type"});
		sonListGoods = JsonFormat.formatArray(map.get("goods"), new String[]{"id", "shop_id", "title", "subtitle", "shop_cat_id", "original_price", "now_price",
				"home_img", "show_type", "attribute_id"});
		if (UltimateUtils.isCollectionEmpty(sonListShop) && UltimateUtils.isCollectionEmpty(sonListGoods))
		{
			sendMessage(null, "暂无数据", null, MessageHandler.WHAT_TOAST);
		}
		else
		{
			// Shops start at position 0 and goods start at the shop count. For example, 2 shops
			// and 3 goods give the keys 0 and 2 over 5 rows. With no shops, both titles use key 0
			// and the goods title replaces the shop title.
			group.put(maps.size(), "商家");
			for (Map<String, Object> me : sonListShop)
			{
				// Tag 5 marks shop rows and tag 6 marks goods rows. getViewType,
				// convertHeaderItemId and the click handler all read this tag, and pName supplies
				// the header text.
				me.put("pId",5);
				me.put("pName","商家");
			}
			maps.addAll(sonListShop);
			group.put(maps.size(), "商品");
			for (Map<String, Object> me : sonListGoods)
			{
				me.put("pId",6);
				me.put("pName","商品");
			}
			maps.addAll(sonListGoods);
			adapter.insertAll(maps, group, true);
		}
	}

	public int getItemViewRes(){return 0;}
	//构建item,默认调用构造方法,具体实现参照见代码
	@Override
	public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType,UltimateRecycleAdapter adapter)
	{
		// View type 5 (shops) uses lay_surrounding_item; any other type uses the goods layout.
		if (viewType==5)
		{
			return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_surrounding_item, parent, false), adapter);
		}
		else
		{
			return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_shopping_lv_item, parent, false),adapter);
		}
	}
	//如果视图有多种,需要判断加载什么样的视图
	protected int getViewType(int position,Object data)
	{
		// Every row built in onConnComplete carries an Integer pId, which becomes the view type.
		return (Integer) ((Map)data).get("pId");
	}
	//每一个item使用的方法
	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position)
	{

		// Goods rows (type 6) show the title, subtitle, current price and home image; every other
		// type is drawn as a shop.
		if (holder.getItemViewType()==6)
		{
			Compatible.compatSize(holder.getView(R.id.iv_img) , 344, 276);

			Map<String,Object> map=(Map)item;

			holder.setText(R.id.tv_goods_name, map.get("title"));
			holder.setText(R.id.tv_describe,map.get("subtitle"));
			holder.setText(R.id.tv_new_price,map.get("now_price"));

			holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper
					.THUMBNAIL.T_100);
			// The sales count view is hidden in search results.
			holder.setVisibility(R.id.tv_has_sales,View.GONE);
		}
		else
		{
			Compatible.compatSize(holder.getView(R.id.iv_shop_img) , 300, 240);
			Map<String,Object> map=(Map)item;

			holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper
					.THUMBNAIL.T_100);

			holder.setText(R.id.tv_shop_name,map.get("shop_name"));
			holder.setText(R.id.tv_address,map.get("address"));
			((RatingBar)holder.getView(R.id.rating)).setRating(5);
		}


	}
	@Override
	public long convertHeaderItemId(int position, Object item)
	{
		// The header id is the section tag, so all shop rows give id 5 and all goods rows give id
		// 6.
		return ((Integer) ((Map) item).get("pId"));
	}
	@Override
	public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position)
	{
		//定义你的headItem的处理方式
		holder.setText(R.id.tv_post_status, getAdapter().getItem(position).get("pName"));
		holder.getContentView().setClickable(true);


	}

		//item点击事件，根据自己的要求实现
	@Override
	public void onRecycleItemClickListener(Object item,View view, int position,long id,int viewType) {
	Map<String,Object> map=(Map) item;
		// A row with show_type "1" opens ShopCenterFrag with its id. Otherwise shops open
		// TakeoutShopFrag by their id, and goods open it by shop_id with a one-item goods list.
		if(map.get("show_type").equals("1")){
			replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}),true);
		}else{
			if(viewType==5){
				replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{map.get("id")}),true);
			}else{
				// The goods list holds one object with goods_id, goods_number "1", shop_cat_id
				// and, when present, the first entry of attribute_id.
				JSONArray array=new JSONArray();
				//组装
				JSONObject obj=new JSONObject();
				try {
					obj.put("goods_id", map.get("id"));
					obj.put("goods_number", "1");
					obj.put("shop_cat_id", map.get("shop_cat_id"));
					if(!isEmpty(map.get("attribute_id")))
						obj.put("attribute_id", JsonFormat.formatArray(map.get("attribute_id")).get(0));
				} catch (JSONException e) {
					// On a JSONException the trace is printed, and the object filled so far is
					// still sent.
					e.printStackTrace();
				}

				array.put(obj);

				//进入外卖界面
				replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id", "s_goods_list"}, new Object[]{map.get("shop_id"), array}),true);
			}

		}
	}

	@Override
	public void onTextChanged(Editable editable, boolean isEmpty) {

		// Every text change first empties both the result list and the history list, then sets the
		// button state.
		adapter.clear();
		mAdapter.clear();
		if (isEmpty)
		{
			setFlexRightTextEnable(false);
			badgeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_4_solid_999999));
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
					.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams1.setMargins(0,5,30,5);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			badgeTextView.setLayoutParams(layoutParams1);
			badgeTextView.setGravity(Gravity.CENTER);
			badgeTextView.setPadding((int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8), (int) ScreenInfo.dip2Px(15), (int) ScreenInfo
					.dip2Px(8));
			Map<String,Object> map=getPreference("user_info", new String[]{"s_record"});
			// History comes back only when a non-empty record is stored; it is split and
			// de-duplicated into mDatum the same way as in initEvent.
			if (!isEmpty(map.get("s_record")))
			{
				vSearchHeaderItem.setVisibility(View.VISIBLE);
				String record=(String) map.get("s_record");
				//将字符串分割成字符数组，存入list集合里
				String[] str=record.split(",");
				Collections.addAll(mDatum, str);
				//把集合里面的重复数据全部删除只保留一条
				for (int i = 0; i < mDatum.size() - 1; i++) {
					for (int j = mDatum.size() - 1; j > i; j--) {
						if (mDatum.get(j).equals(mDatum.get(i))) {
							mDatum.remove(j);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			// Typing hides history, enables the button and switches it to the 53ccde rounded
			// drawable.
			vSearchHeaderItem.setVisibility(View.GONE);
			setFlexRightTextEnable(true);
			badgeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_20_solid_53ccde));
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
					.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams1.setMargins(0,5,30,5);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			badgeTextView.setLayoutParams(layoutParams1);
			badgeTextView.setGravity(Gravity.CENTER);
			badgeTextView.setPadding((int)ScreenInfo.dip2Px(15),(int)ScreenInfo.dip2Px(8),(int)ScreenInfo.dip2Px(15),(int)ScreenInfo.dip2Px(8));
		}
	}

	/**
	 * Binds history entries from mDatum into the header's ListView.
	 */
	private class RecommendedAdapter extends CommonAdapter
	{

		public RecommendedAdapter(Context context, List datum, int resItemID)
		{
			super(context, datum, resItemID);
		}

		public void convert(final Object data, Holder holder, int position)
		{

			holder.setText(R.id.text1,data);
			// Tapping an entry hides history, puts the entry into the field and sends the search
			// directly, without appending it to the stored record again.
			holder.setOnClickListener(R.id.lin_item, new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					vSearchHeaderItem.setVisibility(View.GONE);
					search.setText((String)data);
					openUrl(Cons.URL.BASE + "/shop/Index/search", new RequestParams(new String[]{"sess_id", "key"},
									new String[]{getSessId(), ((String) data)}), 1

					);
				}
			});
		}

	}
}
