/*
 * Shows the user's property-management score and lets them submit one. openUrl fetches the current
 * score, and onConnComplete fills the main rating bar from it: the bar is locked as read-only when
 * is_evaluate is 1 and left editable otherwise. Posting a score uses request id 1, and the reply
 * to that request calls openUrl again, so the screen reloads the saved state. A nested popup with
 * its own rating bar can post the same request, and it keeps that bar in the fragment field rb.
 */
package com.solmeza.mfqq.personal_center;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/**
 * @description: 物业评分
 * ---------------
 */
public class PropertyScoreFrag extends UltimateNetFrag implements View.OnClickListener {

    /**
     * Rating bar inside the score popup. It is assigned only in the popup's initEvent, so it stays
     * null until a popup has been built.
     */
    private RatingBar rb;
    /**
     * Main on-screen rating bar. The score button submits its value, and the fetched score is
     * shown on it.
     */
    private RatingBar propertysScore;
    private TextView tvScore;
    private TextView tvTitle;
    private TextView tvDescribe;

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        // Id 1 is the reply to a score submission, so the score is fetched again. Every other id
        // is parsed as the score data.
        switch (which) {
            case 1:
                openUrl();
                Log.d("result1++++", result);
                break;
            default:
                // The score is parsed as a float for the bar, e.g. "4" becomes 4.0 stars. An
                // is_evaluate of 1 means the user has already rated.
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"is_evaluate", "score"});
                propertysScore.setRating(Float.valueOf((map.get("score").toString())));
                // Once rated, the bar becomes an indicator that the user can't change, and the
                // button is greyed out. A score of "4" shows as "4星".
                if (Integer.valueOf(map.get("is_evaluate").toString()) == 1) {
                    tvDescribe.setText(map.get("score") + "星");
                    tvScore.setText("已评分");
                    tvScore.setTextColor(Color.parseColor("#838383"));
                    tvScore.setBackgroundResource(R.drawable.bg_corner_20_e8e8e8);
                    propertysScore.setIsIndicator(true);
                } else {
                    // Not yet rated: the bar stays touchable and the button invites a rating.
                    tvDescribe.setText("尚未评分");
                    tvScore.setText("评分");
                    propertysScore.setIsIndicator(false);
                }
                break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_property_score;
    }

    String zone_name;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Mirrors the main bar into the description, e.g. 3.5 shows "3.5星" and 0 shows the
        // not-rated text. RatingBar also calls this for programmatic changes, so onConnComplete
        // sets the description after setRating to make its own text win.
        propertysScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                //当分数改变的时候回调该方法
                //rating:当前的星星数
                tvDescribe.setText(rating == 0 ? "尚未评分" : rating + "星");
            }
        });
        // Reads the zone name passed in the fragment arguments under s_zone_name and shows it in
        // the title view.
        zone_name = (String) getArgument("s_zone_name").get("s_zone_name");
        ((TextView) findViewById(R.id.tv_title)).setText(zone_name);
        tvScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the main bar's rating truncated to whole stars, e.g. 3.5 is sent as "3",
                // with which 1 so the reply triggers a refresh. A zero score is never submitted.
                if ((int) propertysScore.getRating() == 0) {
                    sendMessage(null, "请选择星级!", null, MessageHandler.WHAT_TOAST);
                    return;
                }
                openUrl(Cons.URL.BASE + "/user/aboutus/set_score", new RequestParams(new String[]{"sess_id", "score"}, new String[]{getSessId(), String.valueOf((int) propertysScore.getRating())}), 1);
            }
        });
    }

    @Override
    public void openUrl() {
        // Fetches the current score for this session. onConnComplete parses any reply whose id is
        // not 1 as this score data.
        openUrl(Cons.URL.BASE + "/user/aboutus/get_client_score", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    protected void initView() {
        setFlexTitle("物业评分");
        setOnFlexibleClickListener();
        // The popup looks up the same id R.id.rating in its own layout for rb, so the two bars are
        // different views.
        propertysScore = (RatingBar) findViewById(R.id.rating);

        tvScore = (TextView) findViewById(R.id.tv_score);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        tvDescribe = (TextView) findViewById(R.id.tv_describe);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_score:
                // Popup id 1 is built by onCreatePopup and then sized and centred by
                // onPreparePopup.
                showPopupWindow(1, null, null);
                break;
        }
    }

    @Override
    protected PopupWindow onCreatePopup(int which, Bundle mRequestData, Object mArgument) {
        // Builds a full-screen, focusable popup from the score-selection layout. The which value
        // and the arguments are not used.
        return new PropertyScorePopup(getContext(), R.layout.lay_select_score, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    @Override
    protected void onPreparePopup(int which, PopupWindow popup, Bundle mRequestData, Object mArgument) {
        PropertyScorePopup p = (PropertyScorePopup) popup;
        // Adjusts the selection row height and the dialog box size from design values before
        // showing the popup centred on the root view.
        Compatible.compatHeight(p.findViewById(R.id.lin_select), 120);
        Compatible.compatSize(p.findViewById(R.id.lin_view), 720, 460);
        p.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
    }

    private class PropertyScorePopup extends UltimatePopupWindow implements View.OnClickListener {//选择评分星级
        private TextView textView;

        public PropertyScorePopup(Context context, int resLayout, int w, int h, boolean focusable) {
            super(context, resLayout, w, h, focusable);
        }

        @Override
        protected void initView() {

        }

        @Override
        protected void initEvent() {
            setOnClick(this, R.id.tv_confirm, R.id.tv_cancel);
            // Assigns the fragment-level rb, so the most recently built popup owns it.
            rb = (RatingBar) findViewById(R.id.rating);
            textView = (TextView) findViewById(R.id.tv_star_level);
            // Shows whole stars only, e.g. a 2.5 rating displays as "2星!". A zero rating shows
            // "0星!" in either branch.
            textView.setText(isEmpty(((int) rb.getRating())) ? "0星!" : ((int) rb.getRating()) + "星!");
            rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Reads rb rather than the rating argument; both refer to the same bar here.
                    textView.setText(isEmpty(((int) rb.getRating())) ? "0星!" : ((int) rb.getRating()) + "星!");
                }

            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_confirm:
                    // Submits with id 1 so the reply reloads the fragment's score, then closes the
                    // popup. The fraction is cut off, e.g. 4.5 sends "4". A zero rating only shows
                    // a toast and keeps the popup open.
                    if (!(rb.getRating() == 0)) {
                        openUrl(Cons.URL.BASE + "/user/aboutus/set_score", new RequestParams(new String[]{"sess_id", "score"}, new String[]{getSessId(), String.valueOf((int) rb.getRating())}), 1, false);
                        dismiss();
                    } else {
                        sendMessage(null, "请选择星级!", null, MessageHandler.WHAT_TOAST);
                    }
                    break;
            }
        }
    }
}
