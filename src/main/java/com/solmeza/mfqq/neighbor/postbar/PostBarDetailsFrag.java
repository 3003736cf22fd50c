/*
 * Shows one forum post with its images, praise count and replies, and lets the user praise, reply
 * or delete it. initEvent wires up the views and requests the detail. onConnComplete then routes
 * each response by request code: 4 closes the screen, and every other code goes to refreshPost,
 * where 1 and 2 update the praise display, 3 reloads the detail and any other code renders the
 * post. The field isTop holds the current user's praise state and is shared by the praise icon,
 * the action popup and its labels. showInput and hideInput switch the reply box between replying
 * to a commenter and commenting on the post.
 */
package com.solmeza.mfqq.neighbor.postbar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.CompatScrollView;
import com.bellebex.ultimatefram.view.ResizeLayout;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ActionPopupWindow;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DianzanHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostBarDetailsFrag extends UltimateNetFrag implements TextWatcher, ResizeLayout.OnResizeListener, AdapterView.OnItemClickListener, ActionPopupWindow.OnActionItemClickListener, IOSAlertDialog.OnIOSAlertClickListener, View.OnClickListener, CompatScrollView.OnScrollChangeListener {
    /**
     * Dialog id passed to showDialog; onCreateDialog ignores its id and always builds the delete
     * confirmation.
     */
    private final static int DELETE = 1;
    private DynamicImageAdapter imageAdapter;
    private DynamicCommentAdapter commentAdapter;
    private GridView gv;
    private ListView lv;
    private TextView tvNickName, tvDate, tvDynamic, tvPraise, tvSubmit, tvComment, tvIcReview, tvIcDelete;
    private EditText etReview;
    private ImageView ivPortrait;
    ImageView comment, praise;
    private CompatScrollView sv;
    private ResizeLayout linReview;
    /**
     * Last seen bottom edge of the reply layout, used by OnResize to detect it growing back; reset
     * to the screen height whenever input is hidden.
     */
    private int bottom;
    private String postId;
    private ActionPopupWindow actionPopupWindow;
    /**
     * Praise state: null until the detail has loaded, then 0 when not praised and 1 after a
     * praise.
     */
    private Integer isTop;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle("消息详情");
        setOnFlexibleClickListener();
        Map<String, Object> args = getArgument(new String[]{"s_id", "b_isReview"});
        postId = args.get("s_id").toString();
        // Boolean.valueOf yields true only for the text "true" in any case; any other value opens
        // without the input.
        boolean isReview = Boolean.valueOf(args.get("b_isReview").toString());
        // These views are clicked through onClick; showInput temporarily swaps tvSubmit's
        // listener.
        setOnClick(this, new View[]{tvIcDelete, tvSubmit, tvIcReview});
        gv.setAdapter(imageAdapter = new DynamicImageAdapter(getActivity(), new ArrayList<Object>(), R.layout.lay_simple_imageview));
        gv.setOnItemClickListener(this);
        lv.setAdapter(commentAdapter = new DynamicCommentAdapter(getActivity(), new ArrayList<Object>(), R.layout.lay_dynamic_details_item));
        // Starting from the screen height means the first resize, when the keyboard opens and
        // shrinks the layout, does not count as growth.
        bottom = mScreenHeight;
        etReview.addTextChangedListener(this);
        linReview.setOnResizeListener(this);
        lv.setOnItemClickListener(this);
        sv.setOnScrollChangeListener(this);
        Compatible.compatSize(ivPortrait, 130);
        compatTextSize(new TextView[]{etReview});
        if (isReview) showInput(null, null);
        // Sent without an explicit request code, so the reply is handled by the default branches,
        // which cover any code other than 1 to 4.
        openUrl(Cons.URL.BASE + "/sns/forum/detail", new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), postId}));
    }

    @Override
    public int setContentView() {
        return R.layout.lay_post_bar_details;
    }

    @Override
    public void initView() {
        lv = (ListView) findViewById(R.id.lv);
        gv = (GridView) findViewById(R.id.gv);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDynamic = (TextView) findViewById(R.id.tv_dynamic);
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        tvPraise = (TextView) findViewById(R.id.tv_praise);
        tvIcReview = (TextView) findViewById(R.id.tv_ic_review);
        tvIcDelete = (TextView) findViewById(R.id.tv_ic_delete);
        sv = (CompatScrollView) findViewById(R.id.scrollview);
        comment = (ImageView) findViewById(R.id.iv_comment);
        praise = (ImageView) findViewById(R.id.iv_praise);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        linReview = (ResizeLayout) findViewById(R.id.lin_review);
        etReview = (EditText) findViewById(R.id.et_review);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void onConnComplete(String result, final int requestCode, Object[] obj) {
        switch (requestCode) {
            case 4:
                // Code 4 is the delete request; once it completes, the screen closes through the
                // left title action.
                onLeftClickListener();
                break;
            default:
                Log.d("PostBarDetailFrag++++", result);
                refreshPost(result, requestCode);
                break;

        }
    }

    /**
     * statue is the request code of the finished request.
     */
    private void refreshPost(final String result, final int statue) {
        switch (statue) {
            //点赞逻辑
            case 1:
                // Set at once so that the next tap on the praise icon sends an unpraise.
                isTop = 1;
                final String praiseCount = JsonFormat.formatJson(result, new String[]{"praise_count"}).get("praise_count").toString();
                final SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.text_f_praise1, praiseCount));
                // The span covers the first praiseCount.length() characters, for example 2 for
                // "12", so it colors the count only when text_f_praise1 begins with it.
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_53ccde)), 0, praiseCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // View.post queues the text and icon change onto the UI thread's message queue.
                tvPraise.post(new Runnable() {
                    @Override
                    public void run() {
                        tvPraise.setText(ssb);
                        praise.setImageResource(R.drawable.zan1);
                    }
                });
                break;
            //取消点赞逻辑
            case 2:
                isTop = 0;
                tvPraise.post(new Runnable() {
                    @Override
                    public void run() {
                        praise.setImageResource(R.drawable.zan0);
                        // Unlike the praise branch, the count is parsed inside the runnable and
                        // shown without a colored span.
                        tvPraise.setText(getString(R.string.text_f_praise1, JsonFormat.formatJson(result, new String[]{"praise_count"}).get("praise_count")));
                    }
                });
                break;
            //评论的回调
            case 3:
                // A posted reply is not inserted locally; the whole detail is requested again and
                // re-rendered by the default branch.
                openUrl(Cons.URL.BASE + "/sns/forum/detail", new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), postId}));
                break;
            //显示帖子内容
            default:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"detail", "reply"});
                Map<String, Object> info = JsonFormat.formatJson(map.get("detail"), new String[]{"forumid", "forum_title", "postid", "title", "content", "praise_count", "create_time", "userid", "nickname", "photo", "is_praise", "do_delete", "reply_count"});
                Map<String, Object> content = JsonFormat.formatJson(info.get("content"), new String[]{"text", "images"});
                sendMessage(tvNickName, info.get("nickname").toString(), null, MessageHandler.WHAT_SET_TEXT);
                // create_time is in seconds and is scaled to milliseconds; for example 60 becomes
                // 60000.
                sendMessage(tvDate, DateFormat.formatRelativeDate(Long.valueOf(info.get(
                        "create_time").toString()) * 1000), null, MessageHandler.WHAT_SET_TEXT);
                UltimateImageLoaderHelper.loadImage(info.get("photo"), ivPortrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
                // When the text is empty, tvDynamic is left with whatever it showed before.
                if (!isEmpty(content.get("text"))) {
                    sendMessage(tvDynamic, content.get("text"), null, MessageHandler.WHAT_SET_TEXT);
                }
                if (!isEmpty(content.get("images")))
                    imageAdapter.addAllDatum(JsonFormat.formatArray(content.get("images")), true);
                // Any value other than 0 is treated as praised for the colors and for the click
                // handler below.
                isTop = Integer.valueOf(info.get("is_praise").toString());
                if (isTop == 0) {
                    tvPraise.setTextColor(getColor(R.color.c_999999));
                    praise.setImageResource(R.drawable.zan0);
                } else {
                    tvPraise.setTextColor(getColor(R.color.c_53ccde));
                    praise.setImageResource(R.drawable.zan1);
                }
                final String pCount = info.get("praise_count").toString();
                // The plain count is shown here, while the praise and unpraise responses show it
                // formatted with text_f_praise1.
                tvPraise.setText(pCount);
                tvComment.setText(info.get("reply_count").toString());
                // The listener reads isTop at click time, so it follows later praise responses
                // without being set again.
                praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isTop == 0) {
                            DianzanHelp.getDianzanHelp().setImageRes(getActivity(), praise);
                            DianzanHelp.getDianzanHelp().big2small(0.7f);
                            // Code 1 routes the response to the praise branch of refreshPost; code
                            // 2 below routes to the unpraise branch.
                            openUrl(Cons.URL.BASE + "/sns/forum/praise", new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), postId}), 1);
                        } else {
                            DianzanHelp.getDianzanHelp().setImageRes(getActivity(), praise);
                            DianzanHelp.getDianzanHelp().setAnimator(0.7f);
                            openUrl(Cons.URL.BASE + "/sns/forum/unpraise", new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), postId}), 2);
                        }
                    }
                });
                // Only a value equal to Integer 1 shows the delete icon; INVISIBLE still keeps its
                // space in the layout.
                if (info.get("do_delete").equals(1)) {
                    tvIcDelete.setVisibility(View.VISIBLE);
                } else {
                    tvIcDelete.setVisibility(View.INVISIBLE);
                }
                if (!UltimateUtils.isEmpty(map.get("reply")))
                    commentAdapter.addAllDatum(JsonFormat.formatArray(map.get("reply"), new String[]{"replyid", "postid", "create_time", "userid", "userinfo", "touserid", "touserinfo", "content"}), true);
                // Posted so that the scroll back to the top runs after the rows just added have
                // been queued for layout.
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.smoothScrollTo(0, 0);
                    }
                });
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // The fragment's own submit handler sends a reply to the post with no target user.
                submitReply(null);
                break;
            case R.id.tv_ic_review:
                // Each row is an icon/label pair; row 0 is the praise toggle and row 1 is comment,
                // matching indexes 0 and 1 in onActionItemClick.
                String[][] str = new String[2][2];
                str[0][0] = getString(R.string.text_ic_praise_hollow);
                // The null check is needed because unboxing isTop before the detail has loaded
                // would throw.
                if (isTop != null && isTop == 1)
                    str[0][1] = getString(android.R.string.cancel);
                else
                    str[0][1] = getString(R.string.text_praise);
                str[1][0] = getString(R.string.text_ic_msg1);
                str[1][1] = getString(R.string.text_review);
                showActionPopup(v, str);
                break;
            case R.id.tv_ic_delete:
                showDialog(DELETE, null, null);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id, Bundle args, Object obj) {
        // The dialog reports back through onIOSClick, where only the positive button acts.
        return new IOSAlertDialog(getActivity()).setTitle(
                getString(R.string.text_delete_this_postbar)).setOnIOSAlertClickListener(this);
    }

    @Override
    public void onIOSClick(View v, Object obj, int flag) {
        if (v.getId() == R.id.tv_positive) {
            // Code 4 makes onConnComplete close the screen after deletion.
            openUrl(Cons.URL.BASE + "/sns/forum/delete", new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), postId}), 4);
        }
    }

    private void showActionPopup(View v, String[][] str) {
        // The popup is created once and reused; each show rebuilds it with the current labels, so
        // the praise label follows isTop.
        if (actionPopupWindow == null) {
            actionPopupWindow = new ActionPopupWindow(getActivity());
            actionPopupWindow.setOnActionItemClickListener(this);
        }
        actionPopupWindow.build();
        actionPopupWindow.setActionText(str);
        actionPopupWindow.show(v);
    }

    /**
     * nickname and userId belong to the commenter being replied to; both are null when commenting
     * on the post itself.
     */
    private void showInput(final String nickname, final String userId) {
        InputHelper.showInputTextNull(etReview);
        if (isEmpty(nickname)) {
            etReview.setHint(getString(R.string.text_review));
        } else {
            etReview.setHint(getString(R.string.text_f_reply, isEmpty(nickname) ? "" : nickname));
        }
        // Submit stays disabled until onTextChanged sees text.
        tvSubmit.setEnabled(false);
        // A one-shot listener carries userId into submitReply and then restores the fragment as
        // listener, so later taps send a reply without a target.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReply(userId);
                tvSubmit.setOnClickListener(PostBarDetailsFrag.this);
            }
        });
    }

    private void submitReply(String userId) {
        Log.d("PostBarDetail++++sessid", postId + "...." + userId);
        // Code 3 makes refreshPost reload the detail once the reply is stored.
        openUrl(Cons.URL.BASE + "/sns/forum/reply", new RequestParams(new String[]{"sess_id", "postid", "userid", "content"}, new String[]{getSessId(), postId, userId, etReview.getText().toString()}), 3);
        hideInput();
    }

    @Override
    public void hideInput() {
        // Nothing happens unless etReview's input is active; resetting bottom lets the next
        // keyboard opening be told apart from a closing.
        if (InputHelper.isActive(etReview)) {
            bottom = mScreenHeight;
            InputHelper.hideInputTextNull(etReview);
            if (etReview != null)
                etReview.setHint(getString(R.string.text_review));
            if (tvSubmit != null)
                tvSubmit.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps submit enabled only while the box holds text that isEmpty does not reject.
        if (s.length() > 0 && !isEmpty(s))
            tvSubmit.setEnabled(true);
        else
            tvSubmit.setEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void OnResize(int l, int t, int r, int b) {
        // Example: bottom starts at the screen height, say 1800. The keyboard opens and b is 1100,
        // which is not larger, so bottom becomes 1100. When it closes and b is 1800 again, that is
        // larger than 1100, so the input is reset.
        if (bottom < b)
            hideInput();
        bottom = b;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a reply row opens the input aimed at that reply's author; a tap in the image
        // grid opens the viewer.
        if (parent instanceof ListView) {
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            Map<String, Object> userInfo = JsonFormat.formatJson(map.get("userinfo"), new String[]{"nickname", "photo"});
            showInput(UltimateUtils.getString(userInfo.get("nickname")), UltimateUtils.getString(map.get("userid")));
        } else {
            // The viewer gets the adapter's whole image list plus the tapped position, so it opens
            // on that image and can page through the rest.
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{((CommonAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
        }
    }

    @Override
    public void onActionItemClick(ActionPopupWindow actionPopupWindow, int index, Object obj, int flag) {
        actionPopupWindow.dismiss();
        switch (index) {
            case 0:
                // Before the detail has loaded isTop is null; the popup then offers praise, so a
                // praise is sent.
                if (isTop == null || isTop == 0)
                    openUrl(Cons.URL.BASE + "/sns/forum/praise", new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), postId}), 1);
                else
                    openUrl(Cons.URL.BASE + "/sns/forum/unpraise", new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), postId}), 2);
                break;
            case 1:
                // Index 1 is the comment row of the popup and opens an untargeted reply.
                showInput(null, null);
                break;
        }
    }

    @Override
    public void onScrollChange(View v, int sx, int sy, int osx, int osy) {
        // Any scroll of the page closes the reply input.
        hideInput();
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the popup does not stay shown once the fragment is gone.
        if (actionPopupWindow != null)
            actionPopupWindow.dismiss();
        super.onDestroy();
    }

    /**
     * Lays out post images: several images become fixed squares, while a single image keeps its
     * own aspect ratio.
     */
    private class DynamicImageAdapter extends CommonAdapter {
        public DynamicImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            ImageView iv = (ImageView) holder.getContentView();
            // With more than one image each cell is 270 scaled pixels square, for example 405 px
            // at a scale of 1.5; a lone image wraps its content with minimums of 200 by 100.
            if (getCount() > 1) {
                iv.setAdjustViewBounds(false);
                iv.setLayoutParams(new GridView.LayoutParams((int) (270 * mScreenScale), (int) (270 * mScreenScale)));
            } else {
                iv.setAdjustViewBounds(true);
                iv.setMinimumHeight((int) (200 * mScreenScale));
                iv.setMinimumWidth((int) (100 * mScreenScale));
                iv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            holder.setImageViewByAddress(item, iv, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    private class DynamicCommentAdapter extends CommonAdapter {
        public DynamicCommentAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            // Renders one reply row: author, relative time, avatar and the text, prefixed with a
            // reply label when the reply targets another user.
            Compatible.compatSize(holder.getView(R.id.iv_portrait), 110);
            holder.setVisibility(R.id.tv_ic_temp, View.GONE);
            Map<String, Object> map = (Map<String, Object>) item;
            Map<String, Object> userInfo = JsonFormat.formatJson(map.get("userinfo"), new String[]{"nickname", "photo"});
            holder.setText(R.id.tv_nickname, userInfo.get("nickname"));
            holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(Long.valueOf(map.get("create_time").toString()) * 1000));
            holder.setImageViewByAddress(userInfo.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            StringBuffer sb = new StringBuffer();
            String beNickname;
            // Only the string "0" counts as no target; then the row shows just the content and
            // hides both reply labels.
            if (!map.get("touserid").equals("0")) {
                sb.append(getString(R.string.text_reply));
                Map<String, Object> touserInfo = JsonFormat.formatJson(map.get("touserinfo"), new String[]{"nickname", "photo"});
                beNickname = UltimateUtils.isEmpty(touserInfo.get("nickname")) ? "" : touserInfo.get("nickname").toString();
                sb.append(beNickname);
                sb.append(": " + map.get("content").toString());
                // tv_reply is made INVISIBLE here but GONE in the other branch, so its space is
                // kept only for targeted replies.
                holder.setVisibility(R.id.tv_reply, View.INVISIBLE);
                holder.setVisibility(R.id.tv_reply_nickname, View.VISIBLE);
                holder.setText(R.id.tv_reply_nickname, beNickname);
            } else {
                holder.setVisibility(R.id.tv_reply, View.GONE);
                holder.setVisibility(R.id.tv_reply_nickname, View.GONE);
                sb.append(map.get("content").toString());
            }
            // For a targeted reply the text reads as the reply label, the target's nickname, ": "
            // and then the content.
            holder.setText(R.id.tv_reviews, sb);
        }
    }
}
