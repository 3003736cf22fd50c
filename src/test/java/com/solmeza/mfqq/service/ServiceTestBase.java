package com.solmeza.mfqq.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.solmeza.mfqq.AppTestBase;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.main.MainActivity;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reaches the service tab the way a user does: logged in, launched, tab 0 ("服务") switched to. */
public abstract class ServiceTestBase extends AppTestBase {
    protected MainActivity main;
    protected ServiceFrag service;

    protected ServiceFrag serviceTab() throws Exception {
        loggedIn();
        main = (MainActivity) launch();
        main.setCurrentItem(0);
        idle(Duration.ZERO);
        if (main.getItem(0) instanceof ServiceFrag) service = (ServiceFrag) main.getItem(0);
        return service;
    }

    /** The service tab as the tour build shows it: manifest meta-data "module" other than yz_module/fx_module. */
    protected ServiceTourFrag tourTab() throws Exception {
        android.content.pm.PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.applicationInfo.metaData.putString("module", "tour_module");
        serviceTab();
        return (ServiceTourFrag) main.getItem(0);
    }

    /** Clicks the nearest clickable view that holds the text under root. */
    protected void tap(View root, String text) {
        View v = findText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    /** The next activity the activity asked for, skipping runtime-permission requests; null if none. */
    protected static android.content.Intent nextStarted(Activity activity) {
        android.content.Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /** Clicks the grid entry with the given name and starts the ServiceActivity it asks for. */
    protected Activity openEntry(String name) throws Exception {
        if (service == null) serviceTab();
        click(row(service.getRecyclerView(), name));
        Activity next = follow(main);
        idle(Duration.ofMillis(100));
        return next;
    }

    /** The screen (top fragment) shown in a ServiceActivity. */
    protected Fragment screen(Activity activity) {
        List<Fragment> frags = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        for (int i = frags.size() - 1; i >= 0; i--) {
            if (frags.get(i) != null && frags.get(i).isVisible()) return frags.get(i);
        }
        return frags.isEmpty() ? null : frags.get(frags.size() - 1);
    }

    /** Waits for a fragment of the type anywhere in the activity (child fragments too) and returns it. */
    protected <F extends Fragment> F awaitFragment(Activity activity, Class<F> type) {
        Object[] found = new Object[1];
        await(() -> (found[0] = search(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment search(List<Fragment> frags, Class<?> type) {
        for (Fragment f : frags) {
            if (f == null) continue;
            if (type.isInstance(f) && f.getView() != null) return f;
            Fragment inner = search(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Whether the dialog shown last is showing and lists the text. */
    protected static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
    }

    /** The row of a recycler view that shows the text, scrolled into view. */
    protected View row(RecyclerView rv, String text) {
        View row = findRow(rv, text);
        if (row == null) throw new AssertionError("no row " + text);
        return row;
    }

    /** Waits until a row of the recycler view shows the text and returns it. */
    protected View awaitRow(RecyclerView rv, String text) {
        View[] found = new View[1];
        await(() -> (found[0] = findRow(rv, text)) != null);
        return found[0];
    }

    private View findRow(RecyclerView rv, String text) {
        if (rv.getAdapter() == null) return null;
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            rv.scrollToPosition(p);
            idle(Duration.ZERO);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
            if (holder != null && findText(holder.itemView, text) != null) return holder.itemView;
        }
        return null;
    }

    /** Waits for the list/grid row (AdapterView) whose data holds the text and clicks it. */
    protected void clickItem(AdapterView<?> list, String text) {
        await(() -> list.getAdapter() != null && String.valueOf(items(list)).contains(text));
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (String.valueOf(list.getAdapter().getItem(p)).contains(text)) {
                list.performItemClick(null, p, list.getAdapter().getItemId(p));
                idle(Duration.ZERO);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static List<Object> items(AdapterView<?> list) {
        List<Object> out = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getCount(); p++) out.add(list.getAdapter().getItem(p));
        return out;
    }

    /** The first view under root that is a TextView showing exactly the text. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the right button of the screen's title bar. */
    protected void clickRight(UltimateFragment screen) {
        click(screen.getView().findViewById(R.id.flexible_bar_right));
    }

    /** The title the screen's title bar shows. */
    protected static String title(UltimateFragment screen) {
        return String.valueOf(screen.getFlexibleBar().getTitleTextView().getText());
    }

    /** Waits until the backend has recorded a request to the path that carries every key/value pair given. */
    protected String awaitSent(String path, String... keyValues) {
        String[] found = new String[1];
        await(() -> {
            for (String line : requests()) {
                boolean all = line.contains("\"path\":\"" + path + "\"");
                for (int i = 0; all && i < keyValues.length; i += 2) {
                    all = line.contains("\"" + keyValues[i] + "\":\"" + keyValues[i + 1] + "\"");
                }
                if (all) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the grid's last cell ("add image"), chooses the album and hands back the backend's sample image. */
    protected void addPhotoFromAlbum(Activity activity, AdapterView<?> grid, int count) {
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, last);
        idle(Duration.ZERO);
        pick(activity.getString(R.string.text_choose_photo));
        org.robolectric.shadows.ShadowActivity.IntentForResult album;
        do {
            album = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull("album", album);
        } while (album.intent.getComponent() == null || !album.intent.getComponent().getClassName().endsWith("PhotoAlbumActivity"));
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            images.add(java.nio.file.Paths.get("stubs/backend/data/public/images/sample.png").toAbsolutePath().toString());
        }
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new android.content.Intent().putStringArrayListExtra("pickImage", images));
        idle(Duration.ZERO);
    }

    /**
     * Waits like await() but lets the clock move between single tasks. Needed once a pull-to-refresh header
     * animates (autoRefresh): its scroller re-posts itself at once until the clock moves, so idle() never ends.
     */
    protected void awaitStepping(java.util.function.BooleanSupplier condition) {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            for (int i = 0; i < 200 && !looper.isIdle(); i++) looper.runOneTask();
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the time picker from the view, turns its year wheel one year on and confirms. */
    protected void pickTimeNextYear(View timeView) {
        pickTime(timeView, 1);
    }

    /** Opens the time picker from the view, turns its year wheel the given years on and confirms. */
    protected void pickTime(View timeView, int years) {
        click(timeView);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("time picker", popup);
        WheelView year = popup.getContentView().findViewById(R.id.year);
        year.setCurrentItem(year.getCurrentItem() + years);
        click(popup.getContentView().findViewById(R.id.tv_submit));
    }

    /** The html that the first WebView under root was given last. */
    protected static String html(View root) {
        WebView web = find(root, WebView.class);
        assertNotNull("web view", web);
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        if (data != null) return data.data;
        return shadowOf(web).getLastLoadData() == null ? null : shadowOf(web).getLastLoadData().data;
    }

    /** The first view of the type under root. */
    protected static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the entry with the text in the dialog shown last (IOSListDialog and the like). */
    protected void pick(String text) {
        await(() -> dialogShows(text));
        click(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** Waits for the screen of the type to be shown in the activity. */
    protected <F extends Fragment> F awaitScreen(Activity activity, Class<F> type) {
        await(() -> type.isInstance(screen(activity)));
        idle(Duration.ofMillis(100));
        return type.cast(screen(activity));
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast shows the text. */
    protected void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    /** Makes the backend answer the path with the JSON text until the test ends. */
    protected void answer(String path, String json) throws IOException {
        Path file = data.resolve(path.substring(1) + ".json");
        Files.createDirectories(file.getParent());
        if (!saved.containsKey(file)) saved.put(file, Files.exists(file) ? Files.readAllBytes(file) : null);
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    private final Map<Path, byte[]> saved = new HashMap<>();

    @org.junit.Before
    public void mountStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void restoreAnswers() throws IOException {
        for (Map.Entry<Path, byte[]> e : saved.entrySet()) {
            if (e.getValue() == null) Files.deleteIfExists(e.getKey());
            else Files.write(e.getKey(), e.getValue());
        }
        service = null;
    }
}
