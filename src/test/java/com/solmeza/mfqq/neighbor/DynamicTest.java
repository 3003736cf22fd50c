/*
 * Robolectric tests for the neighbourhood feed of tweets: listing with replies, likes and images,
 * liking and commenting, deleting, the detail screen, reporting, and posting with a photo. feed()
 * opens the neighbour tab, takes DynamicFrag by its tag from the social fragment's child manager
 * and waits for a known tweet. details() builds on feed() and opens the first tweet. Replies are
 * edited with serve before the screen that loads them, and the app's requests are checked as text.
 */
package com.solmeza.mfqq.neighbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.solmeza.mfqq.neighbor.dynamic.ApplyDynamicFrag;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import android.view.View;
import android.widget.EditText;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.neighbor.dynamic.DynamicDetailsFrag;
import com.solmeza.mfqq.neighbor.dynamic.ReportFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

public class DynamicTest extends NeighborTestBase {
    private DynamicFrag feed;
    /** A second reply to tweet 1, before the stand-in's "风景真美！". */
    private static final String[] SECOND_REPLY = {"{\"replyid\":\"1\"", "{\"replyid\":\"2\",\"tweetid\":\"1\",\"create_time\":\"1704067200\",\"userid\":\"10001\","
            + "\"content\":\"同去！\",\"referid\":\"\",\"reply_nickname\":\"靖江游客\",\"reply_photo\":\"\",\"to_nickname\":\"\",\"to_photo\":\"\"},{\"replyid\":\"1\""};

    private DynamicFrag feed() throws Exception {
        neighborTab();
        // The feed is found by tag in the social fragment's child manager, not by type, and is
        // kept in feed for the tests.
        feed = (DynamicFrag) social.getChildFragmentManager().findFragmentByTag("DynamicFrag");
        awaitText(feed.getView(), "马洲公园的荷花开了。");
        return feed;
    }

