/*
 * Robolectric tests that send real requests through RequestNet to a LocalServer. Each test checks
 * both what arrived on the wire and what reached the listener. One test covers a GET with query
 * parameters, tag extras and a flag; the other covers a multipart POST with a text field, a file
 * from disk and a bitmap. setUp gives each test a fresh server.
 */
package com.bellebex.ultimatefram.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.volley.VolleyError;
import com.bellebex.ultimatefram.LocalServer;
import com.bellebex.ultimatefram.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RequestNetTest {
    private LocalServer server;
    private String response;
    private int flag;
    private Object[] extras;

    /**
     * Stores the response, flag and tag extras. On error it also writes a message into response,
     * so await still finishes and the following assertEquals shows the error.
     */
    private final MultiPartStringRequest.RequestListener listener = new MultiPartStringRequest.RequestListener() {
        @Override
        public void onResponse(String r, int f, Object... e) {
            response = r;
            flag = f;
            extras = e;
        }

        @Override
        public void onError(VolleyError error, int f, Object... e) {
            response = "error: " + error;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void getPutsParamsInQueryInOrderAndSkipsNullValues() throws Exception {
        // user has a null value and must not appear in the query; "x y&z" checks form encoding.
        RequestParams params = new RequestParams(new String[]{"sess_id", "user", "key"}, "s1", null, "x y&z");
        // Method code 0 is expected to send GET; 3 is the flag to be echoed, and setTag supplies
        // the extras.
        RequestNet.obtainRequest(this, listener).setTag("t", 5).openUrl(server.url("/list"), 0, params, null, 3);

        LocalServer.Recorded request = server.take();
        assertEquals("GET", request.method);
        // Order follows the key array; the space becomes + and & becomes %26.
        assertEquals("/list?sess_id=s1&key=x+y%26z", request.uri);
        // The reply is delivered on the main looper, so the test waits there.
        LocalServer.await(() -> response != null);
        assertEquals("{\"code\":200,\"data\":\"ok\"}", response);
        assertEquals(3, flag);
        assertArrayEquals(new Object[]{"t", 5}, extras);
    }

    @Test
    public void postSendsTextAndFilesAsMultipart() throws Exception {
        File doc = File.createTempFile("note", ".txt");
        Files.write(doc.toPath(), "file-body".getBytes(StandardCharsets.UTF_8));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Two file parts: one read from a temp file, and one built from an in-memory 4 by 4 red
        // bitmap with no path.
        RequestFileParams files = new RequestFileParams(new String[]{"doc", "pic"},
                new RequestFileParams.FileParams(doc.getPath()), new RequestFileParams.FileParams(null, bitmap, -1));

        // Method code 1 is expected to send POST, and the Chinese title checks that text is sent
        // as UTF-8.
        RequestNet.obtainRequest(this, listener).openUrl(server.url("/upload"), 1,
                new RequestParams(new String[]{"title"}, "你好"), files, 0);

        LocalServer.Recorded request = server.take();
        assertEquals("POST", request.method);
        assertEquals("/upload", request.uri);
        assertTrue(request.contentType, request.contentType.startsWith("multipart/form-data; boundary="));
        // (?s) lets . match line breaks; each part must have its headers, a blank line, then its
        // content.
        assertTrue(request.body.matches("(?s).*name=\"title\".*\r\n\r\n你好\r\n.*"));
        assertTrue(request.body.matches("(?s).*name=\"doc\"; filename=\"" + doc.getName() + "\".*\r\n\r\nfile-body\r\n.*"));
        // The bitmap part has no file name of its own, so a numeric filename is expected.
        assertTrue(request.body.matches("(?s).*name=\"pic\"; filename=\"\\d+\".*"));
        LocalServer.await(() -> response != null);
        assertEquals("{\"code\":200,\"data\":\"ok\"}", response);
    }
}
