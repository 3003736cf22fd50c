/*
 * Runs the last registration step: the user picks a portrait from the camera or the photo album
 * and types a nickname, and one button submits both. The choose-image click opens a two-item list
 * dialog. Camera and album results come back through onActivityResult, which stores the image path
 * in address and tags ivPortrait as chosen. uploadData checks both inputs, shows a progress dialog
 * and posts the nickname and the image file with the session id. In onConnComplete, the upload
 * reply saves the nickname and photo to preferences and requests the module list as request 1,
 * whose reply is stored and may open MainActivity.
 */
package com.solmeza.mfqq.loginRegister;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.dialog.IOSProgressDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.main.MainActivity;

import java.util.Map;

/**
 * 类描述: 用户注册的第三步, 上传头像 填写昵称
 */
public class RegisterThirdFrag extends UltimateNetFrag implements View.OnClickListener, IOSListDialog.OnIOSItemClickListener {
    /**
     * Its tag is the only record that a portrait was picked: it is null until onActivityResult
     * sets it, and improvedInfo refuses to submit while it stays null.
     */
    private ImageView ivPortrait;
    private EditText etNickName;

    /**
     * Local path of the chosen image, sent as the upload's file part; it is set only in
     * onActivityResult.
     */
    private String address;
    /**
     * Target path picked when the camera option is tapped, kept so onActivityResult can show and
     * upload that file after the camera returns.
     */
    private String cameraPath;

    /**
     * Created on the first submit and reused after that; it is dismissed only when the module
     * reply (which 1) arrives.
     */
    IOSProgressDialog iosProgressDialog;

    @Override
    public void initView() {
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        etNickName = (EditText) findViewById(R.id.et_nickname);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_fillInfo);      //填写信息
        setOnFlexibleClickListener();
        // Both clicks go to onClick below, which tells them apart by view id.
        setOnClick(this, new int[]{R.id.iv_choose_image, R.id.btn_homePager});

        compatTextSize(new TextView[]{etNickName});
        mCompatible.compatSize(R.id.rl_portrait_group, 316);
        Log.i("response", "ok123");



    }

    @Override
    public int setContentView() {
        return R.layout.lay_register_third;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // which 1 is the module request made from the default branch; every other value is handled
        // as the upload reply.
        switch (which) {
            case 1:
                Log.i("response", "ok2");
                // The raw reply string is stored unparsed under module_info/s_module, where
                // MainActivity later reads and parses it.
                editPreference("module_info", new String[] {"s_module"}, new Object[] {result});
                if(iosProgressDialog != null)
                    iosProgressDialog.dismiss();
                
                //module 内容长度大于10时进入首页
                String module = getPreference("module_info", new String[] {"s_module"}).get("s_module").toString();
                // Only the stored string's length is checked. An 11-character reply opens
                // MainActivity, while a reply of 10 characters or fewer closes the dialog and
                // leaves the user on this screen.
                if(module.length()>10){
                    startActivity(MainActivity.class, null, null, true);
                }
                break;
            default:
                 Log.i("response", "ok1");
                 // Only nickname and user_photo are taken from the upload reply and copied into
                 // the user_info preferences.
                 Map<String, Object> userInfo = JsonFormat.formatJson(result, new String[]{"nickname", "user_photo"});
                 editPreference("user_info", new String[] {"s_nickname", "s_photo"},
                         new Object[] {userInfo.get("nickname"), userInfo.get("user_photo")});


                              // Chains the second request, tagged which 1, so its reply lands in
                              // case 1 above.
                              openUrl(Cons.URL.BASE + "/user/module/index", new RequestParams(new String[]{"sess_id"},new String[] {getSessId()}) , 1);

               break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_choose_image:
                showDialog(1, null, null);
                break;
            case R.id.btn_homePager:
                uploadData();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // The id, args and tag are ignored, so every dialog id builds the same list. Items are
        // added camera first, then album, and this order must match the positions 0 and 1 that
        // onIOSItemClick switches on.
        return new IOSListDialog(getActivity())
                .addListItem(getString(R.string.text_take_photo), 0)
                .addListItem(getString(R.string.text_choose_photo), 0)
                .setOnIOSItemClickListener(this);
    }

    private void uploadData() {
        // Nothing is sent unless improvedInfo passes; on failure it has already shown a toast.
        if (improvedInfo()) {
            if(iosProgressDialog == null)
                iosProgressDialog = new IOSProgressDialog(getActivity());
            iosProgressDialog.show();

            Log.i("response", "ok0"+etNickName.getText().toString()+"---"+address);
                                // The nickname is trimmed before sending. address is the path set
                                // by onActivityResult, which the portrait-tag check guarantees has
                                // run.
                                openUrl(Cons.URL.BASE + "/user/Userinfo/enterInfor", new RequestParams(
                                        new String[]{"sess_id", "nickname"},
                                        new String[]{getSessId(), etNickName.getText().toString().trim()}
                ), new RequestFileParams(new String[]{"file"}, new RequestFileParams.FileParams(address,200)));

        }
    }

    private boolean improvedInfo() {
        // Checks run in order and stop at the first failure, so an empty nickname is reported even
        // when no portrait is set either.
        if (isEmpty(etNickName.getText())) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(
                    null, getString(R.string.text_please_enter_nickname), null), MessageHandler.WHAT_TOAST);
            return false;
        } else if (ivPortrait.getTag() == null) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(
                    null, getString(R.string.text_please_add_a_portrait), null), MessageHandler.WHAT_TOAST);
            return false;
        }
        return true;
    }

    /**
     * For a camera shot, address takes the target file chosen before the camera opened, so
     * any OK result other than 563 shows that file. Only an OK result marks the portrait as
     * chosen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves address, the tag and the shown image as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoAlbumActivity.REQUEST_CODE:
                    // The album is opened single-select, so only the first entry of the returned
                    // list is used.
                    address = data.getStringArrayListExtra("pickImage").get(0);
                    break;
                default:
                    address = cameraPath;
                    break;
            }
            ivPortrait.setTag(1);
            UltimateImageLoaderHelper.loadImage(address, ivPortrait, UltimateImageLoaderHelper.LoadType.STORAGE);
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
        switch (position) {
            case 0:
                // The file name is the current time in milliseconds plus .png, so each shot gets a
                // fresh path. It is stored before the camera starts because onActivityResult needs
                // it again.
                cameraPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true);
                UltimateService.takePictureOnFragment(this, cameraPath);
                break;
            case 1:
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                // b_isSingle asks the album for one image; onActivityResult reads the pickImage
                // list under this request code.
                intent.putExtra("b_isSingle", true);
                startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                break;
        }
    }
}
