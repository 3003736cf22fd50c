/*
 * Shows and edits the user's profile. initEvent registers one click handler for all rows and loads
 * the profile, and onConnComplete fills the nickname, birthday, sex, signature and portrait. It
 * also caches the nickname and photo in the "user_info" preference. Sex, birthday and portrait
 * changes go to the same editData endpoint with sess_id plus the changed field. Nickname and
 * signature are edited in child fragments started for a result, and their return reloads the
 * profile. The address field carries the image path from the picker or camera into
 * onActivityResult for upload.
 */
package com.solmeza.mfqq.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.address.MyAddressFrag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 描述：个人资料
 */

public class MyDataFrag extends UltimateNetFrag implements View.OnClickListener {
    public static final int REQUEST_CODE = 34;
    /**
     * Created lazily on the first birthday tap, reused on later taps, and dismissed in onDestroy.
     */
    private TimePopupWindow pwTime;
    private ImageView ivPortrait;
    /**
     * Path of the portrait image to upload. For the camera it is set before the camera starts, and
     * for the album it is set from the returned result.
     */
    private String address;
    /**
     * Latest signature from the server, handed to SignatureFrag so that screen starts with the
     * current text.
     */
    private String signature;

    @Override
    public void initEvent(Bundle savedInstanceState) {

        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_my_data);
        mCompatible.compatSize(R.id.rl_portrait_group, 250);
        mCompatible.compatSize(R.id.iv_choose_image, 100);
        mCompatible.compatHeight(new int[]{R.id.lin_nickname, R.id.lin_sex, R.id.lin_birthday,
                R.id.lin_shipping_address, R.id.lin_login_password,R.id.lin_qr_code}, 170);
        // All listed views share this fragment as their listener, so onClick tells them apart by
        // view id.
        setOnClick(this, R.id.iv_portrait, R.id.lin_personalized_signature, R.id.lin_nickname,
                R.id.lin_sex, R.id.lin_birthday, R.id.lin_shipping_address, R.id.lin_login_password, R.id.iv_choose_image, R.id.tv_exit,R.id.lin_qr_code);

