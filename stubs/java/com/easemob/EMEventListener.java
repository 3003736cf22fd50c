// Stand-in of the EaseMob 2.x SDK (com.easemob), which no registry serves: event listener.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
