/*
 * Lists the groups the user created or joined, in two headed sections. Each reply is split by
 * comparing each group's owner with the stored user id; each group is tagged with a section id and
 * title, then handed to the adapter with a map of header positions. Pull to refresh repeats the
 * request, and a tap opens the group chat.
 */
package com.solmeza.mfqq.neighbor.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialHeaderRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.hx.activity.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的群组，分"我创建的群"和"我加入的群"两段；点击进入群聊。
 * 每行是一个Map，"pId"为分段id、"pName"为分段标题（搜索页沿用同样的分段列表）。
 */
public class ChatGroupListFrag extends UltimateMaterialHeaderRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
	/**
	 * Taken from getAdapter in initEvent; onConnComplete fills it.
	 */
	protected UltimateRecycleAdapter adapter;
	protected UltimateMaterialRecyclerView lv;

	@Override
	public void initView() {
		super.initView();
		lv = getUltimateRecycler();
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		adapter = getAdapter();
		setOnRefreshListener(this);
		setOnItemClickListener(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public UltimateRecycleAdapter<Map<String, Object>> getAdapter() {
		// Only narrows the generic type of the parent's adapter.
		return super.getAdapter();
	}

	@Override
	public void initFlexibleBar() {
		setFlexTitle("我的群组");
		setOnFlexibleClickListener();
	}

	@Override
	public void buildEmptyView() {
		setEmptyView(R.layout.lay_simple_compat_textview);
		((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无群组");
	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/myJoingroups", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
	}

	@Override
	public void onRefresh() {
		// A refresh requests the whole list again, and the reply is handled like the first load.
		openUrl();
	}

	@Override
	public void onConnComplete(String result, int which, Object... tag) {
		onRefreshComplete();
		// String.valueOf makes a missing id the text "null", which no real owner id matches.
		String userId = String.valueOf(getPreference("app_info", new String[]{"s_userid"}).get("s_userid"));
		List<Map<String, Object>> mine = new ArrayList<>(), joined = new ArrayList<>();
		for (Map<String, Object> group : JsonFormat.formatArray(result, new String[]{"groupid", "groupname", "owner", "photo", "desc"})) {
			// owner must be present, because toString() is called on it.
			boolean isMine = userId.equals(group.get("owner").toString());
			// pId 1 and 2 are the section ids that convertHeaderItemId returns.
			group.put("pId", isMine ? 1 : 2);
			group.put("pName", isMine ? "我创建的群" : "我加入的群");
			(isMine ? mine : joined).add(group);
		}
		// Created groups come first, then joined ones.
		List<Map<String, Object>> data = new ArrayList<>(mine);
		Map<Integer, Object> header = new HashMap<>();
		// Header keys are the position of each section's first row. With 2 created and 3 joined
		// groups the map is {0: created[0], 2: joined[0]}; with no created groups it is {0:
		// joined[0]}.
		if (!mine.isEmpty()) {
			header.put(0, mine.get(0));
		}
		if (!joined.isEmpty()) {
			header.put(data.size(), joined.get(0));
		}
		data.addAll(joined);
		adapter.insertAll(data, header, true);
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_new_friends_item;
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		Map<String, Object> map = (Map<String, Object>) item;
		holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
		holder.setText(R.id.tv_nickname, map.get("groupname"));
		holder.setText(R.id.tv_msg, map.get("desc"));
		holder.setVisibility(R.id.tv_status, View.GONE);
	}

	@Override
	public int getHeaderItemViewRes() {
		return R.layout.lay_post_bar_header;
	}

	@Override
	public long convertHeaderItemId(int position, Object item) {
		// Rows of the same section return the same id, which groups them under one header.
		return (Integer) ((Map<String, Object>) item).get("pId");
	}

	@Override
	public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
		holder.setText(R.id.tv_post_status, ((Map<String, Object>) item).get("pName"));
	}

	@Override
	public void onRecycleItemClickListener(Object item, View view, int position, long id, int viewType) {
		Map<String, Object> map = (Map<String, Object>) item;
		// The group id is the chat receiver, and the chat type is group.
		startActivity(ChatActivity.class, new String[]{ChatActivity.TITLE, ChatActivity.CHAT_TYPE, ChatActivity.RECEIVER, ChatActivity.RECEIVER_PHOTO},
				new Object[]{map.get("groupname"), ChatActivity.CHATTYPE_GROUP, map.get("groupid"), map.get("photo")}, false);
	}
}
