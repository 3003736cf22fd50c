package com.bellebex.ultimatefram.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 框架全局设置，由 Application 在 init() 中赋值
 */
public class UltimateOptions {
    /**
     * 登录入口界面（code 201 时打开）
     */
    public static Class<? extends Activity> entryActClass;
    /**
     * code 600 时在 SingleActivity 中打开的界面
     */
    public static Class<? extends Fragment> singleFragClass;
}
