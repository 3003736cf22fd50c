/*
 * Drives the main screen end to end under Robolectric, starting from a logged-in launch each time.
 * It checks what MainActivity does with tab clicks, two back presses, and a server reply that ends
 * the session. Each test goes through the main() helper, which fails early if the launch lands on
 * any other activity. Assertions look at both the UI and the backend requests the test records.
 */
package com.solmeza.mfqq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.viewpager.SwitcherTabView1;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.loginRegister.LoginActivity;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.neighbor.SocialFrag;
import com.solmeza.mfqq.personal_center.OwnFrag;
import com.solmeza.mfqq.scene.SceneFrag2;
import com.solmeza.mfqq.service.ServiceFrag;
import com.solmeza.mfqq.service.ServiceTourFrag;
import com.solmeza.mfqq.shopping.ShoppingFrag2;

import org.junit.Test;

import java.time.Duration;

public class MainScreenTest extends CoreTestBase {

    /**
     * The assertion message is the launched activity's class name, so a redirect to another screen
     * shows up in the failure.
     */
    private MainActivity main() throws Exception {
        loggedIn();
        Activity main = launch();
        assertTrue(main.getClass().getName(), main instanceof MainActivity);
        return (MainActivity) main;
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        MainActivity main = main();
        assertTrue(main.getCurrentFrag() instanceof SceneFrag2);
        // the build's module (Maven property, written into the manifest): yz_module/fx_module the grid, else the tour home
        Class<?> service = java.util.Arrays.asList("yz_module", "fx_module").contains(System.getProperty("module")) ? ServiceFrag.class : ServiceTourFrag.class;
        // These are the expected pages in on-screen tab order. Their count must equal the number
        // of SwitcherTabView1 instances found in the window, which is checked just below.
        Class<?>[] pages = {service, ShoppingFrag2.class, SceneFrag2.class, SocialFrag.class, OwnFrag.class};
        java.util.List<SwitcherTabView1> tabs = views(main.getWindow().getDecorView(), SwitcherTabView1.class);
        assertEquals(pages.length, tabs.size());
        for (int i = 0; i < pages.length; i++) {
            click(tabs.get(i));
            // Lets the fragment switch settle before getCurrentFrag is read; otherwise the
            // previous page could still be current.
            idle(Duration.ofMillis(300));
            Fragment page = main.getCurrentFrag();
            assertEquals(pages[i], page.getClass());
            // Checks both that the fragment is visible and that its view is actually shown, so a
            // page that was added but stays hidden fails.
            assertTrue(pages[i].getSimpleName(), page.isVisible() && page.getView().isShown());
        }
        // Once the main screen is up, the device registration request must have been sent, tagged
        // with the android device type.
        assertTrue(awaitRequest("/user/Userinfo/update_getui_device").contains("\"device_type\":\"android\""));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity main = main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the exit hint toast and leaves the activity open. The second
        // press, with no idle in between, finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle(Duration.ZERO);
        assertEquals(main.getString(R.string.text_press_again_to_exit), toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredSessionGoesBackToLogin() throws Exception {
        // The reply is stubbed before launch, so the first panoramic index call already gets code
        // 201 and the app leaves for the login screen.
        reply("/service/panoramic/index", "{\"code\":201,\"message\":\"请重新登录\"}");
        MainActivity main = main();
        awaitRequest("/service/panoramic/index");
        await(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After the redirect, the stored session id must read back as an empty string.
        assertEquals("", UltimatePreferenceHelper.get("app_info", new String[]{"s_sess_id"}).get("s_sess_id"));
    }
}
