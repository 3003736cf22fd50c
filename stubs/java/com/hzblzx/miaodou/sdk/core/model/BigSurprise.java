// Stand-in of the Miaodou door-key SDK (com.hzblzx.miaodou.sdk), which no registry serves: a prize won on opening a door (never in-process).
package com.hzblzx.miaodou.sdk.core.model;

public class BigSurprise {
}
