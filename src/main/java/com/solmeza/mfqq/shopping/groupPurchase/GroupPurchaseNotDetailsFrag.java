/*
 * Shows one group buy that has not opened yet and lets the user sign up for it or cancel.
 * initEvent requests the detail by the s_id argument. onConnComplete then fills the image pager,
 * the texts, the tier prices and a progress bar, and stores the sign-up status in myStatus.
 * onClick reads myStatus to choose between the cancel request (tag 1) and the register request
 * (tag 2); either reply flips the status and fetches the detail again. Leaving by key or title
 * button reports RESULT_OK, so the list that opened this fragment reloads.
 */
package com.solmeza.mfqq.shopping.groupPurchase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.view.HalvesView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**  
 * @description 未开团详情
 */

public class GroupPurchaseNotDetailsFrag extends UltimateNetFrag implements View.OnClickListener{

	
	private TextView tvGoodsName;
	private TextView tvGoodsDescribe;
	private TextView tvPeopleSignUp;
	private HalvesView halves;
	private TextView tvSignUp;
	private ViewPagerIndicator vp;
	private TextView tvFirstPrcie;
	private TextView tvLastPrice;
	private ProgressBar proBar;
	private String id;
	
	/**
	 * Holds the raw mystatus value from the server, or "0"/"1" after a sign-up change. It stays
	 * null until the first detail response, and onClick sends nothing while it is null.
	 */
	private Object myStatus;//报名状态 0：未报名  1：已报名
	
	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexTitle(R.string.text_goods_details);
		setOnFlexibleClickListener();
		// The argument id is used only for the first request. Each detail response overwrites it
		// with the server's id, which the sign-up requests then send as group_id.
		id  = getArgument("s_id").get("s_id").toString();
		
		setOnClick(this, R.id.tv_sign_up,R.id.tv_temp1);
		
