/*
 * Volley request that exposes text and file parameters through the MultipartRequest accessors and
 * decodes the response body into a String using the charset named in the response headers. Results
 * and errors both go to one RequestListener together with the caller's flag and extras, so a
 * single listener can tell several requests apart. With a null listener, both results and errors
 * are dropped without notice.
 */
package com.bellebex.ultimatefram.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bellebex.ultimatefram.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Two functions:<br>
 * 1、Multiple file upload is achieved.<br>
 * 2、To solve Chinese.<br>
 */
public class MultiPartStringRequest extends Request<String> implements MultipartRequest {
    /**
     * Passed back unchanged to every listener callback; RequestNet fills it with the tags set
     * through setTag.
     */
    private final Object[] extras;
    private final RequestListener listener;
    private final int flag;
    private final Map<String, String> params;
    private final Map<String, RequestFileParams.FileParams> fileParams;

    @Override
    protected void deliverResponse(String response) {
        notifyResponse(response);
    }

    public MultiPartStringRequest(int method, String url, RequestListener listener, int flag,
                                  Map<String, String> params, Map<String, RequestFileParams.FileParams> fileParams,
                                  Object... extras) {
        // No Volley error listener is given here; deliverError is overridden instead, so failures
        // still reach the RequestListener.
        super(method, url, null);
        this.fileParams = fileParams;
        this.params = params;
        this.listener = listener;
        this.flag = flag;
        WeakReference<Object[]> araryRef = new WeakReference<Object[]>(extras);
        this.extras = araryRef.get();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        // parseCharset falls back to Volley's default charset when the Content-Type header names
        // none.
        String parsed = HttpHeaderParser.parseCharset(response.headers);
        ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
        StringBuilder strBuilder = new StringBuilder();
        // The buffer is as large as the whole body, so the loop decodes everything in a single
        // read and no multi-byte character is split across chunks. An empty body reads -1 at once
        // and yields "".
        byte[] buf = new byte[response.data.length];
        int len;
        try {
            while ((len = bais.read(buf)) != -1) {
                strBuilder.append(new String(buf, 0, len, parsed));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unknown charset name raises UnsupportedEncodingException, which is an
            // IOException, and is reported as a ParseError through deliverError.
            return Response.error(new ParseError(e));
        } finally {
            IOUtil.closeStream(bais);
        }
        return Response.success(strBuilder.toString(), HttpHeaderParser.parseCacheHeaders(response));
    }


    protected void notifyResponse(String response) {
        if (listener != null) {
            listener.onResponse(response, flag, this.extras);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (listener != null) {
            listener.onError(error, flag, this.extras);
        }
    }

    @Override
    public Map<String, String> getTextParams() {
        return params;
    }

    @Override
    public Map<String, RequestFileParams.FileParams> getFileParams() {
        return fileParams;
    }

    @Override
    public String getBodyContentType() {
        return null;
    }

    // 请求结果回调类
    public static interface RequestListener {
        void onResponse(String response, int flag, Object... extras);

        void onError(VolleyError error, int flag, Object... extras);
    }
}
