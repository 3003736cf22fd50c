/*
 * Shows one opened group buy with a live countdown to its end and a button that starts payment.
 * initEvent requests the detail and hides the lin_temp block. onConnComplete fills the texts,
 * pager and button label and turns end_time into the milliseconds remaining. run then ticks once a
 * second through posted callbacks until the time runs out, and onDestroy removes the callback. The
 * join button requests payment info under tag 1, whose raw reply goes to GroupConfirmOrderFrag;
 * the other target opens the picture-and-text page.
 */
package com.solmeza.mfqq.shopping.groupPurchase;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**  
 * @description 已开团详情
 */

public class GroupPurchaseOpenDetailsFrag extends UltimateNetFrag implements Runnable,View.OnClickListener{

	private TextView tvGoodsName;
	private TextView tvOldPrice;
	private TextView tvNewPrice;
	private TextView tvGoodsDescribe;
	private TextView tvSignUp;
	private TextView tvTime;
	private ViewPagerIndicator vp;
	private TextView tvEndTime;//活动已结束
	private TextView tvParticipate;//立即参团
	/**
	 * Milliseconds left until the group buy ends. run lowers it by 1000 on each tick and treats
	 * zero or below as ended.
	 */
	private long endTime;
	/**
	 * Filled only from the detail response, so the payment and details clicks send it only once
	 * data has arrived.
	 */
	private String id;

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexTitle(R.string.text_goods_details);
		setOnFlexibleClickListener();
		// This local copy of the argument id is used only for the first request.
		String id = getArgument("s_id").get("s_id").toString();
		openUrl(Cons.URL.BASE + "/shop/groupbuy/groupInfo", new RequestParams(new String[]{"sess_id","id"}
				,new String[]{getSessId(),id}));
		
		setOnClick(this, R.id.tv_participate_now, R.id.tv_temp2);
		
		vp.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));
		
		tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		Compatible.compatHeight(vp,856);
		
		// Stays hidden until the first detail response makes it visible.
		setViewVisible(R.id.lin_temp, View.GONE);
	}

	@Override
	public int setContentView() {
		return R.layout.lay_group_purchase_details1;
	}

	@Override
	public void initView() {
		tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
		tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
		tvGoodsDescribe = (TextView) findViewById(R.id.tv_goods_describe);
		tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
		tvTime = (TextView) findViewById(R.id.tv_time);
		vp = (ViewPagerIndicator) findViewById(R.id.vp);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvParticipate = (TextView) findViewById(R.id.tv_participate_now);
	}

	@Override
	public void onConnComplete(String result, int which, Object[] obj) {
		if (which == 1) {
			// Tag 1 is the makePayInfo reply. It is passed unparsed as s_result to the
			// confirm-order page, which replaces this one.
			replaceFragment(new GroupConfirmOrderFrag().setArgument(new String[]{"s_result"}, new Object[]{result}),true);
		}else {
			setViewVisible(R.id.lin_temp, View.VISIBLE);
			Map<String, Object> map = JsonFormat.formatJson(result,"id","title","o_price","s_info","number_price","register_number"
					,"actual_number","actual_price","end_time","image_url","img_list","status","mystatus","info");
			id = map.get("id").toString();
			setText(new View[]{tvGoodsName, tvOldPrice, tvNewPrice, tvGoodsDescribe, tvSignUp},
					new Object[]{
					map.get("title")
					, map.get("o_price")+getString(R.string.text_money)
					, "¥ "+map.get("actual_price")
					, map.get("s_info")
					, getString(R.string.text_f_participate_in, map.get("actual_number"))});
			
			List<String> imgList = JsonFormat.formatArray(map.get("img_list"));
			List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<UltimatePagerImageAdapter.UltimatePagerImageBean>();
			for (int i = 0; i < imgList.size(); i++) {
				data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(imgList.get(i), UltimateImageLoaderHelper.LoadType.HTTP));
			}
			vp.setImageAdapter(data);
			
			// The label depends on status. Signed up with status "2" asks the user to pay now;
			// signed up with any other status says already joined; not signed up offers to join.
			// The click handler sends the same payment request whichever label is shown.
			if (map.get("mystatus").equals("1")) {
				if (map.get("status").equals("2")) {
					tvParticipate.setText("立即支付");
				}else
					tvParticipate.setText("我已参团");
			}else
				tvParticipate.setText("立即参团");
			
			// end_time is read as seconds, so an end 90 s ahead gives 90000 ms after the
			// subtraction. An empty value becomes 0, which makes the difference negative, so the
			// first tick shows the ended state.
			endTime = isEmpty(map.get("end_time"))?0:Long.valueOf(map.get("end_time").toString());
			
			endTime = endTime*1000-System.currentTimeMillis();
			
			// Runs the first tick at once; each later tick reposts itself.
			postDelay(this, 0);
		}
	}

	@Override
	public boolean isShowProgress(int i) {
		// Every request shows the progress indicator.
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the callback keeps a pending tick from updating views after the fragment is
		// destroyed.
		removeCallback(this);
	}

	@Override
	public void run() {
		if (endTime <= 0) {//时间到
			// Time is up: hide the end-time view via WHAT_VISIBLE, show the ended text and remove
			// the join button. No further ticks are posted.
			sendMessage(tvEndTime,null,View.GONE,MessageHandler.WHAT_VISIBLE);
			tvTime.setText(R.string.text_group_buy_end);
			tvParticipate.setVisibility(View.GONE);
			removeCallback(this);
		}else {
			// Shows the current remainder, schedules the next tick a second later, then counts
			// down. Starting at 3000 ms it shows 3000, 2000 and 1000, and the fourth tick sees 0
			// and ends.
			tvTime.setText(DateFormat.remainTimeFormat(endTime));
			postDelay(this, 1000);
			endTime -= 1000;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		setResult(0, Activity.RESULT_OK, null);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_participate_now) {
		openUrl(Cons.URL.BASE + "/user/groupbuyorder/makePayInfo", new RequestParams(new String[]{"sess_id","id"}
				,new String[]{getSessId(),id}),1);
		}else {
			Bundle bundle = new Bundle();
			bundle.putStringArray("keys", new String[]{"sess_id","id"});
			bundle.putStringArray("values", new String[]{getSessId(),id});
			
			replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title","s_url"}
			, new Object[]{getString(R.string.text_image_text_details),Cons.URL.BASE + "/shop/groupbuy/getgroupinfo"})
			.appendArguments(bundle)
			, true);
		}
		
	}
}
