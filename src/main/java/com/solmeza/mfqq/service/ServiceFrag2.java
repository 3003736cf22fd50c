/*
 * Builds a service menu from a cached module description. initData parses the preference JSON into
 * up to three groups and turns each entry into a drawable id, a display name and a fully qualified
 * class name. For each non-empty group it adds one HeaderGridView with a title header to
 * linear_container. initEvent runs initData first, then slides in the first two grids and sends
 * two requests, and only the result tagged 4 is read back, into shop_id. onItemClick finds the
 * tapped entry through the list stored as the grid's tag and opens its class by reflection inside
 * ServiceActivity, with a separate path for the 洗衣店 item that needs shop_id.
 */
package com.solmeza.mfqq.service;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.gridview.HeaderGridView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.ShopActivity;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceFrag2 extends UltimateNetFrag implements AdapterView.OnItemClickListener{

	/**
	 * Package of this class, com.solmeza.mfqq.service as declared above; initData prefixes
	 * controller names with it to build class names.
	 */
	private String classRoot = getClass().getPackage().getName();
	/**
	 * Each of the three grids stays null when its group has no entries, so any later use has to
	 * check for null.
	 */
	HeaderGridView govService;
	HeaderGridView proService;
	HeaderGridView careService;
	LinearLayout linearLayout;
	LinearLayout gridViewItem;
	LinearLayout headView;
	
	/**
	 * Set only from the response handled for which 4; until that arrives it is null, which
	 * onItemClick treats like an empty id.
	 */
	String shop_id;
	/**
	 * Only which 4, the laundry index request, is handled: it keeps the id field of the returned
	 * JSON, and results for any other value are ignored.
	 */
	@Override
	public void onConnComplete(final String result, int which,Object... tag) {
		switch (which) {
		case 4:
			shop_id = (String) JsonFormat.formatJson(result, new String[] { "id" }).get("id");
			break;
		default:
			break;
		}
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_service_frag2;
	}

	@Override
	protected void initView() {
		setFlexTitle("服务");
		setFlexLeftText("");
		linearLayout = (LinearLayout)findViewById(R.id.linear_container);
		gridViewItem = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.lay_service_item, null, false);

	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		// initData must run before setMyAnimation because the grids are created there;
		// setMyAnimation skips any grid that is still null.
		initData();
		setMyAnimation(govService,proService);

		//提交信息获取数据
		openUrl(Cons.URL.BASE + "/service/laundry/index", new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }), 4,false);
		openUrl(Cons.URL.BASE + "/main/index/index",0, new RequestParams(new String[] { "sess_id","agent"}, new String[] { getSessId(),"android"}),3,false);
	}
	/**
	 * Slides the two grids up from 1000 and 1300 pixels below their place over 800 and 1000 ms,
	 * sharing one overshoot interpolator so they land with a small bounce; fillAfter keeps the end
	 * position, and the care grid is not animated.
	 */
	private void setMyAnimation(HeaderGridView gov, HeaderGridView pro) {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 1000, 0);
		translateAnimation.setFillAfter(true);
		OvershootInterpolator os = new OvershootInterpolator();
		translateAnimation.setInterpolator(os);
		translateAnimation.setDuration(800);
		if (gov != null) gov.startAnimation(translateAnimation);

		TranslateAnimation a = new TranslateAnimation(0, 0, 1300, 0);
		a.setFillAfter(true);
		a.setInterpolator(os);
		a.setDuration(1000);
		if (pro != null) pro.startAnimation(a);

	}

	/**
	 * Reads s_module from the module_info preference and expects service.content to hold
	 * gov_service, pro_service and care_service arrays whose entries carry res, controller and
	 * name; a missing res makes toString throw NullPointerException. The built lists keep only res
	 * as a drawable id, name and controller, the keys SimpleAdapter binds and onItemClick reads.
	 * linearLayout from initView must already be set.
	 */
	private void initData(){
		String data = getPreference("module_info", new String[] { "s_module" }).get("s_module").toString();
		Log.i("module", data);
		Map<String,Object> json = JsonFormat.formatJsonForLevel(data, new String[][] { { "service", "content" } }, new String[][] { { "gov_service", "pro_service", "care_service" } });
		List<Map<String,Object>> govs = JsonFormat.formatAllArray(json.get("gov_service"));
		List<Map<String,Object>> pros = JsonFormat.formatAllArray(json.get("pro_service"));
		List<Map<String,Object>> cares = JsonFormat.formatAllArray(json.get("care_service"));
		List<Map<String,Object>> govList = new ArrayList<>();
		List<Map<String,Object>> proList = new ArrayList<>();
		List<Map<String,Object>> careList = new ArrayList<>();
		Map<String,Object> tempData;
		Resources res = getResources();
		String pkgName = getContext().getPackageName();
		String controller,name;
		int resId;
		for (Map<String, Object> map : govs) {
			tempData = new HashMap<String,Object>();
			// getIdentifier looks the drawable up by its name string and returns 0 when no
			// drawable of that name exists.
			resId = res.getIdentifier(map.get("res").toString(), "drawable", pkgName);
			Log.i("drawable", resId+"");
			controller = (String) map.get("controller");
			name = (String) map.get("name");
			tempData.put("res", resId);
			// Government entries resolve under the government subpackage, so a controller Foo
			// becomes com.solmeza.mfqq.service.government.Foo.
			tempData.put("controller", String.format("%s.government.%s", classRoot,map.get("controller")));
			tempData.put("name", name);
			govList.add(tempData);
		}
		for (Map<String, Object> map : pros) {
			tempData = new HashMap<String,Object>();
			resId = res.getIdentifier(map.get("res").toString(), "drawable", pkgName);
			controller = (String) map.get("controller");
			name = (String) map.get("name");
			tempData.put("res", resId);
			// TakeoutShopFrag lives in another package, so it is mapped to its real class name;
			// every other life entry resolves directly under classRoot.
			if(map.get("controller").equals("TakeoutShopFrag")){
				tempData.put("controller", TakeoutShopFrag.class.getName());
			}else{
				tempData.put("controller", String.format("%s.%s", classRoot,map.get("controller")));
			}
			tempData.put("name", name);
			proList.add(tempData);
		}
		for (Map<String, Object> map : cares) {
			tempData = new HashMap<String,Object>();
			resId = res.getIdentifier(map.get("res").toString(), "drawable", pkgName);
			controller = (String) map.get("controller");
			name = (String) map.get("name");
			tempData.put("res", resId);
			// Care entries resolve under the jinlai subpackage.
			tempData.put("controller", String.format("%s.jinlai.%s", classRoot,map.get("controller")));
			tempData.put("name", name);
			careList.add(tempData);
		}
		// The government grid gets a 5 dp top margin, the height from setGridViewHeight and a 34
		// dp header with its own background and icon.
		if(govs.size()>0){
			govService = (HeaderGridView)getActivity().getLayoutInflater().inflate(R.layout.gridview_item, null, false);
			govService.setBackgroundResource(R.drawable.bg_corner_5_solid_ffffff);
			SimpleAdapter gov = new SimpleAdapter(getActivity(), govList, R.layout.lay_service_item,
					new String[] { "res", "name" }, new int[] {
					R.id.iv_service_img, R.id.tv_service_name });
			  int height = setGridViewHeight(govService,govs);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			  params.topMargin = (int) ScreenInfo.dip2Px(5f);
			  LinearLayout head = getHeadView();
			  LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
					  LinearLayout.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(34f));
			head.setLayoutParams(headParams);
			head.setBackgroundResource(R.drawable.zhengwufuwubg);
			TextView textView = (TextView)head.findViewById(R.id.tv_title);
			  ImageView imageView = (ImageView)head.findViewById(R.id.tv_text_icon);
			  textView.setText("政务服务");
			  imageView.setImageResource(R.drawable.zhengwufuwu);
			  govService.addHeaderView(head);
			govService.setAdapter(gov);
			linearLayout.addView(govService, params);
			// onItemClick reads this tag to map a position back to its entry, so it must be the
			// same list the adapter shows.
			govService.setTag(govList);
			govService.setOnItemClickListener(this);
		}
		if(pros.size()>0){
			proService = (HeaderGridView)getActivity().getLayoutInflater().inflate(R.layout.gridview_item, null, false);
			proService.setBackgroundResource(R.drawable.bg_corner_5_solid_ffffff);
			SimpleAdapter pro = new SimpleAdapter(getActivity(), proList, R.layout.lay_service_item,
					new String[] { "res", "name" }, new int[] {
					R.id.iv_service_img, R.id.tv_service_name });
			int height = setGridViewHeight(proService,pros);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			// A 20 dp gap separates the life group from the grid above it.
			params.topMargin = (int)ScreenInfo.dip2Px(20f);
			LinearLayout head = getHeadView();
			LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(34f));
			head.setLayoutParams(headParams);
			head.setBackgroundResource(R.drawable.shenghuofuwubg);
			TextView textView = (TextView)head.findViewById(R.id.tv_title);
			ImageView imageView = (ImageView)head.findViewById(R.id.tv_text_icon);

			imageView.setImageResource(R.drawable.shenghuofuwu);
			textView.setText("生活服务");

			proService.addHeaderView(head);
			proService.setAdapter(pro);
			linearLayout.addView(proService, params);
			proService.setTag(proList);
			proService.setOnItemClickListener(this);
		}
		// The care grid uses a plain white background, sets only the header's title and keeps the
		// header's layout defaults for size, background and icon, and it gets no top margin.
		if(cares.size()>0){
			careService = (HeaderGridView)getActivity().getLayoutInflater().inflate(R.layout.gridview_item, null, false);
			careService.setBackgroundColor(Color.parseColor("#ffffff"));
			SimpleAdapter care = new SimpleAdapter(getActivity(), careList, R.layout.lay_service_item,
					new String[] { "res", "name" }, new int[] {
					R.id.iv_service_img, R.id.tv_service_name });
			int height = setGridViewHeight(careService,cares);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			LinearLayout head = getHeadView();
			TextView textView = (TextView)head.findViewById(R.id.tv_title);
			ImageView imageView = (ImageView)head.findViewById(R.id.tv_text_icon);
			textView.setText("医疗健康");
			careService.addHeaderView(head);
			careService.setAdapter(care);
			linearLayout.addView(careService, params);
			careService.setTag(careList);
			careService.setOnItemClickListener(this);
		}
	}
	/**
	 * Sizes the grid for four items per row: rows = ceil(n/4), each 80 dp, plus 33.6 dp for the
	 * header row. For 6 items 6%4 is 2, so 2 rows give 160 dp + 33.6 dp, and 8 items also give 2
	 * rows. The height is returned so the caller can reuse it in its LinearLayout params.
	 */
	private int setGridViewHeight(HeaderGridView girdView, List<Map<String,Object>> list){
		int listSize = list.size();
		int gridViewItemHeight = (int) ScreenInfo.dip2Px(80f);
		int height;
		if(listSize%4!=0)
		{
			 height= (int) (((listSize/4+1))*gridViewItemHeight+ScreenInfo.dip2Px(33.6f));
		}
		else
		{
			 height= (int) ((listSize/4)*gridViewItemHeight+ScreenInfo.dip2Px(33.6f)) ;			
		}
		Log.i("listSize", "++++"+(listSize/4));
		Log.i("width,height", ScreenInfo.getWidth()+"++++"+height);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenInfo.getWidth(), height);
		girdView.setLayoutParams(params);
		return height;
	}
	/**
	 * Measures the view with a size of 0 and the given MeasureSpec mode in both dimensions and
	 * returns the measured height; measureViewWidth does the same and returns the width.
	 */
	private int measureViewHeight(View v, int widthMesuaceSpec){
		int widthM = View.MeasureSpec.makeMeasureSpec(0, widthMesuaceSpec);
		int heightM = View.MeasureSpec.makeMeasureSpec(0, widthMesuaceSpec);
		v.measure(widthM, heightM);
		return v.getMeasuredHeight();
	}
	private int measureViewWidth(View v, int heightMesuaceSpec){
		int widthM = View.MeasureSpec.makeMeasureSpec(0, heightMesuaceSpec);
		int heightM = View.MeasureSpec.makeMeasureSpec(0, heightMesuaceSpec);
		v.measure(widthM, heightM);
		return v.getMeasuredWidth();
	}
	
	/**
	 * Inflates a fresh title header on each call, so every grid gets its own instance; headView
	 * holds only the most recently created one.
	 */
	private LinearLayout getHeadView(){
		headView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.lay_servicefrag_title, null, false);
		return headView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("item position", String.valueOf(position) + "++++" + shop_id);
		// The 洗衣店 item is matched by its shown text, not its position; with a usable shop_id it
		// opens ShopActivity on TakeoutShopFrag and returns before the generic lookup.
		if (((TextView)view.findViewById(R.id.tv_service_name)).getText().toString().trim().equals("洗衣店")) {
			// The literal text "null" counts the same as an empty id.
			if (isEmpty(shop_id) || "null".equals(shop_id)) {
				toast("暂无洗衣服务！");
			} else {
				startActivity(ShopActivity.class, new String[] {
                		"what_ultimate_key","ultimate_jump_class","s_shop_id"}, new Object[]{
                		"key_ultimate_frag_jump",TakeoutShopFrag.class,shop_id}, false);
				return;
			}
		}
		if (position > 3) {
			// the header row takes the first four positions
			Map<String, Object> item = ((List<Map<String, Object>>)parent.getTag()).get(position - 4);
			Class mClass;
			try {
				Log.d("test", String.format("%s", item.get("controller")));
				// A controller name with no matching class throws ClassNotFoundException and shows
				// a toast instead of navigating.
				mClass = Class.forName(String.format("%s", item.get("controller")));
				// TakeoutShopFrag is opened with shop type 12 and no title; every other class
				// receives the entry's name as the title and its arg value.
				if(mClass==TakeoutShopFrag.class){
					startActivityForResult(ServiceActivity.class, new String[] {
	                		"what_ultimate_key","ultimate_jump_class","i_shop_type"}, new Object[]{
							"key_ultimate_frag_jump",mClass,12},1);
				}else{
                	startActivityForResult(ServiceActivity.class, new String[] {
                			"what_ultimate_key","ultimate_jump_class","s_flex_title","s_arg"}, new Object[]{
                			"key_ultimate_frag_jump",mClass,item.get("name"),item.get("arg")},1);
                }
			} catch (ClassNotFoundException e) {
				toast("暂无服务");
			}
		}
	}
}
