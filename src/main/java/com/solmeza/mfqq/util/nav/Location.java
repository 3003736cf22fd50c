/*
 * Holds one point and its address; the two getters join the coordinates as "lat,lng" or "lng,lat",
 * for example "39.9,116.4".
 */
package com.solmeza.mfqq.util.nav;

/**
 * 导航用的坐标点（百度bd09ll坐标）
 */
public class Location {
	final double lat;
	final double lng;
	final String address;

	public Location(double lat, double lng, String address) {
		this.lat = lat;
		this.lng = lng;
		this.address = address;
	}

	public String getStringLatLng() {
		return lat + "," + lng;
	}

	public String getStringLngLat() {
		return lng + "," + lat;
	}
}
