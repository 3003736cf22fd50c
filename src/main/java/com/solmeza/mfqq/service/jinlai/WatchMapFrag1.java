/*
 * Lets the user set a circular geofence for a device on a Baidu map and keeps it in step with a
 * server. setCustomContentView builds the map and a bottom status label in code. initEvent wires
 * the long-press, marker-tap and label-tap handlers, plus a heading sensor that feeds the
 * my-location dot. A long press asks for a radius, draws a marker and a circle and posts
 * add_enclosure; tapping the label posts update_enclosure; the first location fix posts
 * get_enclosure. Replies come back to onConnComplete keyed by request code 1, 2 or 3, which
 * updates isOpen, the label text and the shared marker and circle fields.
 */
package com.solmeza.mfqq.service.jinlai;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/**
 *地图上长按出现圆形弹出框
 * 
 */
public class WatchMapFrag1 extends BaiduMapFrag {

	/**
	 * Argument key under which callers pass the device IMEI, which is sent with every enclosure
	 * request.
	 */
	public  final static String IMEI="s_imei";

    RelativeLayout relativeLayout;
	// 定位相关
	protected BDLocation bdLocation;
	protected float mCurrentAccracy;
	String latitude;
	String longitude;
	LatLng circleCenter;

	IOSAlertDialog iosAlertDialog;

