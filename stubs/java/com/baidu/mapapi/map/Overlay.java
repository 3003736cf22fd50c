// Stand-in of the Baidu map SDK: something drawn on the map (marker, circle) until it is removed.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null)
            map.removeOverlay(this);
        map = null;
    }

    abstract void draw(Canvas canvas, MapView view);
}
