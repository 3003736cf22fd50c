/*
 * A base Android fragment that builds a shared page layout: a FlexibleBar title bar above a
 * FrameLayout into which the subclass's layout or custom view is placed, after which initView and
 * then initEvent run. Navigation goes through the activity's or the child FragmentManager using
 * hide/show transactions, and results are delivered to a target fragment. The target is either the
 * support library's target or crossTarget with crossRequestCode when the requester lives in
 * another manager. Popping the back stack calls onReshow on the page that was hidden. Dialogs,
 * popups and window-attached views are kept in id-keyed registries, and a background thread pool
 * is built lazily; all are torn down in onDestroy. Bundle and preference values use keys whose
 * first letter selects the value type, and all id-based view helpers go through findViewById's
 * cache, which exists only once onCreateView has built the layout.
 */
package com.bellebex.ultimatefram.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.AppManager;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.FlexibleBar;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Subclasses supply the content through setContentView or setCustomContentView and set it up in
 * initView and initEvent. The fragment is also the bar's click listener: a left click runs the
 * back navigation below, while right and title clicks are empty hooks.
 */
public abstract class UltimateFragment extends Fragment implements FlexibleBar.OnFlexibleBarClickListener {


    /**
     * 存放已经缓存的控件View
     */
    private SparseArray<View> viewCache;


    /**
     * 公共底层基准布局
     */
    private ViewGroup rootView;

    /**
     * Looked up in the base layout. When the bar is removed from rootView, this field still points
     * at the detached bar, so the setFlex* methods keep working on it without error.
     */
    private FlexibleBar flexBar;

    /**
     * 多线程线程池
     */
    private ExecutorService threadPool;

    /**
     * Created lazily by the first showDialog call, keyed by the caller's dialog id, and set back
     * to null in onDestroy.
     */
    private SparseArray<DialogHolder> dialogs;

    /**
     * Created lazily by the first showPopupWindow call, keyed by popup id, and set back to null in
     * onDestroy.
     */
    private SparseArray<PopupHolder> popups;

    /**
     * Keyed by the flag passed to addViewToManager, and only the latest view per flag is
     * remembered. addViewToWindow always uses flag 0, and onDestroy removes only the key-0
     * entries.
     */
    private SparseArray<View> windowViews;
    /**
     * 前一个fragment
     */
    private Fragment previousFragment;
    /**
     * 关闭Fragment时返回的结果值
     */
    private int resultCode = 0;

    /**
     * 目标fragment
     */
    private Fragment targetFragment;
    /**
     * A target in another FragmentManager (a page inside a pager fragment), which the support library refuses as target
     */
    private Fragment crossTarget;
    /**
     * Paired with crossTarget. targetRequestCode returns this value whenever crossTarget is set,
     * and otherwise returns the support library's target request code.
     */
    private int crossRequestCode;
    /**
     * onCreateView中取出Bundle中的args变量
     */
    public static final String IS_FINISH = "b_is_finish";
    /**
     * getArgument chooses the type from the key's first letter: "b_is_finish" is read as a
     * boolean, defaulting to false, and "s_flex_title" as a string, defaulting to "" when absent
     * or empty.
     */
    public static final String FLEX_TITLE = "s_flex_title";

    /**
     * 是否当前页需要关闭
     */
    private boolean isFinish;

    /**
     * Copied from ScreenInfo in initScreenAndCompat during onCreateView; until then these fields
     * hold 0.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected float mScreenScale;

    /**
     * Built from rootView after the bar may already have been removed, so a hidden bar is not part
     * of the adapted tree.
     */
    protected Compatible mCompatible;

    /**
     * 重写onCreateView，设置基本框架控件(如FlexibleBar等)，再添加内容层
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // The layout is built on a fresh start and on a restore into a new instance. With saved
        // state the existing rootView field, if any, is returned unchanged. viewCache is created
        // only in this branch, so findViewById depends on it having run.
        if (savedInstanceState == null || rootView == null) {
            // A new cache is made on every build, so views cached from an earlier layout are never
            // returned. It must exist before the findViewById calls just below.
            viewCache = new SparseArray<>();
            // The 'b' prefix makes getArgument store a Boolean (false when the argument is
            // absent), so the unboxing cast on the next line finds a value.
            Map<String, Object> bundle = getArgument(new String[]{IS_FINISH, FLEX_TITLE});
            isFinish = (boolean) bundle.get(IS_FINISH);
            if (getArguments() != null) {
                UltimateLogger.d("Bundle arguments:" + getArguments().toString());
            }
            // 加载基层布局
            rootView = (ViewGroup) inflater.inflate(R.layout.lay_base, container, false);
            // 内容层view
            FrameLayout contentLayout = findViewById(R.id.content);
            // 加载FlexibleBar
            flexBar = findViewById(R.id.flexible);
            // 设定顶部标题
            Object title = bundle.get(FLEX_TITLE);
            // An empty or missing title leaves whatever title the bar has by default.
            if (!isEmpty(title)) {
                setFlexTitle(UltimateUtils.getString(title));
            }
            // 获取目标Fragment
            targetFragment = crossTarget != null ? crossTarget : getTargetFragment();
            // Must run after flexBar is looked up, because it may remove the bar from rootView,
            // and before the content is added.
            initScreenAndCompat();
            // 初始化设置子布局资源id
            int resId = setContentView();
            // 初始化自定义子布局
            View customView = setCustomContentView();
            // A non-null custom view wins over the layout id. When there is no custom view and the
            // id is 0, contentView stays null and the content layer stays empty.
            if (customView != null) {
                contentView = customView;
                contentLayout.addView(customView);
            } else if (resId != 0) {
                // The layout is inflated against contentLayout so it gets that parent's layout
                // params, but it is not attached, because addView on the next line attaches it.
                contentView = inflater.inflate(resId, contentLayout, false);
                contentLayout.addView(contentView);
            }
            // The system bar is set up after the content is attached, and initView runs before
            // initEvent. initEvent receives the saved state, which is null on a fresh start.
            applySystemBarTint();
            initView();
            initEvent(savedInstanceState);
        }
        // On a restore with an existing rootView, this returns the old tree without calling
        // initView or initEvent again.
        return rootView;
    }

    /**
     * Hides the keyboard and drops the title bar. The bar is dropped for any nested fragment (one
     * with a parent fragment), whatever getFlexibleVisibility returns.
     */
    private void initScreenAndCompat() {
        mScreenWidth = ScreenInfo.getWidth();
        mScreenHeight = ScreenInfo.getHeight();
        mScreenScale = ScreenInfo.getScale();
        hideInput();
        if (!getFlexibleVisibility() || getParentFragment() != null) {
            rootView.removeView(flexBar);
        }
        // 适配类库
        mCompatible = Compatible.inject(rootView);
    }

    /**
     * Does nothing unless the host is an UltimateActivity with a non-null SystemBarTintManager; in
     * that case the manager receives the activity and this fragment.
     */
    private void applySystemBarTint() {
        FragmentActivity activity = getActivity();
        if(activity instanceof UltimateActivity){
            UltimateActivity ulAct = (UltimateActivity) activity;
            SystemBarTintManager sysBarTint = ulAct.getSystemBarTintManager();
            if(sysBarTint != null){
                sysBarTint.setupSystemBar(ulAct, this);
            }
        }
    }

    /**
     * 是否设置系统栏
     *
     * @return 是否应用系统栏
     */
    protected boolean canSetSystemBar() {
        return true;
    }

    @SuppressWarnings("unused")
    protected int getSystemStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * Null until onCreateView has run.
     */
    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * UI界面对应的View
     */
    private View contentView;


    /**
     * Either the custom view or the inflated layout; null when the subclass supplied neither.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * 设置加载framgent子布局
     *
     * @return the value of ResId SetContentView
     */
    @LayoutRes
    protected abstract int setContentView();

