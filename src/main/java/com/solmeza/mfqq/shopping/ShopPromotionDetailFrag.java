package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.Map;

import org.json.JSONObject;

/**
 * 商家促销详情
 */

public class ShopPromotionDetailFrag extends UserAgreementFrag {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Map<String, Object> argument = getArgument("s_id", "s_title", "s_url");
        setOnFlexibleClickListener();
        setFlexTitle(argument.get("s_title").toString());
        StringBuilder url = new StringBuilder();
        url.append(argument.get("s_url"));
        url.append("?");
        url.append("id=");
        url.append(argument.get("s_id"));
        url.append("&");
        url.append("sess_id=");
        url.append(getSessId());
        // the full url carries the session id, so only its base is logged
        UltimateLogger.d(String.valueOf(argument.get("s_url")));
        webView.loadUrl(url.toString());
        webView.addJavascriptInterface(new MyJs(), "ultimateBill");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("goods://")) {

                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }

        });
    }

    /**
     * Parses a path such as "shop/1/88", which opens ShopCenterFrag with s_id 88; a second part
     * other than "1" opens TakeoutShopFrag instead. Any other first part needs five parts:
     * "x/12/34/1/56" opens GoodsDetailsFrag for shop 12 and goods 34, while a fourth part other
     * than "1" opens TakeoutShopFrag for shop 12 with a one-item goods list {goods_id 34,
     * shop_cat_id 56, goods_number 1}. Empty input and other part counts do nothing.
     */
    private void advertisingJump(String json) {
        if(!TextUtils.isEmpty(json)){
            String[] split = json.split("/");
            if(split[0].equals("shop")){
                if(split.length==3){
                    if(split[1].equals("1")){
                        replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{split[2]}),true);
                    }else{
                        replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{split[2]}),true);
                    }
                }
            }else{
                if(split.length==5){
                    if(split[3].equals("1")){
                        replaceFragment(new GoodsDetailsFrag().setArgument(new String[]{"s_shop_id","s_goods_id"},new Object[]{split[1],split[2]}),true);
                    }else{
                        JSONObject object = JsonFormat.getJson(new String[]{"goods_id", "shop_cat_id","goods_number"}, new Object[]{split[2],split[4],1});
                        replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id","s_goods_list"},new Object[]{split[1],JsonFormat.getJsonArray(object).toString()}),true);
                    }
                }
            }

        }
    }



    /**
     * Object exposed to page scripts; showToast shows no toast and only passes its text on to
     * advertisingJump.
     */
    public class MyJs {
        @JavascriptInterface
        public void showToast(final String text) {
            // The bridge calls in on its own thread; the jump replaces fragments on the main one.
            maskRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    advertisingJump(text);
                }
            });

        }
    }
}
