/*
 * Builds the service tab: a three-column grid of service entries under a header with an ad banner
 * and a flipping row of notices, plus an update prompt. initEvent adds the header, fills the grid
 * from saved module info, and sends two requests whose flags, 1 and 3, select the branch in
 * onConnComplete. Tapping a grid entry opens ServiceActivity with the entry's class, or shows a
 * toast if no class was found. When the server reports a newer Android version, the confirm button
 * shows progress dialog 2 and downloads the package with this fragment as listener. The file is
 * installed only if its signatures equal the installed app's.
 */
package com.solmeza.mfqq.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.Version;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSProgressDialog;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;
import com.solmeza.mfqq.util.CompareVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceFrag extends UltimateMaterialRecyclerFrag implements RequestNet.AsyRequestListener, View.OnClickListener, IOSAlertDialog.OnIOSAlertClickListener, UltimateRecycleAdapter.OnItemClickListener, DialogInterface.OnDismissListener {

    private ViewPagerIndicator vp;
    private ViewFlipper vf;

    @Override
    protected void convertItem(Object data, UltimateRecycleHolder holder, int position) {

        Compatible.compatHeight(holder.getContentView(), 305);
        Compatible.compatSize(holder.getView(R.id.iv_service_img), 120);

        // Items are the maps built in initData, holding name, a drawable id under res and an
        // optional class.
        Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_service_name, map.get("name"));
        holder.setImageViewByAddress(map.get("res"), R.id.iv_service_img, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
    }

    @Override
    public void initFlexibleBar() {
        setFlexLeftText(null);
        setFlexTitle(R.string.text_service);
    }

    @Override
    public void onRightClickListener() {
        // Starts ServiceActivity without waiting for a result, naming ProductsCooperatingFrag
        // under ultimate_jump_class.
        startActivity(ServiceActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", ProductsCooperatingFrag.class}, false);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // vp and vf are read later by the reply handler and the lifecycle methods, so they are
        // assigned here before anything else uses them.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_service_header, null);
        vp = (ViewPagerIndicator) header.findViewById(R.id.vp);
        vf = (ViewFlipper) header.findViewById(R.id.vf);

        Compatible.compatHeight(new View[]{vp, header.findViewById(R.id.lin_temp)}, new int[]{540, 90});
        addHeaderView(header);
        // Three columns per row; refresh is turned off, and the grid is filled locally by initData
        // rather than from a request.
        setLayoutManager(new GridLayoutManager(getActivity(), 3));
        setRefreshEnable(false);
        getRecyclerView().setVerticalScrollBarEnabled(false);
        removeCurrentItemDecoration();
        initData();
        vf.startFlipping();
        vf.setOnClickListener(this);
        vp.autoScroll();
        setOnItemClickListener(this);

        // Flag 1 brings the ad images and notices; flag 3 brings version info for the update
        // check.
        openUrl(Cons.URL.BASE + "/service/index/index",
                new RequestParams(
                        new String[]{"sess_id"}, new String[]{getSessId()}
                ), 1);

        openUrl(Cons.URL.BASE + "/main/index/index", 0, new RequestParams(
                new String[]{"sess_id", "agent"}, new String[]{getSessId(), "android"}
        ), 3, false);
    }

    private void initData() {
        // The grid comes from the module reply saved at login: service.content.{gov,pro,care}_service
        // items name a controller class of service.government, service or service.jinlai.
        Map<String, Object> service = JsonFormat.formatJsonForLevel(getPreference("module_info", new String[]{"s_module"}).get("s_module"),
                new String[][]{{"service", "content"}}, new String[][]{{"gov_service", "pro_service", "care_service"}});
        // groups[i] pairs with packages[i]: for a gov_service item whose controller is X, the
        // class name becomes com.solmeza.mfqq.service.government.X, built from this class's
        // package plus packages[i].
        String[] groups = {"gov_service", "pro_service", "care_service"}, packages = {".government", "", ".jinlai"};
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < groups.length; i++) {
            for (Map<String, Object> map : JsonFormat.formatAllArray(service.get(groups[i]))) {
                Map<String, Object> item = new HashMap<>();
                item.put("name", map.get("name"));
                // getIdentifier returns 0 when no drawable has that name, so such an item stores 0
                // as its image id.
                item.put("res", getResources().getIdentifier(String.valueOf(map.get("res")), "drawable", getActivity().getPackageName()));
                try {
                    // TakeoutShopFrag is matched by name because it lives outside the service
                    // packages, in shopping.takeout.
                    item.put("class", "TakeoutShopFrag".equals(map.get("controller")) ? TakeoutShopFrag.class
                            : Class.forName(getClass().getPackage().getName() + packages[i] + "." + map.get("controller")));
                } catch (ClassNotFoundException e) {
                    // no class: the click says 敬请期待
                }
                // Items are added even without a class, so the grid keeps the server's order.
                data.add(item);
            }
        }
        insertAllData(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vf:
                if (vf.getCurrentView() != null) {

                }
                break;
        }
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        switch (which) {
            case 1:
                // Only ad and three_notify are read; three_notify stays null when empty, and then
                // no notice views are added.
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"ad", "three_notify"});
                Log.d("ServiceFrag", result);
                List<Map<String, Object>> three_notify = null;
                if (!isEmpty(map.get("three_notify"))) {
                    three_notify = JsonFormat.formatArray(map.get("three_notify"), new String[]{"title", "noticeid"});
                }

                if (!UltimateUtils.isCollectionEmpty(three_notify)) {
                    for (int i = 0; i < three_notify.size(); i++) {
                        TextView tv = new CompatTextView(getActivity());
                        tv.setText(three_notify.get(i).get("title").toString());
                        tv.setTag(three_notify.get(i).get("noticeid"));
                        tv.setTextSize(42);
                        tv.setSingleLine();
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setTextColor(getResources().getColor(R.color.c_343434));
                        vf.addView(tv);
                    }
                }

                // Each ad entry becomes one banner page, loaded from its ad_image address over
                // HTTP, in reply order.
                List<Map<String, Object>> ad = JsonFormat.formatArray(map.get("ad"), new String[]{"ad_image"});
                List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<>();
                for (int i = 0; i < ad.size(); i++) {
                    data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(ad.get(i).get("ad_image"), UltimateImageLoaderHelper.LoadType.HTTP));
                }
                vp.setImageAdapter(data);
                break;

            case 3:
                Map<String, Object> versionInfo = JsonFormat.formatJson(result, new String[]{"os", "version", "pkg"});
                // Only a response whose os is "android" is considered. The prompt appears when the
                // server version compares greater, part by part, than the installed one.
                if (!UltimateUtils.isMapEmpty(versionInfo) && versionInfo.get("os").equals("android")) {
                    String version = versionInfo.get("version").toString();
                    String curVersion = Version.getCurrentVersion(getActivity());
                    if (CompareVersion.compareVersion(version, curVersion) > 0) {
                        // The package address pkg rides along as the dialog tag and reaches
                        // onIOSClick, which downloads it.
                        showDialog(1, new IOSAlertDialog(getActivity())
                                .setTitle(getString(R.string.text_found_the_new_version))
                                .setMessage(getString(R.string.text_whether_update_now))
                                .setTag(versionInfo.get("pkg"))
                                .setOnIOSAlertClickListener(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_service_item;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only launches from the grid use this code; on RESULT_OK the host MainActivity switches
        // to its tab at index 3, so this fragment must sit in a MainActivity.
        if (requestCode == ServiceActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ((MainActivity) getActivity()).setCurrentItem(3);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner pager, started with autoScroll in initEvent, receives this fragment's resume
        // and pause calls.
        vp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        vp.onPause();
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button acts; the download target is mfqq.apk in external file storage,
        // and tag is the pkg address from the version reply.
        if (v.getId() == R.id.tv_positive) {
            // Dialog 2 is the download progress dialog; it is shown first so that onAsyLoading can
            // find it.
            showDialog(2);
            RequestNet.obtainAsyRequest(this,
                    this,
                    this,
                    ExternalFileHelper.getPath("mfqq.apk", true, ExternalFileHelper.STORAGE_TYPE.FILE)).exeAsyRequest(tag.toString(), this);
        }
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> item = (Map<String, Object>) data;
        Object mClass = item.get("class");
        if (mClass != null) {
            if (mClass == TakeoutShopFrag.class) {
                // The take-out shop gets the extra i_shop_type value 12; other entries get their
                // name as the screen title and their arg value.
                startActivityForResult(ServiceActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "i_shop_type"},
                        new Object[]{"key_ultimate_frag_jump", mClass, 12}, ServiceActivity.REQUEST_CODE);
            } else {
                startActivityForResult(ServiceActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_flex_title", "s_arg"},
                        new Object[]{"key_ultimate_frag_jump", mClass, item.get("name"), item.get("arg")}, ServiceActivity.REQUEST_CODE);
            }
        } else {
            sendMessage(null, getString(R.string.text_do_please_look_forward_to), null, MessageHandler.WHAT_TOAST);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Whatever the id, this builds a download progress dialog; this fragment is its dismiss
        // listener, so closing it cancels the download in onDismiss.
        IOSProgressDialog progressDialog = new IOSProgressDialog(getActivity());
        progressDialog.addOnDismissListener(this);
        progressDialog.setProgressType(IOSProgressDialog.ProgressType.DOWNLOAD);
        return progressDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object o) {
        // Resets the text to 0% each time dialog 2 is prepared for showing.
        if (id == 2) {
            ((IOSProgressDialog) dialog).setProgress("0%");
        }
    }

    @Override
    public void onAsyStart() {

    }

    @Override
    public void onAsyLoading(Object... values) {
        // Progress is the third value times 100 divided by the fourth, in truncating long
        // arithmetic: 512 and 2048 give "25%". The null check skips updates once dialog 2 is gone.
        if (findDialog(2) != null) {
            ((IOSProgressDialog) findDialog(2)).setProgress(((long) values[2]) * 100 / ((long) values[3]) + "%");
        }
    }

    @Override
    public void onAsyEnd(String filePath, Object params) {
        // The file is installed only when its signatures match; dialog 2 is closed in both cases,
        // which also runs onDismiss.
        if (isSignedLikeThisApp(filePath)) {
            UltimateService.installApk(getActivity(), new File(filePath));
        }
        dismissDialog(2);
    }

    /**
     * Reads the signatures of the downloaded archive and of the installed package and compares the
     * arrays element by element, in order. An unparsable archive, an archive without signatures,
     * or a missing own package gives false.
     */
    private boolean isSignedLikeThisApp(String filePath) {
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onAsyFail() {
        // On failure, closes progress dialog 2.
        dismissDialog(2);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called whenever the progress dialog closes, including after onAsyEnd and onAsyFail, and
        // cancels this fragment's request.
        RequestNet.cancelAsyRequest(this);
    }
}