    /**
     * 设置加载子布局，返回非null时优先于SetContentView，可以覆写此方法(可以不覆写)
     *
     * @return the customer View of content
     */
    protected View setCustomContentView() {
        return null;
    }


    /**
     * 设置加载初始化view
     */
    protected abstract void initView();


    /**
     * init event
     *
     * @param bundle 上次状态的存储, may be null
     */
    protected abstract void initEvent(Bundle bundle);

    /**
     * 是否隐藏(默认不隐藏)
     *
     * @return 是否
     */
    protected boolean getFlexibleVisibility() {
        // Returning false makes initScreenAndCompat remove the bar from the layout.
        return true;
    }

    /**
     * 获取FlexibleBar
     *
     * @return FlexibleBar
     */
    public FlexibleBar getFlexibleBar() {
        // Returns the bar even after it has been removed from rootView.
        return flexBar;
    }

    /**
     * 设置点击监听(如果Fragment有Flexible)
     */
    public void setOnFlexibleClickListener() {
        // Until this is called, the bar has not been given this fragment as listener, so the left,
        // right and title click methods are not connected by this class.
        flexBar.setOnFlexibleClickListener(this);
    }

    /**
     * 设置右边文字是否可点击
     *
     * @param isEnabled 点击是否Enable
     */
    public void setFlexRightTextEnable(boolean isEnabled) {
        flexBar.setRightTextEnable(isEnabled);
    }

    /**
     * 设置顶部右侧的文字
     *
     * @param text 要显示的右侧文字
     */
    public void setFlexRightText(CharSequence text) {
        flexBar.setRightText(text);
    }

    public void setFlexRightText(int resId) {
        // getString needs the fragment to be attached. Unlike setFlexTitle(int), this overload has
        // no isAdded guard.
        setFlexRightText(getString(resId));
    }

    public void setFlexTitle(CharSequence text) {
        flexBar.setTitle(text);
    }

    /**
     * 设置顶部标题文字大小
     */
    public void setFlexTitleTextSize(float size) {
        flexBar.setTitleTextSize(size);
    }

    public String getFlexTitle() {
        return flexBar.getTitle();
    }

    public void setFlexTitle(int id) {
        // Does nothing while the fragment is not added, so a title set by resource id before
        // attachment is lost.
        if (isAdded())
            setFlexTitle(getString(id));
    }

    /**
     * 设置顶部左边的文字
     *
     * @param text 要显示的左边文字
     */
    public void setFlexLeftText(CharSequence text) {
        flexBar.setLeftText(text);
    }

    public void setFlexLeftText(int resId) {
        setFlexLeftText(getString(resId));
    }

    /**
     * 设置顶部右侧的文字显示隐藏
     *
     * @param visibility View.GONE,View.INVISIBLE,View.VISIBLE
     */
    public void setFlexRightTextVisible(int visibility) {
        flexBar.setRightTextVisible(visibility);
    }

    /**
     * 设置顶部右侧的文字大小
     *
     * @param sp 要设置的sp
     */
    public void setFlexRightTextSize(float sp) {
        flexBar.setRightTextSize(sp);
    }

    /**
     * 设置顶部左侧文字的大小
     *
     * @param sp 要设置的sp
     */
    public void setFlexLeftTextSize(float sp) {
        flexBar.setLeftTextSize(sp);
    }

    /**
     * 设置头部标题栏View
     *
     * @param customFlexTitle custom title view
     */
    public void setCustomFlexTitle(View customFlexTitle) {
        flexBar.setCustomFlexTitle(customFlexTitle);
    }

    /**
     * 设置头部标题栏左侧View
     *
     * @param customFlexLeftView custom left view
     */
    public void setCustomFlexLeftView(View customFlexLeftView) {
        flexBar.setCustomLeftView(customFlexLeftView);
    }

    /**
     * 设置头部标题栏右侧View
     *
     * @param customFlexRightView custom right view
     */
    public void setCustomFlexRightView(View customFlexRightView) {
        flexBar.setCustomRightView(customFlexRightView);
    }

    public void setFlexBackgroundColor(int colorResId) {
        flexBar.setBackgroundColor(colorResId);
    }

    public void setFlexRightTextColor(int id) {
        flexBar.setRightTextColor(id);
    }

    public void setFlexRightTextColor(ColorStateList color) {
        flexBar.setRightTextColor(color);
    }

    public void setFlexLeftTextColor(int id) {
        flexBar.setLeftTextColor(id);
    }

    public void setFlexLeftTextColor(ColorStateList color) {
        flexBar.setLeftTextColor(color);
    }

    public void setFlexLeftBadgeCount(int count) {
        flexBar.setLeftBadgeCount(count);
    }

    public void setFlexLeftBadgeVisible(boolean visible) {
        flexBar.setLeftBadgeVisible(visible);
    }

    public void setFlexRightBadgeVisible(boolean visible) {
        flexBar.setRightBadgeVisible(visible);
    }

    /**
     * 顶部左边点击事件(如果Fragment有ftying)
     */
    @Override
    public void onLeftClickListener() {
        // Steps in order: a nested child back stack is popped first. Otherwise, isFinish sets the
        // activity result and finishes the activity. Otherwise, when the activity's back stack has
        // entries, the result goes to the target (which also pops) or the stack is simply popped.
        // With an empty back stack, isFinish is set and the method calls itself once, which takes
        // the finish branch. Example: a single root page with no back stack entries finishes the
        // activity with resultCode.
        if (!popChildBackStackIfNested()) {
            if (isFinish) {
                setActivityResult(resultCode, null);
            } else {
                FragmentManager fManager = getSupportFragmentManager();
                if (fManager.getBackStackEntryCount() > 0) {
                    if (targetFragment != null) {
                        setResult(resultCode, null);
                    } else {
                        popBackStack();
                    }
                } else {
                    isFinish = true;
                    onLeftClickListener();
                }
            }
        }

    }

    /**
     * 判断是否有子fragment的backStack
     *
     * @return whether exist sub fragment backStack
     */
    private boolean popChildBackStackIfNested() {
        // The threshold is more than one entry, so the first child entry is never popped here.
        // Example: with 2 child entries, one is popped and true is returned; with 1 entry, false
        // is returned and the click falls through to page-level handling.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * 是否结束这个界面
     *
     * @param isFinish 是否
     */
    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    /**
     * 顶部右边点击事件(如果Fragment有flying)
     */
    @Override
    public void onRightClickListener() {

    }

    public void setTitleClickable(boolean clickable) {
        flexBar.setTitleClickable(clickable);
    }

    /**
     * 顶部标题点击事件(如果Fragment有flying)
     */
    @Override
    public void onTitleClickListener() {

    }

    /**
     * 判断当前Fragment是否为第一个Fragment
     *
     * @return 是否第一个Fragment
     */
    public boolean isRootFragment() {
        // True only when the activity's manager lists exactly one fragment; showFragment uses this
        // to choose a replace over a back-stack push.
        return UltimateUtils.getCollectionSize(getSupportFragmentManager().getFragments()) == 1;
    }

    /**
     * 处理setResult
     *
     * @param resultCode 结果
     */
    public void setResultCode(int resultCode) {
        // Defaults to 0 and is only read by onLeftClickListener, which passes it to the activity
        // result or to the target fragment.
        this.resultCode = resultCode;
    }

    /**
     * set visible of views
     *
     * @param ids        resource of ids
     * @param visibility visibility values
     */
    public void setViewVisible(int[] ids, int[] visibility) {
        // ids and visibility are parallel arrays; visibility needs at least as many entries as
        // ids.
        for (int i = 0; i < ids.length; i++) {
            setViewVisible(ids[i], visibility[i]);
        }
    }

    @SuppressWarnings("unused")
    public void setViewVisible(View[] views, int[] visibility) {
        for (int i = 0; i < views.length; i++) {
            setViewVisible(views[i], visibility[i]);
        }
    }

    public void setViewVisible(View v, int visibility) {
        v.setVisibility(visibility);
    }

    public void setViewVisible(int id, int visibility) {
        // Goes through the cached lookup, so the id must exist in rootView.
        findViewById(id).setVisibility(visibility);
    }

    public void setText(@IdRes int id, @StringRes int resId) {
        // Java picks this overload for an int literal, so setText(id, 5) looks up string resource
        // 5. To show a number as text, pass it as a String, which selects the Object overload.
        setText(findViewById(id), resId);
    }

    public void setText(int id, Object text) {
        setText(findViewById(id), text);
    }

    public void setText(View v, Object text) {
        // Views that are not TextViews are ignored. Text that UltimateUtils.isEmpty treats as
        // empty becomes "", and anything else uses toString.
        if (v instanceof TextView)
            ((TextView) v).setText(isEmpty(text) ? "" : text.toString());
    }

    public void setText(View v, int id) {
        if (v instanceof TextView)
            ((TextView) v).setText(id);
    }

    /**
     * Resolves every id first, then fills the views pairwise from str, which must be at least as
     * long as ids.
     */
    public void setText(int[] ids, Object[] str) {
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = findViewById(ids[i]);
        }

        setText(views, str);
    }

