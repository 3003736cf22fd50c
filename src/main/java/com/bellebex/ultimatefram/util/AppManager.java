/*
 * Keeps a process-wide stack of open Activity objects so that code anywhere can find the top one,
 * look one up by class, or finish a chosen set. The single instance comes from getAppManager, and
 * its constructor also creates the shared static stack, so every instance method needs
 * getAppManager to have run first. Activities are kept in the order they were added. Lookups scan
 * from the oldest entry to the newest. The finish methods call finish() on each match and then
 * drop it from the stack.
 */
package com.bellebex.ultimatefram.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {

    /** Activity列表 */
    private static Stack<Activity> activityStack;

    private static AppManager instance;

    /**
     * 私有构造方法，通过{@link #getAppManager()}获取实例。
     */
    private AppManager() {
        activityStack = new Stack<Activity>();
    }

    /**
     * 单实例。
     *
     * @return 返回实例。不会为<code>null</code>。
     */
    public static AppManager getAppManager() {
        // Locking on the class object makes the null check and the creation one atomic step, so
        // two threads cannot each build an instance and replace the shared stack.
        synchronized(AppManager.class) {
            if (instance == null) {
                instance = new AppManager();
            }
            return instance;
        }
    }

    /**
     * 添加一个Activity，<code>null</code>或已存在时不添加。
     *
     * @param activity 待添加的Activity
     */
    public void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }
    
    /**
     * <p>Describe：获取当前最顶部 Activity</p>
     * @return
     */
    public Activity currentActivity() {
        // Returns the most recently added entry; on an empty stack, Stack.lastElement throws
        // NoSuchElementException.
        return activityStack.lastElement();
    }
    
    /**
     * <p>Describe：移除并关闭指定的Activity</p>
     * @param activity 为 null 时不做处理
     */
    public void finishActivity(Activity activity) {
        if(activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }
    
    /**
     * 移除一个Activity，但不关闭
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public Activity findActivityByClass(Class<?> cls) {
        Activity matchAc = null;
        for (Activity ac : activityStack) {
            // The match is on the exact class, so an instance of a subclass of cls is not found,
            // and the oldest match is returned.
            if (ac.getClass().equals(cls)) {
                matchAc = ac;
                break;
            }
        }
        return matchAc;
    }
    
    public void finishActivity(Class<?>... acs) {
        // Matches are collected first and removed after the loop, because removing from the Stack
        // while iterating over it would make the iterator throw ConcurrentModificationException;
        // an Activity matching several of the given classes is added and finished once per match.
        List<Activity> activityList = null;
        for (Activity ac : activityStack) {
            for (Class<?> cls : acs) {
                if (ac.getClass().equals(cls)) {
                    if(activityList == null) {
                        activityList = new ArrayList<Activity>();
                    }
                    activityList.add(ac);
                    ac.finish();
                }
            }
        }
        if(!UltimateUtils.isCollectionEmpty(activityList)) {
            activityStack.removeAll(activityList);
        }
    }
    
    /**
     * <p>Describe：关闭除指定类型以外的所有activity</p>
     * @param acs 要排除的activity
     */
    public void finishAllActivityExcept(Class<?>... acs) {
        // Same collect-then-remove pattern as finishActivity(Class...), with the test inverted: an
        // Activity whose class appears in acs is kept, and every other one is finished and
        // removed.
        List<Activity> activityList = null;
        for (Activity ac : activityStack) {
            boolean excepted = false;
            for (Class<?> cls : acs) {
                if (ac.getClass().equals(cls)) {
                    excepted = true;
                    break;
                }
            }
            if (!excepted) {
                if(activityList == null) {
                    activityList = new ArrayList<Activity>();
                }
                activityList.add(ac);
                ac.finish();
            }
        }
        if(!UltimateUtils.isCollectionEmpty(activityList)) {
            activityStack.removeAll(activityList);
        }
    }
    
    /**
     * 结束掉所有Activity
     */
    public void finishAllActivityAndExit() {
        for (Activity ac : activityStack) {
            ac.finish();
        }
        activityStack.clear();
    }

}
