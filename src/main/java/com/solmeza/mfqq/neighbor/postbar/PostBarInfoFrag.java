/*
 * Shows one forum (circle) as a pull-to-refresh, load-more post list, topped by a header with a
 * blurred cover image, follow button, member and topic counts, and description filled from the
 * fragment's arguments. Every network reply comes back through onConnComplete and is routed by its
 * which code: 1 is a follow/unfollow reply, 2 a post deletion, 3 and 4 praise/unpraise, and
 * anything else a page of posts. forumId and name come from the arguments in initFlexibleBar, and
 * every forum request sends them. mBottomPostId and pariseTag are shared between the list replies
 * and later requests, and they decide whether the next page is appended or replaces the rows. Row
 * buttons, the action popup and the confirm dialogs all end in openUrl calls whose replies feed
 * back into the same handler.
 */
package com.solmeza.mfqq.neighbor.postbar;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.androidviewhover.tools.Blur;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ActionPopupWindow;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.neighbor.SocialActivity;
import com.solmeza.mfqq.util.DianzanHelp;

import java.util.List;
import java.util.Map;

/**
 * 圈子详情
 *
 */
public class PostBarInfoFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener, ActionPopupWindow.OnActionItemClickListener, IOSAlertDialog.OnIOSAlertClickListener, UltimateRecycleAdapter.OnItemClickListener, UltimateRecyclerView.OnLoadMoreListener {

    /**
     * Request code 0x000b, which is 11 in decimal.
     */
    public static final int REQUEST_CODE = 0X000b;
    /**
     * 圈子图片信息列表
     */
    private List mTopDatum;
    /**
     * 圈子图片信息列表
     */
    private CommonAdapter topAdapter;
    /**
     * 公用适配器
     */
    private UltimateRecycleAdapter adapter;
    /**
     * 底部列表
     */
    private UltimateMaterialRecyclerView lv;
    /**
     * 顶部列表
     */
    private ListView lvTop;
    /**
     * 圖片，名字，加不加关注，圈子成员，讨论帖，描述
     */
    private ImageView ivTop;
    /**
     * Header views, all looked up inside headView by initHeadView; they stay null until that has
     * run.
     */
    private ImageView ivCenter;
    private ImageView ivBack;
    private TextView attiton;
    private TextView title;
    private TextView totalNum;
    private TextView todayNum;
    private TextView description;
    /**
     * Holds this instance so the anonymous back-button listener can call finish on the fragment.
     */
    private PostBarInfoFrag postBarInfoFrag;
    /**
     * 用于获取下一页数据时带入参数
     */
    private String mBottomPostId;
    /**
     * 圈ID
     */
    private String forumId;

    /**
     * Forum name from the arguments; it is used as the flexible-bar title and passed as the topic
     * when opening ApplyPostBarFrag.
     */
    private String name;

    /**
     * 关注
     */
    private boolean isAttention;

    /**
     * 点赞后的刷新
     */
    private int pariseTag = 0;

