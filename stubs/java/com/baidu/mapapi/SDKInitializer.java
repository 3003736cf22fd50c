// Stand-in of the Baidu map SDK (com.baidu.mapapi, 4.x API): there is no engine to load and the key check always
// passes, so no "permission check error" broadcast is ever sent.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
