/*
 * Builds a tour-service home screen: a header holding an auto-scrolling banner pager, a grid of
 * attractions, shortcut tiles and the user's area name sits above a refreshable recycler list of
 * events. initView sends several requests, each tagged with an integer flag, and onConnComplete
 * switches on that flag to parse the reply and update views or open another screen. The grid and
 * list adapters hold gridList and arrList, which replies clear and refill in place before the
 * adapters are notified. The area label is updated both by a zone reply and by AreaEventType
 * events, so EventBus registration in initView is paired with unregistration in onDestroy, which
 * also stops the location helper.
 */
package com.solmeza.mfqq.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.gridview.UnSlipGridView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.neighbor.ActivityFrag;
import com.solmeza.mfqq.neighbor.SocialActivity;
import com.solmeza.mfqq.neighbor.activity.ActivityDetailsFrag;
import com.solmeza.mfqq.personal_center.MyZoneFrag;
import com.solmeza.mfqq.service.jinlai.pingchang.ConsultingReportFrag;
import com.solmeza.mfqq.shopping.HotelListFrag;
import com.solmeza.mfqq.shopping.ShopActivity;
import com.solmeza.mfqq.shopping.WebViewDataFrag;
import com.solmeza.mfqq.util.AreaEventType;
import com.solmeza.mfqq.util.CompareVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies arrive in onConnComplete carrying the flag that was given to openUrl, so the flag, not
 * the URL, decides how a result is parsed.
 */
