/*
 * Inherits the completed points order list unchanged, except that the request asks for
 * order_status "1", the orders still awaiting use.
 */
package com.solmeza.mfqq.personal_center.integralOrder;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.mfqq.common.Cons;

public class IntegralSpendingFrag extends IntegralCompletedFrag {

	@Override
	public void openUrl() {
		if (url == null) {
			url = getArgument(new String[]{"s_url"}).get("s_url").toString();
		}
		openUrl(Cons.URL.BASE + "/user" + url, new RequestParams(new String[]{"sess_id", "order_status"}, new String[]{getSessId(), "1"}),
				false);
	}
}
