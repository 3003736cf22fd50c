/*
 * Lets the user pick a destination stop. openUrl and onRefresh send the same station query, and
 * onConnComplete splits the reply into recently used stops, shown in a grid, and the full station
 * list, shown in a ListView; both sit in one header view. Tapping either one stores the stop name
 * and returns it to the caller through onRightClickListener. The search button posts eChanged on
 * the main looper, which rebuilds maps in place from the shortName and stopName snapshots that
 * addListData takes for each response.
 */
package com.solmeza.mfqq.service.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.gridview.UnSlipGridView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DestinationFrag extends UltimateRecyclerFrag implements OnRefreshListener, View.OnClickListener {
	private UnSlipGridView gv;
	private ListView lv;
	private EditText etFind;
	private TextView tvCancel;
	private LinearLayout llVsibility;
	private TextView tvFind;
	private LinearLayout llC;
	private LinearLayout llQ;
	private LinearLayout llZ;
	private LinearLayout llQby;
	private DestinationAdaper adapter;
	private List<Map<String, Object>> maps;
	private View tvFnd;
	/**
	 * shortName and stopName are parallel lists: index i of each comes from the same station
	 * entry, so getmDataSub can test both names with one index.
	 */
	ArrayList<String> shortName = new ArrayList<>();
	ArrayList<String> stopName = new ArrayList<>();
	/**
	 * Holds the last chosen stop name; it stays null until a grid or list item is tapped, so a bar
	 * right-click before that returns the extra as null.
	 */
	private String stopNames;

	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
		setFlexTitle("目的地");
	}

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		// The reply is read as a JSON object with "station" and "lately" arrays, and each array is
		// parsed into maps keyed by the listed field names.
		Map<String, Object> json = JsonFormat.formatJson(result, new String[]{"station", "lately"});
		final List<Map<String, Object>> lately = JsonFormat.formatArray(json.get("lately"), new String[]{"user_id", "StopName", "add_time"});
		gv.setAdapter(new DestinationGvAdapter(getActivity(), lately, R.layout.item_slip_grid));
		maps = JsonFormat.formatArray(json.get("station"), new String[]{"carrystaid", "carrystaname", "stopname", "shortname", "enname", "regionname"});
		// The llZ section is visible only when the station list has at least one entry.
		if (maps.size() > 0) {
			llZ.setVisibility(View.VISIBLE);
		} else {
			llZ.setVisibility(View.GONE);
		}
		// The snapshot is taken before the adapter is built, because eChanged later clears maps,
		// which is the adapter's own list, and refills it from these snapshots.
		addListData();
		adapter = new DestinationAdaper(getActivity(), maps, R.layout.item_qby_t);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// lately is captured as final, so a grid position indexes the same list the grid
				// adapter shows.
				addStopName(lately.get(position).get("StopName").toString());
			}
		});
		Log.d("spf", lately.toString());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// maps is read at click time, so after a search the position indexes the filtered
				// rows; getmDataSub gives those rows a "stopname" key.
				addStopName(maps.get(position).get("stopname").toString());
			}
		});

		super.onConnComplete(result, flag, tag);
	}

	private void addStopName(String name) {
		// Storing the name and then calling the right-click handler makes a tap act the same as
		// pressing the bar's confirm button.
		stopNames = name;
		onRightClickListener();
	}

	@Override
	public void onRightClickListener() {
		Intent intent = new Intent();
		// The caller must read the result under exactly this key.
		intent.putExtra("stopNme", stopNames);
		setResult(Activity.RESULT_OK, intent);
		Log.d("spf", String.valueOf(stopNames));
		super.onRightClickListener();
	}

	private void addListData() {
		// Both lists are cleared first, so a refresh replaces the snapshot instead of appending to
		// it.
		shortName.clear();
		stopName.clear();
		for (int i = 0; i < maps.size(); i++) {
			shortName.add(maps.get(i).get("shortname").toString());
			stopName.add(maps.get(i).get("stopname").toString());
		}
	}

	@Override
	public void onConnError(String result, int flag, Object... tag) {
		Log.d("spf", result);
		super.onConnError(result, flag, tag);
	}

	@Override
	protected void initView() {
		super.initView();
		// All of the search UI lives in this header. getItemViewRes returns 0, convertItem is
		// empty, and this class never inserts recycler rows.
		View head = LayoutInflater.from(getActivity()).inflate(R.layout.lay_destination_head, null);
		addHeaderView(head);
		// tvFnd and tvFind are looked up by the same id, so both refer to one view.
		tvFnd = head.findViewById(R.id.tv_qby_find);
		gv = (UnSlipGridView) head.findViewById(R.id.gv_qby);
		lv = (ListView) head.findViewById(R.id.lv_qby);
		etFind = (EditText) head.findViewById(R.id.et_qby);
		llVsibility = (LinearLayout) head.findViewById(R.id.ll_qby_visibility);
		tvFind = (TextView) head.findViewById(R.id.tv_qby_find);
		tvCancel = (TextView) head.findViewById(R.id.tv_qby_cancel);
		llC = (LinearLayout) head.findViewById(R.id.ll_qby_c);
		llQby = (LinearLayout) head.findViewById(R.id.ll_qby);
		llQby.setVisibility(View.VISIBLE);
		tvFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a non-empty query runs a search. Clearing the text does not restore the
				// full list; maps is refilled only when a new response arrives.
				if (!etFind.getText().toString().equals("")) {
					handler.post(eChanged);
				}
			}
		});
		llQ = (LinearLayout) head.findViewById(R.id.ll_qby_visibility_q);
		llZ = (LinearLayout) head.findViewById(R.id.ll_qby_visibility_z);
		llC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// maps is filled only in onConnComplete, so during initView it is normally null and llZ
		// starts hidden until data arrives.
		if (maps == null) {
			llZ.setVisibility(View.GONE);
		}
		etFind.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,
			                              int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

			public void afterTextChanged(Editable s) {
				// Typing one character hides llVsibility, and deleting back to empty shows it
				// again.
				if (s.length() == 0) {
					llVsibility.setVisibility(View.VISIBLE);
				} else {
					llVsibility.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		removeCurrentItemDecoration();
		setOnRefreshListener(this);
		setListBackgroundColor(getColor(R.color.c_f0f0f0));
	}

	@Override
	public int getItemViewRes() {
		return 0;
	}

	@Override
	protected void convertItem(Object o, UltimateRecycleHolder holder, int position) {

	}

	@Override
	public void openUrl() {
		super.openUrl();
		// The session id is sent with empty station id, station name and stop name, under flag 1.
		openUrl(Cons.URL.BASE + "/service/station2/QueryTargetStation", new RequestParams(new String[]{"sess_id", "CarryStaId", "CarryStaName", "StopName"}, new String[]{getSessId(), "", "", ""}), 1);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh sends the same request as openUrl, so onConnComplete rebuilds both
		// adapters and the snapshots.
		openUrl(Cons.URL.BASE + "/service/station2/QueryTargetStation", new RequestParams(new String[]{"sess_id", "CarryStaId", "CarryStaName", "StopName"}, new String[]{getSessId(), "", "", ""}), 1);

	}

	class DestinationGvAdapter extends CommonAdapter {
		public DestinationGvAdapter(Context context, List datum, int resItemID) {
			super(context, datum, resItemID);
		}

		@Override
		protected void convert(Object data, Holder holder, int position) {
			holder.setText(R.id.tv_name, ((Map) data).get("StopName"));
		}
	}

	@Override
	public void onClick(View v) {

	}

	class DestinationAdaper extends CommonAdapter {
		public DestinationAdaper(Context context, List datum, int resItemID) {
			super(context, datum, resItemID);
		}

		@Override
		protected void convert(Object data, Holder holder, int position) {
			holder.setText(R.id.tv_qby_name, ((Map) data).get("stopname"));
		}
	}

	/**
	 * The handler is bound to the main looper, so eChanged updates the adapter on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	Runnable eChanged = new Runnable() {
		@Override
		public void run() {
			// This guards against a search before the first response, while maps and adapter are
			// still null.
			if (maps == null || adapter == null) {
				return;
			}
			String data = etFind.getText().toString();
			// Clearing and refilling the adapter's backing list in place lets notifyDataSetChanged
			// show the filtered rows without creating a new adapter.
			maps.clear();
			getmDataSub(maps, data);
			adapter.notifyDataSetChanged();
		}
	};

	private void getmDataSub(List<Map<String, Object>> mDataSubs, String data) {
		int length = stopName.size();
		for (int i = 0; i < length; i++) {
			// This is a case-sensitive substring test on either name. For example, with shortName
			// "xz" and stopName "North", the query "x" matches through shortName.
			if (shortName.get(i).contains(data) || stopName.get(i).contains(data)) {
				Map<String, Object> item = new HashMap<>();
				item.put("stopname", stopName.get(i));
				// A filtered row keeps only the stop name, plus the short name under "carryStaId";
				// all other station fields are dropped.
				item.put("carryStaId", shortName.get(i));
				mDataSubs.add(item);
				Log.d("stopnamestopname1", stopName.get(i));
			}
		}
	}

	public List<Map<String, Object>> getSearch(String name) {
		List<Map<String, Object>> l = new ArrayList<>();
		// The name is compiled as a regular expression and must match the whole stopname, because
		// matches() is used rather than find(). So "Nor" does not match "North", and regex
		// characters in name are interpreted.
		Pattern p = Pattern.compile(name);
		Matcher m;
		int lenth = maps.size();
		for (int i = 0; i < lenth; i++) {
			m = p.matcher((CharSequence) maps.get(i).get("stopname"));
			if (m.matches()) {
				l.add(maps.get(i));
			}
		}
		return l;
	}


}
