/*
 * Base activity: it locks portrait orientation and registers itself with AppManager, removing
 * itself again in onDestroy. It sets the content view from a subclass's custom view or layout id,
 * then calls initView and initEvent. Fragments go into the android.R.id.content container, tagged
 * by class simple name. startFragment reuses a fragment already holding that tag, hides the
 * container's current fragment and shows the target. An intent whose WHAT_KEY extra equals
 * WHAT_KEY_FRAG_JUMP and whose WHAT_JUMP_CLASS extra is a Fragment class opens that fragment. Key
 * events go to visible UltimateFragments, child before parent, before the activity's default
 * handling.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.AppManager;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UltimateActivity extends AppCompatActivity {
    /**
     * WHAT_KEY carries the action. The value WHAT_KEY_FRAG_JUMP, with a Class stored under
     * WHAT_JUMP_CLASS, makes startJumpFragment open that class as a fragment.
     */
    public static final String WHAT_KEY = "what_ultimate_key", WHAT_KEY_FRAG_JUMP = "key_ultimate_frag_jump", WHAT_JUMP_CLASS = "ultimate_jump_class";
    /**
     * Created only on KITKAT and later, so it stays null on older releases and
     * canSetSystemBarOnFragment then returns false.
     */
    private SystemBarTintManager systemBarTintManager;


    /**
     * Both onCreate overloads are final, so subclasses hook in through setContentView,
     * setCustomContentView, initView and initEvent instead.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs on every start. The jump fragment is opened only on a fresh start, since a
        // restored FragmentManager brings back its own fragments.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppManager.getAppManager().addActivity(this);
            // The layout id is always requested, but it is used only when setCustomContentView
            // returns null. With id 0 and no custom view, no content view is set, and fragments
            // still go into android.R.id.content.
            int id = setContentView();
            View view = setCustomContentView();
            if (view == null) {
                // Inflating with a null parent means the layout's root layout_ attributes have no
                // parent to apply to.
                view = id != 0 ? LayoutInflater.from(this).inflate(id, null) : null;
            }
            if (view != null) {
                setContentView(view);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                systemBarTintManager = new SystemBarTintManager(this);
                // The view fits system windows only when a subclass returns true from
                // canSetSystemBarOnActivity; the default is false.
                if (view != null && canSetSystemBarOnActivity()) {
                    view.setFitsSystemWindows(true);
                }
            }
            if (savedInstanceState == null) startJumpFragment();
            // Both hooks run after the content view is set, so findViewById works in them. The
            // jump fragment's transaction is committed asynchronously, so it may not be attached
            // yet.
            initView();
            initEvent(savedInstanceState);
    }

    /**
     * Called on a fresh start and from onNewIntent. A missing WHAT_JUMP_CLASS extra comes back
     * from getExtras as "", which fails the Class check and is only logged.
     */
    private void startJumpFragment() {
        // getStringExtra does not return null (see its doc), so equals is called directly on its
        // result.
        if (getStringExtra(WHAT_KEY).equals(WHAT_KEY_FRAG_JUMP)) {
            Object object = getExtras(WHAT_JUMP_CLASS).get(WHAT_JUMP_CLASS);
            if (object instanceof Class) {
                try {
                    // newInstance needs an accessible no-argument constructor. Any failure, such
                    // as an abstract class or a private constructor, is caught and logged below.
                    Object frag = ((Class) object).newInstance();
                    if (frag instanceof Fragment) {
                        Bundle b = getIntent().getExtras();
                        if (b == null) b = new Bundle();
                        // The new fragment gets the activity's intent extras as arguments, plus
                        // b_is_finish set to true.
                        b.putBoolean("b_is_finish", true);
                        startFragment((Fragment) frag, b);
                    } else {
                        UltimateLogger.w("The jump class value must be extends Fragment");
                    }
                } catch (Exception e) {
                    UltimateLogger.w("Cannot instantiate " + object + ": " + e);
                }
            } else {
                UltimateLogger.w(object + " is not Fragment class.");
            }
        }
    }

    /**
     * 启动Fragment
     *
     * @param frag
     */
    public void startFragment(Fragment frag) {
        // Each shorter overload passes b as null and oneBack as false into the three-argument
        // version.
        startFragment(frag, null, false);
    }

    /**
     * 启动Fragment
     *
     * @param frag
     * @param oneBack
     */
    public void startFragment(Fragment frag, boolean oneBack) {
        startFragment(frag, null, oneBack);
    }


    /**
     * 启动Fragment
     *
     * @param frag
     */
    public void startFragment(Fragment frag, Bundle b) {
        startFragment(frag, b, false);
    }

    /**
     * 启动Fragment
     *
     * @param frag
     * @param oneBack
     * @param b
     */
    public void startFragment(Fragment frag, Bundle b, boolean oneBack) {
        // Does nothing once the activity is finishing or its FragmentManager is destroyed.
        // Fragments are keyed by class simple name. If a fragment of the same class is already
        // present, that instance is shown instead and the passed one is discarded, but a non-null
        // b still replaces the existing instance's arguments.
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            if (!fm.isDestroyed()) {
                String tag = frag.getClass().getSimpleName();
                Fragment tagFragment = fm.findFragmentByTag(tag);
                UltimateLogger.d(getClass().getSimpleName() + "startFragment:" + tag + " tagFragment:" + tagFragment);
                boolean haveFrag = tagFragment != null;
                FragmentTransaction transaction = fm.beginTransaction();
                if (!haveFrag) {
                    // A back stack entry is added only for a new fragment, when oneBack is true
                    // and the manager already holds fragments. The first fragment is never
                    // stacked, so Back then falls through to the activity.
                    if (oneBack && !UltimateUtils.isCollectionEmpty(getFragments(fm))) {
                        transaction.addToBackStack(tag);
                    }
                }
                frag = haveFrag ? tagFragment : frag;
                // Looked up before the transaction commits, so this is the container's fragment as
                // it stood before this call. If it is the target itself, the hide below is undone
                // by the show that follows in the same transaction.
                Fragment rootFragment = fm.findFragmentById(android.R.id.content);
                if (b != null) frag.setArguments(b);
                if (!frag.isAdded() && !haveFrag) {
                    transaction.add(android.R.id.content, frag, tag);
                }
                if (rootFragment != null) {
                    transaction.hide(rootFragment);
                }
                transaction.show(frag);
                // Commits even after state has been saved, so a transaction made then can be lost
                // on restore.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 获取字符串（不会为null）
     *
     * @param key
     * @return
     */
    public String getStringExtra(String key) {
        return UltimateUtils.getString(getIntent().getStringExtra(key));
    }

    /**
     * 获取参数
     *
     * @param keyArray
     * @return
     */
    public Map<String, Object> getExtras(String... keyArray) {
        // Each requested key maps to its extra. An absent or null extra becomes "", and a missing
        // extras bundle counts as empty. For example, with extras {a=1}, getExtras("a","b")
        // returns {a=1, b=""}.
        Map<String, Object> map = new HashMap<>();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) bundle = new Bundle();
        for (String key : keyArray) {
            Object value = bundle.get(key);
            if (value == null) {
                value = "";
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * 启动Activity
     *
     * @param clazz
     * @param isFinish
     */
    public void startActivity(Class<?> clazz, boolean isFinish) {
        // Null keys and values give an empty extras bundle.
        startActivity(clazz, null, null, isFinish);
    }


    /**
     * 启动Activity
     *
     * @param clazz
     * @param keyArray   key前缀能区分类型(b:boolean,i:int,l:long,d:double,s:String)，默认:Serializable
     * @param values
     * @param isFinishMe
     */
    public void startActivity(Class<?> clazz, String[] keyArray, Object[] values, boolean isFinishMe) {
        Intent intent = new Intent(this, clazz);
        Bundle b = setBundleArgument(keyArray, values);
        intent.putExtras(b);
        startActivity(intent, isFinishMe);
    }

    /**
     * 设置Bundle参数
     *
     * @param keyArray key前缀能区分类型(b:boolean,i:int,l:long,d:double,s:String)，默认:Serializable
     * @param values
     * @return
     */
    public Bundle setBundleArgument(String[] keyArray, Object[] values) {
        // The value's type is chosen by the key's first character, and the key is stored
        // unchanged. For example, "iCount" with 5 becomes putInt("iCount", 5) through
        // String.valueOf and Integer.valueOf, and "bShow" with "yes" stores false. Every key must
        // be non-empty, values needs at least as many entries as keyArray, and an 'i', 'l' or 'd'
        // value that does not parse throws NumberFormatException. Any other prefix stores the
        // value only if it is Serializable and skips it otherwise.
        Bundle bundle = new Bundle();
        if (keyArray != null && values != null) {
            for (int i = 0; i < keyArray.length; i++) {
                char charType = keyArray[i].charAt(0);
                switch (charType) {
                    case 'b':
                        bundle.putBoolean(keyArray[i], Boolean.valueOf(String.valueOf(values[i])));
                        break;
                    case 'i':
                        bundle.putInt(keyArray[i], Integer.valueOf(String.valueOf(values[i])));
                        break;
                    case 'l':
                        bundle.putLong(keyArray[i], Long.valueOf(String.valueOf(values[i])));
                        break;
                    case 'd':
                        bundle.putDouble(keyArray[i], Double.valueOf(String.valueOf(values[i])));
                        break;
                    case 's'://string
                        // An empty value (as UltimateUtils.isEmpty judges it) is stored as "",
                        // anything else as toString().
                        bundle.putString(keyArray[i], UltimateUtils.isEmpty(values[i]) ? "" : values[i].toString());
                        break;
                    default:
                        if (values[i] instanceof Serializable) {
                            bundle.putSerializable(keyArray[i], (Serializable) values[i]);
                        }
                        break;
                }
            }
        }
        return bundle;
    }

    /**
     * 启动Activity
     *
     * @param intent
     * @param isFinishMe
     */
    public void startActivity(Intent intent, boolean isFinishMe) {
        // The new activity is started before finish, so the caller can be closed in the same step.
        startActivity(intent);
        if (isFinishMe) {
            finish();
        }
    }

    /**
     * 设置点击事件
     *
     * @param listener
     * @param viewIdArray
     */
    public void setOnClick(View.OnClickListener listener, int... viewIdArray) {
        for (int id : viewIdArray) {
            // Each id is looked up in the current content view and passed to the View overload
            // below.
            setOnClick(listener, findViewById(id));
        }
    }


    /**
     * 设置点击事件
     *
     * @param listener
     * @param viewArray
     */
    public void setOnClick(View.OnClickListener listener, View... viewArray) {
        for (View view : viewArray) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 获取preference
     *
     * @param name
     * @param keyArray
     * @return map
     */
    public Map<String, Object> getPreference(String name, String... keyArray) {
        // The preference helpers pass straight through to UltimatePreferenceHelper, with the file
        // name chosen by the caller.
        return UltimatePreferenceHelper.get(name, keyArray);
    }


    /**
     * preference
     *
     * @param name
     * @param keyArray
     * @param valueArray
     */
    public void editPreference(String name, String[] keyArray, Object[] valueArray) {
        UltimatePreferenceHelper.editPreference(name, keyArray, valueArray);
    }

    /**
     * get editor
     *
     * @param name
     * @return
     */
    public SharedPreferences.Editor getPreferenceEditor(String name) {
        return UltimatePreferenceHelper.getEditor(name);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first: startJumpFragment reads extras through getIntent, which would
        // otherwise still return the launching intent.
        setIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            startJumpFragment();
        }
    }


    /**
     * on key down
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fragments are checked in the manager's list order. For each visible UltimateFragment,
        // its current child UltimateFragment is offered the key first, then the fragment itself.
        // The first one to return true consumes the event, and otherwise the activity's default
        // handling runs, so Back then closes the activity.
        List<Fragment> fragmentList = getFragments(getSupportFragmentManager());
        if (!UltimateUtils.isCollectionEmpty(fragmentList)) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof UltimateFragment && fragment.isVisible()) {
                    //优先处理子Fragment
                    Fragment childFragment = ((UltimateFragment) fragment).getCurrentChildFragment();
                    if (childFragment instanceof UltimateFragment) {
                        if (dispatchKeyToFragment((UltimateFragment) childFragment, keyCode, event)) {
                            return true;
                        }
                    }
                    //处理自身Fragment
                    if (dispatchKeyToFragment((UltimateFragment) fragment, keyCode, event)) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean dispatchKeyToFragment(UltimateFragment ultimateFragment, int keyCode, KeyEvent event) {
        return ultimateFragment.onKeyDown(keyCode, event);
    }

    /**
     * 获取Fragment列表
     *
     * @return
     */
    public List<Fragment> getFragments(FragmentManager fm) {
        // Both startFragment, for its back stack decision, and onKeyDown read the fragment list
        // through this method.
        return fm.getFragments();
    }

    /**
     * Returns null below KITKAT; see onCreate.
     */
    SystemBarTintManager getSystemBarTintManager() {
        return systemBarTintManager;
    }

    /**
     * True only when the tint manager exists and reports system bar support.
     */
    protected boolean canSetSystemBarOnFragment() {
        return systemBarTintManager != null && systemBarTintManager.isSystemBarSupported();
    }

    /**
     * Default false, which leaves the activity's root view not fitting system windows.
     */
    protected boolean canSetSystemBarOnActivity() {
        return false;
    }

    protected int getSystemStatusBarColor() {
        return -1;
    }

    /**
     * Return 0 when setCustomContentView supplies the view or no content view is needed.
     */
    @LayoutRes
    protected abstract int setContentView();

    protected View setCustomContentView() {
        return null;
    }

    /**
     * Called after the content view is set and before initEvent.
     */
    protected abstract void initView();

    /**
     * savedInstanceState is null on a fresh start and holds the saved state on recreation.
     */
    protected abstract void initEvent(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addActivity in onCreate.
        AppManager.getAppManager().removeActivity(UltimateActivity.this);
    }
}
