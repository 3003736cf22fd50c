/*
 * Starts the app from its launcher. With a stored session it must end on MainActivity; without
 * one, the guide is not marked seen, so the start may stop on WelcomeActivity as well as
 * LoginActivity.
 */
package com.solmeza.mfqq;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solmeza.mfqq.loginRegister.LoginActivity;
import com.solmeza.mfqq.main.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void loggedInStartOpensMainScreen() throws Exception {
        loggedIn();
        Activity main = launch();
        assertTrue(main.getClass().getName(), main instanceof MainActivity);
    }

    @Test
    public void startWithoutSessionOpensLogin() throws Exception {
        Activity activity = launch();
        assertTrue(activity.getClass().getName(), activity instanceof LoginActivity || activity instanceof com.solmeza.mfqq.main.WelcomeActivity);
    }
}