		vp.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));
		
		openUrl(Cons.URL.BASE + "/shop/groupbuy/groupInfo", new RequestParams(new String[]{"sess_id","id"}
				,new String[]{getSessId(),id}));
		
		Compatible.compatHeight(new View[]{vp,tvSignUp},new int[]{856,160});
		mCompatible.compatHeight(new int[]{R.id.v_temp}, new int[]{30});
	}

	@Override
	public int setContentView() {
		return R.layout.lay_group_purchase_details;
	}

	@Override
	public void initView() {
		tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		tvGoodsDescribe = (TextView) findViewById(R.id.tv_goods_describe);
		tvPeopleSignUp = (TextView) findViewById(R.id.tv_people_sign_up);
		halves = (HalvesView) findViewById(R.id.halves);
		tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
		vp = (ViewPagerIndicator) findViewById(R.id.vp);
		proBar = (ProgressBar) findViewById(R.id.pro_bar);
		tvFirstPrcie = (TextView) findViewById(R.id.tv_first_price);
		tvLastPrice = (TextView) findViewById(R.id.tv_last_price);
	}

	@Override
	public void onConnComplete(String result, int which, Object[] obj) {
		switch (which) {
		// The cancel succeeded, so the label and status change at once. The detail is fetched
		// again so the sign-up count and price progress match the server.
		case 1: //取消报名
			myStatus = "0";
			tvSignUp.setText("报名参团");
			openUrl(Cons.URL.BASE + "/shop/groupbuy/groupInfo", new RequestParams(new String[]{"sess_id","id"}
					,new String[]{getSessId(),id}));
			break;
		case 2: //报名参团
			myStatus = "1";
			tvSignUp.setText("取消报名");
			openUrl(Cons.URL.BASE + "/shop/groupbuy/groupInfo", new RequestParams(new String[]{"sess_id","id"}
					,new String[]{getSessId(),id}));
			break;

		// Any tag other than 1 and 2 is handled as a detail response.
		default:
			Map<String, Object> map = JsonFormat.formatJson(result, "id","title","o_price","s_info","number_price"
					,"register_number","actual_number","actual_price","end_time","image_url","img_list","status","mystatus"
					,"nowPrice","info");
			id = map.get("id").toString();
			List<String> imgList = JsonFormat.formatArray(map.get("img_list"));
			List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<UltimatePagerImageAdapter.UltimatePagerImageBean>();
			for (int i = 0; i < imgList.size(); i++) {
				data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(imgList.get(i), UltimateImageLoaderHelper.LoadType.HTTP));
			}
			vp.setImageAdapter(data);
			
			setText(new View[]{tvGoodsName,tvGoodsDescribe,tvPeopleSignUp}, new Object[]{map.get("title")
					,map.get("s_info"),getString(R.string.text_f_people_sign_up, map.get("register_number"))});
			
			// An empty nowPrice is taken as 0.0 instead of being parsed.
			float nowPrice = Float.valueOf(isEmpty(map.get("nowPrice"))?"0.0":map.get("nowPrice").toString());
			
			myStatus = map.get("mystatus");
			if ("1".equals(map.get("mystatus"))) {//已报名
				tvSignUp.setText("取消报名");
			}else {
				tvSignUp.setText("报名参团");
			}
			
			float firstPrice = 0;
			float lastPrice = 0;
			// Only the first and last tiers of number_price are read: the first becomes the
			// starting price and the last the final one. With a single tier lastPrice stays 0;
			// with no tiers both stay 0.
			List<Map<String, Object>> mapList = JsonFormat.formatArray(map.get("number_price") ,"price");
			for (int i = 0; i < mapList.size(); i++) {
				String price = UltimateUtils.getString(mapList.get(i).get("price"));
				if (i == 0) {
					firstPrice = Float.valueOf(price);
				}else if (i == mapList.size()-1) {
					lastPrice = Float.valueOf(price);
				}
			}
			
			// The floats print with a decimal part, so a price of 100 shows as "¥100.0".
			tvFirstPrcie.setText("¥"+firstPrice);
			tvLastPrice.setText("¥"+lastPrice);
			
			Log.i("price++++", ""+((firstPrice - nowPrice)/(firstPrice - lastPrice)));
			
			// Progress is how far the current price has moved from the first tier toward the last.
			// Tiers 100, 90, 80 with nowPrice 90 give (100-90)/(100-80) = 0.5, shown as 50. The
			// guard skips the division when the range is zero or inverted, which leaves the bar
			// unchanged.
			if(firstPrice > lastPrice){
				proBar.setProgress((int) ((firstPrice - nowPrice)/(firstPrice - lastPrice)*100));
			}
			
			break;
		}
	}

	@Override
	public boolean isShowProgress(int i) {
		// Tags 1 and 2 (cancel and register) always show the progress indicator; other tags use
		// the framework default.
		if (i == 1 || i==2) {
			return true;
		}
		return super.isShowProgress(i);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_sign_up) {
			if (myStatus == null) {
				sendMessage(null,"正在获取数据,请稍后!",null,MessageHandler.WHAT_TOAST);
			}else {
				// A status of "1" means signed up, so the click cancels with type=cancel under tag
				// 1. Any other non-null status registers under tag 2.
				if (myStatus.equals("1")) {//去取消报名
					openUrl(Cons.URL.BASE + "/user/groupbuyorder/deleteGroup", new RequestParams(new String[]{"sess_id","group_id","type"}
							,new String[]{getSessId(),id,"cancel"}),1);
				}else {//去报名参团
					openUrl(Cons.URL.BASE + "/shop/groupbuy/register", new RequestParams(new String[]{"sess_id","group_id"}
							,new String[]{getSessId(),id}),2);
				}
			}
		}else {
			// The other click target opens the picture-and-text details page. It passes sess_id
			// and id as parallel key and value arrays for the getgroupinfo request.
			Bundle bundle = new Bundle();
			bundle.putStringArray("keys", new String[]{"sess_id","id"});
			bundle.putStringArray("values", new String[]{getSessId(),id});
			
			replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title","s_url"}
			, new Object[]{getString(R.string.text_image_text_details),Cons.URL.BASE + "/shop/groupbuy/getgroupinfo"})
			.appendArguments(bundle)
			, true);
		}
		
	}
	
	@Override
	public void onLeftClickListener() {
		setResult(0, Activity.RESULT_OK, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key code after reporting RESULT_OK, the same result as the
		// title-bar handler above.
		setResult(0, Activity.RESULT_OK, null);
		return true;
	}
}
