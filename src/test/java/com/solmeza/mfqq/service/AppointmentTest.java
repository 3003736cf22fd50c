/*
 * Walks the service booking forms end to end. Each test opens a grid entry and reaches the form,
 * then triggers the form's validation toasts in the order the form checks its fields. It then
 * fills the form and inspects the logged request line for the fields sent and for the screen or
 * activity that follows. pickAddress serves the forms that take an address from the address book;
 * the repair and express tests instead wait until a default address has filled the address field.
 * answer and serve are not used here except answer, which replaces a reply so a second category
 * list can be tested.
 */
package com.solmeza.mfqq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.OrderFrag;
import com.solmeza.mfqq.personal_center.address.MyAddressFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Booking forms: housekeeping, government appointments (same form), property repairs, express pickup. */
public class AppointmentTest extends ServiceTestBase {

    /** Picks an address from the address book the form opens; the form shows it. */
    private void pickAddress(Activity a, View form, String address) {
        // The address book opens from the form's address group and returns the picked entry to the
        // form.
        click(form.findViewById(R.id.lin_add_address_group));
        MyAddressFrag book = awaitScreen(a, MyAddressFrag.class);
        clickItem(find(book.getView(), android.widget.ListView.class), address);
        // Waiting on the form's own address text confirms that the pick reached the form, not just
        // that the book was closed.
        await(() -> address.equals(String.valueOf(((android.widget.TextView) form.findViewById(R.id.tv_address)).getText())));
    }

    @Test
    public void housekeepingAppointmentShowsSuccessPage() throws Exception {
        Activity a = openEntry("家政服务");
        HousekeepingServiceFrag list = awaitScreen(a, HousekeepingServiceFrag.class);
        click(awaitRow(find(list.getView(), RecyclerView.class), "油烟机清洗"));
        HousekeepingServiceEditFrag form = awaitScreen(a, HousekeepingServiceEditFrag.class);
        assertEquals("油烟机清洗", title(form));
        View v = form.getView();
        click(v.findViewById(R.id.tv_submit_order));
        // The time is validated before the address, so the first empty submit names the time and
        // the second names the address.
        assertEquals(a.getString(R.string.text_please_select_time), toast());
        pickTimeNextYear(v.findViewById(R.id.tv_choose_time));
        click(v.findViewById(R.id.tv_submit_order));
        assertEquals(a.getString(R.string.text_not_have_address_please_add), toast());
        pickAddress(a, v, "靖江市孤山镇孤山路1号");
        type(v, R.id.et_your_need, "上午上门");
        click(v.findViewById(R.id.tv_submit_order));
        String line = awaitRequest("/service/housekeep/appoint");
        // The request carries the typed message and the picked address together with contact
        // fields; cateid 12 is the category sent for the clicked row.
        assertTrue(line, line.contains("\"cateid\":\"12\"") && line.contains("\"message\":\"上午上门\"")
                && line.contains("\"address\":\"靖江市孤山镇孤山路1号\"") && line.contains("\"contact_name\":\"李四\"")
                && line.contains("\"mobile\":\"13800000005\""));
        CheckoutSuccessFrag done = awaitScreen(a, CheckoutSuccessFrag.class);
        // The success page shows a category name that differs from the clicked row's title, so it
        // is not copied from the row text.
        assertEquals("家庭保洁", ((android.widget.TextView) done.getView().findViewById(R.id.tv_cate_name)).getText().toString());
        assertEquals("上午上门", ((android.widget.TextView) done.getView().findViewById(R.id.tv_leave_message)).getText().toString());
    }

    @Test
    public void governmentAppointmentShowsGuideAndBooks() throws Exception {
        Activity a = openEntry("预约办事");
        // The government list is held in a HousekeepingServiceFrag variable, matching the shared
        // form that the class comment describes.
        HousekeepingServiceFrag list = awaitScreen(a, com.solmeza.mfqq.service.government.GovernmentGuidelinesFrag.class);
        click(awaitRow(find(list.getView(), RecyclerView.class), "婚姻登记"));
        GuidelinesEditFrag form = awaitScreen(a, GuidelinesEditFrag.class);
        // The guide notice opens as a dialog over the form; it is dismissed before the form is
        // filled.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "婚姻登记须知"));
        ShadowDialog.getLatestDialog().dismiss();
        View v = form.getView();
        pickAddress(a, v, "靖江市人民路20号");
        pickTimeNextYear(v.findViewById(R.id.tv_choose_time));
        click(v.findViewById(R.id.tv_submit_order));
        // cateid 11 is the id of the clicked government item.
        assertTrue(awaitRequest("/service/Government/appoint").contains("\"cateid\":\"11\""));
        CheckoutSuccessFrag done = awaitScreen(a, CheckoutSuccessFrag.class);
        assertEquals("婚姻登记", ((android.widget.TextView) done.getView().findViewById(R.id.tv_cate_name)).getText().toString());
    }

