/*
 * Builds a four-column sticky-header grid of service entries from module JSON stored in
 * preferences, grouped under three section headers, and opens the tapped entry's screen inside
 * ServiceActivity by resolving a class name through reflection. On start it also asks the server
 * for the latest app version. If that version is newer, it offers an update, downloads the package
 * while showing a progress dialog and then installs it. Request tag 3 is the version check, dialog
 * id 1 is the update prompt, dialog id 2 is the download progress, and request code 1 marks
 * screens started from the grid.
 */
package com.solmeza.mfqq.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateStickyHeaderGridFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.Version;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSProgressDialog;
import com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;
import com.solmeza.mfqq.util.CompareVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceFrag1 extends UltimateStickyHeaderGridFrag implements RequestNet.AsyRequestListener,
        IOSAlertDialog.OnIOSAlertClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    /**
     * Package name of this fragment, used as the prefix when building fully qualified class names
     * from each entry's "controller" value.
     */
    private String classRoot = getClass().getPackage().getName();

    @Override
    public void initFlexibleBar() {
        setFlexLeftText(null);
        setFlexTitle(R.string.text_service);
        // The right-hand button and its click listener are set up only when the "module" meta-data
        // equals one of these two values, so onRightClickListener can only fire in those builds.
        if (UltimateService.getStringMateData(getContext(), "module").equals("cs_module")
                || UltimateService.getStringMateData(getContext(), "module").equals("xs_module")) {
            setFlexRightText("产品合作");
            setOnFlexibleClickListener();
        }
    }

    @Override
    public View setCustomContentView() {
        FragmentActivity activity = getActivity();
        LinearLayout lin = new LinearLayout(activity);
        lin.setOrientation(LinearLayout.VERTICAL);
        // 内容源视图
        View inflate = LayoutInflater.from(activity).inflate(R.layout.lay_simple_reload_stickyheadergridview,
                null);
        // 配置权重
        inflate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        lin.addView(inflate);

        return lin;
    }

    /**
     * 右侧按钮点击事件
     */
    @Override
    public void onRightClickListener() {
        // Passes parallel key and value arrays so ServiceActivity hosts ProductsCooperatingFrag.
        startActivity(ServiceActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new
                Object[]{"key_ultimate_frag_jump", ProductsCooperatingFrag.class}, false);
    }

    /**
     * 左侧按钮点击事件
     */
    @Override
    public void onLeftClickListener() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // 初始化自定义样式
        StickyHeaderGridView stickyHeaderGridView = getStickyHeaderGridView();
        stickyHeaderGridView.setHorizontalSpacing(0);
        stickyHeaderGridView.setVerticalSpacing(0);
        stickyHeaderGridView.setVerticalScrollBarEnabled(false);
        // Columns are set before initData inserts the items, so the grid lays them out four per
        // row.
        setNumColumns(4);
        initData();
        setOnItemClickListener(this);

        Log.d("Sessid", getSessId());
        // 版本检测
        openUrl(Cons.URL.BASE + "/main/index/index", 0, new RequestParams(new String[]{"sess_id", "agent"}, new
                String[]{getSessId(), "android"}), 3, false);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Reads the stored module JSON and walks service then content to pull out the three
        // service arrays used below.
        String module = getPreference("module_info", new String[]{"s_module"}).get("s_module").toString();
        Map<String, Object> service = JsonFormat.formatJsonForLevel(module, new String[][]{{"service", "content"}},
                new String[][]{{"gov_service", "pro_service", "care_service"}});

        // 政务服务表头
        List<Map<String, Object>> govServiceList = JsonFormat.formatAllArray(service.get("gov_service"));

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Resources resources = getResources();
        String packageName = getContext().getPackageName();
        // Every government entry maps its "res" name to a drawable id, which is 0 if no drawable
        // has that name. Its class is "<classRoot>.government.<controller>".
        for (Map<String, Object> map : govServiceList) {
            Map<String, Object> item = new HashMap<String, Object>();

            item.put("res", resources.getIdentifier(map.get("res").toString(), "drawable", packageName));
            item.put("name", map.get("name"));
            item.put("headerName", "政务服务");
            // headerId is what genHeaderId returns. Items are appended section by section (0, then
            // 1, then 2), so each header sits over a contiguous run of items.
            item.put("headerId", 0);
            item.put("notify", false);
            item.put("class", String.format("%s.government.%s", classRoot, map.get("controller")));

            data.add(item);
        }

        // 生活服务表头
        List<Map<String, Object>> proServiceList = JsonFormat.formatAllArray(service.get("pro_service"));

        for (Map<String, Object> map : proServiceList) {
            Map<String, Object> item = new HashMap<String, Object>();

            item.put("res", resources.getIdentifier(map.get("res").toString(), "drawable", packageName));
            item.put("name", map.get("name"));
            item.put("headerName", "生活服务");
            item.put("headerId", 1);
            // notify starts false for every item, so the red dot stays hidden unless something
            // else sets the flag.
            item.put("notify", false);

            // TakeoutShopFrag lives outside this package, so its real class name is stored. Every
            // other life-service controller is taken to sit directly under classRoot.
            if (map.get("controller").equals("TakeoutShopFrag")) {
                item.put("class", TakeoutShopFrag.class.getName());
            } else {
                item.put("class", String.format("%s.%s", classRoot, map.get("controller")));
            }

            data.add(item);
        }

        // 医疗健康表头
        List<Map<String, Object>> careServiceList = JsonFormat.formatAllArray(service.get("care_service"));

        for (Map<String, Object> map : careServiceList) {
            Map<String, Object> item = new HashMap<String, Object>();

            item.put("res", resources.getIdentifier(map.get("res").toString(), "drawable", packageName));
            item.put("name", map.get("name"));
            item.put("headerName", "医疗健康");
            item.put("headerId", 2);
            item.put("notify", false);
            // Health entries resolve under the "jinlai" subpackage of classRoot.
            item.put("class", String.format("%s.jinlai.%s", classRoot, map.get("controller")));

            data.add(item);
        }

        insertAllData(data);
    }

    @Override
    protected int getHeaderItemViewRes() {
        return R.layout.lay_post_bar_header;
    }

    @Override
    protected long genHeaderId(Object data, int position) {
        // headerId was stored as a boxed Integer, so it is unboxed here and widened to the long
        // the grid expects.
        return (Integer) ((Map<String, Object>) data).get("headerId");
    }

    @Override
    protected void convertItem(Object data, Holder holder, int position) {
        // 兼容处理
        Compatible.compatHeight(holder.getContentView(), 270);
        Compatible.compatSize(holder.getView(R.id.iv_service_img), 80);

        Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_service_name, map.get("name"));
        holder.setImageViewByAddress(map.get("res"), R.id.iv_service_img, UltimateImageLoaderHelper.LoadType.DRAWABLE,
                null);
        // The flag set in initData (and cleared in onItemClick) decides whether the red dot is
        // shown, so stale recycled views do not keep a dot.
        if ((Boolean) map.get("notify")) {
            holder.setVisibility(R.id.v_point, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.v_point, View.GONE);
        }
    }

    @Override
    protected void convertHeaderItem(Object data, Holder holder, int position) {
        holder.setText(holder.getContentView(), ((Map<String, Object>) data).get("headerName"));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            case 3:
                // Only "os", "version" and "pkg" are read. An empty map means the response had
                // nothing usable and no prompt is shown.
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"os", "version", "pkg"});

                if (!UltimateUtils.isMapEmpty(map)) {
                    if (map.get("os").equals("android")) {
                        // 新版本
                        String version = map.get("version").toString();
                        // 当前版本
                        String curVersion = Version.getCurrentVersion(getActivity());
                        // The prompt appears only when CompareVersion ranks the server version
                        // above the installed one. Equal or older versions do nothing.
                        if (CompareVersion.compareVersion(version, curVersion) > 0) {
                            // 更新
                            showDialog(1, new IOSAlertDialog(getActivity()).setTitle(getString(R.string
                                    .text_found_the_new_version))
                                    .setMessage(getString(R.string.text_whether_update_now)).setTag(map.get("pkg"))
                                    .setOnIOSAlertClickListener(this));
                        }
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
        // Request code 1 matches both startActivityForResult calls in onItemClick. A RESULT_OK
        // from any opened service switches MainActivity to page 3.
        if (requestCode == 1 && Activity.RESULT_OK == resultCode) {
            ((MainActivity) getActivity()).setCurrentItem(3);
        }
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button starts the download. The progress dialog (id 2) is shown first,
        // so onAsyLoading can find it when updates arrive.
        if (v.getId() == R.id.tv_positive) {
            showDialog(2);

            // The package is written to "mfqq.apk" in external file storage. This fragment
            // receives the progress, end and failure callbacks.
            RequestNet.obtainAsyRequest(this, this, this,
                    ExternalFileHelper.getPath("mfqq.apk", true, ExternalFileHelper.STORAGE_TYPE.FILE))
                    .exeAsyRequest(tag.toString(), this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
        try {
            Log.d("test", String.format("%s", item.get("class")));
            Log.d("test", (String) item.get("name"));
            // The stored class string is loaded by name. A missing class lands in the
            // ClassNotFoundException handler and shows a toast instead of opening anything.
            Class<?> mClass = Class.forName(String.format("%s", item.get("class")));
            if (mClass == TakeoutShopFrag.class) {
                // The takeout shop gets a fixed shop type of 12 instead of a title and argument.
                startActivityForResult(ServiceActivity.class, new String[]{"what_ultimate_key",
                                "ultimate_jump_class", "i_shop_type"}, new Object[]{"key_ultimate_frag_jump",
                                mClass, 12}, 1
                );
            } else {
                // Other screens get the entry's name as their title plus its "arg" value. initData
                // never sets "arg", so this passes null.
                startActivityForResult(ServiceActivity.class, new String[]{"what_ultimate_key",
                                "ultimate_jump_class", "s_flex_title", "s_arg"}, new Object[]{"key_ultimate_frag_jump",
                                mClass, item.get("name"), item.get("arg")}, 1
                );
            }

            // Clears the tapped item's dot and redraws the grid so the change is shown at once.
            item.put("notify", false);
            getAdapter().notifyDataSetChanged();

            // 是否还有未读提醒
            boolean haveNotify = false;
            // Scans all items for a remaining notify flag. Only when none is left is MainActivity
            // told to clear its badge on item 1.
            for (Object itemData : getAdapter().getDatum()) {
                if ((Boolean) ((Map) itemData).get("notify")) {
                    haveNotify = true;
                    break;
                }
            }

            if (!haveNotify) {
                ((MainActivity) getActivity()).notifyItem(1, 0);
            }
        } catch (ClassNotFoundException e) {
            toast("暂无服务");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Every dialog created through this hook is a download progress dialog. Its dismiss
        // listener cancels the running request, so closing it stops the download.
        IOSProgressDialog progressDialog = new IOSProgressDialog(getActivity());
        progressDialog.addOnDismissListener(this);
        progressDialog.setProgressType(IOSProgressDialog.ProgressType.DOWNLOAD);
        return progressDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object tag) {
        // Resets the text to 0% each time dialog 2 is shown, so a second download does not start
        // from the previous percentage.
        if (id == 2) {
            ((IOSProgressDialog) dialog).setProgress("0%");
        }
    }

    @Override
    public void onAsyStart() {

    }

    @Override
    public void onAsyLoading(Object[] values) {
        if (findDialog(2) != null) {
            ((IOSProgressDialog) findDialog(2)).setProgress((Long) values[2] * 100 / (Long) values[3] + "%");
        }
    }

    @Override
    public void onAsyEnd(String filePath, Object tag) {
        // Installs the file written at filePath, then closes the progress dialog, which also
        // triggers onDismiss.
        UltimateService.installApk(getActivity(), new File(filePath));
        dismissDialog(2);
    }

    @Override
    public void onAsyFail() {
        // On failure only the dialog is closed, and no message is shown.
        dismissDialog(2);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for any dismissal, including the ones in onAsyEnd and onAsyFail, so
        // cancelAsyRequest may be called after the request has already finished.
        RequestNet.cancelAsyRequest(this);
    }
}
