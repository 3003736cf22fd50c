/*
 * Uses its own looper, follow and screenshot helpers instead of AppTestBase, so nothing resets
 * preferences or points the app at another address. Each step is best effort: it clicks only when
 * the view is found, stops following once MainActivity appears, and skips saving screens that have
 * no size. The run therefore keeps going when a screen differs. Files are numbered in capture
 * order by shot.
 */
package com.solmeza.mfqq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmeza.mfqq.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start command's run (build/start.sh, not part of `mvn test`): the app from its launcher against the backend
 * stand-in on 127.0.0.1:8080 (the manifest's base_url), through the first-run guide and a tourist login to every
 * tab of the main screen, saving a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {
    private final File screens = new File("target/screens");
    /**
     * Pre-incremented in save, so the first file is "01-welcome.png".
     */
    private int shot;

    @Test
    public void tour() throws Exception {
        screens.mkdirs();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        save(welcome, "welcome");
        // The same 2100 ms that AppTestBase.launch lets the welcome screen run before following
        // what it starts.
        run(2100);
        save(welcome, "guide");
        View enter = findByText(welcome.getWindow().getDecorView(), welcome.getString(R.string.text_experience_immediately));
        // If the guide's button is absent, no click is made and follow picks up whatever the
        // welcome screen already started, or returns welcome itself.
        if (enter != null) enter.performClick();
        Activity login = follow(welcome);
        run(500);
        save(login, "login");
        View visitor = findShown(login.getWindow().getDecorView(), R.id.tv_visitor);
        if (visitor != null) visitor.performClick();
        Activity main = login;
        // Up to 100 rounds of 100 ms. follow(login) returns login while nothing new is started, so
        // the loop ends once the tourist login has started MainActivity.
        for (int i = 0; i < 100 && !(main instanceof MainActivity); i++) {
            run(100);
            main = follow(login);
        }
        if (main instanceof MainActivity) {
            MainActivity activity = (MainActivity) main;
            // Visits tabs 0 to 4, giving each 1500 ms to load before the shot.
            for (int tab = 0; tab < 5; tab++) {
                activity.setCurrentItem(tab);
                run(1500);
                save(activity, "main-tab" + tab);
            }
        }
        System.out.println("screens saved in " + screens.getAbsolutePath());
    }

    private Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent it returns, so a later call does not build
        // the same activity twice.
        if (next == null) return from;
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for the given milliseconds of real and looper time, so network replies come in. */
    private void run(long millis) throws InterruptedException {
        // Advances the looper 50 ms per step with 20 ms of real sleep. For example, 2100 gives 42
        // steps: 2100 ms of looper time and at least 840 ms of real time for network threads.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has zero size, and Bitmap.createBitmap rejects a
        // zero width or height, so no file is written.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third shot named "login" becomes "03-login.png".
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    private static View findByText(View view, String text) {
        // Depth-first, returning the first match. contentEquals compares the CharSequence, so
        // styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findShown(View view, int id) {
        // isShown also requires every ancestor to be visible, so a hidden tab's copy of the id is
        // skipped.
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
