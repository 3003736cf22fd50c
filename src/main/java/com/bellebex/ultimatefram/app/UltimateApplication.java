/*
 * Abstract application base that sets up the framework's shared helpers once, in the main process
 * only, and then hands over to subclass hooks. onCreate is final: it checks the process, stores
 * the static instance and debug flag, creates the helper singletons, builds the image loader and
 * finally calls init(). Image loader setup runs defaults, then the buildImageOptions hook, then
 * the configuration defaults, then the buildImageConfig hook, before the engine is initialised.
 * After that, two option fields on the helper are filled by reflection and both caches are
 * emptied. onLowMemory empties the same caches later.
 */
package com.bellebex.ultimatefram.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentManager;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 函数入口，由子类继承并在清单文件的application节点中声明
 */
public abstract class UltimateApplication extends Application {
	/**
	 * 进程是否在主进程
	 * @return true 在主进程，false不在
	 */
	private boolean isMainProcess(){
		// A match needs both our pid and a process name equal to the package name, so secondary
		// processes such as "pkg:remote" return false.
		final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = manager.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
			if (appProcessInfo.pid == myPid && mainProcessName.equals(appProcessInfo.processName)) {
				return true;
			}
		}
		return false;
	}
	@Override
	public final void onCreate() {
		// In any other process none of the block runs, so appInstance stays null there and isDebug
		// keeps its initial value.
		if (isMainProcess()) {//进程确定,保证在主进程只执行一次
			super.onCreate();
			// Assigned first because isDebuggable and the image loader builders below read
			// appInstance.
			appInstance = this;
			debugMode = isDebuggable(appInstance);//调试模式
			if (debugMode) {
				FragmentManager.enableDebugLogging(true);
			}
			UltimateLogger.d("App init:" + appInstance);
			RequestManager.getInstance();//请求设置
			ScreenInfo.getInstance();//获取屏幕信息
			InputHelper.getInstance();//键盘容器
			initImageLoader();//图片加载器
			MessageHandler.getInstance();//消息容器
			UltimatePreferenceHelper.getInstance();//保存用户数据
			// Runs last, so subclass code can rely on every helper and the image loader already
			// being set up.
			init();//自定义app初始化
		}
	}

	/**
	 * 初始化ULTIMATEIMAGELOADER容器
	 */
	private void initImageLoader() {
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();//自设置显示配置
		// Defaults are set before the hook so that a subclass can override any of them in
		// buildImageOptions.
		optionsBuilder.cacheOnDisk(true).cacheInMemory(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY);//设置EXIF信息，加载大图不会太过模糊
		buildImageOptions(optionsBuilder);
		DisplayImageOptions defaultDisplayImageOptions = optionsBuilder.build();//生成显示配置
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(appInstance);//生成加载配置文件
		// LIFO order loads the most recently requested images first, with two download threads;
		// all of this is set before buildImageConfig so the subclass can override it.
		configBuilder.defaultDisplayImageOptions(defaultDisplayImageOptions)
				.tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(2).threadPriority(2)
				.imageDownloader(new HttpsAwareImageDownloader(appInstance));
		buildImageConfig(configBuilder);
		ImageLoader imageLoaderEngine = UltimateImageLoaderHelper.getInstance();
		imageLoaderEngine.init(configBuilder.build());//初始化ImageLoaderEngine

		// Each placeholder is cleared twice, once as a drawable and once as resource id 0, because
		// the builder keeps these as separate settings and either one would still show.
		DisplayImageOptions.Builder normalOptionsBuilder = new DisplayImageOptions.Builder()
				.cloneFrom(defaultDisplayImageOptions);
		normalOptionsBuilder.showImageForEmptyUri((Drawable) null);
		normalOptionsBuilder.showImageForEmptyUri(0);
		normalOptionsBuilder.showImageOnFail((Drawable) null);
		normalOptionsBuilder.showImageOnFail(0);
		normalOptionsBuilder.showImageOnLoading((Drawable) null);
		normalOptionsBuilder.showImageOnLoading(0);
		//设置OPTIONS_NORMAL，OPTIONS_NORMAL为默认图片
		try {
			// Any reflection failure, such as a renamed field, is only printed, and the field
			// keeps whatever value it had.
			Field optionsNormalField = UltimateImageLoaderHelper.class.getDeclaredField("OPTIONS_NORMAL");
			optionsNormalField.setAccessible(true);
			optionsNormalField.set(imageLoaderEngine, normalOptionsBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
		//通过反射设置字段imageOptionsLoad为默认显示配置的副本
		try {
			Field defaultOptionsField = UltimateImageLoaderHelper.class.getDeclaredField("imageOptionsLoad");
			defaultOptionsField.setAccessible(true);
			defaultOptionsField.set(imageLoaderEngine, (new DisplayImageOptions.Builder())
							.cloneFrom(defaultDisplayImageOptions)
							.build()
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both caches are emptied on every main-process start, so each launch begins with no
		// cached images.
		UltimateImageLoaderHelper.getInstance().clearMemoryCache();
		UltimateImageLoaderHelper.getInstance().clearDiskCache();
	}


	@Override
	public void attachBaseContext(Context base) {
		// MultiDex is installed on the base context before super so that classes from secondary
		// dex files can be loaded during startup.
		MultiDex.install(base);
		super.attachBaseContext(base);
	}

	/**
	 * 初始化application的方法调用，覆盖此函数即可
	 */
	abstract protected void init();

	/**
	 * buildImageOptions
	 * 用于加载imageloader配置文件
	 */
	abstract protected void buildImageOptions(DisplayImageOptions.Builder builder);

	/**
	 * buildImageConfig
	 * 用于imageloader的其他设置
	 */
	abstract protected void buildImageConfig(ImageLoaderConfiguration.Builder builder);

	/**
	 * Starts as true and is replaced from the manifest's debuggable flag only when onCreate runs
	 * in the main process.
	 */
	private static boolean debugMode = true; /* 是否调试模式 */
	private static UltimateApplication appInstance;/* app内，唯一application实例 */

	/**
	 * app内，唯一application实例
	 * 
	 * @return 本实例
	 */
	public static UltimateApplication getAppInstance() {
		return appInstance;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The guard is needed because a low-memory callback can arrive before the loader is
		// initialised, or in a process where onCreate skipped setup.
		if (UltimateImageLoaderHelper.getInstance().isInited()) {//如果ImageLoader已经初始化
			UltimateImageLoaderHelper.getInstance().clearMemoryCache();//清空ImageLoader内存中的缓存
			UltimateImageLoaderHelper.getInstance().clearDiskCache();//清空ImageLoader文件夹中的缓存
		}
	}

	/**
	 * isDebuggable(获取调试模式)
	 * 
	 * @param appInstance
	 *            app实例
	 * @return flag值是否已标记为调试
	 */
	private boolean isDebuggable(Context appInstance) {
		// Masks the debuggable bit out of the application flags; any other flag bits do not affect
		// the result.
		return ((appInstance.getApplicationInfo().flags) & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * isDebug(获取是否调试模式)
	 * 
	 * @return 调试模式boolean值
	 */
	public static boolean isDebug() {
		return debugMode;
	}
}
