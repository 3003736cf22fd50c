/*
 * Declares ShopActivity as a ServiceActivity subclass that adds no members.
 */
package com.solmeza.mfqq.shopping;

import com.solmeza.mfqq.service.ServiceActivity;

public class ShopActivity extends ServiceActivity {
}
