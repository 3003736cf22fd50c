package com.solmeza.mfqq;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.mfqq.main.WelcomeActivity;

import backend.Backend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Runs the app as it starts: the real CommunityApplication, the launcher activity from the manifest, and a copy
 * of the backend stand-in's data served on a free local port that the app's own "Base_url" setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend backend;
    protected static Path data;
    private int seenRequests;

    @BeforeClass
    public static void startBackend() throws IOException {
        Path source = Paths.get("stubs/backend/data");
        data = Files.createTempDirectory("backend").resolve("data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()));
            }
        }
        backend = Backend.start(0, data);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAppAtBackend() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Base_url", 0).edit()
                .putString("base_url", "http://127.0.0.1:" + backend.port()).commit();
        seenRequests = requests().size();
    }

    /**
     * Lets the app's requests still under way finish on this test's main looper: the request queue outlives the
     * test, and one whose reply is never handed over would hold back every later request to the same address.
     */
    @After
    public void drainRequests() throws Exception {
        Field queueField = RequestManager.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(null);
        if (queue == null) return;
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (requests) {
                if (requests.isEmpty()) return;
            }
            idle(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private final Map<Path, byte[]> served = new HashMap<>();

    /** From now on (until the test ends) the stand-in server answers the path's reply with {@code from} replaced by {@code to}. */
    protected void serve(String path, String from, String to) throws IOException {
        Path file = data.resolve(path.substring(1) + ".json");
        byte[] old = Files.readAllBytes(file);
        served.putIfAbsent(file, old);
        String reply = new String(old, StandardCharsets.UTF_8);
        if (!reply.contains(from)) throw new AssertionError(path + " has no " + from);
        Files.write(file, reply.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void restoreServed() throws IOException {
        for (Map.Entry<Path, byte[]> file : served.entrySet()) Files.write(file.getKey(), file.getValue());
        served.clear();
    }

    /** Marks the guide as seen and stores a session and the module reply's data, as a finished login leaves them. */
    protected void loggedIn() throws IOException {
        String reply = new String(Files.readAllBytes(data.resolve("user/module/index.json")), StandardCharsets.UTF_8);
        String module = JsonFormat.formatAllJson(reply).get("data").toString();
        UltimatePreferenceHelper.editPreference("ui_display", new String[]{"i_guidance"}, new Object[]{1});
        UltimatePreferenceHelper.editPreference("app_info", new String[]{"s_sess_id", "s_userid"}, new Object[]{"sess1", "1"});
        UltimatePreferenceHelper.editPreference("module_info", new String[]{"s_module"}, new Object[]{module});
    }

    /** Starts the manifest's launcher activity and follows the activities it opens until one stays. */
    protected Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launcher);
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        idle(Duration.ofMillis(2100));
        return follow(activity);
    }

    /** Starts the activity that {@code from} asked for last, if any, else returns {@code from}. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return from;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(next), next).setup();
        idle(Duration.ZERO);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a view and runs what the click posts. */
    protected void click(View view) {
        assertNotNull("view to click", view);
        view.performClick();
        idle(Duration.ZERO);
    }

    /** Lets the main looper run for the given time of its clock. */
    protected void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting the app's network threads work, until the condition holds (10 s at most). */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The requests the backend has recorded since this test began, one JSON line each. */
    protected List<String> requests() {
        try {
            Path log = data.resolveSibling("requests.log");
            List<String> all = Files.exists(log) ? Files.readAllLines(log, StandardCharsets.UTF_8) : new ArrayList<>();
            return all.subList(Math.min(seenRequests, all.size()), all.size());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the backend has recorded a request to the path and returns its line. */
    protected String awaitRequest(String path) {
        String[] found = new String[1];
        await(() -> {
            for (String line : requests()) {
                if (line.contains("\"path\":\"" + path + "\"")) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The fragment added under its simple class name (the framework's tag) in the activity. */
    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F fragment(Activity activity, Class<F> type) {
        return (F) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** The texts of the shown text views under the view, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) found.add((V) root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), type));
        }
        return found;
    }

    /** Fragments of the type in the activity's fragment manager and their children. */
    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> List<F> fragments(Activity activity, Class<F> type) {
        List<F> found = new ArrayList<>();
        collect(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type, found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> void collect(List<Fragment> list, Class<F> type, List<F> found) {
        for (Fragment f : list) {
            if (f == null) continue;
            if (type.isInstance(f)) found.add((F) f);
            if (f.isAdded()) collect(f.getChildFragmentManager().getFragments(), type, found);
        }
    }
}
