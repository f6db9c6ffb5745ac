/*
 * Sends server requests, file downloads and uploads on a shared pool of three daemon threads, and
 * hands results back on the main thread. requestSession, download and uploadFile each queue one
 * task. requestSession and uploadFile go through post, which writes a form or multipart body, and
 * through readText, which collects the answer; Gson then turns that text into a response entity.
 * Callbacks are posted through runOnMain, so callers can touch views from them, and each one may
 * be null.
 */
package com.ralritor.http;

import android.os.Handler;
import android.os.Looper;

import com.ralritor.http.base.HttpRequestEntity;
import com.ralritor.http.base.HttpResponseEntity;
import com.ralritor.http.base.HttpUrls;
import com.ralritor.utils.GsonUtil;
import com.ralritor.utils.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 和服务器的通信：接口请求、文件下载和上传。网络在后台线程，回调在主线程
 */
public class HttpRequestSession {
	private static final String CHARSET = "UTF-8";
	private static HttpRequestSession instance;
	private ExecutorService executor;

	public interface OnRequestCallback {
		void onSuccess(HttpResponseEntity resp);

		/**
		 * statusCode is the HTTP status when the server answered with a nonzero error_code, or -1
		 * with a locally built entity when the connection or the JSON parsing failed.
		 */
		void onFailue(int statusCode, HttpResponseEntity entity);
	}

	public interface OnDownloadCallback {
		void onProgress(long currentSize, long totalSize);

		void onFinish(String filePath, int code);
	}

	public interface OnUploadCallback {
		void onFinish(String ret);
	}

	/** 上传接口的响应，data为文件在服务器上的路径 */
	private static class UploadResponse extends HttpResponseEntity {
		String data;
	}

	public static synchronized HttpRequestSession getInstance() {
		if (instance == null) {
			instance = new HttpRequestSession();
		}
		return instance;
	}

