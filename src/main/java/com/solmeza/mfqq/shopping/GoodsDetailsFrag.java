/*
 * Shows one product's detail screen and drives buying it. On setup it reads the goods and shop ids
 * and sends three requests: goods detail (no request code), comments (code 1) and shop detail
 * (code 2). onConnComplete fills the views by request code, and once both the goods and comment
 * bodies are stored it passes them to a JavaScript function in a local HTML page inside jsWebview.
 * Clicks send collect add/delete (codes 5/6), add-to-cart (3) and confirm-order (4) requests. Two
 * popups share the per-attribute quantities kept in the "num" entry of each mChooseGoodsAttr map.
 */
package com.solmeza.mfqq.shopping;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.PaginationView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.SingleChooseAdapter;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 商品详细信息
 */
public class GoodsDetailsFrag extends UltimateNetFrag implements View.OnClickListener, AdapterView.OnItemClickListener, PaginationView.OnPaginationChangeListener {

	// 商品ID
	private String goodsId;
	// 商店ID
	private String shopId;
	// 商品规格信息
	private List<Map<String, Object>> goodsAttrList;
	// 商品名字
	private String goodsName;
	// 滚动视图
	private PaginationView paginationView;
	// 富文本
	private WebView webView;
	/**
	 * Receives the goods and comment JSON through a JavaScript call once setwebview has loaded
	 * htmUrl.
	 */
	private WebView jsWebview;
	private WebView webWv;
	//轮播图
	private ViewPagerIndicator vp;

	/**
	 * Set from the shop detail response (code 2) and copied into every confirm-order payload.
	 */
	private String mShopLogo;
	private String mShopName;
	/**
	 * Main image URL from the goods detail response, sent as home_img in order payloads.
	 */
	private String mHomeImg;
	/**
	 * Raw goods-detail and comment response bodies; the JavaScript call is built only after both
	 * are non-null.
	 */
	private String goods;
	private String comment;
	/**
	 * Built together at the end of onConnComplete; htmlMethod is the javascript: URL run after the
	 * page finishes loading.
	 */
	private String jsonParams;
	private String methodName;
	private String htmlMethod;
	/**
	 * Local asset page whose JavaScript function receives the goods and comment data.
	 */
	private String htmUrl="file:///android_asset/index_goods.html";

