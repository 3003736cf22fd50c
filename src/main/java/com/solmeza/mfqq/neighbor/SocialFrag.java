/*
 * Builds a social screen whose title bar holds a one-row tab grid, one tab per entry in the stored
 * module JSON, and swaps the chosen tab's fragment into R.id.content. initEvent reads the "sns"
 * entries, turns each "controller" name into a class, shows the first tab and calls initHX to
 * register a chat connection listener. While resumed, the fragment listens for chat message and
 * conversation events and shows the left badge. On certain disconnect codes it logs out and shows
 * one of two dialogs that lead back to the main entry. The event listener is paired across
 * onResume and onStop, and the connection listener across initEvent and onDestroy.
 */
package com.solmeza.mfqq.neighbor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.SingleChooseAdapter;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.solmeza.mfqq.CommunityApplication;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.hx.DemoHXSDKHelper;
import com.solmeza.mfqq.hx.HXSDKHelper;
import com.solmeza.mfqq.hx.db.UserDao;
import com.solmeza.mfqq.hx.domain.User;
import com.solmeza.mfqq.neighbor.friends.AddFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialFrag extends UltimateFragment implements EMEventListener, AdapterView.OnItemClickListener {

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        getFlexibleBar().getLeftTextView().setVisibility(View.GONE);
        setFlexRightText(getString(R.string.text_ic_add));
        setOnFlexibleClickListener();
        List<Map<String, Object>> data = new ArrayList<>();
        String module = getPreference("module_info", new String[]{"s_module"}).get("s_module").toString();
        // Pulls the "sns" array out of the stored module JSON and turns each element into a map;
        // the loop below reads each map's "controller" and "name" keys.
        List<Map<String, Object>> snsList = JsonFormat.formatAllArray(JsonFormat.formatJsonForLevel(module, new String[][]{{"sns", "content"}}, new String[][]{{"sns"}}).get("sns"));
        String classRoot = getClass().getPackage().getName();
        for (Map<String, Object> map : snsList) {
            Map<String, Object> item = new HashMap<>();
            try {
                // Each "controller" value is a class name relative to this package. For example,
                // "StrategyFrag" resolves to com.solmeza.mfqq.neighbor.StrategyFrag.
                Class<?> controller = Class.forName(String.format("%s.%s", classRoot, map.get("controller")));
                item.put("class", controller);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // An entry whose class cannot be found is logged and dropped, so it gets no tab.
                continue;
            }
            // The entry named "好友" is left out of the tabs even when its class resolved.
            if (!map.get("name").equals("好友")) {
                item.put("name", map.get("name"));
                item.put("notify", false);
                data.add(item);
            }
        }
        Log.d("spf", data.toString());
        GridView gv = new GridView(getActivity());
        // One column per tab keeps all tabs in a single row.
        gv.setNumColumns(data.size());
        // Each tab is given 207.5 units before compatibleSize scales it. For example, 3 tabs give
        // 622.5, which the cast truncates to 622.
        gv.setLayoutParams(new RelativeLayout.LayoutParams(Compatible.compatibleSize((int) (207.5 * data.size())), RelativeLayout.LayoutParams.WRAP_CONTENT));
        gv.setHorizontalSpacing(0);
        gv.setAdapter(new MenuSingleChooseAdapter(getActivity(), data, R.layout.lay_simple_compat_textview));
        gv.setOnItemClickListener(this);
        gv.setGravity(Gravity.CENTER);
        // The grid replaces the plain title text in the flexible bar.
        setCustomFlexTitle(gv);
        initHX();
        // The first tab's fragment is shown at start; with no tabs, the content area is left
        // empty.
        if (!UltimateUtils.isCollectionEmpty(data)) {
            replaceChildFragment((Class<? extends android.support.v4.app.Fragment>) data.get(0).get("class"), R.id.content, true);
        }
    }

    /**
     * Keeps the connection listener in mConnectionListener so onDestroy can remove it. It also
     * saves a "new friends" placeholder user through UserDao and hands the application a contact
     * map that holds only that entry.
     */
    private void initHX() {
        // 添加连接监听
        EMChatManager.getInstance().addConnectionListener(mConnectionListener = new MyConnectionListener());
        // 联系人列表中加入"新的朋友"条目
        Map<String, User> userMap = new HashMap<>();
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        newFriends.setNick(getString(R.string.text_new_friends));
        userMap.put("item_new_friends", newFriends);
        new UserDao(getActivity()).saveContact(newFriends);
        CommunityApplication.getInstance().setContactList(userMap);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuSingleChooseAdapter adapter = ((MenuSingleChooseAdapter) parent.getAdapter());
        // Marks the tapped position as chosen so convert draws it highlighted, then swaps in that
        // tab's fragment class.
        adapter.chooseItem(position);
        Log.d("test", "test");
        replaceChildFragment((Class<? extends android.support.v4.app.Fragment>) ((Map<String, Object>) adapter.getItem(position)).get("class"), R.id.content, true);
    }

    /**
     * Draws each tab name at height 116 and text size 60; the chosen tab is coloured #53ccde and
     * the others black.
     */
    private class MenuSingleChooseAdapter extends SingleChooseAdapter {
        public MenuSingleChooseAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object data, Holder holder, int position, boolean isChoose) {
            Compatible.compatHeight(holder.getContentView(), 116);
            holder.setText(holder.getContentView(), ((Map<String, Object>) data).get("name"));
            if (isChoose) {
                holder.setTextColor(holder.getContentView(), Color.parseColor("#53ccde"));
                holder.setTextSize(holder.getContentView(), 60.0f);
            } else {
                holder.setTextColor(holder.getContentView(), Color.parseColor("#000000"));
                holder.setTextSize(holder.getContentView(), 60.0f);
            }
        }
    }

    @Override
    public void onRightClickListener() {
        // 点击跳转到添加好友fragment
        startActivity(SocialActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", AddFrag.class}, false);
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // The new-message and offline cases have no break, so they fall through to
        // EventConversationListChanged and also reach refreshUI; any other event is ignored.
        switch (event.getEvent()) {
            case EventNewMessage: { // 普通消息
                EMMessage message = (EMMessage) event.getData();
                // 提示新消息
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
            }
            case EventOfflineMessage: {

            }
            case EventConversationListChanged: {
                refreshUI();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts the badge change to the UI thread, because views may only be touched there.
     */
    private void refreshUI() {
        runOnUiThread(new Runnable() {
            public void run() {
                // 刷新bottom bar消息未读数
                setFlexLeftBadgeVisible(true);
            }
        });
    }

    //连接监听listener
    private EMConnectionListener mConnectionListener;

    /**
     * Logs connects. On a disconnect it switches to the UI thread and shows a dialog only for
     * error codes -1023 and -1014; other codes are just logged.
     */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            UltimateLogger.d("[onConnected]");
        }

        @Override
        public void onDisconnected(final int error) {
            UltimateLogger.d("[onDisconnected]" + error);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (error == -1023) {

                        // 显示帐号已经被移除
                        showAccountRemovedDialog();
                    } else if (error == -1014) {

                        // 显示帐号在其他设备登陆dialog
                        showConflictDialog();
                    }
                }
            });
        }
    }

    // 账号在别处登录
    public static boolean isConflict = false;
    // 账号被移除
    public static boolean isCurrentAccountRemoved = false;

    /**
     * Logs out first, sets the static flag, then shows dialog 1, which onCreateDialog builds.
     */
    private void showConflictDialog() {
        UltimateLogger.d("异地登录");
        CommunityApplication.getInstance().logout(null);
        isConflict = true;
        showDialog(1);
    }

    /**
     * Same order as showConflictDialog, but sets the removed flag and shows dialog 2.
     */
    private void showAccountRemovedDialog() {
        UltimateLogger.d("账号移除");
        CommunityApplication.getInstance().logout(null);
        isCurrentAccountRemoved = true;
        showDialog(2);
    }

    /**
     * Id 1 is the conflict dialog and id 2 the account-removed dialog; any other id is passed to
     * the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        Dialog dialog;
        switch (id) {
            case 1 :
                // Both the button and any dismissal lead to startMainEntryAct, so closing the
                // dialog without the button also goes back to the entry screen.
                dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_logoff_notification)).setMessage(getString(R.string.text_connect_conflict)).setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                    public void onIOSClick(View v, Object tag, int flag) {
                        startMainEntryAct();
                    }
                }).addOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        startMainEntryAct();
                    }
                });
                break;

            case 2 :
                // Only the button leads to startMainEntryAct here; no dismiss listener is added.
                dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_remove_the_notification)).setMessage(getString(R.string.text_em_user_remove)).setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                    public void onIOSClick(View v, Object tag, int flag) {
                        startMainEntryAct();
                    }
                });
                break;
            default :
                dialog = super.onCreateDialog(id, args, tag);
                break;
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        // The activity is pushed to the SDK helper while in the foreground and popped again in
        // onStop.
        sdkHelper.pushActivity(getActivity());
        // register the event listener when enter the foreground
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventConversationListChanged});
    }

    @Override
    public void onStop() {
        // Unregistering here means no chat events or badge updates arrive while the fragment is
        // stopped.
        EMChatManager.getInstance().unregisterEventListener(this);
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        sdkHelper.popActivity(getActivity());

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers the case where initHX never ran, so no listener was added.
        if (mConnectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(mConnectionListener);
        }
    }
}
