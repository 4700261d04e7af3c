/*
 * Static, blocking HTTP helpers built on HttpURLConnection. The three JSON overloads of post
 * serialize or buffer their data, call the stream-based post, and parse the UTF-8 reply as a
 * JSONArray or JSONObject through a Creator. The stream-based post chooses by URL prefix: plain
 * HTTP goes to postByHttp, and https goes through postByHttps to HttpsUtil. The other helpers each
 * stand alone: get writes a GET body to a stream, downloadFile resumes from a partial file,
 * uploadFile sends a PUT, and downloadBitmap decodes a response into a Bitmap. No mutable state is
 * shared, so concurrent calls only share the network.
 */
package com.android.aserver.engine.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.aserver.io.JSONArrayable;
import com.android.aserver.io.JSONable;
import com.android.aserver.util.CloseUtil;
import com.android.aserver.util.FileUtil;
import com.android.aserver.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * EasyHttp基于JDK的URLConnection实现基本的HTTP操作<br>
 * 简单使用方式：post,get,download<br>
 */
public class EasyHttp {

	/** LOG TAG */
	private static final String TAG = "EasyHttp";

	/**
	 * 向url发送request中的内容请求，结果通过JSONArrayable生成
	 * 
	 * @param url
	 *            Http请求URL
	 * @param request
	 *            Http请求体
	 * @param creator
	 *            解析Http响应以及生成结果的类
	 * @throws Exception
	 */
	public static <T extends JSONArrayable> T post(String url,
			InputStream[] request, JSONArrayable.Creator<T> creator)
			throws Exception {
		// The whole reply is held in memory, starting at a 10 KB capacity that grows as needed. It
		// is then decoded as UTF-8 and parsed as a JSON array. An empty body or a JSON object
		// makes the JSONArray constructor throw, and that error reaches the caller.
		T ret = null;
		ByteArrayOutputStream response = null;
		try {
			response = new ByteArrayOutputStream(10 * 1024);
			post(url, request, response, null);
			ret = creator.createFromJSON(new JSONArray(new String(
					response.toByteArray(), "utf-8")));
		} catch (Exception e) {
			// The exception is rethrown unchanged; the catch only lets the finally block run
			// first.
			throw e;
		} finally {
			if (response != null)
				response.close();
		}
		return ret;
	}

	/**
	 * 向url发送request中的内容请求，结果通过JSONable生成
	 * 
	 * @param url
	 *            Http请求URL
	 * @param request
	 *            Http请求体
	 * @param creator
	 *            解析Http响应以及生成结果的类
	 * @throws Exception
	 */
	public static <T extends JSONable> T post(String url, InputStream[] request,
			JSONable.Creator<T> creator) throws Exception {
		T ret = null;
		ByteArrayOutputStream response = null;
		try {
			response = new ByteArrayOutputStream(10 * 1024);
			post(url, request, response, null);

			// Same flow as the array overload, but the body must be a JSON object or parsing
			// throws.
			ret = creator.createFromJSON(new JSONObject(new String(response
					.toByteArray(), "utf-8")));
		} catch (Exception e) {
			throw e;
		} finally {
			if (response != null)
				response.close();
		}
		return ret;
	}

	/**
	 * 向url发送request中的内容请求，结果通过JSONable生成
	 * 
	 * @param url
	 *            Http请求URL
	 * @param request
	 *            Http请求体
	 * @param creator
	 *            解析Http响应以及生成结果的类
	 * @throws Exception
	 */
	public static <T extends JSONable> T post(String url, JSONable request,
			JSONable.Creator<T> creator) throws Exception {
		T ret = null;
		ByteArrayOutputStream response = null;
		ByteArrayInputStream content = null;
		try {
			// The request writes itself into a fresh object. Its UTF-8 text is wrapped as a
			// one-element stream array, so the HTTP body is exactly that JSON text.
			JSONObject sendJSON = new JSONObject();
			request.writeToJSON(sendJSON);

			String sendStr = sendJSON.toString();

			byte[] srcbytes = sendStr.getBytes("utf-8");

			content = new ByteArrayInputStream(srcbytes);
			response = new ByteArrayOutputStream(10 * 1024);

			post(url, new InputStream[] { content }, response, null);

			String receiveStr = new String(response.toByteArray(), "utf-8");

			JSONObject receiveJSON = new JSONObject(receiveStr);

			ret = creator.createFromJSON(receiveJSON);
		} catch (Exception e) {
			throw e;
		} finally {
			if (content != null)
				content.close();
			if (response != null)
				response.close();
		}
		return ret;
	}

	/**
	 * 同步POST请求，向url发送request中的内容请求，并将结果写入到response中
	 * 
	 * @param url
	 *            Http请求URL
	 * @param request
	 *            Http请求体
	 * @param response
	 *            Http响应体
	 * @param propertyMap
	 *            扩展的HTTP Header
	 * @throws Exception
	 */
	public static void post(String url, InputStream[] request,
			OutputStream response, Map<String, String> propertyMap)
			throws Exception {

		// 针对https的URL做特殊处理
		if (url.startsWith("https")) {
			// The prefix check is case-sensitive, so a URL starting with "HTTPS" takes the plain
			// HTTP path. The header map is passed through in both cases.
			postByHttps(url, request, response, propertyMap);
			return;
		}

		postByHttp(url, request, response, propertyMap);

	}