	/**
	 * Validates the ids, wires listeners and starts the three initial requests. vp and
	 * paginationView are assigned in initView and used here, so initView must already have run.
	 */
	@Override
	public void initEvent(Bundle savedInstanceState) {

		Map<String, Object> map = getArgument(new String[] { "s_goods_id", "s_shop_id" });
		goodsId = map.get("s_goods_id").toString();
		shopId = map.get("s_shop_id").toString();
		Log.d("s_goods_id", goodsId+"/"+shopId);

		// Leaves the screen before any listener or request is set up when either id is missing.
		if (isEmpty(shopId) || isEmpty(goodsId)) {

			toast("店铺信息不完整");

			onLeftClickListener();

			return;
		}

		setFlexTitle(R.string.text_goods_details);

		setOnFlexibleClickListener();

		setOnClick(this, R.id.lin_shopping_cart, R.id.lin_collect, R.id.tv_add_shopping_cart, R.id.tv_buy_now, R.id.lin_choose_goods, R.id.fl_top, R.id.lin_shop);

		// The comments header is made clickable through the parent of tv_comments; that click
		// falls into the default branch of onClick and opens the review list.
		setOnClick(this, ((View) findViewById(R.id.tv_comments).getParent()));

		vp.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));

		paginationView.setOnPaginationChangeListener(this);

		// Sets the bottom action bar's height through Compatible.compatHeight with the value 162.
		Compatible.compatHeight((((View) findViewById(R.id.tv_add_shopping_cart).getParent())), 162);

		// No request code is passed, so this response is handled by the default branch of
		// onConnComplete.
		openUrl(Cons.URL.BASE + "/shop/Nearby/goodsDetail", new RequestParams(new String[] { "sess_id", "id" }, new String[] { getSessId(), goodsId }));

		openUrl(Cons.URL.BASE + "/shop/ShopComment/index", new RequestParams(new String[] { "sess_id", "shop_id", "goods_id" }, new String[] { getSessId(), shopId, goodsId }), 1);

		openUrl(Cons.URL.BASE + "/shop/Nearby/shopDetail", new RequestParams(new String[] { "sess_id", "id" }, new String[] { getSessId(), shopId }), 2);

	}

	@Override
	public int setContentView() {
		return R.layout.lay_self_goods_details;
	}

	/**
	 * Finds the views that initEvent and onConnComplete use and enables JavaScript on the
	 * rich-text WebView.
	 */
	@Override
	public void initView() {

		vp = (ViewPagerIndicator) findViewById(R.id.vp);
		paginationView = (PaginationView) findViewById(R.id.scroll_container);
		webView = (WebView) findViewById(R.id.web_view);
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		jsWebview=(WebView)findViewById(R.id.js_webview);

	}
	/**
	 * Configures jsWebview, then loads htmUrl. The client calls htmlMethod each time a page
	 * finishes loading. Every response after both goods and comment are stored calls this again,
	 * so the page reloads and the function is called again, for example after a collect toggle.
	 */
	private void setwebview() {
		WebSettings ws=jsWebview.getSettings();
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSaveFormData(true);
		ws.setGeolocationEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setSupportMultipleWindows(true);
		ws.setJavaScriptEnabled(true);
		jsWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// htmlMethod is read when loading finishes, so the value most recently built in
				// onConnComplete is the one that runs.
				jsWebview.loadUrl(htmlMethod);
			}
		});
		jsWebview.loadUrl(htmUrl);

	}

	/**
	 * Dispatches each response by its request code. After the switch it checks, for every code,
	 * whether the JavaScript call can be built.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onConnComplete(String result, final int which, Object[] tag) {

		switch (which) {
			case 1:

				Map<String, Object> map = JsonFormat.formatJson(result, new String[] { "ret", "page" });

				// The total comes from page.total. Integer.valueOf throws NumberFormatException if
				// that value is not numeric text.
				int commentTotal = Integer.valueOf(JsonFormat.formatJson(map.get("page"), new String[] { "total", "curPage" }).get("total").toString());
				setText(R.id.tv_comments, String.format("用户评价(%d)", commentTotal));

				// Reviews are shown only when the total is above zero. The same list feeds both
				// the review rows and the reviewer avatar grid.
				if (commentTotal > 0) {

					setViewVisible(R.id.lin_comments, View.VISIBLE);

					List<Map<String, Object>> list = JsonFormat.formatAllArray(map.get("ret"));

					((ListView) findViewById(R.id.lv)).setAdapter(new GoodsReviewAdapter(getContext(), list, R.layout.lay_self_goods_review_item));

					((GridView) findViewById(R.id.gv)).setAdapter(new GoodsReviewGuyAdapter(getContext(), list, R.layout.lay_simple_round_imageview));

					((ScrollView) paginationView.getChildAt(0)).smoothScrollTo(0, 0);

				} else {

					setViewVisible(R.id.lin_comments, View.GONE);

				}
				// The body is stored even when there are no comments, so the JavaScript call can
				// still be built.
				comment=result;
				break;
			case 2:

				Map<String, Object> shopMap = JsonFormat.formatJson(result, new String[] { "shop_name", "shop_logo", "delivery_price", "is_collect" });

				setText(R.id.tv_freight, String.format("运费: ¥%s", shopMap.get("delivery_price")));

				mShopLogo = UltimateUtils.getString(shopMap.get("shop_logo"));

				mShopName = UltimateUtils.getString(shopMap.get("shop_name"));

				// The is_collect value must arrive as an Integer for this cast. 0 shows the
				// uncollected label and icon, and any other value shows the collected ones.
				if (((int) shopMap.get("is_collect")) == 0) {

					setText(R.id.tv_collect, R.string.text_collect);
					UltimateImageLoaderHelper.loadImage(R.drawable.icon_goods_collect, ((ImageView) findViewById(R.id.iv_collect)), UltimateImageLoaderHelper.LoadType.DRAWABLE);

				} else {

					setText(R.id.tv_collect, R.string.text_have_collect);
					UltimateImageLoaderHelper.loadImage(R.drawable.icon_goods_collected, ((ImageView) findViewById(R.id.iv_collect)), UltimateImageLoaderHelper.LoadType.DRAWABLE);

				}
				Log.d("result2", result);
				break;
			case 3:

				toast(getString(R.string.text_add_shopping_cart_success));
				Log.d("result3", result);
				break;
			case 4:

				// The confirm-order response body is passed unchanged to ConfirmOrderFrag as
				// s_result.
				replaceFragment(new ConfirmOrderFrag().setArgument(new String[] { "s_result" }, new Object[] { result }), true);
				Log.d("result4", result);
				break;
			// Codes 5 and 6 answer the collect add and delete requests sent from onClick, and they
			// switch the label and icon that onClick later reads.
			case 5:

				setText(R.id.tv_collect, R.string.text_have_collect);

				UltimateImageLoaderHelper.loadImage(R.drawable.icon_goods_collected, ((ImageView) findViewById(R.id.iv_collect)), UltimateImageLoaderHelper.LoadType.DRAWABLE);
				Log.d("result5", result);
				break;
			case 6:

				setText(R.id.tv_collect, R.string.text_collect);
				UltimateImageLoaderHelper.loadImage(R.drawable.icon_goods_collect, ((ImageView) findViewById(R.id.iv_collect)), UltimateImageLoaderHelper.LoadType.DRAWABLE);
				Log.d("result6", result);
				break;

			// Goods detail response, sent without a request code.
			default: //商品详情
				Map<String, Object> data = JsonFormat.formatAllJson(result);//获取到所有json数据
				goods=result;
				mHomeImg = UltimateUtils.getString(data.get("home_img"));//商品主图

				goodsAttrList = JsonFormat.formatAllArray(data.get("goods_attribute"));

				if (UltimateUtils.isCollectionEmpty(goodsAttrList)) {//判断list集合是否为空

					// With no attributes the choose row is hidden and mChooseGoodsAttr stays null.
					// Buy-now then opens the quantity popup directly.
					setViewVisible(((View) findViewById(R.id.lin_choose_goods).getParent()), View.GONE);//设置View是否可见

				} else {

					setViewVisible(((View) findViewById(R.id.lin_choose_goods).getParent()), View.VISIBLE);//设置View是否可见

					// addAll copies references, so mChooseGoodsAttr holds the same maps, in the
					// same order, as goodsAttrList. The "num" entry put here is visible through
					// both lists, and grid positions match list indexes.
					mChooseGoodsAttr = new ArrayList<Map<String, Object>>();
					mChooseGoodsAttr.addAll(goodsAttrList);

					for (Map<String, Object> map2 : mChooseGoodsAttr) {

						// Each attribute starts at a quantity of MIN_GOODS_NUM (0).
						map2.put("num", MIN_GOODS_NUM);//添加商品数量
					}
				}

				List<String> imgList = JsonFormat.formatArray(data.get("images"));//获取图片地址集合

				List<com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter.UltimatePagerImageBean> aData = new ArrayList<>();//创建展示图片集合

				for (int i = 0; i < imgList.size(); i++) {

					aData.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(imgList.get(i), UltimateImageLoaderHelper.LoadType.HTTP));//创建展示图片集合属性
				}

				vp.setImageAdapter(aData);//设置轮播图片

				setText(R.id.tv_goods_name, goodsName = UltimateUtils.getString(data.get("title")));
				setText(R.id.tv_describe, data.get("subtitle"));
				// The leading ¥ added here is stripped again with substring(1) wherever the price
				// is read back from this view.
				setText(R.id.tv_new_price, "¥" + data.get("now_price"));
				setText(R.id.tv_old_price, data.get("original_price"));

				((TextView) findViewById(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

				setText(R.id.tv_has_sales, String.format("销量: %s", data.get("sum_sale")));

				setText(R.id.tv_remain, String.format("剩余: %s", data.get("inventory")));

				break;
		}
		//调用js代码
		if (goods!=null&&comment!=null ) {
			jsonParams=toScriptLiteral(goods)+",11,"+toScriptLiteral(comment);
			methodName="testJavascriptHandler";
			htmlMethod="javascript:"+methodName+"("+jsonParams+")";
			setwebview();
		}
	}

	private static String toScriptLiteral(String json) {
		String literal;
		try {
			Object value = new JSONTokener(json).nextValue();
			literal = value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
		} catch (JSONException e) {
			literal = JSONObject.quote(json);
		}
		return literal.replace("%", "\\u0025");
	}

	/**
	 * Every request, whatever its code, shows the progress indicator.
	 */
	@Override
	public boolean isShowProgress(int which) {
		return true;
	}

	/**
	 * One map per attribute, carrying a "num" entry. It is null until a detail response with
	 * attributes arrives, and several click paths branch on that null.
	 */
	private List<Map<String, Object>> mChooseGoodsAttr;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.fl_top:

				paginationView.goTop();

				break;
			case R.id.lin_shop:

				replaceFragment(new ShopDetailsFrag().setArgument(new String[] { "s_shop_id" }, new Object[] { shopId }), true);

				break;
			case R.id.lin_collect:

				// The collect state is read from the label text. The uncollected label sends add
				// (code 5), and any other label sends delete (code 6).
				if (getTextViewText(R.id.tv_collect).equals(getString(R.string.text_collect))) {

					openUrl(Cons.URL.BASE + "/shop/Collect/add", new RequestParams(new String[] { "sess_id", "shop_id" }, new String[] { getSessId(), shopId }), 5);

				} else {

					openUrl(Cons.URL.BASE + "/shop/Collect/delete", new RequestParams(new String[] { "sess_id", "shop_id" }, new String[] { getSessId(), shopId }), 6);
				}

				break;
			case R.id.lin_choose_goods: // 选择商品

				// In choose mode the popup's submit only records the selection summary and closes,
				// without ordering.
				mIsChoose = true;

				showPopupWindow(POP_GOODS_NUM_CHOOSE);

				break;
			case R.id.lin_shopping_cart: // 购物车

				replaceFragment(new ShoppingCartFrag(), true);

				break;
			case R.id.tv_add_shopping_cart: // 添加购物车

				// Goods without attributes are added to the cart directly. Otherwise the attribute
				// popup chooses one attribute, which is sent with the add-to-cart request.
				if (isEmpty(goodsAttrList)) {

					openUrl(Cons.URL.BASE + "/shop/ShopCart/add",
							new RequestParams(new String[] { "sess_id", "goods_id", "shop_id", "goods_name" }, new String[] { getSessId(), goodsId, shopId, goodsName }), 3);

				} else {

					showPopupWindow(POP_GOODS_ATTR_CHOOSE);

				}

				break;
			case R.id.tv_buy_now: // 立即购买

				if (mChooseGoodsAttr != null) {
					JSONArray array = new JSONArray();
					JSONObject obj = new JSONObject();
					JSONArray goodsList = new JSONArray();

					try {
						StringBuilder sb = new StringBuilder();

						// Builds a summary such as "red*2;" from every attribute with a nonzero
						// count. The trailing ";" is removed below, giving "red*2".
						for (Map<String, Object> map : mChooseGoodsAttr) {

							// The cast needs "num" to be an Integer; the default branch and the
							// popup both store ints.
							if ((int) map.get("num") != 0) {

								sb.append(map.get("attribute_name"));
								sb.append("*");
								sb.append(map.get("num"));

								sb.append(";");
							}
						}

						// With no quantity chosen, the quantity popup opens in order mode
						// (mIsChoose false), so its submit places the order.
						if (UltimateUtils.isEmpty(sb)) {

							mIsChoose = false;

							showPopupWindow(POP_GOODS_NUM_CHOOSE);

							return;
						}

						sb.deleteCharAt(sb.length() - 1);

						setText(findViewById(R.id.tv_choose_goods), sb.toString());

						int goodsNum = 0;

						for (Map<String, Object> map : mChooseGoodsAttr) {

							if ((int) map.get("num") != 0) {

								JSONObject goods = new JSONObject();

								goods.put("goods_id", goodsId);
								goods.put("num", map.get("num"));
								goods.put("title", getTextViewText(R.id.tv_goods_name));
								goods.put("subtitle", getTextViewText(R.id.tv_describe));
								goods.put("original_price", getTextViewText(R.id.tv_old_price));
								// substring(1) drops the ¥ prefix added when the price was
								// displayed.
								goods.put("now_price", getTextViewText(R.id.tv_new_price).substring(1));
								goods.put("home_img", mHomeImg);

								goods.put("attribute_id", map.get("id"));

								goodsList.put(goods);

								goodsNum += (int) map.get("num");

							}
						}

						if (goodsNum <= 0) {

							mIsChoose = false;

							showPopupWindow(POP_GOODS_NUM_CHOOSE);

							return;
						}

						obj.put("shop_id", shopId);
						obj.put("shop_name", mShopName);
						obj.put("shop_logo", mShopLogo);
						// The amount is the unit price times the total count over all attributes.
						// For example, a price of 12.5 with counts 2 and 1 gives 37.5.
						obj.put("goods_amount", Double.valueOf((getTextViewText(R.id.tv_new_price).substring(1))) * goodsNum);
						obj.put("goods_list", goodsList);

						array.put(obj);

					} catch (JSONException e) {

						// On a JSONException the request is still sent with whatever the array
						// holds at that point.
						e.printStackTrace();
					}

					// The response (code 4) opens ConfirmOrderFrag with the returned body.
					openUrl(Cons.URL.BASE + "/shop/commonorder/confirmOrder",
							new RequestParams(new String[] { "sess_id", "shop_list" }, new String[] { getSessId(), array.toString() }), 4);
				} else {

					mIsChoose = false;

					showPopupWindow(POP_GOODS_NUM_CHOOSE);

				}

				break;
			// The comments header is the only other view registered with this listener.
			default: // 转发至商品评论界面

				replaceFragment(new GoodsReviewFrag().setArgument(new String[] { "s_shop_id", "s_goods_id" }, new Object[] { shopId, goodsId }), true);

				break;
		}
	}

	/**
	 * Opens the full-screen image viewer with the adapter's whole data list, starting at the
	 * tapped position.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		startActivity(DisplayImageActivity.class, new String[] { "c_data", "s_data_type", "i_load_type", "i_position" },
				new Object[] { ((CommonAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position }, false);
	}

	@Override
	public void onPaginationSelected(int index) {

		// Page 0 of the pagination view is the goods detail, and any other page shows the
		// image-text title.
		if (index == 0) {

			setFlexTitle(R.string.text_goods_details);

		} else {

			setFlexTitle(R.string.text_image_text_details);

		}
	}

	/**
	 * Starting value and lower bound for the per-attribute quantities.
	 */
	private static final int MIN_GOODS_NUM = 0;

	private static final int POP_GOODS_ATTR_CHOOSE = 1;

	private static final int POP_GOODS_NUM_CHOOSE = 2;

	/**
	 * True when the quantity popup only records a choice, and false when its submit sends the
	 * order.
	 */
	private boolean mIsChoose;

	/**
	 * Maps each popup id to its popup class; any other id is handled by the superclass.
	 */
	@Override
	protected PopupWindow onCreatePopup(int id, Bundle arguments, Object obj) {

		switch (id) {
			case POP_GOODS_ATTR_CHOOSE: // 选择商品属性/加入购物车

				return new GoodsShopPopup(getContext());
			case POP_GOODS_NUM_CHOOSE: // 选择商品数量

				return new GoodsNumPopup(getContext());
			default:

				return super.onCreatePopup(id, arguments, obj);
		}
	}

	/**
	 * Both popups are shown with alpha 0.5, anchored to the bottom of the root view.
	 */
	@Override
	protected void onPreparePopup(int id, PopupWindow p, Bundle args, Object object) {

		UltimatePopupWindow popup = (UltimatePopupWindow) p;

		switch (id) {
			case POP_GOODS_ATTR_CHOOSE:
			case POP_GOODS_NUM_CHOOSE:

				popup.setAlpha(.5);
				popup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);

				break;
		}
	}

	/**
	 * Quantity popup. Minus and plus edit the "num" of the attribute selected in the grid. Submit
	 * either records the summary (choose mode) or posts a confirm-order request with every nonzero
	 * attribute.
	 */
	private class GoodsNumPopup extends UltimatePopupWindow implements View.OnClickListener {

		/**
		 * Id of the attribute whose quantity tv_num is editing. It starts at the first attribute.
		 */
		private String mCurrentAttrId;

		public GoodsNumPopup(Context context) {
			super(context, R.layout.lay_goods_buy_now, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		@Override
		protected void initView() {

		}

		@Override
		protected void initEvent() {

			setText(findViewById(R.id.tv_num), String.valueOf(MIN_GOODS_NUM));

			setAnimationStyle(R.style.DialogTransBottomAnim);

			setOnClick(this, R.id.tv_minus, R.id.tv_plus, R.id.tv_submit);

			final GridView gridView = (GridView) findViewById(R.id.gv);

			TextView tvStandard = (TextView) findViewById(R.id.tv_standard);

			View view = findViewById(R.id.v_view);

			// Without attributes the grid is hidden, and the counter alone sets the quantity.
			if (isEmpty(goodsAttrList)) {

				setViewVisible(new View[] { gridView, tvStandard, view }, new int[] { View.GONE, View.GONE, View.GONE });

			} else {
				setViewVisible(new View[] { gridView, tvStandard, view }, new int[] { View.VISIBLE, View.VISIBLE, View.VISIBLE });

				gridView.setAdapter(new GridViewAdapter(getContext(), goodsAttrList, R.layout.lay_gridview_text_item));

				// Index 0 matches the grid's first item, because mChooseGoodsAttr keeps the order
				// of goodsAttrList.
				mCurrentAttrId = mChooseGoodsAttr.get(0).get("id").toString();

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						((SingleChooseAdapter) gridView.getAdapter()).chooseItem(position);

						// Selecting an attribute shows its stored count. Minus is enabled only
						// when that count is above zero.
						mCurrentAttrId = mChooseGoodsAttr.get(position).get("id").toString();

						setText(findViewById(R.id.tv_num), mChooseGoodsAttr.get(position).get("num"));

						setEnable(findViewById(R.id.tv_minus), (int) mChooseGoodsAttr.get(position).get("num") > 0);
					}
				});
			}
		}

		@Override
		public void onClick(View v) {

			TextView tvNum = (TextView) findViewById(R.id.tv_num);
			// The current count is parsed back from the counter text on every click.
			int num = Integer.valueOf(getTextViewText(tvNum));

			switch (v.getId()) {

				case R.id.tv_minus:

					// Minus never goes below MIN_GOODS_NUM. Going from 1 to 0 disables the button.
					if (num <= MIN_GOODS_NUM) {

						v.setEnabled(false);

						break;
					}

					setText(tvNum, String.valueOf(--num));

					if (num <= MIN_GOODS_NUM) {

						v.setEnabled(false);
					}

					if (mChooseGoodsAttr != null) {
						for (Map<String, Object> map : mChooseGoodsAttr) {

							// Stores the new count in the map whose id matches mCurrentAttrId; the
							// loop stops at the first match.
							if (map.get("id").equals(mCurrentAttrId)) {

								map.put("num", num);

								break;
							}
						}
					}

					break;
				case R.id.tv_plus:

					findViewById(R.id.tv_minus).setEnabled(true);
					setText(tvNum, String.valueOf(++num));

					if (mChooseGoodsAttr != null) {
						for (Map<String, Object> map : mChooseGoodsAttr) {

							if (map.get("id").equals(mCurrentAttrId)) {

								map.put("num", num);

								break;
							}
						}
					}

					break;
				case R.id.tv_submit: {

					JSONArray array = new JSONArray();
					JSONObject obj = new JSONObject();
					JSONArray goodsList = new JSONArray();

					try {

						int goodsNum = 0;

						if (mChooseGoodsAttr != null) {
							StringBuilder sb = new StringBuilder();

							for (Map<String, Object> map : mChooseGoodsAttr) {

								if ((int) map.get("num") != 0) {

									sb.append(map.get("attribute_name"));
									sb.append("*");
									sb.append(map.get("num"));

									sb.append(";");
								}
							}

							if (UltimateUtils.isEmpty(sb)) {

								toast("请选一个商品吧!");

								return;
							}

							sb.deleteCharAt(sb.length() - 1);

							setText(findViewById(R.id.tv_choose_goods), sb.toString());

							// In choose mode the summary has already been written to
							// tv_choose_goods, so the popup only closes.
							if (mIsChoose) {

								dismiss();

								return;
							}

							for (Map<String, Object> map : mChooseGoodsAttr) {

								if ((int) map.get("num") != 0) {

									JSONObject goods = new JSONObject();

									goods.put("goods_id", goodsId);
									goods.put("num", map.get("num"));
									goods.put("title", getTextViewText(R.id.tv_goods_name));
									goods.put("subtitle", getTextViewText(R.id.tv_describe));
									goods.put("original_price", getTextViewText(R.id.tv_old_price));
									goods.put("now_price", getTextViewText(R.id.tv_new_price).substring(1));
									goods.put("home_img", mHomeImg);

									goods.put("attribute_id", map.get("id"));

									goodsList.put(goods);

									goodsNum += (int) map.get("num");
								}
							}
						} else {

							// Without attributes, one goods entry is built from the counter value
							// and has no attribute_id.
							goodsNum = Integer.valueOf(getTextViewText(tvNum));

							JSONObject goods = new JSONObject();

							goods.put("goods_id", goodsId);
							goods.put("num", goodsNum);
							goods.put("title", getTextViewText(R.id.tv_goods_name));
							goods.put("subtitle", getTextViewText(R.id.tv_describe));
							goods.put("original_price", getTextViewText(R.id.tv_old_price));
							goods.put("now_price", getTextViewText(R.id.tv_new_price).substring(1));
							goods.put("home_img", mHomeImg);

							goodsList.put(goods);
						}

						// With no attributes, a counter of 0 lands here, and the popup stays open
						// after the toast.
						if (goodsNum <= 0) {

							toast("请至少选择一个商品吧!");

							return;
						}

						obj.put("shop_id", shopId);
						obj.put("shop_name", mShopName);
						obj.put("shop_logo", mShopLogo);
						obj.put("goods_amount", Double.valueOf((getTextViewText(R.id.tv_new_price).substring(1))) * goodsNum);
						obj.put("goods_list", goodsList);

						array.put(obj);

					} catch (JSONException e) {

						e.printStackTrace();
					}

					openUrl(Cons.URL.BASE + "/shop/commonorder/confirmOrder",
							new RequestParams(new String[] { "sess_id", "shop_list" }, new String[] { getSessId(), array.toString() }), 4);

					// The popup closes after the request is sent, even if building the payload
					// threw.
					dismiss();
				}
					break;
			}
		}
	}

	/**
	 * Add-to-cart popup. It reuses the quantity layout with the count row hidden and picks one
	 * attribute, sending its id with the cart request. Its initEvent replaces the parent's, so
	 * mCurrentAttrId and the counter's start value are not set here.
	 */
	private class GoodsShopPopup extends GoodsNumPopup {

		/**
		 * Id of the attribute to add, defaulting to the first one.
		 */
		private String attributeId;

		public GoodsShopPopup(Context context) {
			super(context);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void initEvent() {
			View view_buy_num = findViewById(R.id.view_buy_num);
			View lin_buy_num = findViewById(R.id.lin_buy_num);
			setViewVisible(new View[] { view_buy_num, lin_buy_num }, new int[] { View.GONE, View.GONE });
			setAnimationStyle(R.style.DialogTransBottomAnim);

			setOnClick(this, R.id.tv_minus, R.id.tv_plus, R.id.tv_submit);

			final GridView gridView = (GridView) findViewById(R.id.gv);

			TextView tvStandard = (TextView) findViewById(R.id.tv_standard);

			View view = findViewById(R.id.v_view);

			if (isEmpty(goodsAttrList)) {

				setViewVisible(new View[] { gridView, tvStandard, view }, new int[] { View.GONE, View.GONE, View.GONE });

			} else {

				setViewVisible(new View[] { gridView, tvStandard, view }, new int[] { View.VISIBLE, View.VISIBLE, View.VISIBLE });

				attributeId = goodsAttrList.get(0).get("id").toString();

				gridView.setAdapter(new GridViewAdapter(getContext(), goodsAttrList, R.layout.lay_gridview_text_item));

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						((SingleChooseAdapter) parent.getAdapter()).chooseItem(position);

						// The id is read from the adapter's chosen item rather than by index.
						attributeId = ((Map<String, Object>) ((SingleChooseAdapter) parent.getAdapter()).getChooseItem()).get("id").toString();
					}
				});
			}
		}

		@Override
		public void onClick(View v) {

			TextView tvNum = (TextView) findViewById(R.id.tv_num);
			int num = Integer.valueOf(getTextViewText(tvNum));

			switch (v.getId()) {

				case R.id.tv_minus:

					setText(tvNum, String.valueOf(--num));

					// Minus is disabled on reaching 1, although the count row is hidden in this
					// popup.
					if (num == 1) {

						v.setEnabled(false);
					}

					break;
				case R.id.tv_plus:

					findViewById(R.id.tv_minus).setEnabled(true);
					setText(tvNum, String.valueOf(++num));

					break;
				case R.id.tv_submit:

					// goodsName is set only by the goods detail response, so before that response
					// arrives the popup shows a toast and stays open.
					if (TextUtils.isEmpty(goodsName)) {

						sendMessage(null, getString(R.string.text_goods_info_incomplete), null, MessageHandler.WHAT_TOAST);

						break;
					}

					// The request is sent only when the goods name is present.
					openUrl(Cons.URL.BASE + "/shop/ShopCart/add",
							new RequestParams(new String[] { "sess_id", "goods_id", "shop_id", "goods_name", "attribute_id" },
									new String[] { getSessId(), goodsId, shopId, goodsName, attributeId }), 3);

					// Closed right after the request is sent; the success toast comes from
					// response code 3.
					dismiss();

					break;
			}
		}

	}

	/**
	 * Single-choice grid of attribute names. The chosen cell gets the orange background with white
	 * text, and the others get the light background with dark text.
	 */
	private class GridViewAdapter extends SingleChooseAdapter {

		public GridViewAdapter(Context context, List list, int resItemID) {
			super(context, list, resItemID);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void convert(Object data, Holder holder, int position, boolean isChoose) {

			// Sizes each cell through Compatible.compatSize with 136 by 70.
			Compatible.compatSize(holder.getView(R.id.text1), 136, 70);

			holder.setText(R.id.text1, ((Map<String, Object>) data).get("attribute_name"));

			if (isChoose) {

				holder.setBackgroundDrawable(R.id.text1, (getResources().getDrawable(R.drawable.bg_corner_4_solid_ff5000)));

				holder.setTextColor(R.id.text1, 0xFFFFFFFF);

			} else {

				holder.setBackgroundDrawable(R.id.text1, (getResources().getDrawable(R.drawable.bg_corner_4_solid_f5f5f5)));

				holder.setTextColor(R.id.text1, getResources().getColor(R.color.c_343434));
			}
		}
	}

	/**
	 * Renders one review row: nickname, text, date, optional shop reply, score, avatar and a grid
	 * of review images.
	 */
	private class GoodsReviewAdapter extends CommonAdapter {

		public GoodsReviewAdapter(Context context, List list, int resItemID) {
			super(context, list, resItemID);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void convert(Object data, Holder holder, int position) {

			Compatible.compatSize(holder.getView(R.id.iv_img), 112);

			Map<String, Object> map = (Map<String, Object>) data;

			holder.setText(R.id.tv_nickname, map.get("user_name"));
			holder.setText(R.id.tv_comment, map.get("content"));
			// add_time is converted to text, then parsed as a long Unix time and formatted as
			// yyyy-MM-dd HH:mm.
			holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("add_time"))), "yyyy-MM-dd HH:mm"));

			// The reply line is hidden when the reply is empty. Otherwise it is shown with a fixed
			// prefix.
			if (UltimateUtils.isEmpty(map.get("reply"))) {

				holder.setVisibility(R.id.tv_reply, View.GONE);

			} else {

				holder.setVisibility(R.id.tv_reply, View.VISIBLE);

				holder.setText(R.id.tv_reply, String.format("[商家回复] %s", map.get("reply")));
			}

			RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);

			// The score is parsed from its text into the rating bar's float.
			ratingBar.setRating(Float.valueOf(map.get("score").toString()));

			holder.setImageViewByAddress(map.get("user_photo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, null);

			((GridView) holder.getView(R.id.gv)).setAdapter(new GoodsReviewImageAdapter(getActivity(), JsonFormat.formatArray(map.get("images")), R.layout.lay_simple_imageview));

			((GridView) holder.getView(R.id.gv)).setOnItemClickListener(new OnReviewImgClickListener());
		}
	}

	/**
	 * A tap on a review image opens the image viewer with that review's image list, starting at
	 * the tapped image.
	 */
	private class OnReviewImgClickListener implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			startActivity(DisplayImageActivity.class, new String[] { "c_data", "s_data_type", "i_load_type", "i_position" },
					new Object[] { ((CommonAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position }, false);

		}
	}

	/**
	 * Each item is an image URL loaded over HTTP into the cell's content view.
	 */
	private class GoodsReviewImageAdapter extends CommonAdapter {

		public GoodsReviewImageAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object data, Holder holder, int position) {

			Compatible.compatSize(holder.getContentView(), 220);

			holder.setImageViewByAddress(data, ((ImageView) holder.getContentView()), UltimateImageLoaderHelper.LoadType.HTTP, null);
		}
	}

	/**
	 * Round avatars of reviewers, taken from the same list as the review rows.
	 */
	private class GoodsReviewGuyAdapter extends CommonAdapter {

		public GoodsReviewGuyAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public int getCount() {

			int count = super.getCount();

			// Caps the grid at 24 cells; for example, 30 reviews still show only 24 avatars.
			if (count >= 24) {

				count = 24;
			}

			return count;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void convert(Object data, Holder holder, int position) {

			Compatible.compatSize(holder.getContentView(), 102);

			((RoundedImageView) holder.getContentView()).setOval(true);

			holder.setImageViewByAddress(((Map<String, Object>) data).get("user_photo"), ((ImageView) holder.getContentView()), UltimateImageLoaderHelper.LoadType.HTTP, null);
		}
	}
}
