/*
 * Lists the friend-request invite messages stored on the device and lets the user accept, inspect
 * or delete them. A refresh runs refreshData on the main thread: it clears the unread badge,
 * reloads the messages from InviteMessageDao, keeps those without a group id and hands them to the
 * recycler. For each row, convertItem sets up the status button and starts a searchUser request.
 * onConnComplete or onConnError then fills the row's portrait and nickname, using the row's
 * nickname view and message as the request tag. A long press opens a confirm dialog whose positive
 * button deletes the message and removes the row. Returning from any started screen triggers a
 * full reload.
 */
package com.solmeza.mfqq.neighbor.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.CommunityApplication;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.hx.db.InviteMessageDao;
import com.solmeza.mfqq.hx.domain.InviteMessage;
import com.solmeza.mfqq.hx.domain.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewFriendsFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemLongClickListener, IOSAlertDialog.OnIOSAlertClickListener {


    /**
     * Set in initEvent and cleared in onDestroy, so it is null before the fragment has initialised
     * and after it is destroyed.
     */
    public static NewFriendsFrag mInstance;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mInstance = this;
        // Rows react only to the accept button and to long presses, so plain item clicks get no
        // listener.
        setOnItemClickListener(null);
        setOnRefreshListener(this);
        setOnItemLongClickListener(this);
    }


    @Override
    public void openUrl() {
        // refreshData touches the adapter and the refresh indicator, so it must run on the UI
        // thread; callers on other threads are re-posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshData();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });
        }
    }

    protected void refreshData() {
        // The contact list holds a pseudo-contact under this key that carries the unread count for
        // new invites; setting it to zero marks them all as seen when the screen loads.
        User user = CommunityApplication.getInstance().getContactList().get("item_new_friends");
        user.setUnreadMsgCount(0);
        InviteMessageDao mDao = new InviteMessageDao(getActivity());
        List<InviteMessage> msgs = mDao.getMessagesList();
        List<InviteMessage> friendMsgs = new ArrayList<>();
        for (int i = 0; i < msgs.size(); i++) {
            InviteMessage msg = msgs.get(i);
            // A null group id marks a personal friend request; messages with a group id are left
            // for the group screen.
            if (msg.getGroupId() == null) {
                friendMsgs.add(msg);
            }
        }
        insertAllData(friendMsgs, true);
        onRefreshComplete();
    }


    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_new_friends_item;
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_new_friends);
        setOnFlexibleClickListener();
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // tag holds {portrait ImageView, nickname TextView, InviteMessage}. A recycled row may
        // already show another message, so a reply is dropped unless the nickname view still
        // carries the message the request was sent for.
        if (((View) tag[1]).getTag(R.id.tv_nickname) != tag[2])
            return;
        // Only the first matching user is used; an empty result is handled like a failed request,
        // which clears the portrait and nickname.
        List<Map<String, Object>> list = JsonFormat.formatArray(result, new String[]{"photo", "nickname"});
        if (list.isEmpty()) {
            onConnError(null, which, tag);
            return;
        }
        Map<String, Object> map = list.get(0);
        UltimateImageLoaderHelper.loadImage(map.get("photo"), (ImageView) tag[0], UltimateImageLoaderHelper.THUMBNAIL.T_500);
        setText((TextView) tag[1], map.get("nickname"));
    }

    @Override
    public boolean isShowProgress(int which) {
        if (which == 1)
            return true;
        return super.isShowProgress(which);
    }

    @Override
    public void onConnError(String err_msg, int which, Object[] tag) {
        if (((View) tag[1]).getTag(R.id.tv_nickname) != tag[2])
            return;
        // Resets a row whose lookup failed, so it does not keep the image and name from the item
        // it showed before it was recycled.
        UltimateImageLoaderHelper.loadImage("", (ImageView) tag[0], null, null, null, null, null);
        setText((TextView) tag[1], null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including a cancel, reloads from the database, because the accept screen may
        // have changed a message's status.
        onRefresh();
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Passes 136 to Compatible.compatSize to size the portrait view for this row.
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 136);
        final InviteMessage msg = (InviteMessage) item;
        // Holders are reused, so the button starts disabled and is enabled again only for statuses
        // that still need the user's answer.
        holder.setEnable(R.id.tv_status, false);
        // Marks the nickname view with the message so the asynchronous lookup started below can
        // tell whether its reply still belongs to this row.
        holder.getView(R.id.tv_nickname).setTag(R.id.tv_nickname, msg);
        // Looks up the sender's photo and nickname by their id; no progress dialog is requested,
        // and the reply goes to onConnComplete or onConnError.
        openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/searchUser", new RequestParams(new String[]{"sess_id", "searchInfo"}, new String[]{getSessId(), msg.getFrom()}), false, new Object[]{holder.getView(R.id.iv_portrait), holder.getView(R.id.tv_nickname), msg});
        holder.setText(R.id.tv_msg, msg.getReason() == null ? getString(R.string.text_request_to_add_you_as_a_friend) : msg.getReason());
        // Both "invited by" and "applied to" statuses get an active accept button; every other
        // status shows grey, non-clickable text.
        if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED || msg.getStatus() == InviteMessage .InviteMesageStatus.BEAPPLYED) {//对方申请添加自己为好友
            holder.setText(R.id.tv_status, getString(R.string.text_accept));
            holder.setTextColor(R.id.tv_status, Color.WHITE);
            holder.setBackgroundResource(R.id.tv_status, R.drawable.bg_primary_status_corner_6_selector);
            holder.setEnable(R.id.tv_status, true);
            holder.setOnClickListener(R.id.tv_status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStatusClick(msg);
                }
            });
        } else {
            holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.c_999999));
            holder.setBackgroundDrawable(R.id.tv_status, null);
            if (msg.getStatus() == InviteMessage .InviteMesageStatus.BEAGREED) {//已被接受邀请
                holder.setText(R.id.tv_status, getString(R.string.text_have_add));
            } else if (msg.getStatus() == InviteMessage .InviteMesageStatus.AGREED) {//已同意别人的邀请
                holder.setText(R.id.tv_status, getString(R.string.text_have_agreed));
            } else if (msg.getStatus() == InviteMessage .InviteMesageStatus.REFUSED) { //已拒绝别人的邀请
                holder.setText(R.id.tv_status, getString(R.string.text_has_refused_to));
            } else if (msg.getStatus() == InviteMessage .InviteMesageStatus.BEREFUSED) {//已被拒绝
                holder.setText(R.id.tv_status, getString(R.string.text_been_refused_to));
            } else if (msg.getStatus() == InviteMessage .InviteMesageStatus.APPLY) {//发出申请等待对方接受
                holder.setText(R.id.tv_status, getString(R.string.text_waiting_for_agree));
            }
        }
    }


    protected void onStatusClick(InviteMessage msg) {
        // Opens the accept screen with the sender id and the full message under request code 0x0B;
        // the result comes back through onActivityResult, which reloads the list.
        startFragmentForResult(new ChatApplyNewMemberFrag().setArgument(new String[]{"s_mobile", "mInviteMsg"}, new Object[]{msg.getFrom(), msg}), 0x0B);
    }

    @Override
    public void onLeftClickListener() {
        setActivityResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Only the key-down half of a back press is consumed, and it is handled like the title
        // bar's left button, so both report a cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    @Override
    public void onRecycleItemLongClickListener(Object item, View v, int pos, long id, int viewType) {
        Bundle bundle = new Bundle();
        // The sender id and adapter position are carried in the bundle so onPrepareDialog can copy
        // them onto the dialog, and onIOSClick gets them back as its tag and flag.
        bundle.putString("from", ((InviteMessage) item).getFrom());
        bundle.putInt("position", pos);
        showDialog(1, new IOSAlertDialog(getActivity()).setTitle("是否删除此消息?").setOnIOSAlertClickListener(this), bundle, null);
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object data) {
        ((IOSAlertDialog) dialog).setTag(args.getString("from")).setFlag(args.getInt("position"));
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button acts: it deletes the sender's stored message first and then
        // removes the row at the saved position, so the list matches the database without a
        // reload.
        if (v.getId() == R.id.tv_positive) {
            InviteMessageDao dao = new InviteMessageDao(getActivity());
            dao.deleteMessage(tag.toString());
            itemRemove(flag);
        }
    }
}