	protected MyOrientationListener myOrientationListener;
	protected int mXDirection;
	protected CompatTextView sbutton;//电子栅栏开关
	/**
	 * Holds the fence state last reported by the server or cleared by a marker tap, and decides
	 * the label text in onConnComplete.
	 */
	boolean isOpen=false;//电子栅栏默认关
	String imei;
	/**
	 * Makes sure only the first location fix recentres the map and fetches the saved fence.
	 */
	protected boolean isFristLocation=true;//手机位置第一次定位；
    /**
     * Last fix coordinates, reused by the orientation callback; they stay zero until the first fix
     * arrives.
     */
    protected double mCurrentLantitude;
    protected double mCurrentLongitude;
    /**
     * The single fence marker and circle currently drawn; each new fence removes these before
     * drawing its own.
     */
    Overlay circle;
    Marker marker;
	
    
	@Override
	public View setCustomContentView() {
		// 获得上级activity中传递的参数
		
		mBaiduLocationHelper=new BaiduLocationHelper(getContext().getApplicationContext());
		// The coordinates must arrive as Double values because they are cast directly.
		Map<String, Object> argument = getArgument("d_latitude", "d_longitude", "s_address", "s_baidu_map_type", IMEI);
		mSpecLatitude = (Double) argument.get("d_latitude");
		mSpecLongitude = (Double) argument.get("d_longitude");
		mSpecAddressName = (String) argument.get("s_address");
		mBaiduMapType = (String) argument.get("s_baidu_map_type");
		imei=(String) argument.get(IMEI);
		
        relativeLayout = new RelativeLayout(getActivity());
		 RelativeLayout.LayoutParams mlayoutParams=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		BaiduMapOptions mapOptions =new BaiduMapOptions();
		// Centring needs both coordinates to be non-zero; otherwise a progress indicator waits for
		// the first fix, and onReceiveLocation then recentres the map.
		if (mSpecLatitude != 0 && mSpecLongitude != 0) {
			// 如果有指定经纬度就用指定的经纬度
			LatLng p = new LatLng(mSpecLatitude, mSpecLongitude);// 中心点
			mapOptions.mapStatus(new MapStatus.Builder().target(p).build());
		} else {
			// 否则，显示进度等待定位
			showProgress(0);
		}
		// 地图初始化
		mMapView = new MapView(getContext(), mapOptions);
		 mBaiduMap = mMapView.getMap();
		// 设置定位图层配置
		 mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
		 MyLocationConfiguration.LocationMode.NORMAL, true,
		 null));

		// 在地图上添加marker，并显示
		if (mSpecLatitude != 0 || mSpecLongitude != 0) {
			// 添加覆盖物
			addOverlay(mSpecLatitude, mSpecLongitude);
		}
		// 地图点击事件处理
		mMapView.setClickable(true);
		// 地图长按事件处理
		mMapView.setLongClickable(true);
		relativeLayout.addView(mMapView, mlayoutParams);
		
		// The fence label starts empty; its text is set by server replies or by tapping a fence
		// marker.
		sbutton=new CompatTextView(getActivity());
		sbutton.setPadding(30, 10, 30, 10);
		sbutton.setTextColor(Color.parseColor("#333333"));
		sbutton.setBackgroundColor(Color.parseColor("#e5e5e5"));
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.bottomMargin=40;
		sbutton.setLayoutParams(layoutParams);
		
		relativeLayout.addView(sbutton);
		
		
		return relativeLayout;
	}

	
	@Override
	protected void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		// initOritationListener creates myOrientationListener, which onStart, onStop and onDestroy
		// later use.
		setFlexRightText("");
		
		initOritationListener();
		//长按屏幕画出地理围栏
		  mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener(){
			    public void onMapLongClick(final LatLng latLng){
			    	
			    // The centre is kept as strings for the add_enclosure request, so a press at 39.9,
			    // 116.4 becomes latitude "39.9" and longitude "116.4".
			    circleCenter=latLng;//长按的坐标就是圆的中心
			    longitude=String.valueOf(circleCenter.longitude);
			    latitude=String.valueOf(circleCenter.latitude);
			    // The old fence is removed as soon as the user presses, before the dialog is
			    // confirmed, so dismissing the dialog leaves no fence drawn. circle is only
			    // removed when marker exists because the two are set together.
			    if(marker!=null){
			    marker.remove();//删除marker
			    circle.remove();
			    }
			    if(iosAlertDialog==null){
			    		iosAlertDialog=new IOSAlertDialog(getActivity());
			    	}
			    iosAlertDialog.setSingleOk(true);
			    iosAlertDialog.setCustomContentView(R.layout.lay_input_dialoglog);
			    iosAlertDialog.setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
			    	@Override
			    	public void onIOSClick(View view, Object tag, int which) {
			    		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_fanwei);
			    		OverlayOptions options=null;
			    		options = new MarkerOptions().position(latLng).icon(bitmapDescriptor).zIndex(9).draggable(true);
			    		
			    		// The marker is stored before setCircle runs so that the next long press
			    		// or server reply can remove it.
			    		marker = (Marker) mBaiduMap.addOverlay(options);
			    		setCircle(latLng);
			    	}
			    	});
			    iosAlertDialog.setCanceledOnTouchOutside(true);
			    iosAlertDialog.show();
			    }
			    });
		  
		  mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			// The parameter shadows the field. The tapped marker and the stored circle are removed
			// and the label shows closed, but no request goes to the server. Returning false
			// reports the tap as not consumed.
			@Override  
            public boolean onMarkerClick(Marker marker) 
            {  
				marker.remove();
				if(circle!=null){
				circle.remove();
				}
				isOpen=false;
				sbutton.setText("电子栅栏已关闭");
                return false;  
            }  
        });
		  
		  sbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Request code 2 routes the reply to the toggle branch of onConnComplete.
					openUrl(Cons.URL.BASE+"/service/watch/update_enclosure",
							new RequestParams(new String[]{"sess_id","imei"},
									new String[]{getSessId(),imei}) , 2);
			}
		});
		
	}


	 /**
	  * Each heading change rebuilds the location data from the last stored fix, so before the
	  * first fix the dot is placed at 0, 0.
	  */
	 protected void initOritationListener() {
	        // 开启定位图层
	        mBaiduMap.setMyLocationEnabled(true);
	        // 方向传感器
	        myOrientationListener = new MyOrientationListener(getApplicationContext());
	        myOrientationListener
	                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
	                    @Override
	                    public void onOrientationChanged(float x) {
	                        // The heading is truncated, so 123.7 becomes 123.
	                        mXDirection = (int) x;
	                        Log.i("mXDirection",x+"");
	                        // 构造定位数据
	                        MyLocationData locData = new MyLocationData.Builder()
	                                .accuracy(mCurrentAccracy)//设置定位数据的精度信息，单位：米
	                                // 此处设置开发者获取到的方向信息，顺时针0-360
	                                .direction(mXDirection)
	                                .latitude(mCurrentLantitude)
	                                .longitude(mCurrentLongitude).build();
	                        // 设置定位数据
	                        mBaiduMap.setMyLocationData(locData);//我的位置
	                        // 设置自定义图标
	                        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
	                                .fromResource(R.drawable.icon_myself);
	                        MyLocationConfiguration config = new MyLocationConfiguration(
	                                MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
	                        mBaiduMap.setMyLocationConfigeration(config);
	                    }
	                });
	    }


	/**
	 * Radius is in metres, defaults to 1000 and is raised to at least 1000. For example, input
	 * "300" becomes 1000 with a toast, and input that is no whole number of at most nine digits
	 * (a decimal, text or a longer number) keeps the default.
	 */
	private void setCircle(LatLng latLng) {
		
		String s = "1000";
		// 拉圆强制用户输入半径；有默认半径
		if (((EditText) iosAlertDialog.getContentView().findViewById(R.id.tv_edit)).getText().toString().trim().matches("\\d{1,9}")) {
			s = ((EditText) iosAlertDialog.getContentView().findViewById(R.id.tv_edit)).getText().toString().trim();
		}
		// Integer.valueOf cannot fail here because s is either the default or at most nine digits.
		// "1500" passes unchanged and "999" becomes "1000".
		if(Integer.valueOf(s).intValue()<1000){
			s="1000";
			toast("不得小于1000m");
		}
			// 创建OverlayOptions属性
			OverlayOptions overlayOptions = new CircleOptions().fillColor(Color.parseColor("#3f53ccde")).center(latLng)
					.stroke(new Stroke(5, 0x7F0000FF)).radius(Integer.valueOf(s));
			// 在地图上添加Circle，得到Overlay
			circle = mBaiduMap.addOverlay(overlayOptions);
			Log.i("wtchMapFrag", getSessId()+".."+imei+".."+longitude+"..."+latitude+"..."+s);
			// Request code 1. The centre is sent longitude first, as in "116.4,39.9", which
			// matches how case 3 splits it.
			openUrl(Cons.URL.BASE + "/service/watch/add_enclosure",
					new RequestParams(new String[] { "sess_id", "imei", "center", "radius" },
							new String[] { getSessId(), imei, longitude+","+latitude, s}),
					1);
	}


	/**
	 * Keeps the last accuracy and coordinates for the orientation callback, which redraws the
	 * location dot between fixes.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// map view 销毁后不在处理新接收的位置
		if (location == null || mMapView == null) {
			return;
		}
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(mXDirection).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mCurrentAccracy=location.getRadius();
        mBaiduMap.setMyLocationData(locData);
         mCurrentLantitude=location.getLatitude();
        mCurrentLongitude=location.getLongitude();

		// 设置自定义图标
		BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_myself);
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
		mBaiduMap.setMyLocationConfigeration(config);

		// The specified point's marker is added again on every fix when both of its coordinates
		// are non-zero.
		if (mSpecLatitude != 0 && mSpecLongitude != 0) {
			addOverlay(mSpecLatitude, mSpecLongitude);
		}
	
		// 第一次定位时，将地图位置移动到当前位置
		if (isFristLocation) {
			isFristLocation = false;
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			// Request code 3 loads the saved fence once the first fix is shown.
			openUrl(Cons.URL.BASE+"/service/watch/get_enclosure",
					new RequestParams(new String[]{"sess_id","imei"},
							new String[]{getSessId(),imei})
							, 3);
		}
	}

	/**
	 * The sensor starts before the superclass's onStart and stops before its onStop, using the
	 * listener created in initEvent.
	 */
	@Override
	public void onStart() {
		// 开启方向传感器
		myOrientationListener.start();
		super.onStart();
	}

	@Override
	public void onStop() {
		// 关闭方向传感器
		myOrientationListener.stop();
		super.onStop();
	}

	/**
	 * Turns off the location layer enabled in initOritationListener before the superclass tears
	 * the fragment down.
	 */
	@Override
	public void onDestroy() {
		// 关闭方向传感器
		myOrientationListener.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		super.onDestroy();
	}
    @Override
    public void onConnComplete(String resultStr,int which,Object[] tag) {
        // which is the request code passed to openUrl: 1 for add_enclosure, 2 for update_enclosure
        // and 3 for get_enclosure.
        switch (which) {
        case 1:
        	Log.i("watchMap1", resultStr);
        	// The label only changes to open when isOpen is false, and isOpen itself is left as it
        	// is.
        	if(!isOpen){
        	sbutton.setText("电子栅栏已开启");
        	}
        	break;
        case 2:
        	Log.i("watchMap2", resultStr);
        	if(!isEmpty(resultStr)){
        	// The reply must be a bare integer, or Integer.valueOf throws NumberFormatException. 1
        	// clears the fence from the map and shows closed, 2 shows open and fetches the fence
        	// again, and any other number changes nothing.
        	if(Integer.valueOf(resultStr).intValue()==1){
        		isOpen=false;
            	sbutton.setText("电子栅栏已关闭");
            	if(circle!=null){
            	 circle.remove();
            	}
            	if(marker!=null){
            	 marker.remove();
            	}
        	}else if(Integer.valueOf(resultStr).intValue()==2){
        		isOpen=true;
            	sbutton.setText("电子栅栏已开启");
            	//电子栅栏开启重新获取栅栏经纬度
           		openUrl(Cons.URL.BASE+"/service/watch/get_enclosure",
           				new RequestParams(new String[]{"sess_id","imei"},
           					new String[]{getSessId(),imei})
           					, 3);
        	}
        	}
        	break;
        case 3:
        	Log.i("watchMap3", resultStr);
        	// enclosure_status is compared with the string "2", so any other value, including a
        	// missing one, shows closed.
        	Map<String, Object> map = JsonFormat.formatJson(resultStr, "imei","center","radius","enclosure_status");
        	//电子栅栏的状态
        	if("2".equals(map.get("enclosure_status"))){
        		sbutton.setText("电子栅栏已开启");
        		isOpen=true;
        	}else {
				isOpen=false;
            	sbutton.setText("电子栅栏已关闭");
        	}
        	//中心、半径不为空且栅栏开启的时候手机上画出栅栏
        	if(!isEmpty(map.get("center"))&&!isEmpty(map.get("radius"))&&"2".equals(map.get("enclosure_status"))){
        		String mradius=map.get("radius").toString();
        		String mlongitude=map.get("center").toString().split(",")[0];
        		String mlatitude=map.get("center").toString().split(",")[1];
        		circleCenter=new LatLng(Double.valueOf(mlatitude),Double.valueOf(mlongitude));
        		setCircleFirst(circleCenter,mradius);
        		}
        	
    		break;
        }
    }

    /**
     * Redraws a fence from server data by replacing the old marker and circle with a non-draggable
     * marker and a circle of the given radius. Unlike setCircle, it applies no 1000 m minimum and
     * sends no request. The radius must be a whole-number string, or Integer.valueOf throws.
     */
    private void setCircleFirst(LatLng circleCenter, String mradius) {
    	
    	 Log.i("watchMap3",circleCenter.latitude+".."+circleCenter.longitude);
		if(marker!=null){
		 marker.remove();
		}
		if(circle!=null){
		 circle.remove();
		}
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_fanwei);
		OverlayOptions options=null;
		options = new MarkerOptions().position(circleCenter).icon(bitmapDescriptor).zIndex(9);
		 marker = (Marker) mBaiduMap.addOverlay(options);
		/**
		 * 获得圆形，画圆形
		 */
		OverlayOptions overlayOptions = new CircleOptions().fillColor(Color.parseColor("#3f53ccde")).center(circleCenter)
				.stroke(new Stroke(5, 0x7F0000FF)).radius(Integer.valueOf(mradius));
		 circle = mBaiduMap.addOverlay(overlayOptions);
		
	}
   
 
 
 

}
