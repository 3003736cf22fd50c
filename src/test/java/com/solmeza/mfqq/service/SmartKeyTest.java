/*
 * Drives the smart key screens of the service tab and checks what each screen shows, toasts and
 * sends. Every test starts with keyRow, either directly or through addMembers. keyRow opens the
 * key list, stores its activity and fragment in the fields, and returns the row of the one key.
 * From there the tests reach the share, share record and family member screens. Sent data is
 * checked by searching the recorded request line for JSON fields, and serve shapes a reply before
 * the screens load.
 */
package com.solmeza.mfqq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bellebex.ultimatefram.view.IOSSwitchView;
import com.solmeza.mfqq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Smart key (Miaodou Bluetooth lock): the stand-in device never finds a lock in reach. */
public class SmartKeyTest extends ServiceTestBase {

    /**
     * Both fields are set by keyRow and are null until it runs, so no test may read them before
     * calling it.
     */
    private SmartKeyFrag2 keys;
    private Activity a;

    /**
     * Waits until the key row and its expiry text are on screen, so callers get a row whose data
     * has already loaded.
     */
    private View keyRow() throws Exception {
        a = openEntry("智能钥匙");
        keys = awaitScreen(a, SmartKeyFrag2.class);
        View row = awaitRow(find(keys.getView(), RecyclerView.class), "1幢1单元门");
        assertNotNull(findText(row, "有效期至：2030年01月01日"));
        return row;
    }

    @Test
    public void openDoorNeedsBluetoothAndReportsNoLockInReach() throws Exception {
        View row = keyRow();
        // With Bluetooth off, a tap is refused with a toast and no search starts. After Bluetooth
        // is turned on, the next tap searches and finds no lock. The failure dialog then names the
        // door and a toast reports that no device is nearby. The 100 ms idle lets the dialog post
        // before the latest dialog is read.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(row);
        assertEquals("请先开启蓝牙！", toast());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(row);
        idle(Duration.ofMillis(100));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1幢1单元门开启失败"));
        assertEquals("附近没有可用设备", toast());
    }

    @Test
    public void applyForKeyChecksFormAndSendsCommunity() throws Exception {
        keyRow();
        clickRight(keys);
        ApplyForKey form = awaitScreen(a, ApplyForKey.class);
        View v = form.getView();
        // Submitting before a community is chosen only toasts, so the empty form is checked first.
        click(v.findViewById(R.id.tv_submit));
        assertEquals("请选择小区", toast());
        // The tap is repeated inside await because the community choices arrive from a request.
        // The loop ends once the dialog lists the community.
        await(() -> {
            click(v.findViewById(R.id.tv_community));
            return dialogShows("人民路小区");
        });
        pick("人民路小区");
        type(v, R.id.et_name, "王五");
        type(v, R.id.et_room, "1-101");
        // The five-digit phone fails the phone check. The eleven-digit number then passes, and the
        // picked community goes out as departid 1001 with room and mobile. After the success toast
        // the app returns to the key list.
        type(v, R.id.et_phone_num, "12345");
        click(v.findViewById(R.id.tv_submit));
        assertEquals("请输入正确的手机号", toast());
        type(v, R.id.et_phone_num, "13800000006");
        click(v.findViewById(R.id.tv_submit));
        String line = awaitRequest("/service/lock/apply");
        assertTrue(line, line.contains("\"departid\":\"1001\"") && line.contains("\"room\":\"1-101\"") && line.contains("\"mobile\":\"13800000006\""));
        awaitToast("申请已提交，请等待审核");
        awaitScreen(a, SmartKeyFrag2.class);
    }

