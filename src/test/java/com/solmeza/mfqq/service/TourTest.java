/*
 * Tests the tour home of the service tab and the screens it opens: area, weather and sight lists,
 * the upgrade prompt, area switching, recommendations, food and the public toilet map. Each test
 * opens the tab with tourTab, sometimes after setting a reply with answer, and then waits for
 * texts or recorded requests. Screens started in a new activity are reached with follow(main). The
 * map test finds and taps markers through private members of the Baidu map classes.
 */
package com.solmeza.mfqq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.shopping.WebViewDataFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The tour home of the service tab (ServiceTourFrag) and the screens its buttons open. */
public class TourTest extends ServiceTestBase {

    /**
     * String.valueOf turns a null text into "null" instead of throwing, so polling comparisons
     * stay valid before data arrives.
     */
    private String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void homeShowsAreaWeatherSightsAndOpensDetails() throws Exception {
        ServiceTourFrag tour = tourTab();
        View v = tour.getView();
        // Area and weather fill in separately, so all three fields are polled together until they
        // match the reply.
        await(() -> "靖江城区".equals(text(v, R.id.tv_area)) && "晴".equals(text(v, R.id.tv1)) && "22℃".equals(text(v, R.id.tv2)));
        GridView grid = v.findViewById(R.id.grid_view);
        await(() -> grid.getAdapter().getCount() == 2);
        awaitRow(v.findViewById(R.id.recy), "江鲜美食节");
        // Clicking grid position 1, the second of the two sights, must request detail id 2 and
        // show its HTML.
        grid.performItemClick(null, 1, 1);
        assertTrue(awaitRequest("/service/beautiful/detail").contains("\"id\":\"2\""));
        WebViewDataFrag page = awaitScreen(main, WebViewDataFrag.class);
        await(() -> html(page.getView()) != null && html(page.getView()).contains("孤山是靖江的标志"));
    }

    @Test
    public void newerVersionOffersDownload() throws Exception {
        answer("/main/index/down_address", "{\"code\":200,\"data\":{\"version\":\"1.2.0\",\"download_url\":\"http://127.0.0.1/app.apk\"}}");
        tourTab();
        // A reply with version 1.2.0 and a download URL brings up the upgrade dialog. Confirming
        // it starts a view intent on that URL.
        await(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本（1.2.0）,是否去升级?") != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/app.apk", view.getDataString());
    }

    @Test
    public void choosingAreaReturnsToHomeShowingIt() throws Exception {
        answer("/user/myzone/setZone", "{\"code\":200,\"data\":{\"zone_id\":\"2\",\"zone_name\":\"孤山景区\"}}");
        ServiceTourFrag tour = tourTab();
        click(tour.getView().findViewById(R.id.tv_area));
        com.solmeza.mfqq.personal_center.MyZoneFrag zones = awaitScreen(main, com.solmeza.mfqq.personal_center.MyZoneFrag.class);
        View row = awaitRow(find(zones.getView(), RecyclerView.class), "孤山景区");
        // The switch needs the confirm dialog. Once setZone is sent, the home is shown again with
        // the zone name from the reply.
        click(row.findViewById(R.id.tv_switch));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        awaitRequest("/user/myzone/setZone");
        await(() -> "孤山景区".equals(text(tour.getView(), R.id.tv_area)) && tour.getView().isShown());
    }

    @Test
    public void moreSightsListOpensDetail() throws Exception {
        ServiceTourFrag tour = tourTab();
        click(tour.getView().findViewById(R.id.tv_more2));
        AllInforFrag all = awaitScreen(main, AllInforFrag.class);
        click(awaitRow(find(all.getView(), RecyclerView.class), "孤山登高节"));
        // The second row of the full list opens detail id 2.
        assertTrue(awaitRequest("/service/attractions/detail").contains("\"id\":\"2\""));
        awaitScreen(main, WebViewDataFrag.class);
    }

    @Test
    public void pullingTheSightsListReloadsItAndStopsRefreshing() throws Exception {
        ServiceTourFrag tour = tourTab();
        click(tour.getView().findViewById(R.id.tv_more2));
        AllInforFrag all = awaitScreen(main, AllInforFrag.class);
        awaitRow(find(all.getView(), RecyclerView.class), "孤山登高节");
        UltimateMaterialRecyclerView list = all.getView().findViewById(R.id.rv_infor);
        list.backgroundRefresh();
        // The first load plus the refresh make two index requests. The refresh flag must then
        // clear, otherwise the list would keep refreshing.
        await(() -> requests().stream().filter(l -> l.contains("/service/attractions/index")).count() == 2);
        await(() -> !list.isRefresh());
    }

