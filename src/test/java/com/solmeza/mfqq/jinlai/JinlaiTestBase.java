package com.solmeza.mfqq.jinlai;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solmeza.mfqq.AppTestBase;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.others.WatchService;
import com.solmeza.mfqq.service.ServiceFrag;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import watch.WatchGateway;

/** Starts the app logged in and opens the screens of the care services, tickets and hotel orders. */
public abstract class JinlaiTestBase extends AppTestBase {
    protected MainActivity main;
    protected WatchGateway gateway;

    protected MainActivity start() throws IOException {
        loggedIn();
        main = (MainActivity) launch();
        return main;
    }

    /**
     * Starts the app built as a scenic-area client: the manifest's "module" meta-data set to a value other than
     * yz_module/fx_module, so that the service tab holds ServiceTourFrag; clicks its entry and follows it.
     */
    protected Activity openTourEntry(int entryId) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("module", "jj_module");
        start();
        main.setCurrentItem(0);
        idle(Duration.ofMillis(300));
        click(main.getItem(0).getView().findViewById(entryId));
        Activity next = follow(main);
        idle(Duration.ofMillis(300));
        return next;
    }

    /** Switches to the service tab (ServiceFrag, the module reply's grid), taps the entry with the name and follows it. */
    protected Activity openService(String name) throws Exception {
        if (main == null) start();
        main.setCurrentItem(0);
        idle(Duration.ZERO);
        android.support.v7.widget.RecyclerView grid = ((ServiceFrag) main.getItem(0)).getRecyclerView();
        View[] cell = new View[1];
        await(() -> (cell[0] = cell(grid, name)) != null);
        click(cell[0]);
        Activity next = follow(main);
        idle(Duration.ofMillis(100));
        return next;
    }

    private View cell(android.support.v7.widget.RecyclerView grid, String name) {
        if (grid.getAdapter() == null) return null;
        for (int p = 0; p < grid.getAdapter().getItemCount(); p++) {
            grid.scrollToPosition(p);
            idle(Duration.ZERO);
            android.support.v7.widget.RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(p);
            if (holder != null && findText(holder.itemView, name) != null) return holder.itemView;
        }
        return null;
    }

    /** Starts the watch gateway stand-in on a free port, points the app's watch setting at it and lets WatchService bind. */
    protected WatchGateway watchGateway(Map<String, List<String>> replies) throws Exception {
        gateway = WatchGateway.start(0, replies);
        RuntimeEnvironment.getApplication().getSharedPreferences("Base_url", 0).edit()
                .putString("watch_host", "127.0.0.1").putInt("watch_port", gateway.port()).commit();
        WatchService service = Robolectric.buildService(WatchService.class).create().get();
        // the screens wait on the main thread until the service holds its socket: fail here instead of hanging there
        java.lang.reflect.Field socket = WatchService.class.getDeclaredField("socket");
        socket.setAccessible(true);
        await(() -> {
            try {
                return socket.get(service) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchService.class);
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return gateway;
    }

    @After
    public void stopGateway() throws IOException {
        if (gateway != null) gateway.stop();
    }

    /** Waits until the gateway has received a line containing the text and returns it. */
    protected String awaitWatchLine(String text) {
        String[] found = new String[1];
        await(() -> {
            for (String line : gateway.received()) {
                if (line.contains(text)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until the backend has recorded a request to the path whose line contains the text and returns it. */
    protected String awaitRequest(String path, String containing) {
        String[] found = new String[1];
        await(() -> {
            for (String line : requests()) {
                if (line.contains("\"path\":\"" + path + "\"") && line.contains(containing)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The first shown view under root whose text equals text. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText())) && root.isShown())
            return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + id, view);
        return String.valueOf(((TextView) view).getText());
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Clicks the view of the latest dialog that shows text. */
    protected void clickInDialog(String text) {
        TextView view = findText(dialogView(), text);
        assertNotNull("dialog item " + text, view);
        click(view);
    }

    /** Clicks the list or recycler row that shows text, as a tap on it does. */
    protected void clickRow(Activity activity, String text) {
        View child = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("row " + text, child);
        android.view.ViewParent parent = child.getParent();
        while (!(parent instanceof android.support.v7.widget.RecyclerView) && !(parent instanceof android.widget.AbsListView)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) parent;
            int position = list.getPositionForView(child);
            list.performItemClick(child, position, list.getItemIdAtPosition(position));
            idle(Duration.ZERO);
        } else {
            click(child);
        }
        idle(Duration.ofMillis(300));
    }

    /** The HTML a web view was last given as data, or its last URL. */
    protected static String webText(android.webkit.WebView web) {
        org.robolectric.shadows.ShadowWebView shadow = shadowOf(web);
        if (shadow.getLastLoadDataWithBaseURL() != null) return shadow.getLastLoadDataWithBaseURL().data;
        if (shadow.getLastLoadData() != null) return shadow.getLastLoadData().data;
        return String.valueOf(shadow.getLastLoadedUrl());
    }

    /** The title of the activity's top page. */
    protected static String title(Activity activity) {
        return topFragment(activity).getFlexibleBar().getTitle();
    }

    /** Clicks the right text of the flexible bar of the activity's top page. */
    protected void clickRight(Activity activity) {
        click(topFragment(activity).getFlexibleBar().getRightTextView());
    }

    protected static com.bellebex.ultimatefram.ui.UltimateFragment topFragment(Activity activity) {
        List<android.support.v4.app.Fragment> frags = ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().getFragments();
        for (int i = frags.size() - 1; i >= 0; i--) {
            if (frags.get(i) instanceof com.bellebex.ultimatefram.ui.UltimateFragment && frags.get(i).isVisible())
                return (com.bellebex.ultimatefram.ui.UltimateFragment) frags.get(i);
        }
        throw new AssertionError("no page shown");
    }
}
