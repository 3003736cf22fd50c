/*
 * Robolectric tests for the neighbourhood activities tab: the list, the detail screen with
 * sign-up, cancel and organiser view, and the release form. events() opens the neighbour tab and
 * its 活动 inner tab, then waits for the list request and a known row. details() builds on events()
 * and opens that row's detail screen, and the events field keeps the list fragment for both.
 * Detail replies are altered with serveDetail, which changes the replies that follow it. Tests
 * therefore call it before opening details, or before the action whose reload should see the
 * change.
 */
package com.solmeza.mfqq.neighbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.neighbor.activity.ActivityReleaseFrag;
import com.solmeza.mfqq.neighbor.activity.ActivityReleaseNextFrag;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class ActivityTest extends NeighborTestBase {
    private ActivityFrag events;

    private ActivityFrag events() throws Exception {
        neighborTab();
        events = innerTab("活动", ActivityFrag.class);
        // The list request must carry the session id sess1.
        assertTrue(awaitRequest("/sns/event/index").contains("\"sess_id\":\"sess1\""));
        awaitText(events.getView(), "孤山徒步");
        return events;
    }

    private Activity details() throws Exception {
        events();
        click(row(events.getView(), "孤山徒步"));
        Activity details = open(main);
        // The detail request names the event by eventid 1.
        assertTrue(awaitRequest("/sns/event/eventDetail").contains("\"eventid\":\"1\""));
        awaitText(details, "孤山东门");
        return details;
    }

    private void serveDetail(String from, String to) throws Exception {
        // Swaps the text from for to in the detail endpoint's later replies.
        serve("/sns/event/eventDetail", from, to);
    }

    @Test
    public void listShowsActivitiesWithTheirState() throws Exception {
        events();
        String shown = texts(row(events.getView(), "孤山徒步"));
        assertTrue(shown, shown.contains("发起人:孤山游客") && shown.contains("孤山风景区东门") && shown.contains("6人参加")
                && shown.contains("2024.01.01") && shown.contains("进行中"));
    }

    @Test
    public void detailsShowTheActivityAndSignUpAndCancel() throws Exception {
        Activity details = details();
        String shown = texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("孤山徒步") && shown.contains("孤山寺") && shown.contains("孤山山顶") && shown.contains("6人")
                && shown.contains("周末结伴徒步登山。"));
        TextView join = details.findViewById(R.id.tv_status);
        assertEquals("报名", join.getText().toString());

        // Before joining, the reply is switched to 7 attendees and is_join 1, so the reload after
        // register shows 7人 and the button turns to 取消报名.
        serveDetail("\"attend_count\":\"6\",\"nickname\":\"孤山游客\",\"is_join\":0", "\"attend_count\":\"7\",\"nickname\":\"孤山游客\",\"is_join\":1");
        click(join);
        assertTrue(awaitRequest("/sns/event/register").contains("\"eventid\":\"1\""));
        awaitText(details, "7人");
        assertEquals("取消报名", join.getText().toString());

        // The reverse swap makes the reload after cancel show 6人 and 报名 again.
        serveDetail("\"attend_count\":\"7\",\"nickname\":\"孤山游客\",\"is_join\":1", "\"attend_count\":\"6\",\"nickname\":\"孤山游客\",\"is_join\":0");
        click(join);
        assertTrue(awaitRequest("/sns/event/cancel").contains("\"eventid\":\"1\""));
        awaitText(details, "6人");
        assertEquals("报名", join.getText().toString());
    }

    @Test
    public void endedActivityCannotBeJoined() throws Exception {
        // Only the end time in the detail reply is swapped; with the new value the button reads
        // 已结束 and is disabled.
        serveDetail("\"end_time\":\"1893456000\"", "\"end_time\":\"1704153600\"");
        Activity details = details();
        TextView join = details.findViewById(R.id.tv_status);
        assertEquals("已结束", join.getText().toString());
        assertFalse(join.isEnabled());
    }

    @Test
    public void organiserSeesParticipantsAndCallsThem() throws Exception {
        // by_me 1 makes the viewer the organiser: the join button is hidden and the participant
        // list with phone numbers appears.
        serveDetail("\"is_join\":0,\"by_me\":0", "\"is_join\":0,\"by_me\":1");
        Activity details = details();
        assertEquals(View.GONE, details.findViewById(R.id.tv_status).getVisibility());
        awaitText(details, "靖江游客");
        View participant = row(text(details.getWindow().getDecorView(), "靖江游客"));
        assertTrue(texts(participant), texts(participant).contains("13800000000") && texts(participant).contains("28"));
        click(participant.findViewById(R.id.tv_ic_call));
        Intent dial = shadowOf(details).getNextStartedActivity();
        // The button opens the dialer with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
    }

    /** Clicks the time field and picks the time on the wheels of the popup, as a user turns them. */
    private void pickTime(Activity form, int field, Calendar time) {
        click(form.findViewById(field));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View picker = popup.getContentView();
        // The year wheel is assumed to open on the current year, so its first year is this year
        // minus the current index. For example, index 10 gives startYear = this year − 10, and the
        // target year's index follows by subtraction.
        int startYear = Calendar.getInstance().get(Calendar.YEAR) - ((WheelView) picker.findViewById(R.id.year)).getCurrentItem();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(time.get(Calendar.YEAR) - startYear);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(time.get(Calendar.MONTH));
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(time.get(Calendar.DAY_OF_MONTH) - 1);
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(time.get(Calendar.HOUR_OF_DAY));
        ((WheelView) picker.findViewById(R.id.min)).setCurrentItem(time.get(Calendar.MINUTE));
        click(picker.findViewById(R.id.tv_submit));
    }

    /**
     * Now plus the given hours; Calendar rolls over into the next days, months and years as
     * needed.
     */
    private static Calendar inHours(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        return c;
    }

    @Test
    public void releasingAnActivityChecksTheFormAndSendsIt() throws Exception {
        events();
        click(events.getUltimateRecycler().getCustomFloatingActionView());
        // Peeking leaves the started activity queued for open(main), and its intent is kept to
        // hand RESULT_OK back to main at the end.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity form = open(main);
        ActivityReleaseFrag release = fragment(form, ActivityReleaseFrag.class);
        TextView next = release.getFlexibleBar().getRightTextView();
        // Next on an empty form is refused.
        click(next);
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_title)).setText("江边夜跑");
        ((EditText) form.findViewById(R.id.et_limit_num)).setText("10");
        ((EditText) form.findViewById(R.id.et_address_start)).setText("滨江公园");
        ((EditText) form.findViewById(R.id.et_address_mid)).setText("渡口");
        ((EditText) form.findViewById(R.id.et_address_end)).setText("灯塔");
        // A start in 48 hours with an end in 24 puts the end first, which is refused; the end is
        // then moved to 72 hours.
        Calendar start = inHours(48);
        pickTime(form, R.id.tv_start_time, start);
        pickTime(form, R.id.tv_end_time, inHours(24));
        pickTime(form, R.id.tv_end_of_registration_time, inHours(12));
        click(next);
        assertEquals("结束时间应大于开始时间", ShadowToast.getTextOfLatestToast());

        pickTime(form, R.id.tv_end_time, inHours(72));
        click(next);
        // A valid first page moves on to ActivityReleaseNextFrag in the same activity for the
        // description.
        ActivityReleaseNextFrag intro = fragment(form, ActivityReleaseNextFrag.class);
        ((EditText) intro.getView().findViewById(R.id.et_dynamic)).setText("带上头灯");
        click(intro.getFlexibleBar().getRightTextView());
        // start_time is in seconds truncated to the minute, since the wheels have no seconds. For
        // example, 1000059999 ms gives 16667 whole minutes and 1000020 s.
        String sent = awaitRequest("/sns/event/sendEvent");
        assertTrue(sent, sent.contains("\"title\":\"江边夜跑\"") && sent.contains("\"person_limit\":\"10\"")
                && sent.contains("\"from_address\":\"滨江公园\"") && sent.contains("\"mid_address\":\"渡口\"")
                && sent.contains("\"to_address\":\"灯塔\"") && sent.contains("\"text\":\"带上头灯\"")
                && sent.contains("\"start_time\":\"" + start.getTimeInMillis() / 60000 * 60 + "\""));
        // The form finishes with RESULT_OK after a successful send.
        await(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Handing the result back to main makes the list reload, so the list request must appear a
        // second time.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        pump(() -> count("/sns/event/index") == 2);
    }
}