    @Test
    public void recommendationShowsCategoryTabsAndCards() throws Exception {
        ServiceTourFrag tour = tourTab();
        click(tour.getView().findViewById(R.id.lin_recommend));
        Activity a = follow(main);
        RecommendTourFrag f = awaitScreen(a, RecommendTourFrag.class);
        await(() -> findText(f.getView(), "人文古迹") != null);
        // The first category tab sends category 1, and the counter 1/2 shows there are two cards.
        // Moving the pager to index 1 must show 2/2 and the second card's text.
        awaitSent("/ticket/scenic/index", "category", "1");
        await(() -> findText(f.getView(), "1/2") != null);
        assertNotNull(findText(f.getView(), "江苏平原第一山，登高可望长江。"));
        ViewPager cards = f.getView().findViewById(R.id.viewPager);
        cards.setCurrentItem(1);
        idle(Duration.ofMillis(500));
        assertNotNull(findText(f.getView(), "2/2"));
        assertNotNull(findText(f.getView(), "城中园林，四季花木。"));
    }

    @Test
    public void foodGuideShowsSeasonDishesAndDetail() throws Exception {
        ServiceTourFrag tour = tourTab();
        click(tour.getView().findViewById(R.id.lin_call));
        Activity a = follow(main);
        FoodFrag f = awaitScreen(a, FoodFrag.class);
        await(() -> findText(f.getView(), "秋季") != null && findText(f.getView(), "靖江肉脯") != null);
        // The food guide opens on season 1. Tapping a dish loads detail id 2 into the agreement
        // page's HTML.
        assertTrue(awaitRequest("/ticket/foods/index").contains("\"season\":\"1\""));
        tap(f.getView(), "靖江肉脯");
        com.solmeza.mfqq.personal_center.UserAgreementFrag d = awaitScreen(a, com.solmeza.mfqq.personal_center.UserAgreementFrag.class);
        assertTrue(awaitRequest("/ticket/foods/detail").contains("\"id\":\"2\""));
        await(() -> html(d.getView()) != null && html(d.getView()).contains("皮薄如纸"));
    }

    @Test
    public void publicServiceToiletMapNavigationNeedsMapApp() throws Exception {
        ServiceTourFrag tour = tourTab();
        click(tour.getView().findViewById(R.id.lin_public));
        Activity a = follow(main);
        PublicServiceFrag f = awaitScreen(a, PublicServiceFrag.class);
        await(() -> findText(f.getView(), "长途汽车") != null);
        assertNotNull(findText(f.getView(), "旅游咨询"));
        tap(f.getView(), "找公厕");
        NewToiletFrag map = awaitScreen(a, NewToiletFrag.class);
        assertEquals("找公厕", title(map));
        awaitRequest("/service/toilet/index");
        MapView mapView = find(map.getView(), MapView.class);
        List<Marker> markers = new ArrayList<>();
        // Markers appear only after the toilet list loads, so the list is refilled on each poll
        // until both are present.
        await(() -> {
            markers.clear();
            markers.addAll(markers(mapView));
            return markers.size() == 2;
        });
        idle(Duration.ofMillis(500));
        // Tapping the first marker opens a menu. Choosing navigation toasts because no map app is
        // installed.
        tapOn(mapView, markers.get(0).getPosition());
        pick("导航到该公厕");
        awaitToast("请先安装百度或者高德地图");
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(MapView mapView) {
        try {
            Field f = mapView.getMap().getClass().getDeclaredField("overlays");
            f.setAccessible(true);
            List<Marker> out = new ArrayList<>();
            for (Object o : (List<Object>) f.get(mapView.getMap())) if (o instanceof Marker) out.add((Marker) o);
            return out;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Projects the point to screen pixels with MapView's private toScreen method. It then sends a
     * down and an up 5 px above that point, 50 ms apart, and idles 100 ms so the click is handled.
     */
    private void tapOn(MapView mapView, LatLng point) throws Exception {
        Method toScreen = MapView.class.getDeclaredMethod("toScreen", LatLng.class);
        toScreen.setAccessible(true);
        PointF p = (PointF) toScreen.invoke(mapView, point);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        idle(Duration.ofMillis(100));
    }
}
