/*
 * Shop details whose shop id can be set after opening; updateShopId stores the id as s_shop_id and
 * reloads.
 */
package com.solmeza.mfqq.shopping.takeout;

import com.solmeza.mfqq.shopping.ShopDetailsFrag;

/**
 * 外卖店铺的商家信息，店铺id可在打开后更新（洗衣店先查到店铺id再加载）
 */
public class TakeoutShopDetailsFrag extends ShopDetailsFrag {

	public void updateShopId(String shopId) {
		appendArgument(new String[]{"s_shop_id"}, new Object[]{shopId});
		loadShop();
	}
}