    @Test
    public void shareKeySendsExpiryAndNote() throws Exception {
        View row = keyRow();
        click(row.findViewById(R.id.lin_sharekey));
        ShareKeyFragAll menu = awaitScreen(a, ShareKeyFragAll.class);
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.lin_family_member).getVisibility());
        click(menu.getView().findViewById(R.id.lin_share_current_key));
        ShareKeyFrag share = awaitScreen(a, ShareKeyFrag.class);
        View v = share.getView();
        pickTimeNextYear(v.findViewById(R.id.tv_date));
        String shown = String.valueOf(((android.widget.TextView) v.findViewById(R.id.tv_date)).getText());
        // pickTimeNextYear sets a date one year ahead, so the shown text must begin with next
        // year.
        assertTrue(shown, shown.startsWith(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1)));
        type(v, R.id.tv_note, "给保姆");
        click(v.findViewById(R.id.btn_share));
        String line = awaitRequest("/service/lock/creareMKey");
        // The expiry is sent with slashes and added seconds, so a shown YYYY-MM-DD hh:mm must
        // arrive as YYYY/MM/DD hh:mm:00.
        assertTrue(line, line.contains("\"pid\":\"1\"") && line.contains("\"ksid\":\"1\"") && line.contains("\"note\":\"给保姆\"")
                && line.contains("\"expiretime\":\"" + shown.replace('-', '/') + ":00\""));
    }

    @Test
    public void shareRecordSwitchInvalidatesShare() throws Exception {
        keyRow();
        click(keys.getView().findViewById(R.id.headview));
        MyKeyShare records = awaitScreen(a, MyKeyShare.class);
        View row = awaitRow(find(records.getView(), RecyclerView.class), "1幢1单元门");
        assertNotNull(findText(row, "生效中"));
        assertNotNull(findText(row, "备注:家人使用"));
        IOSSwitchView sw = row.findViewById(R.id.switch_key);
        // A down and an up at the same point 50 ms apart act as a tap on the active record's
        // switch. After the 500 ms idle, the share with id 1 must be invalidated.
        long t = SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(Duration.ofMillis(500));
        assertTrue(awaitRequest("/service/lock/invalid_share_lock").contains("\"id\":\"1\""));
    }

    @Test
    public void shareRecordOfAnotherStatusShowsInvalid() throws Exception {
        // The my_share reply is served with status 1 in place of 0. A record in that state shows
        // as expired with its switch off.
        serve("/service/lock/my_share", "\"status\":\"0\"", "\"status\":\"1\"");
        keyRow();
        click(keys.getView().findViewById(R.id.headview));
        MyKeyShare records = awaitScreen(a, MyKeyShare.class);
        View row = awaitRow(find(records.getView(), RecyclerView.class), "1幢1单元门");
        assertNotNull(findText(row, "已失效"));
        assertFalse(((IOSSwitchView) row.findViewById(R.id.switch_key)).isOn());
    }

    /** Opens the add-member screen from the family member list. */
    private AddFamilyMemberFrag addMembers() throws Exception {
        View row = keyRow();
        click(row.findViewById(R.id.lin_sharekey));
        ShareKeyFragAll menu = awaitScreen(a, ShareKeyFragAll.class);
        click(menu.getView().findViewById(R.id.lin_family_member));
        CurrentFamilyMemberFrag current = awaitScreen(a, CurrentFamilyMemberFrag.class);
        assertNotNull(findText(awaitRow(find(current.getView(), RecyclerView.class), "张小明"), "成员电话:13800000003"));
        clickRight(current);
        return awaitScreen(a, AddFamilyMemberFrag.class);
    }

    /** Scrolls the member list to the row at the position and returns its view. */
    private View memberRow(RecyclerView lv, int position) {
        lv.scrollToPosition(position);
        // scrollToPosition only asks for a layout, so the holder is awaited. A row has no holder
        // until it is in view.
        await(() -> lv.findViewHolderForAdapterPosition(position) != null);
        return lv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Adds a member row with the add button and fills in its name and phone. */
    private void addMember(AddFamilyMemberFrag add, int position, String name, String phone) {
        // Each tap on tv_add appends one row, so callers pass positions 0, 1, 2 in the order the
        // rows are added.
        click(add.getView().findViewById(R.id.tv_add));
        View row = memberRow(add.getView().findViewById(R.id.lv), position);
        type(row, R.id.et_name, name);
        type(row, R.id.et_phone, phone);
    }

    @Test
    public void familyMembersScrolledOutOfViewAreSavedToo() throws Exception {
        AddFamilyMemberFrag add = addMembers();
        RecyclerView lv = add.getView().findViewById(R.id.lv);
        for (int j = 0; j < 12; j++) {
            addMember(add, j, "成员" + j, "138000000" + (10 + j));
        }
        // Fewer child views than members means some rows are off screen or recycled. The save must
        // therefore collect every member, phones 13800000010 through 13800000021, and not only the
        // visible rows.
        assertTrue(lv.getChildCount() < 12);
        clickRight(add);
        String line = awaitRequest("/service/lock/copy_my_lock");
        for (int j = 0; j < 12; j++) {
            assertTrue(line, line.contains("成员" + j) && line.contains("138000000" + (10 + j)));
        }
    }

    @Test
    public void deletingFamilyMembersInTurnRemovesTheRowsTapped() throws Exception {
        AddFamilyMemberFrag add = addMembers();
        RecyclerView lv = add.getView().findViewById(R.id.lv);
        String[] names = {"张甲", "张乙", "张丙"};
        for (int j = 0; j < names.length; j++) {
            addMember(add, j, names[j], "1380000001" + j);
        }
        // Positions shift after a delete. Removing row 0 (甲) leaves 乙 and 丙, so row 1 is then 丙,
        // and only 乙 should be saved. Each idle lets the removal settle before the next row is
        // looked up.
        click(memberRow(lv, 0).findViewById(R.id.iv_delete));
        idle(Duration.ofMillis(500));
        click(memberRow(lv, 1).findViewById(R.id.iv_delete));
        idle(Duration.ofMillis(500));
        clickRight(add);
        String line = awaitRequest("/service/lock/copy_my_lock");
        assertTrue(line, line.contains("张乙") && !line.contains("张甲") && !line.contains("张丙"));
    }

    @Test
    public void familyMembersListAndAddWithPhoneCheck() throws Exception {
        AddFamilyMemberFrag add = addMembers();
        // Saving with no rows only toasts. After one row is added, a seven-digit phone is refused
        // and an eleven-digit one is saved with id 1.
        clickRight(add);
        assertEquals("请先填写家庭成员信息", toast());
        click(add.getView().findViewById(R.id.tv_add));
        RecyclerView lv = add.getView().findViewById(R.id.lv);
        await(() -> lv.getChildCount() == 1);
        type(lv.getChildAt(0), R.id.et_name, "张小红");
        type(lv.getChildAt(0), R.id.et_phone, "1380000");
        clickRight(add);
        assertEquals("请输入11位手机号码", toast());
        type(lv.getChildAt(0), R.id.et_phone, "13800000004");
        clickRight(add);
        String line = awaitRequest("/service/lock/copy_my_lock");
        assertTrue(line, line.contains("\"id\":\"1\"") && line.contains("张小红") && line.contains("13800000004"));
        awaitToast("家庭成员信息保存成功！");
    }
}