    @Test
    public void feedShowsTweetsWithCommentsAndLikes() throws Exception {
        // SECOND_REPLY swaps reply 1's opening for a new reply 2 followed by that same opening, so
        // reply 2 goes in before reply 1 and nothing is lost.
        serve("/sns/tweetTwo/index", SECOND_REPLY[0], SECOND_REPLY[1]);
        feed();
        // The first load asks for the newest page with way up.
        assertTrue(awaitRequest("/sns/tweetTwo/index").contains("\"way\":\"up\""));
        View first = row(feed.getView(), "今天登孤山，江景一览无余。");
        String shown = texts(first);
        assertTrue(shown, shown.contains("靖江游客") && shown.contains("孤山游客: 风景真美！") && shown.contains("3人觉得很赞")
                && shown.contains("靖江游客: 同去！"));
        // Delete is visible on the viewer's own tweet. On another's it is INVISIBLE, not GONE, so
        // it still takes up its space in the row.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.INVISIBLE, row(feed.getView(), "马洲公园的荷花开了。").findViewById(R.id.tv_delete).getVisibility());

        GridView images = first.findViewById(R.id.gv);
        assertEquals(2, images.getAdapter().getCount());
        // Tapping the second image opens the image viewer with i_position 1.
        images.performItemClick(images.getChildAt(1), 1, 1);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("i_position", -1));
    }

    @Test
    public void likeAndCommentSendTheirRequests() throws Exception {
        feed();
        View first = row(feed.getView(), "今天登孤山，江景一览无余。");
        click(first.findViewById(R.id.iv_praise));
        String like = awaitRequest("/sns/tweetTwo/pointTop");
        assertTrue(like, like.contains("\"tweetid\":\"1\""));

        // The comment bar is the parent of the review field; it stays hidden until a tweet's
        // comment button is tapped.
        View bar = (View) feed.getView().findViewById(R.id.et_review).getParent();
        assertEquals(View.GONE, bar.getVisibility());
        click(first.findViewById(R.id.tv_comment));
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((EditText) bar.findViewById(R.id.et_review)).setText("一起去");
        click(bar.findViewById(R.id.tv_submit));
        String comment = awaitRequest("/sns/tweetTwo/speakTweet");
        // The comment goes out with type one, the tweet's id and the current user's id 10001.
        assertTrue(comment, comment.contains("\"type\":\"one\"") && comment.contains("\"tweetid\":\"1\"")
                && comment.contains("\"userid\":\"10001\"") && comment.contains("\"content\":\"一起去\""));
    }

    @Test
    public void deletingOwnTweetRemovesItsRow() throws Exception {
        feed();
        click(row(feed.getView(), "今天登孤山，江景一览无余。").findViewById(R.id.tv_delete));
        // Deletion goes through the confirm dialog's positive button.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        assertTrue(awaitRequest("/sns/tweet/deleteTweet").contains("\"tweetid\":\"1\""));
        // The row disappears after the delete request, and the other tweet must stay.
        await(() -> !texts(feed.getView()).contains("今天登孤山，江景一览无余。"));
        assertTrue(texts(feed.getView()).contains("马洲公园的荷花开了。"));
    }

    private Activity details() throws Exception {
        feed();
        click(row(feed.getView(), "今天登孤山，江景一览无余。"));
        Activity details = open(main);
        // Tweet details open in SocialActivity.
        assertTrue(details instanceof SocialActivity);
        assertTrue(awaitRequest("/sns/tweetTwo/infoDetial").contains("\"tweetid\":\"1\""));
        awaitText(details, "风景真美！");
        return details;
    }

    @Test
    public void detailsShowTheTweetAndSendLikeAndComment() throws Exception {
        serve("/sns/tweetTwo/infoDetial", SECOND_REPLY[0], SECOND_REPLY[1]);
        Activity details = details();
        String shown = texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("今天登孤山，江景一览无余。") && shown.contains("靖江游客") && shown.contains("同去！"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_delete).getVisibility());

        click(details.findViewById(R.id.iv_praise));
        assertTrue(awaitRequest("/sns/tweetTwo/pointTop").contains("\"tweetid\":\"1\""));
        // A like on the detail screen reloads the details, so infoDetial is requested a second
        // time.
        await(() -> count("/sns/tweetTwo/infoDetial") == 2);

        click(details.findViewById(R.id.iv_comment));
        ((EditText) details.findViewById(R.id.et_review)).setText("下次同去");
        click(details.findViewById(R.id.tv_submit));
        String comment = awaitRequest("/sns/tweetTwo/speakTweet");
        assertTrue(comment, comment.contains("\"type\":\"one\"") && comment.contains("\"tweetid\":\"1\"")
                && comment.contains("\"userid\":\"10001\"") && comment.contains("\"content\":\"下次同去\""));
    }

    @Test
    public void detailsOfAnothersTweetOfferNoDelete() throws Exception {
        // by_me 0 makes the tweet someone else's; here its delete button is GONE rather than
        // INVISIBLE as in the feed.
        serve("/sns/tweetTwo/infoDetial", "\"by_me\":1", "\"by_me\":0");
        Activity details = details();
        assertEquals(View.GONE, details.findViewById(R.id.tv_delete).getVisibility());
    }

    @Test
    public void deletingFromTheDetailsClosesThem() throws Exception {
        Activity details = details();
        click(details.findViewById(R.id.tv_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        assertTrue(awaitRequest("/sns/tweet/deleteTweet").contains("\"tweetid\":\"1\""));
        await(details::isFinishing);
    }

    @Test
    public void reportNeedsAReasonAndSendsIt() throws Exception {
        Activity details = details();
        // The title bar's right button opens the report page in the same activity.
        click(fragment(details, DynamicDetailsFrag.class).getFlexibleBar().getRightTextView());
        ReportFrag report = fragment(details, ReportFrag.class);
        click(report.getView().findViewById(R.id.tv_commit));
        assertEquals("请输入举报原因", ShadowToast.getTextOfLatestToast());
        // An empty reason must not reach the server at all.
        assertFalse(requests().stream().anyMatch(r -> r.contains("/user/aboutus/feedback")));

        ((EditText) report.getView().findViewById(R.id.ed_feedback)).setText("广告");
        click(report.getView().findViewById(R.id.tv_commit));
        String sent = awaitRequest("/user/aboutus/feedback");
        // The report goes to the feedback endpoint with type 1 and the tweet's id.
        assertTrue(sent, sent.contains("\"type\":\"1\"") && sent.contains("\"id\":\"1\"") && sent.contains("\"content\":\"广告\""));
        await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void postingADynamicSendsTextAndPhotoAndRefreshesTheFeed() throws Exception {
        feed();
        // a look at another tab first: the result must still reach the feed
        innerTab("贴吧", PostBarFrag.class);
        innerTab("动态", DynamicFrag.class);
        click(feed.getUltimateRecycler().getCustomFloatingActionView());
        // Peeking leaves the post screen queued for open(main), and its intent is kept to deliver
        // the result back to main.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity post = open(main);
        ApplyDynamicFrag apply = fragment(post, ApplyDynamicFrag.class);
        TextView release = apply.getFlexibleBar().getRightTextView();
        assertFalse("nothing to post yet", release.isEnabled());

        GridView images = post.findViewById(R.id.gv);
        // The first grid cell opens a source dialog; idling lets it appear before its text is
        // searched.
        images.performItemClick(images.getChildAt(0), 0, 0);
        idle(Duration.ZERO);
        click(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        Intent album = shadowOf(post).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The sample image is copied next to data as hill.png, so the upload can be recognised by
        // that file name.
        Path photo = Files.copy(Paths.get("stubs/backend/data/public/images/sample.png"), data.resolveSibling("hill.png"),
                StandardCopyOption.REPLACE_EXISTING);
        // The album result hands back the copied file's path in the pickImage list.
        shadowOf(post).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage",
                new ArrayList<>(Collections.singletonList(photo.toString()))));
        idle(Duration.ZERO);
        assertEquals(2, images.getAdapter().getCount());
        // One picked photo is enough to enable release before any text is typed.
        assertTrue(release.isEnabled());

        ((EditText) post.findViewById(R.id.et_dynamic)).setText("江边散步");
        click(release);
        String sent = awaitRequest("/sns/tweet/sendTweet");
        // The photo goes up as an upload part in field file[] with its file name.
        assertTrue(sent, sent.contains("\"text\":\"江边散步\"") && sent.contains("\"field\":\"file[]\",\"name\":\"hill.png\""));
        await(post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        // the refresh asks for the first page ("up"); the feed's own load-more ("down") may still come in
        int seen = requests().size();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        await(() -> requests().stream().skip(seen).anyMatch(l -> l.contains("\"path\":\"/sns/tweetTwo/index\"") && l.contains("\"way\":\"up\"")));
    }

    @Test
    public void refusedDynamicShowsTheServerMessageAndStays() throws Exception {
        // The send reply is swapped for code 500 with a message; the screen must show that message
        // and stay open.
        serve("/sns/tweet/sendTweet", "{\"code\":200,\"data\":\"\"}", "{\"code\":500,\"message\":\"内容含有敏感词\"}");
        feed();
        click(feed.getUltimateRecycler().getCustomFloatingActionView());
        Activity post = open(main);
        ((EditText) post.findViewById(R.id.et_dynamic)).setText("江边散步");
        click(fragment(post, ApplyDynamicFrag.class).getFlexibleBar().getRightTextView());
        awaitRequest("/sns/tweet/sendTweet");
        await(() -> "内容含有敏感词".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(post.isFinishing());
    }
}
