/*
 * Shows forums in a sticky-header list with two sections, built from one response: joined forums
 * tagged attention 1 and recommended ones tagged attention 0. genHeaderId uses attention as the
 * section id, and convertHeaderItem shows each row's headerName. Recommended rows get a follow
 * button that posts with request id 1, and onConnComplete then reloads the list. Tapping a row
 * opens the forum info screen through SocialActivity with the row's fields, and returning from it
 * reloads.
 */
package com.solmeza.mfqq.neighbor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateStickyHeaderListFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.neighbor.postbar.PostBarInfoFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class PostBarFrag extends UltimateStickyHeaderListFrag implements AdapterView.OnItemClickListener,
		OnRefreshListener {

	/*==========================================
	*  公共重载方法区域
	*==========================================*/

	@Override
	public void buildEmptyView() {
		setEmptyView(R.layout.lay_simple_compat_textview);
		TextView emptyView = (TextView) getEmptyView().findViewById(android.R.id.text1);
		emptyView.setText("暂无信息");
	}

    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_post_bar_header1;
    }

    @Override
	public boolean getFlexibleVisibility() {
		// The title bar is never shown, so initFlexibleBar is left empty.
		return false;
	}

	@Override
	public void openUrl() {
		// No numeric id is passed here, so the reply reaches the default branch of onConnComplete
		// and is parsed as the forum list.
		openUrl(Cons.URL.BASE + "/sns/forum/getForum",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
	}

	@Override
	public void initFlexibleBar() {

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setOnItemClickListener(this);
		setOnRefreshListener(this);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		// Id 1 is the follow request from convertItem; any other id is treated as the list reply.
		switch (which){
			case 1:
				//关注贴吧成功
				openUrl();
				break;
			default:
				Log.d("PostBarFrag","++++" + result);
				onRefreshComplete();
				// The reply holds two arrays, my_forum and recommend_forum, parsed below with the
				// same field set.
				Map<String, Object> map = JsonFormat.formatJson(result, new String[]{
						"my_forum", "recommend_forum"});
				// Joined rows are added before recommended ones, so their section comes first; a
				// null or empty array adds nothing.
				List data = new ArrayList();

				List<Map<String, Object>> myForum = JsonFormat.formatArray(map.get("my_forum"), new String[]{
						"forumid", "title", "create_time", "total_number", "today_number", "add_number", "image","introduction"});
				if (!UltimateUtils.isCollectionEmpty(myForum)) {
					for (Map<String, Object> myFItem : myForum) {
						// headerName gives the section title, and attention drives both the header
						// id and the row style in convertItem.
						myFItem.put("headerName", getString(R.string.text_f_join));
						myFItem.put("attention", 1);
						data.add(myFItem);
					}
				}

				List<Map<String, Object>> recommendForum = JsonFormat.formatArray(map.get("recommend_forum"),
						new String[]{
								"forumid", "title", "create_time", "total_number", "today_number", "add_number", "image","introduction"
						}
				);
				if (!UltimateUtils.isCollectionEmpty(recommendForum)) {
					for (Map<String, Object> recommendItem : recommendForum) {
						recommendItem.put("headerName", getString(R.string.text_recommend_post_bar));
						recommendItem.put("attention", 0);
						data.add(recommendItem);
					}
				}

				insertAllData(data, true);


				break;
		}
	}

	@Override
	public boolean isShowProgress(int which) {
		return (which == 1) || super.isShowProgress(which);
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_post_bar_child;
	}

	/*==========================================
	*  处理点击事件
	*==========================================*/

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads whatever the result code.
		if (requestCode == PostBarInfoFrag.REQUEST_CODE) {
            // PostBarInfoFrag.REQUEST_CODE is the code onItemClick passes when opening the info
            // screen.
            openUrl();
		}

	}

	@Override
	protected long genHeaderId(Object data, int position) {
		// Turns attention into the section id, e.g. a joined row with attention 1 gets header id 1
		// and shares the joined header.
		return Integer.valueOf(((Map<String, Object>) data).get("attention").toString());
	}

	@Override
	protected void convertItem(Object item, Holder holder, int position) {
        Log.d("PostBarFrag","++++convertItem" + item.toString());
		final Map<String, Object> map = (Map<String, Object>) item;
		// The cast unboxes the Integer stored by onConnComplete; 1 gives the compact joined style,
		// 0 the larger recommended style with a follow button.
		if((int)map.get("attention") == 1){
			((ImageView)holder.getView(R.id.iv_post)).setLayoutParams(new LinearLayout.LayoutParams((int) ScreenInfo.dip2Px(71.7f), (int) ScreenInfo.dip2Px(47.8f)));
			((TextView)holder.getView(R.id.tv_post_name)).setTextSize(13.7f);
			((TextView)holder.getView(R.id.tv_member)).setTextColor(Color.parseColor("#ffffff"));
			((TextView)holder.getView(R.id.tv_topic)).setTextColor(Color.parseColor("#ffffff"));
			((TextView)holder.getView(R.id.tv_member)).setBackgroundResource(R.drawable.bg_corner_4_red);
			((TextView)holder.getView(R.id.tv_topic)).setBackgroundResource(R.drawable.bg_corner_4_blue);
			holder.setVisibility(R.id.tv_content,View.GONE);
			// INVISIBLE rather than GONE keeps the follow button's space, so joined rows keep the
			// same layout width.
			holder.setVisibility(R.id.tv_attention,View.INVISIBLE);
		}else{
			((ImageView)holder.getView(R.id.iv_post)).setLayoutParams(new LinearLayout.LayoutParams((int) ScreenInfo.dip2Px(86.0f), (int) ScreenInfo.dip2Px(57.4f)));
			((TextView)holder.getView(R.id.tv_post_name)).setTextSize(16.3f);
			((TextView)holder.getView(R.id.tv_member)).setTextColor(Color.parseColor("#b3b3b3"));
			((TextView)holder.getView(R.id.tv_topic)).setTextColor(Color.parseColor("#b3b3b3"));
			((TextView)holder.getView(R.id.tv_member)).setBackgroundResource(R.color.cpb_touming);
			((TextView)holder.getView(R.id.tv_topic)).setBackgroundResource(R.color.cpb_touming);
			// Both branches set every style property, because a reused holder could otherwise keep
			// the other section's look.
			holder.setVisibility(R.id.tv_content,View.VISIBLE);
			holder.setVisibility(R.id.tv_attention,View.VISIBLE);
			holder.getView(R.id.tv_attention).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request id 1 makes onConnComplete reload the list, which moves the followed
					// forum into the joined section.
					openUrl(Cons.URL.BASE + "/sns/forum/addForum",
							new RequestParams(new String[]{"sess_id", "forumid"},
									new String[]{getSessId(), map.get("forumid").toString()}),
							1);
				}
			});
		}
		holder.setText(R.id.tv_post_name, map.get("title"));
		holder.setText(R.id.tv_member, getString(R.string.text_f_member_num, map.get("add_number")));
		holder.setText(R.id.tv_topic, getString(R.string.text_f_topic, map.get("today_number")));
		// A null value, the literal string "null" or an empty string hides the description, even
		// for recommended rows where it was just made visible.
		if(map.get("introduction") != null && !"null".equals(map.get("introduction")) && !"".equals(map.get("introduction"))){
			holder.setText(R.id.tv_content, map.get("introduction"));
		}else{
			holder.setVisibility(R.id.tv_content,View.GONE);
		}

		holder.setImageViewByAddress(map.get("image"), R.id.iv_post, UltimateImageLoaderHelper.LoadType.HTTP,
				UltimateImageLoaderHelper.THUMBNAIL.T_300);
	}

	@Override
	protected void convertHeaderItem(Object data, Holder holder, int position) {
		holder.setText(R.id.tv_post_status, ((Map<String, Object>) data).get("headerName"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter returns the row map built in onConnComplete; each field is passed as a
		// string extra, and attention tells the info screen whether the forum is joined.
		Map<String, Object> child = (Map<String, Object>) parent.getItemAtPosition(position);
		((UltimateFragment) getParentFragment()).startActivityForResult(SocialActivity.class, new String[]{
						"what_ultimate_key",
						"ultimate_jump_class",
						"s_id",
						"s_name",
						"s_attention",
						"s_total_number",
						"s_today_number",
						"s_image",
						"s_content"},
				new Object[]{
						"key_ultimate_frag_jump",
						PostBarInfoFrag.class,
						child.get("forumid").toString(),
						child.get("title").toString(),
						child.get("attention").toString(),
						child.get("add_number").toString(),
						child.get("today_number").toString(),
						child.get("image").toString(),
                        child.get("introduction").toString()},
				PostBarInfoFrag.REQUEST_CODE);
	}

	/*==========================================
	 *  事件处理回调区域
	 *==========================================*/

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the whole list through the default branch of onConnComplete.
		openUrl();
	}

}//end of class
