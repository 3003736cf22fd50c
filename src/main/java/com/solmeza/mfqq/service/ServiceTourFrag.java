/*
 * Builds the service and tour home screen: a banner carousel, a grid of scenic categories, a
 * vertical list of attractions, shortcut buttons, the current zone name and the weather. initView
 * wires the views and then fires several network requests, each tagged with an integer flag; every
 * reply comes back through onConnComplete, which switches on that flag to parse the JSON and
 * update the shared lists or views. The grid and list adapters hold the same list objects that
 * onConnComplete refills in place, so a notify call is enough to redraw them. Zone changes arrive
 * through EventBus between initView and onDestroy.
 */
package com.solmeza.mfqq.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.gridview.UnSlipGridView;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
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

/**
 * Flags passed to openUrl and read back in onConnComplete are 1 for the category page, 2 for a
 * detail page, 3 for the current zone, 4 for nearby zones, 5 for a zone switch, 6 for the weather
 * and 7 for the version check.
 */
public class ServiceTourFrag extends UltimateNetFrag implements OnRefreshListener, View.OnClickListener {
    private static final String TAG = "ServiceTourFrag";
    //定义数据集合
    List<UltimatePagerImageAdapter.UltimatePagerImageBean> viewPagerList = new ArrayList<UltimatePagerImageAdapter.UltimatePagerImageBean>();
    /**
     * The grid adapter keeps this exact list, so replies must clear and addAll into it rather than
     * assign a new list, or the grid would stop seeing updates.
     */
    List<Map<String, Object>> gridList = new ArrayList<Map<String, Object>>();
    /**
     * Backing list of the attractions RecyclerView; the same in-place refill rule applies as for
     * gridList.
     */
    List<Map<String, Object>> arrList = new ArrayList<Map<String, Object>>();

    UnSlipGridView gridView;
    ViewPagerIndicator pagerIndicator;
    LinearLayout linBuyTicket, linTravel, linCall, linComplaint, linAlarm;
    TextView tvMore1, tvMore2;
    TextView tvArea;
    RelativeLayout rlBeauty;
    RecyclerView recyclerView;

    //定义经纬度
    private BaiduLocationHelper baiduLocationHelper;
    private double lat;
    private double lng;


    @Override
    protected int setContentView() {
        return R.layout.frag_service_tour1;
    }

    //不设置系统状态栏
    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    protected void initView() {
        // Registration here is paired with unregister in onDestroy; handleMsg only receives
        // AreaEventType posts while the fragment is registered.
        EventBus.getDefault().register(this);
        CompatPtrFrame mPtrFrame = (CompatPtrFrame) findViewById(R.id.ptr_refresh);
        mPtrFrame.addOnRefreshListener(this);
        getFlexibleBar().setVisibility(View.GONE);
        // Must run before any request is sent, because onConnComplete and onResume dereference
        // tvArea, gridView and pagerIndicator, which are only assigned in initHeadView.
        initHeadView();
        //绘制界面
        recyclerView = (RecyclerView) findViewById(R.id.recy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new UltimateItemDecoration(getActivity(), 1, 1f, Color.parseColor("#ffffff")));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given arrList itself, so later changes to that list show up after
        // notifyDataSetChanged without creating a new adapter.
        recyclerView.setAdapter(new TourRecycleAdapter(getActivity(), arrList, R.layout.tour_recycle_item));
        //同步选中区域
        openUrl(Cons.URL.BASE + "/user/index/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 3);
        //1.请求服务页面的数据
        openUrl(Cons.URL.BASE + "/service/category/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
        //2.检查版本更新
        openUrl(Cons.URL.BASE + "/main/index/down_address", 1, new RequestParams(
                        new String[]{"type", "sess_id"},
                        new String[]{"android", getSessId()}
                ), 7
        );

    }

    //更新选中的区域名称
    @Subscribe
    public void handleMsg(AreaEventType areaEventType) {
        // Runs for any AreaEventType posted on the default bus, including the one this fragment
        // posts itself after a successful zone switch (flag 5).
        tvArea.setText(areaEventType.getZoonName());
    }

    //初始化HeadView顶部滚动列表
    private void initHeadView() {
        rlBeauty = (RelativeLayout) findViewById(R.id.rl_beauty);
        //viewpager
        pagerIndicator = (ViewPagerIndicator) findViewById(R.id.viewpager);
        gridView = (UnSlipGridView) findViewById(R.id.grid_view);
        //滚动
        pagerIndicator.autoScroll();
        // Grid cells are built from gridList, which stays empty until the flag 1 reply fills it.
        gridView.setAdapter(new TourAdapter(getActivity(), gridList, R.layout.tour_gridview_item));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is taken from gridList at the clicked position and turned into a string
                // by concatenation, so a missing id is sent as the text "null"; the reply (flag 2)
                // opens the detail page.
                openUrl(Cons.URL.BASE + "/service/beautiful/detail", new RequestParams(
                                new String[]{"sess_id", "id"},
                                new String[]{getSessId(), gridList.get(position).get("id") + ""}
                        ), 2
                );
            }
        });

