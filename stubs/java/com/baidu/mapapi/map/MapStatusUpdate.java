// Stand-in of the Baidu map SDK: a change of the map's centre and/or zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        float z = Float.isNaN(zoom) ? status.zoom : Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, zoom));
        return new MapStatus(target != null ? target : status.target, z);
    }
}
