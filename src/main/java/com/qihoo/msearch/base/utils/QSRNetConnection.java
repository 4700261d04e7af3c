/*
 * Runs HTTP GET and POST requests and file downloads on AsyncTasks, and reports through callbacks.
 * Each static factory calls a private constructor that starts its task at once, so creating an
 * object is what sends the request. Request results reach OnCallback in onPostExecute on the main
 * thread, while the download task posts each OnProgress call through the Activity's runOnUiThread.
 * Only the request task is kept in netTask, so cancel() reaches requests but not downloads.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

public class QSRNetConnection {

    /**
     * GET appends the built parameter string to the URL, and POST sends it as the request body.
     * The default branch treats any other value like GET.
     */
    public static enum HttpMethod {
        GET, POST;
    }

    /**
     * onSuccess receives the whole response body, read as UTF-8 with line breaks removed;
     * onFailure receives a fixed message whenever no body was read.
     */
    public static interface OnCallback {
        void onSuccess(String result);

        void onFailure(String error);
    }

    /**
     * onProgress is called once per read with a whole percentage, onSuccess follows the end of the
     * stream, and onFailure follows any exception during the download.
     */
    public static interface OnProgress {
        void onProgress(int progress);

        void onFailure(String error);

        void onSuccess();
    }

    /**
     * kvs holds alternating names and values and must have an even length, since each step reads
     * kvs[i + 1]. The headers are sent together as one Cookie header.
     */
    public static QSRNetConnection get(String url, List<NameValuePair> headers,
            OnCallback callback, String... kvs) {
        return new QSRNetConnection(url, headers, HttpMethod.GET, callback, kvs);
    }

    public static QSRNetConnection post(final String url, final List<NameValuePair> headers,
            final OnCallback callback,
            final String... kvs) {
        return new QSRNetConnection(url, headers, HttpMethod.POST, callback, kvs);
    }

    /**
     * The file is written to saveDir/saveName; the Activity is used only to post callbacks to its
     * UI thread.
     */
    public static QSRNetConnection download(final Activity context, String url, String saveDir,
            final String saveName, final OnProgress callback,
            String... kvs) {
        return new QSRNetConnection(context, url, saveDir, saveName, callback, kvs);
    }

    /**
     * Assigned only by the request constructor; it stays null for downloads and for an empty URL.
     */
    private AsyncTask<Void, Integer, String> netTask = null;

    /**
     * Only a task in the RUNNING state is cancelled, with interruption; a PENDING task still runs.
     * Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
     * caller's callback never fires.
     */
    public void cancel() {
        if (netTask != null && netTask.getStatus() == AsyncTask.Status.RUNNING) {
            netTask.cancel(true);
        }
    }

    @SuppressLint({
            "NewApi", "StaticFieldLeak"
    })
    private QSRNetConnection(final String url, final List<NameValuePair> headers,
            final HttpMethod method,
            final OnCallback callback, final String... kvs) {
        // An empty or null URL starts no task and calls neither callback.
        if (!TextUtils.isEmpty(url)) {
            netTask = new AsyncTask<Void, Integer, String>() {
                @Override
                protected String doInBackground(Void... arg0) {
                    if (isCancelled()) {
                        return null;
                    }
                    // Every pair is followed by "&" and nothing is URL-encoded: kvs
                    // {"a","1","b","2"} gives "a=1&b=2&". For GET this is appended to url as is,
                    // so url has to supply its own "?" or "&" for the pairs to form a query.
                    StringBuffer paramsStr = new StringBuffer();
                    for (int i = 0; i < kvs.length; i += 2) {
                        paramsStr.append(kvs[i]).append("=").append(kvs[i + 1]).append("&");
                    }
                    String result = null;
                    try {
                        URLConnection conn;
                        switch (method) {
                            case GET:
                                conn = new URL(url + paramsStr.toString()).openConnection();
                                // Only a 3000 ms connect timeout is set; reads use the
                                // connection's default.
                                conn.setConnectTimeout(3000);
                                break;
                            case POST:
                                conn = new URL(url).openConnection();
                                conn.setConnectTimeout(3000);
                                conn.setDoOutput(true);
                                conn.setDoInput(true);
                                conn.setUseCaches(false);
                                // The body is written after the Cookie header below is set. Once
                                // the output stream is open, setting the request property throws.
                                break;
                            default:
                                conn = new URL(url + paramsStr.toString()).openConnection();
                                conn.setConnectTimeout(3000);
                                break;
                        }
                        if (headers != null) {
                            // Pairs are joined with ";" and no space: [(a,1),(b,2)] gives
                            // "a=1;b=2".
                            StringBuffer myCookie = new StringBuffer();
                            for (int i = 0; i < headers.size(); i++) {
                                NameValuePair header = headers.get(i);
                                if (i == 0) {
                                    myCookie.append(header.getName()).append("=")
                                            .append(header.getValue());
                                } else {
                                    myCookie.append(";").append(header.getName()).append("=")
                                            .append(header.getValue());
                                }
                            }
                            conn.setRequestProperty("Cookie", myCookie.toString());
                        }
                        if (method == HttpMethod.POST) {
                            // The PrintWriter encodes the body with the platform default charset,
                            // while the response is read as UTF-8.
                            PrintWriter out = new PrintWriter(conn.getOutputStream());
                            out.print(paramsStr.toString());
                            out.flush();
                        }

                        LogUtils.e(conn.getURL() + "");
                        // getInputStream performs the request. Lines are concatenated without
                        // separators, so newlines in the body are lost.
                        InputStreamReader in = new InputStreamReader(conn.getInputStream(),
                                "UTF-8");
                        BufferedReader br = new BufferedReader(in);
                        StringBuffer res = new StringBuffer();
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            res.append(line);
                        }
                        result = res.toString();
                    } catch (ConnectTimeoutException cte) {
                        // Caught failures leave result null, which onPostExecute turns into
                        // onFailure; other runtime exceptions are not caught here.
                        Log.i("QSRNetConnection", "ConnectTimeoutException");
                        cte.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Runs on the main thread. A null result, whether from the early cancel check
                    // or a caught exception, produces the failure message.
                    if (!isCancelled()) {
                        if (result != null) {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("网络请求失败");
                            }
                        }
                        super.onPostExecute(result);
                    }
                };

                @Override
                protected void onCancelled(String result) {
                    super.onCancelled(result);
                };

                protected void onProgressUpdate(Integer... progresses) {
                    if (!isCancelled()) {
                        super.onProgressUpdate(progresses);
                    }
                };
            };
            netTask.execute();
        }
    }

    @SuppressLint({
            "NewApi", "StaticFieldLeak"
    })
    private QSRNetConnection(final Activity context, String downloadUrl, final String mSavePath,
            final String fileName,
            final OnProgress callback, final String... kvs) {

        if (!TextUtils.isEmpty(downloadUrl)) {

            // Not stored in netTask, so nothing can cancel it from outside.
            new AsyncTask<Void, Integer, File>() {
                @Override
                protected File doInBackground(Void... arg0) {
                    if (isCancelled()) {
                        return null;
                    }
                    StringBuffer paramsStr = new StringBuffer();
                    for (int i = 0; i < kvs.length; i += 2) {
                        paramsStr.append(kvs[i]).append("=").append(kvs[i + 1]).append("&");
                    }
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    FileOutputStream fos = null;

                    File voicePacket = null;

                    try {

                        URL url = new URL(downloadUrl + paramsStr.toString());

                        conn = (HttpURLConnection) url.openConnection();
                        // Asks for an unencoded body so that Content-Length counts the same bytes
                        // the loop below reads.
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        // Sets 30 s connect and read timeouts; a stalled read throws and goes to
                        // the failure path.
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(30000);
                        conn.connect();

                        Log.e("QSRNetConnection", conn.getURL() + "");
                        // -1 means the server sent no length; it is only logged, and the download
                        // continues.
                        int length = conn.getContentLength();
                        if (length == -1) {
                            Log.e("QSRNetConnection", "getContentLength:" + length);
                        }
                        is = conn.getInputStream();

                        // File.mkdir creates only the last path level, so the parent of mSavePath
                        // must already exist.
                        File file = new File(mSavePath);
                        // 判断文件是否存在，如果不存在就创建一个文件夹
                        if (!file.exists()) {
                            // 创建文件夹
                            file.mkdir();
                        }
                        // Data goes to fileName plus ".downloading" and is renamed to fileName
                        // only at the end of the stream, so an interrupted download never sits
                        // under the final name.
                        String packagename = fileName + ".downloading";
                        voicePacket = new File(mSavePath, packagename);

                        fos = new FileOutputStream(voicePacket);
                        int count = 0;
                        byte buf[] = new byte[8 * 1024];
                        int currentProgress = 0;

                        do {
                            final int numread = is.read(buf);
                            count += numread;
                            // Percent of length read so far: 8192 of 16384 bytes gives 50. count
                            // is updated before the end-of-stream check, so the final -1 from read
                            // is added too.
                            final int progress = (int) (((float) count / length) * 100);
                            context.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onProgress(progress);
                                    }
                                }
                            });
                            Log.d("QSRNetConnection", "count:" + count + "length:" + length);
                            // currentProgress only gates this log line; onProgress is posted on
                            // every read.
                            if (progress - currentProgress > 1) {
                                currentProgress = progress;
                                Log.d("QSRNetConnection", "mHandler.sendEmptyMessage(DOWNLOADING)");
                            }
                            // InputStream.read returns -1 at the end of the stream (0 only for an
                            // empty buffer), which ends the loop here before the write.
                            if (numread <= 0) {// 下载完成
                                if (voicePacket.exists()) {
                                    File voicefile = new File(mSavePath, fileName);
                                    voicePacket.renameTo(voicefile);
                                }

                                context.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    }
                                });
                                break;
                            }
                            fos.write(buf, 0, numread);
                        } while (true);
                        fos.close();
                        is.close();

                    } catch (Exception ex) {
                        // Any failure deletes the partial .downloading file and posts onFailure.
                        ex.printStackTrace();
                        if (voicePacket != null) {
                            voicePacket.delete();
                        }
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure("请稍后重试");
                                }
                            }
                        });
                    } finally {
                        // Runs on success and failure alike.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    // The returned File still names the .downloading path; onPostExecute does
                    // nothing with it beyond the superclass call.
                    return voicePacket;
                }

                @Override
                protected void onPostExecute(File result) {
                    if (!isCancelled()) {
                        super.onPostExecute(result);
                    }
                };

                @Override
                protected void onCancelled(File result) {
                    super.onCancelled(result);
                };

                protected void onProgressUpdate(Integer... progresses) {
                    if (!isCancelled()) {
                        super.onProgressUpdate(progresses);
                    }
                };
            }.execute();

        }
    }
}
