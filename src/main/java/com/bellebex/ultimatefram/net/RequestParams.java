package com.bellebex.ultimatefram.net;

import java.util.LinkedHashMap;

/**
 * <b>描述：</b>请求的文本参数，按传入顺序保存<br>
 * 键或值为空时忽略（与 {@link RequestFileParams} 相同）。<br>
 */
public class RequestParams extends LinkedHashMap<String, String> {

    /**
     * @param keys   参数名
     * @param values 参数值，与 keys 一一对应
     */
    public RequestParams(String[] keys, String... values) {
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != null && values[i] != null) {
                    put(keys[i], values[i]);
                }
            }
        }
    }
}
