/*
 * Shows one goods item in a full-screen popup, with its image, names, price, sales, subtitle, a
 * row of spec radio buttons and an HTML description fetched from the server into a WebView. show()
 * fills the views from the item map and restores the saved count from selectGoods. It rebuilds the
 * spec buttons, places the window below the visible frame top and sends the info request, whose
 * reply onResponse loads. Plus and minus clicks write the checked spec into the item map and
 * report to OnMenuControlListener, so the listener must be set before clicks and setShopIsOpen
 * before show(). onDismiss cancels requests still pending for this popup.
 */
package com.solmeza.mfqq.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bellebex.ultimatefram.net.MultiPartStringRequest;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.PaginationView;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

public class GoodsDetailsPopup extends UltimatePopupWindow implements View.OnClickListener,RadioGroup.OnCheckedChangeListener, MultiPartStringRequest.RequestListener {

	/**
	 * Minus control; hidden whenever the shown count is zero.
	 */
	private TextView ivMinus;
	private ImageView ivImg;
	private TextView tvMoney;
	private TextView tvName;
	private TextView tvName2;
	private TextView tvNum;
	private TextView tvDescribe;
	private TextView tvSales;
	private RadioGroup rgSpecifications;
	private WebView wb;

	/**
	 * Defaults to false, so the plus control stays hidden until setShopIsOpen(true) precedes
	 * show().
	 */
	private boolean mShopIsOpen;
	/**
	 * The caller's item map; clicks write attribute_id and attribute_name into it, so the caller
	 * sees those changes.
	 */
	private Map<String, Object> mData;
	/**
	 * Item map to saved selection; only the key's goods_id and the value's num and attribute_id
	 * are read here.
	 */
	private Map<Map<String, Object>, Map<String, Object>> mSelectGoods;
	private OnMenuControlListener mListener;

