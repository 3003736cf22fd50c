/*
 * Image downloader for the image loader that, only for HTTPS URLs, first calls
 * HTTPSTrustManager.allowAllSSL() and then leaves connection creation to the base downloader
 * unchanged; it is installed by the application's image loader setup.
 */
package com.bellebex.ultimatefram.app;

import android.content.Context;

import com.bellebex.ultimatefram.net.HTTPSTrustManager;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 下载HTTPS图片前放行SSL证书校验
 */
class HttpsAwareImageDownloader extends BaseImageDownloader {
	public HttpsAwareImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		// The scheme is read from the URL prefix, so http, file, content and other schemes skip
		// the call and go straight to the base connection.
		if (ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.HTTPS) {
			HTTPSTrustManager.allowAllSSL();
		}
		return super.createConnection(url, extra);
	}
}
