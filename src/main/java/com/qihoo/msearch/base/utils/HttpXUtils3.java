/*
 * Wraps xUtils3 HTTP calls as static helpers: file download with progress, multipart file upload,
 * GET with headers, multipart POST and gzip-compressed form POST. Each helper builds
 * RequestParams, logs them through NavigateLogUtil and hands them to x.http(), which returns at
 * once with a Cancelable. The helper returns null if building the request throws. Text results go
 * to OnCallback, and errors arrive as throwable.toString(). A cancelled request reports neither
 * success nor failure. The trailing query varargs are read as alternating name and value.
 */
package com.qihoo.msearch.base.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.body.InputStreamBody;
import org.xutils.x;

/**
 * xutils 使用 用于网络请求
 */
public class HttpXUtils3 {

	/**
	 * @param filePath
	 *            文件的保存路径
	 */
	public static Callback.Cancelable download(String url, String filePath, OnProgress onProgress) {
		// Stays null if anything below throws, so callers must handle a null return.
		Callback.Cancelable cancelable = null;
		try {
			RequestParams params = new RequestParams(url);
			// 设置断点续传
			params.setAutoResume(true);
			params.setSaveFilePath(filePath);
			params.setLoadingUpdateMaxTimeSpan(100);
			params.setCancelFast(true);
			NavigateLogUtil.log("urllog", params.toString());
			// UserCallback turns the byte counts into a percentage for onProgress.
			UserCallback callback = new UserCallback(onProgress);
			cancelable = x.http().get(params, callback);// 交给xUtils3。这个方法并不阻塞
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cancelable;
	}

	public static Callback.Cancelable upload(String urlChild, List<NameValuePair> file, final OnCallback onCallback,
			String... query) {
		Callback.Cancelable cancelable = null;
		try {
			RequestParams params = new RequestParams(urlChild);
			if (file != null) {
				params.setMultipart(true);
				for (int i = 0; i < file.size(); i++) {
					NameValuePair nameValuePair = file.get(i);
					// Each pair's value is read as a local file path, sent under the pair's name
					// as a multipart file part.
					params.addBodyParameter(nameValuePair.getName(), new File(nameValuePair.getValue()));
				}
			}

			// Pairs are read two at a time; an odd count such as ("city", "bj", "page") reads
			// query[3] and throws, the catch below swallows it, and null is returned with nothing
			// sent.
			for (int i = 0; i < query.length; i += 2) {
				params.addQueryStringParameter(query[i], query[i + 1]);
			}

			NavigateLogUtil.log("urllog", params.toString());
			Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
				// Cancelling leaves OnCallback silent, so a caller waiting on it gets no signal.
				public void onCancelled(CancelledException arg0) {

				}

				public void onError(Throwable throwable, boolean arg1) {
					if (onCallback != null) {
						onCallback.onFailure(throwable.toString());
					}
				}

				public void onFinished() {

				}

				public void onSuccess(String ret) {
					if (onCallback != null) {
						onCallback.onSuccess(ret);
					}
				}

			};

			cancelable = x.http().post(params, callback);// 交给xUtils3。这个方法并不阻塞

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cancelable;
	}

	public static Callback.Cancelable get(String urlChild, List<NameValuePair> header, final OnCallback onCallback,
			String... query) {
		Callback.Cancelable cancelable = null;
		try {
			RequestParams params = new RequestParams(urlChild);

			// A 5000 ms connect timeout; download and upload keep the library default.
			params.setConnectTimeout(5000);
			if (header != null) {
				for (int i = 0; i < header.size(); i++) {
					NameValuePair nameValuePair = header.get(i);
					params.addHeader(nameValuePair.getName(), nameValuePair.getValue());
				}
			}

			for (int i = 0; i < query.length; i += 2) {
				params.addQueryStringParameter(query[i], query[i + 1]);
			}

			NavigateLogUtil.log("urllog", params.toString());
			Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
				public void onCancelled(CancelledException arg0) {

				}

				public void onError(Throwable throwable, boolean arg1) {
					if (onCallback != null) {
						onCallback.onFailure(throwable.toString());
					}
				}

				public void onFinished() {

				}

				public void onSuccess(String ret) {
					if (onCallback != null) {
						onCallback.onSuccess(ret);
					}
				}

			};

			cancelable = x.http().get(params, callback);// 交给xUtils3。这个方法并不阻塞

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cancelable;
	}

	public static Callback.Cancelable post(String url, List<NameValuePair> header, List<NameValuePair> body,
			final OnCallback onCallback, String... query) {
		Callback.Cancelable cancelable = null;
		try {
			RequestParams params = new RequestParams(url);
			params.setConnectTimeout(5000);
			if (header != null) {
				for (int i = 0; i < header.size(); i++) {
					NameValuePair nameValuePair = header.get(i);
					params.addHeader(nameValuePair.getName(), nameValuePair.getValue());
				}
			}
			if (body != null) {
				params.setMultipart(true);
				for (int i = 0; i < body.size(); i++) {
					NameValuePair nameValuePair = body.get(i);
					// Each value is sent as a text part of a multipart body.
					params.addBodyParameter(nameValuePair.getName(), nameValuePair.getValue(), "multipart/form-data");
				}
			}

			for (int i = 0; i < query.length; i += 2) {
				params.addQueryStringParameter(query[i], query[i + 1]);
			}

			NavigateLogUtil.log("urllog", params.toString());

			Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
				public void onCancelled(CancelledException arg0) {

				}

				public void onError(Throwable throwable, boolean arg1) {
					if (onCallback != null) {
						onCallback.onFailure(throwable.toString());
					}
				}

				public void onFinished() {

				}

				public void onSuccess(String ret) {
					if (onCallback != null) {
						onCallback.onSuccess(ret);
					}
				}

			};

			cancelable = x.http().post(params, callback);// 交给xUtils3。这个方法并不阻塞

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cancelable;
	}

	/**
	 * 使用gzip压缩的post请求
	 */
	public static Callback.Cancelable postGzip(String url, List<NameValuePair> header, List<NameValuePair> body,
			final OnCallback onCallback, String... query) {
		Callback.Cancelable cancelable = null;
		try {
			RequestParams params = new RequestParams(url);
			params.setConnectTimeout(5000);

			if (header != null) {
				for (int i = 0; i < header.size(); i++) {
					NameValuePair nameValuePair = header.get(i);
					params.addHeader(nameValuePair.getName(), nameValuePair.getValue());
				}
			}
			if (body != null) {
				// Builds an application/x-www-form-urlencoded style string: values are URL-encoded
				// as UTF-8 and names are not, so pairs a=1 and b="x y" give "a=1&b=x+y".
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < body.size(); i++) {
					NameValuePair nameValuePair = body.get(i);

					// The first pair gets no leading "&".
					if (i == 0) {
						stringBuffer.append(nameValuePair.getName()).append("=")
								.append(URLEncoder.encode(nameValuePair.getValue(), "utf-8"));
					} else {
						stringBuffer.append("&").append(nameValuePair.getName()).append("=")
								.append(URLEncoder.encode(nameValuePair.getValue(), "utf-8"));
					}
				}
				// The whole string is gzip-compressed by ZipUtils and sent as a raw stream body
				// instead of form fields.
				byte[] encode = ZipUtils.compressGzip(stringBuffer.toString());
				InputStreamBody streamBody = new InputStreamBody(new ByteArrayInputStream(encode));
				params.setRequestBody(streamBody);
			}

			for (int i = 0; i < query.length; i += 2) {
				params.addQueryStringParameter(query[i], query[i + 1]);
			}

			NavigateLogUtil.log("urllog", params.toString());

			Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
				public void onCancelled(CancelledException arg0) {

				}

				public void onError(Throwable throwable, boolean arg1) {
					if (onCallback != null) {
						onCallback.onFailure(throwable.toString());
					}
				}

				public void onFinished() {

				}

				public void onSuccess(String ret) {
					if (onCallback != null) {
						onCallback.onSuccess(ret);
					}
				}

			};

			cancelable = x.http().post(params, callback);// 交给xUtils3。这个方法并不阻塞

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cancelable;
	}

