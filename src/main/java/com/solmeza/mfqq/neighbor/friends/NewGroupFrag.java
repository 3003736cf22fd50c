/*
 * Reuses the friend-request screen for group notifications. The dialog, network lookup, back
 * handling and reload-on-result all come from NewFriendsFrag unchanged. Only four steps differ:
 * the title, the filter that keeps messages with a group id, how each row is rendered, and the
 * screen the accept button opens. refreshData clears the unread count on the "item_groups"
 * pseudo-contact rather than the friends one.
 */
package com.solmeza.mfqq.neighbor.friends;

import android.graphics.Color;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.CommunityApplication;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.hx.db.InviteMessageDao;
import com.solmeza.mfqq.hx.domain.InviteMessage;
import com.solmeza.mfqq.hx.domain.User;

import java.util.ArrayList;
import java.util.List;

public class NewGroupFrag extends NewFriendsFrag {
    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_group_notify);
        setOnFlexibleClickListener();
    }

    @Override
    protected void refreshData() {
        User user = CommunityApplication.getInstance().getContactList().get("item_groups");
        user.setUnreadMsgCount(0);
        InviteMessageDao mDao = new InviteMessageDao(getActivity());
        List<InviteMessage> msgs = mDao.getMessagesList();
        List<InviteMessage> groupMsgs = new ArrayList<InviteMessage>();
        for (int i = 0; i < msgs.size(); i++) {
            InviteMessage msg = msgs.get(i);
            // The inverse of the parent's filter: only invites tied to a group are shown here.
            if (msg.getGroupId() != null) {
                groupMsgs.add(msg);
            }
        }
        insertAllData(groupMsgs, true);
        onRefreshComplete();
    }


    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 136);
        final InviteMessage msg = (InviteMessage) item;
        holder.setEnable(R.id.tv_status, false);
        // The tag has the same three-slot layout as in the parent, so the inherited onConnComplete
        // and onConnError fill the applicant's portrait and nickname.
        holder.getView(R.id.tv_nickname).setTag(R.id.tv_nickname, msg);
        openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/searchUser", new RequestParams(new String[]{"sess_id", "searchInfo"}, new String[]{getSessId(), msg.getFrom()}), false, new Object[]{holder.getView(R.id.iv_portrait), holder.getView(R.id.tv_nickname), msg});
        // 显示申请的状态，请求加入的group的群名称
        holder.setText(R.id.tv_msg, getString(R.string.text_f_apply_to_add_the_group_of, msg.getGroupName()));
        // Unlike the friend list, only a received application to join is actionable here; a
        // received group invitation is treated as already joined.
        if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {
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
            if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {//已被接受邀请
                holder.setText(R.id.tv_status, getString(R.string.text_has_joined));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {//已同意别人的邀请
                holder.setText(R.id.tv_status, getString(R.string.text_have_agreed));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) { //已拒绝别人的邀请
                holder.setText(R.id.tv_status, getString(R.string.text_has_refused_to));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEREFUSED) {//已被拒绝
                holder.setText(R.id.tv_status, getString(R.string.text_been_refused_to));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.APPLY) {//发出申请等待对方接受
                holder.setText(R.id.tv_status, getString(R.string.text_waiting_for_agree));
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
                // For an invitation this replaces the "applied to join" text set above, so the row
                // says the user has joined the named group.
                holder.setText(R.id.tv_msg, String.format("你已加入群:%s",msg.getGroupName()));
                holder.setText(R.id.tv_status, getString(R.string.text_has_joined));
            }
        }
    }

    @Override
    protected void onStatusClick(InviteMessage msg) {
        // Sends only the message under request code 0x0B; when the verification screen returns,
        // the inherited onActivityResult reloads the list.
        startFragmentForResult(new ChatGroupApplyVerificationFrag().setArgument(new String[]{"mInviteMsg"}, new Object[]{msg}), 0x0B);
    }
}
