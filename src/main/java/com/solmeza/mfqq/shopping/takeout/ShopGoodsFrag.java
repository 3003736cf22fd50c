/*
 * Shows a takeout shop's goods as a category menu linked to a goods list, keeps a cart in
 * mSelectGoods and drives a floating cart button added straight to the window manager. openUrl
 * sends a notice request (which 9), whose result onConnComplete turns into notice and discount
 * text on the parent TakeoutShopFrag, and a goods request. onBackground parses a response and, on
 * code 200, processShopGoods fills shop fields and menu data, posting its UI work with
 * runOnUiThread. Every cart change goes through addGoods or minGoods, which recompute category
 * badges (updateCateCount) and totals (updatePrice). Checkout posts the cart as request 2, whose
 * result opens ConfirmTakeoutOrderFrag. While shopping-list popup 3 is shown a layout listener
 * lifts the cart window, and its dismiss listener animates it back down.
 */
package com.solmeza.mfqq.shopping.takeout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spanned;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.LinkageRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.nineoldandroids.view.ViewHelper;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.view.GoodsDetailsPopup;
import com.solmeza.mfqq.view.ParallaxView;
import com.solmeza.mfqq.view.ShoppingListPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for its own clicks, the linked list's menu and content binding, the popups'
 * cart controls and the parent's parallax scrolling.
 */