	/**
	 * cancel and isCancelled here do nothing; a download is stopped through the Cancelable that
	 * download returns.
	 */
	public static class UserCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>,
			Callback.Cancelable {

		private OnProgress onProgress;

		public UserCallback(OnProgress onProgress) {
			this.onProgress = onProgress;
		}

		public void onCancelled(CancelledException arg0) {

		}

		public void onStarted() {

		}

		public void onFinished() {

		}

		public void onWaiting() {

		}

		public void cancel() {

		}

		public boolean isCancelled() {
			return false;
		}

		/**
		 * arg0 is the total and arg1 the current size, so 512 of 2048 gives 25. A total of 0
		 * reports no progress.
		 */
		public void onLoading(long arg0, long arg1, boolean arg2) {
			if (onProgress != null && arg0 != 0) {
				onProgress.onProgress((int) (arg1 * 100 / arg0));
			}

		}

		/**
		 * The saved File is not passed on; the caller already knows filePath.
		 */
		public void onSuccess(File arg0) {
			if (onProgress != null) {
				onProgress.onSuccess();
			}
		}

		public void onError(Throwable throwable, boolean arg1) {
			if (onProgress != null) {
				onProgress.onFailure(throwable.toString());
			}
		}

	}

	/**
	 * Download progress listener; onProgress receives a whole percentage, computed by integer
	 * division.
	 */
	public interface OnProgress {
		/**
		 * 当前进度
		 */
		void onProgress(int position);

		void onSuccess();

		void onFailure(String err);
	}

	public interface OnCallback {

		void onSuccess(String result);

		void onFailure(String err);
	}

}
