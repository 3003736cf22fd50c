package com.solmeza.mfqq.neighbor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.solmeza.mfqq.AppTestBase;
import com.solmeza.mfqq.hx.HXSDKHelper;
import com.solmeza.mfqq.main.MainActivity;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Reaches the neighbour tab ("驴友", tab 3 of the main screen) the way a user does and picks its inner tabs.
 * A tall screen, so that lists lay out all their rows.
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class NeighborTestBase extends AppTestBase {
    protected MainActivity main;
    protected SocialFrag social;

    /**
     * Lets what is still under way finish (as {@link #pump} runs it) before the next test resets the main looper, then
     * signs out of the chat service and puts back the replies that {@link #serve} changed.
     */
    @After
    public void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 20; i++) {
            for (int task = 0; task < 1000 && !looper.isIdle(); task++) {
                looper.runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            }
            Thread.sleep(20);
        }
        EMChatManager.getInstance().logout(null);
    }

    /**
     * Like await, but runs the main looper one task at a time with the clock moving on 16 ms a task, as frames do:
     * the pull-to-refresh header's scroll re-posts itself at once until its time is up, which a plain idle never ends.
     */
    protected void pump(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() || !looper.isIdle()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            if (!looper.isIdle()) looper.runOneTask();
            else Thread.sleep(5);
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    /** How many requests to the path the backend has recorded since the test began. */
    protected long count(String path) {
        return requests().stream().filter(r -> r.contains("\"path\":\"" + path + "\"")).count();
    }

    /** Waits until the backend has recorded a request to the path whose line holds the text, and returns it. */
    protected String awaitRequest(String path, String holding) {
        String[] found = new String[1];
        try {
            await(() -> {
                for (String line : requests()) {
                    if (line.contains("\"path\":\"" + path + "\"") && line.contains(holding)) {
                        found[0] = line;
                        return true;
                    }
                }
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no request to " + path + " with " + holding + " in:\n" + String.join("\n", requests()));
        }
        return found[0];
    }

    /** Signs in to the chat service with the user id, as LoginFrag does after a login, and waits for it. */
    protected void chatLoggedIn(String userId) {
        boolean[] done = new boolean[1];
        HXSDKHelper.getInstance().login(userId, new EMCallBack() {
            public void onSuccess() {
                done[0] = true;
            }

            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            public void onProgress(int progress, String status) {
            }
        });
        await(() -> done[0]);
    }

    /** Logs in, launches the app and switches to the neighbour tab; its first inner tab (动态) shows itself. */
    protected SocialFrag neighborTab() throws Exception {
        loggedIn();
        main = (MainActivity) launch();
        main.setCurrentItem(3);
        idle(Duration.ZERO);
        social = (SocialFrag) main.getItem(3);
        return social;
    }

    /** Clicks the inner tab with the given name in the tab strip and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F innerTab(String name, Class<F> type) {
        GridView strip = find(social.getView(), GridView.class);
        ListAdapter adapter = strip.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((Map<String, Object>) adapter.getItem(i)).get("name"))) {
                strip.performItemClick(strip.getChildAt(i), i, i);
                idle(Duration.ZERO);
                return (F) social.getChildFragmentManager().findFragmentByTag(type.getSimpleName());
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** Starts the activity that {@code from} asked for and lets it settle. */
    protected Activity open(Activity from) {
        // the permission request the main screen makes at start is no screen of the app
        while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
        }
        Activity next = follow(from);
        idle(Duration.ofMillis(100));
        return next;
    }

    protected void awaitText(View root, String text) {
        try {
            await(() -> texts(root).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in:\n" + texts(root));
        }
    }

    protected void awaitText(Activity activity, String text) {
        awaitText(activity.getWindow().getDecorView(), text);
    }


    /** The shown text view under the root whose text is exactly the given text. */
    protected static TextView text(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (child of a RecyclerView or AdapterView) that holds the view. */
    protected static View row(View view) {
        View v = view;
        while (!(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The row of the outer list that shows the text. */
    protected static View row(View root, String text) {
        TextView tv = text(root, text);
        if (tv == null) throw new AssertionError("no \"" + text + "\" in:\n" + texts(root));
        return row(tv);
    }

    /** Clicks the row of the list view (AdapterView) under the root that shows the text, as a tap on a row does. */
    protected void clickItem(View root, String text) {
        View row = row(root, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(Duration.ZERO);
    }

    /** The first view of the type under the root (depth first). */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return (V) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
