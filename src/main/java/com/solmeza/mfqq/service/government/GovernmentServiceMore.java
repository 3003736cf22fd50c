/*
 * Reuses ServiceMore's screen; it only changes the request to the government function index,
 * sending the session id.
 */
package com.solmeza.mfqq.service.government;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.ServiceMore;

/**
 * <p>政府服务更多</p>
 */
public class GovernmentServiceMore extends ServiceMore {

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE+"/government/function/index",new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}));
    }
}
