package com.solmeza.mfqq.shopping;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solmeza.mfqq.AppTestBase;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.main.MainActivity;

import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reaches the shopping tab the way a user does: logged in, launched, tab 1 ("购物") switched to. */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class ShoppingTestBase extends AppTestBase {
    protected MainActivity main;
    protected ShoppingFrag2 home;
    private final List<String> changed = new ArrayList<>();

    /** Puts back the backend replies a test changed. */
    @org.junit.After
    public void restoreAnswers() throws IOException {
        for (String file : changed) {
            Files.copy(java.nio.file.Paths.get("stubs/backend/data").resolve(file), data.resolve(file),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    protected ShoppingFrag2 shoppingTab() throws Exception {
        loggedIn();
        main = (MainActivity) launch();
        main.setCurrentItem(1);
        idle(Duration.ZERO);
        home = (ShoppingFrag2) main.getCurrentFrag();
        await(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
        return home;
    }

    /** Clicks the home menu entry with the given text and starts the activity it asks for. */
    protected Activity openMenu(String text) throws Exception {
        if (home == null) shoppingTab();
        GridView gv = home.getView().findViewById(R.id.gv);
        ListAdapter adapter = gv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get("text")))) {
                gv.performItemClick(null, i, i);
                idle(Duration.ZERO);
                return next(main);
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    /** Clicks the row (of a recycler or adapter view) that shows the text, then starts the activity asked for, if any. */
    protected Activity clickRow(Activity activity, String text) {
        awaitText(activity, text);
        tap(text(activity, text));
        return next(activity);
    }

    /** Taps the view as a finger does: the nearest ancestor that handles clicks or is a list row takes it. */
    protected void tap(View v) {
        assertNotNull("view to tap", v);
        while (v != null) {
            if (v.hasOnClickListeners()) {
                click(v);
                return;
            }
            if (!(v.getParent() instanceof View)) break;
            View parent = (View) v.getParent();
            if (parent instanceof RecyclerView) {
                click(v);
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle(Duration.ZERO);
                return;
            }
            v = parent;
        }
        throw new AssertionError("nothing takes the tap");
    }

    /** Starts the activity that {@code from} asked for last, if it named one; else returns {@code from}. */
    protected Activity next(Activity from) {
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity();
        if (intent != null && intent.getComponent() == null) return from; // e.g. the location permission request
        Activity next = follow(from);
        idle(Duration.ofMillis(100));
        return next;
    }

    /** Clicks the shown view with the text, then starts the activity asked for, if any. */
    protected Activity clickText(Activity activity, String text) {
        awaitText(activity, text);
        tap(text(activity, text));
        return next(activity);
    }

    /** The shown view with the text in any window (activity, dialog, popup), the top window first. */
    protected static TextView textAnywhere(String text) {
        List<View> roots = android.view.inspector.WindowInspector.getGlobalWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            for (TextView tv : views(roots.get(i), TextView.class)) {
                if (tv.isShown() && text.contentEquals(tv.getText())) return tv;
            }
        }
        return null;
    }

    /** The view with the id in the top window that holds one (dialog, popup or activity). */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V viewAnywhere(int id) {
        List<View> roots = android.view.inspector.WindowInspector.getGlobalWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return (V) v;
        }
        return null;
    }

    /** The row (child of a recycler or adapter view) that holds the view. */
    protected static View rowOf(View v) {
        while (v != null && v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            if (parent instanceof RecyclerView || parent instanceof AdapterView) return v;
            v = parent;
        }
        throw new AssertionError("not in a list");
    }

    /** The shown text view under the root whose text is the given one. */
    protected static TextView textIn(View root, String text) {
        for (TextView tv : views(root, TextView.class)) {
            if (tv.isShown() && text.contentEquals(tv.getText())) return tv;
        }
        return null;
    }

    /** Waits for a toast with the text. */
    protected void awaitToast(String text) {
        try {
            await(() -> text.equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        } catch (AssertionError e) {
            throw new AssertionError("latest toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** Makes the backend answer the path with the given data (as {"code":200,"data":...}) from now on. */
    protected void answer(String path, String dataJson) throws IOException {
        reply(path, "{\"code\":200,\"data\":" + dataJson + "}");
    }

    /** Makes the confirm reply hold two shops of two goods each: the stand-in's shop and goods, and 马洲小吃 and 桂花糖藕. */
    protected void answerTwoShops() throws IOException {
        String reply = new String(Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/data/shop/commonorder/confirmOrder.json")), StandardCharsets.UTF_8);
        String shop = reply.substring(reply.indexOf("\"shop_list\":[") + 13, reply.lastIndexOf("]}}"));
        String goods = shop.substring(shop.indexOf("\"goods_list\":[") + 14, shop.lastIndexOf("]}"));
        String first = shop.replace(goods, goods + "," + goods.replace("蟹黄汤包", "桂花糖藕"));
        String second = first.replace("\"shop_id\":\"1\"", "\"shop_id\":\"2\"").replace("江鲜小馆", "马洲小吃");
        reply("/shop/commonorder/confirmOrder", reply.replace(shop, first + "," + second));
    }

    /** Makes the backend refuse the path with a code 500 and the message from now on. */
    protected void refuse(String path, String message) throws IOException {
        reply(path, "{\"code\":500,\"message\":\"" + message + "\"}");
    }

    private void reply(String path, String body) throws IOException {
        changed.add(path.substring(1) + ".json");
        Files.write(data.resolve(path.substring(1) + ".json"), body.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits until the shown views of the activity hold the text. */
    protected void awaitText(Activity activity, String text) {
        try {
            await(() -> texts(activity.getWindow().getDecorView()).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in:\n" + texts(activity.getWindow().getDecorView()), e);
        }
    }


    /** The shown text view under the activity's window whose text is the given one. */
    protected static TextView text(Activity activity, String text) {
        for (TextView tv : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (tv.isShown() && text.contentEquals(tv.getText())) return tv;
        }
        return null;
    }

    /** The shown text view under the activity's window whose text holds the given part. */
    protected static TextView textWith(Activity activity, String part) {
        for (TextView tv : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (tv.isShown() && tv.getText().toString().contains(part)) return tv;
        }
        return null;
    }

    /** The fragment of the type shown last in the activity, searching child managers too. */
    protected static <F extends Fragment> F frag(Activity activity, Class<F> type) {
        List<F> found = fragments(activity, type);
        for (int i = found.size() - 1; i >= 0; i--) if (found.get(i).getClass() == type) return found.get(i);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
