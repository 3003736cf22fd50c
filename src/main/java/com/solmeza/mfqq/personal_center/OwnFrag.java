/*
 * A personal-center screen that shows the user's profile, points, counters and sign-in state, with
 * entry points to many sub-pages. initEvent hides the bar, wires clicks, shows modules from a
 * cached module config, hooks pull-to-refresh and requests the profile. Every network reply
 * reaches onConnComplete or onConnError with a type code: 2 loads the profile, 1 records a
 * sign-in, 5 fetches hotline numbers. The profile reply stores regInfo, which sign-in needs. Its
 * share data goes into a view tag that the share dialog reads. EventBus registration in initView
 * is paired with unregistration in onDestroy.
 */
package com.solmeza.mfqq.personal_center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.scene.MyTicketFrag;
import com.solmeza.mfqq.service.ApplyForFrag;
import com.solmeza.mfqq.service.ExpressUnderTakesFrag;
import com.solmeza.mfqq.service.HouseRentFrag;
import com.solmeza.mfqq.service.HousekeepingServiceFrag;
import com.solmeza.mfqq.service.PropertyServiceFrag;
import com.solmeza.mfqq.service.SecondHandFrag;
import com.solmeza.mfqq.service.ticket.HotelOrderDetailsFrag;
import com.solmeza.mfqq.util.AreaEventType;
import com.solmeza.mfqq.view.ShareListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own click, pull-to-refresh and list-dialog item listener, so the overridden
 * callbacks below are dispatched here by id or position.
 */