    @SuppressWarnings("unused")
    public void setText(View[] views, Object[] str) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] instanceof TextView)
                ((TextView) views[i]).setText(UltimateUtils.getString(str[i]));
        }
    }

    @SuppressWarnings("unused")
    public void setText(int[] ids, String[] str, int[] textId) {
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = findViewById(ids[i]);
        }

        setText(views, str, textId);
    }


    @SuppressWarnings("unused")
    public void setText(View[] views, String[] str, int[] textId) {
        for (int i = 0; i < views.length; i++) {
            // A textId of 0 shows str as is; otherwise the string resource is formatted with str
            // as its argument. Example: a resource "Hello %s" with "world" shows "Hello world".
            if (views[i] instanceof TextView)
                if (textId[i] == 0)
                    ((TextView) views[i]).setText(str[i]);
                else
                    ((TextView) views[i]).setText(getString(textId[i], str[i]));
        }
    }

    public String getTextViewText(int textId) {
        return getTextViewText(findViewById(textId));
    }

    public String getTextViewText(View textView) {
        // Returns null for any view that is not a TextView, including a missing one.
        return textView instanceof TextView ? ((TextView) textView).getText().toString() : null;
    }

    public String getTextViewText(int textId, String ifNullText) {
        return getTextViewText(findViewById(textId), ifNullText);
    }

    @SuppressWarnings("unused")
    public String getTextViewText(View textView, String ifNullText) {
        // The fallback is returned when the view is not a TextView or its current text is empty.
        String text = ifNullText;
        if (textView instanceof TextView) {
            String nowText = ((TextView) textView).getText().toString();
            if (!isEmpty(nowText))
                text = nowText;
        }
        return text;
    }

    @SuppressWarnings("unused")
    public void setTextHint(int id, Object text) {
        setTextHint(findViewById(id), text);
    }

    @SuppressWarnings("unused")
    public void setTextHint(View v, Object text) {
        if (v instanceof TextView)
            ((TextView) v).setHint(UltimateUtils.getString(text));
    }

    @SuppressWarnings("deprecation")
    public void setTextColorResource(int textId, int colorId) {
        // Resolves the color resource to a color value first, because setTextColor expects a color
        // value despite its parameter name.
        setTextColor(textId, getResources().getColor(colorId));
    }

    @SuppressWarnings("deprecation")
    public void setTextColorResource(View v, int colorId) {
        setTextColor(v, getResources().getColor(colorId));
    }

    public void setTextColor(int textId, int colorId) {
        setTextColor(findViewById(textId), colorId);
    }

    public void setTextColor(View v, int colorId) {
        // colorId is applied directly as a color value, so a resource id passed here would be used
        // as a color.
        if (v instanceof TextView)
            ((TextView) v).setTextColor(colorId);
    }


    public void compatTextSize(@IdRes int... ids) {
        for (int id : ids) {
            TextView textView = findViewById(id);
            // The layout gives these views their text size in px of the 1920 px design, which
            // compatTextSize scales to this screen.
            compatTextSize(textView, textView.getTextSize());
        }
    }

    public void compatTextSize(TextView... textViews) {
        for (TextView textView : textViews) {
            // Each view's current size, which TextView reports in pixels, is fed back through
            // compatTextSize.
            compatTextSize(textView, textView.getTextSize());
        }
    }

    public void compatTextSize(TextView[] textViews, float[] sizes) {
        for (int i = 0; i < textViews.length; i++) {
            compatTextSize(textViews[i], sizes[i]);
        }
    }

    public void compatTextSize(@IdRes int id, Float size) {
        // The boxed Float is unboxed when the primitive overload is called.
        compatTextSize((TextView) findViewById(id), size);
    }

    public void compatTextSize(TextView textView, float size) {
        // A CompatTextView gets the size through the plain setter, which TextView interprets as
        // sp. Every other TextView gets Compatible's scaled value in raw pixels.
        if (textView instanceof CompatTextView) {
            textView.setTextSize(size);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(size));
        }
    }

    public boolean isEmpty(Object text) {
        return UltimateUtils.isEmpty(text);
    }

    public void setOnClick(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            // Every id is resolved through the view cache before its listener is set.
            setOnClick(listener, findViewById(id));
        }
    }

    public void setOnClick(View.OnClickListener listener, View... views) {
        for (View v : views) {
            v.setOnClickListener(listener);
        }
    }

    public void setEnables(int[] viewIds, boolean[] enabled, boolean... setEachChild) {
        for (int i = 0; i < viewIds.length; i++) {
            // The same setEachChild array is forwarded to each call, so the child flag applies to
            // every view in the batch.
            setEnable(viewIds[i], enabled[i], setEachChild);
        }
    }

    @SuppressWarnings("unused")
    public void setEnables(View[] views, boolean[] enabled, boolean... setEachChild) {
        for (int i = 0; i < views.length; i++) {
            setEnable(views[i], enabled[i], setEachChild);
        }
    }

    public void setEnable(int viewId, boolean enabled, boolean... setEachChild) {
        View view = findViewById(viewId);
        setEnable(view, enabled, setEachChild);
    }

    public void setEnable(View v, boolean enabled, boolean... setEachChild) {
        v.setEnabled(enabled);
        // Only the first flag is read. Children are changed one level deep. Example: setEnable(id,
        // false) disables just the view; setEnable(id, false, true) also disables its direct
        // children but not grandchildren.
        if (setEachChild.length > 0 && setEachChild[0]) {
            if (v instanceof ViewGroup) {
                int childCount = ((ViewGroup) v).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v_child = ((ViewGroup) v).getChildAt(i);
                    v_child.setEnabled(enabled);
                }
            }
        }
    }

    public boolean isEnable(int viewId) {
        View view = findViewById(viewId);
        return isViewEnabled(view);
    }

    private boolean isViewEnabled(View v) {
        return v.isEnabled();
    }

    public void setViewTag(int viewId, Object tag) {
        setViewTag(findViewById(viewId), tag);
    }

    public void setViewTag(View v, Object tag) {
        // The tag is stored on the view itself, so it lives as long as the view rather than the
        // fragment.
        v.setTag(tag);
    }

    public Object getViewTag(int viewId) {
        return readViewTag(findViewById(viewId));
    }

    private Object readViewTag(View v) {
        return v.getTag();
    }


    /**
     * The life cycle of dialog is as following<br><br>
     * 1,{@link #onCreateDialog(int, Bundle, Object)} is called for the first time here.
     * The dialog is not shown if null is returned from this method.<br>
     * 2,{@link #onPrepareDialog(int, Dialog, Bundle, Object)} is
     * called here, you should change something of Dialog here.<br>
     * 3,The Dialog is showing on screen.<br>
     * ...The Dialog is not destroyed after dismissing. It may be showed later. If so, we will
     * go back to process 2.<br>
     * 4,{@link #removeDialog(int)} dismisses the Dialog and forgets it.
     *
     * @param id dialog id
     * @return if show successfully,return true;if not,return false
     */
    @SuppressWarnings("UnusedReturnValue")
    public final boolean showDialog(int id) {
        // Passes no arguments and no data, so onCreateDialog and onPrepareDialog receive null for
        // both.
        return showDialog(id, null, null);
    }

    /**
     * @see #showDialog(int)
     */
    @SuppressWarnings("UnusedReturnValue")
    public final boolean showDialog(int id, Bundle args) {
        return showDialog(id, args, null);
    }

    /**
     * @see #showDialog(int)
     */
    @SuppressWarnings("UnusedReturnValue")
    public final boolean showDialog(int id, Bundle args, Object data) {
        // The registry is created on first use and cleared only by removeDialog or onDestroy.
        if (dialogs == null)
            dialogs = new SparseArray<>();
        // onCreateDialog is consulted only the first time an id is shown. Later calls reuse the
        // stored dialog and only refresh its arguments and tag.
        DialogHolder holder = dialogs.get(id);
        if (holder == null) {
            holder = new DialogHolder();
            holder.dialog = createDialog(id, null, args, data);
            // When the subclass returns null nothing is stored, so the next call for the same id
            // asks onCreateDialog again.
            if (holder.dialog == null)
                return false;
            dialogs.put(id, holder);
        }

        holder.arguments = args;
        holder.tag = data;

        // onPrepareDialog runs before every show, including for a reused dialog.
        onPrepareDialog(id, holder.dialog, args, data);
        holder.dialog.show();
        return true;
    }

    /**
     * @see #showDialog(int)
     */
    public final boolean showDialog(int id, Dialog dialog) {
        return showDialog(id, dialog, null, null);
    }

    /**
     * @see #showDialog(int)
     */
    public final boolean showDialog(int id, Dialog dialog, Bundle args, Object data) {
        // A null dialog is refused before any state changes.
        if (dialog == null) {
            return false;
        }
        if (dialogs == null)
            dialogs = new SparseArray<>();

        DialogHolder holder = dialogs.get(id);
        // When the id is already registered, the dialog passed in is ignored. Example:
        // showDialog(1, a) followed by showDialog(1, b) shows a again.
        if (holder == null) {
            holder = new DialogHolder();
            holder.dialog = dialog;
            dialogs.put(id, holder);
        }

        holder.arguments = args;
        holder.tag = data;

        onPrepareDialog(id, holder.dialog, args, data);
        holder.dialog.show();
        return true;
    }

    /**
     * Forwards to onCreateDialog and returns its result unchanged, null included.
     */
    private Dialog createDialog(Integer id, Bundle state, Bundle args, Object data) {
        Dialog dialog = onCreateDialog(id, args, data);
        if (dialog == null) {
            return null;
        }

        return dialog;
    }

    /**
     * dialog onCreate，you can overwrite this method to create your
     * customer Dialog
     *
     * @param dialogId dialogId
     * @param args     额外参数
     * @param data     数据
     * @return you must return a valid Dialog object, otherwise {@code showDialog} has no effective
     */
    protected Dialog onCreateDialog(int dialogId, Bundle args, Object data) {
        // With this default, showDialog(id) returns false and shows nothing.
        return null;
    }

    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object data) {
    }


    /**
     * Dismiss dialog.
     *
     * @param id dialog id
     */
    @SuppressWarnings("unused")
    public final void dismissDialog(int id) {
        // Throws IllegalArgumentException for an id that was never registered. The holder is kept,
        // so the same dialog can be shown again.
        if (dialogs == null) {
            throw noDialogError(id);
        }
        DialogHolder holder = dialogs.get(id);
        if (holder != null) {
            holder.dialog.dismiss();
        } else {
            throw noDialogError(id);
        }
    }

    private IllegalArgumentException noDialogError(int id) {
        return new IllegalArgumentException("no dialog with id " + id + " was ever "
                + "shown via Activity#showDialog");
    }

    /**
     * If dialog is in sparse array,{@link Dialog#dismiss()} is called and removed from SparseArray.
     *
     * @param id dialog id
     */
    @SuppressWarnings("unused")
    public final void removeDialog(int id) {
        // Unknown ids are ignored silently. After removal, the next showDialog for the id creates
        // a new dialog.
        if (dialogs != null) {
            DialogHolder holder = dialogs.get(id);
            if (holder != null) {
                holder.dialog.dismiss();

                dialogs.remove(id);
            }
        }
    }

    /**
     * Null when the id was never shown or has been removed.
     */
    public final Dialog findDialog(int id) {
        if (dialogs != null) {
            DialogHolder holder = dialogs.get(id);
            if (holder != null) {
                return holder.dialog;
            }
        }
        return null;
    }

    /**
     * show {@link PopupWindow}
     *
     * @param id popup id
     * @return PopupWindow whether is show successfully
     */
    @SuppressWarnings("unused")
    public final boolean showPopupWindow(int id) {
        return showPopupWindow(id, null);
    }

    /**
     * show {@link PopupWindow}
     *
     * @param id   popup id
     * @param args PopupWindow展示参数
     * @return PopupWindow whether is show successfully
     */
    @SuppressWarnings("unused")
    public final boolean showPopupWindow(int id, Bundle args) {

        return showPopupWindow(id, args, null);
    }

    /**
     * show {@link PopupWindow}
     *
     * @param id   popup id
     * @param args PopupWindow展示参数
     * @param data PopupWindow show数据
     * @return into successfully
     */
    @SuppressWarnings("unused")
    public final boolean showPopupWindow(int id, Bundle args, Object data) {
        // Nothing here calls a show method on the PopupWindow; it appears on screen only if
        // onPreparePopup displays it. The return value only reports that a window is registered.
        if (popups == null) {
            popups = new SparseArray<>();
        }
        PopupHolder holder = popups.get(id);
        if (holder == null) {
            holder = new PopupHolder();
            PopupWindow window = createPopupWindow(id, null, args, data);
            if (window == null) {
                return false;
            }
            holder.popup = window;
            popups.put(id, holder);
        }

        holder.arguments = args;
        holder.tag = data;

        // Runs on every call, reusing the same window after the first creation, as with dialogs.
        onPreparePopup(id, holder.popup, args, data);
        return true;
    }

    private PopupWindow createPopupWindow(Integer id, Bundle state, Bundle args,
                                          Object data) {

        // Forwards to onCreatePopup; a null result stops showPopupWindow before anything is
        // registered.
        PopupWindow window = onCreatePopup(id, args, data);
        if (window == null) {
            return null;
        }

        return window;
    }

    /**
     * onCreatePopupWindow，you can create your customer PopupWindow
     *
     * @param popupId PopupWindowId
     * @param args    数据
     * @param data    额外数据
     * @return you must return a valid PopupWindow object
     */
    protected PopupWindow onCreatePopup(int popupId, Bundle args, Object data) {
        // With this default, showPopupWindow returns false.
        return null;
    }

    /**
     * 展示PopupWindow之前
     *
     * @param id     展示id
     * @param window target of show popup
     * @param args   展示参数
     * @param data   额外数据
     */
    protected void onPreparePopup(int id, PopupWindow window, Bundle args, Object data) {

    }


    /**
     * Unlike dismissDialog, an unknown id is logged rather than thrown. A known popup stays
     * registered for reuse.
     */
    public final void dismissPopup(int id) {
        if (popups != null) {
            PopupHolder holder = popups.get(id);
            if (holder != null) {
                holder.popup.dismiss();
            } else {
                UltimateLogger.d("no popupwindow with id " + id + " was ever "
                        + "shown via Activity#showPopupWindow");
            }
        } else {
            UltimateLogger.d("no popupwindow with id " + id + " was ever "
                    + "shown via Activity#showPopupWindow");
        }
    }

    /**
     * Dismisses and forgets the popup, so the next showPopupWindow creates a new one.
     */
    public final void removePopup(int id) {
        if (popups != null) {
            PopupHolder holder = popups.get(id);
            if (holder != null) {
                holder.popup.dismiss();
                popups.remove(id);
            }
        }
    }

    /**
     * Null when the id was never shown or has been removed.
     */
    public final PopupWindow findPopup(int id) {
        if (popups != null) {
            PopupHolder holder = popups.get(id);
            if (holder != null) {
                return holder.popup;
            }
        }
        return null;
    }


    public Fragment findFragmentByTag(String tag) {
        FragmentManager supportFm = getSupportFragmentManager();
        // Null when the fragment is detached or the activity is finishing.
        return supportFm == null ? null : supportFm.findFragmentByTag(tag);
    }

    /**
     * 通过id获取Fragment，供work Fragment子类使用
     *
     * @param id id res
     * @return Fragment
     */
    public Fragment findFragmentById(int id) {
        // Same detached rule as findFragmentByTag, reading the activity's manager twice.
        return getSupportFragmentManager() == null ? null : getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * 通过id获取child Fragment，供work Fragment子类使用
     *
     * @param id id res
     * @return Fragment
     */
    public Fragment findChildFragmentById(int id) {
        // Searches only this fragment's own children.
        return getChildFragmentManager().findFragmentById(id);
    }

    public Fragment findChildFragmentByTag(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }


    public FragmentManager getSupportFragmentManager() {
        // Null when not added or when the activity is missing or finishing, so callers that chain
        // on it must be attached.
        return isFragAttach() ? getActivity().getSupportFragmentManager() : null;
    }

    /**
     * Returns the first child, in the manager's list order, that is visible, has the user-visible
     * hint and is resumed, or null if none qualifies.
     */
    public Fragment getCurrentChildFragment() {
        Fragment currentFragment = null;
        List<Fragment> children = getChildFragmentManager().getFragments();
        if (!UltimateUtils.isCollectionEmpty(children)) {
            for (Fragment child : children) {
                if (child != null && child.isVisible() && child.getUserVisibleHint() && child.isResumed()) {
                    currentFragment = child;
                    break;
                }
            }
        }
        return currentFragment;
    }


    /**
     * 当前Fragment有backHandle功能时采用
     *
     * @param fragClass    切换Fragment名称
     * @param isUseBackTag （true为不替换当前Fragment，false反之）
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void replaceFragment(Class<? extends Fragment> fragClass, boolean isUseBackTag) {
        // newInstance needs an accessible no-argument constructor. On failure the trace is printed
        // and no navigation happens.
        try {
            Fragment fragment = fragClass.newInstance();
            dispatchFragment(getSupportFragmentManager(), fragment, android.R.id.content, isUseBackTag);
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用当前Fragment在Content中切换
     *
     * @param nextFrag     当前Fragment想要切换到下一个nextFrag
     * @param isUseBackTag isUseBackTag （true为不替换当前Fragment，false反之）
     */
    public void replaceFragment(Fragment nextFrag, boolean isUseBackTag) {
        // Shows the fragment in the activity's root content container, going through
        // dispatchFragment so a pending result target is kept.
        dispatchFragment(getSupportFragmentManager(), nextFrag, android.R.id.content, isUseBackTag);
    }

    public void replaceFragment(Fragment nextFrag, int contentId, boolean isUseBackTag) {
        dispatchFragment(getSupportFragmentManager(), nextFrag, contentId, isUseBackTag);
    }

    /**
     * Uses the child manager, so dispatchFragment never applies target forwarding here.
     */
    public void replaceChildFragment(Fragment nextFrag, int contentId, boolean isUseBackTag) {
        dispatchFragment(getChildFragmentManager(), nextFrag, contentId, isUseBackTag);
    }

    @SuppressWarnings("unused")
    public void replaceChildFragment(Class<? extends Fragment> fragmentClass, int fragLayoutId, boolean addBackstack) {
        try {
            // On failure the trace is printed and nothing is shown.
            replaceChildFragment(fragmentClass.newInstance(), fragLayoutId, addBackstack);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the request code that matches the way the target was stored.
     */
    private int targetRequestCode() {
        return crossTarget != null ? crossRequestCode : getTargetRequestCode();
    }

    public void startFragmentForResult(Fragment frag, int requestCode) {
        startFragmentForResult(frag, this, requestCode);
    }

    public void startFragmentForResult(Fragment frag, Fragment lastFragment, int requestCode) {
        // A null lastFragment means this fragment. When the target lives in a different manager
        // from the activity's and the new page is an UltimateFragment, the target is kept in
        // crossTarget instead of setTargetFragment. A plain Fragment always uses
        // setTargetFragment.
        Fragment target = lastFragment == null ? this : lastFragment;
        if (frag instanceof UltimateFragment && target.getFragmentManager() != getSupportFragmentManager()) {
            ((UltimateFragment) frag).crossTarget = target;
            ((UltimateFragment) frag).crossRequestCode = requestCode;
        } else
            frag.setTargetFragment(target, requestCode);
        // Results pages always go to the activity's content container and are always added to the
        // back stack.
        showFragment(getSupportFragmentManager(), frag, android.R.id.content, true);
    }


    /**
     * 判断target Fragment 是否存在
     *
     * @param supportFm    FragmentManager
     * @param nextFrag     要显示的Fragment
     * @param contentId    替换的contentId
     * @param isUseBackTag isUseBackTag 不替换当前Fragment,false反之
     */
    private void dispatchFragment(FragmentManager supportFm, Fragment nextFrag, int contentId, boolean isUseBackTag) {
        // When this page was itself started for a result, a next page in the activity's content
        // inherits the same target and request code, so its result goes to the original requester
        // rather than to this page. In that case isUseBackTag is ignored and the next page is
        // always added to the back stack. Other managers and containers are used as given.
        if (targetFragment != null && supportFm == getSupportFragmentManager()
                && contentId == android.R.id.content) { // 说明在target内的跳转到此
            // Forwarding keeps the original requester as target, so a later setResult from the
            // next page reaches it directly.
            startFragmentForResult(nextFrag, targetFragment, targetRequestCode());
        } else
            showFragment(supportFm, nextFrag, contentId, isUseBackTag);
    }


    private void showFragment(FragmentManager supportFm, Fragment nextFrag, int contentId, boolean isUseBackTag) {
        // Does nothing when the activity is gone or finishing, or when either argument is null.
        if (isActHasRemoved() || nextFrag == null || supportFm == null) {
            return;
        }
        hideInput();
        boolean isReplace = false;
        FragmentTransaction fg = supportFm.beginTransaction();
        // The tag is the class's simple name, so each manager holds at most one instance per
        // class. An existing instance is reused, and the new one is only a carrier for arguments.
        String nextFragTag = nextFrag.getClass().getSimpleName();
        Fragment fragToShow = supportFm.findFragmentByTag(nextFragTag);
        boolean exist = fragToShow != null;
        if (!exist) {
            fragToShow = nextFrag;
        }
        // Managers are compared by reference to tell a child transaction from an activity-level
        // one.
        boolean isChild = supportFm == getChildFragmentManager();
        // In a child transaction, the current visible child is hidden. At activity level, the
        // parent fragment is hidden when this page is nested, otherwise this page.
        Fragment hideFragment = getParentFragment();
        if (hideFragment == null)
            hideFragment = isChild ? getCurrentChildFragment() : this;
        else hideFragment = isChild ? getCurrentChildFragment() : hideFragment;

        // A reused fragment gets no new back stack entry. The new arguments are merged into its
        // existing bundle with putAll, so matching keys are overwritten.
        if (exist) {//如果存在，则进行信息传递
            Bundle oldArg = nextFrag.getArguments();
            Bundle tagArg = fragToShow.getArguments();
            if (oldArg != null && tagArg != null)
                tagArg.putAll(oldArg);
        } else {
            // 新的Fragment：addBackStack或replace/add
            if (isUseBackTag)
                fg.addToBackStack(nextFragTag);
            else {
                // Pops one child entry and pushes the new one, so the child stack keeps its depth.
                if (isChild) {
                    childPopBackStack();
                    fg.addToBackStack(nextFragTag);
                } else {
                    // The only root page is replaced outright with no back stack entry, and
                    // isReplace stops the later add.
                    if (isRootFragment()) {
                        fg.replace(contentId, fragToShow, nextFragTag);
                        isReplace = true;
                    } else {
                        // Pops the top entry of this fragment's own manager (which also calls
                        // notifyPreviousReshow) before pushing the new page, so the current page
                        // is swapped rather than stacked.
                        popBackStack();
                        fg.addToBackStack(nextFragTag);
                    }
                }
            }
        }

        // Adds only a new instance that is not already added and was not put in by replace.
        if (!isReplace && (!fragToShow.isAdded() && !exist))
            fg.add(contentId, fragToShow, nextFragTag);

        // The hidden page is recorded on the new page, so popping it later can call onReshow on
        // the page that was hidden.
        if (hideFragment != null) {
            fg.hide(hideFragment);
            if (nextFrag instanceof UltimateFragment) {
                ((UltimateFragment) nextFrag).setPreviousFragment(hideFragment);
            }
        }
        fg.show(fragToShow);
        // Allowing state loss lets the transaction commit after onSaveInstanceState without
        // throwing, but it may be lost if the state is later restored.
        fg.commitAllowingStateLoss();
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Activity是否不存在/被销毁
     *
     * @return true 不存在或正在关闭,false 存在
     */
    public boolean isActHasRemoved() {
        // Treats a finishing activity the same as a missing one.
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Fragment附着在Activity上
     *
     * @return true 是,false不是
     */
    public boolean isFragAttach() {
        // Requires both isAdded and a live, non-finishing activity.
        return isAdded() && !isActHasRemoved();
    }

    public void setResult(int result) {
        // Sends no Intent and pops only the top back stack entry.
        setResult(targetRequestCode(), result, null, null, 0);
    }

    public void setResult(int result, Intent intent) {
        setResult(targetRequestCode(), result, intent, null, 0);
    }

    @SuppressWarnings("unused")
    public void setResult(int requestCode, int result, Intent data) {
        setResult(requestCode, result, data, null, 0);
    }

    public void setResult(int resultCode, String tag, int upTo) {
        // Sends no Intent; tag and upTo select how far the back stack is popped.
        setResult(resultCode, null, tag, upTo);
    }

    public void setResult(int resultCode, Intent data, String tag, int upTo) {
        setResult(targetRequestCode(), resultCode, data, tag, upTo);
    }

    @SuppressWarnings("unused")
    public void setResult(int requestCode, int result, Intent data, String tag, int upTo) {
        // The result is delivered synchronously by calling the target's onActivityResult directly,
        // after the onsetResult hook. Without a target, the method only pops.
        if (targetFragment != null) {
            Fragment target = targetFragment;
            onsetResult(requestCode, result, data);
            target.onActivityResult(requestCode, result, data);
        }

        // Runs whether or not a target exists.
        popBackStack(tag, upTo);
    }

    /**
     * Called just before the target receives the result, with the same request code, result and
     * data.
     */
    protected void onsetResult(int requestCode, int result, Intent data) {

    }

    /**
     * setResult to FirstFragment
     *
     * @param result  return result
     * @param pullout pop information
     */
    public void setResultToTop(int result, Intent pullout) {
        // A null tag with POP_BACK_STACK_INCLUSIVE clears the whole back stack of this fragment's
        // manager after the result is sent.
        setResult(targetRequestCode(), result, pullout, null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 在parentFragment中进行BackStack处理
     */
    public void popBackStack() {
        // A null name with no flags pops only the top entry.
        popBackStack(null, 0);
    }

    /**
     * 在parentFragment中进行UpToBackStack处理
     */
    public void popBackToTop() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry of this fragment's manager.
        popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 在parentFragment中进行BackStack处理
     *
     * @param tag  popupTag
     * @param upTo upTo
     */
    public void popBackStack(String tag, int upTo) {
        hideInput();
        // Uses this fragment's own manager, which is the parent's child manager when this fragment
        // is nested.
        getFragmentManager().popBackStack(tag, upTo);
        // popBackStack is queued rather than run at once, so onReshow fires before the pop
        // transaction executes.
        notifyPreviousReshow();
    }

    /**
     * 在childFragment中进行BackStack处理
     */
    public void childPopBackStack() {
        childPopBackStack(null, 0);
    }

    /**
     * 在childFragment中进行UpToBackStack处理
     */
    public void childPopBackToTop() {
        childPopBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 在childFragment中进行BackStack处理
     */
    public void childPopBackStack(String tag, int upTo) {
        hideInput();
        // Unlike popBackStack, this does not call notifyPreviousReshow.
        getChildFragmentManager().popBackStack(tag, upTo);
    }

    /**
     * Only an UltimateFragment previous page is notified, and then so is its current visible
     * child, if that child is also an UltimateFragment.
     */
    private void notifyPreviousReshow() {
        if (previousFragment instanceof UltimateFragment) {
            UltimateFragment previous = (UltimateFragment) previousFragment;
            previous.onReshow();
            Fragment currentChildFragment = previous.getCurrentChildFragment();
            if (currentChildFragment instanceof UltimateFragment) {
                ((UltimateFragment) currentChildFragment).onReshow();
            }
        }
    }

    public void setActivityResult(int resultCode, Intent data) {
        // Sets the activity's result and then finishes the activity.
        getActivity().setResult(resultCode, data);
        finish();
    }

    public void hideInput() {
        // Does nothing when not attached; otherwise passes the activity's focused view, which may
        // be null, to InputHelper.
        if (isFragAttach())
            InputHelper.hideInput(getActivity().getCurrentFocus());
    }

    public void finish() {
        // Finishes the activity, not just this fragment.
        if (getActivity() != null)
            getActivity().finish();
    }

    /**
     * 被隐藏的Fragment重新显示时回调
     */
    public void onReshow() {
    }

    /**
     * Package-private; set by showFragment on the page being shown.
     */
    void setPreviousFragment(Fragment previousFragment) {
        this.previousFragment = previousFragment;
    }


    /**
     * 通过id获取View
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // The view is cached by id, so the first match is always returned. A lookup that finds
        // nothing stores null, and that null entry is looked up again on the next call. Requires
        // onCreateView to have built rootView and viewCache.
        View v = viewCache.get(id);
        if (v == null) {
            v = rootView.findViewById(id);
            viewCache.put(id, v);
        }
        return (T) v;
    }


    /**
     * 移除rootView中的一个View
     *
     * @param id view id
     */
    public void removeView(int id) {
        // The lookup goes through the cache, so the id is resolved anywhere in the tree.
        removeView(findViewById(id));
    }

    /**
     * 移除rootView中的一个View
     *
     * @param v need remove view
     */
    public void removeView(View v) {
        if (v != null) {
            // The cache entry is dropped so a later lookup searches the tree again.
            if (viewCache.get(v.getId()) != null) {
                viewCache.remove(v.getId());
            }
            // Only a direct child of rootView is detached; a deeper view stays in place even
            // though its cache entry is gone.
            rootView.removeView(v);
        }
    }


    /**
     * Does nothing without a context; isBackTag also finishes the current activity.
     */
    public void startActivity(Class<?> clazz, boolean isBackTag) {
        if (getContext() != null) {
            startActivity(new Intent(getContext(), clazz));
            if (isBackTag)
                finish();
        }
    }

    public void startActivity(Class<?> clazz, String[] key, Object[] data, boolean isBackTag) {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), clazz);
            Bundle bundle = new Bundle();
            // Extras follow setBundleArgument's key-prefix rules.
            setBundleArgument(bundle, key, data);
            intent.putExtras(bundle);
            startActivity(intent);
            if (isBackTag)
                finish();
        }
    }

    public void startActivityForResult(Class<?> clazz, String[] key, Object[] data, int requestCode) {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), clazz);
            Bundle bundle = new Bundle();
            setBundleArgument(bundle, key, data);
            intent.putExtras(bundle);
            Fragment parentFragment = getParentFragment();
            // When nested, the parent fragment starts the activity, so the result first reaches
            // the parent's onActivityResult, which passes it on to its visible content child.
            if (parentFragment != null) {
                parentFragment.startActivityForResult(intent, requestCode);
            } else startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding happens only when this fragment has children.
        if (!UltimateUtils.isCollectionEmpty(getChildFragmentManager().getFragments())) {
            Fragment lastFragment = getChildFragmentManager().findFragmentById(R.id.content);
            // With children switched by hide/show (tabs), the shown one gets it, not the last added.
            for (Fragment child : getChildFragmentManager().getFragments())
                if (child != null && child.getId() == R.id.content && !child.isHidden()) lastFragment = child;
            // Only children in this fragment's R.id.content container receive the result.
            if (lastFragment != null)
                lastFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public UltimateFragment setArgument(Bundle args) {
        // Replaces the arguments and returns this so calls can be chained.
        super.setArguments(args);
        return this;
    }

    public UltimateFragment setArgument(String[] key, Object... data) {
        Bundle newBundle = new Bundle();
        setBundleArgument(newBundle, key, data);
        // Replaces any existing arguments rather than merging them.
        setArguments(newBundle);
        return this;
    }

    @SuppressWarnings("unused")
    public UltimateFragment appendArguments(Bundle args) {
        // A null bundle is ignored. Existing arguments are merged in place, overwriting matching
        // keys; otherwise a copy becomes the arguments.
        if (args != null) {
            Bundle arguments = getArguments();
            if (arguments == null) {
                Bundle newBundle = new Bundle();
                newBundle.putAll(args);
                setArgument(newBundle);
            } else {
                arguments.putAll(args);
            }
        }
        return UltimateFragment.this;
    }

    @SuppressWarnings("unused")
    public UltimateFragment appendArgument(String[] key, Object[] data) {
        Bundle newBundle = new Bundle();
        setBundleArgument(newBundle, key, data);
        // The typed keys are built into a new bundle and then merged like appendArguments.
        appendArguments(newBundle);
        return this;
    }

    /**
     * A null bundle, key array or data array makes this a no-op.
     */
    public static void setBundleArgument(Bundle bundle, String[] key, Object[] data) {
        if (bundle == null || key == null || data == null)
            return;
        // Both arrays must have the same length, or IllegalArgumentException is thrown before
        // anything is written.
        if (key.length != data.length)
            throw new IllegalArgumentException("must be equal to the length");
        for (int i = 0; i < key.length; i++) {
            String dataKey = key[i];
            // Empty keys are skipped, so their data is dropped.
            if (UltimateUtils.isEmpty(dataKey))
                continue;
            // The first letter selects the type. Numbers are parsed from String.valueOf, so "7"
            // and 7 both store 7 under "i_count", while non-numeric text throws
            // NumberFormatException. For 'b', only text equal to "true", ignoring case, stores
            // true.
            switch (dataKey.charAt(0)) {
                case 's':
                    bundle.putString(dataKey, UltimateUtils.getString(data[i]));
                    break;
                case 'i':
                    bundle.putInt(dataKey, Integer.valueOf(String.valueOf(data[i])));
                    break;
                case 'd':
                    bundle.putDouble(dataKey, Double.valueOf(String.valueOf(data[i])));
                    break;
                case 'l':
                    bundle.putLong(dataKey, Long.valueOf(String.valueOf(data[i])));
                    break;
                case 'b':
                    bundle.putBoolean(dataKey, Boolean.valueOf(String.valueOf(data[i])));
                    break;
                case 'B':
                    // 'B' merges the whole Bundle in and does not store the key itself.
                    bundle.putAll((Bundle) data[i]);
                    break;
                case 'L':
                    bundle.putStringArrayList(dataKey, (ArrayList<String>) data[i]);
                    break;
                default:
                    // Other prefixes keep only Serializable values; anything else is dropped
                    // silently.
                    if (data[i] instanceof Serializable) {
                        bundle.putSerializable(dataKey, (Serializable) data[i]);
                    }
                    break;
            }
        }
    }

    /**
     * 获取传递的Args
     *
     * @param key 传递参数的key
     * @return 参数
     */
    public Map<String, Object> getArgument(String... key) {
        // A LinkedHashMap keeps the keys in the order they were passed. A missing argument bundle
        // behaves like an empty one, so every key gets its default.
        Map<String, Object> map = new LinkedHashMap<>();
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        for (String key1 : key) {
            // Each key must be non-empty, since its first letter is read. Defaults: "" for 's', 0
            // for 'i', 'd' and 'l', false for 'b', and null for other prefixes.
            switch (key1.charAt(0)) {
                case 's':
                    String string = bundle.getString(key1);
                    string = isEmpty(string) ? "" : string;
                    map.put(key1, string);
                    break;
                case 'i':
                    map.put(key1, bundle.getInt(key1, 0));
                    break;
                case 'd':
                    map.put(key1, bundle.getDouble(key1, 0));
                    break;
                case 'l':
                    map.put(key1, bundle.getLong(key1, 0));
                    break;
                case 'b':
                    map.put(key1, bundle.getBoolean(key1, false));
                    break;
                default:
                    map.put(key1, bundle.get(key1));
                    break;
            }
        }
        return map;
    }


    public void sendMessage(View changeView, Object parameters, Object dataObj, int statusCode) {
        // Passes no listener and no extra objects.
        sendMessage(changeView, parameters, dataObj, statusCode, null);
    }

    public void sendMessage(View changeView, Object parameters, Object dataObj, int statusCode, MessageHandler.MessageInfo.OnMessageListener messageListener, Object... objs) {
        sendMessage(changeView, parameters, dataObj, statusCode, messageListener, 0, objs);
    }

    public void sendMessage(View changeView, Object parameters, Object dataObj, int statusCode, MessageHandler.MessageInfo.OnMessageListener messageListener, int changeViewCount, Object... objs) {
        // The message info is built and dispatched in one step through MessageHandler with the
        // given status code.
        MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(changeView, parameters, dataObj, messageListener, changeViewCount, objs), statusCode);
    }

    public void toast(String text) {
        // The text travels as the parameters object under MessageHandler.WHAT_TOAST.
        sendMessage(null, text, null, MessageHandler.WHAT_TOAST);
    }

    public void postDelay(Runnable runnable, int delayMillis) {
        // Scheduling goes through MessageHandler rather than the fragment, so it does not stop on
        // detach unless removeCallback is called.
        MessageHandler.postDelay(runnable, delayMillis);
    }

    public void removeCallback(Runnable runnable) {
        MessageHandler.removeCallback(runnable);
    }


    /**
     * 获取Application中SharedPreference参数
     *
     * @param spName sharedPreferenceName
     * @param key    sp保存的key值
     * @return value of key
     */
    public Map<String, Object> getPreference(String spName, String... key) {
        // Keys follow UltimatePreferenceHelper's rules for reading values.
        return UltimatePreferenceHelper.get(spName, key);
    }

    /**
     * 修改Application中SharedPreference参数
     */
    public void editPreference(String spName, String[] key, Object[] data) {
        UltimatePreferenceHelper.editPreference(spName, key, data);
    }

    /**
     * 获取Application中SharedPreference Editor
     */
    public SharedPreferences.Editor getPreferenceEditor(String spName) {
        return UltimatePreferenceHelper.getEditor(spName);
    }


    public Future<?> run(final int what, final Object... objs) {
        // Uses a fixed pool of 2 threads. onBackground runs on a pool thread, so view work inside
        // it should go through maskRunOnUiThread. The task is submitted with execute, so this
        // method returns null rather than a handle.
        buildThreadPool(2);
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onBackground(what, objs);
            }
        });

        return null;
    }

    public void buildThreadPool(int cpuSize) {
        // The size is fixed by the first call. The pool is not rebuilt after shutdown, because
        // only null is checked.
        if (threadPool == null)
            threadPool = Executors.newFixedThreadPool(cpuSize);
    }

    /**
     * runOnThread callback
     *
     * @param what params to identify
     * @param objs other data
     */
    public void onBackground(int what, Object... objs) {

    }

    public void shutdownAll() {
        if (threadPool != null && !threadPool.isShutdown()) {
            // shutdownNow interrupts running tasks and discards queued ones.
            threadPool.shutdownNow();
        }
    }

    public boolean isThreadPoolShutdown() {
        // Reports true when the pool was never built.
        return threadPool == null || threadPool.isShutdown();
    }

    public final void runOnUiThread(Runnable action) {
        if (isFragAttach()) {
            // The action is dropped silently when the fragment is not attached.
            getActivity().runOnUiThread(action);
        }
    }

    /**
     * 如果是在UI线程，直接执行，否则通过UiThread运行
     *
     * @param r function of need run
     */
    public final void maskRunOnUiThread(Runnable r) {
        // On the main thread the runnable runs immediately; otherwise it is posted only if the
        // fragment is attached.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            runOnUiThread(r);
        }
    }

    /**
     * Fragment has no key callback, so this only runs when the host forwards key events to it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 通知前一Fragment重新显示
                notifyPreviousReshow();
                // The previous page is notified before onBackPressed, whether or not the event is
                // consumed.
                return onBackPressed();
            }
        }
        return false;
    }

    /**
     * fragment的keyDown事件回调
     *
     * @return 是否处理事件，没有消耗事件return false
     */
    protected boolean onBackPressed() {
        // By default the back event is not consumed.
        return false;
    }

    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getActivity().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reads the label that the PackageManager reports for the host activity's package.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public final Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * 向手机界面顶部添加view(Action,Tip)
     *
     * @param v      需要添加的view
     * @param params 添加View对应的params
     */
    public final void addViewToWindow(View v, WindowManager.LayoutParams params) {
        // Uses the activity's window manager with flag 0, which is the flag onDestroy removes.
        addViewToManager(getWindowManager(), v, params, 0);
    }

    /**
     * 向全程序正最上端添加view
     *
     * @param v      需要添加的view
     * @param params 添加View对应的Params
     * @param flag   添加flag
     */
    public final void addViewToAppWindow(View v, WindowManager.LayoutParams params, int flag) {
        // Uses the application context's window manager; views added under a flag other than 0 are
        // not removed in onDestroy.
        addViewToManager(getAppWindowManager(), v, params, flag);
    }

    private void addViewToManager(WindowManager manager, View v, WindowManager.LayoutParams params, int flag) {
        // Application window types need no overlay permission. For any other type on Android M and
        // above, the overlay settings screen is opened when permission is missing, and the view is
        // not added, since addView would be refused.
        boolean pass = params.type == WindowManager.LayoutParams.TYPE_APPLICATION
                || params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        if (!pass) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !Settings.canDrawOverlays(getContext())) {
                // The result returns through onActivityResult with
                // UltimateService.REQUEST_OVERLAY_PERMISSION, and the view is not added afterward.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName())), UltimateService.REQUEST_OVERLAY_PERMISSION);
                return;
            }
        }
        if (windowViews == null)
            windowViews = new SparseArray<>();
        // Recorded before addView, so a view is tracked even if the window manager refuses it.
        windowViews.put(flag, v);
        manager.addView(v, params);
    }

    public final WindowManager getWindowManager() {
        return getActivity().getWindowManager();
    }

    public final WindowManager getAppWindowManager() {
        // The window manager comes from the application context rather than from the activity.
        return (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public String getSessId() {
        // Reads the "s_sess_id" value from the "app_info" preferences and converts it with
        // toString.
        return getPreference("app_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
    }


    @Nullable
    public final int getColor(int resId) {
        // Resolves the color against the fragment context's theme.
        return ResourcesCompat.getColor(getResources(), resId, getContext().getTheme());
    }

    @Nullable
    public final Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public void startMainEntryAct() {
        // Does nothing unless UltimateOptions.entryActClass is set. Otherwise it clears the
        // "app_info" preferences with a synchronous commit, finishes every activity and starts the
        // entry activity.
        if (UltimateOptions.entryActClass != null) {
            getPreferenceEditor("app_info").clear().commit();
            AppManager.getAppManager().finishAllActivityAndExit();
            startActivity(new Intent(getContext(), UltimateOptions.entryActClass));
        }
    }


    public void startSingleAct() {
        if (UltimateOptions.singleFragClass != null) {
            // Both keys start with letters that setBundleArgument does not map to a type, so they
            // take the default branch: the String and the Class value are both stored with
            // putSerializable.
            startActivity(SingleActivity.class, new String[]{
                            "what_ultimate_key",
                            "ultimate_jump_class"},
                    new Object[]{
                            "key_ultimate_frag_jump",
                            UltimateOptions.singleFragClass
                    }, false);
        }
    }

    @Override
    public void onDestroy() {
        // The thread pool is stopped first, before dialogs, popups and window views are torn down
        // and super.onDestroy runs.
        shutdownAll();

        if (dialogs != null) {
            for (int i = 0, count = dialogs.size(); i < count; i++) {
                DialogHolder holder = dialogs.valueAt(i);
                // Only dialogs that are currently showing are dismissed before the registry is
                // dropped.
                if (holder.dialog.isShowing()) {
                    holder.dialog.dismiss();
                }
            }
            dialogs = null;
        }
        if (popups != null) {
            for (int i = 0, count = popups.size(); i < count; i++) {
                PopupHolder holder = popups.valueAt(i);
                // Only popups that are currently showing are dismissed before the registry is
                // dropped.
                if (holder.popup.isShowing()) {
                    holder.popup.dismiss();
                }
            }
            popups = null;
        }

        if (windowViews != null) {
            WindowManager windowManager = getWindowManager();
            for (int i = 0, count = windowViews.size(), key; i < count; i++) {
                key = windowViews.keyAt(i);
                // Only flag-0 views, the ones added through the activity's window manager, are
                // removed here.
                if (key == 0) {
                    windowManager.removeView(windowViews.valueAt(i));
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Holds a dialog with the arguments and data from its most recent show call.
     */
    private static class DialogHolder {
        Dialog dialog;
        Bundle arguments;
        Object tag;
    }

    /**
     * Holds a popup with the arguments and data from its most recent show call.
     */
    private static class PopupHolder {
        PopupWindow popup;
        Bundle arguments;
        Object tag;
    }

}
