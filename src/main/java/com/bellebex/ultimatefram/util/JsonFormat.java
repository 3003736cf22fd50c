/*
 * Converts between org.json values and plain Java maps, lists and arrays. Every reader first turns
 * its input into a JSONObject or JSONArray through getJson or getJsonArray. Those parse the
 * input's string form and fall back to an empty container when the input is judged empty or will
 * not parse. The readers then copy the requested keys, or all keys, into maps or lists.
 * JSONExceptions are printed and swallowed, so callers get partial or empty results instead of
 * exceptions, while the decodeJson methods build JSON from maps and arrays.
 */
package com.bellebex.ultimatefram.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormat {
    /**
     * Reads a response envelope with an integer code. For 200 the data field is returned as a
     * string; otherwise the message field goes under data and, if asked, is shown as a toast
     * through MessageHandler, whose instance must already exist. A missing field falls through to
     * the fallback, e.g. {"code":200} without data yields code "500" and empty data.
     */
    public static Map<String, Object> simpleFormat(Object json, boolean showToast) {
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = JsonFormat.getJson(json);
        if (!UltimateUtils.isJsonEmpty(jsonObject)) {
            try {
                int code = jsonObject.getInt("code");
                map.put("code", code);
                if (code == 200) {
                    map.put("data", jsonObject.getString("data"));
                } else {
                    map.put("data", jsonObject.getString("message"));
                    if (showToast)
                        MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, jsonObject.getString("message"), null), MessageHandler.WHAT_TOAST);
                }
                return map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The fallback code is the String "500" while a parsed code is stored as an Integer, so
        // callers reading "code" must allow for both types.
        map.put("code", "500");
        map.put("data", "");
        return map;
    }

    /**
     * Builds one insertion-ordered map per element holding exactly the requested keys, with "" for
     * absent ones, e.g. [{"a":1}] with keys a, b gives [{a=1, b=""}]. Elements must be JSON
     * objects, since the cast is outside the JSONException catch. A JSONException ends the loop
     * but keeps maps already added.
     */
    public static List<Map<String, Object>> formatArray(Object json, String... keys) {
        List<Map<String, Object>> mapList = new ArrayList<>();
        JSONArray jsonArray = getJsonArray(json);
        if (!UltimateUtils.isJsonArrayEmpty(jsonArray)) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    Map<String, Object> map = new LinkedHashMap<>();
                    for (String key : keys)
                        map.put(key, jsonObject.has(key) ? jsonObject.get(key) : "");
                    mapList.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mapList;
    }

    /**
     * Like formatArray with keys, but copies every key of each element in the order its keys()
     * iterator returns them.
     */
    public static List<Map<String, Object>> formatAllArray(Object json) {
        List<Map<String, Object>> mapList = new ArrayList<>();
        JSONArray jsonArray = getJsonArray(json);
        if (!UltimateUtils.isJsonArrayEmpty(jsonArray)) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    Map<String, Object> map = new LinkedHashMap<>();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        map.put(key, jsonObject.has(key) ? jsonObject.get(key) : "");
                    }
                    mapList.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mapList;
    }

    /**
     * Returns each element's string form, with elements UltimateUtils judges empty turned into "";
     * nested objects and arrays come back as JSON text.
     */
    public static List<String> formatArray(Object json) {
        List<String> list = new ArrayList<>();
        JSONArray jsonArray = getJsonArray(json);
        if (!UltimateUtils.isJsonArrayEmpty(jsonArray)) {
            try {
                for (int i = 0; i < jsonArray.length(); i++)
                    list.add(UltimateUtils.isEmpty(jsonArray.get(i)) ? "" : jsonArray.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * An empty or unparseable input yields an empty map, not one filled with "" values.
     */
    public static Map<String, Object> formatJson(Object json, String... keys) {
        Map<String, Object> map = new LinkedHashMap<>();
        JSONObject jsonObject = getJson(json);
        if (!UltimateUtils.isJsonEmpty(jsonObject)) {
            try {
                for (String key : keys)
                    map.put(key, jsonObject.has(key) ? jsonObject.get(key) : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Values are copied raw, so nested objects stay JSONObject or JSONArray instances rather than
     * maps.
     */
    public static Map<String, Object> formatAllJson(Object json) {
        Map<String, Object> map = new LinkedHashMap<>();
        JSONObject jsonObject = getJson(json);
        if (!UltimateUtils.isJsonEmpty(jsonObject)) {
            try {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, jsonObject.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * One array element per map in list order; an entry that put rejects is skipped alone, leaving
     * the rest of that map.
     */
    public static JSONArray decodeJsonArray(List<? extends Map> listMap) {
        JSONArray jsonArray = new JSONArray();
        if (!UltimateUtils.isCollectionEmpty(listMap)) {
            for (Map<String, Object> map : listMap) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    try {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    public static JSONArray decodeJsonArray(Object[] objects) {
        JSONArray jsonArray = new JSONArray();
        for (Object o : objects)
            jsonArray.put(o);
        return jsonArray;
    }

    /**
     * Only the inner maps are encoded; the outer keys are dropped and element order follows the
     * outer map's iteration order.
     */
    public static JSONArray decodeJsonArray(Map<?, Map<String, Object>> groupMap) {
        JSONArray jsonArray = new JSONArray();
        if (!UltimateUtils.isMapEmpty(groupMap)) {
            for (Map.Entry<?, Map<String, Object>> entryMap : groupMap.entrySet()) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Object> entry : entryMap.getValue().entrySet()) {
                    try {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    public static JSONObject decodeJsonObject(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        if (!UltimateUtils.isMapEmpty(map)) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * Pairs generateNode[i] with listKeys.get(i), stopping at the shorter of the two, and flattens
     * each named child's keys into one map, so a repeated key keeps the later value. Unlike
     * formatJson, a missing node or key throws JSONException and ends the walk with what was
     * gathered, e.g. {"u":{"id":1},"p":{"n":2}} with nodes u, p and keys {id}, {n} gives {id=1,
     * n=2}.
     */
    public static Map<String, Object> formatEachJson(Object json, String[] generateNode, List<String[]> listKeys) {
        Map<String, Object> map = new LinkedHashMap<>();
        JSONObject jsonObject = getJson(json);
        if (!UltimateUtils.isJsonEmpty(jsonObject)) {
            try {
                for (int i = 0; i < generateNode.length && i < listKeys.size(); i++) {
                    JSONObject nodeObject = (JSONObject) jsonObject.get(generateNode[i]);
                    String[] keys = listKeys.get(i);
                    for (int j = 0; j < keys.length; j++)
                        map.put(keys[j], nodeObject.get(keys[j]));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Walks each path one segment at a time, re-parsing the current value through formatJson,
     * where a missing segment yields "" rather than an exception. It then picks keys[i] from the
     * value reached, or stores that value under the path's last segment when keys[i] is judged
     * empty. For example, {"a":{"b":{"c":1}}} with path {a, b} and keys {c} gives {c=1}. Each path
     * needs at least one segment.
     */
    public static Map<String, Object> formatJsonForLevel(Object json, String[][] generateNodes, String[][] keys) {
        if (generateNodes.length != keys.length)
            throw new IllegalArgumentException("ParentKeys length must be equal to keys length.");
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < generateNodes.length; i++) {
            String[] ks = generateNodes[i];
            int length = ks.length;
            Object currentJson = json;
            for (int j = 0; j < length; j++) {
                String key = ks[j];
                currentJson = formatJson(currentJson, new String[]{key}).get(key);
            }
            if (UltimateUtils.isEmpty(new Object[]{keys[i]}))
                map.put(ks[ks.length - 1], currentJson);
            else
                map.putAll(formatJson(currentJson, keys[i]));
        }
        return map;
    }

    /**
     * Empty input and text that is not a JSON array both give an empty array, so callers cannot
     * tell them apart.
     */
    public static JSONArray getJsonArray(Object json) {
        JSONArray jsonArray;
        if (UltimateUtils.isEmpty(json))
            jsonArray = new JSONArray();
        else {
            try {
                jsonArray = new JSONArray(UltimateUtils.getString(json));
            } catch (JSONException e) {
                e.printStackTrace();
                jsonArray = new JSONArray();
            }
        }
        return jsonArray;
    }

    public static JSONArray getJsonArray(JSONObject obj) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(obj);
        return jsonArray;
    }

    /**
     * Pairs keys[i] with values[i] by index: values must be at least as long as keys, and extra
     * values are ignored.
     */
    public static JSONObject getJson(String[] keys, Object[] values) {
        JSONObject jsonObject = new JSONObject();
        if (keys == null || values == null)
            return jsonObject;

        for (int i = 0; i < keys.length; i++) {
            try {
                jsonObject.put(keys[i], values[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Accepts a JSONObject, a string or any object whose toString is JSON text; a parse failure
     * returns a new empty object, so the result is never null.
     */
    public static JSONObject getJson(Object json) {
        if (!UltimateUtils.isEmpty(json)) {
            String string = json.toString();
            try {
                // Strip a leading byte order mark before parsing
                return new JSONObject(string.charAt(0) == ((char) 0xFEFF) ? string.substring(1) : string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
}
