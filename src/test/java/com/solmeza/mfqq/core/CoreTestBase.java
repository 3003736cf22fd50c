package com.solmeza.mfqq.core;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.mfqq.AppTestBase;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.scene.SceneFrag2;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers of the app-core tests. */
public abstract class CoreTestBase extends AppTestBase {

    /** Marks the first-run guide as seen, as a second start finds it. */
    protected void guideSeen() {
        UltimatePreferenceHelper.editPreference("ui_display", new String[]{"i_guidance"}, new Object[]{1});
    }

    /** Clicks the shown view whose text equals {@code text}. */
    protected void clickText(View root, String text) {
        idle(Duration.ofMillis(100));
        click(text(root, text));
    }

    /** Whether a dialog showing the text is up. */
    protected static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && text(d.getWindow().getDecorView(), text) != null;
    }

    /** The decor view of the dialog shown last. */
    protected View dialog() {
        idle(Duration.ofMillis(100));
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        return d.getWindow().getDecorView();
    }

    private final Map<Path, byte[]> replaced = new HashMap<>();

    /** Replaces the backend's reply to a path for this test. */
    protected void reply(String path, String json) throws IOException {
        Path file = data.resolve(path.substring(1) + ".json");
        if (!replaced.containsKey(file)) replaced.put(file, Files.exists(file) ? Files.readAllBytes(file) : null);
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void restoreReplies() throws IOException {
        for (Map.Entry<Path, byte[]> e : replaced.entrySet()) {
            if (e.getValue() == null) Files.deleteIfExists(e.getKey());
            else Files.write(e.getKey(), e.getValue());
        }
    }

    /** The main screen on its guide tab, with the guide page named {@code page} chosen. */
    protected MainActivity guidePage(String page) throws Exception {
        loggedIn();
        MainActivity main = (MainActivity) launch();
        SceneFrag2 guide = (SceneFrag2) main.getCurrentFrag();
        if (page != null) clickText(guide.getView(), page);
        idle(Duration.ofMillis(300));
        return main;
    }

    /** The row of a list whose text {@code text} shows, once it has loaded. */
    protected View row(View list, String text) {
        await(() -> text(list, text) != null);
        View v = text(list, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Waits for a request to the path recorded after the first {@code from} requests of this test. */
    protected String awaitRequest(String path, int from) {
        String[] found = new String[1];
        await(() -> {
            List<String> lines = requests();
            for (String line : lines.subList(Math.min(from, lines.size()), lines.size())) {
                if (line.contains("\"path\":\"" + path + "\"")) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The shown view whose text equals {@code text}, or null. */
    protected static TextView text(View root, String text) {
        for (TextView tv : views(root, TextView.class)) {
            if (tv.isShown() && text.contentEquals(tv.getText())) return tv;
        }
        return null;
    }

    protected static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }
}
