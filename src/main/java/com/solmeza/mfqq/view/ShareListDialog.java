/*
 * Shows a four-row list dialog (QQ, QQ空间, 微信, 微信朋友圈) and shares the constructor's title, text,
 * link and image to the platform of the tapped row through ShareSDK. onIOSItemClick maps the row
 * position to one of four shareTo methods. Each one starts from build's defaults, overwrites them
 * with the constructor values, adds platform-specific fields and passes the result to share. share
 * registers this dialog as the platform listener, so the outcome comes back to onComplete, onError
 * or onCancel.
 */
package com.solmeza.mfqq.view;

import android.content.Context;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.mfqq.R;

import java.util.HashMap;

/**
 * 分享对话框
 *
 */
public class ShareListDialog extends IOSListDialog implements IOSListDialog.OnIOSItemClickListener, PlatformActionListener {

    private final String mText;
    private final String mTitle;
    private String mImageUrl;
    private String mShareText;
    private String mShareUrl;

    public ShareListDialog(Context context, String title, String text, String url, String imagePath) {
        super(context);
        // The SDK is initialised before any row can be tapped, so the ShareSDK.getPlatform calls
        // in the share methods always run after initialisation.
        ShareSDK.initSDK(getContext());
        builder();
        // Insertion order fixes the row positions 0–3 that the switch in onIOSItemClick relies on,
        // so reordering these lines also means reordering the cases.
        addListItem("QQ", 0);
        addListItem("QQ空间", 0);
        addListItem("微信", 0);
        addListItem("微信朋友圈", 0);
        setOnIOSItemClickListener(this);
        mTitle = title;
        mText = text;
        mShareUrl = url;
        mImageUrl = imagePath;
    }

    @Override
    public void onIOSItemClick(IOSListItem data, TextView item, int position, Object tag) {
        switch (position) {
            case 0:
                shareToQQ();
                break;
            case 1:
                shareToQZone();
                break;
            case 2:
                shareToWeChat();
                break;
            case 3:
                shareToWeChatMoment();
                break;
            default:
                break;
        }
    }

    /**
     * Fills shared defaults and returns the same object, so callers can cast it back to their
     * platform subtype. Every caller then sets title, text, title URL and image again, and those
     * later values replace these defaults.
     */
    private Platform.ShareParams build(Platform.ShareParams sp) {
        sp.setTitle(getResources().getString(R.string.app_name));
        sp.setText(mShareText);
        sp.setImageUrl("/public/images/logo.png".replace("/index.php", ""));
        sp.setTitleUrl(mShareUrl);
        return sp;
    }


    private void shareToQQ() {
        QQ.ShareParams sp = (QQ.ShareParams) build(new QQ.ShareParams());
        sp.setTitle(mTitle);
        sp.setTitleUrl(mShareUrl);
        sp.setText(mText);
        sp.setImageUrl(mImageUrl);
        share(ShareSDK.getPlatform(QQ.NAME), sp);
    }

    private void shareToQZone() {
        QZone.ShareParams sp = (QZone.ShareParams) build(new QZone.ShareParams());
        sp.setTitle(mTitle);
        sp.setTitleUrl(mShareUrl);
        sp.setText(mText);
        sp.setImageUrl(mImageUrl);
        // QZone also gets a site name and site URL, which reuse the title and the share link.
        sp.setSite(mTitle);
        sp.setSiteUrl(mShareUrl);
        share(ShareSDK.getPlatform(QZone.NAME), sp);
    }

    private void shareToWeChatMoment() {
        WechatMoments.ShareParams sp = (WechatMoments.ShareParams) build(new WechatMoments.ShareParams());
        // The share is sent as a web page, and setUrl supplies that page's address from the same
        // link used for the title URL.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(mTitle);
        sp.setTitleUrl(mShareUrl);
        sp.setText(mText);
        sp.setImageUrl(mImageUrl);
        sp.setUrl(mShareUrl);
        share(ShareSDK.getPlatform(WechatMoments.NAME), sp);
    }

    protected void shareToWeChat() {
        Wechat.ShareParams sp = (Wechat.ShareParams) build(new Wechat.ShareParams());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(mTitle);
        sp.setTitleUrl(mShareUrl);
        sp.setText(mText);
        sp.setImageUrl(mImageUrl);
        sp.setUrl(mShareUrl);
        share(ShareSDK.getPlatform(Wechat.NAME), sp);
    }

    private void share(Platform platform, Platform.ShareParams params) {
        // The listener is attached before share is called so that the result callbacks reach this
        // dialog.
        platform.setPlatformActionListener(this);
        platform.share(params);
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        // Success and failure are reported through MessageHandler's toast message rather than
        // directly, and a cancel only writes a log line.
        MessageHandler.sendMessage(
            MessageHandler.MessageInfo.getMessageInfo(null, "分享成功!", null),
            MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        MessageHandler.sendMessage(
            MessageHandler.MessageInfo.getMessageInfo(null, "分享失败!", null),
            MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        UltimateLogger.d("fjidjfd");
    }
}