public class ServiceTourFragOld extends UltimateNetFrag implements
		OnRefreshListener, View.OnClickListener,
		UltimateRecycleAdapter.OnItemClickListener, BaiduLocationHelper.OnReceiveLocationListener {

	private static final String TAG = "ServiceTourFragOld";

	/**
	 * Shows the event rows from arrList, with headerView attached as its first item.
	 */
	UltimateMaterialRecyclerView recyclerView;

	/**
	 * Rebuilt by setViewPagerData on each category reply and handed to pagerIndicator as its image
	 * source.
	 */
	List<UltimatePagerImageAdapter.UltimatePagerImageBean> viewPagerList = new ArrayList<UltimatePagerImageAdapter.UltimatePagerImageBean>();
	ViewPagerIndicator pagerIndicator;
	View headerView;
	LayoutInflater inflater;


	/**
	 * Created in initView. It stays null if initView never ran, which is why onDestroy checks it.
	 */
	private BaiduLocationHelper baiduLocationHelper;
	/**
	 * 纬度、经度
	 */
	private double lat;
	/**
	 * Written only by onReceiveLocation.
	 */
	private double lng;

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		// Flags: 1 is the category page, 2 is an attraction detail, 3 is the user's zone, 4 is a
		// nearby-area list, 5 is a zone change and 6 is the version check.
		switch (flag) {
		case 1:
			Map<String, Object> map = JsonFormat.formatJson(result, new String[] {"banner", "beautiful", "attractions", "event"});

            // Banner entries are kept as raw values and later loaded as HTTP image addresses.
            List<String> pagerList = JsonFormat.formatArray(map.get("banner"));

			List<Map<String, Object>> gridList = JsonFormat.formatArray(map.get("beautiful"), new String[]{"id", "title", "icon"});
			List<Map<String, Object>> arrList = JsonFormat.formatArray(map.get("event"), new String[] {"eventid", "userid", "title", "address", "content", "person_limit", "start_time", "end_time", "create_time", "deadline", "attend_count", "nickname", "is_join", "by_me"});

            Log.d("kin_w", "beautifuls------" + gridList.size());
            // The banners are replaced on every flag 1 reply, even when the grid section is
            // hidden.
            setViewPagerData(pagerList);

            // With zero attractions, only the section is hidden. gridList is cleared only in the
            // non-empty branch, so it keeps its previous entries.
            if (gridList.size() > 0) {
                this.gridList.clear();
				this.gridList.addAll(gridList);
                rlBeauty.setVisibility(View.VISIBLE);
            } else {
                rlBeauty.setVisibility(View.GONE);
            }

            // The list is cleared and refilled rather than reassigned because TourRecycleAdapter
            // holds this same list object. A new list would leave the adapter showing old rows.
            this.arrList.clear();
            this.arrList.addAll(arrList);

			((TourAdapter) gridView.getAdapter()).notifyDataSetChanged();
			recyclerView.getAdapter().notifyDataSetChanged();
			break;
			// Reply to a grid tap: the title and content are passed as arguments to a
			// WebViewDataFrag, which is then shown.
			case 2:
                    Map<String,Object> detail = JsonFormat.formatJson(result,new String[]{"title","content"});
                    WebViewDataFrag webFrag = new WebViewDataFrag();
                    webFrag.setArgument(new String[]{"title","content"},
                            new Object[]{detail.get("title"),detail.get("content")});
                    replaceFragment(webFrag, true);
				break;
			case 3:
				// An empty zone_name shows "无" instead of the name.
				Map zone = JsonFormat.formatJson(result,new String[] { "zone_name"});

				if(!isEmpty(zone.get("zone_name"))) {
					tvArea.setText(""+zone.get("zone_name"));
				}else {
					tvArea.setText("无");
				}


				break;
			// 获取地区
			case 4:
				// Only the first area is offered. Confirming sends its id to setZone with flag 5,
				// re-parsing result inside the listener to get that id.
				List<Map<String, Object>> areaData = JsonFormat.formatArray(result, new String[] { "id", "name"});


				if(areaData.size()>0) {
					showDialog(1, new IOSAlertDialog(getActivity()).setTitle("是否切换附近片区?").
							setMessage(areaData.get(0).get("name").toString()).setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
								@Override
								public void onIOSClick(View view, Object o, int i) {
									if (view.getId() == R.id.tv_positive) {
										openUrl(Cons.URL.BASE + "/user/myzone/setZone", new RequestParams(new String[] {
												"sess_id", "id" }, new String[] {
												getSessId(),
												JsonFormat.formatArray(
														result,
														new String[] { "id",
																"name" }).get(0).get("id").toString() }), 5);
									}
								}
							}));

				}
				break;
			// 更改区域
			case 5:
				// A zone change pops back, posts the new zone id and name (handleMsg updates
				// tvArea from it), and then restarts the main entry. Integer.valueOf throws if
				// zone_id is not numeric.
				onLeftClickListener();
				Map<String, Object> mapArea = JsonFormat.formatJson(result, new String[] { "zone_id", "zone_name" });
				EventBus.getDefault().post(new AreaEventType(Integer.valueOf(mapArea.get("zone_id").toString()),mapArea.get("zone_name")+""));
				startMainEntryAct();
                break;
			case 6:
				// Declared final so the dialog listener below can read download_url.
				final Map<String, Object> map2 = JsonFormat.formatJson(result, new String[] { "version", "download_url"  });
				Log.d("onConnComplete1",map2.get("version").toString());


				// The prompt appears only when compareVersion returns 1 for the server version
				// against the installed one. Any other result does nothing.
				if(CompareVersion.compareVersion(map2.get("version").toString(), CompareVersion.getVersionName(getActivity()))==1) {
					Log.d("CompareVersion","要更新了");

					showDialog(1, new IOSAlertDialog(getActivity()).setTitle("提示").setMessage("发现新版本（"+map2.get("version").toString()+"）,是否去升级?").setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
						@Override
						public void onIOSClick(View view, Object o, int i) {
							if (view.getId() == R.id.tv_positive) {
								// An ACTION_VIEW intent with the download address lets whatever
								// app handles that URL open it.
								Intent intent = new Intent("android.intent.action.VIEW");
								intent.setData(Uri.parse(map2.get("download_url").toString()));
								startActivity(intent);
							}
						}
					}));
				}


				break;
				}
	}

    /**
     * Wraps each banner as an HTTP-loaded pager bean, in the same order. The raw list is also
     * stored as the indicator's tag.
     */
    private void setViewPagerData (List banners) {
        viewPagerList.clear();
        for (int i = 0; i < banners.size(); i ++) {
            Log.d(TAG, String.valueOf(banners.get(i)));
            viewPagerList.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(banners.get(i),
                    UltimateImageLoaderHelper.LoadType.HTTP));
        }
        pagerIndicator.setImageAdapter(viewPagerList);
        pagerIndicator.setTag(banners);
    }

	@Override
	protected int setContentView() {
		return R.layout.frag_service_tour;
	}

	@Override
	protected boolean canSetSystemBar() {
		return false;
	}

	/**
	 * The order matters: the header views must exist before setNormalHeader, and before any flag 1
	 * or 3 reply touches rlBeauty, pagerIndicator, gridView or tvArea.
	 */
	@Override
	protected void initView() {

		// 版本 更新
		openUrl(Cons.URL.BASE + "/main/index/down_address", 1, new RequestParams(new String[] { "sess_id", "type" }, new String[] { getSessId(), "android" }), 6);
		// greenrobot EventBus throws if the same subscriber registers twice, so this must stay
		// paired with the single unregister in onDestroy.
		EventBus.getDefault().register(this);



		getFlexibleBar().setVisibility(View.GONE);
		inflater = getActivity().getLayoutInflater();
		// Inflated without a parent because the recycler view attaches it as a header.
		headerView = inflater.inflate(R.layout.frag_service_tour_header, null, false);

		initHeadView();


		recyclerView = (UltimateMaterialRecyclerView) findViewById(R.id.rv_service_tour);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		recyclerView.setLayoutManager(linearLayoutManager);

		// item分割
		recyclerView.addItemDecoration(new UltimateItemDecoration(
				getActivity(), 1, 1f,
				Color.parseColor("#ffffff")));

		// item动画
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView.setNormalHeader(headerView);

		// The adapter shares arrList, and flag 1 replies refill that list.
		recyclerView.setAdapter(new TourRecycleAdapter(getActivity(), arrList,
				R.layout.lay_activity_item));

		recyclerView.setOnRefreshListener(this);
		recyclerView.setOnItemClickListener(this);

        //初始化定位
		baiduLocationHelper = new BaiduLocationHelper(getApplicationContext())
				.registerLocationListener(this);

		//个人区域
		openUrl(Cons.URL.BASE + "/user/index/index", new RequestParams(
				new String[]{"sess_id"},
				new String[]{getSessId()}), 3);

        //门类
		openUrl(Cons.URL.BASE + "/service/category/index", new RequestParams(
				new String[]{"sess_id"},
				new String[]{getSessId()}), 1);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		Log.d("ssssss","sssss");
		lat = location.getLatitude(); // 获取纬度
		lng = location.getLongitude(); // 获取经度
	}

	/**
	 * Both lists are shared with the adapters. Replace their contents, never the references.
	 */
	List<Map<String, Object>> gridList = new ArrayList<>();
	List<Map<String, Object>> arrList = new ArrayList<>();

	/**
	 * All lookups go through headerView, not the fragment layout, because these views live in the
	 * inflated header.
	 */
	private void initHeadView() {
		rlBeauty = (RelativeLayout) headerView.findViewById(R.id.rl_beauty);
        pagerIndicator = (ViewPagerIndicator) headerView.findViewById(R.id.viewpager);
        gridView = (UnSlipGridView) headerView.findViewById(R.id.grid_view);
		// Scrolling is paused and resumed with the fragment in onPause and onResume.
		pagerIndicator.autoScroll();

        gridView.setAdapter(new TourAdapter(getActivity(), gridList,
                R.layout.tour_gridview_item));

		// 点击景点
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Tapping position 0 sends gridList.get(0).get("id") with flag 2, and the detail
				// page opens when the reply arrives.
				openUrl(Cons.URL.BASE + "/service/beautiful/detail", new RequestParams(new String[] {
						"sess_id", "id" }, new String[] { getSessId(),
						gridList.get(position).get("id") + "" }), 2);
			}
		});

		linBuyTicket = (LinearLayout) headerView
				.findViewById(R.id.lin_recommend);
		linBuyTicket.setOnClickListener(this);

		linTravel = (LinearLayout) headerView.findViewById(R.id.lin_public);
		linTravel.setOnClickListener(this);

		linCall = (LinearLayout) headerView.findViewById(R.id.lin_call);
		linCall.setOnClickListener(this);

		linComplaint = (LinearLayout) headerView
				.findViewById(R.id.lin_complaint);
		linComplaint.setOnClickListener(this);

		linAlarm = (LinearLayout) headerView.findViewById(R.id.linear_toilet);
		linAlarm.setOnClickListener(this);



		tvMore1 = (TextView) headerView.findViewById(R.id.tv_more1);
		tvMore2 = (TextView) headerView.findViewById(R.id.tv_more2);


		tvArea = (TextView) headerView.findViewById(R.id.tv_area);

		tvArea.setOnClickListener(this);

		tvMore1.setOnClickListener(this);
		tvMore2.setOnClickListener(this);

	}

	@Override
	public void onRefresh() {
		openUrl(Cons.URL.BASE + "/service/category/index", new RequestParams(
				new String[]{"sess_id"},
				new String[]{getSessId()}), 1);
	}

	LinearLayout linBuyTicket;
	LinearLayout linTravel;
	LinearLayout linCall;
	LinearLayout linComplaint;
	LinearLayout linAlarm;
    RelativeLayout rlBeauty;
	UnSlipGridView gridView;

	TextView tvMore1, tvMore2,tvArea;

	/**
	 * Binds each attraction's title and loads its icon over HTTP at the T_500 thumbnail size.
	 */
	class TourAdapter extends CommonAdapter<Map<String, Object>> {


		public TourAdapter(Context context, List<Map<String, Object>> datum,
                           int resItemID) {
			super(context, datum, resItemID);
		}

		@Override
		protected void convert(final Map<String, Object> data, Holder holder,
                               final int position) {

            holder.setText(R.id.tv_title, data.get("title"));
            holder.setImageViewByAddress(data.get("icon"), R.id.iv,
                    UltimateImageLoaderHelper.LoadType.HTTP,
                    UltimateImageLoaderHelper.THUMBNAIL.T_500);
        }
	}

	/**
	 * 活动
	 */
	class TourRecycleAdapter extends
			UltimateRecycleAdapter<Map<String, Object>> {

		public TourRecycleAdapter(Context context, List<Map<String, Object>> datum,
                                  int resItemID) {
			super(context, datum, resItemID);
		}

		@Override
		protected void convert(Map<String, Object> map,
                               UltimateRecycleHolder holder, int posotion) {

			Compatible.compatWidth(holder.getView(R.id.tv_status), 200);
			holder.setText(R.id.tv_activity_name, map.get("title"));
			holder.setText(R.id.tv_by, getString(R.string.text_f_by,
					UltimateUtils.getString(map.get("nickname"))));
			// start_time and end_time hold numeric Unix seconds shown as yyyy.MM.dd. Long.valueOf
			// throws on any non-numeric value.
			holder.setText(
					R.id.tv_date,
					getString(R.string.text_f_date_between, DateFormat
							.formatUnixDate(
									Long.valueOf(map.get("start_time") + ""),
									"yyyy.MM.dd"), DateFormat
							.formatUnixDate(
									Long.valueOf(map.get("end_time") + ""),
									"yyyy.MM.dd")));
			holder.setText(R.id.tv_address, map.get("address"));

			holder.setText(R.id.tv_num,
					getString(R.string.text_f_people, map.get("attend_count")));

			// The image address comes from the images key after content is parsed as JSON.
			holder.setImageViewByAddress(JsonFormat.formatJson(map.get("content"), new String[]{"images"}).get("images"),
					R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
					UltimateImageLoaderHelper.THUMBNAIL.T_300);

			// Seconds are scaled to milliseconds to compare with currentTimeMillis. For example, a
			// start_time of 1700000000 becomes 1700000000000.
			long startTime = Long.valueOf(map.get("start_time").toString()) * 1000;
			long endTime = Long.valueOf(map.get("end_time").toString()) * 1000;
			long curTime = System.currentTimeMillis();

			// Holders are reused, so every branch below sets the background, text color and text.
			// A recycled row then never keeps the previous row's status.
			holder.getView(R.id.tv_status_action).setOnClickListener(null);
			// The comparisons are strict, so a time exactly equal to the start or the end falls
			// into the final, in-progress branch.
			if (curTime < startTime) {
				holder.setBackgroundResource(R.id.tv_status_action,
						R.drawable.bg_corner_5_stoke_c9c9c9);
				holder.setTextColor(R.id.tv_status_action,
						getResources().getColor(R.color.c_c9c9c9));
				holder.setText(R.id.tv_status_action, "未开始");

			} else if (curTime > endTime) {
				holder.setBackgroundResource(R.id.tv_status_action,
						R.drawable.bg_corner_5_stoke_c9c9c9);
				holder.setTextColor(R.id.tv_status_action,
						getResources().getColor(R.color.c_c9c9c9));
				holder.setText(R.id.tv_status_action, getString(R.string.text_has_end));
			} else {
				holder.setBackgroundResource(R.id.tv_status_action,
						R.drawable.bg_corner_5_stoke_18b4ed);
				holder.setTextColor(R.id.tv_status_action,
						getResources().getColor(R.color.c_53ccde));
				holder.setText(R.id.tv_status_action, getString(R.string.text_ing));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_area:
			// The zone screen replaces this fragment, and a later zone change comes back through
			// AreaEventType.
			replaceFragment(new MyZoneFrag(), false);

			break;

		// 旅游首页
		case R.id.lin_recommend: // 推荐首页
			startActivityForResult(ShopActivity.class, new String[] {
					"what_ultimate_key",
					"ultimate_jump_class" },
					new Object[] { "key_ultimate_frag_jump",
							RecommendTourFrag.class },
					50);


			break;
		case R.id.lin_public:

			startActivityForResult(ShopActivity.class, new String[] {
							"what_ultimate_key",
							"ultimate_jump_class" },
					new Object[] { "key_ultimate_frag_jump",
							PublicServiceFrag.class },
					50);
			break;

			case R.id.lin_call: //深度餐厅

				startActivityForResult(ShopActivity.class, new String[] {
								"what_ultimate_key",
								"ultimate_jump_class" },
						new Object[] { "key_ultimate_frag_jump",
								FoodFrag.class },
						50);

                break;
			case R.id.lin_complaint: //健康之家
				startActivityForResult(ShopActivity.class, new String[] {
								"what_ultimate_key",
								"ultimate_jump_class" },
						new Object[] { "key_ultimate_frag_jump",
								ConsultingReportFrag.class },
						50);
				break;
		case R.id.linear_toilet:
			startActivity(
					ShopActivity.class,
					new String[] { "what_ultimate_key",
							"ultimate_jump_class" },
					new Object[] { "key_ultimate_frag_jump",
							HotelListFrag.class }, false);


			break;
		// Opens AllInforFrag with the argument from set to "1".
		case R.id.tv_more1: // 所有门类
			// 更多旅游
			replaceFragment(new AllInforFrag().setArgument(
							new String[] { "from" }, new Object[] { "1" }),
					false);
			break;
			// Opens ActivityFrag with show set to "1" in a Bundle.
			case R.id.tv_more2: // 所有活动
			Bundle bundle = new Bundle();
			bundle.putString("show", "1");
			replaceFragment(new ActivityFrag().setArgument(bundle), false);
			break;
		}
	}

	@Override
	public void onRecycleItemClickListener(Object bean, View v, int position,
			long id, int type) {

		Map<String, Object> map = (Map<String, Object>) bean;
		JSONObject imagePathObject = (JSONObject) map.get("content");
		Object imagePath = "";
		try {
			 imagePath = imagePathObject.get("images");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("imagePath",imagePath.toString());
		startActivityForResult(
				SocialActivity.class,
				new String[] { "what_ultimate_key",
						"ultimate_jump_class", "s_id","s_images" },
				new Object[] { "key_ultimate_frag_jump",
						ActivityDetailsFrag.class, map.get("eventid").toString(),imagePath.toString() }, 0);
	}


	@Subscribe
	public void handleMsg(AreaEventType areaEventType) {
			tvArea.setText(areaEventType.getZoonName());
	}


	@Override
	public void onResume() {
		super.onResume();
		// Keeps the banner's auto-scroll in step with the fragment's visibility.
		pagerIndicator.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		pagerIndicator.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (baiduLocationHelper != null) {
			baiduLocationHelper.unregisterLocationListener();
			baiduLocationHelper.locationStop();
		}

		EventBus.getDefault().unregister(this);
	}
}
