/*
 * Shows a customer's position on a Baidu map and lets the user mark circular areas with a long
 * press. setContentView initialises the map SDK and creates the location service. initEvent then
 * reads the customer's coordinates from the fragment arguments, starts location updates and
 * installs the long-press handler. Each location fix drops a marker on the customer's point and
 * moves the camera there. A long press adds a marker and opens a radius dialog, and confirming it
 * draws a circle through setCircle; lifecycle callbacks pass resume, pause and destroy on to the
 * map view and location service.
 */
package com.solmeza.mfqq.service.jinlai;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.others.LocationService;

public class WatchMapFrag extends UltimateFragment{

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	LayoutInflater inflater;
	BitmapDescriptor bitmapDescriptor;
	LatLng circleCenter;
	OverlayOptions options;
	IOSAlertDialog iosAlertDialog;
	public LocationService locationService;//定位SDK的核心类
	public  float longitude;//客户经度
	public  float latitude;//客户纬度
	
	private float  phonelongitude;//本机经度 
	private float phonelatitude;//本机纬度
	public Vibrator mVibrator;//手机震动
	
	@Override
	protected void initView() {
	}

	@Override
	protected int setContentView() {
		/*
		 * 百度定位操作
		 */
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		// locationService is created here and not in initEvent, which registers and starts it, so
		// initEvent relies on this method having run first.
		locationService = new LocationService(getApplicationContext());
		mVibrator =(Vibrator)getApplicationContext().getSystemService(getApplicationContext().VIBRATOR_SERVICE);
		return R.layout.lay_watch_map;
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setFlexTitle("定位");
		setFlexRightText("导航");
		setOnFlexibleClickListener();
		inflater = LayoutInflater.from(getActivity());
		locationService.registerListener(mListener);//定位监听
		locationService.start();// 定位SDK
		// Both coordinates must arrive as Float values under these keys: a missing key unboxes
		// null and throws NullPointerException, and a Double throws ClassCastException.
		latitude = (Float) getArgument("alatitude").get("alatitude");
		longitude = (Float) getArgument("alongitude").get("alongitude");
		mMapView = (MapView)findViewById(R.id.bmapView);
		
		mMapView.getMapLevel();
		mBaiduMap = mMapView.getMap();
		// 设置为普通视图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		//长按向地图添加Marker点
		  mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener(){
		    // Each long press adds another draggable marker at the pressed point, and markers and
		    // circles from earlier presses stay on the map because nothing here removes them.
		    public void onMapLongClick(final LatLng latLng){
		    	
		    	circleCenter=latLng;
		    	bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.didian);
		 		 options = new MarkerOptions().position(latLng).icon(bitmapDescriptor).zIndex(9).draggable(true);
		 		mBaiduMap.addOverlay(options);
		 		// The dialog is built once and reused, and its click listener is replaced on every
		 		// press, so OK draws the circle at the latest pressed point captured in latLng.
		 		if(iosAlertDialog==null){
		 			iosAlertDialog=new IOSAlertDialog(getActivity());
		 		}
		 		iosAlertDialog.setSingleOk(true);
		 		iosAlertDialog.setCustomContentView(R.layout.lay_input_dialoglog);
		 		iosAlertDialog.setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
					
					@Override
					public void onIOSClick(View view, Object tag, int which) {
						//输入框数值（半径）
						setCircle(latLng);
					}
				});
		 		iosAlertDialog.show();
		  	}
		    });
		
	}
	/**
	 * Radius is in metres and defaults to 500 when the field does not hold a whole number of at
	 * most nine digits (blank, a decimal, text or a longer number).
	 */
	private void setCircle(LatLng latLng){
		
		String s="500";
  		//拉圆强制用户输入半径；有默认半径
		if(((EditText)iosAlertDialog.getContentView().findViewById(R.id.tv_edit)).getText().toString().trim().matches("\\d{1,9}")){
			s=((EditText)iosAlertDialog.getContentView().findViewById(R.id.tv_edit)).getText().toString().trim();
		}
  				
		//创建OverlayOptions属性
		OverlayOptions overlayOptions = new CircleOptions().fillColor(Color.parseColor("#3f53ccde")).center(latLng)
				.stroke(new Stroke(5, 0x7F0000FF)).radius(Integer.valueOf(s));
		//在地图上添加Circle
		mBaiduMap.addOverlay(overlayOptions);
	}
	
		/**
		 * 定位SDK监听函数
		 */
		private BDLocationListener mListener = new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				
				// Null fixes and fixes flagged as server errors are ignored. The phone's own
				// position is stored, but the marker and camera use the customer coordinates from
				// the arguments.
				if (null != location && location.getLocType() != BDLocation.TypeServerError) {
					 final StringBuffer sb = new StringBuffer(256);
					    sb.append("time : ");
					 phonelongitude = (float) location.getLongitude(); // 经度
					phonelatitude = (float) location.getLatitude(); // 纬度
					LatLng ll = new LatLng(phonelatitude, phonelongitude);   //本机经纬度

					
					  // 客户手机经纬度
		    		    LatLng ll0 = new LatLng(latitude,longitude);//标签的经纬度
		    			float f = mBaiduMap.getMaxZoomLevel();
		    			 // 标点
	    			    BitmapDescriptor bitmap4 = BitmapDescriptorFactory
	    			            .fromResource(R.drawable.icon_marka);
	    			    //自定义图标
	    			    OverlayOptions options4 = new MarkerOptions().position(ll0)
	    			            .icon(bitmap4);
	    				// A new customer marker is added on every fix, so repeated fixes stack
	    				// markers at the same point.
	    				mBaiduMap.addOverlay(options4);
		    			// Zoom is four levels below the map's maximum, so a maximum of 21 would
		    			// move the camera to 17, centred on the customer point.
		    			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll0, f-4);
		    			mBaiduMap.animateMapStatus(u);
				}}
		};

		/**
		 * Undoes the register and start done in initEvent, then releases the map view.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			locationService.unregisterListener(mListener);
			locationService.stop();
			mMapView.onDestroy();
		}

		/**
		 * The MapView is given the host's resume and pause after the superclass has handled them.
		 */
		@Override
		public void onResume() {
			super.onResume();
			mMapView.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
			mMapView.onPause();
		}

		/**
		 * The right title action labelled in initEvent only shows a short toast and starts no
		 * navigation.
		 */
		@Override
		public void onRightClickListener() {
			Toast.makeText(getActivity(), "暂未开通！", Toast.LENGTH_SHORT).show();
			
		}

	

}
