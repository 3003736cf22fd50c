// Stand-in of the EaseMob 2.x SDK (com.easemob), which no registry serves: connection listener.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
