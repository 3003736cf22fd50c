package com.solmeza.mfqq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ViewFlipper;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.service.government.GovernmentNotifyFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The service tab's grid home (ServiceFrag, manifest module yz_module): entries from the module reply. */
public class ServiceHomeTest extends ServiceTestBase {

    @Test
    public void gridComesFromModuleReplyAndNoticesFlip() throws Exception {
        serviceTab();
        await(() -> service.getAdapter().getAdapterItemCount() == 28);
        ViewFlipper notices = service.getView().findViewById(R.id.vf);
        await(() -> notices.getChildCount() == 2);
        assertNotNull(findText(notices, "孤山风景区免费开放日"));
        View entry = row(service.getRecyclerView(), "政务公告");
        assertNotNull(entry.findViewById(R.id.iv_service_img));
        Activity a = openEntry("政务公告");
        assertEquals("政务公告", title(awaitScreen(a, GovernmentNotifyFrag.class)));
        Activity b = openEntry("家政服务");
        assertEquals("家政服务", title(awaitScreen(b, HousekeepingServiceFrag.class)));
    }

    @Test
    public void entryWithoutScreenSaysComingSoon() throws Exception {
        String module = new String(Files.readAllBytes(data.resolve("user/module/index.json")), StandardCharsets.UTF_8);
        answer("/user/module/index", module.replace("\"controller\":\"ServiceMore\"", "\"controller\":\"NoSuchFrag\""));
        serviceTab();
        await(() -> service.getAdapter().getAdapterItemCount() == 28);
        click(row(service.getRecyclerView(), "更多服务"));
        assertEquals("敬请期待", toast());
        assertNull(nextStarted(main));
    }

    @Test
    public void newerVersionDownloadsButInstallsOnlyASignedApk() throws Exception {
        answer("/main/index/index", "{\"code\":200,\"data\":{\"os\":\"android\",\"version\":\"9.0.0\",\"pkg\":\"http://127.0.0.1:"
                + backend.port() + "/public/app.html\"}}");
        serviceTab();
        await(() -> dialogShows(main.getString(R.string.text_whether_update_now)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        awaitRequest("/public/app.html");
        idle(Duration.ofMillis(500));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(main));
    }
}
