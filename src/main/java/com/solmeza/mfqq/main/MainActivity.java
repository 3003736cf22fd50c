/*
 * Hosts the app's main tabbed screen, built in code around a ViewPagerSwitcher2.
 * setCustomContentView creates the pager and, when the launching intent has extras, plays an
 * expanding circle overlay. initEvent then picks tabs from the module_info preference, sets the
 * starting tab, registers the push service, reports its client id and handles a data URI. Tab
 * labels and fragments are added in pairs, so each tab index equals its fragment's index in
 * listFrags. Public methods let fragments query and drive the pager, and the back key needs two
 * presses within two seconds to exit.
 */
package com.solmeza.mfqq.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher2;
import com.igexin.sdk.PushManager;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.BaseActivity;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.neighbor.SocialFrag;
import com.solmeza.mfqq.personal_center.OwnFrag;
import com.solmeza.mfqq.scene.SceneFrag2;
import com.solmeza.mfqq.service.DemoIntentService;
import com.solmeza.mfqq.service.DemoPushService;
import com.solmeza.mfqq.service.ServiceFrag;
import com.solmeza.mfqq.service.ServiceTourFrag;
import com.solmeza.mfqq.shopping.GoodsDetailsFrag;
import com.solmeza.mfqq.shopping.ShopActivity;
import com.solmeza.mfqq.shopping.ShoppingFrag2;
import com.solmeza.mfqq.view.MaterialLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：首页面
 */
public class MainActivity extends BaseActivity {

    /**
     * Time of the last back press that showed the exit toast; because it starts at 0, the first
     * press always shows the toast.
     */
    private long mExitTime;
    private ViewPagerSwitcher2 mVpS;
    private MaterialLayout materialLayout;
    /**
     * Filled in initEvent in the same order as the tabs, so position i here is tab i.
     */
    ArrayList<Fragment> listFrags = new ArrayList<>();

    /**
     * Created in setCustomContentView; the click listener set in initEvent selects page 2.
     */
    ImageView imageView;

    private boolean isFirst = true;


    @Override
    public int setContentView() {
        // Zero means no layout resource; setCustomContentView supplies the root view.
        return 0;
    }

    @Override
    public View setCustomContentView() {
        Bundle extras = getIntent().getExtras();
        Log.d("extras", String.valueOf(extras == null ? 0 : extras.size()));

        // The circle animation plays only when the intent carries at least one extra.
        if (extras != null && extras.size()!= 0) {
            setAnimator();
        }
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams father = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(father);
        imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.centeritem);
        RelativeLayout.LayoutParams lpra = new RelativeLayout.LayoutParams((int) ScreenInfo.dip2Px(55), (int) ScreenInfo.dip2Px(55));
        lpra.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpra.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpra.bottomMargin = (int) ScreenInfo.dip2Px(20);
        // mVpS is created here and used throughout initEvent, so this method must run first.
        mVpS=new ViewPagerSwitcher2(this);
        relativeLayout.addView(mVpS);