    /**
     * Sets up the recycler, its listeners and the header. initHeadView needs headView inflated
     * first, because every header view is found inside it.
     */
    @Override
    @TargetApi(9)
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        lv = getUltimateRecycler();
        adapter = (UltimateRecycleAdapter) getAdapter();
        lv.setOnRefreshListener(this);
        // Replaces the list's current item decoration with a vertical 13f spacing in colour
        // c_f5f5f5, so the two decorations are not drawn together.
        lv.removeItemDecoration(lv.getCurrentItemDecoration());
        lv.addItemDecoration(new UltimateItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 13f,
                getResources().getColor(R.color.c_f5f5f5)));
        setOnItemClickListener(this);
        setOnLoadMoreListener(this);
        postBarInfoFrag = this;

        /**
         * 添加头部信息
         */
        headView = getActivity().getLayoutInflater().inflate(R.layout.postbar_title, null, false);
        initHeadView();
        lv.setNormalHeader(headView);
        // Slides the back button in and out with the scroll position instead of leaving it fixed.
        lv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("PostBarInfo++++newState", String.valueOf(newState));
            }

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(-1) is false only at the very top, so the button is animated
                // down from fully hidden (its height plus 10dp above) to 0. For a 40px button and
                // 10dp = 30px, it moves from -70 to 0.
                if (!recyclerView.canScrollVertically(-1)) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivBack, "translationY",
                            -(ivBack.getHeight() + ScreenInfo.dip2Px(10)), 0);
                    objectAnimator.setDuration(500);
                    objectAnimator.setInterpolator(new DecelerateInterpolator());
                    objectAnimator.start();

                } else if(recyclerView.canScrollVertically(1)&&dy<0)
                {

                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivBack, "translationY",
                            0,-(ivBack.getHeight() + ScreenInfo.dip2Px(10)));
                    objectAnimator.setDuration(500);
                    objectAnimator.setInterpolator(new DecelerateInterpolator());
                    objectAnimator.start();
                }
            }
        });
    }


    /**
     * Header inflated from postbar_title in initEvent and attached as the recycler's normal
     * header.
     */
    View headView;

    /**
     * Binds the header from the fragment arguments; every key below is read with toString or
     * equals, so each is expected to be present.
     */
    private void initHeadView() {
        ivTop = (ImageView) headView.findViewById(R.id.iv_top);
        ivCenter = (ImageView) headView.findViewById(R.id.iv_center);
        ivBack = (ImageView) headView.findViewById(R.id.iv_back);
        attiton = (TextView) headView.findViewById(R.id.attiton);
        title = (TextView) headView.findViewById(R.id.title);
        totalNum = (TextView) headView.findViewById(R.id.tv_total_numbber);
        todayNum = (TextView) headView.findViewById(R.id.tv_today_number);
        description = (TextView) headView.findViewById(R.id.description);

        Map<String, Object> map = getArgument(new String[]{
                "s_id",
                "s_name",
                "s_attention",
                "s_total_number",
                "s_today_number",
                "s_image",
                "s_content",});
        // The image is loaded twice: once through a listener that blurs it for ivTop, and once
        // straight into ivCenter unchanged.
        if (!TextUtils.isEmpty(map.get("s_image").toString()))
        {
            UltimateImageLoaderHelper.getInstance().loadImage(map.get("s_image").toString(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // The bitmap is blurred twice, halving each side both times. A 400x300
                        // image ends at 100x75 in ivTop. Any exception, such as a side shrinking
                        // to zero, is caught and only printed.
                        Bitmap topbitmap = imageBlur(loadedImage);
                        Log.d("PostBarInfoFrag",""+topbitmap.getWidth());
                        ivTop.setImageBitmap(imageBlur(topbitmap));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            UltimateImageLoaderHelper.loadImage(map.get("s_image"), ivCenter);
        }
        Log.e("PostBarInfo", map.get("s_name").toString() + map.get("s_attention").toString());
        // The assignment inside each condition sets isAttention as well as testing it. For "1",
        // isAttention is true and the button shows the followed style. For "3", the second
        // assignment makes it true and the button is hidden. For anything else, it ends false and
        // the follow style is shown.
        if (isAttention = map.get("s_attention").equals("1"))
        {
            attiton.setText("已关注");
            attiton.setTextColor(Color.parseColor("#ffffff"));
            attiton.setBackgroundResource(R.drawable.bg_corner_2_solid_53cccde);
        }
        else if (isAttention = map.get("s_attention").equals("3"))
        {
            attiton.setVisibility(View.GONE);
        }
        else
        {
            attiton.setText("关注");
            attiton.setTextColor(Color.parseColor("#53ccde"));
            attiton.setBackgroundResource(R.drawable.bg_stroke_53cccde_2_corner_solid_white);
        }
        title.setText(map.get("s_name").toString());
        totalNum.setText("圈子成员 " + map.get("s_total_number").toString());
        todayNum.setText("今日话题 " + map.get("s_today_number").toString());
        // A missing value or the literal string "null" hides the description instead of showing
        // that text.
        if (map.get("s_content") != null && !"null".equals(map.get("s_content")))
        {
            description.setText(map.get("s_content").toString());
        }
        else
        {
            description.setVisibility(View.GONE);
        }
        // The follow button delegates to onRightClickListener, which either confirms an unfollow
        // or sends the follow request.
        attiton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClickListener();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postBarInfoFrag.finish();
            }
        });
    }

    /**
     * 缩小后模糊
     */
    private Bitmap imageBlur(Bitmap originBitmap) {
        // Halves both sides with integer division before blurring with radius 8. An 801x601 bitmap
        // becomes 400x300, and a 1-pixel side becomes 0, which createScaledBitmap rejects with an
        // exception.
        int scaleRatio = 2;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap,
                originBitmap.getWidth() / scaleRatio,
                originBitmap.getHeight() / scaleRatio,
                false);
        Bitmap rebitmap = Blur.apply(getActivity(), scaledBitmap, 8);
        return rebitmap;
    }

    /**
     * The flexible bar is hidden but still given its title and right-hand text. The fields read
     * here, forumId and name, are what openUrl, loadMore and the floating button send.
     */
    @Override
    public void initFlexibleBar() {
        getFlexibleBar().setVisibility(View.GONE);
        Map<String, Object> map = getArgument(new String[]{
                "s_id",
                "s_name",
                "s_attention"});
        forumId = map.get("s_id").toString();
        name = map.get("s_name").toString();
        // Sets isAttention again from the same argument, this time true only for "1".
        if (isAttention = map.get("s_attention").equals("1")) {
            setFlexRightText(getString(R.string.text_cancel_attention));
        } else {
            setFlexRightText(getString(R.string.text_attention));
        }
        setOnFlexibleClickListener();
        setFlexTitle(name);

        // The floating button's click goes to this fragment's onClick, which opens the new-post
        // screen.
        getUltimateRecycler().setFloatingButtonRes(R.layout.lay_add_floating);
        getUltimateRecycler().getCustomFloatingActionView().setOnClickListener(this);
    }

    /**
     * Returns false so the base fragment does not apply its system-bar styling here.
     */
    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    public int setContentView() {
        return 0;
    }

    /**
     * Builds the layout in code: a RelativeLayout wrapping a vertical LinearLayout, with the
     * recycler layout given height 0 and weight 1.0 so it fills the column.
     */
    @Override
    public View setCustomContentView() {
        RelativeLayout r = new RelativeLayout(getActivity());
        r.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout l = new LinearLayout(getActivity());
        l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        l.setOrientation(LinearLayout.VERTICAL);
        View lv = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        lv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        l.addView(lv);
        r.addView(l);
        return r;
    }

    /**
     * First page (and pull refresh) for this forum. It is sent without an explicit which code, so
     * its reply lands in the default branch of onConnComplete.
     */
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/sns/forum/index", new RequestParams(new String[]{
                "sess_id",
                "forumid"}, new String[]{
                getSessId(),
                forumId}));
    }

    /**
     * Routes every reply by its which code. Codes 3 and 4 run the block below and then still enter
     * the switch, reaching its default branch.
     */
    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Log.d("PostBarInfo++++",result);

        // After a praise or unpraise, the first page is fetched again with pariseTag set to 1, so
        // the reply replaces the rows and the changed counts show.
        if (which == 3 | which == 4)
        {
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"praise_count",});
            map.get("praise_count").toString();
            pariseTag = 1;
            openUrl(Cons.URL.BASE + "/sns/forum/index", new RequestParams(new String[]{
                    "sess_id",
                    "forumid"}, new String[]{
                    getSessId(),
                    forumId}));
        }
        // Code 1 is the follow/unfollow reply, 2 a deletion, and every other code is treated as a
        // page of posts.
        switch (which) {
            case 1:
                // is_add is compared with the Integer 1, so only a numeric 1 in the parsed JSON
                // counts as followed. The same assignment updates isAttention for the next button
                // click.
                Map<String, Object> mapCir = JsonFormat.formatJson(result, new String[]{"is_add"});
                if (isAttention = mapCir.get("is_add").equals(1))
                {
                    attiton.setText("已关注");
                    attiton.setTextColor(Color.parseColor("#ffffff"));
                    attiton.setBackgroundResource(R.drawable.bg_corner_2_solid_53cccde);
                }
                else
                {
                    attiton.setText("关注");
                    attiton.setTextColor(Color.parseColor("#53ccde"));
                    attiton.setBackgroundResource(R.drawable.bg_stroke_53cccde_2_corner_solid_white);
                }
                break;
            case 2:
                // tag[0] must hold the adapter position that onIOSClick sent with the delete
                // request. That row is removed locally without reloading.
                adapter.itemRemove((int) tag[0]);
                break;
            default:
                // Parses the info array of the page into row maps with the fields convertItem and
                // the click handlers read.
                Map<String, Object> mapGroup = JsonFormat.formatJson(result, new String[]{"top", "info"});
                List<Map<String, Object>> list = JsonFormat.formatArray(mapGroup.get("info"), new String[]{
                        "postid",
                        "forumid",
                        "userid",
                        "content",
                        "create_time",
                        "update_time",
                        "top_time",
                        "lastreply_time",
                        "reply_count",
                        "praise_count",
                        "del",
                        "nickname",
                        "photo",
                        "forum_title",
                        "is_praise",
                        "do_delete"});
                // An empty page leaves mBottomPostId unchanged, and only a pull refresh clears the
                // rows. Otherwise the last post's id becomes the minpostid for the next load-more.
                if (list.size() > 0) {
                    mBottomPostId = list.get(list.size() - 1).get("postid").toString();
                    // The reply is handled in one of three ways. After a pull refresh it ends the
                    // refresh and replaces the rows. After a praise re-fetch (pariseTag 1) it
                    // replaces the rows and resets the flag. Otherwise it is a load-more page and
                    // is appended through insertAllData.
                    if (isRefresh())
                    {
                        lv.onRefreshComplete();
                        adapter.insertAll(list, true);
                    }
                    else if (pariseTag ==1)
                    {
                        adapter.insertAll(list, true);
                        pariseTag =0;
                    }
                    else
                    {
                        insertAllData(list);
                    }
                }
                else if (isRefresh())
                {
                    lv.onRefreshComplete();
                    adapter.insertAll(list, true);
                }
                break;
        }

    }

    /**
     * The progress indicator is forced on for code 1 (follow/unfollow); other codes use the base
     * decision.
     */
    @Override
    public boolean isShowProgress(int which) {
        return 1 == which
                ? true
                : super.isShowProgress(which);
    }

    /**
     * Only code 0 reaches the base error handling; failures for any other code get no handling
     * here.
     */
    @Override
    public void onConnError(String result, int which, Object[] tag) {
        switch (which) {
            case 0:
                super.onConnError(result, which, tag);
                break;
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_post_bar_info_item;
    }

    /**
     * Binds one post row and wires its buttons, each closing over this row's map and holder.
     */
    @Override
    public void convertItem(final Object obj, final UltimateRecycleHolder holder, int position) {
        // Sizes the portrait view with Compatible.compatSize before the image is loaded into it.
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 130);
        final Map<String, Object> map = (Map<String, Object>) obj;

        map.get("forumid").toString();
        // create_time is in seconds and is multiplied by 1000 for milliseconds, so 1500000000
        // becomes 1500000000000 before relative formatting.
        holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(Long.valueOf(map.get("create_time").toString()) * 1000l));
        holder.setText(R.id.tv_nickname, map.get("nickname"));
        holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        // content is itself JSON holding the post text and an optional images array.
        final Map<String, Object> imageMap = JsonFormat.formatJson(map.get("content"), new String[]{"text", "images"});
        map.get("forum_title").toString();
        holder.setText(R.id.tv_dynamic, imageMap.get("text"));
        // do_delete must be the Integer 1 for the delete icon to show. The dialog gets the post id
        // and the holder's current layout position at click time, not the bind position.
        if (map.get("do_delete").equals(1)) {
            holder.setVisibility(R.id.tv_ic_delete, View.VISIBLE);
            holder.getView(R.id.tv_ic_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("postid", map.get("postid").toString());
                    b.putInt("position", holder.getLayoutPosition());
                    showDialog(1, b, null);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the row layout.
            holder.setVisibility(R.id.tv_ic_delete, View.INVISIBLE);
        }
        // With images present, the grid gets a fresh DynamicImageAdapter on each bind. A tap opens
        // the image viewer with the adapter's whole image list and the tapped index.
        if (!UltimateUtils.isEmpty(imageMap.get("images"))) {
            final GridView gv = (GridView) holder.getView(R.id.gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position",}, new Object[]{((DynamicImageAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);

                }
            });
            ((GridView) holder.getView(R.id.gv)).setAdapter(new DynamicImageAdapter(getActivity(), JsonFormat.formatArray(imageMap.get("images")), R.layout.lay_simple_imageview));
            holder.setVisibility(R.id.gv, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.gv, View.GONE);
        }
        // Unpraised rows (is_praise equals Integer 0) show the hollow icon and plain text.
        // Otherwise the filled icon is used and a colour span covers characters 0 to the count's
        // length. For praise_count "12", that is characters 0 to 2, which marks the count only
        // when the formatted string starts with it.
        String praiseCount = map.get("praise_count").toString();
        String praise = getString(R.string.text_f_praise1, praiseCount);
        if (map.get("is_praise").equals(0)) {
            holder.setImageResource(R.id.iv_praise, R.drawable.zan0);
            holder.setText(R.id.tv_praise, praise);
        } else {
            holder.setImageResource(R.id.iv_praise, R.drawable.zan1);
            holder.setForegroundColorSpanText(R.id.tv_praise, praise, new int[]{0}, new int[]{praiseCount.length()}, new int[]{getResources().getColor(R.color.c_53ccde)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE});
        }
        // The comment label is formatted from reply_count.
        holder.setText(R.id.tv_comment, getString(R.string.text_f_comments, map.get("reply_count")));
        // Chooses praise (code 3) or unpraise (code 4) from is_praise as it was when the row was
        // bound. The map is not changed here; the re-fetch triggered in onConnComplete rebinds the
        // row.
        holder.getView(R.id.iv_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.get("is_praise").equals(0)) {
                    DianzanHelp.getDianzanHelp().setImageRes(getActivity(), (ImageView) holder.getView(R.id.iv_praise));
                    DianzanHelp.getDianzanHelp().big2small(0.9f);

                    openUrl(Cons.URL.BASE + "/sns/forum/praise", new RequestParams(new String[]{
                            "sess_id",
                            "postid"}, new String[]{
                            getSessId(),
                            map.get("postid").toString()}), 3);
                } else {
                    DianzanHelp.getDianzanHelp().setImageRes(getActivity(), (ImageView) holder.getView(R.id.iv_praise));
                    DianzanHelp.getDianzanHelp().setAnimator(0.9f);

                    openUrl(Cons.URL.BASE + "/sns/forum/unpraise", new RequestParams(new String[]{
                            "sess_id",
                            "postid"}, new String[]{
                            getSessId(),
                            map.get("postid").toString()}), 4);
                }

            }
        });
        // Opens the post details with b_isReview true, as the popup's review action does; a plain
        // row tap opens them without that flag.
        holder.getView(R.id.iv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(SocialActivity.class, new String[]{
                        "what_ultimate_key",
                        "ultimate_jump_class",
                        "s_id", "b_isReview"}, new Object[]{
                        "key_ultimate_frag_jump",
                        PostBarDetailsFrag.class,
                        map.get("postid"), true}, 0);
            }
        });
        // Builds a two-entry popup. Each entry is an icon string plus a label: praise or cancel
        // depending on is_praise, then review. The row's data is wrapped in PostInfo as the popup
        // tag.
        holder.getView(R.id.tv_ic_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[][] str = new String[2][2];
                str[0][0] = getString(R.string.text_ic_praise_hollow);
                if (map.get("is_praise").equals(0)) {

                    str[0][1] = getString(R.string.text_praise);
                } else {
                    str[0][1] = getString(android.R.string.cancel);
                }
                str[1][0] = getString(R.string.text_ic_msg1);
                str[1][1] = getString(R.string.text_review);
                showActionPopup(v, new PostInfo((TextView) holder.getView(R.id.tv_praise), map.get("postid").toString(), map, holder.getLayoutPosition()), str);
            }
        });
    }

    /**
     * Follow-button handler. When already following, it asks for confirmation through dialog 2;
     * otherwise it sends addForum with code 1.
     */
    @Override
    public void onRightClickListener() {
        if (isAttention) {
            showDialog(2, null, null);
        } else {

            openUrl(Cons.URL.BASE + "/sns/forum/addForum", new RequestParams(new String[]{
                    "sess_id",
                    "forumid"}, new String[]{
                    getSessId(),
                    forumId}), Integer.valueOf(1));
        }

    }

    /**
     * A pull refresh reloads the first page.
     */
    @Override
    public void onRefresh() {
        openUrl();
    }

    /**
     * Any returned result, whatever the request or result code, triggers a background refresh of
     * the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        backgroundRefresh();
    }

    /**
     * Floating-button click. It opens ApplyPostBarFrag with the forum name and id under request
     * code 19.
     */
    @Override
    public void onClick(View v) {
        startFragmentForResult(new ApplyPostBarFrag().setArgument(new String[]{
                "s_topic",
                "s_forumid"
        }, new Object[]{
                name,
                forumId
        }), 19);
    }

    /**
     * Created on first use and then reused for every row's popup.
     */
    private ActionPopupWindow actionPopupWindow;

    /**
     * The popup is rebuilt each time with this row's texts and tag, so the single shared instance
     * always acts on the last row that opened it.
     */
    private void showActionPopup(View v, Object tag, String[][] str) {
        if (actionPopupWindow == null) {
            actionPopupWindow = new ActionPopupWindow(getActivity());
            actionPopupWindow.setOnActionItemClickListener(this);
        }
        actionPopupWindow.build();
        actionPopupWindow.setActionText(str);
        actionPopupWindow.setTag(tag);
        actionPopupWindow.show(v);
    }

    /**
     * ListView clicks are forwarded to the recycler click handler, so both open a post the same
     * way.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        onRecycleItemClickListener(map, null, position, id, 0);
    }

    /**
     * Opens the tapped post's details screen in SocialActivity, keyed by its postid.
     */
    @Override
    public void onRecycleItemClickListener(Object obj, View item, int position, long id, int viewType) {
        Map<String, Object> map = (Map<String, Object>) obj;
        startActivityForResult(SocialActivity.class, new String[]{
                "what_ultimate_key",
                "ultimate_jump_class",
                "s_id"}, new Object[]{
                "key_ultimate_frag_jump",
                PostBarDetailsFrag.class,
                map.get("postid")}, 0);
    }

    /**
     * Requests the page after mBottomPostId. Before the first non-empty page that value is still
     * null.
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        openUrl(Cons.URL.BASE + "/sns/forum/more", new RequestParams(new String[]{
                "sess_id",
                "forumid",
                "minpostid"}, new String[]{
                getSessId(),
                forumId,
                mBottomPostId}), false);
    }

    /**
     * Adapter that shows only the text field of each item's content JSON.
     */
    private class PostBarTopAdapter extends CommonAdapter {

        public PostBarTopAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            holder.setText(R.id.tv_content, JsonFormat.formatJson(((Map<String, Object>) item).get("content"), new String[]{"text"}).get("text"));
        }
    }

    /**
     * Grid adapter for a post's image addresses. It uses square cells when there are several
     * images and a content-sized view for a single one.
     */
    private class DynamicImageAdapter extends CommonAdapter {
        public DynamicImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(final Object item, Holder holder, int position) {
            ImageView v = (ImageView) holder.getContentView();
            // With mScreenScale 0.5, several images use 135x135 px cells. A single image wraps its
            // content with minimums of 100 px high and 50 px wide.
            if (getCount() > 1) {
                v.setAdjustViewBounds(false);
                v.setLayoutParams(new AbsListView.LayoutParams((int) (270 * mScreenScale), (int) (270 * mScreenScale)));
            } else {
                v.setAdjustViewBounds(true);
                v.setMinimumHeight((int) (200 * mScreenScale));
                v.setMinimumWidth((int) (100 * mScreenScale));
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
            holder.setImageViewByAddress(item, v, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    /**
     * Popup tag that carries the row's praise label, post id, data map and layout position into
     * onActionItemClick.
     */
    private class PostInfo {
        TextView tvPraise;
        String postId;
        Map<String, Object> map;
        int position;

        public PostInfo(TextView tvPraise, String postId, Map<String, Object> map, int position) {
            this.tvPraise = tvPraise;
            this.postId = postId;
            this.map = map;
            this.position = position;
        }
    }

    /**
     * Handles the action popup. The popup is dismissed first, and the tag is cast to PostInfo.
     */
    @Override
    public void onActionItemClick(ActionPopupWindow actionPopupWindow, int index, Object tag, int flag) {
        actionPopupWindow.dismiss();
        PostInfo info = (PostInfo) tag;
        switch (index) {
            case 0 :
                // Whether to praise is decided by matching entry 0's text against the praise
                // string; anything else sends unpraise. PostInfo goes along with the request as
                // its tag.
                if (actionPopupWindow.getText(0).equals(getString(R.string.text_praise))) {
                    openUrl(Cons.URL.BASE + "/sns/forum/praise", new RequestParams(new String[]{
                            "sess_id",
                            "postid"}, new String[]{
                            getSessId(),
                            info.postId}), 3, info);
                } else {
                    openUrl(Cons.URL.BASE + "/sns/forum/unpraise", new RequestParams(new String[]{
                            "sess_id",
                            "postid"}, new String[]{
                            getSessId(),
                            info.postId}), 4, info);
                }
                break;
            // The review entry opens the post details with b_isReview true.
            case 1 :
                startActivityForResult(SocialActivity.class, new String[]{
                        "what_ultimate_key",
                        "ultimate_jump_class",
                        "s_id", "b_isReview"}, new Object[]{
                        "key_ultimate_frag_jump",
                        PostBarDetailsFrag.class,
                        info.map.get("postid"), true}, 0);
                break;
        }
    }

    /**
     * Dialog 1 confirms deleting a post; dialog 2 confirms unfollowing and is tagged "attention"
     * so onIOSClick can tell the two apart.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        Dialog dialog = null;
        switch (id) {
            case 1 :
                dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_delete_this_postbar)).setOnIOSAlertClickListener(this);
                break;
            case 2 :
                dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_cancel_attention1)).setOnIOSAlertClickListener(this).setTag("attention");
                break;
        }
        return dialog;
    }

    /**
     * Dialog 1 is given the post id as its tag and the row position as its flag from the
     * showDialog bundle; onIOSClick reads them back.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object tag) {
        switch (id) {
            case 1 :
                IOSAlertDialog alertDialog = (IOSAlertDialog) dialog;
                alertDialog.setTag(args.getString("postid")).setFlag(args.getInt("position"));
                break;
            default :

                break;
        }
    }

    /**
     * Only the positive button does anything. An "attention" tag sends unaddForum with code 1. Any
     * other tag is a post id and sends delete with code 2, passing the row position along for
     * removal.
     */
    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        if (v.getId() == R.id.tv_positive) {
            if (tag.equals("attention")) {
                openUrl(Cons.URL.BASE + "/sns/forum/unaddForum", new RequestParams(new String[]{
                        "sess_id",
                        "forumid"}, new String[]{
                        getSessId(),
                        forumId}), Integer.valueOf(1));
            } else {
                openUrl(Cons.URL.BASE + "/sns/forum/delete", new RequestParams(new String[]{
                        "sess_id",
                        "postid"}, new String[]{
                        getSessId(),
                        tag.toString()}), Integer.valueOf(2), flag);
            }
        }
    }

    /**
     * Dismisses the shared popup so it is not left showing once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (actionPopupWindow != null) {
            actionPopupWindow.dismiss();
        }
        super.onDestroy();
    }

}