        getUserInfo();
    }


    private void getUserInfo() {
        // Passes 0 as the request id, the same editData endpoint that the edits post to.
        openUrl(Cons.URL.BASE + "/user/myinfo/editData", 0,
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }


    @Override
    public int setContentView() {
        return R.layout.lay_my_data;
    }

    @Override
    public void initView() {
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);

    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, "photo", "nickname", "sex", "birthday", "signature");
        // Calling toString directly means a reply without a signature key throws here before any
        // view is filled.
        signature = map.get("signature").toString();
        UltimateImageLoaderHelper.loadImage(map.get("photo"), ivPortrait,
                UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);
        // birthday is Unix seconds; an empty value is replaced by "0", so the epoch date is shown
        // instead of a parse failure.
        setText(new int[]{R.id.tv_nickname, R.id.tv_birthday},
                new Object[]{map.get("nickname"), DateFormat.formatUnixDate(Long.valueOf(
                        isEmpty(map.get("birthday")) ? "0" : map.get("birthday").toString()),
                        "yyyy-MM-dd")
                });

        // Caches the nickname and photo in the same "user_info" preference that MyQRCodeFrag reads
        // s_account from.
        editPreference("user_info", new String[]{"s_nickname", "s_photo"}, new Object[]{map.get("nickname"), map.get("photo")});

        // Sex codes are compared as strings: "0" is secret, "2" is woman, and anything else shows
        // as man. These match the positions ChooseSexListener sends (0 secret, 1 man, 2 woman).
        if (map.get("sex").equals("0")) {
            setText(R.id.tv_sex, getString(R.string.text_secret));
        } else if (map.get("sex").equals("2")) {
            setText(R.id.tv_sex, getString(R.string.text_woman));
        } else {
            setText(R.id.tv_sex, getString(R.string.text_man));
        }
        setText(R.id.tv_signature, map.get("signature"));
    }

    @Override
    public boolean isShowProgress(int flag) {
        return true;
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // On a failed request the literal source "error" is given to the image loader in place of
        // a photo URL.
        UltimateImageLoaderHelper.loadImage("error", ivPortrait,
                UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    public void onLeftClickListener() {
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key event, not only back, sets RESULT_OK and is reported as handled.
        setActivityResult(Activity.RESULT_OK, null);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, including cancelled camera or album picks.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoAlbumActivity.REQUEST_CODE:
                    // The album returns its picks under "pickImage", and only the first path is
                    // used, since single selection was requested with b_isSingle.
                    List<String> list = data.getStringArrayListExtra("pickImage");
                    address = list.get(0);
                    Log.d("PhotoAlbumActivity", address);
                    // falls through: the picked image is uploaded like a taken picture
                case UltimateService.TAKE_PICTURE:
                    // For the camera case address already holds the path chosen in
                    // ChoosePicListener before the camera started.
                    UltimateImageLoaderHelper.loadImage(address, ivPortrait,
                            UltimateImageLoaderHelper.LoadType.STORAGE);

                    // Uploads the image as the multipart field "file" along with sess_id, after
                    // showing it locally from storage.
                    openUrl(Cons.URL.BASE + "/user/myinfo/editData",
                            new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}),
                            new RequestFileParams(new String[]{"file"}, new RequestFileParams.FileParams[]{new RequestFileParams.FileParams(address, 200)}),false);
                    Log.d("UltimateService", address);
                    break;
                // Returning from either nickname or signature editing reloads the whole profile
                // from the server.
                case ModifyNickname.REQUEST_CODE:
                case SignatureFrag.REQUEST_CODE:
                    getUserInfo();
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_qr_code:
                replaceFragment(new MyQRCodeFrag(), true);

                break;
            case R.id.iv_portrait:
            case R.id.iv_choose_image:
                UltimateService.showSimpleImageListDialog(getActivity(), new ChoosePicListener());
                break;
            case R.id.lin_nickname:
                startFragmentForResult(new ModifyNickname(), ModifyNickname.REQUEST_CODE);
                break;
            case R.id.lin_sex:
                // The item order sets the position later sent as sex: 0 secret, 1 man, 2 woman.
                List<IOSListDialog.IOSListItem> data = new ArrayList<>();
                data.add(new IOSListDialog.IOSListItem(getString(R.string.text_secret), 0));
                data.add(new IOSListDialog.IOSListItem(getString(R.string.text_man), 0));
                data.add(new IOSListDialog.IOSListItem(getString(R.string.text_woman), 0));
                UltimateService.showIOSListDialog(getActivity(), data, new ChooseSexListener());
                break;
            case R.id.lin_birthday:
                // The first tap builds and shows the picker, and later taps re-show the same
                // window at the bottom, starting from today's date.
                if (pwTime == null) {
                    pwTime = UltimateService.showTimePick(getRootView(), TimePopupWindow.Type.YEAR_MONTH_DAY, new OnTimeSelect());
                } else {
                    pwTime.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0, new Date());
                }
                break;
            case R.id.lin_personalized_signature:
                // Passes the cached signature as "s_signature" so the editor opens with the
                // current text.
                startFragmentForResult(new SignatureFrag().setArgument(new String[]{"s_signature"}, new Object[]{signature}), SignatureFrag.REQUEST_CODE);
                break;
            case R.id.lin_shipping_address:
                replaceFragment(new MyAddressFrag(), true);
                break;
            case R.id.lin_login_password:
                replaceFragment(new ModifyPasswordFrag(),true);
                break;
            case R.id.tv_exit:
                startMainEntryAct();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Closes the time picker only if it was ever created, since it is built on demand.
        if (pwTime != null)
            pwTime.dismiss();
        super.onDestroy();
    }


    private class ChoosePicListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            // Position 0 opens the camera and position 1 opens the album; other positions do
            // nothing.
            switch (position) {
                case 0:
                    UltimateService.takePictureOnFragment(MyDataFrag.this,
                            address = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    intent.putExtra("b_isSingle", true);
                    startActivityForResult(intent,
                            PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }

    private class ChooseSexListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            // Sends the tapped position as the sex code, e.g. tapping the third item sends "2".
            openUrl(Cons.URL.BASE + "/user/myinfo/editData", new RequestParams(new String[]{"sess_id", "sex"}, new String[]{getSessId(), position + ""}), false);
        }
    }

    private class OnTimeSelect implements TimePopupWindow.OnTimeSelectListener {

        @Override
        public void onTimeSelect(Date date, Object tag, int position) {
            // A date at or after the current instant counts as not yet born and only shows a
            // toast, with no request sent.
            if (date.getTime() >= System.currentTimeMillis()) {
                sendMessage(null, "好像还没出生!", null, MessageHandler.WHAT_TOAST);
            } else {
                String time = DateFormat.formatDate(date.getTime(), "yyyy-MM-dd");
                setText(R.id.tv_birthday, time);
                // Milliseconds are divided by 1000 to give Unix seconds, e.g. 946684800000 is sent
                // as "946684800", while the label already shows the yyyy-MM-dd text.
                openUrl(Cons.URL.BASE + "/user/myinfo/editData",
                        new RequestParams(new String[]{"sess_id", "birthday"},
                                new String[]{getSessId(), date.getTime() / 1000 + ""}), false);
            }
        }
    }

}
