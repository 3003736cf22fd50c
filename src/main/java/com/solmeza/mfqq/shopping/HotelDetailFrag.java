/*
 * Shows one hotel: a header with its name, address, rating, logo, comment count and the chosen
 * stay, above a list of room types. Each refresh sends two requests, the shop detail and the room
 * list, and onConnComplete routes their replies by the DETAIL or ROOMS code. The check-in and
 * check-out dates live in two fields. The date popup changes them, showDates writes them into the
 * header, and each room's book button hands them to HotelOrderFrag together with that room.
 */
package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.ticket.HotelCommentListFrag;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 酒店详情：酒店信息、入住/离店日期、房型列表，预订进入 HotelOrderFrag
 */
public class HotelDetailFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, View.OnClickListener, TimePopupWindow.OnTimeSelectListener {
	/**
	 * One day in milliseconds, used both to step dates forward and to count nights.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Request codes that route each reply inside onConnComplete.
	 */
	private static final int DETAIL = 1, ROOMS = 2;
	private View header;
	private String shopId, shopName;
	/**
	 * Check-in and check-out as epoch milliseconds; onTimeSelect keeps check-out later than
	 * check-in.
	 */
	private long liveInDate, leaveDate;
	/**
	 * Created on the first date tap and then reused for both date fields.
	 */
	private TimePopupWindow pwTime;

	@Override
	public void initFlexibleBar() {
		setFlexTitle("酒店详情");
		setOnFlexibleClickListener();
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		Map<String, Object> args = getArgument(new String[]{"s_shop_id", "s_id"});
		// Falls back to s_id when s_shop_id is empty, so either argument can name the hotel.
		shopId = isEmpty(args.get("s_shop_id")) ? args.get("s_id").toString() : args.get("s_shop_id").toString();
		// Default stay: check-in today at local midnight and check-out the next midnight, which is
		// one night.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		liveInDate = today.getTimeInMillis();
		leaveDate = liveInDate + DAY;
		super.initEvent(savedInstanceState);
		header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_hotel_detail_header, null);
		addHeaderView(header);
		setOnClick(this, header.findViewById(R.id.tv_live_in_date), header.findViewById(R.id.tv_leave_date), header.findViewById(R.id.tv_comments));
		// Must run after the header is inflated, because it writes into header views.
		showDates();
		setOnRefreshListener(this);
	}

	@Override
	public void openUrl() {
		// Both loads go out on every refresh: DETAIL fills the header and ROOMS fills the list.
		openUrl(Cons.URL.BASE + "/hotel/index/shopDetail", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), shopId}), DETAIL);
		openUrl(Cons.URL.BASE + "/hotel/index/room", new RequestParams(new String[]{"sess_id", "hotel_id"}, new String[]{getSessId(), shopId}), ROOMS);
	}

	@Override
	public void onRefresh() {
		openUrl();
	}

	@Override
	public void onConnComplete(String result, int which, Object... tag) {
		if (which == DETAIL) {
			Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"shop_name", "shop_logo", "address", "score", "count"});
			shopName = map.get("shop_name").toString();
			setFlexTitle(shopName);
			setText(header.findViewById(R.id.tv_shop_name), shopName);
			setText(header.findViewById(R.id.tv_address), map.get("address"));
			setText(header.findViewById(R.id.tv_comments), getString(R.string.text_f_comments, map.get("count")));
			// The score is optional; an empty value leaves the rating bar as it is instead of
			// reaching Float.valueOf.
			if (!isEmpty(map.get("score"))) {
				((RatingBar) header.findViewById(R.id.rating)).setRating(Float.valueOf(map.get("score").toString()));
			}
			UltimateImageLoaderHelper.loadImage(map.get("shop_logo"), (ImageView) header.findViewById(R.id.iv_img), UltimateImageLoaderHelper.LoadType.HTTP);
		} else {
			// Rows keep the server keys id, name, breakfast and price, which convertItem and the
			// booking click read.
			insertAllData(JsonFormat.formatArray(result, new String[]{"id", "name", "breakfast", "price"}), true);
			// The refresh indicator ends only when the room list arrives.
			onRefreshComplete();
		}
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_hotel_room_item;
	}

	@Override
	protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		final Map<String, Object> room = (Map<String, Object>) item;
		holder.setText(R.id.tv_name, room.get("name"));
		// A breakfast value of "1" means breakfast is included; any other value shows that it is
		// not.
		holder.setText(R.id.tv_breakfast, "1".equals(room.get("breakfast").toString()) ? "含早" : "不含早");
		holder.setText(R.id.tv_price, "¥" + room.get("price"));
		holder.setOnClickListener(R.id.tv_book, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date fields are read at click time, so the order carries the latest chosen
				// stay. shopName is only set by the DETAIL reply, so an empty name is sent until
				// that reply arrives.
				replaceFragment(new HotelOrderFrag().setArgument(
						new String[]{"liveInDate", "leaveDate", "name", "sbreakfast", "roomId", "shopId", "shopName", "price"},
						new Object[]{liveInDate, leaveDate, room.get("name").toString(), room.get("breakfast").toString(),
								room.get("id").toString(), shopId, shopName == null ? "" : shopName, room.get("price").toString()}), true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_comments) {
			replaceFragment(new HotelCommentListFrag().setArgument(new String[]{"hotel_id"}, new Object[]{shopId}), true);
			return;
		}
		if (pwTime == null) {
			pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
			pwTime.setOnTimeSelectListener(this);
		}
		// The tag records which date field opened the popup, so onTimeSelect knows which date to
		// change.
		pwTime.setTag(v.getId());
		// The popup opens on that field's current date.
		pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date(v.getId() == R.id.tv_live_in_date ? liveInDate : leaveDate));
	}

	@Override
	public void onTimeSelect(Date date, Object tag, int flag) {
		long day = date.getTime();
		// Rejects any pick that falls more than 24 hours before the current moment.
		if (day < System.currentTimeMillis() - DAY) {
			toast("不能早于今天");
			return;
		}
		// A null tag falls through to the check-out branch.
		if (tag != null && (Integer) tag == R.id.tv_live_in_date) {
			liveInDate = day;
			// Moving check-in onto or past check-out pushes check-out one day past it. For
			// example, a stay of the 10th to the 11th with a new check-in on the 12th becomes the
			// 12th to the 13th.
			if (leaveDate <= liveInDate) {
				leaveDate = liveInDate + DAY;
			}
		} else if (day <= liveInDate) {
			// Check-out must come after check-in; picking the same day as check-in keeps the old
			// stay.
			toast("离店日期应晚于入住日期");
			return;
		} else {
			leaveDate = day;
		}
		showDates();
	}

	private void showDates() {
		setText(header.findViewById(R.id.tv_live_in_date), "入住 " + DateFormat.format(liveInDate, "MM月dd日"));
		setText(header.findViewById(R.id.tv_leave_date), "离店 " + DateFormat.format(leaveDate, "MM月dd日"));
		// Rounding turns a gap that is not an exact multiple of DAY, such as a 23-hour day, into
		// the nearest whole number of nights; the 10th to the 12th shows 2.
		setText(header.findViewById(R.id.tv_nights), "共" + Math.round((leaveDate - liveInDate) / (double) DAY) + "晚");
	}
}
