/*
 * Static shortcuts for common Android system actions: dialer, SMS, APK install, manifest meta-data
 * lookup, list dialogs, time picker, runtime permissions, camera capture and turning implicit
 * service intents into explicit ones. Each method stands alone; the camera methods first check
 * permission through checkSelfHasPermissionIfNeed and then share launchCamera. The meta-data
 * getters all read through getApplicationMetaData and return a fixed default instead of failing.
 * The permission helpers do nothing on API levels below 23.
 */
package com.bellebex.ultimatefram.app;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog.IOSListItem;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog.OnIOSItemClickListener;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow.OnTimeSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description: 安卓系统级快速调用
 */
public class UltimateService {
	/**
	 * 获取手机的SERVICE服务
	 * @param context           上下文
	 * @param serviceConstant   服务常量
	 * @return 服务实例
	 */
	public static Object getSystemService(Context context, String serviceConstant) {
		return context.getSystemService(serviceConstant);
	}
	/**
	 * 启动系统的打电话界面
	 * @param context    上下文
	 * @param dialPhone  电话号码
	 */
	public static void callDial(Context context, String dialPhone) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL only opens the dialer with the number prefilled, so the user still has to
		// press call.
		intent.setData(Uri.parse("tel:" + dialPhone));
		context.startActivity(intent);
	}
	/**
	 * 短信方法调用
	 * @param context
	 * @param drivePhone
	 */
	public static void sendSMS(Context context, String drivePhone) {
		String smsUser = drivePhone;
		// An empty number starts nothing; otherwise the SMS screen opens addressed to it with an
		// empty body.
		if (!UltimateUtils.isEmpty(smsUser)) {
			Uri uri = Uri.parse("smsto:" + smsUser);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.putExtra("sms_body", "");
			context.startActivity(it);
		}
	}
	/**
	 * 安装APK
	 * @param context  上下文
	 * @param apkFile  文件
	 */
	public static void installApk(Context context, File apkFile) {
		// A null file returns silently without starting anything.
		if (apkFile == null)
			return;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getStringMateData(Context context, String key) {
		// The result is never null: a missing key, missing meta-data, a failed lookup or a
		// non-string value all give "". For example, an integer value makes Bundle.getString
		// return null, which becomes "".
		String appKey_str = "";
		ApplicationInfo appInfo = getApplicationMetaData(context);
		if (appInfo != null && appInfo.metaData != null) {
			appKey_str = appInfo.metaData.getString(key);
			if (TextUtils.isEmpty(appKey_str))
				appKey_str = "";
		}
		return appKey_str;
	}

	/**
	 * 获取应用处理MATE数据
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getIntMateData(Context context, String key) {
		// Missing meta-data, a missing key or a non-int value all give 0.
		int app_int = 0;
		ApplicationInfo appInfo = getApplicationMetaData(context);
		if (appInfo != null && appInfo.metaData != null) {
			app_int = appInfo.metaData.getInt(key, 0);
		}
		return app_int;
	}

	/**
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getBooleanMateData(Context context, String key) {
		// Missing meta-data or a missing key gives false.
		ApplicationInfo appInfo = getApplicationMetaData(context);
		if (appInfo == null || appInfo.metaData == null)
			return false;
		return appInfo.metaData.getBoolean(key, false);
	}
	/**
	 * 获取清单文件MATATA DATa返回
	 * @param context
	 * @return
	 */
	public static ApplicationInfo getApplicationMetaData(Context context) {
		ApplicationInfo appInfo = null; // ApplicationInfo包含了AndroidManifest.xml文件中的<application>节点的信息
		try {
			// GET_META_DATA is needed, or metaData is left null; on NameNotFoundException the
			// method returns null.
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * 显示照相列表
	 * @param ctx
	 * @param onItemClickListener
	 */
	public static void showSimpleImageListDialog(Context ctx, OnIOSItemClickListener onItemClickListener) {
		List<IOSListItem> data = new ArrayList<IOSListItem>();
		// The list order sets the item positions: take photo first, choose photo second.
		data.add(new IOSListItem(ctx.getString(R.string.text_take_photo), 0));
		data.add(new IOSListItem(ctx.getString(R.string.text_choose_photo), 0));
		showIOSListDialog(ctx, data, onItemClickListener);
	}
	/**
	 *
	 * @param ctx
	 * @param listData
	 * @param onItemClickListener
	 */
	public static void showIOSListDialog(Context ctx, List<IOSListItem> listData,
	                              OnIOSItemClickListener onItemClickListener) {
		// A new dialog is created and shown on each call.
		IOSListDialog iOSListDialog = new IOSListDialog(ctx).setIOSListData(listData);
		iOSListDialog.setOnIOSItemClickListener(onItemClickListener);
		iOSListDialog.show();
	}
	/**
	 * 显示时间
	 * @param parent
	 * @param type
	 * @param onTimeSelectListener
	 * @return
	 */
	public static TimePopupWindow showTimePick(View parent, TimePopupWindow.Type type, OnTimeSelectListener onTimeSelectListener) {
		Context ctx = parent.getContext();
		TimePopupWindow mTimePopupWindow = new TimePopupWindow(ctx, type);
		mTimePopupWindow.setOnTimeSelectListener(onTimeSelectListener);
		// Shown at the bottom of the parent's window with the current time preselected; it is
		// returned so the caller can dismiss it.
		mTimePopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0, new Date());
		return mTimePopupWindow;
	}
	/**
	 * 检测权限API23之前不检查
	 * @param context
	 * @param permission
	 * @return
	 */
	public static boolean checkSelfHasPermissionIfNeed(Context context, String permission) {
		// Below API 23 permissions are granted at install time, so true is returned without
		// checking.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)//api23之前不检查
			return true;
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * fragment 动态权限处理，API23及以后动态请求，之前直接返回
	 * @param fragment
	 * @param requestPermissions
	 * @param requestPermissionCode
	 */
	public static void requestPermissionsIfNeedOnFrag(Fragment fragment, String[] requestPermissions, int requestPermissionCode) {
		// Below API 23 nothing is requested, so no permission result callback arrives and the
		// caller must not wait for one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//api23之前不请求
			fragment.requestPermissions(requestPermissions, requestPermissionCode);
	}

	/**
	 * activity 动态权限处理，API23及以后动态请求，之前直接返回
	 * @param context
	 * @param requestPermissions
	 * @param requestPermissionCode
	 */
	public static void requestPermissionsIfNeedOnAct(Activity context, String[] requestPermissions, int requestPermissionCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//api23之前不请求
			context.requestPermissions(requestPermissions, requestPermissionCode);
	}

	public static final int REQUEST_OVERLAY_PERMISSION = 8888;
	/**
	 * Request code passed to startActivityForResult, so the capture result comes back in
	 * onActivityResult with requestCode 18.
	 */
	public static final int TAKE_PICTURE = 18;

	/**
	 * Activity拍合照片
	 *
	 * @param imgPath 照片路径
	 */
	public static void takePictureOnActivity(Activity activity, String imgPath) {
		// Without camera permission, a toast message is posted and the camera is not opened.
		if (hasCameraPermission(activity))
			launchCamera(activity, imgPath);
	}

	/**
	 * Fragment拍合照片
	 *
	 * @param imgPath 照片路径
	 */
	public static void takePictureOnFragment(Fragment fragment, String imgPath) {
		if (hasCameraPermission(fragment.getContext()))
			launchCamera(fragment, imgPath);
	}

	/**
	 * 检查相机权限，没有权限时提示用户
	 * @param context
	 * @return
	 */
	private static boolean hasCameraPermission(Context context) {
		if (!checkSelfHasPermissionIfNeed(context, Manifest.permission.CAMERA)) {
			MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, "请开启照相机权限!", null), MessageHandler.WHAT_TOAST);
			return false;
		}
		return true;
	}
	/**
	 * 启动相机，拍合照片
	 *
	 * @param object   拍合照片的来源,Activity或者Fragment实例
	 * @param imgPath  照片路径
	 */
	private static void launchCamera(Object object, String imgPath) {
		// The camera app writes the full image to this file instead of returning only a thumbnail.
		Uri imageUri = Uri.fromFile(new File(imgPath));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Any object that is neither an Activity nor a Fragment is ignored, and nothing is
		// launched.
		if (object instanceof Activity)
			((Activity) object).startActivityForResult(intent, TAKE_PICTURE);
		else if (object instanceof Fragment) {
			((Fragment) object).startActivityForResult(intent, TAKE_PICTURE);
		}
	}

	/**
	 * 将隐式intent转换为显示intent
	 * @param context  上下文
	 * @param implicitIntent  隐式intent
	 * @return 显示intent
	 */
	public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		// Returns null when no service matches; when several match, only the first resolved one is
		// used.
		if (UltimateUtils.isCollectionEmpty(resolveInfo)) {
			return null;
		}
		ResolveInfo serviceInfo = resolveInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);
		// The copy keeps the action, data and extras of the original, and only the target
		// component is added.
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);
		return explicitIntent;
	}


}
