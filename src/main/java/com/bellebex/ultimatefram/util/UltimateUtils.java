/*
 * Static checks used across the framework: emptiness tests for objects, arrays, collections, maps
 * and JSON, where many objects count as empty by their string form; status comparisons that accept
 * a string or an Integer; an application init check; a first-letter index key; and a reset of a
 * view's transform properties.
 */
package com.bellebex.ultimatefram.util;

import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateApplication;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *********************
 * 工具类
 *********************
 */
public class UltimateUtils {
    /**
     * 判断元素是否为空或""
     * @param obj
     * @return
     */
    public static boolean isNull(Object obj) {
        // Counts as empty by its string form: null, "null", and anything that prints as "[]", "{}"
        // or the full-width "［］", such as an empty List, an empty JSONArray or an empty Map.
        return obj == null || obj.equals("null") || obj.equals(null) || (obj + "").equals("[]") || (obj + "").equals("{}") || (obj + "").equals("［］");
    }

    /**
     * 判断元素是否为空或""
     * @param objArr
     * @return
     */
    public static boolean isEmpty(Object... objArr) {
        // True if any one element is empty, including strings that are blank after trimming; a
        // null array counts as empty, while a call with no arguments returns false.
        if (objArr != null) {
            for (Object obj : objArr) {
                // For example, isEmpty("a", "  ") is true because the second element trims to "".
                if (isNull(obj) || TextUtils.isEmpty((obj + "").trim())) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 判断元素是否全部为空
     * @param objArr
     * @return
     */
    public static boolean isAllEmpty(Object... objArr) {
        // True only if every element is empty; no arguments gives true, and a null array throws
        // NullPointerException.
        for (Object obj : objArr) {
            if (!isNull(obj) && !TextUtils.isEmpty(obj.toString().trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化 android array 是否有值
     * @param objs
     * @return
     */
    public static boolean isArrayEmpty(Object[] objs) {
        return objs == null || objs.length == 0;
    }

    /**
     * 判断Collection是否为空
     * @param collection
     * @return
     */
    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 是否为空
     * @param collection
     * @return 为空返回 0 不为空返回大于 0 个数
     */
    public static int getCollectionSize(Collection collection) {
        // A null collection counts as size 0.
        return isCollectionEmpty(collection) ? 0 : collection.size();
    }

    /**
     * 判断Map是否为空
     * @param map
     * @return
     */
    public static boolean isMapEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    /**
     * 判断jsonObject是否为空
     * @param jsonObject
     * @return
     */
    public static boolean isJsonEmpty(JSONObject jsonObject) {
        return jsonObject == null || jsonObject.length() == 0;
    }

    /**
     * 判断jsonArray是否为空
     * @param jsonArray
     * @return
     */
    public static boolean isJsonArrayEmpty(JSONArray jsonArray) {
        return jsonArray == null || jsonArray.length() == 0;
    }

    /**
     * 200 是否相等
     *
     * @param objResult
     * @return
     */
    public static boolean isMessage200(Object objResult) {
        // Matches the String "200" or an Integer 200; a Long 200L or "200 " does not match, and a
        // null argument throws NullPointerException.
        return objResult.equals("200") || objResult.equals(200);
    }

    /**
     * 201 是否相等
     *
     * @param objResult
     * @return
     */
    public static boolean isMessage201(Object objResult) {
        return objResult.equals("201") || objResult.equals(201);
    }

    /**
     * 500 是否相等
     *
     * @param objResult
     * @return
     */
    public static boolean isMessage500(Object objResult) {
        return objResult.equals("500") || objResult.equals(500);
    }

    /**
     * 600 是否相等
     *
     * @param objResult
     * @return
     */
    public static boolean isMessage600(Object objResult) {
        return objResult.equals("600") || objResult.equals(600);
    }




    /**
     * 判断是否初始化所有模块 否则抛出异常
     *
     * @param appInstance
     * @return
     */
    public static boolean isInitInApp(Object appInstance) {
        // Throws RuntimeException when no application instance is set, and NullPointerException
        // when the argument is that application instance itself; otherwise it returns true.
        if (UltimateApplication.getAppInstance() == null) {
            throw new RuntimeException("Please extends UltimateApplication to init first.");
        }

        if (appInstance == UltimateApplication.getAppInstance()) {
            throw new NullPointerException("Must be inside the Application initialization.");
        }
        return true;
    }

    /**
     * 获取String内容 若为空则转化为空字符串
     *
     * @param objResult
     * @return
     */
    public static String getString(Object objResult) {
        // Anything isEmpty rejects becomes "", for example "null" or "   ".
        return isEmpty(objResult) ? "" : objResult.toString();
    }

    /**
     * 获取A_Z的字符
     *
     * @param objResult
     * @return
     */
    public static String matchA_Z(Object objResult) {
        // An empty input is converted as "#"; only the first character of getSelling's result is
        // kept, and anything outside A to Z after upper-casing becomes "#".
        String match = CharacterParser.getInstance().getSelling(isEmpty(objResult) ? "#" : objResult.toString()).substring(0, 1).toUpperCase();
        return match.matches("[A-Z]") ? match.toUpperCase() : "#";
    }

    /**
     * 重置View 动画参数
     *
     * @param view
     */
    public static void reset(View view) {
        // Restores alpha, scale, translation and rotation to their identity values.
        ViewCompat.setAlpha(view, 1.0f);
        ViewCompat.setScaleY(view, 1.0f);
        ViewCompat.setScaleX(view, 1.0f);
        ViewCompat.setTranslationY(view, 0.0f);
        ViewCompat.setTranslationX(view, 0.0f);
        ViewCompat.setRotation(view, 0.0f);
        ViewCompat.setRotationY(view, 0.0f);
        ViewCompat.setRotationX(view, 0.0f);
        // Pivots go to the centre of the measured size, floored by integer division: a view 101
        // pixels wide gets pivot 50.
        view.setPivotY(view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        // Clears the interpolator on the view's animator.
        ViewCompat.animate(view).setInterpolator(null);
    }

}