        return relativeLayout;
    }

    /**
     * The path is split on commas and needs at least three fields: goods id, shop id and type.
     * getPath keeps the leading slash, so "/12,34,1" gives "/12", "34", "1"; the slash is dropped
     * from the goods id. Type "1" passes goods and shop ids; any other type passes only the shop id.
     */
    private void Jump(String schemeStr) {
        if(!TextUtils.isEmpty(schemeStr)){
            // String.split drops trailing empty fields, so "/12,34," yields two fields and returns
            // below.
            String[] listspf = schemeStr.split(",");
            Log.d("listspf",listspf+" , size = "+schemeStr);
            // 至少需要三段数据
            if (listspf.length < 3) {
                return;
            }
            switch(listspf[2]){
                case "1":
                    startActivity(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_goods_id","s_shop_id"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailsFrag.class,listspf[0].startsWith("/") ? listspf[0].substring(1) : listspf[0],listspf[1]}, false);
                    break;
                case "4":
                    startActivity(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class",  "s_shop_id"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailsFrag.class,listspf[1]}, false);
                    break;
                default:
                    startActivity(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailsFrag.class,listspf[1]}, false);
                    break;
            }
        }
    }

    /**
     * Adds a full-screen overlay to the window's decor view holding the circle drawable, centred
     * horizontally 200 dp above the bottom. It then scales the circle from 0 to 400 times its size
     * on both axes while fading it from opaque to transparent, all together over 800 ms at a
     * constant rate.
     */
    private void setAnimator() {
        float x=getIntent().getExtras().getFloat("buttonX");
        float y=getIntent().getExtras().getFloat("buttonY");
        ViewGroup anim_mask_layout;
        anim_mask_layout = (ViewGroup) getWindow().getDecorView();
        RelativeLayout relativeLayout =new RelativeLayout(this);
        RelativeLayout.LayoutParams father = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(father);


        ImageView view = new ImageView(this);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageResource(R.drawable.circle);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = (int) ScreenInfo.dip2Px(200);
        view.setLayoutParams(lp);
        relativeLayout.addView(view);
        anim_mask_layout.addView(relativeLayout);

        float maxSize = Math.max(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
        ObjectAnimator scaleX=ObjectAnimator.ofFloat(view, "scaleX", 0, 400);
        ObjectAnimator scaleY=ObjectAnimator.ofFloat(view, "scaleY", 0, 400);
        ObjectAnimator alpha=ObjectAnimator.ofFloat(view, "alpha", 1.0F,0.0F);
        AnimatorSet animset=new AnimatorSet();
        animset.setDuration(800);
        animset.setInterpolator(new LinearInterpolator());
        animset.playTogether(scaleX,scaleY,alpha);
        animset.start();
    }


    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Typeface typeface=Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        //module=shop表示购物；shop为空不显示购物icon

        Map<String, Object> module_info = JsonFormat.formatAllJson(
                getPreference("module_info", new String[]{"s_module"}).get("s_module"));
        if (module_info.containsKey("service")){
            mVpS.addSwitcherTab(new ViewPagerSwitcher2.SwitcherTab().setTitle(getString(R.string.text_ic_service)).setSelectedTitle(getString(R.string.text_ic_service_bg)).setDescribe(getString(R.string.text_scenic_spot)).setTypeface(typeface).setDescribeSize(ScreenInfo.dip2Px(9)).setTitleSize(ScreenInfo.dip2Px(23)));
            String module = UltimateService.getStringMateData(getBaseContext(), "module");
            // yz_module and fx_module get ServiceFrag; any other metadata value gets
            // ServiceTourFrag. Either one takes the same tab position.
            if(module.equals("yz_module") || module.equals("fx_module")) {
                listFrags.add(new ServiceFrag());
            }else{
                listFrags.add(new ServiceTourFrag());
            }
        }


        if (module_info.containsKey("shop")) {
            // 添加标签
            mVpS.addSwitcherTab(new ViewPagerSwitcher2.SwitcherTab().setTitle(getString(R.string.text_ic_shopping)).setSelectedTitle(getString(R.string.text_ic_shopping_bg)).setDescribe("购物").setTypeface(typeface).setDescribeSize(ScreenInfo.dip2Px(9)).setTitleSize(ScreenInfo.dip2Px(23)));

            listFrags.add(new ShoppingFrag2()); // 添加数据
        }

        // The guide tab and the own tab are added whatever module_info holds; the service, shop
        // and sns tabs are optional.
        mVpS.addSwitcherTab(new ViewPagerSwitcher2.SwitcherTab().setTitle(getString(R.string.text_ic_yingjian)).setSelectedTitle(getString(R.string.text_ic_yingjian_xuan)).setDescribe("导览").setTypeface(Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf")).setDescribeSize(ScreenInfo.dip2Px(9)).setTitleSize(ScreenInfo.dip2Px(23)));
        listFrags.add(new SceneFrag2());
        // The guide tab's index depends on the optional tabs before it: with both service and shop
        // it is 2, with only one of them it is 1, and with neither it is 0.
        int guideIndex = listFrags.size() - 1;


        if (module_info.containsKey("sns")) {           //如果模块中有jsonkey 是sns的话， 就显示
            mVpS.addSwitcherTab(new ViewPagerSwitcher2.SwitcherTab().setTitle(getString(R.string.text_ic_neighbor)).setSelectedTitle(getString(R.string.text_ic_neighbor_bg)).setDescribe("驴友").setTypeface(typeface).setDescribeSize(ScreenInfo.dip2Px(9)).setTitleSize(ScreenInfo.dip2Px(23)));
            listFrags.add(new SocialFrag());
        }

        mVpS.addSwitcherTab(new ViewPagerSwitcher2.SwitcherTab().setTitle(getString(R.string.text_ic_own)).setSelectedTitle(getString(R.string.text_ic_own_bg)).setDescribe(getString(R.string.text_own)).setTypeface(typeface).setDescribeSize(ScreenInfo.dip2Px(9)).setTitleSize(ScreenInfo.dip2Px(23)));
        listFrags.add(new OwnFrag());


        mVpS.setAdapter(listFrags, getSupportFragmentManager());
        // Tabs and fragments are added in step, so positions match. The guide tab's position is
        // recorded when it is added.
        mVpS.setCurrentItem(guideIndex);

        Intent intent = getIntent();
        if(!UltimateUtils.isEmpty(intent.getStringExtra("type"))) {
            // Type 9 replaces the guide tab with position 1, and which tab that is depends on the
            // modules. With service present it is shop, or the guide tab when shop is absent. With
            // only shop it is the guide tab. With neither it is sns if present, else own.
            if(intent.getStringExtra("type").equals("9")) {
                mVpS.setCurrentItem(1);
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 2 is fixed, so the tab it selects also shifts with the module set.
                mVpS.setCurrentItem(2);
            }
        });
        mVpS.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves each touch unconsumed, so the pager still handles swipes.
                return false;
            }
        });
