/*
 * Tests the post-bar inner tab: listing bars, following and unfollowing, praising, deleting,
 * refreshing, replying and publishing. bars() reaches the tab and waits for its list; bar() then
 * opens 靖江美食吧, keeps the intent main started for a result, and waits for the bar's posts. Most
 * checks confirm the request body and then a reload, seen as a second recorded request to the same
 * path. serve() rewrites canned replies before the screens load them.
 */
package com.solmeza.mfqq.neighbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.neighbor.postbar.ApplyPostBarFrag;
import com.solmeza.mfqq.neighbor.postbar.PostBarInfoFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PostBarTest extends NeighborTestBase {
    /**
     * Set by bars() and read by the tests afterwards.
     */
    private PostBarFrag bars;
    /**
     * Kept so a test can hand the bar's result back to main with receiveResult; the shadowed
     * activity gets it only that way.
     */
    private Intent barRequest;

    private PostBarFrag bars() throws Exception {
        neighborTab();
        bars = innerTab("贴吧", PostBarFrag.class);
        awaitText(bars.getView(), "孤山摄影吧");
        return bars;
    }

    /** Opens the joined bar 靖江美食吧 and waits for its posts. */
    private Activity bar() throws Exception {
        bars();
        clickItem(bars.getView(), "靖江美食吧");
        // Peeking rather than taking leaves the start in place for open() to follow.
        barRequest = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity bar = open(main);
        assertTrue(awaitRequest("/sns/forum/index").contains("\"forumid\":\"1\""));
        awaitText(bar, "推荐一家好吃的汤包店。");
        return bar;
    }

    @Test
    public void barsListJoinedAndRecommendedAndFollowOne() throws Exception {
        bars();
        String shown = texts(bars.getView());
        assertTrue(shown, shown.contains("我加入的贴吧") && shown.contains("靖江美食吧") && shown.contains("推荐贴吧")
                && shown.contains("记录孤山四季"));
        // A joined bar hides its follow button as INVISIBLE, and the next check requires both name
        // and description to be laid out with a nonzero width.
        assertEquals(View.INVISIBLE, row(bars.getView(), "靖江美食吧").findViewById(R.id.tv_attention).getVisibility());
        assertTrue(text(bars.getView(), "孤山摄影吧").getWidth() > 0 && text(bars.getView(), "记录孤山四季").getWidth() > 0);
        // Following the recommended bar sends forumid 2, then the list reloads, making two
        // getForum requests.
        click(row(bars.getView(), "孤山摄影吧").findViewById(R.id.tv_attention));
        assertTrue(awaitRequest("/sns/forum/addForum").contains("\"forumid\":\"2\""));
        await(() -> count("/sns/forum/getForum") == 2);
    }

    @Test
    public void barShowsItsHeaderAndPostsAndPraisesOne() throws Exception {
        Activity bar = bar();
        String shown = texts(bar.getWindow().getDecorView());
        assertTrue(shown, shown.contains("靖江美食吧") && shown.contains("圈子成员 128") && shown.contains("今日话题 6")
                && shown.contains("已关注") && shown.contains("2人赞") && shown.contains("1条评论"));
        PostBarInfoFrag info = fragment(bar, PostBarInfoFrag.class);
        // Praising sends postid 1 and the bar's posts reload.
        click(row(info.getView(), "推荐一家好吃的汤包店。").findViewById(R.id.iv_praise));
        assertTrue(awaitRequest("/sns/forum/praise").contains("\"postid\":\"1\""));
        await(() -> count("/sns/forum/index") == 2);
    }

    @Test
    public void unfollowingABarAsksFirst() throws Exception {
        Activity bar = bar();
        TextView follow = bar.findViewById(R.id.attiton);
        // Unfollowing first opens a confirm dialog; no unaddForum request exists until its
        // positive button is tapped, after which the button reads 关注 again.
        click(follow);
        assertEquals(0, count("/sns/forum/unaddForum"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        assertTrue(awaitRequest("/sns/forum/unaddForum").contains("\"forumid\":\"1\""));
        await(() -> "关注".contentEquals(follow.getText()));

        click(bar.findViewById(R.id.iv_back));
        assertTrue(bar.isFinishing());
        // Back finishes the bar; delivering its result code to main makes the bar list reload.
        shadowOf(main).receiveResult(barRequest, shadowOf(bar).getResultCode(), null);
        await(() -> count("/sns/forum/getForum") == 2);
    }

    @Test
    public void deletingOwnPostRemovesIt() throws Exception {
        Activity bar = bar();
        PostBarInfoFrag info = fragment(bar, PostBarInfoFrag.class);
        click(row(info.getView(), "推荐一家好吃的汤包店。").findViewById(R.id.tv_ic_delete));
        // Deleting also waits for a confirm dialog before the request is sent.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        assertTrue(awaitRequest("/sns/forum/delete").contains("\"postid\":\"1\""));
        await(() -> !texts(info.getView()).contains("推荐一家好吃的汤包店。"));
    }

    @Test
    public void refreshingABarWithNoPostsLeftClearsItsRows() throws Exception {
        Activity bar = bar();
        PostBarInfoFrag info = fragment(bar, PostBarInfoFrag.class);
        // The rewritten reply has an empty info array, with the former entries under another key,
        // so the refresh must clear the old rows rather than keep them.
        serve("/sns/forum/index", "\"info\":[{", "\"info\":[],\"gone\":[{");
        info.getUltimateRecycler().backgroundRefresh();
        await(() -> count("/sns/forum/index") == 2);
        // Rows are checked only after the refresh has finished.
        await(() -> !info.isRefresh());
        await(() -> !texts(info.getView()).contains("推荐一家好吃的汤包店。"));
    }

    @Test
    public void postDetailsShowRepliesAndSendAReply() throws Exception {
        // A second reply from 10001 is appended after the existing one, so the detail shows two
        // replies.
        serve("/sns/forum/detail", "\"content\":\"收藏了，周末去尝尝。\"}", "\"content\":\"收藏了，周末去尝尝。\"},{\"replyid\":\"2\",\"postid\":\"1\","
                + "\"create_time\":\"1704067200\",\"userid\":\"10001\",\"userinfo\":{\"nickname\":\"靖江游客\",\"photo\":\"\"},\"touserid\":\"0\",\"touserinfo\":{},\"content\":\"一起去\"}");
        Activity bar = bar();
        click(row(fragment(bar, PostBarInfoFrag.class).getView(), "推荐一家好吃的汤包店。"));
        Activity post = open(bar);
        assertTrue(awaitRequest("/sns/forum/detail").contains("\"postid\":\"1\""));
        awaitText(post, "收藏了，周末去尝尝。");
        awaitText(post, "一起去");
        String shown = texts(post.getWindow().getDecorView());
        assertTrue(shown, shown.contains("消息详情") && shown.contains("推荐一家好吃的汤包店。") && shown.contains("孤山游客"));

        // tv_ic_review opens the reply input; after the reply is sent the detail reloads.
        click(post.findViewById(R.id.tv_ic_review));
        ((EditText) post.findViewById(R.id.et_review)).setText("同去");
        click(post.findViewById(R.id.tv_submit));
        String reply = awaitRequest("/sns/forum/reply");
        assertTrue(reply, reply.contains("\"postid\":\"1\"") && reply.contains("\"content\":\"同去\""));
        await(() -> count("/sns/forum/detail") == 2);
    }

    @Test
    public void publishingATopicSendsItAndReloadsTheBar() throws Exception {
        Activity bar = bar();
        // The floating action opens ApplyPostBarFrag in the same activity, prefilled with the
        // bar's tag; publishing sends forumid, the bar name as title and the text, then the bar
        // reloads.
        click(fragment(bar, PostBarInfoFrag.class).getUltimateRecycler().getCustomFloatingActionView());
        ApplyPostBarFrag apply = fragment(bar, ApplyPostBarFrag.class);
        awaitText(apply.getView(), "#靖江美食吧");
        ((EditText) apply.getView().findViewById(R.id.et_dynamic)).setText("周末美食节");
        click(apply.getFlexibleBar().getRightTextView());
        String sent = awaitRequest("/sns/forum/add");
        assertTrue(sent, sent.contains("\"forumid\":\"1\"") && sent.contains("\"title\":\"靖江美食吧\"") && sent.contains("\"text\":\"周末美食节\""));
        await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> count("/sns/forum/index") == 2);
    }
}