	public GoodsDetailsPopup(Context context) {
		super(context, R.layout.lay_popup_goods_details, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
	}

	@Override
	public void initView() {
		ivImg = (ImageView) findViewById(R.id.iv_img);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName2 = (TextView) findViewById(R.id.tv_name2);
		tvNum = (TextView) findViewById(R.id.tv_num);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		tvDescribe = (TextView) findViewById(R.id.tv_describe);
		tvSales = (TextView) findViewById(R.id.tv_sales_volume);
		rgSpecifications = (RadioGroup) findViewById(R.id.rg_specifications);
		ivMinus = (TextView) findViewById(R.id.iv_minus);
		wb = (WebView) findViewById(R.id.web_view);
	}

	@Override
	public void initEvent() {
		setOnClick(this, R.id.iv_minus, R.id.iv_plus, R.id.iv_back, R.id.fl_top);
		setAnimationStyle(R.style.DialogTransBottomAnim);
		Compatible.compatHeight(ivImg, 750);
		Compatible.compatSize(findViewById(R.id.iv_back), 100);
		// The count starts at zero, so there is nothing to subtract yet.
		ivMinus.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The count lives only in tvNum's text, which must therefore always hold an integer; it is
		// parsed even for back and top clicks.
		int num = Integer.valueOf(tvNum.getText().toString());
		RadioButton checkButton = (RadioButton) findViewById(rgSpecifications.getCheckedRadioButtonId());
		switch (v.getId()) {
			case R.id.iv_back:
				dismiss();
				break;
			case R.id.fl_top:
				((PaginationView) getContentView()).goTop();
				break;
			// Minus decrements without asking the listener; at 1 it goes to 0 and hides itself and
			// the count, so the control can't reach negatives.
			case R.id.iv_minus:
				num--;
				tvNum.setText(String.valueOf(num));
				if (num == 0) {
					v.setVisibility(View.INVISIBLE);
					tvNum.setVisibility(View.INVISIBLE);
				}
				// The spec is stamped into mData before notifying, so the listener sees which spec
				// changed.
				if (checkButton != null) {
					mData.put("attribute_id", UltimateUtils.getString(checkButton.getTag()));
					mData.put("attribute_name", checkButton.getText().toString());
				}
				mListener.onNumChange(false, mData);
				break;
			case R.id.iv_plus:
				if (checkButton != null) {
					mData.put("attribute_id", UltimateUtils.getString(checkButton.getTag()));
					mData.put("attribute_name", checkButton.getText().toString());
				}
				// Plus counts only if the listener accepts; on false the display stays as it was.
				if (mListener.onNumChange(true, mData)) {
					num++;
					// The first add from zero brings back the minus control and the count.
					if (ivMinus.getVisibility() == View.INVISIBLE) {
						ivMinus.setVisibility(View.VISIBLE);
						tvNum.setVisibility(View.VISIBLE);
					}
					tvNum.setText(String.valueOf(num));
				}
				break;
		}
	}

	public void setOnMenuControlListener(OnMenuControlListener listener) {
		mListener = listener;
	}

	public void setShopIsOpen(boolean shopIsOpen) {
		mShopIsOpen = shopIsOpen;
	}

	@Override
	public void onResponse(String response, int flag, Object... tag) {
		// The reply's "data" field is loaded as HTML with an empty base URL.
		wb.loadDataWithBaseURL("", UltimateUtils.getString(JsonFormat.formatJson(response, "data").get("data")), "text/html;charset=UTF-8", "UTF-8", "");
	}

	@Override
	public void onError(VolleyError error, int flag, Object... tag) {

	}

	/**
	 * Resets the display to zero only; mData and the listener are left untouched.
	 */
	public void clean() {
		ivMinus.setVisibility(View.INVISIBLE);
		tvNum.setText("0");
		tvNum.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows a saved count. The minus button and the count stay hidden at zero and while the shop
	 * is closed.
	 */
	private void showCount(int num) {
		int visibility = num == 0 || !mShopIsOpen ? View.INVISIBLE : View.VISIBLE;
		ivMinus.setVisibility(visibility);
		tvNum.setVisibility(visibility);
		tvNum.setText(String.valueOf(num));
	}

	public void show(View anchor, Map<String, Object> data, Map<Map<String, Object>, Map<String, Object>> selectGoods) {
		// With the shop closed there is no plus control, so nothing can be added.
		findViewById(R.id.iv_plus).setVisibility(mShopIsOpen ? View.VISIBLE : View.INVISIBLE);
		((PaginationView) getContentView()).goTop();
		mData = data;
		mSelectGoods = selectGoods;
		UltimateImageLoaderHelper.loadImage(data.get("home_img"), ivImg);
		tvName.setText(data.get("title").toString());
		tvName2.setText(data.get("title").toString());
		tvSales.setText(String.format("已售%s份", data.get("sale_total")));
		tvMoney.setText(String.format("¥ %s", data.get("now_price")));
		tvDescribe.setText(UltimateUtils.getString(data.get("subtitle")));
		boolean isSet = false;
		String attrId = null;
		// Keeps the first entry whose key has this goods_id; its attribute_id later picks the
		// checked spec. If none matches, isSet ends false and attrId stays null.
		for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : selectGoods.entrySet()) {
			isSet = entry.getKey().get("goods_id").equals(data.get("goods_id"));
			if (!isSet) {
				continue;
			}
			Map<String, Object> value = entry.getValue();
			// The saved "num" must be an Integer, or this cast fails.
			showCount((Integer) value.get("num"));
			attrId = UltimateUtils.getString(value.get("attribute_id"));
			break;
		}
		if (!isSet) {
			ivMinus.setVisibility(View.INVISIBLE);
			tvNum.setText("0");
			tvNum.setVisibility(View.INVISIBLE);
		}
		List<Map<String, Object>> goodsAttribute = JsonFormat.formatArray(data.get("goods_attribute"), "id", "goods_id", "attribute_name", "sort");
		int size = goodsAttribute.size();
		if (size > 0) {
			rgSpecifications.setVisibility(View.VISIBLE);
			// Detached while rebuilding, so checking the preselected button doesn't run
			// onCheckedChanged.
			rgSpecifications.setOnCheckedChangeListener(null);
			// The first child is kept; only buttons added by earlier show() calls after it are
			// removed.
			if (rgSpecifications.getChildCount() > 1) {
				rgSpecifications.removeViews(1, rgSpecifications.getChildCount() - 1);
			}
			Context context = getContext();
			ColorStateList colorStateList = context.getResources().getColorStateList(R.color.bg_selector_checked_state_white_to_343434);
			isSet = false;
			for (int i = 0; i < size; i++) {
				RadioButton radioButton = new RadioButton(context);
				// Ids start at 1; onCheckedChanged looks the button up by this id to read its tag.
				radioButton.setId(i + 1);
				Map<String, Object> map = goodsAttribute.get(i);
				radioButton.setText(map.get("attribute_name").toString());
				radioButton.setBackgroundResource(R.drawable.bg_selector_checked_status_4_fb4e44_to_4_white_stroke_1_c9);
				radioButton.setTextColor(colorStateList);
				radioButton.setButtonDrawable(android.R.color.transparent);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = (int) ScreenInfo.dip2Px(10f);
				radioButton.setLayoutParams(params);
				radioButton.setPadding((int) ScreenInfo.dip2Px(7f), (int) ScreenInfo.dip2Px(5f), (int) ScreenInfo.dip2Px(7f), (int) ScreenInfo.dip2Px(5f));
				Object id = map.get("id");
				// The spec id in the tag becomes attribute_id on clicks and is matched in
				// onCheckedChanged.
				radioButton.setTag(id);
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(48f));
				// With no saved spec the first button is checked; otherwise the one whose id
				// equals attrId, e.g. attrId "12" among ids "10" and "12" checks the second. If
				// nothing matches, none is checked.
				if (attrId == null && i == 0 && !isSet) {
					isSet = true;
					radioButton.setChecked(true);
				} else if (id.equals(attrId) && !isSet) {
					isSet = true;
					radioButton.setChecked(true);
				}
				rgSpecifications.addView(radioButton);
			}
			rgSpecifications.setOnCheckedChangeListener(this);
		} else {
			rgSpecifications.setVisibility(View.GONE);
		}
		Rect frame = new Rect();
		// The visible frame's top marks where the window's usable area starts, so the popup opens
		// there.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		showAtLocation(anchor, Gravity.NO_GRAVITY, 0, frame.top);
		// Height is the frame minus the anchor's height, e.g. 1800 − 120 = 1680 pixels.
		update(getWidth(), frame.height() - anchor.getHeight());
		RequestNet.obtainRequest(this, this).openUrl(Cons.URL.BASE + "/shop/takeOut/getGoodsInfo", new RequestParams(new String[]{"sess_id", "id"}, new String[]{UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id").toString(), mData.get("goods_id").toString()}));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String id = findViewById(checkedId).getTag().toString();
		boolean isSet = false;
		for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : mSelectGoods.entrySet()) {
			Map<String, Object> value = entry.getValue();
			// A match needs both this goods_id and the newly checked spec id; otherwise the count
			// shows zero.
			isSet = entry.getKey().get("goods_id").equals(mData.get("goods_id")) && id.equals(value.get("attribute_id"));
			if (isSet) {
				showCount((Integer) value.get("num"));
				break;
			}
		}
		if (!isSet) {
			ivMinus.setVisibility(View.INVISIBLE);
			tvNum.setText("0");
			tvNum.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDismiss() {
		super.onDismiss();
		// Cancelling here keeps a late reply from reaching the WebView after the popup closes.
		RequestManager.cancelAll(this);
	}

	/**
	 * onNumChange's result is used only for plus, where false rejects the add; clean() is never
	 * called in this class.
	 */
	public interface OnMenuControlListener {
		boolean onNumChange(boolean isPlus, Map<String, Object> data);

		void clean();
	}
}