    @Test
    public void repairNeedsContentAndTwoHoursThenOpensServiceOrders() throws Exception {
        Activity a = openEntry("物业报修");
        PropertyServiceFrag form = awaitScreen(a, PropertyServiceFrag.class);
        View v = form.getView();
        // The repair form loads a default address itself, so the test waits for the field to fill
        // rather than picking one.
        await(() -> ((android.widget.TextView) v.findViewById(R.id.tv_address)).getText().length() > 0);
        click(v.findViewById(R.id.lin_service_content_group));
        // Service content depends on the type, so choosing content before a type is refused with a
        // toast.
        assertEquals(a.getString(R.string.text_please_select_service_type_first), toast());
        click(v.findViewById(R.id.lin_service_type_group));
        pick("水电维修");
        click(v.findViewById(R.id.lin_service_content_group));
        // The second-level list is requested with the picked type's cateid, 1 here.
        assertTrue(awaitRequest("/service/property/secondCategory").contains("\"cateid\":\"1\""));
        pick("开关插座");
        // Setting the time directly to now plus 3600_000 ms (one hour) is under the two-hour
        // minimum, so the next submit is refused.
        form.onTimeSelect(new java.util.Date(System.currentTimeMillis() + 3600_000L), null, 0);
        click(v.findViewById(R.id.tv_submit_order));
        assertEquals("预约时间应至少大于当前两小时", toast());
        pickTimeNextYear(v.findViewById(R.id.tv_choose_time));
        click(v.findViewById(R.id.tv_submit_order));
        String line = awaitRequest("/service/property/addAppoint");
        // cateid 22 is the picked content's id, not the type id 1 sent for the list.
        assertTrue(line, line.contains("\"cateid\":\"22\"") && line.contains("\"address\":\"靖江市人民路20号\""));
        awaitToast(a.getString(R.string.text_appointment_success));
        android.content.Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        // A successful booking starts a new activity whose extra names OrderFrag as the screen to
        // show.
        assertEquals(OrderFrag.class, next.getSerializableExtra("ultimate_jump_class"));
    }

    /** Another repair type clears the chosen content; the content list and the booking then follow the new type. */
    @Test
    public void repairTypeChangeClearsContentAndBooksTheNewTypesContent() throws Exception {
        Activity a = openEntry("物业报修");
        View v = awaitScreen(a, PropertyServiceFrag.class).getView();
        await(() -> ((android.widget.TextView) v.findViewById(R.id.tv_address)).getText().length() > 0);
        click(v.findViewById(R.id.lin_service_type_group));
        pick("水电维修");
        click(v.findViewById(R.id.lin_service_content_group));
        pick("开关插座");
        // The reply for the second-level list is replaced with a single item under parent 2, so
        // only the new type's content can be picked.
        answer("/service/property/secondCategory", "{\"code\":200,\"data\":[{\"cateid\":\"31\",\"parentid\":\"2\","
                + "\"cate_name\":\"门锁更换\",\"communityid\":\"1\",\"zone_id\":\"1\"}]}");
        click(v.findViewById(R.id.lin_service_type_group));
        pick("门窗维修");
        // Changing the type must empty the previously chosen content.
        assertEquals("", ((android.widget.TextView) v.findViewById(R.id.tv_service_content)).getText().toString());
        click(v.findViewById(R.id.lin_service_content_group));
        // The content list is fetched again with the new type's id, 2, which matches the parentid
        // of the replaced reply.
        awaitSent("/service/property/secondCategory", "cateid", "2");
        pick("门锁更换");
        pickTimeNextYear(v.findViewById(R.id.tv_choose_time));
        click(v.findViewById(R.id.tv_submit_order));
        String line = awaitRequest("/service/property/addAppoint");
        // The booking sends cateid 31, the content picked under the new type.
        assertTrue(line, line.contains("\"cateid\":\"31\""));
    }

    @Test
    public void expressPickupWithDefaultAddressOpensServiceOrders() throws Exception {
        Activity a = openEntry("快递代收");
        ExpressUnderTakesFrag form = awaitScreen(a, ExpressUnderTakesFrag.class);
        View v = form.getView();
        // With no express company chosen, submitting is refused before the address or the company
        // list matters.
        click(v.findViewById(R.id.btn_submit));
        assertEquals(a.getString(R.string.text_please_choose_express), toast());
        await(() -> ((android.widget.TextView) v.findViewById(R.id.tv_address)).getText().length() > 0);
        awaitRequest("/service/express/index");
        // The company list may not be ready at first, so each polling round clicks the group again
        // until a dialog shows the expected company.
        await(() -> {
            click(v.findViewById(R.id.lin_express_company));
            return dialogShows("中通快递");
        });
        pick("中通快递");
        click(v.findViewById(R.id.btn_submit));
        String line = awaitRequest("/service/express/expressAppoint");
        // The request carries default 0, the picked company's expressid 2 and the form's default
        // address.
        assertTrue(line, line.contains("\"default\":\"0\"") && line.contains("\"expressid\":\"2\"")
                && line.contains("\"address\":\"靖江市人民路20号\""));
        awaitToast(a.getString(R.string.text_appointment_success));
        android.content.Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(OrderFrag.class, next.getSerializableExtra("ultimate_jump_class"));
        // String.valueOf compares the s_position extra as text, whatever type it was stored with.
        assertEquals("2", String.valueOf(next.getExtras().get("s_position")));
    }
}