	/**
	 * 通过HTTP同步POST请求，向url发送request中的内容，并将结果写入到response中
	 * 
	 * @param url
	 * @param request
	 * @param response
	 * @param propertyMap
	 * @throws Exception
	 */
	public static void postByHttp(String url, InputStream[] request,
			OutputStream response, Map<String, String> propertyMap)
			throws Exception {
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection conn = null;

		URL uri = new URL(url);

		conn = (HttpURLConnection) uri.openConnection();

		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		// Content-type is added as form-urlencoded even when the body is JSON. A propertyMap entry
		// with the same key replaces it, because setRequestProperty overwrites earlier values.
		conn.setRequestProperty("connection", "keep-alive");
		conn.addRequestProperty("content-type",
				"application/x-www-form-urlencoded; charset=UTF-8");

		// 设置扩展外部链接的请求头信息
		if (propertyMap != null) {
			try {
				Set<String> keyset = propertyMap.keySet();
				if (keyset != null) {
					Iterator<String> iter = keyset.iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						String value = propertyMap.get(key);
						// Entries with a null or empty key or value are skipped. Errors while
						// walking the map are logged, not thrown, so headers applied before the
						// error stay set.
						if (key != null && key.length() > 0 && value != null
								&& value.length() > 0) {
							conn.setRequestProperty(key, value);
						}
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		try {
			if (request != null) {
				os = conn.getOutputStream();
				// Streams are written back to back in array order to form one body, each read to
				// EOF. They are not closed here, so the caller keeps ownership of them.
				for (InputStream r : request) {
					byte[] buffer = new byte[10 * 1024];
					int len = 0;
					while ((len = r.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		} finally {
			if (os != null) {
				os.flush();
				os.close();
			}
		}

		// Reading the code completes the exchange. Any code of 400 or above throws with the code
		// in its message, for example "responseCode == 404". 2xx and 3xx codes go on to read the
		// body.
		int responseCode = conn.getResponseCode();
		if (responseCode >= 400)
			throw new Exception("responseCode == " + responseCode);
		if (response != null) {
			try {
				is = conn.getInputStream();
				byte[] buffer = new byte[10 * 1024];
				int len = 0;
				// A read of 0 bytes counts as no data yet: wait 10 ms and try again. Only -1 ends
				// the loop.
				while ((len = is.read(buffer)) >= 0) {
					if (len == 0) {
						try {
							Thread.sleep(10);
						} catch (Exception e) {
						}
						continue;
					}
					response.write(buffer, 0, len);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				// Only the connection input is closed; the response stream stays open for the
				// caller.
				CloseUtil.close(is);
			}
		}

	}

	/**
	 * 通过HTTPS同步POST请求，交由HttpsUtil处理；url、request或response为null时不做任何操作
	 * 
	 * @param url
	 * @param request
	 * @param response
	 * @param propertyMap
	 * @throws Exception
	 */
	public static void postByHttps(String url, InputStream[] request,
			OutputStream response, Map<String, String> propertyMap)
			throws Exception {

		// Null arguments return silently without any request. The JSON overloads always pass a
		// non-null response buffer.
		if (url == null || request == null || response == null) {
			return;
		}

		HttpsUtil.HttpsPost(url, null, request, response, propertyMap);
	}

	/**
	 * 同步GET请求，向url发送请求，并将结果写入到response中
	 * 
	 * @param url
	 *            Http请求URL
	 * @param params
	 *            Http请求参数
	 * @param response
	 *            Http响应体
	 * @throws Exception
	 */
	public static void get(String url, String params, OutputStream response)
			throws Exception {
		HttpURLConnection conn = null;
		try {
			// Params are appended after "?" as given, with no encoding. For example, url U with
			// params "x=1" requests U + "?x=1".
			URL uri = new URL(url + (params == null ? "" : ("?" + params)));
			conn = (HttpURLConnection) uri.openConnection();
			conn.connect();
			int responseCode = conn.getResponseCode();
			if (responseCode >= 400)
				throw new Exception("responseCode == " + responseCode);
			if (response != null) {
				InputStream is = null;
				try {
					is = conn.getInputStream();
					byte[] buffer = new byte[10 * 1024];
					int len = 0;
					// Copying stops at the first read that returns 0 or -1.
					while ((len = is.read(buffer)) > 0)
						response.write(buffer, 0, len);
				} catch (Exception e) {
					throw e;
				} finally {
					if (is != null)
						is.close();
				}
			}
		} catch (Exception e) {
			// The connection is disconnected only on failure, before the error is rethrown.
			if (conn != null)
				conn.disconnect();
			throw e;
		}
	}

	/**
	 * 下载文件到本地文件
	 * 
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求参数
	 * @param savefile
	 *            下载的目标文件
	 * @return 是否下载成功
	 */
	public static final boolean downloadFile(String url, String params,
			File savefile) {
		// 保存下载的文件到本地，如果文件名为null则直接丢弃

		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile fos = null;
		// Size of the existing file, used as the resume offset; it stays 0 for a new file.
		long filelength = 0;

		if (url == null || url.length() == 0) {
			return false;
		}

		// With a null savefile the body is still read and counted but not stored.
		if (savefile != null) {
			try {
				if (!savefile.exists()) {
					FileUtil.createNewFile(savefile);
				} else {
					filelength = savefile.length();
				}
				// If the file cannot be created or opened, the method returns false before any
				// network access.
				fos = new RandomAccessFile(savefile, "rw");
			} catch (Exception e) {
				return false;
			}
		}
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();

			if (filelength > 0) {
				// 断点续传
				conn.setRequestProperty("Range", "bytes=" + filelength + "-");
				fos.seek(filelength);
			}

			conn.connect();

			int responseCode = conn.getResponseCode();
			// 416 means the requested range starts past the end, which is taken as an already
			// complete file.
			if (filelength > 0 && responseCode == 416) {
				// 可能已经下载完成
				return true;
			}
			// A 200 instead of 206 means the server sent the full body, so the file is truncated
			// and rewritten from zero.
			if (filelength > 0 && responseCode == HttpURLConnection.HTTP_OK) {
				// 服务器不支持断点续传，从头写入
				fos.setLength(0);
				fos.seek(0);
				filelength = 0;
			}

			// This is -1 when the length is unknown, and then the completeness check below is
			// skipped.
			int length = conn.getContentLength();

			if (length == 0 && filelength > 0) {
				// 可能已经下载完成
				return true;
			}

			is = conn.getInputStream();

			int count = 0;
			// Counts bytes from this response only. For a 206 reply it is compared with the
			// remaining length: a 1000-byte partial file of a 5000-byte resource expects 4000.
			int savecnt = 0;
			byte[] buffer = new byte[4 * 1024];
			while ((count = is.read(buffer)) >= 0) {
				if (count == 0) {
					Thread.sleep(1);
					continue;
				}
				if (fos != null) {
					fos.write(buffer, 0, count);
				}
				savecnt += count;
			}
			// On a short read, the bytes already written stay in the file, so the next call
			// resumes from the new length.
			if (length > 0 && savecnt != length) {
				// 下载不完整
				if (fos != null) {
					fos.close();
					fos = null;
				}

				return false;
			}
			if (fos != null) {
				fos.close();
				fos = null;
			}

		} catch (Exception e) {
			// Any exception, including a failed connection or I/O error, is reported as false.
			e.printStackTrace();

			return false;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
		return true;

	}

	public static boolean uploadFile(String url,
			Map<String, String> headers, byte[] data) {

		HttpURLConnection conn = null;
		try {
			URL HUrl = new URL(url);
			conn = (HttpURLConnection) HUrl.openConnection();

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("PUT");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);

			// Every header is applied as given. A null map throws inside the try block and makes
			// the method return false.
			Set<String> keys = headers.keySet();
			for (String key : keys) {
				String value = headers.get(key);
				conn.setRequestProperty(key, value);
			}

			conn.connect();

			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();

			// Reading the status completes the PUT. Codes of 400 or above return false; the
			// response message is fetched but not used.
			int responseCode = conn.getResponseCode();
			conn.getResponseMessage();

			if (responseCode >= 400) {
				return false;
			}
			return true;
		} catch (Exception e) {
		} catch (Throwable e) {
			throw e;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// Reached only when an Exception was caught. Errors and other Throwables are rethrown
		// instead.
		return false;

	}

	public static Bitmap downloadBitmap(String url, String params) {

		// Null is returned for an empty url, any exception, an empty body, or bytes that
		// BitmapFactory cannot decode.
		Bitmap resault = null;

		if (url == null || url.length() == 0) {
			return resault;
		}

		// The whole image is buffered in memory before decoding.
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		HttpURLConnection conn = null;
		InputStream is = null;

		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();

			is = conn.getInputStream();

			conn.getContentLength();

			int count = 0;
			int savecnt = 0;

			byte[] buffer = new byte[4 * 1024];

			// A read of 0 bytes waits 1 ms and tries again; only -1 ends the copy.
			while ((count = is.read(buffer)) != -1) {
				if (count == 0) {
					Thread.sleep(1);
					continue;
				}

				if (out != null) {
					out.write(buffer, 0, count);
				}

				savecnt += count;
			}

			// Decoding runs only when at least one byte arrived.
			if (savecnt > 0) {
				byte[] buff = out.toByteArray();
				resault = BitmapFactory.decodeByteArray(buff, 0, buff.length);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {

			}

			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {

			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		return resault;
	}
}
