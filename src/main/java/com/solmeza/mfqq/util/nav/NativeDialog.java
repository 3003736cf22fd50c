/*
 * Offers the installed map apps as a list and starts driving directions in the one picked. The
 * constructor probes three packages in a fixed order, and each one found is added both to packages
 * and to the dialog list, so a clicked position indexes packages directly. show refuses to open
 * when nothing was found. The route URI differs per app: the BAIDU package gets the stored
 * coordinates unchanged, and the other two get them after toGcj02.
 */
package com.solmeza.mfqq.util.nav;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.ultimatefram.view.dialog.IOSListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机上已安装的地图应用（百度、高德、腾讯）导航到终点
 */
public class NativeDialog extends IOSListDialog implements IOSListDialog.OnIOSItemClickListener {
	private static final String BAIDU = "com.baidu.BaiduMap", AMAP = "com.autonavi.minimap", TENCENT = "com.tencent.map";

	private final Activity activity;
	private final Location from, to;
	private final List<String> packages = new ArrayList<>();

	public NativeDialog(Activity activity, Location from, Location to) {
		super(activity);
		this.activity = activity;
		this.from = from;
		this.to = to;
		addMap(BAIDU, "百度地图");
		addMap(AMAP, "高德地图");
		addMap(TENCENT, "腾讯地图");
		setOnIOSItemClickListener(this);
	}

	/**
	 * A missing package throws NameNotFoundException and is skipped, adding neither a package nor
	 * a list row, so the two lists stay aligned.
	 */
	private void addMap(String pkg, String name) {
		try {
			activity.getPackageManager().getPackageInfo(pkg, 0);
			packages.add(pkg);
			addListItem(name, 0);
		} catch (PackageManager.NameNotFoundException ignored) {
		}
	}

	@Override
	public void show() {
		if (packages.isEmpty()) {
			Toast.makeText(activity, "请先安装百度或者高德地图", Toast.LENGTH_SHORT).show();
			return;
		}
		super.show();
	}

	@Override
	public void onIOSItemClick(IOSListItem item, TextView clickView, int position, Object tag) {
		String pkg = packages.get(position);
		String uri;
		if (BAIDU.equals(pkg)) {
			// Coordinates go in unchanged and are declared with coord_type=bd09ll.
			uri = "baidumap://map/direction?origin=latlng:" + from.getStringLatLng() + "|name:" + name(from)
					+ "&destination=latlng:" + to.getStringLatLng() + "|name:" + name(to) + "&coord_type=bd09ll&mode=driving";
		} else {
			// Converted once for both remaining apps; index 0 is latitude and index 1 is
			// longitude.
			double[] s = toGcj02(from), e = toGcj02(to);
			if (AMAP.equals(pkg)) {
				uri = "androidamap://route?sourceApplication=" + activity.getPackageName() + "&slat=" + s[0] + "&slon=" + s[1]
						+ "&sname=" + name(from) + "&dlat=" + e[0] + "&dlon=" + e[1] + "&dname=" + name(to) + "&dev=0&t=0";
			} else {
				uri = "qqmap://map/routeplan?type=drive&from=" + name(from) + "&fromcoord=" + s[0] + "," + s[1]
						+ "&to=" + name(to) + "&tocoord=" + e[0] + "," + e[1];
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Pinning the package makes the intent open the chosen app rather than any other handler
		// of the scheme.
		intent.setPackage(pkg);
		activity.startActivity(intent);
	}

	private static String name(Location location) {
		// An empty address gives an empty name; other addresses are percent-encoded so spaces or &
		// cannot break the query.
		return TextUtils.isEmpty(location.address) ? "" : Uri.encode(location.address);
	}

	/**
	 * 百度bd09坐标转国测局gcj02坐标（高德、腾讯使用）
	 */
	private static double[] toGcj02(Location location) {
		double xPi = Math.PI * 3000.0 / 180.0;
		double x = location.lng - 0.0065, y = location.lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		// Returns {latitude, longitude}: the sine term comes from y, which started out as
		// latitude.
		return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
	}
}
