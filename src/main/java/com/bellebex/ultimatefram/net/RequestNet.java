/*
 * Sends HTTP requests in three ways. openUrl builds a MultiPartStringRequest and queues it on
 * RequestManager under the owner tag. simpleGetReq and simplePostReq run an Apache HttpClient call
 * on a new thread and hand the status and body to ResponseDispatcher through MessageHandler.
 * exeAsyRequest starts an AsyncTask that downloads a URL with HttpURLConnection and reports
 * through AsyRequestListener. Running download tasks are tracked per tag in the static
 * runningTasks map so that cancelAsyRequest can stop them.
 */
package com.bellebex.ultimatefram.net;

import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求类<br>
 * A fast server request class<br>
 * GET && POST<br>
 * 多文件上传<br>
 */
@SuppressWarnings("resource")
public class RequestNet {
	/**
	 * Receives openUrl results with their flag and tags; when null, MultiPartStringRequest drops
	 * the results.
	 */
	private final MultiPartStringRequest.RequestListener listener;
	/**
	 * Becomes the Volley request tag, so RequestManager.cancelAll(owner) cancels every openUrl
	 * request of this instance.
	 */
	private final Object owner;
	/**
	 * Set only by the async constructor; when null, the download is still read and its progress
	 * reported, but nothing is written to disk.
	 */
	private String savePath;

