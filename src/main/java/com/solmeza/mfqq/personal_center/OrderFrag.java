/*
 * Shows a tabbed pager of order-list pages whose set depends on the s_name argument.
 * setCustomContentView builds the ViewPagerSwitcher, and initEvent then styles it and matches
 * s_name against string resources to choose the tabs. Group-purchase and points orders get fixed
 * tabs that carry s_url. Service orders get one tab for each known controller in the stored module
 * info. Any other name gets the four shopping tabs. After the adapter is set, an optional
 * s_position argument picks the first tab.
 */
package com.solmeza.mfqq.personal_center;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.groupOrder.GroupCompletedFrag;
import com.solmeza.mfqq.personal_center.groupOrder.GroupNotPaymentFrag;
import com.solmeza.mfqq.personal_center.groupOrder.GroupRefundSingleFrag;
import com.solmeza.mfqq.personal_center.groupOrder.GroupSpendingFrag;
import com.solmeza.mfqq.personal_center.integralOrder.IntegralCompletedFrag;
import com.solmeza.mfqq.personal_center.integralOrder.IntegralSpendingFrag;
import com.solmeza.mfqq.personal_center.serviceOrder.ExpressUnderTakesOrderFrag;
import com.solmeza.mfqq.personal_center.serviceOrder.HousekeepingOrderFrag;
import com.solmeza.mfqq.personal_center.serviceOrder.PropertyOrderFrag1;
import com.solmeza.mfqq.personal_center.shopOutOrder.ShoppingCompletedFrag;
import com.solmeza.mfqq.personal_center.shopOutOrder.ShoppingNotPaymentFrag;
import com.solmeza.mfqq.personal_center.shopOutOrder.ShoppingRefundSingleFrag;
import com.solmeza.mfqq.personal_center.shopOutOrder.ShoppingSpendingFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderFrag extends UltimateFragment {

    /**
     * Created in setCustomContentView, which initEvent uses.
     */
    private ViewPagerSwitcher vpSwitcher;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        List<Fragment> list = new ArrayList<>();
        Map<String, Object> data = getArgument(new String[]{"s_name", "s_url", "i_isTakeOut"});
        String name = data.get("s_name").toString();
        // Logs the received title under the dev_log tag.
        Log.d("dev_log", "看看---------name"+name);

        vpSwitcher.setNavigationParryVisible(false);
        vpSwitcher.setIndicatorColor(Color.parseColor("#53ccde"));
        vpSwitcher.setNavigationColors(Color.parseColor("#53ccde"), Color.parseColor("#343434"));
        setFlexTitle(name);
        // The choice is made by comparing the title text with localized strings, so s_name must be
        // exactly one of these resources to get its tabs.
        if (name.equals(getString(R.string.text_group_purchase_order))) {
            // Each group tab gets the same s_url argument; the four pages line up, in order, with
            // the four labels set below.
            list.add(new GroupNotPaymentFrag().setArgument(new String[]{"s_url"}, new Object[]{data.get("s_url")}));
            list.add(new GroupSpendingFrag().setArgument(new String[]{"s_url"}, new Object[]{data.get("s_url")}));
            list.add(new GroupCompletedFrag().setArgument(new String[]{"s_url"}, new Object[]{data.get("s_url")}));
            list.add(new GroupRefundSingleFrag().setArgument(new String[]{"s_url"}, new Object[]{data.get("s_url")}));
            vpSwitcher.setNavigationText(new String[]{getString(R.string.text_not_payment), getString(R.string.text_spending),
                    getString(R.string.text_has_been_completed), getString(R.string.text_refund_single)});
        } else if (name.equals(getString(R.string.text_integral_order))) {
            list.add(new IntegralSpendingFrag().setArgument(new String[]{"s_url"}, new Object[]{data.get("s_url")}));
            list.add(new IntegralCompletedFrag().setArgument(new String[]{"s_url"}, new Object[]{data.get("s_url")}));
            vpSwitcher.setNavigationText(new String[]{getString(R.string.text_spending),
                    getString(R.string.text_has_been_completed)});
        } else if (name.equals(getString(R.string.text_service_order))) {
            // s_module is JSON kept in the module_info preference; the pro_service array under
            // service/content lists the service modules to show.
            String s = getPreference("module_info", new String[]{"s_module"}).get("s_module").toString();
            List<Map<String, Object>> serviceList = JsonFormat.formatAllArray(JsonFormat.formatJsonForLevel(s,
                    new String[][]{{"service", "content"}},
                    new String[][]{{"gov_service", "pro_service"}}).get("pro_service"));
            // Each known controller adds its page and its tab label together, so pages and labels
            // stay in step; unknown controllers are skipped, and an empty list gives a pager with
            // no tabs.
            for (Map<String, Object> map : serviceList) {
                switch (map.get("controller").toString()) {
                    case "ExpressUnderTakesFrag":
                        list.add(new ExpressUnderTakesOrderFrag());
                        vpSwitcher.appendNavigationText(getString(R.string.text_express_order));
                        break;
                    case "PropertyServiceFrag":
                        list.add(new PropertyOrderFrag1());
                        vpSwitcher.appendNavigationText(getString(R.string.text_property_order));
                        break;
                    case "HousekeepingServiceFrag":
                        list.add(new HousekeepingOrderFrag());
                        vpSwitcher.appendNavigationText(getString(R.string.text_housekeeping_order));
                        break;
                }
            }
        } else {
            // Any other title, including the plain shop order, gets the four shopping tabs,
            // without an s_url argument.
            list.add(new ShoppingNotPaymentFrag());
            list.add(new ShoppingSpendingFrag());
            list.add(new ShoppingCompletedFrag());
            list.add(new ShoppingRefundSingleFrag());
            vpSwitcher.setNavigationText(new String[]{getString(R.string.text_not_payment), getString(R.string.text_spending),
                    getString(R.string.text_has_been_completed), getString(R.string.text_refund_single)});
        }
        // The adapter is set only after the page list is complete.
        vpSwitcher.setAdapter(list, getChildFragmentManager());
        // s_position is optional; when given, it is parsed as an int and used as the tab index,
        // e.g. "2" opens the third tab.
        if (!isEmpty(getArgument(new String[]{"s_position"}).get("s_position")))
            vpSwitcher.setCurrentItem(Integer.valueOf(getArgument(new String[]{"s_position"}).get("s_position").toString()));
    }

    @Override
    public int setContentView() {
        // Returns 0 because the view comes from setCustomContentView instead of a layout resource.
        return 0;
    }

    @Override
    public View setCustomContentView() {
        vpSwitcher = new ViewPagerSwitcher(getActivity());
        vpSwitcher.setDivideViewVisible(false);
        vpSwitcher.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return vpSwitcher;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onLeftClickListener() {
        // The title bar's left button closes the page.
        finish();
    }
}
