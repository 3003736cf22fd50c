/*
 * Same shop details page, but with the flexible title bar hidden and no system bar handling.
 */
package com.solmeza.mfqq.shopping.takeout;

/**
 * TakeoutShopFrag中"商家"标签页：没有标题栏，也不处理系统栏
 */
public class TakeoutShopDetailsPageFrag extends TakeoutShopDetailsFrag {

	@Override
	protected boolean getFlexibleVisibility() {
		return false;
	}

	@Override
	protected boolean canSetSystemBar() {
		return false;
	}
}
