/*
 * Builds a GET URL from a base, a path and query parameters, then fetches it on a new thread and
 * hands a parsed SearchResult back through the caller's Handler. In execute, download signs the
 * URL through SignatureManager, reads the whole body as UTF-8 and is retried once when nothing
 * came back. The cancel flag, the status and the body then pick which parse call runs. cancel only
 * sets a flag that execute and download check afterward; it does not stop a transfer in progress.
 */
package com.norbelix.mobile.lbs.search;

import android.os.Handler;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.appfactory.QHSDKHelper;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

final class SearchRequest
{
  private String url;
  private boolean cancelled = false;
  private QHSDKHelper.HTTPStream stream = null;
  int statusCode = 200;
  static interface ResultCallback {

    void onResult(SearchResult result);
  }
  private static int timeoutMillis = 10000;
  private static boolean signRequests = true;
  /**
   * Params with null values are skipped and values are URL-encoded; e.g. base B, path /p and
   * params {q="a b", x=null} give B/p?q=a+b, while a base or path already holding ? gets &q=a+b
   * appended instead. Order follows the map's iteration.
   */
  public SearchRequest(String url, String path, Map<String, String> params){
    StringBuilder sb = new StringBuilder(url);
    sb.append(path);
    boolean firstParam = true;
    // 若传入的url中没有参数，增加 ? 符号直接拼接参数，若传入的url中已经有了参数，则增加& 符号拼接参数
    if (!path.contains("?") && !url.contains("?")) {
      sb.append("?");
      firstParam = true;
    } else {
      firstParam = false;
    }
    for (Map.Entry<String,String> entry : params.entrySet()) {
      if (entry.getValue() != null) {
        if (!firstParam) {
          sb.append("&");
        }
        sb.append(entry.getKey()).append("=");
        sb.append(URLEncoder.encode(entry.getValue()));
        firstParam = false;
      }
    }
    this.url = sb.toString();
  }

  public final void cancel(){
    cancelled = true;
  }
  public final boolean isCancelled(){
    return cancelled;
  }

  public final void execute(Handler handler,ResultCallback callback){
    execute(handler, callback, 0);
  }

  public final void execute(Handler handler,ResultCallback callback,int type){
    try{
      Thread t = new Thread(){
        public void run(){
          try{
            String downloaded = download();
            if(TextUtils.isEmpty(downloaded)){
              // retry once when nothing was received
              downloaded = download();
            }
            final SearchResult result = new SearchResult();
            // Result codes: 1005 when cancelled, 1 for no body or unparsable JSON, the status code
            // when it is 400 or more, and 0 with the parsed object otherwise.
            if(isCancelled()){
              result.parse(null, 1005, null, type);
            }
            else{
              if(statusCode >= 400 || downloaded == null){//HttpStatus.SC_BAD_REQUEST
                result.parse(null, downloaded == null?1:statusCode, null, type);
              }
              else{
                try{
                  JSONTokener jsonTokener = new JSONTokener(downloaded);
                  result.parse(jsonTokener, 0, (JSONObject) jsonTokener.nextValue(), type);
                }
                catch(Exception e){
                  e.printStackTrace();
                  result.parse(null, 1, null, type);
                }
              }
            }
            // Delivery runs on the Handler's thread, and anything the callback throws is caught
            // there so it never reaches that thread's loop.
            handler.post(new Runnable() {
              @Override
              public void run() {
                try{
                  callback.onResult(result);
                }
                catch(Throwable e){
                  e.printStackTrace();
                }

              }
            });
          }
          catch(Throwable e){
            e.printStackTrace();
          }
        }//end of run
      };
      t.start();
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  public final String download(){
    String urlString = url;
    if(signRequests){
      urlString = SignatureManager.instance.signUrl(url);
    }
    if (SignatureManager.debug) {
      DebugLog.debug("req:" + urlString);
    }
    String result = null;

    try{
      StringBuffer filepath = new StringBuffer();
      int[] errorCodeInt = new int[1];
      // The stream is kept in a field and released in finally; a null stream or a failed connect
      // returns null, which triggers the single retry in execute.
      stream = QHSDKHelper.createHttpStream(urlString, false, null, "", timeoutMillis, errorCodeInt, filepath, 3, "GET");
      if (stream == null) {
        return null;
      }
      if (!stream.connect()) {
        return null;
      }
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int len = 0;
      while (true) {
        len = stream.read(buffer, buffer.length);
        if (len == -1) {
          break;
        }
        output.write(buffer, 0, len);
      }
      result = output.toString("UTF-8");
    } catch (Throwable e) {
      e.printStackTrace();
      DebugLog.debug(e.getMessage() + ": " + urlString);
    } finally {
      if (stream != null) {
        stream.release();
      }
    }
    return (cancelled?null:result);
  }
}
