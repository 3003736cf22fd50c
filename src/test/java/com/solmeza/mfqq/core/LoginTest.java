package com.solmeza.mfqq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.loginRegister.LoginActivity;
import com.solmeza.mfqq.loginRegister.LoginFrag2;
import com.solmeza.mfqq.main.MainActivity;

import org.junit.Test;

import java.time.Duration;

public class LoginTest extends CoreTestBase {

    /**
     * Login tabs are told apart by their "type" argument, "1" for the code form and "2" for the
     * password form; an unknown type fails the test.
     */
    static LoginFrag2 tab(Activity login, String type) {
        for (LoginFrag2 f : fragments(login, LoginFrag2.class)) {
            if (type.equals(f.getArguments().getString("type"))) return f;
        }
        throw new AssertionError("no login tab " + type);
    }

    Activity loginScreen() {
        guideSeen();
        Activity login = launch();
        assertTrue(login.getClass().getName(), login instanceof LoginActivity);
        return login;
    }

    private static String pref(String file, String key) {
        return String.valueOf(UltimatePreferenceHelper.get(file, new String[]{key}).get(key));
    }

    private void assertOpensMain(Activity login, String sessId) {
        awaitRequest("/user/module/index");
        // Waits until the module reply has been stored, then gives the app 2100 ms before
        // following the activity it starts.
        await(() -> pref("module_info", "s_module").contains("\"service\""));
        idle(Duration.ofMillis(2100));
        assertTrue(follow(login) instanceof MainActivity);
        assertEquals(sessId, pref("app_info", "s_sess_id"));
        // awaitRequest returns the first matching line since the test began, the same module
        // request as above, so this checks that it carried the new session.
        assertTrue(awaitRequest("/user/module/index").contains("\"sess_id\":\"" + sessId + "\""));
    }

    @Test
    public void smsCodeLogin() {
        Activity login = loginScreen();
        View sms = tab(login, "1").getView();
        ((EditText) sms.findViewById(R.id.et_phone)).setText("13800000000");
        click(sms.findViewById(R.id.tv_code));
        assertTrue(awaitRequest("/user/auth/getLoginVerityCode").contains("\"mobile\":\"13800000000\""));
        // After the code request, the button shows a "60s" countdown.
        await(() -> "60s".contentEquals(((android.widget.TextView) sms.findViewById(R.id.tv_code)).getText()));
        ((EditText) sms.findViewById(R.id.et_code)).setText("4321");
        click(sms.findViewById(R.id.tv_login));
        assertTrue(awaitRequest("/user/auth/login").contains("\"mobile_code\":\"4321\""));
        assertOpensMain(login, "sess_demo_0001");
    }

    @Test
    public void passwordLogin() {
        Activity login = loginScreen();
        View pwd = tab(login, "2").getView();
        ((EditText) pwd.findViewById(R.id.et_phone2)).setText("13800000000");
        ((EditText) pwd.findViewById(R.id.et_password)).setText("secret1");
        click(pwd.findViewById(R.id.tv_login));
        String line = awaitRequest("/user/auth/login");
        assertTrue(line, line.contains("\"mobile\":\"13800000000\"") && line.contains("\"password\":\"secret1\""));
        // The phone number is stored as the account in "user_info".
        assertEquals("13800000000", pref("user_info", "s_account"));
        assertOpensMain(login, "sess_demo_0001");
    }

    @Test
    public void touristLogin() {
        Activity login = loginScreen();
        // The visitor button lives on the password tab's view.
        click(tab(login, "2").getView().findViewById(R.id.tv_visitor));
        awaitRequest("/user/auth/touristLogin");
        assertOpensMain(login, "sess_tourist_0001");
    }

    @Test
    public void loginRulesAndServerMessage() throws Exception {
        Activity login = loginScreen();
        View pwd = tab(login, "2").getView();
        // With empty fields, the checks run before any request: the phone is checked first, then
        // the password.
        click(pwd.findViewById(R.id.tv_login));
        assertEquals("请输入手机号", toast());
        ((EditText) pwd.findViewById(R.id.et_phone2)).setText("13800000000");
        click(pwd.findViewById(R.id.tv_login));
        assertEquals("请输入密码", toast());

        // The reply stays replaced for the rest of this test, and restoreReplies puts the original
        // back afterwards.
        reply("/user/auth/login", "{\"code\":500,\"message\":\"密码错误\"}");
        ((EditText) pwd.findViewById(R.id.et_password)).setText("wrong");
        click(pwd.findViewById(R.id.tv_login));
        awaitRequest("/user/auth/login");
        // The login button is shown again once the failed request has been handled; the progress
        // bar must then be gone.
        await(() -> pwd.findViewById(R.id.tv_login).getVisibility() == View.VISIBLE);
        assertEquals("密码错误", toast());
        assertEquals(View.GONE, pwd.findViewById(R.id.progressBar).getVisibility());
    }
}