	private RequestNet(Object owner, MultiPartStringRequest.RequestListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	/**
	 * Builds an instance for the openUrl methods; its asyListener, asyArgs and savePath stay null.
	 */
	public static RequestNet obtainRequest(Object owner, MultiPartStringRequest.RequestListener listener) {
		return new RequestNet(owner, listener);
	}

	/**
	 * 异步网络请求
	 * 
	 * @param owner
	 *            网络请求的标识
	 * @param listener
	 *            回调处理，可以为空
	 * @param asyListener
	 *            文件下载的回调处理
	 * @param args
	 *            额外传递的参数
	 * @return new{@link RequestNet}
	 */
	public static RequestNet obtainAsyRequest(Object owner, MultiPartStringRequest.RequestListener listener, AsyRequestListener asyListener, Object... args) {
		// Delegates with a null savePath, so downloaded bytes reach the caller only through
		// onAsyLoading.
		return obtainAsyRequest(owner, listener, asyListener, null, args);
	}

	/**
	 * 异步网络请求，只用于下载文件
	 * 
	 * @param owner
	 *            网络请求的标识
	 * @param listener
	 *            回调处理，可以为空
	 * @param asyListener
	 *            文件下载的回调处理
	 * @param savePath
	 *            自己指定文件的存储路径
	 * @param args
	 *            额外传递的参数
	 * @return new{@link RequestNet}
	 */
	public static RequestNet obtainAsyRequest(Object owner, MultiPartStringRequest.RequestListener listener, AsyRequestListener asyListener, String savePath, Object... args) {
		return new RequestNet(owner, listener, asyListener, savePath, args);
	}

	// Asynchronous functional implementation

	private AsyRequestListener asyListener;
	/**
	 * Handed to AsyncTask.execute and from there to doInBackground as params.
	 */
	private Object[] asyArgs;
	private Object[] tags;

	/**
	 * Returns this for chaining; openUrl reads the tags when it runs, so setTag must come before
	 * openUrl.
	 */
	public RequestNet setTag(Object... tags) {
		this.tags = tags;
		return this;
	}

	private RequestNet(Object owner, MultiPartStringRequest.RequestListener listener, AsyRequestListener asyListener, String savePath, Object[] asyArgs) {
		this.owner = owner;
		this.listener = listener;
		this.asyListener = asyListener;
		this.asyArgs = asyArgs;
		this.savePath = savePath;
	}

	class AsyRequestTask extends AsyncTask<Object, Object, Object> {
		private final String url;
		private final Object tag;

		public AsyRequestTask(String url, Object tag) {
			this.url = url;
			this.tag = tag;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return runRequest(params);
		}

		/**
		 * Runs on the AsyncTask worker thread, so onAsyStart is called there too. A URL failing
		 * checkUrl returns false without calling onAsyStart, which then leads to onAsyFail.
		 */
		protected Boolean runRequest(Object[] params) {
			boolean result = false;
			if (checkUrl(url)) {
				if (asyListener != null) {
					asyListener.onAsyStart();
				}
				result = downloadFile(url);
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// AsyncTask runs this on the UI thread. values holds, in order, the buffer, the byte
			// count of this chunk, the running total and the content length.
			if (asyListener != null) {
				asyListener.onAsyLoading(values);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread; runRequest always returns a non-null Boolean, so unboxing in
			// notifyResult cannot fail. A task cancelled by cancelAsyRequest never reaches here,
			// so its listener gets neither onAsyEnd nor onAsyFail.
			notifyResult((Boolean) result);
		}

		protected void notifyResult(Boolean result) {
			if (asyListener != null) {
				if (result) {
					// Reports the savePath, which is null when none was given, with Boolean true
					// as the data.
					asyListener.onAsyEnd(savePath, true);
				} else {
					asyListener.onAsyFail();
				}
			}
			// Removes the entry only if it still points to this task, so a newer task started
			// under the same tag by exeAsyRequest stays registered.
			if (runningTasks.get(tag) == this) {
				runningTasks.remove(tag);
			}
		}

		// Reads the url's content, writes it to savePath when set and publishes the progress
		private boolean downloadFile(String url) {
			boolean flag = false;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL u = new URL(url);
				// 使用URL提供的继承类进行连接
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				// 连接超时
				conn.setConnectTimeout(5000);
				// getResponseCode opens the connection; the 5000 ms limit covers only establishing
				// it, not reading the body.
				int status = conn.getResponseCode();
				UltimateLogger.d("状态Code：" + status);
				// 访问正常
				if (status == HttpURLConnection.HTTP_OK) {
					// 服务器返回来的文件流
					is = conn.getInputStream();
					if (savePath != null) {
						fos = new FileOutputStream(new File(savePath));
					}
					if (is != null) {
						byte[] buffer = new byte[1024 * 64];
						long total = 0;
						int len;
						// getContentLength is -1 when the server sends no length. For a
						// 150000-byte body read in full 64 KiB chunks, the published totals are
						// 65536, 131072 and 150000, each with contentLength 150000.
						long contentLength = conn.getContentLength();
						while ((len = is.read(buffer)) != -1) {
							total += len;
							if (fos != null) {
								fos.write(buffer, 0, len);
							}
							// The same buffer array is refilled by every read, so values[1] tells
							// how many of its bytes belong to this chunk.
							publishProgress(buffer, len, total, contentLength);
						}
						if (fos != null) {
							fos.flush();
						}
						// Success is reported only after the whole stream was read without an
						// IOException; any status other than 200 leaves flag false.
						flag = true;
					}
				}
			} catch (IOException e) {
				// Any IOException, including a connect timeout, ends the download with false and
				// so leads to onAsyFail.
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return flag;
		}
	}

	/**
	 * Access to the network using the POST method
	 * 
	 * @param url
	 *            request url address
	 * @param params
	 *            parameter mapping
	 */
	public void openUrl(String url, Map<String, String> params) {
		// Defaults to POST with flag 0.
		openUrl(url, params, 0);
	}

	/**
	 * Access to the network using the given request type
	 *
	 * @param url
	 *            request url address
	 * @param type
	 *            Request way
	 * @param params
	 *            parameter mapping
	 */
	public void openUrl(String url, int type, Map<String, String> params) {
		openUrl(url, type, params, 0);
	}

	/**
	 * Access to the network using the POST method
	 *
	 * @param url
	 *            request url address
	 * @param params
	 *            parameter mapping
	 * @param flag
	 *            Mark symbol
	 */
	public void openUrl(String url, Map<String, String> params, int flag) {
		openUrl(url, Request.Method.POST, params, flag);
	}

	/**
	 * Access to the network using the given request type
	 *
	 * @param url
	 *            request url address
	 * @param type
	 *            Request way
	 * @param params
	 *            parameter mapping
	 * @param flag
	 *            Mark symbol
	 */
	public void openUrl(String url, int type, Map<String, String> params, int flag) {
		openUrl(url, type, params, null, flag);
	}

	/**
	 * 请求网络，更加简单便捷<br>
	 *
	 * @param url
	 *            request url address
	 * @param type
	 *            Request way
	 * @param params
	 *            text parameters
	 * @param files
	 *            Need to upload the file<br>
	 */
	public void openUrl(String url, int type, Map<String, String> params, Map<String, RequestFileParams.FileParams> files) {
		openUrl(url, type, params, files, 0);
	}

	/**
	 * @see RequestNet#openUrl(String, int, Map, Map)
	 *
	 * @param url
	 *            请求的地址
	 * @param params
	 *            text parameters
	 * @param files
	 *            Need to upload the file
	 */
	public void openUrl(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> files) {
		openUrl(url, Request.Method.POST, params, files, 0);
	}

	public void openUrl(String url, int type, Map<String, String> params, Map<String, RequestFileParams.FileParams> files, int flag) {
		String realUrl = url;
		// GET: parameters go into the query string
		if (type == Request.Method.GET) {
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			if (params != null) {
				sb.append('?');
				for (Map.Entry<String, String> param : params.entrySet()) {
					sb.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue())).append('&');
				}
				sb.deleteCharAt(sb.length() - 1);
			}
			realUrl = sb.toString();
		}
		// The same params are still handed to the request as text params, and this.tags become the
		// extras returned to the listener.
		MultiPartStringRequest mRequest = new MultiPartStringRequest(type, realUrl, listener, flag, params, files, this.tags);
		// POST
		if (type == Request.Method.POST) {
			// Reset request timeout retry parameters
			mRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
		}
		// For POST, the retry policy set above allows 50000 ms, then one retry at 100000 ms,
		// because DefaultRetryPolicy adds the timeout times the 1.0 multiplier. The request is
		// logged only after it is queued.
		RequestManager.addRequest(mRequest, owner);
		logRequest(realUrl, type, params, files, flag, this.tags);
	}

	private static void logRequest(String url, int type, Map<String, String> params, Map<String, RequestFileParams.FileParams> files, int flag, Object[] tags) {
		UltimateLogger.d("Url:" + url + "  TYPE:" + type + "  Params:" + params + "  Files:" + files + "  Flag:" + flag + "  Tag:"
				+ Arrays.toString(tags));
	}

	/**
	 * Determine whether a URL spelling is correct
	 */
	public static boolean checkUrl(Object url) {
		if (!UltimateUtils.isEmpty(url)) {
			String uri = String.valueOf(url);
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				// 网络http请求
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends a GET request through the Apache http client
	 */
	public static void simpleGetReq(String url, Map<String, String> params, int flag, MultiPartStringRequest.RequestListener listener, Object... tag) {
		// An invalid URL returns without ever calling the listener.
		if (checkUrl(url)) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(url);
			// Unlike openUrl, an empty map adds no '?' here. The log records the base url, not the
			// url with the query.
			if (!UltimateUtils.isMapEmpty(params)) {
				strBuilder.append('?');
				for (Map.Entry<String, String> pair : params.entrySet()) {
					strBuilder.append(pair.getKey()).append('=').append(URLEncoder.encode(pair.getValue())).append('&');
				}
				strBuilder.deleteCharAt(strBuilder.length() - 1);
			}
			HttpGet get = new HttpGet(strBuilder.toString());
			DefaultHttpClient client = new DefaultHttpClient();
			sendHttpRequest(flag, listener, get, client, tag);
			logRequest(url, Request.Method.GET, params, null, flag, tag);
		}
	}

	public static void simplePostReq(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> fileMap, int flag,
			MultiPartStringRequest.RequestListener listener, Object... tag) {
		if (checkUrl(url)) {
			HttpPost post = new HttpPost(url);
			DefaultHttpClient client = new DefaultHttpClient();
			MultipartEntityBuilder multiBuilder = MultipartEntityBuilder.create();
			// A multipart body is always sent, even without files; text parts are text/plain in
			// UTF-8.
			multiBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			MultipartHurlStack.addTextParts(multiBuilder, ContentType.create("text/plain", "UTF-8"), params);
			MultipartHurlStack.addFileParts(multiBuilder, fileMap);
			HttpEntity entity = multiBuilder.build();
			post.setEntity(entity);
			sendHttpRequest(flag, listener, post, client, tag);
			logRequest(url, Request.Method.POST, params, fileMap, flag, tag);
		}
	}

	private static void sendHttpRequest(final int flag, final MultiPartStringRequest.RequestListener listener,
			final HttpRequestBase request, final HttpClient client, final Object... tag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays 0 if execute throws before a status is read, and ResponseDispatcher treats
				// 0 as an error.
				int state = 0;
				try {
					HttpResponse response = client.execute(request);
					state = response.getStatusLine().getStatusCode();
					// The body is decoded as UTF-8. The message sent next carries the body as its
					// text, the boxed status as its tag, and flag and tag as its flag and extras,
					// which are the positions ResponseDispatcher reads.
					String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					UltimateLogger.d("状态code：" + state + "\tresult:" + result);
					// MessageHandler辅助类
					MessageHandler.sendMessage(
							MessageHandler.MessageInfo.getMessageInfo(null, result, Integer.valueOf(state), new ResponseDispatcher(listener), flag, tag),
							MessageHandler.WHAT_TEMP);
				} catch (IOException e) {
					e.printStackTrace();
					// On IOException the text is null and the status is whatever was already read,
					// so the dispatcher calls onError even if a 200 arrived before reading the
					// body failed.
					MessageHandler.sendMessage(
							MessageHandler.MessageInfo.getMessageInfo(null, null, Integer.valueOf(state), new ResponseDispatcher(listener), flag, tag),
							MessageHandler.WHAT_TEMP);
				}
			}
		}).start();
	}

	// 请求结果调度类
	private static class ResponseDispatcher implements MessageHandler.MessageInfo.OnMessageListener {
		private final MultiPartStringRequest.RequestListener listener;

		public ResponseDispatcher(MultiPartStringRequest.RequestListener listener) {
			this.listener = listener;
		}

		@Override
		public void onMessageFinish(MessageHandler.MessageInfo messageInfo, int what, int actionID) {
			if (listener != null) {
				// Only exactly 200 counts as success. A 201 or 204, or state 0 from a failed call,
				// goes to onError with a null VolleyError.
				if (((Integer) messageInfo.getTag()).intValue() == 200) {
					// code为200
					listener.onResponse(UltimateUtils.getString(messageInfo.getText()), messageInfo.getFlag(), messageInfo.getExtra());
				} else {
					listener.onError(null, messageInfo.getFlag(), messageInfo.getExtra());
				}
			}
		}
	}

	public static interface AsyRequestListener {
		public void onAsyStart();

		public void onAsyLoading(Object[] params);

		/**
		 * In notifyResult, target is the savePath and data is Boolean true.
		 */
		public void onAsyEnd(String target, Object data);

		public void onAsyFail();
	}

	// 异步任务栈
	private static final HashMap<Object, AsyncTask> runningTasks = new LinkedHashMap<Object, AsyncTask>();

	public void exeAsyRequest(String url, Object tag) {
		AsyRequestTask task = new AsyRequestTask(url, tag);
		// put replaces any task already stored under the same tag without cancelling it, and that
		// older task can then no longer be reached by cancelAsyRequest. Tags are compared with
		// equals, and the static map is shared by all instances.
		runningTasks.put(tag, task);
		// asyArgs reach doInBackground as params; AsyncTask requires execute to be called on the
		// UI thread.
		task.execute(asyArgs);
	}

	public static void cancelAsyRequest(Object tag) {
		// Removing the entry first means the task's own removal in notifyResult finds nothing.
		// cancel(true) interrupts the worker thread, and a cancelled task skips onPostExecute, so
		// no end or fail callback follows.
		AsyncTask task = runningTasks.remove(tag);
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}
}
