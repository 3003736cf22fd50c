/*
 * Shows one post in detail: its author, time, text, images, praise state and counts, and its
 * comments, plus an input bar for replying. It also lets the user praise, comment, delete or
 * report the post. initEvent wires the listeners and sends the first detail request, and every
 * response comes back through onConnComplete with its request code. Codes 1 and 2 (praise added or
 * removed) and 3 (reply sent) each send the detail request again, code 4 (post deleted) leaves the
 * page, and the default branch of refreshDynamic parses the detail and rebuilds the view. tweetId,
 * isTop, userId and bottom are the state the handlers share. The reply bar is opened by showInput
 * and collapsed by hideInput, which runs on send, scroll, or a resize that shows the keyboard was
 * closed.
 */
package com.solmeza.mfqq.neighbor.dynamic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.CompatScrollView;
import com.bellebex.ultimatefram.view.FlowLayout;
import com.bellebex.ultimatefram.view.ResizeLayout;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ActionPopupWindow;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DateFormat;
import com.solmeza.mfqq.util.DianzanHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicDetailsFrag extends UltimateNetFrag implements
        TextWatcher, ResizeLayout.OnResizeListener,
        AdapterView.OnItemClickListener,
        ActionPopupWindow.OnActionItemClickListener, View.OnClickListener,
        CompatScrollView.OnScrollChangeListener,
        IOSAlertDialog.OnIOSAlertClickListener {
    public static final int REQUEST_CODE = 20;
    private ListView lv;
    private GridView gv;
    private DynamicCommentAdapter commentAdapter;
    private DynamicImageAdapter imageAdapter;
    private TextView tvNickName;
    private TextView tvDate;
    private TextView tvDynamic;
    private ImageView ivPortrait;
    private FlowLayout flPraiseGroup;
    private TextView tvIcPraise;
    private TextView tvIcReview;
    private View ivImg;
    /**
     * 1 when the current user has praised the post, else 0. Praise responses (codes 1 and 2) set
     * it, and each detail parse overwrites it from is_top. Both the praise icon and the action
     * popup read it to choose between pointTop and deleteTop.
     */
    private int isTop;
    private View tvDelete;
    /**
     * Post id taken from the s_id argument and sent with every request this page makes.
     */
    private String tweetId;
    private ActionPopupWindow actionPopupWindow;
    private String dynamicNickname;
    private ResizeLayout linReview;
    private EditText etReview;
    private TextView tvSubmit;
    private View vTemp;
    private LinearLayout linDynamic;
    private CompatScrollView sv;
    private String myNickname;
    /**
     * Id of the post's author, from tweetInfo userid, sent as userid when writing a top-level
     * comment on the post.
     */
    private String userId;
    ImageView ivComment;
    TextView tvComment;
    TextView tvPraise;
    ImageView ivPraise;
    /**
     * Last bottom edge reported for the reply layout. It starts at the screen height and is reset
     * there by hideInput, so a later, larger bottom means the layout grew back and the keyboard is
     * gone.
     */
    private int bottom;
    /**
     * Value of the optional s_position argument, or -1 when that argument is empty.
     */
    private int position = -1;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_details);
        setFlexRightText(getString(R.string.text_report));

        // s_id must be present, because toString on a missing value throws before any view is set
        // up.
        Map<String, Object> argument = getArgument(new String[]{"s_id", "s_position"});
        tweetId = argument.get("s_id").toString();
        // s_position is optional, but when it is given it must be an integer string, or parseInt
        // throws.
        if (!isEmpty(argument.get("s_position"))) {
            position = Integer.parseInt(argument.get("s_position").toString());
        }

        // Clicks on the review icon, the submit button and the delete button all go to onClick and
        // are told apart there by view id.
        setOnClick(this, tvIcReview, tvSubmit, tvDelete);
        // Both adapters start empty and are filled only by the detail response. Image and comment
        // clicks share onItemClick, which tells them apart by whether the parent is a ListView.
        gv.setAdapter(imageAdapter = new DynamicImageAdapter(getActivity(),
                new ArrayList<Map<String, Object>>(),
                R.layout.lay_simple_imageview));
        gv.setOnItemClickListener(this);

        lv.setAdapter(commentAdapter = new DynamicCommentAdapter(getActivity(),
                new ArrayList<Map<String, Object>>(),
                R.layout.lay_dynamic_details_item));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        lv.setLayoutParams(lp);
        // Sets the baseline for OnResize, so that the first resize which shrinks the layout (the
        // keyboard opening) does not trigger hideInput.
        bottom = mScreenHeight;
        etReview.addTextChangedListener(this);
        linReview.setOnResizeListener(this);
        lv.setOnItemClickListener(this);
        sv.setOnScrollChangeListener(this);
        Compatible.compatSize(ivPortrait, 130);
        compatTextSize(etReview);
        mCompatible.compatSize(R.id.iv_img, 36, 22);
        // First detail request, sent with no request code, whose response is parsed in the default
        // branch of refreshDynamic.
        openUrl(Cons.URL.BASE + "/sns/tweetTwo/infoDetial",
                new RequestParams(new String[]{"sess_id", "tweetid"},
                        new String[]{getSessId(), tweetId}));
    }

    @Override
    public int setContentView() {
        return R.layout.lay_dynamic_details;
    }

    @Override
    public void initView() {
        lv = (ListView) findViewById(R.id.lv);
        gv = (GridView) findViewById(R.id.gv);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDynamic = (TextView) findViewById(R.id.tv_dynamic);
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        flPraiseGroup = (FlowLayout) findViewById(R.id.fl_praise_group);
        tvIcPraise = (TextView) findViewById(R.id.tv_ic_praise);
        tvIcReview = (TextView) findViewById(R.id.tv_ic_review);
        linDynamic = (LinearLayout) findViewById(R.id.lin_dynamic);
        ivImg = findViewById(R.id.iv_img);
        vTemp = findViewById(R.id.v_temp);
        tvDelete = findViewById(R.id.tv_delete);
        sv = (CompatScrollView) findViewById(R.id.scrollview);
        tvPraise = (TextView) findViewById(R.id.tv_praise);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        ivPraise = (ImageView) findViewById(R.id.iv_praise);
        ivComment = (ImageView) findViewById(R.id.iv_comment);
        linReview = (ResizeLayout) findViewById(R.id.lin_review);
        etReview = (EditText) findViewById(R.id.et_review);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            // 4 is the code of the deleteTweet request sent from the confirm dialog, so the page
            // closes once the post is gone.
            case 4:
                onLeftClickListener();
                break;
            default:
                refreshDynamic(result, which);
                break;
        }
    }

    /**
     * Handles every response except a deletion. Praise and reply responses only update local state
     * and then ask for the detail again, so counts and lists always come from the server's latest
     * detail.
     */
    private void refreshDynamic(String result, int which) {
        switch (which) {
            // pointTop succeeded, so the post is now praised, and the fresh detail will redraw the
            // count and icon.
            case 1:
                isTop = 1;
                openUrl(Cons.URL.BASE + "/sns/tweetTwo/infoDetial", new RequestParams(
                        new String[]{"sess_id", "tweetid"},
                        new String[]{getSessId(), tweetId}));
                break;
            case 2:
                isTop = 0;
                openUrl(Cons.URL.BASE + "/sns/tweetTwo/infoDetial", new RequestParams(
                        new String[]{"sess_id", "tweetid"},
                        new String[]{getSessId(), tweetId}));
                break;
            case 3:
                // A reply was sent with code 3. If the response carries reply.items, those items
                // go into the comment list and visibility is recomputed before the detail is
                // fetched again.
                Map<String, Object> formatJson = JsonFormat.formatJson(result, new String[]{"reply"});
                if (!UltimateUtils.isEmpty(formatJson.get("reply"))) {
                    Map<String, Object> map = JsonFormat.formatJson(formatJson.get("reply"), new String[]{"items"});
                    commentAdapter.addAllDatum(JsonFormat.formatArray(map.get("items"),
                            new String[]{"replyid", "tweetid",
                                    "create_time", "userid",
                                    "content", "referid",
                                    "reply_nickname", "reply_photo", "to_nickname", "to_photo"}), true);
                    relay();
                }
                openUrl(Cons.URL.BASE + "/sns/tweetTwo/infoDetial", new RequestParams(
                        new String[]{"sess_id", "tweetid"},
                        new String[]{getSessId(), tweetId}));
                break;
            default:
                // Detail response: parses tweetInfo, topInfo, replyInfo and is_top, then fills
                // every part of the page from them.
                Log.d("DynamicDetailsFrag++++", result);
                Map<String, Object> infoMap = JsonFormat.formatJson(result, new String[]{"tweetInfo",
                        "topInfo", "replyInfo", "is_top"});
                Map<String, Object> tweetInfo = JsonFormat.formatJson(infoMap.get("tweetInfo"),
                        new String[]{"tweetid", "content", "referid",
                                "create_time", "deleted", "nickname",
                                "photo", "userid", "my_nickname",
                                "by_me"});
                List<Map<String, Object>> replyInfolist = JsonFormat.formatArray(infoMap.get("replyInfo"),
                        new String[]{"replyid", "tweetid",
                                "create_time", "userid",
                                "content", "referid",
                                "reply_nickname", "reply_photo", "to_nickname", "to_photo"});
                // The comment count shown is just the size of the replyInfo array, so an empty or
                // missing array shows 0.
                tvComment.setText(String.valueOf(replyInfolist.size()));
                userId = UltimateUtils.getString(tweetInfo.get("userid"));
                myNickname = UltimateUtils.getString(tweetInfo.get("my_nickname"));

                Map<String, Object> contentInfo = JsonFormat.formatJson(
                        tweetInfo.get("content"),
                        new String[]{"text", "images"});
                // nickname is required: toString on a missing value throws here. The texts are set
                // through sendMessage with WHAT_SET_TEXT, not directly on the views.
                dynamicNickname = tweetInfo.get("nickname").toString();
                sendMessage(tvNickName, dynamicNickname, null, MessageHandler.WHAT_SET_TEXT);
                // create_time must be a numeric string in seconds, and it is multiplied by 1000 to
                // get milliseconds. For example, 1000 becomes 1000000 before formatRelativeDate
                // turns it into relative text.
                sendMessage(
                        tvDate,
                        DateFormat.formatRelativeDate(Long.valueOf(tweetInfo.get("create_time")
                                .toString()) * 1000), null, MessageHandler.WHAT_SET_TEXT);
                UltimateImageLoaderHelper.loadImage(tweetInfo.get("photo"), ivPortrait,
                        UltimateImageLoaderHelper.THUMBNAIL.T_300);

                if (!UltimateUtils.isEmpty(contentInfo.get("text"))) {
                    sendMessage(tvDynamic, contentInfo.get("text"),
                            null, MessageHandler.WHAT_SET_TEXT);
                }

                if (!UltimateUtils.isEmpty(contentInfo.get("images"))) {
                    imageAdapter.addAllDatum(JsonFormat.formatArray(contentInfo
                            .get("images")), true);
                }

                // equals(1) compares with a boxed Integer, so the delete button appears only when
                // the parser yields the Integer 1 for by_me. A string "1" or a Long would not
                // match, and by_me must not be missing.
                if (tweetInfo.get("by_me").equals(1)) {
                    sendMessage(tvDelete, null, View.VISIBLE,
                            MessageHandler.WHAT_VISIBLE);
                }

                List<Map<String, Object>> topInfolist = JsonFormat.formatArray(infoMap.get("topInfo"),
                        new String[]{"top_nickname"});
                // The praise count is the number of entries in topInfo. Then is_top equal to "1"
                // picks the highlighted color and the zan1 icon, and anything else picks grey and
                // zan0.
                tvPraise.setText(String.valueOf(topInfolist.size()));
                if (!UltimateUtils.isEmpty(infoMap.get("is_top")) && infoMap.get("is_top").toString().equals("1")) {
                    tvPraise.setTextColor(getResources().getColor(R.color.c_5cbbf2));
                    ivPraise.setImageResource(R.drawable.zan1);
                } else {
                    tvPraise.setTextColor(getResources().getColor(R.color.c_999999));
                    ivPraise.setImageResource(R.drawable.zan0);
                }
                // The listener is replaced on every detail parse and reads isTop when clicked, so
                // it always follows the latest state. Praising sends pointTop with code 1, and
                // unpraising sends deleteTop with code 2, each after starting the DianzanHelp
                // animation.
                ivPraise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isTop == 0) {
                            DianzanHelp.getDianzanHelp().setImageRes(getActivity(), ivPraise);
                            DianzanHelp.getDianzanHelp().big2small(0.7F);
                            openUrl(Cons.URL.BASE + "/sns/tweetTwo/pointTop", new RequestParams(
                                    new String[]{"sess_id", "tweetid"},
                                    new String[]{getSessId(), tweetId}), 1);
                        } else {
                            DianzanHelp.getDianzanHelp().setImageRes(getActivity(), ivPraise);
                            DianzanHelp.getDianzanHelp().setAnimator(0.7F);
                            openUrl(Cons.URL.BASE + "/sns/tweetTwo/deleteTop", new RequestParams(
                                    new String[]{"sess_id", "tweetid"},
                                    new String[]{getSessId(), tweetId}), 2);
                        }
                    }
                });

                ivComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInput(null, "one", "", tweetId, userId, "");
                    }
                });
                // Stores is_top into isTop and styles the praise icon text at the same time.
                // Unlike the check above, nothing guards this step, so a missing or non-numeric
                // is_top throws here.
                if ((isTop = Integer.valueOf(infoMap.get("is_top").toString())) == 1) {
                    tvIcPraise.setText(R.string.text_ic_praise);
                    tvIcPraise.setTextColor(getResources().getColor(R.color.c_5cbbf2));
                } else {
                    tvIcPraise.setText(R.string.text_ic_praise_hollow);
                    tvIcPraise.setTextColor(getResources().getColor(R.color.c_999999));
                }
                // Fills the comment list from replyInfo and recomputes which praise and comment
                // blocks are visible.
                if (!UltimateUtils.isEmpty(infoMap.get("replyInfo"))) {
                    commentAdapter.addAllDatum(JsonFormat.formatArray(infoMap.get("replyInfo"),
                            new String[]{"replyid", "tweetid",
                                    "create_time", "userid",
                                    "content", "referid",
                                    "reply_nickname", "reply_photo",
                                    "to_nickname", "to_photo"}), true);
                    relay();
                }
                // The scroll is posted to the list's queue so it runs after the new rows are laid
                // out, which returns the page to the top after each refresh.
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
    public void onRightClickListener() {
        // Opens the report page with flag "1" and this post's id, with the same boolean argument
        // used by this class's other navigation calls.
        replaceFragment(new ReportFrag().setArgument(new String[]{"s_flag", "s_id"}, new Object[]{"1", tweetId}), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // A back key press is handled like the title bar's left button and is consumed. Every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Default submit action: a top-level comment (type "one") on the post's author,
                // with empty replyid and referid. showInput may swap this action out for a
                // one-shot reply.
                submitReply("one", "", tweetId, userId, "");
                break;
            case R.id.tv_delete:
                // Opens the confirm dialog built in onCreateDialog, and the choice there is
                // handled in onIOSClick.
                showDialog(1);
                break;
            case R.id.tv_ic_review:
                // Each row holds an icon string and a label. Row 0 is the praise toggle, labelled
                // cancel when isTop is 1, and row 1 is comment. onActionItemClick receives the row
                // index.
                String[][] str = new String[2][2];
                str[0][0] = getString(R.string.text_ic_praise_hollow);
                if (isTop == 1) {
                    str[0][1] = getString(android.R.string.cancel);
                } else {
                    str[0][1] = getString(R.string.text_praise);
                }
                str[1][0] = getString(R.string.text_ic_msg1);
                str[1][1] = getString(R.string.text_review);
                showActionPopup(v, str);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // The id is ignored, so every dialog this page opens is the delete-post confirm, with this
        // class as its click listener.
        return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_delete_this_dynamic))
                .setOnIOSAlertClickListener(this);
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button deletes. Its request uses code 4, whose response closes the
        // page in onConnComplete.
        if (v.getId() == R.id.tv_positive) {
            openUrl(Cons.URL.BASE + "/sns/tweet/deleteTweet", new RequestParams(
                    new String[]{"sess_id", "tweetid"},
                    new String[]{getSessId(), tweetId}), 4);
        }
    }

    private void showActionPopup(View v, String[][] str) {
        // The popup is created once and reused. build runs again before each show so the new text
        // rows take effect.
        if (actionPopupWindow == null) {
            actionPopupWindow = new ActionPopupWindow(getActivity());
            actionPopupWindow.setOnActionItemClickListener(this);
        }
        actionPopupWindow.build();
        actionPopupWindow.setActionText(str);
        actionPopupWindow.show(v);
    }

    /**
     * Opens the keyboard on the reply field, sets the hint, and disables submit until text is
     * typed. It then installs a one-shot submit listener that captures these reply parameters.
     * After one use the listener is set back to this, so the next plain submit is a top-level
     * comment again.
     */
    private void showInput(String nickname, String type, String replyId, String tweetId, String userId, String referId) {
        InputHelper.showInputTextNull(etReview);
        Log.d("showInput", "++++showInput");
        if (isEmpty(nickname)) {
            etReview.setHint(getString(R.string.text_review));
        } else {
            // With a nickname the hint names the person being replied to, and without one it is
            // the plain review hint.
            etReview.setHint(getString(R.string.text_f_reply, isEmpty(nickname) ? "" : nickname));
        }
        tvSubmit.setEnabled(false);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReply(type, replyId, tweetId, userId, referId);
                tvSubmit.setOnClickListener(DynamicDetailsFrag.this);
            }
        });
    }

    private void submitReply(String type, String replyId, String tweetId, String userId, String referId) {
        // Sends the current field text under request code 3, whose response refreshes the comments
        // and the detail. The input is hidden right after the request is started.
        openUrl(Cons.URL.BASE + "/sns/tweetTwo/speakTweet",
                new RequestParams(new String[]{"sess_id", "type",
                        "replyid", "tweetid", "userid",
                        "content", "referid"},
                        new String[]{getSessId(), type, replyId, tweetId, userId,
                                etReview.getText().toString(), referId}),
                3);
        hideInput();
    }

    @Override
    public void hideInput() {
        Log.d("hideInput", "++++hideInput");
        // Runs only while the keyboard is active for the reply field. It resets bottom to the
        // screen height, restores the default hint and disables submit, so the next resize starts
        // from a clean baseline.
        if (InputHelper.isActive(etReview) && etReview != null) {
            bottom = mScreenHeight;
            InputHelper.hideInputTextNull(etReview);
            etReview.setHint(getString(R.string.text_review));
            setEnable(tvSubmit, false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Submit is enabled only while the field holds text, so an empty comment can't be sent
        // from the button.
        if (s.length() > 0 && !isEmpty(s)) {
            tvSubmit.setEnabled(true);
        } else {
            tvSubmit.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void OnResize(int l, int t, int r, int b) {
        Log.d("bottom++++", bottom + "++++" + b);
        if (bottom < b) {
            hideInput();
        }
        bottom = b;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a comment starts a reply to that comment (type "two") with its replyid, userid
        // and referid. toString throws if reply_nickname, replyid, userid or referid is missing. A
        // tap on the image grid opens the viewer with the whole image list and the tapped index.
        if (parent instanceof ListView) {
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            showInput(map.get("reply_nickname").toString(), "two", map.get("replyid").toString(), tweetId, map.get("userid").toString(), map.get("referid").toString());
        } else {
            CommonAdapter adapter = (CommonAdapter) parent.getAdapter();
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                    new Object[]{adapter.getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
        }
    }

    @Override
    public void onActionItemClick(ActionPopupWindow actionPopupWindow,
                                  int index, Object tag, int flag) {
        actionPopupWindow.dismiss();
        // Index 0 toggles praise, using the same codes as the praise icon (1 to add, 2 to remove),
        // and index 1 opens a top-level comment.
        switch (index) {
            case 0:
                if (isTop == 0) {
                    openUrl(Cons.URL.BASE + "/sns/tweetTwo/pointTop", new RequestParams(new String[]{"sess_id",
                            "tweetid"}, new String[]{getSessId(), tweetId}), 1);
                } else {
                    openUrl(Cons.URL.BASE + "/sns/tweetTwo/deleteTop", new RequestParams(new String[]{"sess_id",
                            "tweetid"}, new String[]{getSessId(), tweetId}), 2);
                }
                break;
            case 1:
                showInput(null, "one", "", tweetId, userId, "");
                break;
        }
    }

    /**
     * Draws one comment row from a replyInfo map: portrait, nickname, relative time and text.
     */
    private class DynamicCommentAdapter extends CommonAdapter {

        public DynamicCommentAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Compatible.compatSize(holder.getView(R.id.iv_portrait), 110);
            holder.setVisibility(R.id.tv_ic_temp, View.GONE);
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_nickname, map.get("reply_nickname"));
            holder.setText(R.id.tv_date,
                    DateFormat.formatRelativeDate(Long.valueOf(String.valueOf(map.get("create_time"))) * 1000)
            );
            holder.setImageViewByAddress(map.get("reply_photo"),
                    R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);

            StringBuffer sb = new StringBuffer();
            // When referid is non-empty, the comment answers another reply. Its text becomes the
            // reply label, then to_nickname, then ": " and the content, so to_nickname "X" with
            // content "ok" gives the label followed by "X: ok". The separate nickname view is also
            // shown.
            boolean isEmpty = UltimateUtils.isEmpty(map.get("referid"));

            if (!isEmpty) {
                sb.append(DynamicDetailsFrag.this.getString(R.string.text_reply));
                String toNickname = UltimateUtils.isEmpty(map.get("to_nickname")) ? "" : map.get("to_nickname").toString();
                sb.append(toNickname);
                sb.append(": ");
                sb.append(map.get("content").toString());
                holder.setVisibility(R.id.tv_reply, View.INVISIBLE);
                holder.setVisibility(R.id.tv_reply_nickname, View.VISIBLE);
                holder.setText(R.id.tv_reply_nickname,
                        toNickname);
            } else {
                // A top-level comment shows only its content, and both reply views are removed
                // from the layout.
                holder.setVisibility(R.id.tv_reply, View.GONE);
                holder.setVisibility(R.id.tv_reply_nickname, View.GONE);
                sb.append(map.get("content").toString());
            }
            holder.setText(R.id.tv_reviews, sb);
        }
    }

    private class DynamicImageAdapter extends CommonAdapter {

        public DynamicImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        /**
         * With several images each cell gets a fixed compat size of 270. A single image instead
         * wraps its content, keeps its aspect through adjustViewBounds, and has a minimum of 200
         * by 100 scaled by the screen scale.
         */
        @Override
        public void convert(Object item, Holder holder, int position) {
            ImageView iv = (ImageView) holder.getContentView();
            if (getCount() > 1) {
                Compatible.compatSize(iv, 270);
                iv.setAdjustViewBounds(false);
            } else {
                iv.setMinimumHeight((int) (200 * mScreenScale));
                iv.setAdjustViewBounds(true);
                iv.setMinimumWidth((int) (100 * mScreenScale));
                iv.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            holder.setImageViewByAddress(item, iv, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    /**
     * Sets visibility of the praise and comment block. With more than one praise-group child and
     * at least one comment, everything is shown. With exactly one child and no comments, the whole
     * block is hidden. Otherwise the block shows, and the praise group shows only with more than
     * one child.
     */
    private void relay() {
        if (flPraiseGroup.getChildCount() > 1 && lv.getAdapter().getCount() > 0) {
            sendMessage(vTemp, null, View.GONE, MessageHandler.WHAT_VISIBLE);
            sendMessage(linDynamic, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
            sendMessage(flPraiseGroup, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
        } else if (flPraiseGroup.getChildCount() == 1 && lv.getAdapter().getCount() <= 0) {
            sendMessage(linDynamic, null, View.GONE, MessageHandler.WHAT_VISIBLE);
        } else {
            sendMessage(vTemp, null, View.GONE, MessageHandler.WHAT_VISIBLE);
            sendMessage(linDynamic, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
            if (flPraiseGroup.getChildCount() > 1)
                sendMessage(flPraiseGroup, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
            else sendMessage(flPraiseGroup, null, View.GONE, MessageHandler.WHAT_VISIBLE);
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                               int oldScrollY) {
        // Any scroll of the page closes the reply input.
        hideInput();
    }

    @Override
    public void onDestroy() {
        // The reused popup is dismissed before the fragment is destroyed, so its window is not
        // left showing.
        if (actionPopupWindow != null) {
            actionPopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
