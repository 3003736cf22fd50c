// Stand-in of the Miaodou door-key SDK (com.hzblzx.miaodou.sdk), which no registry serves: a virtual key for one lock.
package com.hzblzx.miaodou.sdk.core.model;

public class MDVirtualKey {
    public final String userId, keyName, community, keyId;

    public MDVirtualKey(String userId, String keyName, String community, String keyId) {
        this.userId = userId;
        this.keyName = keyName;
        this.community = community;
        this.keyId = keyId;
    }
}
