/*
 * Drives the shipping-address screens reached from the personal tab's profile editor and checks
 * what each action sends to the backend. addresses() opens the editor, taps the shipping-address
 * row and waits for the list to show a known street, so every test starts on MyAddressFrag with
 * one list request already recorded. lists() counts the recorded list requests. Each test ends by
 * waiting for that count to reach 2, which means the list reloaded once after the add, edit or
 * delete. Rows are found by their visible text, and the test climbs parents until it reaches the
 * view that holds the row's edit icon.
 */
package com.solmeza.mfqq.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.address.AddAddressFrag;
import com.solmeza.mfqq.personal_center.address.MyAddressDetailFrag;
import com.solmeza.mfqq.personal_center.address.MyAddressFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddressTest extends OwnTestBase {
    /**
     * Waits first for the editor's data request and then for the list request, and finally for the
     * list text, so callers can read rows without racing the load.
     */
    private Activity addresses() throws Exception {
        Activity activity = openRow(R.id.tv_edit);
        awaitRequest("/user/myinfo/editData");
        click(activity.findViewById(R.id.lin_shipping_address));
        awaitRequest("/main/addrecenter/index");
        await(() -> shown(activity, MyAddressFrag.class) != null
                && texts(shown(activity, MyAddressFrag.class).getView()).contains("靖江市孤山镇孤山路1号"));
        return activity;
    }

    private long lists() {
        // Matches the serialized "path" field exactly, so other addrecenter endpoints (addAddre,
        // updateAddre, delAddre) are not counted; right after addresses() the result is 1.
        return requests().stream().filter(l -> l.contains("\"path\":\"/main/addrecenter/index\"")).count();
    }

    @Test
    public void addAddressNeedsFieldsThenSendsZoneAndDetail() throws Exception {
        Activity activity = addresses();
        assertTrue(texts(shown(activity, MyAddressFrag.class).getView()).contains("张三"));
        click(findText(shown(activity, MyAddressFrag.class).getView(), "新增地址"));
        // Opening the form sends its own request before the form is read.
        awaitRequest("/main/addrecenter/addAddre");
        View form = shown(activity, AddAddressFrag.class).getView();
        // The zone shown here, "靖江城区", is the prefix that the saved address must carry below.
        await(() -> "靖江城区".equals(((TextView) form.findViewById(R.id.tv_address)).getText().toString()));
        // Name, phone and detail are still empty, so confirming must only raise the "improve info"
        // toast.
        click(form.findViewById(R.id.tv_confirm));
        awaitToast(activity.getString(R.string.text_please_improvedInfo));
        ((EditText) form.findViewById(R.id.et_name)).setText("王五");
        ((EditText) form.findViewById(R.id.et_phone_num)).setText("13900000001");
        ((EditText) form.findViewById(R.id.et_detail_address)).setText("孤山路2号");
        ((CheckBox) form.findViewById(R.id.cb)).setChecked(true);
        click(form.findViewById(R.id.tv_confirm));
        // The sent address joins the zone and the detail with a hyphen ("靖江城区" + "-" + "孤山路2号"),
        // and the checked box is sent as "isdefault":"1".
        await(() -> requests().stream().anyMatch(l -> l.contains("\"consigneename\":\"王五\"")
                && l.contains("\"address\":\"靖江城区-孤山路2号\"") && l.contains("\"isdefault\":\"1\"")
                && l.contains("\"phone\":\"13900000001\"")));
        // Two list requests means the initial load plus one reload after saving, with the list
        // screen shown again.
        await(() -> lists() == 2 && shown(activity, MyAddressFrag.class) != null);
    }

    @Test
    public void editAddressLoadsItAndSavesChanges() throws Exception {
        Activity activity = addresses();
        View row = findText(shown(activity, MyAddressFrag.class).getView(), "张三");
        while (row.findViewById(R.id.iv_edit) == null) row = (View) row.getParent();
        click(row.findViewById(R.id.iv_edit));
        // The same updateAddre endpoint loads the record here (id 1) and saves it later; the save
        // is told apart by the changed phone.
        String load = awaitRequest("/main/addrecenter/updateAddre");
        assertTrue(load, load.contains("\"id\":\"1\""));
        View form = shown(activity, MyAddressDetailFrag.class).getView();
        await(() -> "张三".equals(((EditText) form.findViewById(R.id.et_name)).getText().toString()));
        assertTrue(((CheckBox) form.findViewById(R.id.cb)).isChecked());
        ((EditText) form.findViewById(R.id.et_phone_num)).setText("13800000009");
        click(form.findViewById(R.id.tv_confirm));
        await(() -> requests().stream().anyMatch(l -> l.contains("/main/addrecenter/updateAddre")
                && l.contains("\"phone\":\"13800000009\"") && l.contains("\"id\":\"1\"") && l.contains("\"address\":\"靖江市人民路20号\"")));
        await(() -> lists() == 2 && shown(activity, MyAddressFrag.class) != null);
    }

    @Test
    public void deleteAddressAsksThenDeletes() throws Exception {
        Activity activity = addresses();
        View row = findText(shown(activity, MyAddressFrag.class).getView(), "李四");
        while (row.findViewById(R.id.iv_edit) == null) row = (View) row.getParent();
        click(row.findViewById(R.id.iv_edit));
        MyAddressDetailFrag detail = shown(activity, MyAddressDetailFrag.class);
        // After tapping 李四's row the form still reads 张三, so this wait only shows that the load
        // finished; which row was opened is checked by the delete's id 2.
        await(() -> "张三".equals(((EditText) detail.getView().findViewById(R.id.et_name)).getText().toString()));
        // On the detail screen, the title bar's right text is the delete action.
        assertEquals("删除", detail.getFlexibleBar().getRightTextView().getText().toString());
        clickRight(detail);
        // The confirmation is the latest Robolectric dialog; its positive button confirms the
        // delete.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog), texts(dialog).contains("确定删除此地址?"));
        click(dialog.findViewById(R.id.tv_positive));
        String request = awaitRequest("/main/addrecenter/delAddre");
        assertTrue(request, request.contains("\"id\":\"2\""));
        await(() -> lists() == 2 && shown(activity, MyAddressFrag.class) != null);
    }
}
