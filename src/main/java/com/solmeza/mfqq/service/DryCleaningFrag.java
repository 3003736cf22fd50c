/*
 * Loads laundry goods in two steps on top of the inherited shop-goods loading. With no shopId yet,
 * openUrl requests the laundry index with flag 10. onConnComplete takes "id" from that reply as
 * shopId, pushes it to the sibling review and details fragments, then calls openUrl again, which
 * now defers to the superclass. Replies with other flags go to the superclass.
 */
package com.solmeza.mfqq.service;

import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.takeout.ShopGoodsFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutGoodsReviewFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopDetailsFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.List;

/*
 * 便捷洗衣
 */
public class DryCleaningFrag extends ShopGoodsFrag implements View.OnClickListener {

    @Override
    public void openUrl() {
        if (shopId == null) {
            openUrl(Cons.URL.BASE + "/service/laundry/index",
                    new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }), 10, false);
        } else {
            super.openUrl();
        }
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        if (which == 10) {
            shopId = JsonFormat.formatJson(result, new String[] { "id" }).get("id").toString();
            // 更新子Fragment的shopid
            TakeoutShopFrag parentFrag = (TakeoutShopFrag) getParentFragment();
            List<Fragment> frags = parentFrag.getChildFragmentManager().getFragments();
            for (Fragment frag : frags) {
                if (frag instanceof TakeoutGoodsReviewFrag) {
                    TakeoutGoodsReviewFrag brother = (TakeoutGoodsReviewFrag) frag;
                    brother.appendArgument(new String[] { "s_shop_id" }, new Object[] { shopId });
                    brother.openUrl();
                } else if (frag instanceof TakeoutShopDetailsFrag) {
                    ((TakeoutShopDetailsFrag) frag).updateShopId(shopId);
                }
            }
            openUrl();
        } else {
            super.onConnComplete(result, which, tag);
        }
    }
}
