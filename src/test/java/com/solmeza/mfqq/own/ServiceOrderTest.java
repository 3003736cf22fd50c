/*
 * Tests the housekeeping, property and express service orders. serviceOrders() logs in, launches
 * MainActivity, taps the housekeeping tile on the first tab and follows the started activity, then
 * taps that screen's right bar to reach the orders activity. From there page() switches tabs and
 * cancelWith() runs the cancel form. Two tests first rewrite an order status in a fixture file to
 * reach the scoring or tracking state, and restore the bytes in finally.
 */
package com.solmeza.mfqq.own;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.personal_center.serviceOrder.CancelOrderFrag;
import com.solmeza.mfqq.personal_center.serviceOrder.ExpressQueryFrag;
import com.solmeza.mfqq.personal_center.serviceOrder.ExpressUnderTakesOrderFrag;
import com.solmeza.mfqq.personal_center.serviceOrder.HousekeepingOrderFrag;
import com.solmeza.mfqq.personal_center.serviceOrder.PropertyOrderFrag1;
import com.solmeza.mfqq.personal_center.serviceOrder.ServiceScoreFrag;
import com.solmeza.mfqq.service.HousekeepingServiceFrag;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** Service orders: the service tab's housekeeping screen opens them (its right bar). A tall screen shows the whole service grid. */
@Config(qualifiers = "w360dp-h3000dp")
public class ServiceOrderTest extends OwnTestBase {
    /**
     * Login state and the module are set before launch so MainActivity starts already logged in.
     * Each hop to a new activity waits for idle before acting on it.
     */
    private Activity serviceOrders() throws Exception {
        loggedIn();
        moduleAsLoginStoresIt();
        main = (MainActivity) launch();
        main.setCurrentItem(0);
        idle(Duration.ofMillis(200));
        await(() -> findText(main.getCurrentFrag().getView(), "家政服务") != null);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        clickUp(findText(main.getCurrentFrag().getView(), "家政服务"));
        Activity service = follow(main);
        idle(Duration.ofMillis(100));
        clickRight(shown(service, HousekeepingServiceFrag.class));
        Activity orders = follow(service);
        idle(Duration.ofMillis(100));
        awaitRequest("/service/housekeep/myAppoint");
        await(() -> shown(orders, HousekeepingOrderFrag.class) != null
                && texts(shown(orders, HousekeepingOrderFrag.class).getView()).contains("家庭保洁"));
        return orders;
    }

    /**
     * Clicks the tab title anywhere in the window, then waits until that tab's fragment shows the
     * given text and returns its view.
     */
    private View page(Activity activity, String tab, Class<? extends UltimateFragment> type, String text) {
        clickUp(findText(activity.getWindow().getDecorView(), tab));
        await(() -> shown(activity, type) != null
                && texts(shown(activity, type).getView()).contains(text));
        return shown(activity, type).getView();
    }