public class OwnFrag extends UltimateNetFrag implements View.OnClickListener
        , OnRefreshListener, IOSListDialog.OnIOSItemClickListener {
    /**
     * 性别
     */
    private UltimateImageView ivSex;
    /**
     * 头像
     */
    private ImageView ivPortrait;
    /**
     * Sign-in button; its background switches between grey (already signed today, disabled) and
     * red (can sign, enabled).
     */
    private CompatTextView tvSignin;
    /**
     * Hotline labels built from a type 5 reply, in the same order as mapList; onCreateDialog turns
     * them into list rows.
     */
    protected List<String> mDatum;
    /**
     * Hotline entries with "text" and "tel" keys. A dialog row's position indexes this list, so
     * its order must match the rows.
     */
    private List<Map<String, Object>> mapList;
    /**
     * Sign-in record from the last profile reply. It stays null until a refresh succeeds, so the
     * sign-in click checks it before use.
     */
    private Map<String, Object> regInfo;
    private LinearLayout linApplyShop;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexLeftText(null);
        setFlexTitle(R.string.text_person_center);
        getFlexibleBar().setVisibility(View.GONE);
        // Gives both icons the size pair 120,120 through the compatibility scaler.
        mCompatible.compatSize(new int[]{R.id.iv_collect,R.id.iv_conversion_code},new int[]{120,120});
        // Only fixed views are wired here; module entries get their click listener in makeModule.
        setOnClick(this, R.id.tv_edit, R.id.lin_collect,
                R.id.lin_conversion_code, R.id.tv_sign_in);
        linApplyShop=(LinearLayout)findViewById(R.id.lin_apply_shop);
        // This view has its own listener, and onClick also has a case for the same id; both open
        // ApplyForFrag.
        linApplyShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key/value pairs tell OwnActivity which fragment class to host.
                startActivity(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", ApplyForFrag.class}, false);
            }
        });
        // Module visibility comes from the cached config before any network data arrives.
        makeModule();
        ((CompatPtrFrame) findViewById(R.id.ptr_refresh)).addOnRefreshListener(this);
        // First profile load; the reply arrives as type 2.
        refreshData();
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    /**
     * 模块化
     */
    private void makeModule() {
        // Reads the module config JSON cached under "module_info"; the preference must hold an
        // "s_module" value, or toString fails.
        Map<String, Object> map = getPreference("module_info", "s_module");
        String jsonData = map.get("s_module").toString();
        // Walks "me" then "content" and pulls out the five named arrays.
        Map<String, Object> moduleMap = JsonFormat.formatJsonForLevel(jsonData, new String[][]{{"me",
                        "content"}}, new String[][]{{"mine", "order", "switch", "phone", "about"}});
        // Merged in the order mine, order, phone, about, switch, which is the order the labels
        // below are written.
        List<Map<String, Object>> datum = new ArrayList<>();
        datum.addAll(JsonFormat.formatAllArray(moduleMap.get("mine")));
        datum.addAll(JsonFormat.formatAllArray(moduleMap.get("order")));
        datum.addAll(JsonFormat.formatAllArray(moduleMap.get("phone")));
        datum.addAll(JsonFormat.formatAllArray(moduleMap.get("about")));
        datum.addAll(JsonFormat.formatAllArray(moduleMap.get("switch")));
        Resources resources = getResources();
        String packageName = getContext().getPackageName();
        for (Map<String, Object> item : datum) {
            //获取布局文件的Id
            int parentId = resources.getIdentifier(item.get("parent").toString(),
                    "id", packageName);
            if (parentId != 0) {
                //如果Id不为空则赋值
                setViewVisible(parentId, View.VISIBLE);
                setOnClick(this, parentId);
                // An entry whose item is "物业评分" writes its name into the view with id name "店铺申请"
                // instead of a view named after the item.
                if(item.get("item").toString().equals("物业评分"))
                {
                    setText(resources.getIdentifier("店铺申请", "id", packageName), item.get("name"));
                    continue;
                }
                setText(resources.getIdentifier(item.get("item").toString(), "id", packageName)
                        , item.get("name"));
            }
        }
        // The separator under the zone manager is hidden whenever no module made lin_zone_mgr
        // visible.
        if(findViewById(R.id.lin_zone_mgr).getVisibility()==View.GONE)
        {
            setViewVisible(R.id.v_zone_mgr, View.GONE);
        }

        //我的发布、生活服务
        Map<String, Object> proServiceMap = JsonFormat.formatJsonForLevel(jsonData, new String[][]{{"service",
                        "content"}}, new String[][]{{"pro_service"}});
        List<Map<String, Object>> pro_service = JsonFormat.formatAllArray(proServiceMap.get("pro_service"));
        // count1 counts controllers for the "my release" entry (HouseRentFrag, SecondHandFrag).
        // count2 counts those for the service order entry (housekeeping, property, express). For
        // example, [SecondHandFrag] gives count1 1 and count2 0, so only lin_service_order is
        // hidden.
        int count1 = 0;
        int count2 = 0;
        for (Map<String, Object> item : pro_service) {
            // Matched against simple class names, so the config must name controllers exactly;
            // each item needs a non-null "controller".
            Object controller = item.get("controller");
            if (controller.equals(HouseRentFrag.class.getSimpleName())) {
                count1 = count1 + 1;
            } else if (controller.equals(SecondHandFrag.class.getSimpleName())) {
                count1 = count1 + 1;
            } else if (controller.equals(HousekeepingServiceFrag.class.getSimpleName())) {
                count2 = count2 + 1;
            } else if (controller.equals(PropertyServiceFrag.class.getSimpleName())) {
                count2 = count2 + 1;
            } else if (controller.equals(ExpressUnderTakesFrag.class.getSimpleName())) {
                count2 = count2 + 1;
            }
        }
        // These checks only hide entries; when a count is positive, the layout's own visibility
        // stands.
        if(count1 == 0){
            setViewVisible(R.id.lin_my_release, View.GONE);
        }
        if(count2 == 0){
            setViewVisible(R.id.lin_service_order, View.GONE);
        }
    }

    @Override
    public int setContentView() {
        return R.layout.lay_own;
    }

    @Override
    public void initView() {
        // Lets handleMsg receive AreaEventType posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        ivSex = (UltimateImageView) findViewById(R.id.iv_sex);
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        tvSignin = (CompatTextView) findViewById(R.id.tv_sign_in);
    }

    public void refreshData() {
        // Request type 2: success goes to the final branch of onConnComplete, and failure to the
        // type 2 branch of onConnError.
        openUrl(Cons.URL.BASE + "/user/index/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()})
                , 2, new Object[0]);
    }

    @Override
    public void onConnComplete(String data, int type, Object[] objects) {
        // Sign-in reply: data holds the points just earned.
        if (type == 1) {
            // The button is set to the signed state at once, matching what a refresh with is_today
            // "1" shows.
            setText(R.id.tv_sign_in, getString(R.string.text_signin));
            tvSignin.setBackgroundResource(R.drawable.bg_corner_4_grey);
            setEnable(R.id.tv_sign_in, false);
            setText(R.id.tv_integral_add, "+" + data);
            setViewVisible(R.id.tv_integral_add, View.VISIBLE);
            // A "+points" label rises 100 pixels while fading out over 1200 ms. SignInAnimListener
            // then hides it again.
            AnimationSet set = new AnimationSet(true);
            View view = findViewById(R.id.tv_integral_add);
            view.setAnimation(set);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -100);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
            translateAnimation.setDuration(1200);
            alphaAnimation.setDuration(1200);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addAnimation(translateAnimation);
            set.addAnimation(alphaAnimation);
            set.setAnimationListener(new SignInAnimListener());
            set.startNow();
            // The new total is the number currently shown plus the points just earned. For
            // example, a shown 120 and data "5" give 125. An empty data string adds 0. This relies
            // on tv_integral_num holding an integer, with any trailing "..." removed first.
            int score = Integer.valueOf(UltimateViewHelper.getViewText(findViewById(R.id.tv_integral_num)).
                    toString().replace("...", "")) + (isEmpty(data) ? 0 : Integer.valueOf(data));
            // Totals longer than six characters get "..." appended (1234567 shows as
            // "1234567..."), which is why the line above strips it before parsing.
            setText(R.id.tv_integral_num, String.valueOf(score).length() > 6 ?
                    String.valueOf(score) + "..." : String.valueOf(score));
        }
        else if(type == 5)
        {
            mapList = JsonFormat.formatArray(data, "text", "tel");
            mDatum=new ArrayList<>();
            for(Map<String,Object>m:mapList)
            {
                mDatum.add(m.get("text").toString());
            }
            // Dialog 5 is filled by onCreateDialog from mDatum and reloaded by onPrepareDialog
            // from mapList.
            showDialog(5,null,null);
        }
        else {
            ((CompatPtrFrame) findViewById(R.id.ptr_refresh)).onRefreshComplete();
            Map<String, Object> map = JsonFormat.formatJson(data, new String[]{"userInfo",
                            "collect_number", "cdkey_number",
                            "my_bonus", "zone_name", "regInfo","share","user_wallet"
                    }
            );
            Map<String, Object> userInfo = JsonFormat.formatJson(map.get("userInfo"),
                    new String[]{"nickname", "photo", "sex", "age", "my_integral"}
            );
            // View ids and values pair by position. A null my_bonus shows "0". An empty age shows
            // "0" with no "岁" suffix, and any other age gets the suffix. Points use the same
            // six-character "..." rule as the sign-in branch.
            setText(new int[]{R.id.tv_conversion_num, R.id.tv_collect_num,
                            R.id.tv_red_picket, R.id.tv_waller, R.id.tv_current_zone,
                            R.id.tv_nickname, R.id.tv_age, R.id.tv_integral_num},
                    new Object[]{map.get("cdkey_number"), map.get("collect_number"),
                            map.get("my_bonus")==null?"0":map.get("my_bonus"),
                            map.get("user_wallet"),
                            map.get("zone_name"),
                            userInfo.get("nickname"),
                            isEmpty(userInfo.get("age"))?"0":userInfo.get("age")+"岁",
                            String.valueOf(userInfo.get("my_integral")).length() > 6 ?
                                    userInfo.get("my_integral") + "..." :
                                    String.valueOf(userInfo.get("my_integral"))
                    }
            );
            UltimateImageLoaderHelper.loadImage(userInfo.get("photo"), ivPortrait
                    , UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
            // Sex "0" hides the icon, "2" shows the woman icon, and any other value shows the
            // gentleman icon.
            if (userInfo.get("sex").equals("0")) {
                ivSex.setVisibility(View.GONE);
            } else if (userInfo.get("sex").equals("2"))
                ivSex.setImageResource(R.drawable.woman);
            else
                ivSex.setImageResource(R.drawable.gentleman);
            // Kept for the sign-in click: is_today "1" means already signed, and total, continuous
            // and last_time are sent back with the sign-in request.
            regInfo = JsonFormat.formatJson(map.get("regInfo"), new String[]{"is_today", "total", "continuous", "last_time"});
            if (regInfo.get("is_today").equals("1")) {
                setText(R.id.tv_sign_in, getString(R.string.text_signin));
                tvSignin.setBackgroundResource(R.drawable.bg_corner_4_grey);
                setEnable(R.id.tv_sign_in, false);
            } else {
                setText(R.id.tv_sign_in, getString(R.string.text_unSignin));
                tvSignin.setBackgroundResource(R.drawable.bg_corner_4_red);
                setEnable(R.id.tv_sign_in, true);
            }
            Map<String,Object>share=JsonFormat.formatJson(map.get("share"),new String[]
                    {"id","title","content","image","url"});
            // Stored as the flexible view's tag; onRightClickListener and dialog 1 read the
            // flexible bar's tag as this map.
            setViewTag(R.id.flexible,share);
        }
    }

    @Override
    public void onConnError(String message, int type, Object[] objects) {
        // A failed profile load stops the spinner and passes "error" to the image loader for the
        // portrait.
        if (type == 2) {
            ((CompatPtrFrame) findViewById(R.id.ptr_refresh)).onRefreshComplete();
            UltimateImageLoaderHelper.loadImage("error", ivPortrait
                    , UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
        else if(type == 5)
        {
            // A failed hotline request shows a toast; a failed sign-in (type 1) gets no handling
            // here.
            sendMessage(null,"暂无客服",null, MessageHandler.WHAT_TOAST);
        }
    }

    @Override
    public void onRightClickListener() {
        // The tag is null until a profile load has stored the share data, so the user is asked to
        // wait instead.
        if(getFlexibleBar().getTag()==null)
        {
            sendMessage(null,"正在获取数据,请稍后...",null, MessageHandler.WHAT_TOAST);
        }
        else
            showDialog(1);
    }

    @Override
    public void onLeftClickListener() {

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object data) {
        Dialog dialog=null;
        if(id==1)
        {
            // The share map must hold title, content, url and image, as parsed in the profile
            // branch.
            Map<String,Object>shareData=(Map<String, Object>) getFlexibleBar().getTag();
            dialog = new ShareListDialog(getActivity(),shareData.get("title").toString()
           ,shareData.get("content").toString(),shareData.get("url").toString()
           ,shareData.get("image").toString());
        }
        else if(id==5)
        {
            // Each hotline label becomes one row, and this fragment receives the row clicks.
            dialog=new IOSListDialog(getActivity());
           for(int i=0;i<mDatum.size();i++)
           {
               ((IOSListDialog)dialog).addListItem(mDatum.get(i), 0);
           }
            ((IOSListDialog)dialog).setOnIOSItemClickListener(this);
        }
        else
            dialog=super.onCreateDialog(id,args,data);
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object data) {
        // Clears and reloads the rows from mapList, so a later showDialog(5) after a new hotline
        // reply shows the current entries.
        if(id==5)
        {
            IOSListDialog iosDialog=(IOSListDialog)dialog;
            ((IOSListDialog) dialog).clear();
            List<IOSListDialog.IOSListItem> list =new ArrayList<>();
            for (Map<String,Object>m:mapList) {
                list.add(new IOSListDialog.IOSListItem(m.get("text").toString(),0));
            }
            iosDialog.setIOSListData(list);
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem iosListItem, TextView textView, int i, Object o) {
        // Dials the number at the clicked position, relying on rows and mapList having the same
        // order.
        UltimateService.callDial(getActivity(),mapList.get(i).get("tel").toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                // Request code 34 (edit profile), 50 (conversion codes) and 51 (collection) are
                // handled in onActivityResult.
                startActivityForResult(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyDataFrag.class}, 34);
                break;
            case R.id.tv_sign_in:
                // regInfo is empty until a profile load succeeds; until then the user is told to
                // try again later.
                if (!UltimateUtils.isMapEmpty(regInfo)) {
                    if (regInfo.get("is_today").equals("1"))
                        sendMessage(null, getString(R.string.text_signin), null, MessageHandler.WHAT_TOAST);
                    else {
                        // Request type 1; the reply runs the sign-in animation branch of
                        // onConnComplete.
                        openUrl(Cons.URL.BASE + "/user/index/registration",
                                new RequestParams(
                                        new String[]{"sess_id",
                                                "total", "continuous", "last_time"}
                                        , new String[]{getSessId(), regInfo.get("total").toString(),
                                        regInfo.get("continuous").toString(), regInfo.get("last_time").toString()}
                                ), 1, false, new Object[0]);
                    }
                } else {
                    sendMessage(null, getString(R.string.text_please_try_again_later),
                            null, MessageHandler.WHAT_TOAST);
                }
                break;
            case R.id.lin_conversion_code:
                startActivityForResult(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyConversionCodeFrag1.class}, 50);
                break;
            case R.id.lin_collect:
                startActivityForResult(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", CollectFrag.class}, 51);
                break;
            case R.id.lin_red_picket:
                startActivity(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyRedPicketFragBase.class}, false);
                break;
            case R.id.lin_money:
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", WalletFrag.class}, false);
                break;
            // Coupons only show a "look forward to it" toast.
            case R.id.lin_coupons: {
                sendMessage(null, getString(R.string.text_do_please_look_forward_to), null, MessageHandler.WHAT_TOAST);
            }
            break;
            // OrderFrag is reused for several order kinds, told apart by the title and the server
            // path passed in s_name and s_url.
            case R.id.lin_ordinary_order:
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key",
                                "ultimate_jump_class", "s_name", "s_url"},
                        new Object[]{"key_ultimate_frag_jump", OrderFrag.class,
                                getString(R.string.text_ordinary_order), "/Myorder/index"}, false);
                break;
            case R.id.lin_delivery_order:
                startActivity(OwnActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", HotelOrderDetailsFrag.class},
                        false);
                break;
            case R.id.lin_group_purchase_order:
                startActivity(OwnActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name",
                                "s_url"},
                        new Object[]{"key_ultimate_frag_jump", OrderFrag.class,
                                getString(R.string.text_group_purchase_order),
                                "/groupbuyorder/index"}, false);
                break;
            case R.id.lin_integral_order:
                startActivity(OwnActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name",
                                "s_url"},
                        new Object[]{"key_ultimate_frag_jump", OrderFrag.class,
                                getString(R.string.text_integral_order), "/Myorder/integral"
                        }, false);
                break;
            case R.id.lin_service_order:
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyTicketFrag.class}, false);
                break;
            case R.id.lin_my_release:
                startActivity(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyReleaseFrag.class}, false);
                break;
            case R.id.lin_message_center:
                startActivity(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MessageCenterFrag.class}, false);
                break;
            case R.id.lin_zone_mgr:
                startActivity(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyZoneFrag.class}, false);
                break;
            case R.id.lin_service_phone:
                // Request type 5; the reply builds and opens the hotline dialog.
                openUrl(Cons.URL.BASE + "/main/customerhotline/index",
                        new RequestParams(
                        new String[]{"sess_id"}
                        , new String[]{getSessId()}), 5, false, new Object[0]);
                break;
            case R.id.lin_questionnaire_survey:
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", QuestionnaireSurveyFrag.class}, false);
                break;
            case R.id.lin_apply_shop:
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", ApplyForFrag.class}, false);
                break;
            case R.id.lin_complaints_proposals:
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", ComplaintsProposalsFrag.class}, false);
                break;
            case R.id.lin_about_us:
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", AboutUsFrag.class}, false);
                break;
        }
    }


    /**
     * Hides the "+points" label when the float-and-fade animation ends.
     */
    private class SignInAnimListener implements Animation.AnimationListener {


        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // INVISIBLE keeps the label's space in the layout, so nearby views do not shift.
            setViewVisible(R.id.tv_integral_add, View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; cancelled sub-pages cause no refresh.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // With no break, code 51 falls through to the refresh. A buy_success extra of 1
                // first switches the host MainActivity to tab 0, which requires the host to be a
                // MainActivity.
                case 51: {
                    if (data != null) {
                        if (data.getIntExtra("buy_success", 0) == 1) {
                            ((MainActivity)getActivity()).setCurrentItem(0);
                        }
                    }
                }
                case 34:
                case 50:
                    refreshData();
                    break;
            }
        }
    }

    /**
     * Updates the shown zone name when another screen posts a zone change.
     */
    @Subscribe
    public void handleMsg(AreaEventType areaEventType) {
        ((TextView) findViewById(R.id.tv_current_zone)).setText(areaEventType.getZoonName());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the type 2 profile request; its reply or error ends the spinner.
        refreshData();
    }


}
