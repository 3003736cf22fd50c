/*
 * Exercises the guide tab's four pages: panorama list, map, spot list and toilet list. guidePage
 * opens each page by its tab label, or the default page when given null. Tests check the recorded
 * requests, the rendered rows and where a tap leads. markers and screen reach into the map SDK by
 * reflection, so a test can find the marker overlays and turn a marker's coordinate into a touch
 * point.
 */
package com.solmeza.mfqq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.bellebex.ultimatefram.ui.UltimateWebFrag;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.scene.SceneFrag;
import com.solmeza.mfqq.scene.SceneFrag1;
import com.solmeza.mfqq.scene.TicketFrag;
import com.solmeza.mfqq.scene.ToiletFrag;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

public class SceneTest extends CoreTestBase {

    @Test
    public void guideListOpensPanoramaPage() throws Exception {
        MainActivity main = guidePage(null);
        // The list may be found by the direct lookup or only among all fragments, so the single
        // lookup is tried first and the list is the fallback.
        SceneFrag1 list = fragment(main, SceneFrag1.class) != null ? fragment(main, SceneFrag1.class) : fragments(main, SceneFrag1.class).get(0);
        assertTrue(awaitRequest("/service/panoramic/index").contains("\"method\":\"GET\""));
        // The subtitle is searched inside the 孤山全景 row, which ties it to the right item.
        assertNotNull(text(row(list.getView(), "孤山全景"), "360°俯瞰孤山"));
        assertNotNull(text(list.getView(), "马洲公园全景"));
        click(row(list.getView(), "马洲公园全景"));
        idle(Duration.ofMillis(300));
        UserAgreementFrag page = fragments(main, UserAgreementFrag.class).get(0);
        assertTrue(page.isVisible());
        assertNotNull(text(main, "导览详情"));
        String detail = awaitRequest("/service/panoramic/detail");
        // The detail request names the tapped item's id 2 and the session sess1.
        assertTrue(detail, detail.contains("\"id\":\"2\"") && detail.contains("\"sess_id\":\"sess1\""));
    }

    @Test
    public void guideMapMarksSpotsAndOpensPanorama() throws Exception {
        MainActivity main = guidePage("地图");
        SceneFrag map = fragments(main, SceneFrag.class).get(0);
        assertTrue(map.isVisible());
        String line = awaitRequest("/service/panoramic/index");
        MapView mapView = views(map.getView(), MapView.class).get(0);
        // The stubbed index data yields two markers. They are added after the reply arrives, so
        // the count is polled.
        await(() -> markers(mapView).size() == 2);
        Marker spot = (Marker) markers(mapView).get(0);
        PointF p = screen(mapView, spot.getPosition());
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, both 2 pixels above the projected marker point, make a tap
        // on the marker.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
        clickText(dialog(), "查看全景图");
        idle(Duration.ofMillis(300));
        UltimateWebFrag web = fragments(main, UltimateWebFrag.class).get(0);
        assertTrue(web.isVisible());
        WebView page = views(web.getView(), WebView.class).get(0);
        // The panorama opens in a web fragment whose last loaded address is the panorama page on
        // the local stub server.
        assertEquals("http://127.0.0.1:8080/public/pano.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void spotListOpensSpotPage() throws Exception {
        MainActivity main = guidePage("景点");
        TicketFrag spots = fragments(main, TicketFrag.class).get(0);
        assertTrue(spots.isVisible());
        View row = row(spots.getView(), "孤山风景区");
        assertNotNull(text(row, "江苏平原第一山，登高可望长江。"));
        // the next page, which the shipped data lacks, comes back empty: the list ends instead of repeating
        await(() -> requests().stream().anyMatch(l -> l.contains("/ticket/scenic/index") && l.contains("\"page\":\"2\"")));
        // Gives the empty second-page reply time to be applied before the items are counted.
        idle(Duration.ofMillis(300));
        // Only the first page's two spots remain; the empty second page adds nothing.
        assertEquals(2, spots.getAdapter().getAdapterItemCount());
        click(row.findViewById(R.id.lin));
        String detail = awaitRequest("/ticket/scenic/detail");
        assertTrue(detail, detail.contains("\"id\":\"1\""));
        await(() -> text(main, "靖江市孤山镇孤山路1号") != null);
        // Opening the spot loads its ticket list for a start day, and the day strip checked below
        // must match that load.
        assertTrue(awaitRequest("/ticket/ticket/lists").contains("\"start_time\":\"2030-05-01\""));
        await(() -> text(main, "孤山成人票") != null);
        assertNotNull(text(main, "孤山+马洲公园套票"));
        assertNotNull(text(main, "登山观景"));
        assertNotNull(text(main, "05.04"));
        assertEquals(null, text(main, "05.05"));
    }

    @Test
    public void toiletListShowsToilets() throws Exception {
        MainActivity main = guidePage("找公厕");
        ToiletFrag toilets = fragments(main, ToiletFrag.class).get(0);
        assertTrue(toilets.isVisible());
        // The toilet list request carries the session sess1.
        assertTrue(awaitRequest("/service/toilet/index").contains("\"sess_id\":\"sess1\""));
        assertNotNull(text(row(toilets.getView(), "孤山公厕"), "免费开放 6:00-22:00"));
        assertNotNull(text(toilets.getView(), "人民公园公厕"));
    }

    /**
     * Reads the map's private overlays field and copies it, so filtering leaves the map's own list
     * untouched. Only Marker instances are kept. Any reflection failure is rethrown as an
     * AssertionError, which fails the test with no checked exception to declare.
     */
    static List<Overlay> markers(MapView view) {
        try {
            Field f = view.getMap().getClass().getDeclaredField("overlays");
            f.setAccessible(true);
            @SuppressWarnings("unchecked") List<Overlay> all = new java.util.ArrayList<>((List<Overlay>) f.get(view.getMap()));
            all.removeIf(o -> !(o instanceof Marker));
            return all;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Calls MapView's private toScreen to project a coordinate into view pixels; reflection errors
     * go to the caller.
     */
    static PointF screen(MapView view, LatLng point) throws ReflectiveOperationException {
        Method m = MapView.class.getDeclaredMethod("toScreen", LatLng.class);
        m.setAccessible(true);
        return (PointF) m.invoke(view, point);
    }
}