public class ShopGoodsFrag extends UltimateNetFrag implements
		OnClickListener,
		LinkageRecyclerView.OnMenuDataChangeListener,
		LinkageRecyclerView.OnContentLinkageDataChangeListener,
		GoodsDetailsPopup.OnMenuControlListener,
		ParallaxView.OnParallaxChangeListener {
	protected String shopId;
	protected LinkageRecyclerView lv;
	protected TextView tvChosen;
	protected TextView tvCurrentCount;
	private ImageView mWindowImg;
	/**
	 * Discount texts rebuilt on each notice response and handed to the parent fragment; null until
	 * the first one arrives.
	 */
	private StringBuilder reduction, free, send;
	private View mWindowView;
	/**
	 * Cart keyed by a map of goods_id (as a String) and attribute_id, so one goods with two
	 * attributes gives two entries; map keys compare by content. Each value holds the cart num
	 * plus the price, display and limit fields copied in addGoods.
	 */
	private final Map<Map<String, Object>, Map<String, Object>> mSelectGoods = new HashMap<>();
	/**
	 * Minimum order amount from shop_info.send_price; 0 until the goods response is parsed.
	 */
	private double sendPrice;
	protected String shopName;
	protected String shopLogo;
	/**
	 * Starts true, so the cart window can show before the goods response says whether the shop is
	 * open.
	 */
	private boolean mIsShopOpen = true;
	/**
	 * Initial translation of frame_content, captured on the first parallax call; 0 means not
	 * captured yet.
	 */
	private float translationY = 0;

	@Override
	public int setContentView() {
		return R.layout.lay_shop_goods;
	}

	@Override
	protected boolean getFlexibleVisibility() {
		return false;
	}

	@Override
	public void initView() {
		lv = (LinkageRecyclerView) findViewById(R.id.lv);
		tvChosen = (TextView) findViewById(R.id.tv_chosen);
		topLayout = (LinearLayout) ((TakeoutShopFrag) getParentFragment()).findViewById(R.id.lin_top);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		// Creates mWindowView first; setWindowViewVisibility does nothing while it is null.
		addShopCartWindow();
		Fragment parentFrag = getParentFragment();
		LinearLayout mLinTop = (LinearLayout) ((TakeoutShopFrag) parentFrag).findViewById(R.id.lin_top);
		Log.i("shopGoodsFrag",mLinTop.getMeasuredHeight()+"");
		// frame_content is shifted up by this measured height below, and onParallaxChange scales
		// by it.
		headerSize = mLinTop.getMeasuredHeight();
		mCompatible.compatHeight(R.id.frame_content, 168);
		View tvMoney = findViewById(R.id.tv_current_price);
		// Slides the price text right by twice 10dp plus the compatible size 170 that
		// addShopCartWindow also gives the cart image.
		ObjectAnimator.ofFloat(tvMoney, "translationX", 0,
				ScreenInfo.dip2Px(10) * 2 + Compatible.compatibleSize(170))
				.setDuration(300).start();
		ViewHelper.setTranslationY(((FrameLayout) findViewById(R.id.frame_content)),
				-headerSize);
		setOnClick(this, tvChosen);
		// shopId is sent with the notice, goods and checkout requests.
		shopId = getArguments().getString("s_shop_id");
		lv.setLinkageType(LinkageRecyclerView.LinkageType.RL);
		lv.setMenuAdapter(R.layout.lay_shop_goods_menu_item, new ArrayList<Map<String, Object>>(), this);
		lv.setContentLinkageAdapter(R.layout.lay_take_out_shop_item,
				new ArrayList<Map<String, Object>>(), R.layout.lay_post_bar_header, this);
		super.initEvent(savedInstanceState);
	}


	protected void addShopCartWindow() {
		// Floating window at the bottom-left with WRAP_CONTENT size; FLAG_NOT_FOCUSABLE keeps key
		// input on the activity window. lp.y is later changed to raise or lower the window.
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		lp.format = PixelFormat.RGBA_8888;
		lp.x = 0;
		lp.y = 0;

		mWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shop_goods_cart, null);
		addViewToWindow(mWindowView, lp);
		tvCurrentCount = (TextView) mWindowView.findViewById(R.id.tv_current_count);
		mWindowImg = (ImageView) mWindowView.findViewById(R.id.iv_img);
		Compatible.compatSize(mWindowImg, 170);
		// A click on the window's root view falls to the default branch of onClick, which toggles
		// popup 3.
		mWindowView.setOnClickListener(this);
	}

	@Override
	public void openUrl() {
		// Notice request whose result arrives in onConnComplete as which 9.
		openUrl(Cons.URL.BASE + "/shop/TakeOut/shopNotice", new RequestParams(new String[]{"sess_id",
						"id"}, new String[]{getSessId(), shopId}),
				9, false);
		openUrl(getShopGoodsUrl(), new RequestParams(new String[]{"sess_id",
						"id"}, new String[]{getSessId(), shopId}),
				false);
	}

	/**
	 * Overridable so a subclass can load goods from another endpoint.
	 */
	protected String getShopGoodsUrl() {
		return Cons.URL.BASE + "/shop/takeOut/getShopGoods";
	}

	/**
	 * Last non-empty cart total; sent as goods_amount at checkout. An empty cart leaves it
	 * unchanged.
	 */
	private double currentPrice;

	/**
	 * Sums num times now_price over all cart entries; e.g. entries num 2 at 12.5 and num 1 at 3
	 * give count 3 and price 28.0, then updates the checkout button, price text and cart icon.
	 */
	private void updatePrice() {
		int count;
		double price = 0;
		count = 0;
		for (Map.Entry<Map<String, Object>, Map<String, Object>> pair : mSelectGoods.entrySet()) {
			Map<String, Object> value = pair.getValue();
			int num = (int) value.get("num");
			count += num;
			price += Double.valueOf(value.get("now_price").toString()) * num;
		}
		// This enable state is then set again by the branches below.
		boolean b = count > 0;
		setEnable(R.id.tv_chosen, b);
		if (b) {
			setTextColor(R.id.tv_current_price, getResources().getColor(R.color.c_fb4e44));
			mWindowImg.setImageResource(R.drawable.icon_shop_cart);
			tvCurrentCount.setVisibility(View.VISIBLE);
			tvCurrentCount.setText(String.valueOf(count));
			currentPrice = price;
			// Span sizes: character 0 ("共") 50, character 1 ("¥") 40, the amount itself 66; for
			// "共¥28" the "28" is drawn at 66.
			String orderMoney = String.format("共¥%s", NumberFormat.formatDouble(currentPrice));
			UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_current_price),
					orderMoney,
					new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
							new int[]{0, 1, 2}, new int[]{1, 2, orderMoney.length()}, new
							int[]{50, 40, 66}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
			// Below the minimum the button shows the missing amount and is disabled, e.g.
			// sendPrice 20 and total 15 show 5; if the difference is not above 0 it shows 0.01.
			if (currentPrice <= 0 || currentPrice < sendPrice) {
				tvChosen.setText(getString(R.string.text_f_still_need_money, NumberFormat.formatDouble
						(sendPrice - currentPrice <= 0 ? 0.01 : sendPrice - currentPrice)));
				tvChosen.setEnabled(false);
			} else {
				tvChosen.setText(R.string.text_chosen);
				tvChosen.setEnabled(true);
			}
		} else {
			// Empty cart: the button shows the minimum order, the price line becomes grey "cart is
			// empty" text and the count badge is hidden.
			setText(R.id.tv_chosen, getString(R.string.text_f_money_send, String.valueOf
					(sendPrice)));
			setText(R.id.tv_current_price, "购物车是空的");
			compatTextSize(R.id.tv_current_price, 50F);
			setTextColor(R.id.tv_current_price, getResources().getColor(R.color.c_bbb));
			mWindowImg.setImageResource(R.drawable.icon_shop_cart_disable);
			tvCurrentCount.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onConnComplete(final String result, int which, Object... tag) {
		switch (which) {
			// Checkout response: the raw result goes to the order confirmation with b_isDelivery
			// true, and the cart window is hidden since it sits outside this fragment's views.
			case 2:
				replaceFragment(new ConfirmTakeoutOrderFrag().setArgument(new String[]{
						"s_result", "b_isDelivery"}, new Object[]{result, true}), true);
				setWindowViewVisibility(false);
				break;
			// Notice response: fills the parent's background image, notice line and discount
			// texts.
			case 9:
				Map<String, Object> m = JsonFormat.formatJson(result, new String[]{"shop_discount", "shop_info"});
				Map<String, Object> notify = JsonFormat.formatJson(m.get("shop_info"), new String[]{"notify", "id",
						"shop_name", "shop_bglogo"});
				// Falls back to "暂无公告" when the shop has no notice.
				String notifyText = !isEmpty(notify.get("notify")) ? notify.get("notify").toString
						() : "暂无公告";
				final TakeoutShopFrag parentFragment = (TakeoutShopFrag) getParentFragment();
				if (!isEmpty(notify.get("shop_bglogo")))
					UltimateImageLoaderHelper.loadImage(notify.get("shop_bglogo"), (ImageView) parentFragment.findViewById
							(R.id.img_background));
				// The notice line shows notifyText, and the discount builders are rebuilt on every
				// notice response, whether or not the notice has text.
				StringBuilder sb = new StringBuilder();
				sb.append(getString(R.string.text_ic_msg2));
				// The size spans cover only the first character and then the rest, so text_ic_msg2
				// is expected to be one character long.
				sb.append("\b");
				sb.append(notifyText);
				UltimateViewHelper.setTextSpanSet(parentFragment
								.findViewById(R.id.tv_content),
						sb, new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
								new int[]{0, 1}, new int[]{1, sb.length()}, new int[]{50, 40}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
				List<Map<String, Object>> shopDiscount = JsonFormat.formatArray(m.get("shop_discount"),
						new
								String[]{"content", "type"});
				reduction = new StringBuilder();
				send = new StringBuilder();
				free = new StringBuilder();
				for (Map<String, Object> discount : shopDiscount) {
					// Type "1" builds reduction tiers: the icon and two "\b" once, then tiers
					// joined with ";", e.g. full 30 cut 5 and full 50 cut 10 give icon,
					// "满30减5;满50减10". Other unknown types are ignored.
					switch (discount.get("type").toString()) {
						case "1":
							List<Map<String, Object>> content = JsonFormat.formatArray(discount.get("content"),
									new String[]{"full", "cut"});
							for (Map<String, Object> minusItem : content) {
								if (reduction.length() <= 0) {
									reduction.append(getString(R.string.text_ic_full_reduction_1));
									reduction.append("\b\b");
								} else
									reduction.append(";");
								reduction.append(String.format("满%s减%s", minusItem.get("full").toString(), minusItem
										.get("cut").toString()));
							}
							break;
						case "2":
							// Type "2" uses only the first tier for the free-delivery text.
							content = JsonFormat.formatArray(discount.get("content"), new String[]{"full", "free"});
							if (!UltimateUtils.isCollectionEmpty(content)) {
								free.append(getString(R.string.text_ic_full_free_1));
								free.append("\b\b");
								free.append(String.format("满%s免配送费", content.get(0).get("full")));
							}
							break;
						case "3":
							// Type "3" lists gift tiers like type "1", joined with ";".
							List<Map<String, Object>> sendList = JsonFormat.formatArray(discount.get("content"),
									new String[]{"full", "goods_name"});
							for (Map<String, Object> sendItem : sendList) {
								if (send.length() <= 0) {
									send.append(getString(R.string.text_ic_full_send_1));
									send.append("\b\b");
								} else
									send.append(";");
								send.append(String.format("满%s赠送%s", sendItem.get("full"), sendItem.get
										("goods_name")));
							}
							break;
					}
				}
				// The online-payment suffix is added only when at least one reduction tier exists.
				if (reduction.length() > 0)
					reduction.append("  (在线支付专享)");
				parentFragment.setShopInfo(notifyText, reduction, send, free);
				break;
		}
	}

	@Override
	public void onBackground(final int which, final Object... tag) {
		final Map<String, Object> map = JsonFormat.simpleFormat(tag[0], (boolean) ((Object[]) tag[2])[0]);
		Object code = map.get("code");
		Object[] temp = null;
		if (tag.length > 1) {
			temp = new Object[tag.length - 1];
			System.arraycopy(tag, 1, temp, 0, temp.length);
		}
		final Object[] internalTags = temp;
		// After checkContinue, code 200 parses goods, 201 and 600 open other activities, and 500
		// reports map.data as an error on the UI thread.
		if (checkContinue(code)) {
			if (UltimateUtils.isMessage200(code)) {
				processShopGoods(map.get("data"));
			} else if (UltimateUtils.isMessage201(code)) {
				startMainEntryAct();
			} else if (UltimateUtils.isMessage500(code)) {
				if (internalTags != null)
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onConnError((String) map.get("data"), (Integer) tag[1], internalTags);
						}
					});
				else
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onConnError((String) map.get("data"), (Integer) tag[1]);
						}
					});
			} else if (UltimateUtils.isMessage600(code)) {
				startSingleAct();
			}
		}
	}

	/**
	 * Sets shop fields first, so the posted UI runnable and later cart logic see sendPrice and
	 * mIsShopOpen. Then reshapes each category for the linked list and applies any cart passed in
	 * arguments.
	 */
	private void processShopGoods(Object content) {
		final Map<String, Object> map = JsonFormat.formatJson(content,
				new String[]{"category", "shop_info"});
		final Map<String, Object> shopInfo = JsonFormat.formatJson(map.get("shop_info"), new
				String[]{"send_price", "delivery_price", "shop_name", "shop_logo", "is_open", "shop_bglogo"});
		shopName = shopInfo.get("shop_name").toString();
		shopLogo = shopInfo.get("shop_logo").toString();
		sendPrice = Double.valueOf(shopInfo.get("send_price").toString());
		// Only the value "1" counts as open; anything else marks the shop closed.
		mIsShopOpen = shopInfo.get("is_open").equals("1");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final TakeoutShopFrag parentFragment = ((TakeoutShopFrag) getParentFragment());
				parentFragment.setFlexTitle(shopName);
				UltimateImageLoaderHelper.loadImage(shopInfo.get("shop_logo"),
						((ImageView) parentFragment.findViewById(R.id.iv_img)));
				parentFragment
						.setText(R.id.tv_info, String.format("起送价 ¥%s | 配送费 ¥%s", sendPrice, shopInfo.get
								("delivery_price")));
				parentFragment.setText(R.id.tv_title, shopInfo.get("shop_name"));
				// Open shop: show the cart window and refresh totals. Closed: hide it, show the
				// status banner, hide the shopping bar and grey the content.
				if (mIsShopOpen) {
					setWindowViewVisibility(true);
					updatePrice();
				} else {
					setWindowViewVisibility(false);
					setViewVisible(R.id.rl_shop_status, View.VISIBLE);
					setViewVisible(R.id.lin_shopping, View.GONE);
					UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.frame_content), getResources().getColor
							(R.color.c_999999));
				}


			}
		});
		final List<Map<String, Object>> category = JsonFormat.formatArray(map.get("category"), new String[]{"id",
				"shop_id", "cat_name", "weight", "icon", "color", "goods_list",});
		for (Map<String, Object> cate : category) {
			List<Map<String, Object>> goodsList = JsonFormat.formatArray(cate.get("goods_list"), new
					String[]{"goods_id", "shop_id", "title", "subtitle", "original_price", "now_price",
					"home_img", "sale_total", "praise", "goods_attribute", "max_buy", "is_inventory",
					"inventory", "info", "cat_name", "cat_id"});
			// Goods move under key_linkage_content as the category's content rows; num starts at 0
			// as the menu badge.
			cate.put("key_linkage_content", goodsList);
			cate.remove("goods_list");
			cate.put("num", 0);
		}

		// Optional cart handed in as arguments, applied only when the shop is open. Each entry is
		// matched by cat_id against shop_cat_id and by goods_id.
		String goodsList = getArguments().getString("s_goods_list");
		if (mIsShopOpen && !isEmpty(goodsList)) {
			List<Map<String, Object>> addGoodsList = JsonFormat.formatArray(goodsList,
					new String[]{"goods_id", "goods_number", "shop_cat_id", "attribute_id"});
			if (!UltimateUtils.isCollectionEmpty(addGoodsList))
				for (Map<String, Object> map1 : category) {
					List<Map<String, Object>> cateGoods = (List<Map<String, Object>>) map1.get
							("key_linkage_content");
					for (Map<String, Object> addGoods : addGoodsList)
						for (final Map<String, Object> goods : cateGoods)
							if (goods.get("cat_id").equals(addGoods.get("shop_cat_id")) && goods.get
									("goods_id").equals(addGoods.get("goods_id"))) {
								// Since num is now set, addGoods starts the cart entry at
								// goods_number rather than 1, e.g. 3 gives a cart num of 3.
								goods.put("num", Integer.valueOf(addGoods.get("goods_number").toString()));
								final Map<String, Object> finalGoods;
								// With an attribute the cart entry is built from a copy that
								// carries attribute_id, so its key differs from the plain goods,
								// and goods_attribute is dropped from it.
								if (!isEmpty(addGoods.get("attribute_id"))) {
									HashMap<String, Object> copy = new HashMap<>(goods);
									copy.remove("goods_attribute");
									finalGoods = copy;
									finalGoods.put("attribute_id", addGoods.get("attribute_id"));
								} else
									finalGoods = goods;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										addGoods(finalGoods);
									}
								});
								// Stops at the first match for this entry within the category.
								break;
							}
				}
		}
		// Posted after the addGoods runnables, so updateCateCount runs again once the categories
		// are in the menu and badges include prefilled goods.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lv.insertMenuData(category, true);
				updateCateCount();
			}
		});
	}

	@Override
	public void onResponse(String response, int flag, Object... tag) {
		// Flag 0 skips the base handler: progress is dismissed if isDismissProgress allows, and
		// the response is passed to run with index 0.
		if (flag == 0) {
			if (isDismissProgress(flag))
				dismissProgress();
			run(0, response, flag, tag);
		} else
			super.onResponse(response, flag, tag);
	}

	@Override
	public void onConnError(String result, int flag, Object... tag) {
		// Flags 0 and 10 set the title to "店铺暂无商品", disable checkout and hide the cart icon and
		// count.
		if (flag == 0 || flag == 10) {
			((UltimateFragment) getParentFragment()).setFlexTitle("店铺暂无商品");
			setEnable(R.id.tv_chosen, false);
			mWindowImg.setVisibility(View.GONE);
			tvCurrentCount.setVisibility(View.GONE);
		} else
			super.onConnError(result, flag, tag);
	}

	@Override
	public boolean isShowProgress(int which) {
		// Also shows progress for the checkout request 2.
		return which == 2 || super.isShowProgress(which);
	}


	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.tv_chosen:
				// Builds a one-element shop_list array from shop fields, currentPrice and
				// mSelectGoods; a JSONException only prints its trace and the request is still
				// sent.
				JSONArray array = new JSONArray();
				JSONObject obj = new JSONObject();
				try {
					obj.put("shop_id", shopId);
					obj.put("shop_name", shopName);
					obj.put("shop_logo", shopLogo);
					obj.put("goods_amount", currentPrice);
					obj.put("goods_list", JsonFormat.decodeJsonArray(mSelectGoods));
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				openUrl(Cons.URL.BASE + "/shop/commonorder/confirmOrder",
						new RequestParams(new String[]{"sess_id", "shop_list"},
								new String[]{getSessId(), array.toString()}), 2);
				break;
			default:
				// Toggles popup 3: created and shown if absent, dismissed if showing, otherwise
				// shown again.
				PopupWindow popup;
				if ((popup = findPopup(3)) == null)
					showPopupWindow(3);
				else if (popup.isShowing())
					dismissPopup(3);
				else
					showPopupWindow(3);
		}
	}

	@Override
	public boolean onNumChange(boolean isAdd, final Map<String, Object> data) {
		boolean add;
		if (isAdd) {
			add = addGoods(data);
			if (!add)
				return false;
		} else
			minGoods(data);
		lv.notifyDataSetChanged();
		updatePrice();
		return true;
	}


	@Override
	public void clean() {
		cleanShopCart();
	}

	/**
	 * Sets each category's num to the sum of cart nums whose key goods_id equals one of its goods,
	 * e.g. goods 7 in the cart under two attributes with 2 and 1 gives a badge of 3, then redraws
	 * the menu.
	 */
	private void updateCateCount() {
		final List<Map<String, Object>> menuData = lv.getMenuData();
		int size = menuData.size();
		for (int i = 0; i < size; i++) {
			final Map<String, Object> cateItem = menuData.get(i);
			List<Map<String, Object>> contentList = (List<Map<String, Object>>) cateItem.get
					("key_linkage_content");
			int cateCount = 0;
			for (Map<String, Object> data : contentList) {
				for (Map.Entry<Map<String, Object>, Map<String, Object>> pair : mSelectGoods.entrySet()) {
					if (pair.getKey().get("goods_id").equals(data.get("goods_id")))
						cateCount += (int) pair.getValue().get("num");
				}
			}
			cateItem.put("num", cateCount);
		}
		lv.notifyMenuAdapterChange();
	}

	/**
	 * Builds the same key as addGoods and expects an entry for it; the entry is removed once its
	 * num reaches 0.
	 */
	private void minGoods(final Map<String, Object> map) {
		String goodsId = map.get("goods_id").toString();
		Map<String, Object> key = new HashMap<>();
		key.put("goods_id", goodsId);
		key.put("attribute_id", map.get("attribute_id"));
		Map<String, Object> goods = mSelectGoods.get(key);
		int num = ((int) goods.get("num")) - 1;
		goods.put("num", num);
		if (num == 0)
			mSelectGoods.remove(key);
		updateCateCount();
		updatePrice();
	}

	/**
	 * Empties the cart, redraws list, badges and totals, and clears popup 0 if it is a
	 * GoodsDetailsPopup.
	 */
	public void cleanShopCart() {
		mSelectGoods.clear();
		lv.notifyDataSetChanged();
		updateCateCount();
		updatePrice();
		PopupWindow popup = findPopup(0);
		if (popup instanceof GoodsDetailsPopup)
			((GoodsDetailsPopup) popup).clean();
	}

	/**
	 * Returns false, with a toast, when a limit is reached. Limits apply only when max_buy is
	 * above 0: num equal to max_buy, or with is_inventory "2" an inventory of 0 or num equal to
	 * inventory. E.g. max_buy 2 and num 2 refuse.
	 */
	private boolean addGoods(final Map<String, Object> map) {
		String goodsId = map.get("goods_id").toString();
		Map<String, Object> key = new HashMap<>();
		key.put("goods_id", goodsId);
		key.put("attribute_id", map.get("attribute_id"));
		boolean containsKey = mSelectGoods.containsKey(key);
		Integer maxBuy = Integer.valueOf(map.get("max_buy").toString());
		if (maxBuy > 0) {
			if (containsKey && (int) mSelectGoods.get(key).get("num") == maxBuy) {
				sendMessage(null, "已达到最大购买量", null, MessageHandler.WHAT_TOAST);
				return false;
			} else if (map.get("is_inventory").equals("2")) {
				Integer inventory = Integer.valueOf(map.get("inventory").toString());
				if (inventory == 0 || (containsKey && (int) mSelectGoods.get(key).get("num") == inventory)) {
					sendMessage(null, "已达到库存数量", null, MessageHandler.WHAT_TOAST);
					return false;
				}
			}
		}
		if (containsKey) {
			Map<String, Object> goods = mSelectGoods.get(key);
			goods.put("num", ((int) goods.get("num")) + 1);
		} else {
			Map<String, Object> goods = new HashMap<>();
			goods.put("goods_id", map.get("goods_id"));
			boolean noNum = isEmpty(map.get("num"));
			goods.put("num", noNum ? 1 : map.get("num"));
			if (!noNum && (int) map.get("num") > 0)
				map.put("num", 1);
			goods.put("title", map.get("title"));
			goods.put("subtitle", map.get("subtitle"));
			goods.put("original_price", map.get("original_price"));
			goods.put("now_price", map.get("now_price"));
			goods.put("home_img", map.get("home_img"));
			goods.put("attribute_id", map.get("attribute_id"));
			goods.put("attribute_name", map.get("attribute_name"));
			goods.put("is_inventory", map.get("is_inventory"));
			goods.put("max_buy", map.get("max_buy"));
			goods.put("inventory", map.get("inventory"));
			mSelectGoods.put(key, goods);
		}
		updateCateCount();
		updatePrice();
		return true;
	}

	/**
	 * Total cart num for one goods id across all its attributes, used by list rows.
	 */
	private int getSelectGoodsCount(String goodsId) {
		int count = 0;
		for (Map.Entry<Map<String, Object>, Map<String, Object>> pair : mSelectGoods.entrySet()) {
			if (pair.getKey().get("goods_id").equals(goodsId))
				count += (int) pair.getValue().get("num");
		}
		return count;
	}

	@Override
	public void onMenuDataChange(Object data, UltimateRecycleHolder holder, int position) {
		if (lv.getMenuSelectPosition() == position)
			holder.setTextColor(R.id.tv_cate_name, getResources().getColor(R.color.c_53ccde));
		else
			holder.setTextColor(R.id.tv_cate_name, getResources().getColor(R.color.c_676767));
		final Map<String, Object> map = (Map<String, Object>) data;
		Compatible.compatHeight(holder.getContentView(), 160);
		holder.setText(R.id.tv_cate_name, map.get("cat_name"));
		if ((int) map.get("num") <= 0)
			holder.setVisibility(R.id.tv_count, View.GONE);
		else {
			holder.setText(R.id.tv_count, map.get("num"));
			holder.setVisibility(R.id.tv_count, View.VISIBLE);
		}
	}

	@Override
	public void onContentLinkageDataChange(Object data, final Holder holder, int position) {
		final Map<String, Object> map = (Map<String, Object>) data;
		holder.setText(R.id.tv_goods_name, map.get("title"));
		Object price = map.get("now_price");
		holder.setText(R.id.tv_sales, String.format("已售%s份", map.get("sale_total")));
		if (map.get("is_inventory").equals("2"))
			holder.setText(R.id.tv_repertory, String.format("库存%s", map.get("inventory")));
		else
			holder.setText(R.id.tv_repertory, "");
		holder.setText(R.id.tv_price, String.format("¥ %s", price));
		holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
				UltimateImageLoaderHelper.THUMBNAIL.T_100);
		if (mIsShopOpen) {
			List<Map<String, Object>> goodsAttribute = JsonFormat.formatArray(map.get("goods_attribute"),
					new String[]{"id", "goods_id", "attribute_name", "sort"});
			if (goodsAttribute.size() > 0) {
				holder.setVisibility(R.id.tv_ic_plus, View.GONE);
				holder.setVisibility(R.id.tv_ic_minus, View.GONE);
				holder.setVisibility(R.id.tv_specifications, View.VISIBLE);
				holder.setOnClickListener(R.id.tv_specifications, new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupWindow(0, null, map);
					}
				});
			} else {
				holder.setVisibility(R.id.tv_ic_plus, View.VISIBLE);
				holder.setVisibility(R.id.tv_specifications, View.GONE);
				// Captured so the +/- listeners can update this row's count without a full list
				// refresh.
				final TextView tv = (TextView) holder.getView(R.id.tv_count);
				int count = getSelectGoodsCount(map.get("goods_id").toString());
				if (count > 0) {
					holder.setVisibility(R.id.tv_count, View.VISIBLE);
					holder.setVisibility(R.id.tv_ic_minus, View.VISIBLE);
					holder.setText(R.id.tv_count, count);
				} else {
					// INVISIBLE rather than GONE keeps their space in the row layout.
					holder.setVisibility(R.id.tv_count, View.INVISIBLE);
					holder.setVisibility(R.id.tv_ic_minus, View.INVISIBLE);
					holder.setText(R.id.tv_count, "");
				}
				holder.getView(R.id.tv_ic_minus).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// minGoods already refreshes badges and totals; only this row's views are
						// updated here.
						minGoods(map);
						int count = getSelectGoodsCount(map.get("goods_id").toString());
						if (count <= 0) {
							holder.setVisibility(R.id.tv_count, View.INVISIBLE);
							holder.setVisibility(R.id.tv_ic_minus, View.INVISIBLE);
						}
						tv.setText(String.valueOf(count));
					}
				});
				holder.getView(R.id.tv_ic_plus).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean addGoods = addGoods(map);
						if (!addGoods)
							return;
						int count = getSelectGoodsCount(map.get("goods_id").toString());
						if (count >= 0) {
							holder.setVisibility(R.id.tv_count, View.VISIBLE);
							holder.setVisibility(R.id.tv_ic_minus, View.VISIBLE);
						}
						tv.setText(String.valueOf(count));
					}
				});
			}
		} else {
			holder.setVisibility(R.id.tv_ic_plus, View.GONE);
			holder.setVisibility(R.id.tv_ic_minus, View.GONE);
			holder.setVisibility(R.id.tv_specifications, View.GONE);
		}
		// The image opens popup 0 whether or not the shop is open.
		holder.setOnClickListener(R.id.iv_img, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(0, null, map);
			}
		});
	}

	@Override
	public long genHeaderId(int position, Object data) {
		return 0;
	}

	@Override
	public void onContentLinkageHeaderChange(Object data, Holder holder, int position) {
		Compatible.compatHeight(holder.getContentView(), 80);
		holder.setPadding(R.id.tv_post_status, 13, 0, 0, 0);
		((TextView) holder.getView(R.id.tv_post_status)).setTextSize(35);
		holder.setText(R.id.tv_post_status, ((Map)data).get("cat_name"));
		holder.setBackgroundResource(holder.getContentView(), R.drawable.icon_shop_goods_cate);

	}

	@Override
	protected PopupWindow onCreatePopup(int id, Bundle args, Object tag) {
		PopupWindow window;
		switch (id) {
			case 0:
				GoodsDetailsPopup popup = new GoodsDetailsPopup(getActivity());
				popup.setOnMenuControlListener(this);
				popup.setShopIsOpen(mIsShopOpen);
				window = popup;
				break;
			case 3:
				final View v = findViewById(R.id.frame_content);
				Rect outRect = new Rect();
				v.getWindowVisibleDisplayFrame(outRect);
				ShoppingListPopup shoppingListPopup = new ShoppingListPopup(getActivity(), outRect.height() -
						v.getHeight() + outRect.top);
				shoppingListPopup.setOnMenuControlListener(this);
				shoppingListPopup.addOnDismissListener(new ShoppingDismissListener());
				window = shoppingListPopup;
				break;
			default:
				window = super.onCreatePopup(id, args, tag);
		}
		return window;
	}

	@Override
	protected void onPreparePopup(int id, PopupWindow popup, Bundle args, Object o) {
		switch (id) {
			case 0:
				GoodsDetailsPopup p = (GoodsDetailsPopup) popup;
				final Map<String, Object> goodsData = (Map<String, Object>) o;
				p.show(findViewById(R.id.frame_content), goodsData, mSelectGoods);
				break;
			case 3:
				ShoppingListPopup shoppingListPopup = (ShoppingListPopup) popup;
				shoppingListPopup.show(findViewById(R.id.frame_content), mSelectGoods);
				shoppingListPopup.getContentView().getViewTreeObserver().addOnGlobalLayoutListener
						(mShoppingListLayListener);
				break;
			default:
				super.onPreparePopup(id, popup, args, o);
		}
	}

	/**
	 * On dismiss of popup 3: removes the layout listener, animates the cart window's lp.y to 0
	 * over 300 ms and slides the price text back out.
	 */
	private class ShoppingDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			final View contentView = findPopup(3).getContentView();
			contentView.getViewTreeObserver().removeGlobalOnLayoutListener(mShoppingListLayListener);
			ObjectAnimator translationY = ObjectAnimator.ofFloat(mWindowView, "translationY", 0);
			final WindowManager windowManager = getWindowManager();
			translationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Skips window updates once the fragment is detached.
					if (isFragAttach()) {
						WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mWindowView.getLayoutParams();
						lp.y = (int) ((float) animation.getAnimatedValue());
						windowManager.updateViewLayout(mWindowView, lp);
					}
				}
			});
			translationY.setDuration(300).start();
			View tvMoney = findViewById(R.id.tv_current_price);
			ObjectAnimator.ofFloat(tvMoney, "translationX", 0,
					ScreenInfo.dip2Px(10) * 2 + Compatible.compatibleSize(170)).setDuration(500).start();
		}

	}

	/**
	 * On each layout of popup 3, lifts the cart window by the popup's first child height plus the
	 * window height minus 28dp, e.g. 600 + 200 - 84 = 716 at density 3, and slides the price text
	 * back to 0.
	 */
	final ViewTreeObserver.OnGlobalLayoutListener mShoppingListLayListener = new ViewTreeObserver
			.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			View contentView = ((ViewGroup) findPopup(3).getContentView()).getChildAt(0);
			int contentHeight = contentView.getHeight();
			int space = contentHeight + mWindowView.getHeight() - ((int) ScreenInfo.dip2Px(28));
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mWindowView.getLayoutParams();
			lp.y = space;
			getWindowManager().updateViewLayout(mWindowView, lp);
			View tvMoney = findViewById(R.id.tv_current_price);
			ObjectAnimator.ofFloat(tvMoney, "translationX", 0).setDuration(500).start();
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		setWindowViewVisibility(isVisibleToUser);
	}

	/**
	 * No effect for a closed shop or before the window exists; while the parent's popup 1 is
	 * showing the window is hidden.
	 */
	void setWindowViewVisibility(boolean isShow) {
		if (mIsShopOpen && mWindowView != null) {
			UltimateFragment parentFragment = (UltimateFragment) getParentFragment();
			PopupWindow popup;
			if (((popup = parentFragment.findPopup(1)) != null && popup.isShowing()))
				isShow = false;
			mWindowView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onReshow() {
		setWindowViewVisibility(true);
	}

	private float headerSize;
	private LinearLayout topLayout;

	@Override
	public void onParallaxChange(int top, float dx, float dy) {
		final View v = findViewById(R.id.frame_content);
		if (translationY == 0)
			translationY = v.getTranslationY();
		float trans = 0;
		float i = Math.abs(top) / headerSize;
		float abs = Math.abs(top);
		if (abs != headerSize)
			trans = translationY * (1 - i);
		else if (dy < 0)
			trans = 0;
		v.setTranslationY(trans);
	}
	
}