        //   初始化按钮
        linBuyTicket = (LinearLayout) findViewById(R.id.lin_recommend);
        linBuyTicket.setOnClickListener(this);
        linTravel = (LinearLayout) findViewById(R.id.lin_public);
        linTravel.setOnClickListener(this);
        linCall = (LinearLayout) findViewById(R.id.lin_call);
        linCall.setOnClickListener(this);
        linComplaint = (LinearLayout) findViewById(R.id.lin_complaint);
        linComplaint.setOnClickListener(this);
        linAlarm = (LinearLayout) findViewById(R.id.linear_toilet);
        linAlarm.setOnClickListener(this);
        //查看更多
        tvMore1 = (TextView) findViewById(R.id.tv_more1);
        tvMore2 = (TextView) findViewById(R.id.tv_more2);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvArea.setOnClickListener(this);
        tvMore1.setOnClickListener(this);
        tvMore2.setOnClickListener(this);
    }

    //设置viewPager里面填充的值
    private void setViewPagerData(List data) {
        viewPagerList.clear();
        for (int i = 0; i < data.size(); i++) {
            Log.d(TAG, String.valueOf(data.get(i)));
            viewPagerList.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(data.get(i), UltimateImageLoaderHelper.LoadType.HTTP));
        }
        // The adapter is reset only after the loop has rebuilt viewPagerList in full, so the
        // carousel never shows a partly rebuilt list.
        pagerIndicator.setImageAdapter(viewPagerList);
        pagerIndicator.setTag(data);
    }

    //下拉刷新重置
    @Override
    public void onRefresh() {
        // A pull to refresh only repeats the category request (flag 1); the zone name, version
        // check and weather are not fetched again here.
        openUrl(Cons.URL.BASE + "/service/category/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);

    }

    //按钮监听
    @Override
    public void onClick(View v) {
        // Four shortcuts open ShopActivity for a result with request code 50, passing the fragment
        // class it should show under "ultimate_jump_class"; the linear_toilet shortcut opens
        // HotelListFrag with startActivity instead.
        switch (v.getId()) {
            case R.id.tv_area:
                //选择区域
                replaceFragment(new MyZoneFrag(), true);
                break;
            case R.id.lin_recommend:
                startActivityForResult(
                        ShopActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", RecommendTourFrag.class}, 50);
                break;
            case R.id.lin_public:
                startActivityForResult(
                        ShopActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", PublicServiceFrag.class}, 50);
                break;
            case R.id.lin_call:
                startActivityForResult(
                        ShopActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", FoodFrag.class}, 50);
                break;
            case R.id.lin_complaint:
                startActivityForResult(
                        ShopActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", ConsultingReportFrag.class}, 50);
                break;
            case R.id.linear_toilet:
                startActivity(
                        ShopActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", HotelListFrag.class}, false);
                break;

            // Both "more" links open AllInforFrag and differ only in the "from" argument, "1" or
            // "2", which the target fragment receives as its argument.
            case R.id.tv_more1:
                replaceFragment(new AllInforFrag().setArgument(
                                new String[]{"from"},
                                new Object[]{"1"}),
                        false
                );
                break;
            case R.id.tv_more2:
                replaceFragment(new AllInforFrag().setArgument(
                        new String[]{"from"},
                        new Object[]{"2"}),
                        false);
                break;
        }

    }

    //返回值处理,装配到页面
    @Override
    public void onConnComplete(String resStr, int flag, Object... tag) {
        switch (flag) {
            case 1:
                //banner / beautiful
                Map<String, Object> map = JsonFormat.formatJson(resStr, new String[]{"banner", "beautiful", "attractions"});
                List<String> databanner = JsonFormat.formatArray(map.get("banner"));
                List<Map<String, Object>> dataBeautiful = JsonFormat.formatArray(map.get("beautiful"), "id", "title", "icon");
                List<Map<String, Object>> dataAttractions = JsonFormat.formatArray(map.get("attractions"), "id", "title", "abstract", "image");
                Log.d("kin_w", "attractions的大小------" + dataAttractions.size());
                Log.d("kin_w", "beautifuls------" + dataBeautiful.size());
                setViewPagerData(databanner);
                // The grid and list are cleared before addAll so that a refresh replaces the old
                // rows instead of appending to them; both adapters are then notified.
                gridList.clear();
                gridList.addAll(dataBeautiful);
                arrList.clear();
                arrList.addAll(dataAttractions);

                ((TourAdapter) gridView.getAdapter()).notifyDataSetChanged();
                recyclerView.getAdapter().notifyDataSetChanged();
                break;
            case 2:
                // Flag 2 serves both grid cells and list items: the reply's title and content are
                // handed to a WebViewDataFrag, which replaces this fragment.
                Map<String, Object> mapHome = JsonFormat.formatJson(resStr, new String[]{"title", "content"});
                WebViewDataFrag webViewDataFrag = new WebViewDataFrag();
                webViewDataFrag.setArgument(
                        new String[]{"title", "content"},
                        new Object[]{mapHome.get("title"), mapHome.get("content")}
                );
                replaceFragment(webViewDataFrag, true);
                break;
            //返回选中的区域
            case 3:
                Map myMap = JsonFormat.formatJson(resStr, new String[]{"zone_name"});
                // If zone_name is empty the area label falls back to a fixed placeholder text
                // instead of staying blank or showing "null".
                if (!isEmpty(myMap.get("zone_name"))) {
                    tvArea.setText("" + myMap.get("zone_name"));
                } else {
                    tvArea.setText("无");
                }

                break;
            //4.附近片区
            case 4:
                // Only the first nearby zone is offered; an empty list shows no dialog at all.
                List<Map<String, Object>> resList = JsonFormat.formatArray(resStr, new String[]{"id", "name"});
                if (resList.size() > 0) {
                    // Copied into a final local so the anonymous dialog listener can capture it;
                    // the listener reads the id of entry 0 when the user confirms.
                    final List<Map<String, Object>> finalResList = resList;
                    showDialog(1, new IOSAlertDialog(getActivity()).setTitle("是否切换附近片区?").setMessage(resList.get(0).get("name").toString())
                            .setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                                @Override
                                public void onIOSClick(View v, Object tag, int dialogId) {
                                    // Only the positive button sends the setZone request (flag 5);
                                    // any other button closes the dialog and changes nothing.
                                    if (v.getId() == R.id.tv_positive) {
                                        openUrl(Cons.URL.BASE + "/user/myzone/setZone", new RequestParams(
                                                        new String[]{"sess_id", "id"},
                                                        new String[]{getSessId(), finalResList.get(0).get("id") + ""}
                                                ), 5
                                        );
                                    }
                                }
                            })
                    );
                }
                break;
            //返回切换片区的结果
            case 5:
                onLeftClickListener();
                Map<String, Object> stringObjectMap = JsonFormat.formatJson(resStr, new String[]{"zone_id", "zone_name"});
                // zone_id must be an integer string, since Integer.valueOf parses it; the posted
                // event reaches handleMsg in every registered subscriber, this fragment included,
                // before the main entry screen is started.
                EventBus.getDefault().post(new AreaEventType(Integer.valueOf(stringObjectMap.get("zone_id").toString()), stringObjectMap.get("zone_name") + ""));
                startMainEntryAct();
                break;
            //返回天气情况
            case 6:
                Map<String, Object> map1 = JsonFormat.formatJson(resStr, new String[]{"weather", "temperature"});
                // Weather and temperature are written straight into tv1 and tv2; this reply comes
                // from the request sent on every onResume.
                setText(R.id.tv1, map1.get("weather"));
                setText(R.id.tv2, map1.get("temperature"));
                break;
            //检查版本更新并升级
            case 7:
                Map<String, Object> map2 = JsonFormat.formatJson(resStr, new String[]{"version", "download_url"});
                Log.d("onConnComplete1", map2.get("version").toString());
                // The server version is the first argument and the installed version name the
                // second; the upgrade dialog appears only when compareVersion returns exactly 1,
                // and any other result leaves the screen unchanged.
                if (CompareVersion.compareVersion(map2.get("version").toString(), CompareVersion.getVersionName(getActivity())) == 1) {
                    Log.d("CompareVersion", "要更新了");
                    // showDialog uses id 1 here, the same id as the nearby-zone dialog of flag 4.
                    showDialog(1, new IOSAlertDialog(getActivity()).setTitle("提示").setMessage("发现新版本（" + map2.get("version") + "）,是否去升级?").setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                        @Override
                        public void onIOSClick(View v, Object tag, int dialogId) {
                            if (v.getId() == R.id.tv_positive) {
                                // Confirming hands download_url to any app that handles the VIEW
                                // action for that URI, usually a browser; the fragment does not
                                // download the file itself.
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

    @Override
    public void onResume() {
        super.onResume();
        //滚动界面开启轮播
        pagerIndicator.onResume();
        //获取天气信息
        openUrl(Cons.URL.BASE + "/query/weather/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 6);
    }

    @Override
    public void onPause() {
        super.onPause();
        //滚动界面停止轮播
        pagerIndicator.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register call in initView, so the bus no longer delivers
        // area events to this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    //重写adpter
    class TourAdapter extends CommonAdapter<Map<String, Object>> {

        public TourAdapter(Context context, List<Map<String, Object>> datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Map<String, Object> data, Holder holder, int position) {
            holder.setText(R.id.tv_title, data.get("title"));
            holder.setImageViewByAddress(data.get("icon"), R.id.iv,
                    UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);
        }
    }

    //底部内容的adpter
    class TourRecycleAdapter extends UltimateRecycleAdapter<Map<String, Object>> {

        public TourRecycleAdapter(Context context, List<Map<String, Object>> datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(final Map<String, Object> map, UltimateRecycleHolder holder, int position) {
            holder.setText(R.id.tv_title, map.get("title"));
            holder.setText(R.id.tv_introduce, map.get("abstract"));
            holder.setImageViewByAddress(map.get("image"),
                    R.id.iv_recy_item, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);
            // The click is set on R.id.lin, so only that part of the row reacts; the map is
            // declared final so the listener can read its id.
            holder.setOnClickListener(R.id.lin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Attraction details use a separate endpoint but the same flag 2 as grid
                    // cells, so both end in a WebViewDataFrag built from the reply's title and
                    // content.
                    openUrl(Cons.URL.BASE + "/service/attractions/detail", new RequestParams(
                                    new String[]{"sess_id", "id"},
                                    new String[]{getSessId(), map.get("id") + ""}
                            ), 2
                    );
                }
            });
        }
    }
}
