/*
 * Runs a camera barcode scanner and routes each decoded code by the public scan_type field. With
 * type 1 the text is returned to the caller, with type 2 a shop link is parsed and the matching
 * shop screen opens, and any other value opens the add-friend screen. CaptureManager must follow
 * the fragment lifecycle, so it is created in initEvent and fed every resume, pause, destroy and
 * save-state call. Each decode pauses capture, and scanning restarts either when a non-shop code
 * is ignored or when a started screen returns through onActivityResult.
 */
package com.solmeza.mfqq.neighbor.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.shopping.GoodsDetailsFrag;
import com.solmeza.mfqq.shopping.HotelDetailFrag;
import com.solmeza.mfqq.shopping.ShopActivity;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.List;
import java.util.Map;

public class ScanFrag extends UltimateFragment {

    private CaptureManager capture;
    private CompoundBarcodeView mCompoundScanView;
    public int scan_type;
    private static final String TAG = "ScanFrag";
    @Override
    public View setCustomContentView() {
        // The scanner view is built here and kept in a field, so initEvent can hand it to
        // CaptureManager.
        return mCompoundScanView = new CompoundBarcodeView(getActivity());
    }

    @Override
    public int setContentView() {
        // Returns 0 rather than a layout id; this fragment's content is the view built in
        // setCustomContentView.
        return 0;
    }

    @Override
    public void initView() {
        setFlexTitle(R.string.text_qr_code);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Requires the view from setCustomContentView to already exist; the activity's intent and
        // any saved state configure the capture.
        capture = new CaptureManager(getActivity(), mCompoundScanView);
        capture.initializeFromIntent(getActivity().getIntent(), savedInstanceState);
        mCompoundScanView.decodeContinuous(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; the default handling runs only when it does not
        // consume it.
        return mCompoundScanView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Stops further decodes while the result is handled; without this the continuous
            // decoder would fire again for the same code.
            capture.onPause();
            if(scan_type == 1) {
                Intent intent = new Intent();
                // String.valueOf gives the decoded text of the result, which the caller receives
                // as the "qr_code" extra before this fragment pops itself.
                intent.putExtra("qr_code", String.valueOf(result));
                setResult(Activity.RESULT_OK,intent);
                popBackStack();
            } else if(scan_type == 2){
                String result_1 = String.valueOf(result);
                // Keeps the text from "shop_id=" onward. A code without "shop_id=" is ignored and
                // scanning resumes.
                int shopIdStart = result_1.indexOf("shop_id=");
                if (shopIdStart < 0) {
                    capture.onResume();
                    return;
                }
                result_1 = result_1.substring(shopIdStart);
                advertisingJump(result_1);
            }else {
                // Passes the BarcodeResult object itself as "s_mobile" under request code 0x00;
                // scanning resumes when that screen returns.
                startFragmentForResult(new ChatAddNewFriendFrag().setArgument(new String[]{"s_mobile"}, new Object[]{result}), 0x00);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Restarts decoding after any screen started from a scan returns, whatever its result.
        capture.onResume();
    }
    private void advertisingJump(String result){
        Log.d(TAG, result);
        String content = "";
        if(!TextUtils.isEmpty(result)) {
            // Rewrites a query string into brace form for the JSON parser, for example
            // "shop_id=5&goods_id=9&show_type=1" becomes "{shop_id=5,goods_id=9,show_type=1}"; the
            // last part is appended without a trailing comma.
            String[] arr = result.split("&");
            for (int i = 0; i < arr.length - 1; i++) {
                content += arr[i] + ",";
            }
            Map<String, Object> map = JsonFormat.formatJson("{" + content + arr[arr.length - 1] + "}", new String[]{"shop_id", "goods_id", "show_type"});
            // show_type "1" opens goods details with both ids, "4" opens the hotel detail screen,
            // and any other value opens the takeout shop; all start ShopActivity under request
            // code 0x32.
            switch (map.get("show_type").toString()){
                case "1":
                    startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_goods_id", "s_shop_id"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailsFrag.class, map.get("goods_id"), map.get("shop_id")}, 0x32);
                    break;
                case "4":
                    startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id"}, new Object[]{"key_ultimate_frag_jump", HotelDetailFrag.class, map.get("goods_id")}, 0x32);
                    break;
                default:
                    startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id"}, new Object[]{"key_ultimate_frag_jump", TakeoutShopFrag.class, map.get("goods_id").toString()}, 0x32);
                    break;
            }
        }
    }
}
