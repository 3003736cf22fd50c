/*
 * Covers account creation and password reset, both started from the login screen. registerForm
 * walks the register page in order: zone choice, phone number, code request, passwords and
 * agreement. register then submits a valid code and waits for the profile page. The tests build on
 * these helpers to check validation toasts, portrait upload and the reset flow. Each step waits
 * for the matching recorded request or toast before going on, because the stubbed replies arrive
 * asynchronously.
 */
package com.solmeza.mfqq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.loginRegister.FindPwdFrag;
import com.solmeza.mfqq.loginRegister.LoginActivity;
import com.solmeza.mfqq.loginRegister.RegisterFrag;
import com.solmeza.mfqq.loginRegister.RegisterThirdFrag;
import com.solmeza.mfqq.main.MainActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class RegisterTest extends CoreTestBase {

    /**
     * guideSeen runs before launch so the app opens on the login page; the assertion fails if the
     * launch goes anywhere else.
     */
    private Activity loginScreen() {
        guideSeen();
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /**
     * Writes text straight into the EditText with the given id under root, without key events. It
     * throws ClassCastException if that view is not an EditText.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Opens the register page from the login page and fills it with a requested code. */
    private View registerForm(Activity login) {
        // The register link sits on the login tab tagged "2"; LoginTest.tab finds that tab's
        // fragment.
        click(LoginTest.tab(login, "2").getView().findViewById(R.id.tv_register));
        RegisterFrag register = fragment(login, RegisterFrag.class);
        assertNotNull(register);
        View form = register.getView();
        TextView area = form.findViewById(R.id.et_area);
        // The zone field is opened with a raw ACTION_DOWN touch at (1,1), not with click().
        area.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(awaitRequest("/user/auth/getZoneList").contains("\"client_id\":\"1\""));
        await(() -> dialogShows("孤山景区"));
        clickText(dialog(), "孤山景区");
        // Choosing this zone writes its name back into the field; the register request later
        // carries zone_id 2 for this choice.
        assertEquals("孤山景区", area.getText().toString());
        type(form, R.id.et_phone_num, "13800000000");
        click(form.findViewById(R.id.btn_get_verificationCode));
        assertTrue(awaitRequest("/user/auth/getVerityCode").contains("\"mobile\":\"13800000000\""));
        // Waits for the code-sent toast so the code request has been answered before the passwords
        // are typed.
        await(() -> "验证码已发送至您的手机".equals(toast()));
        type(form, R.id.et_password_first, "123456");
        type(form, R.id.et_password_again, "123456");
        ((CheckBox) form.findViewById(R.id.cb_agreement)).setChecked(true);
        return form;
    }

    private RegisterThirdFrag register(Activity login) {
        View form = registerForm(login);
        // The stubbed backend accepts 123456; registerRules shows that 999999 is refused.
        type(form, R.id.et_verifiCode, "123456");
        click(form.findViewById(R.id.btn_confirm));
        String line = awaitRequest("/user/auth/register");
        // The whole request line is the failure message, so a mismatch shows the body that was
        // sent.
        assertTrue(line, line.contains("\"mobile\":\"13800000000\"") && line.contains("\"password\":\"123456\"")
                && line.contains("\"zone_id\":\"2\""));
        // fragment() can return null while the transaction is pending, so the check polls for a
        // fragment that is both present and visible.
        await(() -> fragment(login, RegisterThirdFrag.class) != null && fragment(login, RegisterThirdFrag.class).isVisible());
        return fragment(login, RegisterThirdFrag.class);
    }

    @Test
    public void registerOpensProfilePage() {
        Activity login = loginScreen();
        register(login);
        // A successful registration stores the session id from the register reply under app_info.
        assertEquals("sess_demo_0001", UltimatePreferenceHelper.get("app_info", new String[]{"s_sess_id"}).get("s_sess_id"));
        assertNotNull(text(login, getString(R.string.text_fillInfo)));
    }

    @Test
    public void registerRules() {
        Activity login = loginScreen();
        View form = registerForm(login);
        // Three invalid submits run in a row, each fixing the previous fault: a wrong code, then
        // mismatched passwords, then an unchecked agreement.
        type(form, R.id.et_verifiCode, "999999");
        click(form.findViewById(R.id.btn_confirm));
        assertEquals("手机号码和验证码不匹配", toast());
        type(form, R.id.et_verifiCode, "123456");
        type(form, R.id.et_password_again, "654321");
        click(form.findViewById(R.id.btn_confirm));
        assertEquals("两次密码输入不一致", toast());
        type(form, R.id.et_password_again, "123456");
        ((CheckBox) form.findViewById(R.id.cb_agreement)).setChecked(false);
        click(form.findViewById(R.id.btn_confirm));
        assertEquals("请先同意用户协议", toast());
        // No invalid attempt may reach the server, so every recorded request is scanned for the
        // register path.
        for (String line : requests()) assertTrue(line, !line.contains("/user/auth/register"));
    }

    @Test
    public void completeProfileUploadsPortraitAndOpensMain() throws Exception {
        Activity login = loginScreen();
        RegisterThirdFrag profile = register(login);
        View page = profile.getView();
        // An empty submit must first ask for a nickname; only after that is filled does it ask for
        // a portrait.
        click(page.findViewById(R.id.btn_homePager));
        assertEquals(getString(R.string.text_please_enter_nickname), toast());
        type(page, R.id.et_nickname, "小靖");
        click(page.findViewById(R.id.btn_homePager));
        assertEquals(getString(R.string.text_please_add_a_portrait), toast());

        click(page.findViewById(R.id.iv_choose_image));
        clickText(dialog(), getString(R.string.text_choose_photo));
        // Choosing a photo starts the album activity for a result; the test answers with that
        // result instead of running the album.
        Intent album = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        // A real 40x40 PNG is written so the upload has non-empty file content, which the later
        // check against size 0 relies on.
        File photo = File.createTempFile("portrait", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        // The album result hands back the chosen paths as a string list under the pickImage extra.
        shadowOf(login).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
        click(page.findViewById(R.id.btn_homePager));
        String upload = awaitRequest("/user/Userinfo/enterInfor");
        // The upload must carry the typed nickname, the session id from registration, and a
        // multipart file field.
        assertTrue(upload, upload.contains("\"nickname\":\"小靖\"") && upload.contains("\"sess_id\":\"sess_demo_0001\"")
                && upload.contains("\"field\":\"file\""));
        assertTrue(upload, !upload.contains("\"size\":0"));
        awaitRequest("/user/module/index");
        // After the upload the app fetches and stores the module list. The test polls until the
        // stored module JSON contains a service entry.
        await(() -> String.valueOf(UltimatePreferenceHelper.get("module_info", new String[]{"s_module"}).get("s_module")).contains("\"service\""));
        // The locally saved nickname is 靖江游客, not the typed 小靖, so it is taken from the server
        // reply.
        assertEquals("靖江游客", UltimatePreferenceHelper.get("user_info", new String[]{"s_nickname"}).get("s_nickname"));
        // The next screen opened from the login activity must be MainActivity.
        assertTrue(follow(login) instanceof MainActivity);
    }

    @Test
    public void resetForgottenPassword() {
        Activity login = loginScreen();
        click(LoginTest.tab(login, "2").getView().findViewById(R.id.tv_forget_password));
        FindPwdFrag reset = fragment(login, FindPwdFrag.class);
        View form = reset.getView();
        type(form, R.id.et_phone_num, "13800000000");
        click(form.findViewById(R.id.btn_get_verificationCode));
        // Password reset requests its code from getVerity, a different path from the getVerityCode
        // used by registration.
        assertTrue(awaitRequest("/user/auth/getVerity").contains("\"mobile\":\"13800000000\""));
        await(() -> "验证码已发送至您的手机".equals(toast()));
        type(form, R.id.et_password_first, "newpass");
        type(form, R.id.et_password_again, "newpass");
        type(form, R.id.et_verifiCode, "000000");
        click(form.findViewById(R.id.btn_confirm));
        // 000000 is refused with the mismatch toast before the accepted code is entered.
        assertEquals("手机号码和验证码不匹配", toast());
        type(form, R.id.et_verifiCode, "123456");
        click(form.findViewById(R.id.btn_confirm));
        String line = awaitRequest("/user/auth/savePwd");
        assertTrue(line, line.contains("\"newPwd\":\"newpass\"") && line.contains("\"confirmPwd\":\"newpass\"")
                && line.contains("\"userid\":\"10001\"") && line.contains("\"mobile\":\"13800000000\""));
        await(() -> getString(R.string.text_change_pwd_success).equals(toast()));
        // The reset page is removed after the success toast, so removal is polled rather than
        // checked at once.
        await(() -> !reset.isAdded());
    }

    /**
     * Resolves app strings through the Robolectric application, because this test class holds no
     * context of its own.
     */
    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
