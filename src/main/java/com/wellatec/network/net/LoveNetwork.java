/*
 * Sends JSON and multipart HTTP requests to a watch service off the calling thread and hands each
 * result back through a Handler. Callers use the one shared instance and call execute or
 * executePostFile. execute picks a private method by HTTP verb, and each method queues a task on a
 * cached thread pool. That task builds the URL from Host.base(), BASE_URL and the relative path,
 * adds account and token headers, and reads the body only on status 200. Every task ends in
 * sendMessage, whether it succeeds or throws, so callbacks run on the handler's thread rather than
 * the worker.
 */
package com.wellatec.network.net;

import android.os.Handler;
import android.os.Message;

import com.wellatec.network.Host;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LoveNetwork {

	/**
	 * Created on the first getInstance call and reused afterwards, so its handler and thread pool
	 * are shared by every caller.
	 */
	private static LoveNetwork instances;

	/**
	 * Placed between Host.base() and every relative path, e.g. "logon/baby" becomes Host.base() +
	 * "/watch_1/logon/baby".
	 */
	public final static String BASE_URL = "/watch_1/"; // on the host setting, read per call
	public static final String WATCH_PHONENUMBER = "logon/watch";
	/**
	 * Paths with %s or %d are templates whose placeholders must be filled before the path reaches
	 * execute; this class never formats them itself.
	 */
	public final static String WATCH_POWER = "logon/watch/%s/poweroff";
	public final static String WATCH_FIND_WATCH = "logon/watch/%s/find";
	public final static String WATCH_HISTORY_NOTE = "logon/watchLocation/%s";
	public final static String WATCH_BABY_DELETE = "logon/baby/%s";
	public final static String BABY_LIST = "logon/baby";
	public final static String WATCH_AVATAR= "logon/watch";
	public final static String WATCH_SPORT= "logon/sport";
	public final static String WATCH_LOCATION= "logon/watchLocation";
	public final static String LOCATE_CIRCLE = "logon/fence" ;//查询GPS围栏列表
	//设置GPS围栏
	public final static String WATCH_SET_FENCE = "logon/fence/%s" ;
	public final static String WATCH_CONTACTS = "logon/watchContact" ;
	/**
	 * Carries its own query string, so page and size end up after the path when the URL is built.
	 */
	public final static String WATCH_VOICE = "logon/audio/%s?page=%d&size=%d";
	public final static String WATCH_VOICE_SEND = "logon/audio";
	//设置上传
	public final static String WATCH_GET_SETTING_UPLOAD = "logon/watch/%s/setting" ;
	public final static String WATCH_SETTING_UPLOAD = "logon/watch/%s/setting/%s" ;
	
	/**
	 * Idle threads are reused and new ones are made on demand, so requests run concurrently and
	 * callbacks arrive in completion order, not submission order.
	 */
	private Executor executor;

	/**
	 * execute compares against these with equals, so the method argument must match them exactly,
	 * in upper case.
	 */
	public final static String METHOD_GET = "GET";
	public final static String METHOD_POST = "POST";
	public final static String METHOD_PUT = "PUT";
	public final static String METHOD_DELETE = "DELETE";

	/**
	 * status is the HTTP code, or -1 when the request threw; content is the joined body, empty for
	 * non-200 and null on exception; url is the relative path requested, so one callback can tell
	 * calls apart.
	 */
	public interface OnContentCallback {
		public void onCallback(int status, String content, String url);
	}

	/**
	 * Lets the worker's result and its callback travel together in Message.obj to the handler
	 * thread.
	 */
	public class MessageExtra {
		public int status;
		public String content;
		public OnContentCallback callback;
		public String urls;

		public MessageExtra(int status, String content, String urls,
				OnContentCallback callback) {
			super();
			this.status = status;
			this.content = content;
			this.callback = callback;
			this.urls = urls;
		}
	}

	/**
	 * The no-argument constructor binds to the Looper of the thread that first builds the
	 * singleton, which must have a Looper; callbacks then run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MessageExtra extra = (MessageExtra) msg.obj;
			// A null callback is allowed: the request still runs and its result is dropped here.
			if (extra.callback != null) {
				extra.callback.onCallback(extra.status, extra.content,
						extra.urls);
			}
		}
	};

	private LoveNetwork() {
		executor = Executors.newCachedThreadPool();
	}

	public static LoveNetwork getInstance() {
		if (instances == null) {
			instances = new LoveNetwork();
		}
		return instances;
	}

	/**
	 * Writes content as a UTF-8 JSON body after connect; calling getResponseCode afterwards is
	 * what completes the exchange and waits for the reply.
	 */
	private void post(final String accountId, final String token,
			final String urls, final String content,
			final OnContentCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {

				java.net.URL url = null;
				HttpURLConnection uc = null;
				String re = "";
				try {
					try {
						url = new java.net.URL(Host.base() + BASE_URL + urls);
					} catch (Exception e) {
					}
					System.out.println(url.toString());
					uc = (HttpURLConnection) url.openConnection();
					uc.setDoInput(true);// 设置是否从HttpUrlConnection读入，默认情况下是true;
					uc.setDoOutput(true);// 设置是否向HttpURLConnection输出
					uc.setUseCaches(false);// 设置是否使用缓存
					// 50000 ms, i.e. 50 seconds, each for connecting and for reading.
					uc.setConnectTimeout(50000);
					uc.setReadTimeout(50000);
					uc.setRequestMethod("POST");
					uc.setRequestProperty("Content-Type",
							"application/json;charset=UTF-8");
					uc.setRequestProperty("x-watch-account-id", accountId);
					uc.setRequestProperty("x-watch-token", token);
					uc.setRequestProperty("Accept", "application/json");

					uc.connect();

					// 获得输出
					OutputStreamWriter out = new OutputStreamWriter(
							uc.getOutputStream(), "utf-8");
					out.write(content);
					out.flush();
					out.close();
					String inputLine = null;
					// Only a 200 body is read; any other status, e.g. 201 or 404, reaches the
					// callback with an empty string.
					if (uc.getResponseCode() == 200) {
						BufferedReader in = new BufferedReader(
								new InputStreamReader(uc.getInputStream(),
										"utf-8"));
						// readLine drops line terminators, so a body sent as the three lines '{',
						// '"a":1', '}' reaches the callback as '{"a":1}'.
						while ((inputLine = in.readLine()) != null) {
							re += inputLine;
						}
						in.close();
					}

					System.out.println(uc.getResponseCode());
					// 发消息

					sendMessage(uc.getResponseCode(), re, urls, callback);
				} catch (Exception e) {
					System.out.println("err");
					// An exception from opening, writing or reading becomes status -1 with null
					// content, so callers must check status before using content.
					sendMessage(-1, null, urls, callback);
				} finally {
					// Runs on every path, releasing the connection even after a failure.
					if (uc != null) {
						uc.disconnect();
					}
				}

			}

		});

	}

	/**
	 * Sends no body and leaves doOutput unset, so any content given to execute is ignored for GET.
	 */
	private void get(final String accountId, final String token,
			final String urls, final OnContentCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {

				java.net.URL url = null;
				HttpURLConnection uc = null;
				String re = "";
				System.out.println(Host.base() + BASE_URL + urls);
				try {
					url = new java.net.URL(Host.base() + BASE_URL + urls);
					uc = (HttpURLConnection) url.openConnection();

					uc.setConnectTimeout(50000);
					uc.setReadTimeout(50000);
					uc.setRequestMethod("GET");
					uc.setRequestProperty("Content-Type",
							"application/json;charset=UTF-8");
					uc.setRequestProperty("x-watch-account-id", accountId);
					uc.setRequestProperty("x-watch-token", token);

					uc.setRequestProperty("Accept", "application/json");

					uc.connect();

					String inputLine = null;
					if (uc.getResponseCode() == 200) {
						BufferedReader in = new BufferedReader(
								new InputStreamReader(uc.getInputStream(),
										"utf-8"));
						while ((inputLine = in.readLine()) != null) {
							re += inputLine;
						}

						in.close();
					}

					System.out.println("content : " + re + " status: "
							+ uc.getResponseCode());
					// 发消息

					sendMessage(uc.getResponseCode(), re, urls, callback);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("err");
					sendMessage(-1, null, urls, callback);
				} finally {
					if (uc != null) {
						uc.disconnect();
					}
				}

			}

		});

	}

	/**
	 * Same sequence as post, JSON body included, with the PUT verb.
	 */
	private void put(final String accountId, final String token,
			final String urls, final String content,
			final OnContentCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {

				java.net.URL url = null;
				HttpURLConnection uc = null;
				String re = "";
				try {
					try {
						url = new java.net.URL(Host.base() + BASE_URL + urls);
					} catch (Exception e) {
					}

					uc = (HttpURLConnection) url.openConnection();
					uc.setDoInput(true);// 设置是否从HttpUrlConnection读入，默认情况下是true;
					uc.setDoOutput(true);// 设置是否向HttpURLConnection输出
					uc.setUseCaches(false);// 设置是否使用缓存
					uc.setConnectTimeout(50000);
					uc.setReadTimeout(50000);
					uc.setRequestMethod("PUT");
					uc.setRequestProperty("Content-Type",
							"application/json;charset=UTF-8");
					uc.setRequestProperty("x-watch-account-id", accountId);
					uc.setRequestProperty("x-watch-token", token);
					uc.setRequestProperty("Accept", "application/json");

					uc.connect();

					// 获得输出
					OutputStreamWriter out = new OutputStreamWriter(
							uc.getOutputStream(), "utf-8");
					out.write(content);
					out.flush();
					out.close();
					String inputLine = null;
					if (uc.getResponseCode() == 200) {
						BufferedReader in = new BufferedReader(
								new InputStreamReader(uc.getInputStream(),
										"utf-8"));
						while ((inputLine = in.readLine()) != null) {
							re += inputLine;
						}
						in.close();
					}
					System.out.println(re);
					// 发消息

					sendMessage(uc.getResponseCode(), re, urls, callback);
				} catch (Exception e) {
					System.out.println("err");
					sendMessage(-1, null, urls, callback);
				} finally {
					if (uc != null) {
						uc.disconnect();
					}
				}

			}

		});

	}

	/**
	 * Same sequence as post, including writing content as a request body, with the DELETE verb.
	 */
	private void delete(final String accountId, final String token,
			final String urls, final String content,
			final OnContentCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {

				java.net.URL url = null;
				HttpURLConnection uc = null;
				String re = "";
				try {
					try {
						url = new java.net.URL(Host.base() + BASE_URL + urls);
					} catch (Exception e) {
					}

					uc = (HttpURLConnection) url.openConnection();
					uc.setDoInput(true);// 设置是否从HttpUrlConnection读入，默认情况下是true;
					uc.setDoOutput(true);// 设置是否向HttpURLConnection输出
					uc.setUseCaches(false);// 设置是否使用缓存
					uc.setConnectTimeout(50000);
					uc.setReadTimeout(50000);
					uc.setRequestMethod("DELETE");
					uc.setRequestProperty("Content-Type",
							"application/json;charset=UTF-8");
					uc.setRequestProperty("x-watch-account-id", accountId);
					uc.setRequestProperty("x-watch-token", token);
					uc.setRequestProperty("Accept", "application/json");

					uc.connect();

					// 获得输出
					OutputStreamWriter out = new OutputStreamWriter(
							uc.getOutputStream(), "utf-8");
					out.write(content);
					out.flush();
					out.close();
					String inputLine = null;
					if (uc.getResponseCode() == 200) {
						BufferedReader in = new BufferedReader(
								new InputStreamReader(uc.getInputStream(),
										"utf-8"));
						while ((inputLine = in.readLine()) != null) {
							re += inputLine;
						}
						in.close();
					}
					System.out.println(re);
					// 发消息

					sendMessage(uc.getResponseCode(), re, urls, callback);
				} catch (Exception e) {
					System.out.println("err");
					sendMessage(-1, null, urls, callback);
				} finally {
					if (uc != null) {
						uc.disconnect();
					}
				}

			}

		});

	}

	/**
	 * Message.obtain reuses a pooled Message; what is set to 1 but handleMessage ignores it and
	 * dispatches on obj alone.
	 */
	private void sendMessage(int status, String content, String url,
			OnContentCallback callback) {
		MessageExtra extra = new MessageExtra(status, content, url, callback);
		Message message = Message.obtain();
		message.obj = extra;
		message.what = 1;
		handler.sendMessage(message);
	}

	/**
	 * A null or blank method falls back to POST, e.g. "  " trims to length 0. A method matching no
	 * branch, such as "PATCH" or lowercase "get", sends nothing and never calls the callback.
	 */
	public void execute(String accountId, String token, String urls,
			String content, String method, OnContentCallback callback) {
		if (method == null || method.trim().length() == 0) {
			post(accountId, token, urls, content, callback);
		} else if (method.equals(METHOD_POST)) {
			post(accountId, token, urls, content, callback);
		} else if (method.equals(METHOD_GET)) {
			get(accountId, token, urls, callback);
		} else if (method.equals(METHOD_PUT)) {
			put(accountId, token, urls, content, callback);
		} else if (method.equals(METHOD_DELETE)) {
			delete(accountId, token, urls, content, callback);
		}
	}

	/**
	 * Uploads with POST as multipart/form-data in two parts: a text field watchDeviceId holding
	 * watchId, and a binary field named file holding the file's bytes.
	 */
	public void executePostFile(final String accountId, final String token,
			final String urls, final File file, final String watchId,
			final OnContentCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {

				java.net.URL url = null;
				HttpURLConnection uc = null;
				String re = "";
				// A new random boundary for each upload makes it unlikely to appear inside the
				// file's bytes.
				final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
																		// 随机生成
				final String PREFIX = "--";
				final String LINEND = "\r\n";
				final String MULTIPART_FROM_DATA = "multipart/form-data";
				String inputLine = null;
				try {

					url = new java.net.URL(Host.base() + BASE_URL + urls);
					System.out
							.println(url.toString());
					uc = (HttpURLConnection) url.openConnection();
					uc.setDoInput(true);// 设置是否从HttpUrlConnection读入，默认情况下是true;
					uc.setDoOutput(true);// 设置是否向HttpURLConnection输出
					uc.setUseCaches(false);// 设置是否使用缓存

					uc.setConnectTimeout(50000);
					uc.setReadTimeout(50000);
					uc.setRequestMethod("POST");
					uc.setRequestProperty("Content-Type",
							"application/json;charset=UTF-8");
					uc.setRequestProperty("x-watch-account-id", accountId);
					uc.setRequestProperty("x-watch-token", token);
					uc.setRequestProperty("Accept", "application/json");
					uc.setRequestProperty("Charsert", "UTF-8");
					// Uses the same header name as the JSON Content-Type set above and replaces
					// it, so the multipart type with its boundary is what gets sent.
					uc.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
							+ ";boundary=" + BOUNDARY);

					uc.connect();
					// 获得输出
					DataOutputStream out = new DataOutputStream(
							uc.getOutputStream());
					// With boundary B the header reads "--B\r\n", then the disposition, type and
					// encoding lines, a blank line, watchId, "\r\n--B\r\n", the file part headers
					// and a blank line; the file bytes follow right after.
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\"watchDeviceId\""
							+ LINEND);
					sb.append("Content-Type: text/plain; charset=UTF-8"
							+ LINEND);
					sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
					sb.append(LINEND);
					sb.append(watchId);
					sb.append(LINEND);
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"file\""
							+ LINEND);
					sb.append("Content-Type: application/octet-stream; charset=UTF-8"
							+ LINEND);
					sb.append(LINEND);
					byte[] data = sb.toString().getBytes();
					out.write(data);
					DataInputStream in = new DataInputStream(
							new FileInputStream(file));
					int bytes = 0;
					// Copies in 1024-byte chunks, writing only the count read each time, so a
					// 2500-byte file takes writes of 1024, 1024 and 452.
					byte[] bufferOut = new byte[1024];
					try {
						while ((bytes = in.read(bufferOut)) != -1) {
							out.write(bufferOut, 0, bytes);
						}
					} finally {
						// Closes the file stream even if writing to the connection throws.
						in.close();
					}
					out.write(LINEND.getBytes());
					// The trailing "--" after the boundary marks the end of the multipart body;
					// the CRLF written just before ends the file part.
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
							.getBytes();
					out.write(end_data);
					out.flush();
					out.close();

					// Asking for the status here completes the upload and blocks until the server
					// replies.
					System.out.println(uc.getResponseCode());
					if (uc.getResponseCode() == 200) {
						BufferedReader in1 = new BufferedReader(
								new InputStreamReader(uc.getInputStream(),
										"utf-8"));
						while ((inputLine = in1.readLine()) != null) {
							re += inputLine;
						}
						in1.close();
					}
					// 发消息

					sendMessage(uc.getResponseCode(), re, urls, callback);
				} catch (Exception e) {
					System.out.println("err");
					sendMessage(-1, null, urls, callback);
				} finally {
					if (uc != null) {
						uc.disconnect();
					}
				}

			}

		});

	}


}
