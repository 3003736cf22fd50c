package com.bellebex.ultimatefram.util;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 适配工具类
 * 根据{@link ScreenInfo#getScale()}对View的宽高进行缩放。
 */
public class Compatible {

    private View rootView;  // 根布局View
    /**
     * Per-instance cache keyed by view id. Each inject starts with an empty one.
     */
    private SparseArray<View> viewCache;    // View缓存容器

    private Compatible(View source) {
        if(source == null) {
            // Fails at construction rather than on the first lookup.
            throw new NullPointerException("source == null");
        }
        viewCache = new SparseArray<>();
        rootView = source;
    }

    public static Compatible inject(View source) {
        return new Compatible(source);
    }
    
    /* ************************ compat width  start ************************ */
    /**
     * 兼容性处理宽度
     *
     * @param ids   待兼容性处理宽度的View id。
     * @param width 目标宽度，可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *              {@link ViewGroup.LayoutParams#WRAP_CONTENT}或某个具体值。
     */
    public void compatWidth(int[] ids, int width) {
        for (int id : ids) {
            compatWidth(id, width);
        }
    }
    
    /**
     * 兼容性处理宽度
     *
     * @param ids   待兼容性处理宽度的View id。
     * @param width 目标宽度数组，可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *              {@link ViewGroup.LayoutParams#WRAP_CONTENT}或某个具体值。
     */
    public void compatWidth(int[] ids, int[] width) {
        // width must be at least as long as ids, or ArrayIndexOutOfBoundsException is thrown.
        for (int i=0; i<ids.length; i++) {
            compatWidth(ids[i], width[i]);
        }
    }
    
    /**
     * 兼容性处理宽度
     *
     * @param views 待兼容性处理宽度的View。
     * @param width 目标宽度数组，可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *              {@link ViewGroup.LayoutParams#WRAP_CONTENT}或某个具体值。
     */
    public static void compatWidth(View[] views, int[] width) {
        for (int i = 0; i < views.length; i++) {
            compatWidth(views[i], width[i]);
        }
    }

    /**
     * 兼容性处理宽度
     *
     * @param id
     * @param width 目标宽度，可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *              {@link ViewGroup.LayoutParams#WRAP_CONTENT}或某个具体值。
     */
    public void compatWidth(int id, int width) {
        // An id not found under rootView yields a null view and a NullPointerException in
        // getLayoutParams.
        compatWidth(findViewById(id), width);
    }

    /**
     * 兼容性处理宽度
     *
     * @param view  待兼容性处理宽度的View。
     * @param width 目标宽度，可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *              {@link ViewGroup.LayoutParams#WRAP_CONTENT}或某个具体值。
     */
    public static void compatWidth(View view, int width) {
        // Only the width is scaled; the current height is kept as it is.
        ViewGroup.LayoutParams layoutParams = getLayoutParams(view);
        layoutParams.width = isSpecificSize(width) ? compatibleSize(width) : width;
        view.setLayoutParams(layoutParams);
    }
	/* ************************ compat width  end ************************ */


    /* ************************ compat height start ************************ */
    /**
     * 兼容性处理高度
     *
     * @param ids
     * @param height 目标高度，可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或某个具体值。
     */
    public void compatHeight(int[] ids, int height) {
        for(int id : ids) {
            compatHeight(findViewById(id), height);
        }
    }

    /**
     * 兼容性处理高度
     *
     * @param id
     * @param height 目标高度，可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或某个具体值。
     */
    public void compatHeight(int id, int height) {
        compatHeight(findViewById(id), height);
    }

    /**
     * 兼容性处理高度
     *
     * @param ids 待兼容性处理高度的View id。
     * @param height 目标高度数组，可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或某个具体值。
     */
    public void compatHeight(int[] ids, int[] height) {
        for(int i=0; i<ids.length;i++) {
            compatHeight(findViewById(ids[i]), height[i]);
        }
    }

    /**
     * 兼容性处理高度
     *
     * @param views 待兼容性处理高度的View。
     * @param height 目标高度数组，可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或某个具体值。
     */
    public static void compatHeight(View[] views, int[] height) {
        for (int i = 0; i < views.length; i++) {
            compatHeight(views[i], height[i]);
        }
    }


    public static void compatHeight(View[] views, int height) {
        for(View view : views) {
            compatHeight(view, height);
        }
    }

    /**
     * 兼容性处理高度
     *
     * @param view 待兼容性处理高度的View。
     * @param height 目标高度，可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或某个具体值。
     */
    public static void compatHeight(View view, int height) {
        // As in compatWidth, only the height is scaled; the current width is kept.
        ViewGroup.LayoutParams layoutParams = getLayoutParams(view);
        layoutParams.height = isSpecificSize(height) ? compatibleSize(height) : height;
        view.setLayoutParams(layoutParams);
    }
    /* ************************ compat height end ************************ */


    /* ************************ compat width & height start ************************ */
    /**
     * 兼容性处理宽高
     *
     * @param views 待兼容性处理宽高的View
     * @param sizes 目标宽高值数组，一一对应（即：宽高相同）
     */
    public static void compatSize(View[] views, int[] sizes) {
        // Passing the same array as widths and heights makes each view square.
        compatSize(views, sizes, sizes);
    }

    /**
     * 兼容性处理宽高
     *
     * @param ids 待兼容性处理宽高的View id
     * @param sizes 目标宽高值数组，一一对应（即：宽高相同）
     */
    public void compatSize(int[] ids, int[] sizes) {
        compatSize(ids, sizes, sizes);
    }

    /**
     * 兼容性处理宽高
     *
     * @param ids 待兼容性处理宽高的View id
     * @param widths 目标宽值数组，一一对应
     * @param heights 目标高值数组，一一对应
     */
    public void compatSize(int[] ids, int[] widths, int[] heights) {
        // Views are resolved up front through the cache. widths and heights must be at least
        // ids.length long.
        View[] views = new View[ids.length];
        for(int i= 0; i < ids.length; i++) {
            views[i] = findViewById(ids[i]);
        }
        compatSize(views, widths, heights);
    }
    
    /**
     * 兼容性处理宽高
     * 具体根据当前设备屏幕分辨率适配。
     *
     * @param ids
     * @param width 目标宽度。可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *              {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或者某一个具体值。
     * @param height 目标高度。可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或者某一个具体值。
     */
    public void compatSize(int[] ids, int width, int height) {
        for(int id : ids) {
            compatSize(findViewById(id), width, height);
        }
    }
    
    /**
     * 兼容性处理宽高
     *
     * @param id View id
     * @param width  目标宽度。可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或者某一个具体值。
     * @param height 目标高度。可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或者某一个具体值。
     */
    public void compatSize(int id, int width, int height) {
        compatSize(findViewById(id), width, height);
    }
    
    /**
     * 兼容性处理宽高，长宽设置为一致值
     * 具体根据当前设备屏幕分辨率适配。
     *
     * @param id View id
     * @param size 目标宽高。可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或者某一个具体值。
     */
    public void compatSize(int id, int size) {
        compatSize(findViewById(id), size);
    }

    /**
     * 兼容性处理宽高
     *
     * @param views 待兼容性处理宽高的View
     * @param widths 目标宽值数组，一一对应
     * @param heights 目标高值数组，一一对应
     */
    public static void compatSize(View[] views, int[] widths, int[] heights) {
        for(int i= 0; i < views.length; i++) {
            compatSize(views[i], widths[i], heights[i]);
        }
    }

    /**
     * 兼容性处理宽高，长宽设置为一致值
     * 具体根据当前设备屏幕分辨率适配。
     * eg: <code>Compatible.compatSize(ivCover, 200);<code/>
     *
     * @param view       View
     * @param wrap 目标宽高。可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *                   {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或者某一个具体值。
     */
    public static void compatSize(View view, int wrap) {
        compatSize(view, wrap, wrap);
    }

    /**
     * 兼容性处理宽高
     * 具体根据当前设备屏幕分辨率适配。
     *
     * @param view   待适配的view
     * @param width  目标宽度。可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或者某一个具体值。
     * @param height 目标高度。可以是{@link ViewGroup.LayoutParams#MATCH_PARENT},
     *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}}或者某一个具体值。
     */
    public static void compatSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams(view);
        // Only specific sizes are scaled. With a scale of 1.5, a width of 200 becomes 300, while
        // MATCH_PARENT stays MATCH_PARENT.
        layoutParams.width = isSpecificSize(width) ? compatibleSize(width) : width;
        layoutParams.height = isSpecificSize(height) ? compatibleSize(height) : height;
        // Sets the params on the view, which matters when getLayoutParams created new ones, and
        // lays the view out again at the new size.
        view.setLayoutParams(layoutParams);
    }

    /**
     * 是否具体特定数值的大小值（match_parent 与 wrap_content 除外）
     * {@link ViewGroup.LayoutParams#MATCH_PARENT},
     * {@link ViewGroup.LayoutParams#WRAP_CONTENT}
     *
     * @param size
     * @return
     */
    private static boolean isSpecificSize(int size) {
        // Every other value, including 0 and other negatives, counts as specific and is scaled.
        return !(size == ViewGroup.LayoutParams.MATCH_PARENT || size == ViewGroup.LayoutParams.WRAP_CONTENT);
    }
	/* ************************ compat width & height end ************************ */


    /**
     * 获得布局参数。
     *
     * @param source 待获得布局参数的View
     * @return 原布局参数或新创建的布局参数
     */
    public static ViewGroup.LayoutParams getLayoutParams(View source) {
        ViewGroup.LayoutParams layoutParams = source.getLayoutParams();
        if (layoutParams == null) {
            // A view without params, such as one not yet added to a parent, starts from
            // WRAP_CONTENT in both directions.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;
    }

    public static int compatibleSize(int size) {
        // Truncates toward zero and never returns less than 1. With a scale of 0.75, 101 gives 75
        // and 0 gives 1.
        float sp = ScreenInfo.getScale() * size;
        if(sp <= 0f) {
            sp = 1;
        }
        return (int) sp;
    }

    /**
     * 屏幕适配文字大小
     *
     * @param dp
     * @return
     */
    public static int compatTextSize(float dp) {
        // Subtracts 0.5 before truncating. A scale of 2 and 14 dp give 27.5, returned as 27.
        double sp = ScreenInfo.getScale() * dp - 0.5;
        return (int) sp;
    }

    /**
     * 查找View，并缓存查找结果。
     *
     * @param id view id
     * @param <T> 待返回的View类型
     * @return 匹配指定id指示的View，或null
     */
    public <T extends View> T findViewById(int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment.
        T v = (T) viewCache.get(id);
        if (v == null) {
            v = (T) rootView.findViewById(id);
            // A miss stores null, which reads back as a miss, so missing ids are searched again on
            // every call.
            viewCache.put(id, v);
        }
        return v;
    }
}
