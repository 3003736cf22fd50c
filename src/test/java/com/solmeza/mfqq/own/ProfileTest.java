/*
 * Exercises the profile editing screens of the personal centre against the fixture server that
 * OwnTestBase records. Every test starts from profile(). It then drives one sub-screen: sex,
 * birthday, avatar, nickname, signature, password, QR card or log-out. Checks read the JSON lines
 * returned by requests(), toasts, shown fragments, preferences or started activities. Tests that
 * must make the server fail overwrite a fixture file under data and write the saved bytes back in
 * finally, so later tests read the original response.
 */
package com.solmeza.mfqq.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.loginRegister.LoginActivity;
import com.solmeza.mfqq.personal_center.ModifyNickname;
import com.solmeza.mfqq.personal_center.ModifyPasswordFrag;
import com.solmeza.mfqq.personal_center.MyDataFrag;
import com.solmeza.mfqq.personal_center.MyQRCodeFrag;
import com.solmeza.mfqq.personal_center.SignatureFrag;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

public class ProfileTest extends OwnTestBase {
    /**
     * Opens the edit row and waits for the editData load, then for the signature text. Seeing that
     * text proves the response was bound to the views, so callers can read or click fields
     * straight away.
     */
    private Activity profile() throws Exception {
        Activity activity = openRow(R.id.tv_edit);
        awaitRequest("/user/myinfo/editData");
        awaitText(activity, "爱旅行，爱靖江");
        return activity;
    }

    /**
     * Matches the whole quoted "path" value, closing quote included, so a longer path that merely
     * starts with the argument is not counted. Tests use it to detect a reload: for example, 2
     * means the first load plus one reload.
     */
    private long count(String path) {
        return requests().stream().filter(l -> l.contains("\"path\":\"" + path + "\"")).count();
    }

    @Test
    public void profileShowsDataAndSavesSex() throws Exception {
        Activity activity = profile();
        String shown = texts(shown(activity, MyDataFrag.class).getView());
        assertTrue(shown, shown.contains("靖江游客") && shown.contains("1990-01-01") && shown.contains("男"));
        // The loaded nickname is also written to the "user_info" preferences, not only shown on
        // screen.
        assertEquals("靖江游客", UltimatePreferenceHelper.get("user_info", "s_nickname").get("s_nickname"));
        click(activity.findViewById(R.id.lin_sex));
        clickDialogRow("女");
        // The dialog row "女" is sent as sex "2".
        await(() -> requests().stream().anyMatch(l -> l.contains("\"sex\":\"2\"")));
    }

