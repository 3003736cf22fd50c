/*
 * Shows a feed of posts in a recycler list, either everyone's or one user's when an s_user_id
 * argument is given, and lets the user like, comment on, reply to, delete and open each post. A
 * page is requested with openUrl or loadMore, and the default branch of onConnComplete turns the
 * response into maps keyed tweet, reply and top. It also keeps the last tweetid as the paging
 * cursor and hands the rows to convertItem for binding. Like, comment and delete actions post
 * requests tagged 2 or 4, and onConnComplete answers them by refreshing or removing the row. The
 * bottom input bar is opened by showInput, which sets the submit target, and is closed by
 * hideInput, which OnResize, dragging and refresh call.
 */
package com.solmeza.mfqq.neighbor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.ResizeLayout;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ActionPopupWindow;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.ObservableScrollState;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.neighbor.dynamic.ApplyDynamicFrag;
import com.solmeza.mfqq.neighbor.dynamic.DynamicDetailsFrag;
import com.solmeza.mfqq.neighbor.friends.ChatFriendInfoFrag;
import com.solmeza.mfqq.util.DianzanHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicFrag extends UltimateMaterialRecyclerFrag implements ResizeLayout.OnResizeListener, ActionPopupWindow.OnActionItemClickListener,IOSAlertDialog.OnIOSAlertClickListener,UltimateRecyclerView.OnLoadMoreListener,ObservableScrollViewCallbacks, OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {


    /**
     * No layout resource id is given here (0); the view tree is built in code by
     * setCustomContentView.
     */
    @Override
    public int setContentView() {
        return 0;
    }


    private String mDesignatedUserId;
    /**
     * Reads the s_user_id argument into mDesignatedUserId as a side effect, the only place that
     * field is assigned. The flexible bar is shown only when a non-empty id was passed, which is
     * also what openUrl and loadMore send as user_id.
     */
    @Override
    public boolean getFlexibleVisibility() {
        mDesignatedUserId = getArgument("s_user_id").get("s_user_id").toString();
        return !TextUtils.isEmpty(mDesignatedUserId);
    }

    /**
     * Stacks three children vertically: a 10dp grey strip, the recycler layout and the input bar.
     * It keeps references to the bar's EditText and submit TextView for showInput and hideInput.
     */
    @Override
    public View setCustomContentView() {
        LinearLayout lin = new LinearLayout(getActivity());
        lin.setOrientation(LinearLayout.VERTICAL);
        View linView = new View(getActivity());
        linView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(10f)));
        linView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        lin.addView(linView);
        View lv = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        // Height 0 with weight 1 lets the list take whatever space the strip and the input bar
        // leave, so the bar stays on screen below the list when it is made visible.
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        lin.addView(lv);
        linReview = (ResizeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.lay_input, null);
        lin.addView(linReview);
        etReview = (EditText) linReview.findViewById(R.id.et_review);
        tvSubmit = (TextView) linReview.findViewById(R.id.tv_submit);
        return lin;
    }

    /**
     * Only a feed for a designated user gets a click listener and a title, built as that user's
     * s_nickname followed by "的" and the dynamic label.
     */
    @Override
    public void initFlexibleBar() {
        if (!TextUtils.isEmpty(mDesignatedUserId)) {
            setOnFlexibleClickListener();
            setFlexTitle(UltimateUtils.getString(getArgument("s_nickname").get("s_nickname")) + "的" + getString(R.string.text_dynamic));
        }
    }

    @Override
    public void onRightClickListener() {

    }

    /**
     * Last bottom edge reported for the input bar by OnResize. It starts at, and is reset to,
     * mScreenHeight so that the first smaller reading (keyboard opening) does not count as growth.
     */
    private int bottom;
    private ResizeLayout linReview;
    private EditText etReview;
    private TextView tvSubmit;
    /**
     * Wires the list callbacks to this fragment, links etReview with tvSubmit, and listens to the
     * input bar's size changes. It also adds a floating button that opens the new-post screen and
     * replaces the list decoration with a 7.0 grey divider.
     */
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnLoadMoreListener(this);
        setOnItemClickListener(this);
        setOnRefreshListener(this);
        setScrollViewCallbacks(this);
        Relevance.relevanceView(etReview,tvSubmit);
        linReview.setOnResizeListener(this);
        getUltimateRecycler().setFloatingButtonRes(R.layout.lay_add_floating);
        getUltimateRecycler().getCustomFloatingActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 19 opens ApplyDynamicFrag; onActivityResult refreshes the feed on
                // return whatever the code or result.
                startActivityForResult(SocialActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", ApplyDynamicFrag.class}, 19);
            }
        });
        removeCurrentItemDecoration();
        addItemDecoration(new UltimateItemDecoration(getActivity(), 1, 7.0F, Color.parseColor("#f0f0f0")));
        // Seeds the resize baseline with the screen height; see OnResize for how it is compared.
        bottom = mScreenHeight;
        compatTextSize(etReview);
    }

    /**
     * First-page request: way "up" and no cursor. loadMore sends way "down" with nowTweetid to
     * fetch the next page.
     */
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/sns/tweetTwo/index", new RequestParams(new String[]{"sess_id","way","user_id"},
                new String[]{getSessId(),"up", mDesignatedUserId}), false);
    }


    /**
     * Builds the one action popup and makes this fragment its item listener; the per-row texts,
     * tag and position are filled in onPreparePopup each time it is shown.
     */
    @Override
    protected PopupWindow onCreatePopup(int id, Bundle args, Object tag) {
        ActionPopupWindow actionPopupWindow = new ActionPopupWindow(getActivity());
        actionPopupWindow.setOnActionItemClickListener(this);
        actionPopupWindow.build();
        return actionPopupWindow;
    }

    /**
     * The tag must be the Object[] built by the tv_ic_review click in convertItem: the row map,
     * the anchor view and the layout position as an Integer. Row 0 of the 2x2 action texts is the
     * like toggle and row 1 is comment; each row holds an icon string and a label.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPreparePopup(int id, PopupWindow popupWindow, Bundle args, Object tag) {
        Object[] objs = (Object[]) tag;
        Map<String,Object> map = (Map<String, Object>) objs[0];
        View v = (View) objs[1];
        String[][] actionTexts = new String[2][2];
        actionTexts[0][0] = getString(R.string.text_ic_praise_hollow);
        Map<String,Object> top = JsonFormat.formatJson(map.get("top"),new String[]{"number","is_top"});
        // Only the string "1" in is_top counts as already liked, which turns the first action's
        // label into cancel.
        if (top.containsKey("is_top") && top.get("is_top").equals("1")) actionTexts[0][1] = getString(android.R.string.cancel);
        else actionTexts[0][1] = getString(R.string.text_praise);
        actionTexts[1][0] = getString(R.string.text_ic_msg1);
        actionTexts[1][1] = getString(R.string.text_review);
        ActionPopupWindow actionPopupWindow = (ActionPopupWindow) popupWindow;
        actionPopupWindow.setActionText(actionTexts);
        actionPopupWindow.setTag(map);
        // The row position travels as the popup flag and comes back as the flag argument of
        // onActionItemClick.
        actionPopupWindow.setFlag((Integer) objs[2]);
        actionPopupWindow.show(v);
    }

    /**
     * A single delete-confirmation dialog; which post it deletes is set in onPrepareDialog from
     * the bundle built by the tv_delete click.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object o) {
        IOSAlertDialog alertDialog = new IOSAlertDialog(getActivity())
                .setTitle(getString(R.string.text_delete_this_dynamic)).setOnIOSAlertClickListener(this);
        return alertDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object o) {
        IOSAlertDialog alertDialog = (IOSAlertDialog) dialog;
        // The tweetId becomes the dialog tag and the row position its flag, and both are handed
        // back to onIOSClick.
        alertDialog.setTag(args.getString("tweetId")).setFlag(args.getInt("position"));
    }

    /**
     * Only the positive button acts. It posts deleteTweet with the tag as tweetid, tagged 4 and
     * carrying the position, so onConnComplete removes that row; any other button does nothing
     * here.
     */
    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        switch (v.getId()) {
            case R.id.tv_positive:
                openUrl(Cons.URL.BASE + "/sns/tweet/deleteTweet", new RequestParams(new String[]{"sess_id", "tweetid"},
                        new String[]{getSessId(), tag.toString()}),4, flag);
                break;
        }
    }

    /**
     * Closes the popup first, then reads the post id from the row's tweet JSON. Index 0 posts
     * unlike or like depending on is_top, and index 1 opens the input for a top-level comment
     * addressed to the post's author.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActionItemClick(ActionPopupWindow actionPopupWindow, int index, Object tag, int flag) {
        dismissPopup(0);
        Map<String,Object> map = (Map<String, Object>) tag;
        String tweetId = UltimateUtils.getString(JsonFormat.formatJson(map.get("tweet"),new String[]{"tweetid"}).get("tweetid"));
        switch (index) {
            case 0:
                Map<String,Object> top = JsonFormat.formatJson(map.get("top"),new String[]{"number","is_top"});
                if (top.containsKey("is_top") && top.get("is_top").equals("1")) {
                    openUrl(Cons.URL.BASE + "/sns/tweetTwo/deleteTop", new RequestParams(new String[]{"sess_id", "tweetid"},
                            new String[]{getSessId(), tweetId}), 2, flag);
                } else {
                    // Both like branches are tagged 2 and carry the row position as flag, so
                    // onConnComplete refreshes the list afterwards.
                    openUrl(Cons.URL.BASE + "/sns/tweetTwo/pointTop", new RequestParams(new String[]{"sess_id", "tweetid"},
                            new String[]{getSessId(), tweetId}), 2, flag);
                }
                break;
            case 1:
                // Type "one" marks a top-level comment, so reply id and refer id are empty and no
                // nickname is given, which gives the plain comment hint.
                showInput(null,"one", "", tweetId,JsonFormat.formatJson(map.get("tweet"),new String[]{"userid"}).get("userid").toString(),"", flag);
                break;
        }
    }

    /**
     * Requests the page after newTweetId, the tweetid of the last row of the previous response. If
     * no page has yet returned rows, the cursor is still null.
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        openUrl(Cons.URL.BASE + "/sns/tweetTwo/index", new RequestParams(new String[]{"sess_id", "way", "nowTweetid", "user_id"},
                new String[]{getSessId(), "down", newTweetId, mDesignatedUserId}), false);
    }



    /**
     * Responses tagged 2 (like, unlike, comment) are not read; the list is redrawn and refetched
     * with backgroundRefresh. Responses tagged 4 (delete) remove the row whose position came in
     * tag[0]. Every other response is a feed page.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        switch (which) {
            case 2:
                getAdapter().notifyDataSetChanged();
                backgroundRefresh();
                break;
            case 4:
                itemRemove((Integer)tag[0]);
                break;
            default:
                Log.d("DynamicFrag def res++++", result);
                List<Map<String,Object>> data = JsonFormat.formatArray(result, new String[]{"tweet", "reply", "top"});
                // The cursor only moves when the page has rows, so an empty page leaves it in
                // place and the next loadMore asks for the same point again.
                if (data.size() > 0) newTweetId = JsonFormat.formatJson(data.get(data.size() - 1).get("tweet"), new String[]{"tweetid"}).get("tweetid").toString();
                // A pull-to-refresh page ends the refresh and goes through the two-argument
                // insertAllData with true; a load-more page uses the one-argument form.
                if (isRefresh()) {
                    onRefreshComplete();
                    insertAllData(data, true);
                } else insertAllData(data);
                break;
        }
    }

    /**
     * Paging cursor: tweetid of the last row in the most recent non-empty page, sent as nowTweetid
     * by loadMore.
     */
    private String newTweetId;

    @Override
    public int getItemViewRes() {
        return R.layout.lay_dynamic_item;
    }

    /**
     * Any returning activity, from the new-post screen (19), the detail screen or a cancel,
     * triggers a background refresh of the feed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("DynamicFrag+++", "result");
        backgroundRefresh();
    }

    /**
     * Opens the bottom input bar for one comment target. Type "one" is a comment on the post and
     * type "two" is a reply to an existing comment. Each call replaces the submit listener, so
     * only the most recent target is sent; on submit it posts speakTweet tagged 2 with the row
     * position and then closes the bar.
     */
    private void showInput(String nickname, final String type, final String replyId, final String tweetId, final String userId, final String referId, final int position) {
        Log.d("DynamicFrag position", String.valueOf(position));
        InputHelper.showInputTextNull(etReview);
        // A null nickname gives the plain review hint; a nickname puts it into the reply-to hint
        // format.
        if (isEmpty(nickname)) etReview.setHint(getString(R.string.text_review));
        else etReview.setHint(getString(R.string.text_f_reply, isEmpty(nickname) ? "" : nickname));
        linReview.setVisibility(View.VISIBLE);
        // The host's bottom navigation is hidden while typing, only when the host is MainActivity;
        // hideInput shows it again.
        if (getActivity() instanceof MainActivity) ((MainActivity)getActivity()).setNavigationVisibility(View.GONE);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(Cons.URL.BASE + "/sns/tweetTwo/speakTweet", new RequestParams(new String[]{"sess_id",
                        "type", "replyid", "tweetid", "userid", "content", "referid"},
                        new String[]{getSessId(), type, replyId, tweetId, userId, etReview.getText().toString(),
                                referId}),2, position);
                hideInput();
            }
        });
    }

    /**
     * Acts only when the keyboard is active for etReview. It restores the navigation, hides the
     * bar, resets the resize baseline to the screen height and closes the keyboard, so repeated
     * calls are harmless.
     */
    @Override
    public void hideInput() {
        if (InputHelper.isActive(etReview)) {
            if (getActivity() instanceof MainActivity) ((MainActivity)getActivity()).setNavigationVisibility(View.VISIBLE);
            if (linReview != null) linReview.setVisibility(View.GONE);
            bottom = mScreenHeight;
            InputHelper.hideInput(etReview);
        }
    }

    /**
     * A bottom edge larger than the last one means the bar's layout grew, as when the soft
     * keyboard closes, so the input is dismissed. Example: with the keyboard open bottom is 1100;
     * when it closes b is 1920, 1100 < 1920, so hideInput runs and then bottom becomes 1920.
     */
    @Override
    public void OnResize(int l, int t, int r, int b) {
        if (bottom < b) hideInput();
        bottom = b;
    }

    /**
     * Closes any open input before reloading the first page.
     */
    @Override
    public void onRefresh() {
        hideInput();
        openUrl();
    }



    /**
     * Dragging the list closes the input bar; programmatic scrolls leave it open.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (dragging) hideInput();
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ObservableScrollState observableScrollState) {

    }

    /**
     * Binds one feed row from a map with tweet, reply and top JSON. It fills the author, time,
     * text and images, the like state, up to six comments and the action listeners. Every listener
     * and adapter is set again on each bind, because holders are reused for other rows.
     */
    @Override
    public void convertItem(final Object item, final UltimateRecycleHolder holder, final int position) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 130);
        final Map<String,Object> map = (Map<String, Object>) item;
        final Map<String,Object> tweet = JsonFormat.formatJson(map.get("tweet"),
                new String[]{"mobile","tweetid","content","referid","create_time","userid","deleted","nickname", "photo", "by_me"});
        //这里设置也个人详情进去
        holder.getView(R.id.iv_portrait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SocialActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class",
                        "s_mobile"}, new Object[]{"key_ultimate_frag_jump", ChatFriendInfoFrag.class,
                        tweet.get("mobile")}, false);
            }
        });
        final String tweetId = tweet.get("tweetid").toString();
        Map<String,Object> content = JsonFormat.formatJson(tweet.get("content"),new String[]{"text","images"});
        holder.setText(R.id.tv_nickname, tweet.get("nickname"));
        // create_time is in seconds and is multiplied by 1000 for the millisecond formatter; for
        // example 60 becomes 60000.
        holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(Long.valueOf(tweet.get("create_time").toString()) * 1000));
        holder.setImageViewByAddress(tweet.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);
        if (isEmpty(content.get("text"))) holder.setVisibility(R.id.tv_dynamic, View.GONE);
        else {
            holder.setVisibility(R.id.tv_dynamic, View.VISIBLE);
            holder.setText(R.id.tv_dynamic, content.get("text"));
        }
        // by_me "0" hides the delete label with INVISIBLE, which keeps its space; any other value
        // shows it with a click listener.
        if (tweet.get("by_me").equals("0")) holder.setVisibility(R.id.tv_delete, View.INVISIBLE);
        else {
            holder.setVisibility(R.id.tv_delete, View.VISIBLE);
            holder.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tweetId", tweetId);
                    // The position is read at click time with getLayoutPosition, so it matches the
                    // row's current place even after rows above were removed.
                    bundle.putInt("position", holder.getLayoutPosition());
                    showDialog(1, bundle, null);
                }
            });
        }
        // When the post has images, a grid shows them, and tapping one opens the full-screen
        // viewer with the whole list and the tapped index; without images the grid is hidden.
        if (!UltimateUtils.isEmpty(content.get("images"))) {
            ((GridView)holder.getView(R.id.gv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startActivity(DisplayImageActivity.class, new String[] {
                            "c_data", "s_data_type", "i_load_type", "i_position"},
                            new Object[] { ((DynamicImageAdapter)parent.getAdapter()).getDatum(), "data_list",
                                    UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position },
                            false);
                }
            });
            ((GridView)holder.getView(R.id.gv)).setAdapter(new DynamicImageAdapter(getActivity(),
                    JsonFormat.formatArray(content.get("images")), R.layout.lay_simple_imageview));
            holder.setVisibility(R.id.gv, View.VISIBLE);
        }
        else holder.setVisibility(R.id.gv, View.GONE);
        // The like count and colour come from the top JSON. A non-zero is_top draws the filled
        // icon in the highlight colour; a missing top shows "0" with the grey hollow icon.
        Map<String,Object> top = JsonFormat.formatJson(map.get("top"),new String[]{"number","is_top"});
        if (!UltimateUtils.isEmpty(top)) {
            holder.setText(R.id.tv_praise, top.get("number").toString());
            if (!UltimateUtils.isEmpty(top.get("is_top")) && Integer.valueOf(top.get("is_top").toString()) != 0) {
                holder.setTextColor(R.id.tv_praise, getResources().getColor(R.color.c_53ccde));
                ((ImageView) holder.getView(R.id.iv_praise)).setImageResource(R.drawable.zan1);
            }
            else {
                holder.setTextColor(R.id.tv_praise, getResources().getColor(R.color.c_999999));
                ((ImageView) holder.getView(R.id.iv_praise)).setImageResource(R.drawable.zan0);
            }
        } else {
            holder.setText(R.id.tv_praise, "0");
            holder.setTextColor(R.id.tv_praise, getResources().getColor(R.color.c_999999));
            ((ImageView) holder.getView(R.id.iv_praise)).setImageResource(R.drawable.zan0);
        }
        // The like toggle here tests the string "1" in is_top as onActionItemClick does. It plays
        // a shrink animation on the icon before posting, and uses the bind-time position rather
        // than the layout position.
        final Map<String,Object> mytop = top;
        holder.getView(R.id.iv_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mytop.containsKey("is_top") && mytop.get("is_top").equals("1")) {
                    Log.d("DynamicFrag++++", "delete");
                    DianzanHelp.getDianzanHelp().setImageRes(getActivity(), (ImageView) holder.getView(R.id.iv_praise));
                    DianzanHelp.getDianzanHelp().setAnimator(0.7f);
                    openUrl(Cons.URL.BASE + "/sns/tweetTwo/deleteTop", new RequestParams(new String[]{"sess_id", "tweetid"},
                            new String[]{getSessId(), tweetId}), 2, position);
                } else {
                    Log.d("DynamicFrag++++", "point");
                    DianzanHelp.getDianzanHelp().setImageRes(getActivity(), (ImageView) holder.getView(R.id.iv_praise));
                    DianzanHelp.getDianzanHelp().big2small(0.7f);
                    openUrl(Cons.URL.BASE + "/sns/tweetTwo/pointTop", new RequestParams(new String[]{"sess_id", "tweetid"},
                            new String[]{getSessId(), tweetId}), 2, position);
                }
            }
        });
        // Comments come from reply.items. The count label shows the full list size, while the
        // comment list shows at most six of them.
        List<Map<String,Object>> reviewList = JsonFormat.formatArray(JsonFormat.formatJson(map.get("reply"),
                new String[]{"items"}).get("items"), new String[]{"replyid", "create_time", "userid", "content", "referid", "reply_nickname", "reply_photo", "to_nickname", "to_photo"});
        holder.setText(R.id.tv_comment, Integer.valueOf(reviewList.size()));
        // Tapping the comment count opens the input for a top-level comment on this post.
        holder.getView(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput(null,"one", "", tweetId,tweet.get("userid").toString(),"",position);
            }
        });
        // The like and comment section shows when the like count is above zero or there are
        // comments; the v_temp separator shows only when both are present.
        if ((!UltimateUtils.isEmpty(map.get("top")) && Integer.valueOf(top.get("number").toString()) > 0) ||
                (!UltimateUtils.isCollectionEmpty(reviewList))) {
            holder.setVisibility(R.id.lin_dynamic, View.VISIBLE);
            Compatible.compatSize(holder.getView(R.id.iv_img), 36, 22);
            if (!UltimateUtils.isEmpty(map.get("top")) && Integer.valueOf(top.get("number").toString()) > 0 &&
                    !UltimateUtils.isCollectionEmpty(reviewList))
            holder.setVisibility(R.id.v_temp, View.VISIBLE);
            else holder.setVisibility(R.id.v_temp, View.GONE);
            // Each comment map gets the post id and row position added, so the comment adapter's
            // click handler can build a reply without access to this row.
            for(Map<String,Object> reviewItem : reviewList) {
                reviewItem.put("tweetId", tweetId);
                reviewItem.put("position", holder.getLayoutPosition());
            }
            ((ListView)holder.getView(R.id.lv)).setAdapter(new DynamicCommentAdapter(getActivity(),
                    reviewList, R.layout.lay_dynamic_comment_item));
            // The "feel great" line shows the like count, and its icon is filled and highlighted
            // when is_top is "1".
            if (!UltimateUtils.isEmpty(map.get("top")) && Integer.valueOf(top.get("number").toString()) > 0) {
                holder.setVisibility(R.id.lin_praise, View.VISIBLE);
                Object number = top.get("number");
                holder.setText(R.id.tv_praise_count, getString(R.string.text_f_feel_great, number));
                if (top.get("is_top").equals("1")) {
                    holder.setText(R.id.tv_ic_praise, getString(R.string.text_ic_praise));
                    holder.setTextColor(R.id.tv_ic_praise, getResources().getColor(R.color.c_53ccde));
                }
                else {
                    holder.setText(R.id.tv_ic_praise, getString(R.string.text_ic_praise_hollow));
                    holder.setTextColor(R.id.tv_ic_praise, getResources().getColor(R.color.c_999999));
                }
            }
            else holder.setVisibility(R.id.lin_praise, View.GONE);
        }
        else {
            ((ListView)holder.getView(R.id.lv)).setAdapter(new DynamicCommentAdapter(getActivity(),
                    new ArrayList<Map<String,Object>>(), R.layout.lay_dynamic_comment_item));
            holder.setVisibility(R.id.lin_dynamic, View.GONE);
        }
        // The review icon opens the action popup anchored to it, with the row map and its current
        // layout position.
        holder.getView(R.id.tv_ic_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(0, null, new Object[]{map, v, holder.getLayoutPosition()});
            }
        });
    }

    /**
     * Closes the input, then opens the post's detail screen with its tweetid and list position as
     * strings, so that onActivityResult refreshes the feed on return.
     */
    @Override
    public void onRecycleItemClickListener(final Object item, View view, int position, long id, int viewType) {
        hideInput();
        Class<SocialActivity> activityClass = SocialActivity.class;
        Map<String,Object> map = (Map<String, Object>) item;
        startActivityForResult(activityClass, new String[]{"what_ultimate_key", "ultimate_jump_class",
                "s_id", "s_position"}, new Object[]{"key_ultimate_frag_jump", DynamicDetailsFrag.class,
                UltimateUtils.getString(JsonFormat.formatJson(map.get("tweet"),
                        new String[]{"tweetid"}).get("tweetid")), String.valueOf(position)}, DynamicDetailsFrag.REQUEST_CODE);
    }

    /**
     * A divider decoration that reserves dividerWith pixels after each item, along the layout's
     * direction. In a grid it also reserves them before every cell except the first span; it
     * paints only the bottom divider, inset 70dp from the left.
     */
    class MyItemDecoration extends RecyclerView.ItemDecoration {
        private RecyclerView.LayoutManager layoutManager;
        private Paint paint;
        /**
         * Divider thickness in pixels, used for both the offsets and the painted rectangle.
         */
        private int dividerWith = 3;

        public MyItemDecoration() {
            initPaint();
            paint.setColor(Color.parseColor("#f0f0f0"));
        }

        /**
         * Creates the paint lazily, so setDividerColor works whether or not the constructor has
         * already made it.
         */
        private void initPaint() {
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
            }
        }

        public MyItemDecoration setDividerWith(int dividerWith) {
            this.dividerWith = dividerWith;
            return this;
        }

        public MyItemDecoration setDividerColor(int color) {
            initPaint();
            paint.setColor(color);
            return this;
        }

        /**
         * Caches the layout manager on the first call. A vertical layout gets a bottom gap and a
         * horizontal one a right gap. Since GridLayoutManager is a LinearLayoutManager, grids pass
         * the outer check; their cells with span index above 0 also get a left gap (vertical) or a
         * top gap (horizontal) between columns or rows.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (layoutManager == null) layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                if (orientation == LinearLayoutManager.VERTICAL) outRect.bottom = dividerWith;
                else if (orientation == LinearLayoutManager.HORIZONTAL) outRect.right = dividerWith;
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    if (orientation == LinearLayoutManager.VERTICAL && lp != null && lp.getSpanIndex() > 0) {
                        outRect.left = dividerWith;
                    } else if (orientation == LinearLayoutManager.HORIZONTAL && lp != null && lp.getSpanIndex() > 0) {
                        outRect.top = dividerWith;
                    }
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // Half the thickness rounded up, for example 3 gives ceil(1.5) = 2, and it widens the
            // bottom rectangle on the right.
            int offSet = (int) Math.ceil(dividerWith * 1.0f / 2.0f);
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left1 = child.getRight() + params.rightMargin;
                int right1 = left1 + dividerWith;
                int top1 = child.getTop() - offSet - params.topMargin;
                int bottom1 = child.getBottom() + offSet + params.bottomMargin;
                // bottom divider, indented from the left by 70dp
                int left2 = child.getLeft() - offSet - params.leftMargin + (int) ScreenInfo.dip2Px(70f);
                int right2 = child.getRight() + offSet + params.rightMargin;
                // The rectangle starts at the child's bottom margin edge and is dividerWith tall,
                // which fills exactly the bottom gap set in getItemOffsets.
                int top2 = child.getBottom() + params.bottomMargin;
                int bottom2 = top2 + dividerWith;
                c.drawRect(left2, top2, right2, bottom2, paint);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }
    }

    /**
     * Sizes each image by how many the post has. Several images get fixed squares of 270 times
     * mScreenScale pixels (135 px at a scale of 0.5). A single image wraps its content with
     * adjusted bounds, but is at least 200 scaled pixels high and 100 wide.
     */
    private class DynamicImageAdapter extends CommonAdapter {
        public DynamicImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(final Object item, Holder holder, int position) {
            ImageView view = (ImageView) holder.getContentView();
            if (getCount() > 1) {
                view.setAdjustViewBounds(false);
                view.setLayoutParams(new AbsListView.LayoutParams((int) (270 * mScreenScale), (int) (270 * mScreenScale)));
            }
            else {
                view.setAdjustViewBounds(true);
                view.setMinimumHeight((int)(200 * mScreenScale));
                view.setMinimumWidth((int)(100 * mScreenScale));
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT
                        , AbsListView.LayoutParams.WRAP_CONTENT));
            }
            holder.setImageViewByAddress(item, view, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    /**
     * Shows a post's comments as coloured one-line texts, capped by getCount at six rows.
     */
    private class DynamicCommentAdapter extends CommonAdapter {
        public DynamicCommentAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public int getCount() {
            // Caps the rows shown: 9 comments give 6 rows, 4 comments give 4.
            return getDatum().size() <= 6 ? getDatum().size() : 6;
        }

        /**
         * Builds "nickname: content", or with a referid "nickname", a space, the reply label,
         * "target: content", then colours the commenter's and the target's names.
         */
        @Override
        public void convert(final Object item, Holder holder, final int position) {
            final Map<String,Object> map = (Map<String, Object>) item;
            StringBuffer sb = new StringBuffer();
            String nickname = UltimateUtils.isEmpty(map.get("reply_nickname")) ? "" : map.get("reply_nickname").toString();
            final String replyNickname = nickname;
            String content = ": " + map.get("content").toString();
            sb.append(nickname);
            // With no referid the text is just "nickname: content".
            boolean noReferId = UltimateUtils.isEmpty(map.get("referid"));
            String beNickname = null;
            if (!noReferId) {
                sb.append(" ").append(getString(R.string.text_reply));
                beNickname = UltimateUtils.isEmpty(map.get("to_nickname")) ? "" : map.get("to_nickname").toString();
                sb.append(beNickname);
            }
            sb.append(content);
            SpannableStringBuilder ss = new SpannableStringBuilder(sb);
            int color = getResources().getColor(R.color.c_53ccde);
            // The commenter's nickname always starts at index 0, so its span runs from 0 to its
            // length; an empty nickname gives an empty span.
            ss.setSpan(new ForegroundColorSpan(color), 0, nickname.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (!noReferId) {
                // The target nickname sits just before the content in the built text.
                int index = sb.length() - content.length() - beNickname.length();
                ss.setSpan(new ForegroundColorSpan(color), index, beNickname.length() + index,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView)holder.getContentView()).setText(ss);
            // Tapping a comment opens the input as a type "two" reply to that comment. It uses the
            // tweetId and position that convertItem added to the map, and the hint names the
            // commenter.
            holder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInput(replyNickname,"two", map.get("replyid").toString(), map.get("tweetId").toString(),
                            map.get("userid").toString(), map.get("referid").toString(), (Integer) map.get("position"));
                }
            });
        }
    }


}
