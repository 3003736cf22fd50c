// Stand-in of the Baidu map SDK: a marker overlay, drawn as its icon standing on its position.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    /**
     * Only stored: drawing and tap tests follow the order of adding, not the z-index as in the
     * Baidu SDK.
     */
    int zIndex;
    boolean draggable;

    public LatLng getPosition() {
        return position;
    }

    Rect bounds(MapView view, Drawable drawable) {
        PointF p = view.toScreen(position);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : view.dp(24);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : view.dp(24);
        return new Rect((int) p.x - w / 2, (int) p.y - h, (int) p.x + w - w / 2, (int) p.y);
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        Drawable drawable = view.drawableOf(icon);
        if (drawable == null)
            return;
        drawable.setBounds(bounds(view, drawable));
        drawable.draw(canvas);
    }
}