// 个推
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);

        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
        // clientid is read from the private Userr preferences; the log prints NULL when the key is
        // absent.
        SharedPreferences userInfo = getSharedPreferences("Userr",
               MODE_PRIVATE);
        Log.e("kin_w","啥aq"+userInfo.getString("clientid", "NULL"));
        // Until the intent service has stored the client id, the push SDK's own client id is
        // sent; with neither, no update is sent.
        notifyXgUpdate(userInfo.getString("clientid", PushManager.getInstance().getClientid(this)));

        // 处理通过 scheme 打开时携带的数据
        Intent intent1 = getIntent();
        Uri uri = intent1.getData();
        // A launch without a data URI skips link handling. With one, only the decoded path reaches
        // Jump, and the host, encoded path and query are only logged.
        if (uri != null) {
            String scheme = uri.getHost();
            String dataString = intent1.getDataString();
            String path1 = uri.getPath();
            String path = uri.getEncodedPath();
            String query = uri.getQuery();
            Log.d("scheme", "scheme = " + scheme + " , dataString = " +dataString + " , path = " +path1+ " , path1 = " +path+ " , queryString = " + query);
            Jump(path1);
        }

    }





    /**
     * Lets hosted fragments read and drive the pager; positions follow the tab order set in
     * initEvent.
     */
    public Fragment getCurrentFrag() {
        return mVpS.getCurrentFragment();
    }

    public void setCurrentItem(int index) {
        mVpS.setCurrentItem(index);
    }


    public void setNavigationVisibility(int visibility) {
        mVpS.setNavigationVisibility(visibility);
    }

    public Fragment getItem(int position) {
        return mVpS.getItem(position);
    }

    public void notifyItem(int position, int size) {
        // Forwards to notifyTabNum with the same position and size.
        mVpS.notifyTabNum(position, size);
    }

    @Override
    protected boolean canSetSystemBarOnActivity() {
        return false;
    }

    @Override
    protected boolean canSetSystemBarOnFragment() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press counts; held-key repeats and up events fall
        // through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            Fragment fragment = mVpS.getCurrentFragment();
            // The double-press rule applies only while the current page is a visible
            // UltimateFragment; otherwise back goes to super.
            if (fragment instanceof UltimateFragment
                    && fragment.isVisible()) {
                // For example, with mExitTime 10000, a press at 11500 gives 1500, not over 2000,
                // so the activity finishes. A press at 12500 gives 2500, which only shows the
                // toast again and resets the timer.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    mExitTime = System.currentTimeMillis();
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_press_again_to_exit), null), MessageHandler.WHAT_TOAST);
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Posts the session id from app_info, the device type and the given token to the push-device
     * endpoint; an empty or null token sends nothing. The stored xg_info1 token is read only for
     * the log.
     */
    public void notifyXgUpdate(String device_token) {
        Map<String, Object> xg_info = UltimatePreferenceHelper.get("xg_info1", new String[]{"s_xg_token"});
        Object s = xg_info.get("s_xg_token");
        Log.d("xgToken","、"+s);
        if(!UltimateUtils.isEmpty(device_token)) {
            Map<String, String> params = new HashMap<>();

            params.put("sess_id", UltimatePreferenceHelper.get("app_info", new String[]{"s_sess_id"}).get("s_sess_id").toString());
            params.put("device_type", "android");
            params.put("token", device_token);
            RequestNet.simplePostReq(Cons.URL.BASE + "/user/Userinfo/update_getui_device", params, null, 0, null);
        }else{
            Log.d("xgToken","空的啊");
        }
    }


}
