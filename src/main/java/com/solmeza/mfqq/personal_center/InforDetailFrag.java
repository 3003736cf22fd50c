/*
 * Shows an article in a swipe-refresh web view. The URL, title and id arrive as arguments, the
 * page is requested with the session id and that id, and the reply's content field is loaded into
 * the web view. The back action steps through web history before leaving the screen.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.SwipeRefreshWebView;

import java.util.Map;

public class InforDetailFrag extends UltimateNetFrag {

    protected SwipeRefreshWebView webView;
    @Override
    public void onConnComplete(String jstr, int b, Object... objects) {
        Log.d("kin_w","看看返回数据了么------"+jstr);
        Map<String, Object> map = JsonFormat.formatJson(jstr, "content", "title");

        webView.loadData(map.get("content"));
    }

    @Override
    protected int setContentView() {
        // A zero layout id; the view comes from setCustomContentView instead.
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    public View setCustomContentView() {
        // Assigning the field here gives onConnComplete and onLeftClickListener the same web view.
        return webView = new SwipeRefreshWebView(getActivity());
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        Map<String, Object> argument = getArgument("s_title", "s_url","id");
        Log.d("kin_w","都给的什么啊------"+argument.toString());
        setFlexTitle(UltimateUtils.getString(argument.get("s_title")));
        openUrl(argument.get("s_url").toString(),
                new RequestParams(new String[]{"sess_id", "id"},getSessId(), argument.get("id").toString()));
        Log.d("kin_w","路径不对么------"+argument.get("s_url").toString());
        Log.d("kin_w","id不对么------"+argument.get("id").toString());
    }



    @Override
    public void onLeftClickListener() {
        // Goes back one page while web history exists; otherwise it falls through to the default
        // leave behaviour.
        if(webView.getWebView().canGoBack()){
            webView.getWebView().goBack();
        }
        else{
            super.onLeftClickListener();
        }
    }
}
