// Stand-in of the Miaodou door-key SDK (com.hzblzx.miaodou.sdk), which no registry serves: door-opening callbacks.
package com.hzblzx.miaodou.sdk.core.bluetooth;

import com.hzblzx.miaodou.sdk.core.model.BigSurprise;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

import java.util.List;

public interface MDActionListener {
    void scaningDevices();

    void findAvaliableKey(MDVirtualKey key);

    void onComplete(int actionCode, MDVirtualKey key);

    void onError(int actionCode, int errorCode);

    void onError(int actionCode, int errorCode, MDVirtualKey key);

    void onOpendoorGetSurpirsed(List<BigSurprise> surprises);

    void onDisconnect();
}