	private HttpRequestSession() {
		// Three threads cap concurrent transfers at three, and further tasks wait in the pool's
		// queue; daemon threads do not keep the VM from exiting.
		executor = Executors.newFixedThreadPool(3, new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "diandi-http");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void requestSession(final HttpRequestEntity request, final OnRequestCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				String url = HttpUrls.createQuestUrl(request.getAction());
				MyLog.requestLog(url + " " + request.getParams() + " files " + request.getFiles().keySet());
				int status;
				String text;
				HttpURLConnection conn = null;
				try {
					conn = post(url, request.getParams(), request.getFiles());
					status = conn.getResponseCode();
					text = readText(conn, status);
				} catch (IOException e) {
					MyLog.responseLog(url + " failed: " + e);
					postFailure(callback, "网络连接失败");
					return;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				MyLog.responseLog(url + " " + status + " " + text);
				HttpResponseEntity resp = null;
				try {
					// Gson returns null for an empty body and throws a RuntimeException for
					// malformed JSON; both cases end as a -1 failure carrying the parse message.
					resp = GsonUtil.getInstance().getGson().fromJson(text, request.getResponseClass());
				} catch (RuntimeException e) {
					MyLog.responseLog(url + " bad answer: " + e);
				}
				if (resp == null) {
					postFailure(callback, "数据解析失败");
					return;
				}
				final HttpResponseEntity result = resp;
				final int code = status;
				runOnMain(new Runnable() {

					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						// Success is decided by error_code in the parsed body, not by the HTTP
						// status, so a 500 answer whose JSON has error_code 0 still reaches
						// onSuccess.
						if (result.error_code == 0) {
							callback.onSuccess(result);
						} else {
							callback.onFailue(code, result);
						}
					}
				});
			}
		});
	}

	/**
	 * 下载url到path，成功时code为0，否则为HTTP状态码或-1
	 */
	public void download(final String url, final String path, final OnDownloadCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				MyLog.requestLog("download " + url + " -> " + path);
				int code = -1;
				File dest = new File(path);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					int status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						code = status;
					} else {
						// getContentLength is -1 when the server sends no length, and onProgress
						// then gets -1 as totalSize. After the copy, a length of 1000 with 800
						// bytes received gives code -1, while an unknown length counts any
						// completed stream as 0.
						final long total = conn.getContentLength();
						// mkdirs creates any missing parent folders; if they still cannot be made,
						// opening the FileOutputStream throws and the task reports -1.
						if (dest.getParentFile() != null) {
							dest.getParentFile().mkdirs();
						}
						long current = 0;
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(dest);
						try {
							byte[] buf = new byte[8192];
							int len;
							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
								current += len;
								// A fresh final copy per chunk lets each posted runnable report
								// the byte count at its own chunk, for example 8192 and then 16384
								// for full buffers, rather than the final total.
								final long size = current;
								runOnMain(new Runnable() {

									@Override
									public void run() {
										if (callback != null) {
											callback.onProgress(size, total);
										}
									}
								});
							}
						} finally {
							out.close();
							in.close();
						}
						// a line dropped before the announced length ends the stream early
						code = total < 0 || current == total ? 0 : -1;
					}
				} catch (IOException e) {
					MyLog.responseLog("download " + url + " failed: " + e);
					code = -1;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				MyLog.responseLog("download " + url + " code " + code);
				final int result = code;
				runOnMain(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onFinish(path, result);
						}
					}
				});
			}
		});
	}

	/**
	 * 上传文件（字段名file），成功时回调服务器上的文件路径，失败时回调null
	 */
	public void uploadFile(final String url, final String path, final OnUploadCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				MyLog.requestLog("upload " + path + " -> " + url);
				String ret = null;
				HttpURLConnection conn = null;
				try {
					// No form fields are sent; the single file part is named file, which also puts
					// post into multipart mode.
					Map<String, Object> params = Collections.emptyMap();
					conn = post(url, params, Collections.singletonMap("file", new File(path)));
					int status = conn.getResponseCode();
					String text = readText(conn, status);
					MyLog.responseLog(url + " " + status + " " + text);
					UploadResponse resp = GsonUtil.getInstance().getGson().fromJson(text, UploadResponse.class);
					if (resp != null && resp.error_code == 0) {
						ret = resp.data;
					}
				} catch (IOException e) {
					MyLog.responseLog("upload " + url + " failed: " + e);
				} catch (RuntimeException e) {
					MyLog.responseLog("upload " + url + " bad answer: " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final String result = ret;
				runOnMain(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onFinish(result);
						}
					}
				});
			}
		});
	}

	/** POST表单；有文件时用multipart/form-data。null值作为空文本发送 */
	private HttpURLConnection post(String url, Map<String, Object> params, Map<String, File> files) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Without files, the fields go as key=value pairs joined by &, each URL-encoded in UTF-8
		// in the map's order; for example {a=1, b=null, c=x y} becomes a=1&b=&c=x+y.
		if (files.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(valueOf(entry.getValue()), CHARSET));
			}
			// Headers must be set before getOutputStream, which connects; setting them afterwards
			// throws.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(sb.toString().getBytes(CHARSET));
			} finally {
				out.close();
			}
		} else {
			String boundary = "----diandi" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					// Each text part is --boundary, a Content-Disposition header, a blank line,
					// the value and CRLF; the closing --boundary-- line written after all parts
					// ends the body.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + valueOf(entry.getValue()) + "\r\n").getBytes(CHARSET));
				}
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes(CHARSET));
					InputStream in = new FileInputStream(file);
					try {
						byte[] buf = new byte[8192];
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes(CHARSET));
				}
				out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			} finally {
				out.close();
			}
		}
		return conn;
	}

	/**
	 * Maps null to the empty string, so a null parameter is sent as an empty field rather than the
	 * text null.
	 */
	private static String valueOf(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/** 读出响应正文，错误状态时读错误流 */
	private static String readText(HttpURLConnection conn, int status) throws IOException {
		// getInputStream throws for error statuses, so statuses of 400 and above read the error
		// stream instead; that stream may be null, which yields an empty string.
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		// The bytes are collected first and decoded once, so a UTF-8 character split across two
		// reads is not garbled.
		return bos.toString(CHARSET);
	}

	/**
	 * Reports a local failure as statusCode -1, with an entity whose error_code is -1 and whose
	 * msg is the given text.
	 */
	private void postFailure(final OnRequestCallback callback, final String msg) {
		runOnMain(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					HttpResponseEntity entity = new HttpResponseEntity();
					entity.error_code = -1;
					entity.msg = msg;
					callback.onFailue(-1, entity);
				}
			}
		});
	}

	private void runOnMain(Runnable r) {
		// Posts to the main-looper Handler run in the order they were posted, so the progress
		// calls of a download arrive before its final onFinish.
		new Handler(Looper.getMainLooper()).post(r);
	}
}
