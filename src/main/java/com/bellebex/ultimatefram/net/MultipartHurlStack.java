/*
 * Sends Volley requests, routing any request that implements MultipartRequest through an Apache
 * DefaultHttpClient and every other request through the inherited HurlStack path. For multipart
 * requests, createHttpRequest picks the HTTP method object, setMultipartEntity turns the request's
 * text and file maps into a multipart body, and performMultipartRequest applies headers and
 * timeouts before executing it. Image parts are re-encoded by compressBitmap at lowering quality
 * until they fit a size limit in KB. When the image loader's memory cache already holds a bitmap
 * for a file, that bitmap is preferred over decoding the file again.
 */
package com.bellebex.ultimatefram.net;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.IOUtil;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 处理多图上传的问题
 */
class MultipartHurlStack extends HurlStack {

    /**
     * Dispatches on the request's type alone, so a multipart request never reaches HurlStack's
     * connection code and a plain request never reaches the multipart builder.
     */
    @Override
    public HttpResponse performRequest(Request<?> request,Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (!(request instanceof MultipartRequest)) {
            return super.performRequest(request, additionalHeaders);
        } else
            return performMultipartRequest(request,additionalHeaders);
    }

    /**
     * Uses setHeader, which replaces any earlier header of the same name, so the order of calls
     * decides which value wins.
     */
    private static void applyHeaders(HttpUriRequest request, Map<String,String> headers) {
        for (String key : headers.keySet())
            request.setHeader(key, headers.get(key));
    }

    public HttpResponse performMultipartRequest(Request<?> request,
                                                Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        HttpUriRequest uriRequest = createHttpRequest(request,additionalHeaders);
        // Volley's additional headers go first and the request's own headers second, so on a name
        // clash the request's value replaces the additional one.
        applyHeaders(uriRequest, additionalHeaders);
        applyHeaders(uriRequest, request.getHeaders());
        HttpParams httpParameters = uriRequest.getParams();
        final int timeoutMs = request.getTimeoutMs();
        // The connect timeout is fixed at 5000 ms, while the read (socket) timeout follows the
        // request's own timeout.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutMs);
        // A new client is built for each call from these params, so no connection state is kept
        // between uploads.
        DefaultHttpClient client  = new DefaultHttpClient(httpParameters);
        return client.execute(uriRequest);
    }

