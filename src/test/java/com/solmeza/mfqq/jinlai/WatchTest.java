/*
 * Robolectric tests for the elderly-health watch screens, driven through the app's own views with
 * helpers inherited from JinlaiTestBase. The list tests cover binding and unbinding against the
 * backend's watch endpoints and the IMEI kept in the user_info preferences. The home, chart, map
 * and contact tests all start from watchHome. watchHome first installs the scripted gateway
 * replies from replies() and then opens the service, so each of those tests depends on that order.
 * Small helpers at the end find fragment pages, read TextView text and search view trees.
 */
package com.solmeza.mfqq.jinlai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.service.jinlai.WatchAddFrag;
import com.solmeza.mfqq.service.jinlai.WatchAddInfoFrag;
import com.solmeza.mfqq.service.jinlai.WatchListFrag;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.solmeza.mfqq.service.jinlai.WatchActFrag;
import com.solmeza.mfqq.service.jinlai.WatchIndexFrag;
import com.solmeza.mfqq.service.jinlai.WatchMapFrag1;
import com.solmeza.mfqq.service.jinlai.WatchPressureFrag;
import com.solmeza.mfqq.service.jinlai.WatchPulseFrag;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchTest extends JinlaiTestBase {
    @Test
    public void watchListShowsWearersAndBindingSendsTheForm() throws Exception {
        // The await is needed because the wearer row appears only after the reply to the list
        // request is handled.
        Activity list = openService("老人健康");
        awaitRequest("/service/watch/index");
        await(() -> shows(list, "张奶奶  女"));
        assertTrue(shows(list, "IMEI: 861234567890123"));

        // The title bar's right button opens the binding form in another activity, which follow
        // returns.
        clickRight(list);
        Activity add = follow(list);
        assertTrue(fragment(add, WatchAddFrag.class) != null);
        type(add, R.id.watch_name, "王爷爷");
        // Seven digits is too short, so Next must stay on the first page and show a toast.
        type(add, R.id.watch_phone, "1380000");
        click(add.findViewById(R.id.watch_next));
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        type(add, R.id.watch_phone, "13800000009");
        type(add, R.id.watch_sim, "13900000009");
        type(add, R.id.watch_imei, "867000000000009");
        click(add.findViewById(R.id.watch_next));
        // Half a second of idle time lets the switch to the info page finish before it is checked.
        idle(Duration.ofMillis(500));
        assertTrue(fragment(add, WatchAddInfoFrag.class) != null);

        click(add.findViewById(R.id.lin_sex));
        // Choosing 男 in the dialog is sent to the server as sex "1", which the request check below
        // relies on.
        clickInDialog("男");
        assertEquals("男", text(add, R.id.watch_sex));
        type(add, R.id.watch_height, "170");
        type(add, R.id.watch_sick, "糖尿病");
        click(add.findViewById(R.id.watch_info_submit));
        String request = awaitRequest("/service/watch/add");
        assertTrue(request, request.contains("\"imei\":\"867000000000009\"") && request.contains("\"name\":\"王爷爷\"")
                && request.contains("\"sex\":\"1\"") && request.contains("\"sick\":\"糖尿病\""));
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful bind stores the new IMEI under watch_imei in user_info, the same key the
        // unbind test expects to be cleared.
        assertEquals("867000000000009", RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getString("watch_imei", null));
        // After saving, the form leads back to the wearer list.
        Activity listAgain = follow(add);
        assertTrue(fragment(listAgain, WatchListFrag.class) != null);
    }

    /**
     * IMEI of the wearer in the list reply; it is embedded in every gateway frame and expected in
     * the watch's requests.
     */
    private static final String IMEI = "861234567890123";

    /** Gateway replies: sign-in (S1 + T2), today's steps/pulse record at 10:00, today's blood pressure. */
    private static Map<String, List<String>> replies() {
        // Epoch seconds for today at 10:00 local time, so the records fall on today whatever day
        // the test runs.
        long ten = LocalDate.now().atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        // Common frame prefix carrying the IMEI; each reply is this prefix, a command with its
        // payload, and a closing brace.
        String frame = "{1:1:0:232322:" + IMEI + ":";
        Map<String, List<String>> replies = new HashMap<>();
        // T1 gets two frames: S1 acknowledges the sign-in and T2 carries the address, weather,
        // battery 80% and coordinates that the home screen shows.
        replies.put("T1", Arrays.asList(frame + "S1:ok}", frame + "T2:杭州市西湖区,晴 18℃,80%,120.1551,30.2741}"));
        // the watch writes its clock 8 hours ahead (the app takes 28800 s off)
        replies.put("S50", Arrays.asList(frame + "T50:1,0|0|1200,0|0|800,0|0|50,0,72|0|78|0|0|0|0|0|0|0|0|0," + (ten + 28800) + "}",
                frame + "T50:end}"));
        // The pressure page expects 121 as high and 78 as low from this frame, whose time is plain
        // ten, without the 28800 s shift used for S50.
        replies.put("S45", Arrays.asList(frame + "T45:78,121,72," + ten + "}", frame + "T45:end}"));
        return replies;
    }

    /** Opens 老人健康 with the gateway running and taps the first wearer, which opens the watch home. */
    private Activity watchHome() throws Exception {
        // Replies are installed before the service opens, so they are in place when the watch home
        // starts talking to the gateway.
        watchGateway(replies());
        Activity list = openService("老人健康");
        // The wearer button exists only once the list reply is rendered.
        await(() -> list.findViewById(R.id.watch_index) != null);
        click(list.findViewById(R.id.watch_index));
        idle(Duration.ofMillis(500));
        assertTrue(fragment(list, WatchIndexFrag.class) != null);
        return list;
    }

    @Test
    public void watchHomeShowsTheGatewaysAddressStepsAndPulse() throws Exception {
        Activity home = watchHome();
        assertEquals("张奶奶", text(home, R.id.tv_watch_name));
        // The sign-in line sent with T1 must carry the wearer's IMEI.
        assertTrue(awaitWatchLine(":T1:").contains(IMEI));
        await(() -> "杭州市西湖区".equals(text(home, R.id.tv_watch_address)));
        assertEquals("电量:80%", text(home, R.id.tv_watch_battery));
        // The S50 record carries 1200 steps and pulse values 72 and 78; the home is expected to
        // show 1200 and 75.
        await(() -> "1200".equals(text(home, R.id.tv_watch_steps)));
        assertEquals("75", text(home, R.id.tv_watch_pulse));
        // The step request names the day as the ISO date with its dashes removed, eight digits in
        // year-month-day order.
        assertTrue(awaitWatchLine(":S50:").contains(LocalDate.now().toString().replace("-", "")));

        click(home.findViewById(R.id.btn_watch_message));
        assertEquals("暂无报警消息", ShadowToast.getTextOfLatestToast());
        click(home.findViewById(R.id.btn_watch_call));
        // The dial intent is read from the activity's shadow, so it is only recorded, not run.
        android.content.Intent dial = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("tel:13800000004", dial.getDataString());
    }

    @Test
    public void unbindingRemovesTheWearerAndForgetsTheWatch() throws Exception {
        Activity list = openService("老人健康");
        await(() -> list.findViewById(R.id.watch_unbind) != null);
        // The IMEI is stored first so the test can see unbinding clear it.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putString("watch_imei", IMEI).commit();
        click(list.findViewById(R.id.watch_unbind));
        // The delete request names the wearer by id "1".
        assertTrue(awaitRequest("/service/watch/delete").contains("\"id\":\"1\""));
        await(() -> "已经解除绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!shows(list, "张奶奶  女"));
        assertEquals(null, RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getString("watch_imei", null));
    }

    @Test
    public void healthChartsShowTheDaysPulseStepsAndBloodPressure() throws Exception {
        Activity home = watchHome();
        // Waiting for the home's step count lets the home's S50 exchange finish before the health
        // screen is opened.
        await(() -> "1200".equals(text(home, R.id.tv_watch_steps)));
        click(home.findViewById(R.id.btn_watch_health));
        Activity data = follow(home);
        // The three health pages are looked up by fragment type in the same activity once the S45
        // pressure request has gone out.
        awaitWatchLine(":S45:");
        View pulse = page(data, WatchPulseFrag.class), act = page(data, WatchActFrag.class), pressure = page(data, WatchPressureFrag.class);
        await(() -> "121".equals(text(pressure, R.id.tv_watch_pressure_high)));
        assertEquals("78", text(pressure, R.id.tv_watch_pressure_low));
        assertEquals(2, ((LineChart) pressure.findViewById(R.id.pressure_line_chart)).getLineData().getDataSets().size());
        await(() -> "75".equals(text(pulse, R.id.tv_watch_pulse)));
        LineDataSet pulseLine = (LineDataSet) ((LineChart) pulse.findViewById(R.id.pulse_line_chart)).getLineData().getDataSetByIndex(0);
        // The record time, 10:00 local after taking off the 28800 s, is plotted as x=10. Without
        // that correction the point would land at x=18.
        assertEquals(10f, pulseLine.getValues().get(0).getX(), 0);
        assertEquals(75f, pulseLine.getValues().get(0).getY(), 0);
        // The S50 values 1200, 800 and 50 are expected in tv_watch_step, tv_watch_meter and
        // tv_watch_col in that order.
        assertEquals("1200", text(act, R.id.tv_watch_step));
        assertEquals("800", text(act, R.id.tv_watch_meter));
        assertEquals("50", text(act, R.id.tv_watch_col));

        // Moving past today is refused with a toast.
        click(pulse.findViewById(R.id.btn_pulse_tomorrow));
        assertEquals("选择时间不能超过今日", ShadowToast.getTextOfLatestToast());
        click(pulse.findViewById(R.id.btn_pulse_yesterday));
        // Going back one day sends S50 with yesterday's eight-digit date, after which the page
        // shows pulse 0.
        assertTrue(awaitWatchLine(":S50:" + LocalDate.now().minusDays(1).toString().replace("-", "")).contains(IMEI));
        assertEquals("0", text(pulse, R.id.tv_watch_pulse));
    }

    /** Opens the watch's map and presses on it, which asks for the fence radius. */
    private WatchMapFrag1 pressOnTheMap() throws Exception {
        Activity home = watchHome();
        // Waiting for the address means the T2 location has been handled before the map opens.
        await(() -> "杭州市西湖区".equals(text(home, R.id.tv_watch_address)));
        click(home.findViewById(R.id.btn_watch_location));
        idle(Duration.ofMillis(500));
        WatchMapFrag1 map = fragment(home, WatchMapFrag1.class);
        // Opening the map requests the existing fence for this IMEI.
        assertTrue(awaitRequest("/service/watch/get_enclosure").contains(IMEI));
        MapView mapView = find(map.getView(), MapView.class);
        long now = android.os.SystemClock.uptimeMillis();
        // Only a down event is sent and the clock then idles a second, so the touch stays down
        // long enough to count as a long press, which opens the radius dialog.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(Duration.ofMillis(1000));
        return map;
    }

    @Test
    public void longPressOnTheMapSetsAFenceAndTheToggleClosesIt() throws Exception {
        WatchMapFrag1 map = pressOnTheMap();
        ((TextView) dialogView().findViewById(R.id.tv_edit)).setText("500");
        click(dialogView().findViewById(R.id.tv_positive));
        // 500 is under the minimum: a toast warns and the request still goes out with radius 1000,
        // as the next lines check.
        assertEquals("不得小于1000m", ShadowToast.getTextOfLatestToast());
        String fence = awaitRequest("/service/watch/add_enclosure");
        assertTrue(fence, fence.contains("\"imei\":\"" + IMEI + "\"") && fence.contains("\"radius\":\"1000\"") && fence.contains("\"center\":\""));
        // Once the fence is set the toggle reads 电子栅栏已开启; tapping it sends update_enclosure, and
        // its text then turns to 电子栅栏已关闭.
        await(() -> findText(map.getView(), "电子栅栏已开启") != null);
        TextView toggle = findText(map.getView(), "电子栅栏已开启");
        click(toggle);
        assertTrue(awaitRequest("/service/watch/update_enclosure").contains(IMEI));
        await(() -> "电子栅栏已关闭".equals(String.valueOf(toggle.getText())));
    }

    @Test
    public void aFenceRadiusTooLongForANumberKeepsTheDefault() throws Exception {
        pressOnTheMap();
        ((TextView) dialogView().findViewById(R.id.tv_edit)).setText("12345678901");
        // 12345678901 is above 2147483647, the largest int, so it cannot be read as an int radius
        // and the request keeps the default 1000.
        click(dialogView().findViewById(R.id.tv_positive));
        assertTrue(awaitRequest("/service/watch/add_enclosure").contains("\"radius\":\"1000\""));
    }

    @Test
    public void contactsAreSavedToTheServerAndSentToTheWatch() throws Exception {
        Activity home = watchHome();
        // Waiting for the sign-in makes sure the gateway has answered before the contacts screen
        // is opened.
        awaitWatchLine(":T1:");
        click(home.findViewById(R.id.btn_watch_me));
        idle(Duration.ofMillis(500));
        // linear_item opens the contacts page, which loads its rows from get_linkman.
        click(home.findViewById(R.id.linear_item));
        awaitRequest("/service/watch/get_linkman");
        // The container is looked up afresh on every call, so each check sees the view currently
        // on screen.
        ViewGroupFinder rows = () -> (android.view.ViewGroup) home.findViewById(R.id.linear_container);
        await(() -> rows.get().getChildCount() == 2);
        assertEquals("张三", String.valueOf(((TextView) rows.get().getChildAt(0).findViewById(R.id.et_name)).getText()));
        // Adding appends a third row, numbered 3 after the two loaded contacts.
        click(home.findViewById(R.id.btn_addcontants));
        View added = rows.get().getChildAt(2);
        assertEquals("3", String.valueOf(((TextView) added.findViewById(R.id.tv_num)).getText()));
        clickRight(home);
        // Saving while the new row is still empty is refused.
        assertEquals("请输入详细信息", ShadowToast.getTextOfLatestToast());
        ((TextView) added.findViewById(R.id.et_name)).setText("王五");
        ((TextView) added.findViewById(R.id.et_phone_num)).setText("13800000003");
        clickRight(home);
        // The save posts to the same path as the load, so the extra text picks the request
        // carrying content[] entries, one "phone,name,number" string per row.
        String save = awaitRequest("/service/watch/get_linkman", "content[]");
        assertTrue(save, save.contains("\"13800000001,张三,1\"") && save.contains("\"13800000002,李四,2\"") && save.contains("\"13800000003,王五,3\""));
        // The watch gets all contacts in one S57 frame as phone, name and number triples joined by
        // commas, in row order.
        assertTrue(awaitWatchLine(":S57:").endsWith(IMEI + ":S57:13800000001,张三,1,13800000002,李四,2,13800000003,王五,3}"));
    }

    /**
     * Single-method type for the lambda above, so the container can be fetched again each time.
     */
    private interface ViewGroupFinder {
        android.view.ViewGroup get();
    }

    /**
     * Returns the root view of the first support fragment of the given type in the activity, and
     * fails the test when none matches.
     */
    private static View page(Activity activity, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Reads a TextView's text as a String. It throws ClassCastException if the id names another
     * kind of view and NullPointerException if the id is absent.
     */
    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /**
     * Depth-first search that checks root first and then children in order; it returns the first
     * view of the type, or null.
     */
    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
