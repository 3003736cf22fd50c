/*
 * Exercises the friend and group flows reached from the neighbour tab, tapping screens as a user
 * would and checking both what is shown and which backend requests were recorded. Two helpers give
 * shared starting points: add() opens the add screen from the tab's right bar, and profile() opens
 * the profile of the first feed tweet's author from its avatar. Chat tests first sign in to the
 * chat service as 10002 to leave a message or invitation, then sign in as "1" before opening
 * screens, so the order of chatLoggedIn calls matters.
 */
package com.solmeza.mfqq.neighbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solmeza.mfqq.hx.activity.ChatActivity;
import com.solmeza.mfqq.neighbor.friends.ChatFriendInfoFrag;
import com.solmeza.mfqq.neighbor.friends.ScanFrag;
import com.solmeza.mfqq.hx.db.InviteMessageDao;
import com.solmeza.mfqq.hx.domain.InviteMessage;
import com.solmeza.mfqq.neighbor.friends.ChatApplyNewMemberFrag;
import com.solmeza.mfqq.neighbor.friends.ChatGroupApplyVerificationFrag;
import com.solmeza.mfqq.neighbor.friends.ChatGroupListFrag;
import com.solmeza.mfqq.neighbor.friends.NewFriendsFrag;
import com.solmeza.mfqq.neighbor.friends.NewGroupFrag;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.neighbor.friends.AddFrag;
import com.solmeza.mfqq.neighbor.friends.ChatAddNewFriendFrag;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends NeighborTestBase {
    /** Opens the add screen from the neighbour tab's right bar. */
    private Activity add() throws Exception {
        neighborTab();
        click(social.getFlexibleBar().getRightTextView());
        // open(main) follows the activity start that the right-bar click queued on main and lets
        // it settle; the assertion checks that the started screen hosts AddFrag.
        Activity add = open(main);
        assertTrue(fragment(add, AddFrag.class) != null);
        return add;
    }

    @Test
    public void addingAFriendFindsTheUserAndSendsTheRequest() throws Exception {
        chatLoggedIn("1");
        Activity add = add();
        // A search with an empty field must stop at a toast, and the check below proves no
        // searchUser request was made for it.
        click(add.findViewById(R.id.tv_search));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(requests().stream().anyMatch(r -> r.contains("/sns/hxfriendTwo/searchUser")));

        ((EditText) add.findViewById(R.id.et_search)).setText("13800000002");
        click(add.findViewById(R.id.tv_search));
        // After a search with a number the same activity shows ChatAddNewFriendFrag; the request
        // must carry the typed number as searchInfo, and the card waits for the nickname from the
        // reply.
        ChatAddNewFriendFrag card = fragment(add, ChatAddNewFriendFrag.class);
        assertTrue(awaitRequest("/sns/hxfriendTwo/searchUser").contains("\"searchInfo\":\"13800000002\""));
        awaitText(card.getView(), "孤山游客");

        ((EditText) card.getView().findViewById(R.id.et_reason)).setText("一起爬山");
        // Sending the request with the typed reason is checked only through the success toast, not
        // through the request body.
        click(card.getView().findViewById(R.id.tv_action));
        await(() -> "好友申请已发送，请等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the profile of the author of the first tweet by a click on the avatar in the feed. */
    private Activity profile() throws Exception {
        neighborTab();
        // The first inner tab is found by its simple class name as tag, the same tag innerTab
        // looks up.
        DynamicFrag feed = (DynamicFrag) social.getChildFragmentManager().findFragmentByTag("DynamicFrag");
        awaitText(feed.getView(), "今天登孤山，江景一览无余。");
        // row() climbs from the matched text to its list row, so the avatar tapped belongs to that
        // tweet.
        click(row(feed.getView(), "今天登孤山，江景一览无余。").findViewById(R.id.iv_portrait));
        Activity profile = open(main);
        // The profile is fetched by the author's mobile number.
        assertTrue(awaitRequest("/sns/hxfriendTwo/getUserinfo").contains("\"mobile\":\"13800000000\""));
        awaitText(profile, "喜欢登山和摄影");
        return profile;
    }

    @Test
    public void profileShowsTheUserAndTheirDynamics() throws Exception {
        Activity profile = profile();
        String shown = texts(profile.getWindow().getDecorView());
        assertTrue(shown, shown.contains("孤山游客") && shown.contains("发消息") && shown.contains("删除好友"));

        // The profile's right bar opens that user's dynamics in the same activity, and the index
        // request must be filtered by user_id 10002.
        click(fragment(profile, ChatFriendInfoFrag.class).getFlexibleBar().getRightTextView());
        DynamicFrag theirs = fragment(profile, DynamicFrag.class);
        awaitRequest("/sns/tweetTwo/index", "\"user_id\":\"10002\"");
        awaitText(theirs.getView(), "孤山游客的动态");
        awaitText(theirs.getView(), "马洲公园的荷花开了。");
        click(row(theirs.getView(), "马洲公园的荷花开了。").findViewById(R.id.tv_comment));
        // Tapping comment reveals the review bar; it is reached as the parent of et_review and
        // must be visible before text is typed into it.
        View bar = (View) theirs.getView().findViewById(R.id.et_review).getParent();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((EditText) bar.findViewById(R.id.et_review)).setText("真美");
        click(bar.findViewById(R.id.tv_submit));
        String comment = awaitRequest("/sns/tweetTwo/speakTweet");
        // The comment must name the tweet by tweetid 2 and carry the typed content.
        assertTrue(comment, comment.contains("\"tweetid\":\"2\"") && comment.contains("\"content\":\"真美\""));
    }

    @Test
    public void deletingAFriendSendsItAndReloads() throws Exception {
        Activity profile = profile();
        // After delFriend the profile reloads: one getUserinfo request came from opening it and
        // the reload makes the count 2.
        click(profile.findViewById(R.id.tv_action2));
        assertTrue(awaitRequest("/sns/hxfriendTwo/delFriend").contains("\"friendid\":\"10002\""));
        await(() -> "已删除好友".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> count("/sns/hxfriendTwo/getUserinfo") == 2);
    }

    @Test
    public void chatShowsWhatTheFriendSentAndSendsAReply() throws Exception {
        // the friend (10002) writes while this user (1) is away; it arrives when this user signs in
        chatLoggedIn("10002");
        // A one-slot array lets the anonymous callback record success, since the callback can only
        // capture effectively final locals.
        EMMessage hello = EMMessage.createSendMessage(EMMessage.Type.TXT);
        hello.addBody(new TextMessageBody("周末去孤山吗？"));
        hello.setReceipt("1");
        boolean[] sent = new boolean[1];
        EMChatManager.getInstance().sendMessage(hello, new EMCallBack() {
            public void onSuccess() {
                sent[0] = true;
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        // Waiting for the send to succeed before switching users keeps the message ahead of user
        // 1's sign-in; onError is empty, so a failed send shows only as a timeout here.
        await(() -> sent[0]);
        chatLoggedIn("1");

        Activity profile = profile();
        // tv_action on the profile starts the chat, and open(profile) follows that start.
        click(profile.findViewById(R.id.tv_action));
        Activity chat = open(profile);
        assertTrue(chat instanceof ChatActivity);
        awaitText(chat, "周末去孤山吗？");
        ListView messages = chat.findViewById(R.id.lv);
        // The friend's message is the first row and shows the receive layout; the reply becomes
        // the second row with the send layout, and the input field is left empty.
        assertEquals(View.VISIBLE, messages.getChildAt(0).findViewById(R.id.lin_receive).getVisibility());

        ((EditText) chat.findViewById(R.id.et_content)).setText("好的，八点见");
        click(chat.findViewById(R.id.tv_send));
        awaitText(chat, "好的，八点见");
        assertEquals(View.VISIBLE, messages.getChildAt(1).findViewById(R.id.lin_send).getVisibility());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void scanShowsTheCameraProblemWhereThereIsNoCamera() throws Exception {
        Activity add = add();
        // With the camera permission granted the scan screen goes on to open the camera, which
        // fails here and brings up the error dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(add.findViewById(R.id.lin_scan));
        ScanFrag scan = fragment(add, ScanFrag.class);
        String shown = texts(scan.getView());
        assertTrue(shown, shown.contains("扫一扫") && shown.contains("Place a barcode inside the viewfinder rectangle to scan it."));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry, the Android camera encountered a problem. You may need to restart the device.",
                shadowOf(problem).getMessage().toString());
        // Confirming the dialog closes the add activity.
        click(problem.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(add.isFinishing());
    }

    @Test
    public void friendInvitationIsAccepted() throws Exception {
        chatLoggedIn("10002");
        // As 10002 an invitation with its reason is sent to "1", then the test signs in as "1" so
        // it is received.
        EMContactManager.getInstance().addContact("1", "一起去爬山");
        chatLoggedIn("1");
        Activity add = add();
        click(add.findViewById(R.id.lin_new_friends));
        Activity list = open(add);
        NewFriendsFrag friends = fragment(list, NewFriendsFrag.class);
        // The new-friends list looks the inviter up by id to show its nickname.
        assertTrue(awaitRequest("/sns/hxfriendTwo/searchUser").contains("\"searchInfo\":\"10002\""));
        awaitText(friends.getView(), "孤山游客");
        View row = row(friends.getView(), "一起去爬山");
        TextView status = row.findViewById(R.id.tv_status);
        // A pending invitation shows its status as the accept action.
        assertEquals("接受", status.getText().toString());

        // Tapping it opens ChatApplyNewMemberFrag in the same activity; accepting toasts and the
        // list row's status changes to agreed.
        click(status);
        ChatApplyNewMemberFrag apply = fragment(list, ChatApplyNewMemberFrag.class);
        awaitText(apply.getView(), "孤山游客");
        assertTrue(texts(apply.getView()).contains("一起去爬山"));
        click(apply.getView().findViewById(R.id.tv_action));
        await(() -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
        awaitText(friends.getView(), "已同意");
    }

    @Test
    public void groupApplicationIsAccepted() throws Exception {
        // The group application is written straight into the local invite store with BEAPPLYED
        // status before sign-in, so the notification list has a pending row without chat-service
        // traffic.
        new InviteMessageDao(RuntimeEnvironment.getApplication()).saveMessage(
                new InviteMessage("10002", "2001", "靖江驴友群", "想加入", InviteMessage.InviteMesageStatus.BEAPPLYED));
        chatLoggedIn("1");
        Activity add = add();
        click(add.findViewById(R.id.lin_group_notify));
        Activity list = open(add);
        NewGroupFrag groups = fragment(list, NewGroupFrag.class);
        awaitText(groups.getView(), "申请加入群:靖江驴友群");
        click(row(groups.getView(), "申请加入群:靖江驴友群").findViewById(R.id.tv_status));
        ChatGroupApplyVerificationFrag apply = fragment(list, ChatGroupApplyVerificationFrag.class);
        // The verification text joins the group name and reason with a newline and a full-width
        // colon, unlike the list row's ASCII colon.
        awaitText(apply.getView(), "申请加入群：靖江驴友群\n想加入");
        click(apply.getView().findViewById(R.id.tv_action));
        await(() -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
        awaitText(groups.getView(), "已同意");
    }

    @Test
    public void myGroupsListAndOpenTheGroupChat() throws Exception {
        chatLoggedIn("1");
        Activity add = add();
        click(add.findViewById(R.id.lin_groups));
        ChatGroupListFrag groups = fragment(add, ChatGroupListFrag.class);
        awaitRequest("/sns/hxgroupTwo/myJoingroups");
        awaitText(groups.getView(), "孤山摄影群");
        String shown = texts(groups.getView());
        assertTrue(shown, shown.contains("我的群组") && shown.contains("靖江驴友群") && shown.contains("周末一起出游"));

        // Tapping a group row starts ChatActivity from the add screen.
        click(row(groups.getView(), "孤山摄影群"));
        Activity chat = open(add);
        assertTrue(chat instanceof ChatActivity);
        awaitText(chat, "孤山摄影群");
        ((EditText) chat.findViewById(R.id.et_content)).setText("大家好");
        click(chat.findViewById(R.id.tv_send));
        awaitText(chat, "大家好");
        // The sent message must be stored as a group chat in conversation 2002.
        assertEquals(EMMessage.ChatType.GroupChat, EMChatManager.getInstance().getConversation("2002").getLastMessage().getChatType());
    }
}