    /**
     * The reason grid reacts to item clicks, not view clicks, so the code climbs to the grid's
     * direct child to get a row and its position. The order matters: pick a reason, press OK, then
     * confirm in the dialog that OK opens.
     */
    private void cancelWith(Activity activity, String reason) {
        View form = shown(activity, CancelOrderFrag.class).getView();
        AdapterView<?> reasons = form.findViewById(R.id.gv);
        View row = (View) findText(reasons, reason).getParent();
        while (row.getParent() != reasons) row = (View) row.getParent();
        reasons.performItemClick(row, reasons.getPositionForView(row), 0);
        click(form.findViewById(R.id.tv_ok));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_positive));
    }

    @Test
    public void housekeepingOrderIsCancelledWithReason() throws Exception {
        Activity activity = serviceOrders();
        click(findText(shown(activity, HousekeepingOrderFrag.class).getView(), activity.getString(R.string.text_cancel_order)));
        // The cancel form lists the fixture's reasons before any is picked.
        assertTrue(texts(shown(activity, CancelOrderFrag.class).getView()).contains("阿姨没来"));
        cancelWith(activity, "家里没人");
        String request = awaitRequest("/service/housekeep/cancelAppoint");
        // Each service names its order id field differently: appointid here, appoint for property
        // orders and hairid for express.
        assertTrue(request, request.contains("\"appointid\":\"1\"") && request.contains("\"user_cancel_reason\":\"家里没人\""));
        awaitToast("取消成功");
        // After a successful cancel the list is reloaded and no longer contains the order.
        await(() -> shown(activity, HousekeepingOrderFrag.class) != null
                && !texts(shown(activity, HousekeepingOrderFrag.class).getView()).contains("家庭保洁"));
    }

    @Test
    public void propertyOrderIsCancelledWithOwnReason() throws Exception {
        Activity activity = serviceOrders();
        View list = page(activity, "物业订单", PropertyOrderFrag1.class, "水电维修-水管漏水");
        click(findText(list, activity.getString(R.string.text_cancel_order)));
        View form = shown(activity, CancelOrderFrag.class).getView();
        AdapterView<?> reasons = form.findViewById(R.id.gv);
        // Picking "其他" reveals a free-text field, and its text, not the grid label, is sent as the
        // reason.
        View other = (View) findText(reasons, "其他").getParent();
        while (other.getParent() != reasons) other = (View) other.getParent();
        reasons.performItemClick(other, reasons.getPositionForView(other), 0);
        assertTrue(form.findViewById(R.id.et_cancel_reason).getVisibility() == View.VISIBLE);
        ((EditText) form.findViewById(R.id.et_cancel_reason)).setText("已自行修好");
        click(form.findViewById(R.id.tv_ok));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_positive));
        String request = awaitRequest("/service/property/cancelAppoint");
        assertTrue(request, request.contains("\"appoint\":\"1\"") && request.contains("\"user_cancel_reason\":\"已自行修好\""));
    }

    @Test
    public void expressOrderIsCancelled() throws Exception {
        Activity activity = serviceOrders();
        View list = page(activity, "快递订单", ExpressUnderTakesOrderFrag.class, "顺丰速运");
        click(findText(list, activity.getString(R.string.text_cancel_order)));
        cancelWith(activity, "人在外面");
        String request = awaitRequest("/service/express/expressCancel");
        assertTrue(request, request.contains("\"hairid\":\"1\"") && request.contains("\"user_cancel_reason\":\"人在外面\""));
    }

    @Test
    public void doneHousekeepingOrderIsScoredAfterAllStars() throws Exception {
        Path file = data.resolve("service/housekeep/myAppoint.json");
        byte[] saved = Files.readAllBytes(file);
        // String.replace changes every "status":"0" in the fixture to "1", so any order in it
        // shows as done and offers scoring.
        Files.write(file, new String(saved, StandardCharsets.UTF_8).replace("\"status\":\"0\"", "\"status\":\"1\"").getBytes(StandardCharsets.UTF_8));
        try {
            Activity activity = serviceOrders();
            click(findText(shown(activity, HousekeepingOrderFrag.class).getView(), "立即评分"));
            View form = shown(activity, ServiceScoreFrag.class).getView();
            ((RatingBar) form.findViewById(R.id.ra_attitude)).setRating(5);
            // With only one of the three ratings set, submitting gives a toast and sends no
            // request.
            click(form.findViewById(R.id.tv_confirm));
            awaitToast("请打个分吧!");
            ((RatingBar) form.findViewById(R.id.ra_speed)).setRating(4);
            ((RatingBar) form.findViewById(R.id.ra_quality)).setRating(3);
            click(form.findViewById(R.id.tv_confirm));
            String request = awaitRequest("/service/housekeep/evaluate");
            // Ratings are sent as float strings, so a rating of 5 becomes "5.0".
            assertTrue(request, request.contains("\"appointid\":\"1\"") && request.contains("\"attitude_score\":\"5.0\"")
                    && request.contains("\"speed_score\":\"4.0\"") && request.contains("\"quality_score\":\"3.0\""));
            awaitToast("评分成功");
            // A second myAppoint request shows the list was reloaded after scoring.
            await(() -> requests().stream().filter(l -> l.contains("/service/housekeep/myAppoint")).count() == 2);
        } finally {
            Files.write(file, saved);
        }
    }

    @Test
    public void finishedExpressOrderShowsTracking() throws Exception {
        Path file = data.resolve("service/express/expressorder.json");
        byte[] saved = Files.readAllBytes(file);
        // Status "3" puts the express order in the finished state, which offers the tracking
        // button.
        Files.write(file, new String(saved, StandardCharsets.UTF_8).replace("\"status\":\"0\"", "\"status\":\"3\"").getBytes(StandardCharsets.UTF_8));
        try {
            Activity activity = serviceOrders();
            View list = page(activity, "快递订单", ExpressUnderTakesOrderFrag.class, "顺丰速运");
            click(findText(list, activity.getString(R.string.text_look_for_order)));
            String request = awaitRequest("/service/express/searchOnline");
            // The tracking query sends the courier name and the order number taken from the order
            // row.
            assertTrue(request, request.contains("\"express_name\":\"顺丰速运\"") && request.contains("\"orderNum\":\"SF1234567890\""));
            await(() -> shown(activity, ExpressQueryFrag.class) != null
                    && texts(shown(activity, ExpressQueryFrag.class).getView()).contains("快件已到达靖江营业点"));
            assertTrue(texts(shown(activity, ExpressQueryFrag.class).getView()).contains("物流状态:在途"));
        } finally {
            Files.write(file, saved);
        }
    }
}
