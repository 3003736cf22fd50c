/*
 * Robolectric tests for service screens reached from the personal tab: the merchant application
 * and editing one's own house and goods posts. ownRow opens tab 4 of the main activity, waits
 * until the user data request has been made, clicks a row and follows the activity that click
 * starts. The edit tests then pick a post from the release list, wait until the form has been
 * filled from the issue detail reply, change one field and check the update request. The
 * application test checks that validation toasts come in a fixed order: phone first, then mail.
 */
package com.solmeza.mfqq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.MyReleaseFrag;

import org.junit.Test;

import java.time.Duration;

/** Service screens the personal tab opens: merchant application, editing my house / goods posts. */
public class OwnEntryTest extends ServiceTestBase {

    /**
     * Tab 4 holds the personal page; rows are only clicked after /user/index/index has been
     * requested and a short idle has passed, so the page has its data.
     */
    private Activity ownRow(int id) throws Exception {
        serviceTab();
        main.setCurrentItem(4);
        idle(Duration.ZERO);
        awaitRequest("/user/index/index");
        idle(Duration.ofMillis(200));
        click(main.getItem(4).getView().findViewById(id));
        // follow(main) takes the activity the row click asked for and returns it started.
        return follow(main);
    }

    @Test
    public void merchantApplicationValidatesInOrderThenSends() throws Exception {
        Activity a = ownRow(R.id.lin_apply_shop);
        ApplyForFrag f = awaitScreen(a, ApplyForFrag.class);
        View v = f.getView();
        type(v, R.id.et_name, "钱老板");
        click(v.findViewById(R.id.tv_apply_for));
        // The name alone is not enough: the phone number is the first field checked.
        assertEquals("请输入电话!", toast());
        type(v, R.id.et_phone_num, "13800000010");
        type(v, R.id.et_mailbox, "qian@");
        click(v.findViewById(R.id.tv_apply_for));
        // "qian@" has no domain, so the mail check rejects it before anything is sent.
        assertEquals("请输入有效的邮箱!", toast());
        type(v, R.id.et_mailbox, "qian@example.com");
        type(v, R.id.et_address, "人民路8号");
        click(v.findViewById(R.id.tv_apply_for));
        String line = awaitRequest("/shop/Apply/apply");
        assertTrue(line, line.contains("\"linkman\":\"钱老板\"") && line.contains("\"mail\":\"qian@example.com\"")
                && line.contains("\"mobile\":\"13800000010\""));
        awaitToast("申请成功!");
    }

    /**
     * Waits for the release list to show a post with this title and returns its row, whose
     * lin_edit view opens the edit form.
     */
    private View releaseRow(Activity a, String title) {
        MyReleaseFrag list = awaitScreen(a, MyReleaseFrag.class);
        return awaitRow(find(list.getView(), RecyclerView.class), title);
    }

    @Test
    public void editHousePostLoadsItAndSendsUpdate() throws Exception {
        Activity a = ownRow(R.id.lin_my_release);
        click(releaseRow(a, "人民路精装两居室").findViewById(R.id.lin_edit));
        HouseApplyReleaseFrag form = awaitScreen(a, HouseApplyReleaseFrag.class);
        assertEquals("编辑房屋信息", title(form));
        View v = form.getView();
        // The edit form loads the post through issueDetail; issue_type "1" marks a house post.
        assertTrue(awaitRequest("/user/issue/issueDetail").contains("\"issue_type\":\"1\""));
        // The rent field is only filled once the detail reply arrives, so the test waits for 1500
        // before changing it.
        await(() -> "1500".equals(String.valueOf(((TextView) v.findViewById(R.id.et_rent)).getText())));
        // The sex radio button is set from the detail reply too.
        assertTrue(((android.widget.RadioButton) v.findViewById(R.id.rb_lady)).isChecked());
        type(v, R.id.et_rent, "1600");
        click(v.findViewById(R.id.tv_release));
        String line = awaitRequest("/user/issue/update");
        // The update carries the post id and the changed rent, and sends back sample2.png, the
        // photo address from the detail reply, rather than uploading a file.
        assertTrue(line, line.contains("\"i_id\":\"1\"") && line.contains("\"issue_type\":\"1\"") && line.contains("\"rent\":\"1600\"")
                && line.contains("sample2.png"));
        awaitToast("发布成功");
    }

    @Test
    public void editGoodsPostSendsPhotoAddresses() throws Exception {
        Activity a = ownRow(R.id.lin_my_release);
        click(releaseRow(a, "九成新自行车").findViewById(R.id.lin_edit));
        PostMessageFrag form = awaitScreen(a, PostMessageFrag.class);
        View v = form.getView();
        // Waits until the detail reply has filled the title before typing a new price.
        await(() -> "九成新自行车".equals(String.valueOf(((TextView) v.findViewById(R.id.et_title)).getText())));
        type(v, R.id.et_price, "280");
        click(v.findViewById(R.id.tv_release));
        String line = awaitRequest("/user/issue/update");
        // issue_type "2" marks a goods post; its existing photo address is sent back as well.
        assertTrue(line, line.contains("\"issue_type\":\"2\"") && line.contains("\"price\":\"280\"") && line.contains("sample2.png"));
        awaitToast("发布成功");
    }
}
