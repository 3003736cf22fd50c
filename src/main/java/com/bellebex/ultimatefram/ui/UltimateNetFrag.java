package com.bellebex.ultimatefram.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.net.MultiPartStringRequest;
import com.bellebex.ultimatefram.net.RequestFileParams.FileParams;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSProgressDialog;

import java.util.Arrays;
import java.util.Map;

/**
 * Fragment that issues requests through RequestNet, shows an optional progress dialog per flag,
 * and routes JSON responses by their "code" field.
 */
public abstract class UltimateNetFrag extends UltimateFragment implements MultiPartStringRequest.RequestListener {
    private boolean lazyLoad = false;
    private int lazyLoadCount = -1;
    private IOSProgressDialog progressDialog;
    private DismissListener dismissListener;


    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Auto-load happens on a fresh or restored start, only when lazy loading is off, so
        // setLazyLoad must be called before this runs to take effect. In lazy mode, loading starts
        // from setUserVisibleHint instead.
        if (!lazyLoad) openUrl();
    }

    /**
     * Does nothing by default. Override to issue the first request.
     */
    public void openUrl() {
    }

    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param params map参数
     */
    public void openUrl(String url, Map<String, String> params, Object... tag) {
        // The overloads fill in defaults where a value is not given: request type 1, flag 0,
        // fileParams null and isOriginData true.
        openUrl(url, params, 0, tag);
    }

    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param params       map参数
     * @param isOriginData 是否取原始data
     */
    public void openUrl(String url, Map<String, String> params, Boolean isOriginData, Object... tag) {
        openUrl(url, params, 0, isOriginData, tag);
    }


    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param params       map参数
     * @param fileParams   file参数
     * @param isOriginData 是否取原始data
     * @param tag
     */
    public void openUrl(String url, Map<String, String> params, Map<String, FileParams> fileParams, Boolean isOriginData, Object... tag) {
        openUrl(url, Request.Method.POST, params, fileParams, 0, isOriginData, tag);
    }

    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param params map参数
     * @param tag
     */
    public void openUrl(String url, Map<String, String> params, Integer flag, Object... tag) {
        openUrl(url, Request.Method.POST, params, flag, tag);
    }

    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param requestType POST或者GET
     * @param params      map参数
     */
    public void openUrl(String url, int requestType, Map<String, String> params, Object... tag) {
        openUrl(url, requestType, params, 0, tag);
    }


    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param requestType  POST或者GET
     * @param params       map参数
     * @param isOriginData 是否取原始data
     * @param tag
     */
    public void openUrl(String url, int requestType, Map<String, String> params, Boolean isOriginData, Object... tag) {
        openUrl(url, requestType, params, 0, isOriginData, tag);
    }

    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param params       map参数
     * @param isOriginData 是否取原始data
     * @param tag
     */
    public void openUrl(String url, Map<String, String> params, Integer flag, Boolean isOriginData, Object... tag) {
        openUrl(url, Request.Method.POST, params, null, flag, isOriginData, tag);
    }

    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param params     map参数
     * @param fileParams file参数
     */
    public void openUrl(String url, Map<String, String> params, Map<String, FileParams> fileParams) {
        openUrl(url, params, fileParams, 0, new Object[0]);
    }

    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param params     map参数
     * @param fileParams file参数
     * @param tag
     */
    public void openUrl(String url, Map<String, String> params, Map<String, FileParams> fileParams, Integer flag, Object... tag) {
        openUrl(url, Request.Method.POST, params, fileParams, flag, true, tag);
    }

    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param params       map参数
     * @param fileParams   file参数
     * @param isOriginData 是否取原始data
     * @param tag
     */
    public void openUrl(String url, Map<String, String> params, Map<String, FileParams> fileParams, Integer flag,
                        Boolean isOriginData, Object... tag) {
        openUrl(url, Request.Method.POST, params, fileParams, flag, isOriginData, tag);
    }

    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param requestType POST或者GET
     * @param params      map参数
     * @param tag
     */
    public void openUrl(String url, int requestType, Map<String, String> params, Integer flag, Object... tag) {
        openUrl(url, requestType, params, null, flag, true, tag);
    }

    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param requestType  POST或者GET
     * @param params       map参数
     * @param isOriginData 是否取原始data
     * @param tag
     */
    public void openUrl(String url, int requestType, Map<String, String> params, Integer flag, Boolean isOriginData, Object... tag) {
        openUrl(url, requestType, params, null, flag, isOriginData, tag);
    }

    /**
     * 拼接请求网络地址
     *
     * @param url
     * @param requestType  POST或者GET
     * @param params       map参数
     * @param isOriginData 是否取原始data
     * @param tag          标签
     */
    public void openUrl(String url, int requestType, Map<String, String> params, Map<String, FileParams> fileParams, Integer flag, Boolean isOriginData, Object... tag) {
        // The progress dialog shows only when isShowProgress(flag) is true.
        hideInput();
        boolean isShowProgress = isShowProgress(flag);
        //显示进度条
        if (isShowProgress) showProgress(flag);
        // isOriginData goes to index 0, ahead of the caller's tags: tags {"a", 5} become {true,
        // "a", 5}. onResponse reads that slot and strips it.
        Object[] temp = new Object[tag.length + 1];
        temp[0] = isOriginData;
        logOpenUrl(url, requestType, params, fileParams, flag, tag);
        if (tag.length > 0) {
            System.arraycopy(tag, 0, temp, 1, temp.length - 1);
        }
        logOpenUrl(url, requestType, params, fileParams, flag, tag);
        Log.d("请求开始Url:", url + "  Params:" + params + "  Files:" + fileParams);
        // With progress, the request is tagged by flag, so dismissing the dialog cancels it.
        // Otherwise it is tagged by this fragment, so onDestroy cancels it.
        RequestNet.obtainRequest(isShowProgress ? flag : this, this).setTag(temp).openUrl(url, requestType, params, fileParams, flag);
    }

    private static void logOpenUrl(String url, int requestType, Map<String, String> params, Map<String, FileParams> fileParams, int flag, Object[] tag) {
        UltimateLogger.d("请求开始Url:" + url + "  TYPE:" + requestType + "  Params:" + params + "  Files:" + fileParams + "  Flag:" + flag + "  Tag:" + Arrays.toString(tag));
    }

    @Override
    public void onResponse(String response, final int flag, Object... tag) {
        // Skipped when isDismissProgress(flag) is false, which leaves the dialog showing.
        if (isDismissProgress(flag)) dismissProgress();
        UltimateLogger.d(getClass().getSimpleName() + ":    " + response);
        Log.i("response", response);
        // tag[0] must be the Boolean placed there by openUrl.
        Map<String, Object> map = JsonFormat.simpleFormat(response, (Boolean) tag[0]);
        Object error = map.get("code");
        final Object[] tagTemp;
        // With no caller tags, callbacks get an empty tag2 array rather than null.
        if (tag.length > 1) {
            tagTemp = new Object[tag.length - 1];
            System.arraycopy(tag, 1, tagTemp, 0, tagTemp.length);
        } else {
            tagTemp = null;
        }
        // Nothing is dispatched once the fragment is detached or when the response has no code.
        // Codes other than the four checked below are ignored. "data" is cast to String.
        if (checkContinue(error)) {
            if (UltimateUtils.isMessage200(error)) {
                if (tagTemp != null) {
                    onConnComplete((String) map.get("data"), flag, tagTemp);
                } else {
                    onConnComplete((String) map.get("data"), flag);
                }

            } else if (UltimateUtils.isMessage201(error)) {
                startMainEntryAct();
            } else if (UltimateUtils.isMessage500(error)) {
                if (tagTemp != null) {
                    onConnError((String) map.get("data"), flag, tagTemp);
                } else {
                    onConnError((String) map.get("data"), flag);
                }
            } else if (UltimateUtils.isMessage600(error)) {
                startSingleAct();
            }
        }
    }

    @Override
    public void onError(VolleyError volleyError, final int flag, Object... tag) {
        // Always dismisses, regardless of isDismissProgress. Unlike in onResponse, tag here still
        // holds isOriginData at index 0.
        dismissProgress();
        UltimateLogger.d("onError():" + volleyError.getMessage() + "    tag:" + Arrays.toString(tag));
        onConnError("请检查网络是否连接!", flag, Arrays.copyOfRange(tag, 1, tag.length));
    }

    protected boolean checkContinue(Object error) {
        return isFragAttach() && !UltimateUtils.isEmpty(error);
    }


    /**
     * 显示全屏进度条
     */
    public final void showProgress(final int tag2) {
        // One dialog and one listener per fragment, created on first use and then reused. Each
        // call points the listener at the newest flag. onShowProgress runs before show so the
        // dialog can be configured first.
        maskRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new IOSProgressDialog(getContext());
                    dismissListener = new DismissListener();
                    progressDialog.addOnDismissListener(dismissListener);
                    progressDialog.addOnCancelListener(dismissListener);
                }
                dismissListener.setTag2(tag2);
                onShowProgress(progressDialog, tag2);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * 显示进度条时回调
     *
     * @param dialog
     * @param tag2
     */
    public void onShowProgress(IOSProgressDialog dialog, int tag2) {
    }

    /**
     * 是否显示进度条
     *
     * @param tag2
     * @return
     */
    public boolean isShowProgress(int tag2) {
        return false;
    }

    /**
     * 是否在onResponse中关闭对话框
     *
     * @param tag2
     * @return
     */
    public boolean isDismissProgress(int tag2) {
        return true;
    }

    /**
     * 隐藏全屏进度条
     */
    public final void dismissProgress() {
        maskRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }


    /**
     * 回调请求完成
     *
     * @param response
     * @param tag
     */
    public abstract void onConnComplete(String response, final int tag, Object... tag2);

    /**
     * 回调请求失败
     *
     * @param response
     * @param tag
     */
    public void onConnError(String response, final int tag, Object... tag2) {
    }

    /**
     * 对话框关闭回调
     *
     * @param dialog
     * @param tag
     */
    public void onDismissProgress(IOSProgressDialog dialog, int tag) {
    }

    /**
     * 懒加载
     *
     * @param lazyLoad
     * @return
     */
    public UltimateNetFrag setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
        return this;
    }

    /**
     * 懒加载次数
     *
     * @param count 0不执行懒加载,负数执行所有次
     * @return
     */
    public UltimateNetFrag setLazyLoadCount(int count) {
        // 0 stops lazy loads, and -1 (the default) never counts down. Any other negative value
        // keeps loading. A value n > 0 loads on the next n visible hints: 2 gives two loads, then
        // 0.
        lazyLoadCount = count;
        return this;
    }

    /**
     * 懒加载
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && lazyLoad) {
            if (lazyLoadCount != 0) {
                openUrl();
            }
            if (lazyLoadCount != -1 && lazyLoadCount != 0) {
                lazyLoadCount -= 1;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog cancels requests tagged by flag. cancelAll here covers requests
        // tagged by this fragment.
        dismissProgress();
        RequestManager.cancelAll(UltimateNetFrag.this);
        super.onDestroy();
    }

    private class DismissListener implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
        private int tag2;

        @Override
        public void onDismiss(DialogInterface dialog) {
            onDismissProgress(progressDialog, tag2);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Only the user's cancel drops the requests tagged with the last flag shown; the
            // dismissal in onResponse must not drop the other requests still under way.
            RequestManager.cancelAll(tag2);
        }

        public void setTag2(int tag2) {
            this.tag2 = tag2;
        }
    }

}
