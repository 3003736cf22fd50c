/*
 * A first start without the guide marked seen stays on WelcomeActivity with GuidanceFrag. The
 * guide stores itself as seen while shown, offers two pages, and the second page's button starts
 * LoginActivity and finishes the welcome screen.
 */
package com.solmeza.mfqq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.mfqq.loginRegister.LoginActivity;
import com.solmeza.mfqq.main.GuidanceFrag;
import com.solmeza.mfqq.main.WelcomeActivity;

import org.junit.Test;

public class GuideTest extends CoreTestBase {

    @Test
    public void firstStartShowsGuideThenLogin() {
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        GuidanceFrag guide = fragment(welcome, GuidanceFrag.class);
        assertNotNull(guide);
        // i_guidance is already 1 before any guide button is clicked.
        assertEquals(1, UltimatePreferenceHelper.get("ui_display", new String[]{"i_guidance"}).get("i_guidance"));
        ViewPager pages = views(guide.getView(), ViewPager.class).get(0);
        assertEquals(2, pages.getAdapter().getCount());
        // The button is on the second page, and clickText only finds shown views.
        pages.setCurrentItem(1);
        clickText(pages, "立即体验");
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