    @Test
    public void birthdaySavesPickedDateAndRefusesFuture() throws Exception {
        Activity activity = profile();
        click(activity.findViewById(R.id.lin_birthday));
        TimePopupWindow picker = (TimePopupWindow) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Calendar date = Calendar.getInstance();
        date.set(1995, Calendar.MAY, 1, 8, 0, 0);
        picker.setTime(date.getTime());
        click(picker.getContentView().findViewById(R.id.tv_submit));
        // The birthday is expected in whole seconds, with the minute's leftover seconds and
        // milliseconds dropped. For example, 1,234,567 ms / 60000 = 20 minutes, and 20 * 60 =
        // 1200.
        await(() -> requests().stream().anyMatch(l -> l.contains("\"birthday\":\"" + date.getTimeInMillis() / 60000 * 60 + "\"")));
        // The picker reference from the first opening is reused here. Moving the year one past the
        // current year gives a future date, which the screen answers with a toast.
        click(activity.findViewById(R.id.lin_birthday));
        date.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) + 1);
        picker.setTime(date.getTime());
        click(picker.getContentView().findViewById(R.id.tv_submit));
        awaitToast("好像还没出生!");
    }

    @Test
    public void avatarFromAlbumIsUploaded() throws Exception {
        Activity activity = profile();
        click(activity.findViewById(R.id.iv_choose_image));
        clickDialogRow(activity.getString(R.string.text_choose_photo));
        // Choosing the album row starts PhotoAlbumActivity for a result. The intent is captured so
        // the result can be delivered back against it.
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        // Only the upload request is checked, so a few bytes in a file with a .png name are
        // enough.
        File photo = File.createTempFile("avatar", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // Delivers the path list under the "pickImage" extra, the key the profile screen reads for
        // album results.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
        await(() -> requests().stream().anyMatch(l -> l.contains("/user/myinfo/editData") && l.contains("\"file\"")));
    }

    @Test
    public void nicknameIsSavedAndProfileReloaded() throws Exception {
        Activity activity = profile();
        click(activity.findViewById(R.id.lin_nickname));
        ModifyNickname nickname = shown(activity, ModifyNickname.class);
        // The save button stays disabled until a nickname is typed.
        assertFalse(nickname.getFlexibleBar().getRightTextView().isEnabled());
        findEdit(nickname.getView()).setText("江边人");
        clickRight(nickname);
        await(() -> requests().stream().anyMatch(l -> l.contains("\"nickname\":\"江边人\"")));
        // Three editData requests are expected: the first load, the nickname save (which uses the
        // same path) and the reload after saving.
        await(() -> count("/user/myinfo/editData") == 3 && shown(activity, MyDataFrag.class) != null);
    }

    @Test
    public void nicknameRefusedByServerSaysItExists() throws Exception {
        Activity activity = profile();
        // The fixture is swapped only after profile() has loaded, so the first load still gets
        // real data and only the save receives code 500.
        java.nio.file.Path file = data.resolve("user/myinfo/editData.json");
        byte[] saved = Files.readAllBytes(file);
        Files.write(file, "{\"code\":500,\"data\":\"\"}".getBytes("UTF-8"));
        try {
            click(activity.findViewById(R.id.lin_nickname));
            ModifyNickname nickname = shown(activity, ModifyNickname.class);
            findEdit(nickname.getView()).setText("靖江游客");
            clickRight(nickname);
            awaitToast("该昵称已存在!");
            // On refusal the nickname screen stays open instead of returning to the profile.
            assertNotNull(shown(activity, ModifyNickname.class));
        } finally {
            Files.write(file, saved);
        }
    }

    @Test
    public void signatureIsEditedAndSent() throws Exception {
        Activity activity = profile();
        click(activity.findViewById(R.id.lin_personalized_signature));
        SignatureFrag signature = shown(activity, SignatureFrag.class);
        EditText field = signature.getView().findViewById(R.id.ed_feedback);
        // The signature screen is prefilled with the current signature from the loaded profile.
        assertEquals("爱旅行，爱靖江", field.getText().toString());
        field.setText("江风渔火");
        clickRight(signature);
        await(() -> requests().stream().anyMatch(l -> l.contains("/user/myinfo/upSignature") && l.contains("\"signature\":\"江风渔火\"")));
        awaitToast(activity.getString(R.string.text_publish_success));
        // The signature goes to upSignature, so only two editData requests appear here: the first
        // load and one reload.
        await(() -> count("/user/myinfo/editData") == 2 && shown(activity, MyDataFrag.class) != null);
    }

    @Test
    public void passwordChangeNeedsAllFieldsThenSends() throws Exception {
        Activity activity = profile();
        click(activity.findViewById(R.id.lin_login_password));
        View form = shown(activity, ModifyPasswordFrag.class).getView();
        ((EditText) form.findViewById(R.id.et_c_password)).setText("old123");
        ((EditText) form.findViewById(R.id.et_n_password)).setText("new456");
        // With the confirmation field empty the submit button stays disabled. Filling all three
        // fields enables it.
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());
        ((EditText) form.findViewById(R.id.et_confirm_password)).setText("new456");
        assertTrue(form.findViewById(R.id.btn_submit).isEnabled());
        click(form.findViewById(R.id.btn_submit));
        String request = awaitRequest("/user/myset/changePwd");
        assertTrue(request, request.contains("\"password\":\"old123\"") && request.contains("\"newPwd\":\"new456\"")
                && request.contains("\"confirmPwd\":\"new456\""));
        awaitToast(activity.getString(R.string.text_password_change_success));
    }

    @Test
    public void myQrCodeShowsCardAndCode() throws Exception {
        Activity activity = profile();
        click(activity.findViewById(R.id.lin_qr_code));
        awaitRequest("/user/myinfo/index");
        // The card text comes from the myinfo/index response and may appear after the fragment is
        // attached, hence the wait.
        await(() -> shown(activity, MyQRCodeFrag.class) != null && texts(shown(activity, MyQRCodeFrag.class).getView()).contains("28岁"));
        assertNotNull(((ImageView) shown(activity, MyQRCodeFrag.class).getView().findViewById(R.id.iv_qr_code)).getDrawable());
    }

    @Test
    public void logOutClearsSessionAndOpensLogin() throws Exception {
        Activity activity = profile();
        click(activity.findViewById(R.id.tv_exit));
        // Logging out clears the session id to an empty string in the "app_info" preferences
        // before LoginActivity starts.
        assertEquals("", UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first, pre-order search that returns the first EditText found, or null when the
     * subtree has none. It lets the nickname test reach the field without knowing its id.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
