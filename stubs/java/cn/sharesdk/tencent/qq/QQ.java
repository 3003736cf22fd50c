// Stand-in of ShareSDK (cn.sharesdk), which no registry serves: the QQ platform.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public static class ShareParams extends Platform.ShareParams {
    }
}
