// Stand-in of the Baidu map SDK: the map view. It has no tiles: it draws a plain background with the overlays
// (marker icons, circles) and the my-location point placed by a simple Mercator projection around the map's centre,
// and passes taps and long presses to its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private static final int BACKGROUND = 0xFFF2EFE9;
    /** Scale-bar length in metres of zoom levels 3..21. */
    private static final int[] SCALES = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000,
            2000, 1000, 500, 200, 100, 50, 20, 10, 5};

    private final BaiduMap map;
    private final GestureDetector gestures;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = new BaiduMap(this, options != null && options.mapStatus != null
                ? options.mapStatus : new MapStatus.Builder().build());
        gestures = createGestures(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this, new MapStatus.Builder().build());
        gestures = createGestures(context);
    }

    private GestureDetector createGestures(Context context) {
        setBackgroundColor(BACKGROUND);
        // Only taps and long presses are handled; unlike the Baidu SDK, dragging or pinching never
        // moves or zooms the map.
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onLongPress(e.getX(), e.getY());
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    public int getMapLevel() {
        int level = Math.round(map.status.zoom);
        return SCALES[Math.max(0, Math.min(SCALES.length - 1, level - (int) BaiduMap.MIN_ZOOM))];
    }

    /** Nothing to pause or resume: the stand-in has no rendering thread. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : map.overlays.toArray(new Overlay[0]))
            overlay.draw(canvas, this);
        MyLocationData data = map.myLocationData;
        if (!map.myLocationEnabled || data == null)
            return;
        PointF p = toScreen(new LatLng(data.latitude, data.longitude));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x331E90FF);
        canvas.drawCircle(p.x, p.y, metresToPixels(data.accuracy), paint);
        MyLocationConfiguration config = map.myLocationConfiguration;
        // The mode, the direction flag and the data's direction are all ignored here, while the
        // Baidu SDK can turn the location marker to the heading.
        Drawable icon = config != null ? drawableOf(config.customMarker) : null;
        if (icon != null) {
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : dp(24);
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : dp(24);
            icon.setBounds(new Rect((int) p.x - w / 2, (int) p.y - h / 2, (int) p.x + w - w / 2, (int) p.y + h - h / 2));
            icon.draw(canvas);
        } else {
            paint.setColor(0xFF1E90FF);
            canvas.drawCircle(p.x, p.y, dp(6), paint);
        }
    }

    Drawable drawableOf(BitmapDescriptor descriptor) {
        if (descriptor == null)
            return null;
        if (descriptor.bitmap != null)
            return new BitmapDrawable(getResources(), descriptor.bitmap);
        return getContext().getResources().getDrawable(descriptor.resourceId, getContext().getTheme());
    }

    int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.status.zoom) / 360 * getResources().getDisplayMetrics().density;
    }

    PointF toScreen(LatLng point) {
        LatLng centre = map.status.target;
        double ppd = pixelsPerDegree();
        double x = getWidth() / 2.0 + (point.longitude - centre.longitude) * ppd;
        double y = getHeight() / 2.0 - (mercatorY(point.latitude) - mercatorY(centre.latitude)) * ppd;
        return new PointF((float) x, (float) y);
    }

    LatLng fromScreen(float x, float y) {
        LatLng centre = map.status.target;
        double ppd = pixelsPerDegree();
        double lng = centre.longitude + (x - getWidth() / 2.0) / ppd;
        double my = mercatorY(centre.latitude) - (y - getHeight() / 2.0) / ppd;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(my))) - Math.PI / 2);
        return new LatLng(lat, lng);
    }

    float metresToPixels(double metres) {
        double degrees = metres / (111320 * Math.cos(Math.toRadians(map.status.target.latitude)));
        return (float) (degrees * pixelsPerDegree());
    }

    /** Mercator ordinate of a latitude, in degrees. */
    private static double mercatorY(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
    }
}
