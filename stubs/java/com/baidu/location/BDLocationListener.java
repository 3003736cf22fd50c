// Stand-in of the Baidu location SDK (com.baidu.location, 6.x API): receives the positions a LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
