/*
 * Collects three star ratings (attitude, speed and quality) for a finished service order and posts
 * them to the evaluate endpoint for its service type. initView reads the s_type argument and wires
 * the confirm button. onClick checks all three ratings, then picks the URL and the name of the
 * order-id parameter from the type. onConnComplete shows a success toast and calls
 * onLeftClickListener.
 */
package com.solmeza.mfqq.personal_center.serviceOrder;

import android.view.View;
import android.widget.RatingBar;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

public class ServiceScoreFrag extends UltimateNetFrag implements View.OnClickListener{

	/** 服务类型 */
	public static final String SCORE_TYPE = "s_type";
	/**
	 * These are the expected s_type values; EXPRESS has no case of its own and reaches the express
	 * endpoint through the default branch.
	 */
	public static final String EXPRESS = "express";
	public static final String PROPERTY = "property";
	public static final String HOUSE_KEEP = "house_keep";
	
	/** 服务类型 */
	private String mScoreType;
	
	@Override
	public void onConnComplete(String result, int which, Object... tag) {
		sendMessage(null, "评分成功", null, MessageHandler.WHAT_TOAST);
		onLeftClickListener();
	}

	@Override
	protected int setContentView() {
		return R.layout.lay_service_score;
	}

	@Override
	protected void initView() {
		// onClick switches on this value, so initView must have run before confirm is pressed.
		mScoreType = (String) getArgument(new String[] { SCORE_TYPE }).get(
				SCORE_TYPE);
		setOnClick(this, R.id.tv_confirm);
		setOnFlexibleClickListener();
		setFlexTitle("服务评分");
	}

	@Override
	public void onClick(View v) {
		RatingBar ratingAttitude = (RatingBar) findViewById(R.id.ra_attitude);
		RatingBar ratingSpeed = (RatingBar) findViewById(R.id.ra_speed);
		RatingBar ratingQuality = (RatingBar) findViewById(R.id.ra_quality);
		// A rating of 0 counts as not rated: all three must be above zero, or a toast asks the
		// user to score.
		if(ratingAttitude.getRating()>0&&ratingSpeed.getRating()>0&&ratingQuality.getRating()>0){
			switch(mScoreType){
			// Handles express and any unrecognised type, sending the order id as hairid; ratings
			// go as float strings, e.g. four stars as "4.0".
			default://快递评分
				openUrl(
						Cons.URL.BASE + "/service/express/evaluate",
						new RequestParams(
								new String[] { "sess_id", "hairid","attitude_score","quality_score","speed_score"},
								new String[] { getSessId(),
										getArguments()
												.getString("s_order_id"),String.valueOf(ratingAttitude.getRating()),String.valueOf(ratingQuality.getRating()),String.valueOf(ratingSpeed.getRating())} ));
				break;
			// Property orders send the same id under the name appoint, the key PropertyOrderFrag1
			// reads it from.
			case PROPERTY://物业评分
				openUrl(
						Cons.URL.BASE + "/service/property/evaluate",
						new RequestParams(
								new String[] { "sess_id", "appoint","attitude_score","quality_score","speed_score" },
								new String[] { getSessId(),
										getArguments()
												.getString("s_order_id"),String.valueOf(ratingAttitude.getRating()),String.valueOf(ratingQuality.getRating()),String.valueOf(ratingSpeed.getRating())} ));
				break;
			// Housekeeping orders send the id as appointid to the housekeep endpoint.
			case HOUSE_KEEP://保洁评分
				openUrl(
						Cons.URL.BASE + "/service/housekeep/evaluate",
						new RequestParams(
								new String[] { "sess_id", "appointid","attitude_score","quality_score","speed_score" },
								new String[] { getSessId(),
										getArguments()
												.getString("s_order_id"),String.valueOf(ratingAttitude.getRating()),String.valueOf(ratingQuality.getRating()),String.valueOf(ratingSpeed.getRating())}));
				break;
			}
		}
		else{
			sendMessage(null, "请打个分吧!", null, MessageHandler.WHAT_TOAST);
		}
	}

}
