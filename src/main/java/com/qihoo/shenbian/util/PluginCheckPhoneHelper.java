/*
 * Fetches the user's phone-binding info from a signed HTTP endpoint on a worker thread, saves the
 * bound phone number when the response reports one, and reports the outcome through LoginCallback.
 * checkSHOUZHUPhone builds and sends the request, and the result reaches MHandler on the main
 * looper as message 3 carrying the body, or message 4 on failure. Message 3 always ends in
 * storeAccount, which may post a web-refresh event and then calls success. Message 4 shows a
 * network toast and calls fail.
 */
package com.qihoo.shenbian.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.util.Md5Util;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.shenbian.bean.gson.SmsVerifyBean;
import com.qihoo.shenbian.mywebview.manager.WebViewManager;
import com.qihoo.shenbian.properties.Config;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PluginCheckPhoneHelper {
    private static PluginCheckPhoneHelper checkPhoneHelper;
    private final String method = "CommonAccount.getSecurityInfo";
    private final int hasPhoneWhat = 3;
    private final int checkPhoneFailureWhat = 4;
    private Activity activiy;
    private LoginCallback callback;
    private int requestCode;
    private PluginCheckPhoneHelper(Activity activity) {
        this.activiy = activity;
    }

    /**
     * Only the first call's activity is kept; later arguments are ignored.
     */
    public static PluginCheckPhoneHelper getInstance(Activity activity) {
        if (checkPhoneHelper == null) {
            checkPhoneHelper = new PluginCheckPhoneHelper(activity);
        }
        return checkPhoneHelper;
    }

    /**
     * Bound to the main looper, so parsing, toasts and callbacks run on the UI thread even though
     * the request itself runs on a worker thread.
     */
    private MHandler handler = new MHandler(Looper.getMainLooper());

    class MHandler extends Handler {

        public MHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == hasPhoneWhat) {
                String data = (String) msg.obj;
                Gson gson = new Gson();
                SmsVerifyBean smsVerify = null;
                // A malformed body leaves smsVerify null, which skips saving the number but still
                // reaches storeAccount and success.
                try {
                    smsVerify = gson.fromJson(data, new TypeToken<SmsVerifyBean>() {
                    }.getType());
                } catch (Exception e) {
                }
                if (smsVerify != null && smsVerify.data != null ) {
                	if(smsVerify.data.phone){
                		SharePreferenceHelper.savePhoneNember(smsVerify.data.phone_data);
					}
                    
                }
                storeAccount();
            } else if (msg.what == checkPhoneFailureWhat) {
                checkPhoneFailure();
            }
        }
    }

    private String urlZHUSHOU = "http://profile.example/live/get-phoneinfo?src=%s&ts=%d&sign=%s";

    private void checkSHOUZHUPhone() {
        String src = "haosou";
        long time = System.currentTimeMillis() / 1000;
        // ts is Unix time in seconds; parsing its decimal string into an int works as long as the
        // value fits in an int.
        int ts = Integer.parseInt("" + time);
        String KEY_SHOUZHU = Config.SHOUZHU_AES_KEY;
        // The signature is the MD5 of src, ts and the key joined in that order, and it is sent in
        // the query together with src and ts.
        String sign = Md5Util.md5(src + ts + KEY_SHOUZHU);
        String url = String.format(urlZHUSHOU, src, ts, sign);

        HttpGet getMethod = new HttpGet(url);
        getMethod.addHeader("Cookie", getCookie());
        HttpClient httpClient = new DefaultHttpClient();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = httpClient.execute(getMethod);
                    // Only status 200 passes the body on; any other status, or any thrown
                    // exception, is reported as message 4.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String entity = EntityUtils.toString(
                                response.getEntity(), "utf-8");

                        Message msg = Message.obtain();
                        msg.what = hasPhoneWhat;
                        msg.obj = entity;
                        handler.sendMessage(msg);
                    } else {
                        sendMessageFailure();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    sendMessageFailure();
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessageFailure();
                }
            }
        }).start();
    }

    private void checkPhoneFailure() {
        ToastUtils.show("请检查网络是否正常");
        if(callback != null){
            callback.fail();
        }
    }

    private String getCookie() {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    private void sendMessageFailure() {
        Message msg = Message.obtain();
        msg.what = checkPhoneFailureWhat;
        handler.sendMessage(msg);
    }


    private void storeAccount() {
        if(QihooApplication.getInstance() != null){
        }
        // The refresh event is posted only when WebViewManager reports that the login started from
        // a web page.
        if(WebViewManager.getInstance().getLoginFromWeb()){
            QEventBus.getEventBus().post(new BrowserEvents.refreshWeb());
        }
        if(callback != null){
            callback.success();
        }
    }
    public interface LoginCallback{
        public void success();
        public void fail();
    }
}