    private HttpUriRequest createHttpRequest(Request<?> request,
                                             Map<String, String> additionalHeaders) throws AuthFailureError {
        String url = request.getUrl();
        switch (request.getMethod()) {
            // POST is chosen only when the request supplies a body; a null body sends a plain GET
            // with no entity.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(url);
                    if (request.getBodyContentType() != null) {
                        postRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                    }
                    HttpEntity entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    return postRequest;
                } else
                    return new HttpGet(url);
            case Request.Method.GET:
                return new HttpGet(url);
            case Request.Method.DELETE:
                return new HttpDelete(url);
            // POST and PUT get the multipart entity; GET and DELETE are sent without a body.
            case Request.Method.POST:
                HttpPost postReq = new HttpPost(url);
                if (request.getBodyContentType() != null){
                     postReq.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                }
                setMultipartEntity(postReq, request);
                return postReq;
            case Request.Method.PUT:
                HttpPut putRequest = new HttpPut(url);
                if (request.getBodyContentType() != null) {
                    putRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                }
                setMultipartEntity(putRequest, request);
                return putRequest;
            case Request.Method.PATCH:
                // PATCH gets the Content-Type header but no entity is set on it.
                HttpPatch patch = new HttpPatch(url);
                if (request.getBodyContentType() != null) {
                    patch.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                }
                return patch;
            default:
                // Any method code outside the handled ones ends the call with an unchecked
                // exception instead of a request.
                throw new IllegalStateException("Unknown request method.");
        }
    }

    private void setMultipartEntity(HttpEntityEnclosingRequestBase requestBase, Request<?> request) {
        // A request that is not a MultipartRequest leaves the base request without an entity.
        if (request instanceof MultipartRequest) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Text parts are sent as UTF-8 plain text so non-ASCII values keep their characters.
            ContentType contentType = ContentType.create("text/plain", HTTP.UTF_8);

            Map<String, String> textParams = ((MultipartRequest) request).getTextParams();
            // Text parts are added before file parts, so they come first in the body.
            addTextParts(builder,contentType,textParams);
            Map<String, RequestFileParams.FileParams> fileParams = ((MultipartRequest) request).getFileParams();
            addFileParts(builder,fileParams);
            requestBase.setEntity(builder.build());
        }
    }

    /**
     * A null map adds nothing; each entry becomes one part named by its key.
     */
    static void addTextParts(MultipartEntityBuilder builder, ContentType contentType, Map<String, String> textParams) {
        if (textParams != null) {
            for (Map.Entry<String, String> entry : textParams.entrySet())
                builder.addPart(entry.getKey(), new StringBody(entry.getValue(),contentType));
        }
    }

    static void addFileParts(MultipartEntityBuilder builder, Map<String, RequestFileParams.FileParams> fileParams) {
        if (fileParams != null) {
            for (Map.Entry<String, RequestFileParams.FileParams> fileEntry : fileParams.entrySet()) {
                String key = fileEntry.getKey();
                RequestFileParams.FileParams fileParam = fileEntry.getValue();
                Bitmap bitmap = fileParam.getBitmap();
                String filePath = fileParam.getPath();
                long size = fileParam.getSizeKbs();
                // Only paths the helper reports as images are resized or re-encoded; any other
                // path is uploaded as the raw file.
                if (ExternalFileHelper.isImageFile(filePath)) {
                    // An image entry with neither a path nor a bitmap is skipped without error.
                    if (filePath == null && bitmap == null)
                        continue;
                    File file = null;
                    String filename;
                    // Without a path, the part's file name is a millisecond timestamp string.
                    if (filePath == null)
                        filename = String.valueOf(System.currentTimeMillis());
                    else {
                        file = new File(filePath);
                        filename = file.getName();
                    }
                    // A supplied bitmap takes priority over the path and is compressed to the
                    // requested size; the path then only supplies the file name.
                    if (bitmap != null)
                        builder.addPart(key, new ByteArrayBody(compressBitmap(bitmap, size),filename));
                    else if (size == RequestFileParams.FULL_SIZE){
                        if (file.exists())
                            builder.addPart(key,new FileBody(file));
                    }else {
                        // Otherwise the image is decoded and re-encoded down to the size; a null
                        // or empty result drops the part.
                        byte[] newByteArr = loadCompressedImageFile(file,size);
                        if (newByteArr != null && newByteArr.length > 0)
                            builder.addPart(key, new ByteArrayBody(newByteArr,filename));
                    }
                }else
                    builder.addPart(key, new FileBody(new File(filePath)));
            }
        }
    }

    /**
     * Returns null when the file is null or missing. It collects every cached bitmap for the
     * file's file-scheme URI, keeps the one with the largest byte allocation, and decodes the file
     * synchronously only when nothing is cached.
     */
    static byte[] loadCompressedImageFile(File file, long specSize) {
        byte[] newByteArr = null;
        if (file != null && file.exists()) {
            List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(ImageDownloader.Scheme.FILE.wrap(file.getPath()),
                    UltimateImageLoaderHelper.getInstance().getMemoryCache());
            Bitmap specBitmap = null;
            if (!UltimateUtils.isCollectionEmpty(bitmaps)) {
                //找出最大图片
                int maxAllocation = 0;
                for (Bitmap bitmap : bitmaps) {
                    int curAllocation = GraphicsUtil.getBitmapAllocationByteCount(bitmap);
                    if (maxAllocation < curAllocation) {
                        specBitmap = bitmap;
                        maxAllocation = curAllocation;
                    }
                }
            }
            if (specBitmap == null){
                specBitmap = UltimateImageLoaderHelper.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(file.getPath()));
            }
            // If the synchronous load yields null, compressBitmap returns null and addFileParts
            // skips the part.
            newByteArr = compressBitmap(specBitmap, specSize);
        }
        return newByteArr;
    }

    /**
     * Starts at quality 100 and lowers it by 5 until the output fits specSize KB or quality
     * reaches 0. With specSize -1, a single encode at quality 100 is kept.
     */
    static byte[] compressBitmap(Bitmap bitmapParam, long specSize) {
        byte[] newByteArr = null;
        if (bitmapParam != null) {
            int quality = 100;
            ByteArrayOutputStream bos;
            bos = IOUtil.bitmap2ByteStream(bitmapParam,quality);
            if (specSize != RequestFileParams.FULL_SIZE){
                // Size is counted in whole kilobytes by integer division, so 1023 bytes counts as
                // 0 KB. Example: with specSize 200 and a first encode of 350 KB, quality goes 95,
                // 90, 85 and so on until an encode is 200 KB or less.
                long dataSize =  bos.toByteArray().length / 1024;
                while (dataSize > specSize && quality > 0) {
                    // The stream is reset and reused, so it holds only the newest encode after
                    // each pass.
                    bos.reset();
                    quality -= 5;
                    IOUtil.bitmap2ByteStream(bitmapParam, quality,bos);
                    dataSize = bos.toByteArray().length / 1024;
                }
            }
            // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray afterwards
            // still returns the final encode.
            IOUtil.closeStream(bos);
            newByteArr = bos.toByteArray();
        }
        return newByteArr;
    }
}
