package com.bellebex.ultimatefram.net;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bellebex.ultimatefram.util.IOUtil;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * appliance network frame Volley encapsulation download content
 */
@SuppressWarnings("rawtypes")
public class DownloadManager {
    /**
     * A single stateless dispatcher serves all downloads; each message carries its own listener.
     */
    private static final DownloadDispatcher dispatcher = new DownloadDispatcher();

    /**
     * download content asynchronously·
     * 1、{@link DownloadManager.DownloadListener#onDownloadStart(Object object)}
     * 2、{@link DownloadManager.DownloadListener#onDownloadProgress(Object object)}
     * 3、{@link DownloadManager.DownloadListener#onDownloadFinish(Object object)}
     *
     * @param method   {@link Request.Method}
     * @param url      request url address
     * @param path     save path
     * @param listener callback
     * @param tag      Mark Tags
     */
    public static void download(int method, String url, String path, DownloadListener listener, Object tag) {
        download(method, url, path, listener, tag, null);
    }

    /**
     * download content asynchronously·
     * 1、{@link DownloadManager.DownloadListener#onDownloadStart(Object object)}
     * 2、{@link DownloadManager.DownloadListener#onDownloadProgress(Object object)}
     * 3、{@link DownloadManager.DownloadListener#onDownloadFinish(Object object)}
     *
     * @param method      {@link Request.Method}
     * @param url         request url address
     * @param path        save path
     * @param listener    callback
     * @param tag         Mark Tags
     * @param dispatchTag Specifies a callback method
     */
    public static void download(int method, String url, String path, DownloadListener listener, Object tag, Object dispatchTag) {
        // Both checks run before anything is queued, so a bad call throws and no callback ever
        // fires.
        if (listener == null) {
            throw new IllegalArgumentException("lost DownloadListener.");
        }
        if (!RequestNet.checkUrl(url)) {
            throw new IllegalArgumentException("not a valid url address.");
        }
        DownloadRequest request = new DownloadRequest(method, url, path, listener, dispatchTag);
        RequestManager.addRequest(request, tag);
        // The start state is posted only after the request is in the queue.
        dispatchState(0, dispatchTag, listener);
    }

    /**
     * Stop to download a task
     *
     * @param tag Marking Tag
     */
    public static void cancel(Object tag) {
        RequestManager.cancelAll(tag);
    }

    // what: 0 start, 1 progress, 2 finish, 3 fail
    private static void dispatchState(int what, Object obj, DownloadListener listener) {
        // The listener rides as the message tag and obj as the only extra, in the positions
        // DownloadDispatcher unpacks. The state code goes in the slot it receives as what. WHAT_TEMP
        // is the same action id RequestNet uses.
        MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, null, listener, dispatcher, what, obj), MessageHandler.WHAT_TEMP);
    }

    // Download the content callback method
    public static interface DownloadListener {
        void onDownloadStart(Object object);

        void onDownloadProgress(Object object);

        void onDownloadFinish(Object object);

        void onDownloadFail(Object object);
    }

    // Forwards the download state to the listener
    static class DownloadDispatcher implements MessageHandler.MessageInfo.OnMessageListener {

        @Override
        public void onMessageFinish(MessageHandler.MessageInfo messageInfo, int what, int actionID) {
            DownloadListener listener = (DownloadListener) messageInfo.getTag();
            // An empty or absent extra array yields null rather than indexing past its end.
            Object obj = UltimateUtils.isArrayEmpty(messageInfo.getExtra()) ? null : messageInfo.getExtra()[0];
            // Codes other than 0 to 3 are ignored.
            switch (what) {
                case 0:
                    listener.onDownloadStart(obj);
                    break;
                case 1:
                    listener.onDownloadProgress(obj);
                    break;
                case 2:
                    listener.onDownloadFinish(obj);
                    break;
                case 3:
                    listener.onDownloadFail(obj);
                    break;
            }

        }
    }

    /**
     * Turns any Volley error into the fail state (3). The listener gets the dispatch tag, never
     * the VolleyError.
     */
    static class DownloadErrorListener implements Response.ErrorListener {
        private final DownloadListener listener;
        private final Object tag;

        public DownloadErrorListener(DownloadListener listener, Object tag) {
            this.listener = listener;
            this.tag = tag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            dispatchState(3, tag, listener);
        }
    }

    /**
     * Volley request worker thread regularly download files to achieve
     *
     */
    static class DownloadRequest extends Request<File> {
        private final DownloadListener listener;
        private final String path;
        private final Object tag;

        public DownloadRequest(int method, String url, String path, DownloadListener listener, Object tag) {
            super(method, url, new DownloadErrorListener(listener, tag));
            this.path = path;
            this.listener = listener;
            this.tag = tag;
        }

        @Override
        protected Response<File> parseNetworkResponse(NetworkResponse response) {
            ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
            File file = new File(path);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // One progress message is sent per started MiB, carrying only the tag. A 2.5 MiB
                // body gives 3 progress messages, and a body under 1 MiB gives one.
                byte[] buf = new byte[1024 * 1024];
                int len;
                while ((len = bais.read(buf)) != -1) {
                    dispatchState(1, tag, listener);
                    fos.write(buf, 0, len);
                }
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Volley delivers this NetworkError to the DownloadErrorListener, which posts the
                // fail state.
                return Response.error(new NetworkError(e));
            } finally {
                IOUtil.closeStream(bais);
                IOUtil.closeStream(fos);
            }
            return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(File response) {
            onFileDownloaded(response);
        }

        /**
         * Overridable hook; by default it posts the finish state with the dispatch tag, not the
         * File.
         */
        protected void onFileDownloaded(File file) {
            dispatchState(2, tag, listener);
        }
    }
}
