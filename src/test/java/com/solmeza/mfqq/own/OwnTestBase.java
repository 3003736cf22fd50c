package com.solmeza.mfqq.own;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmeza.mfqq.AppTestBase;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.personal_center.OwnFrag;

import java.time.Duration;

/** Opens the personal tab of the main screen the way a user does and follows its rows. */
public abstract class OwnTestBase extends AppTestBase {
    protected MainActivity main;
    protected OwnFrag own;

    /** Logs in, launches the app, switches to the personal tab (the last one) and waits for the profile. */
    protected OwnFrag ownTab() throws Exception {
        loggedIn();
        moduleAsLoginStoresIt();
        main = (MainActivity) launch();
        main.setCurrentItem(4);
        idle(Duration.ZERO);
        own = (OwnFrag) main.getCurrentFrag();
        awaitRequest("/user/index/index");
        await(() -> texts(own.getView()).contains("靖江游客"));
        return own;
    }

    /** A finished login keeps the module reply's data (LoginFrag stores what onConnComplete gets), not the whole reply. */
    protected void moduleAsLoginStoresIt() throws Exception {
        String reply = new String(java.nio.file.Files.readAllBytes(data.resolve("user/module/index.json")), "UTF-8");
        com.bellebex.ultimatefram.util.UltimatePreferenceHelper.editPreference("module_info", new String[]{"s_module"},
                new Object[]{new org.json.JSONObject(reply).getJSONObject("data").toString()});
        com.bellebex.ultimatefram.util.UltimatePreferenceHelper.editPreference("user_info", new String[]{"s_account"}, new Object[]{"13800000000"});
    }

    /** Clicks the row of the personal tab with the given id and starts the activity it asks for. */
    protected Activity openRow(int id) throws Exception {
        if (own == null) ownTab();
        while (org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() != null) ;
        click(own.getView().findViewById(id));
        Activity next = follow(main);
        idle(Duration.ofMillis(100));
        return next;
    }

    /** Waits until the shown views of the activity hold the text. */
    protected void awaitText(Activity activity, String text) {
        await(() -> texts(activity.getWindow().getDecorView()).contains(text));
    }


    protected View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The shown text view under the view whose text is the given one. */
    protected static TextView findText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the list row holding the text view with the given text, as a finger does (down and up on the list). */
    protected void tapRow(Activity activity, String text) {
        tapRow(activity.getWindow().getDecorView(), text);
    }

    protected void tapRow(View root, String text) {
        View row = findText(root, text);
        org.junit.Assert.assertNotNull("row with " + text, row);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        ViewGroup list = (ViewGroup) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        idle(Duration.ofMillis(100));
    }

    /** The shown fragment of the type (of exactly that class if there is one) in the activity, also inside other fragments (pages of a pager). */
    protected <F extends android.support.v4.app.Fragment> F shown(Activity activity, Class<F> type) {
        android.support.v4.app.FragmentManager manager = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager();
        F exact = find(manager, type, true);
        return exact != null ? exact : find(manager, type, false);
    }

    @SuppressWarnings("unchecked")
    private static <F extends android.support.v4.app.Fragment> F find(android.support.v4.app.FragmentManager manager, Class<F> type, boolean exact) {
        for (android.support.v4.app.Fragment f : manager.getFragments()) {
            if (f == null || !f.isVisible()) continue;
            if (exact ? f.getClass() == type : type.isInstance(f)) return (F) f;
            F inner = find(f.getChildFragmentManager(), type, exact);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Clicks the nearest view from the given one up that handles clicks (a tab, a row). */
    protected void clickUp(View view) {
        org.junit.Assert.assertNotNull(view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        click(view);
    }

    /** Clicks the right text of the title bar of the fragment. */
    protected void clickRight(com.bellebex.ultimatefram.ui.UltimateFragment fragment) {
        click(fragment.getFlexibleBar().getRightTextView());
    }

    /** Clicks the row of the shown list dialog with the given text. */
    protected void clickDialogRow(String text) {
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        click(findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    protected String toast() {
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    protected void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    protected void type(Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }
}
