/*
 * Bridges page script in the shake reward screen to its hosting ShakeActivity: close the view,
 * save a screenshot, give up or miss the award, and share. setWebview registers every JsNode
 * constant on the BridgeWebView by name. Each handler first replies null to the script. It then
 * acts only when the static mContext set by setContext is a ShakeActivity that is not finishing,
 * so calls from another host or during teardown are dropped without notice.
 */
package com.qihoo.shenbian.jsInterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.util.AdaptationUtil;
import com.qihoo.shenbian._public.util.CaptureUtil;
import com.qihoo.shenbian._public.util.FileUtil;
import com.qihoo.shenbian.activity.ShakeActivity;
import com.qihoo.shenbian.mywebview.BridgeWebView;
import com.qihoo.shenbian.mywebview.jsBridge.BridgeHandler;
import com.qihoo.shenbian.mywebview.jsBridge.CallBackFunction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇摇奖励 相关交互
 */
public class JsShakeAward extends JsInterface {
    /**
     * Static so the enum handlers can reach it; all instances share it, and the last setContext
     * call wins.
     */
    private static Context mContext;

    public JsShakeAward(){}

    @Override
    public boolean canInject() {
        return true;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void setWebview(WebView webview) {
        super.setWebview(webview);
        if (webview != null) {
            try {
                BridgeWebView web = (BridgeWebView) webview;
                //注册所有在枚举中的jshandler
                for(JsNode type: JsNode.values())
                {
                    BridgeHandler handler = type.GetHandler();
                    if(handler != null) {
                        web.registerHandler(type.name, handler);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private enum JsNode {
        JS_CLOSE_VIEW("closeView", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The null reply goes out before the activity check, so the script's callback
                // fires even when nothing is done.
                function.onCallBack(null);
                if (mContext != null && mContext instanceof ShakeActivity) {
                    ShakeActivity shake = (ShakeActivity) mContext;
                    // The isFinishing guard keeps closeView from running on an activity that is
                    // already shutting down.
                    if (!shake.isFinishing()) {
                        shake.closeView();
                    }
                }
            }

        }),
        JS_SCREEN_SHOT("screenShot", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(null);
                if (mContext != null && mContext instanceof ShakeActivity) {
                    ShakeActivity shake = (ShakeActivity) mContext;
                    if (!shake.isFinishing()) {
                        Bitmap mScreenBitmap ;
                        //快搜版用这段快速截屏代码
                        if(AdaptationUtil.isQuickSearchVersion()) {
                            mScreenBitmap = CaptureUtil.captureScreen(shake);
                        }else {
                            mScreenBitmap = CaptureUtil.takeScreenShot(shake);
                        }
                        // The file name comes from the current time: currentTimeMillis 12345 gives
                        // shot_12345.png in that external-storage folder. If the folder does not
                        // exist, opening the stream below throws FileNotFoundException, which is
                        // caught, and no toast is shown.
                        File f = new File(Environment.getExternalStorageDirectory()+"/360map/","shot_" + System.currentTimeMillis() +".png");
                        // Deletes a file with the same name so the new PNG replaces it; with a
                        // millisecond name, a clash needs two shots in the same millisecond.
                        if(f.exists()) {
                            f.delete();
                        }
                        try {
                            FileOutputStream fos = new FileOutputStream(f);
                            // PNG is lossless, so Bitmap.compress ignores the quality value 90 for
                            // this format.
                            mScreenBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                            fos.flush();
                            fos.close();

                            // The toast and the gallery insert run only after the file is written
                            // and closed; any exception before that point skips both.
                            String msg = mContext.getResources().getString(R.string.shake_screenshot_save);
                            Toast.makeText(mContext,msg, Toast.LENGTH_SHORT).show();


                            FileUtil.insertImage(mContext,f.getPath());

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }),
        JS_ABANDON_AWARD("abandonAward", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(null);
                if (mContext != null && mContext instanceof ShakeActivity) {
                    ShakeActivity shake = (ShakeActivity) mContext;
                    if (!shake.isFinishing()) {
                        shake.abandonAward();
                    }
                }
            }
        }),
        JS_SHARE("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(null);
                ShakeActivity shake;
                if (mContext != null && mContext instanceof ShakeActivity) {
                    shake = (ShakeActivity) mContext;
                    if (!shake.isFinishing()) {
                        // Data must be JSON with string keys "title", "content" and "url". A
                        // missing key throws JSONException, which is caught below, and nothing is
                        // shared.
                        if (!TextUtils.isEmpty(data)) {
                            LogUtils.e("share", data);
                            try {
                                JSONObject object = new JSONObject(data);
                                String title = object.getString("title");
                                String content = object.getString("content");
                                String url = object.getString("url");
                                LogUtils.e("share", "title :" + title + "content :" + content+ "url :" + url);
                                // Calls the activity's event method directly with a ShareCharges
                                // event built from the three fields, instead of posting it through
                                // an event bus.
                                shake.onEventMainThread(new BrowserEvents.ShareCharges(title, content, url));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }),
        JS_UNAWARD("unAward", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Like the other handlers, it replies null first and calls unAward only on a
                // ShakeActivity that is not finishing.
                function.onCallBack(null);
                if (mContext != null && mContext instanceof ShakeActivity) {
                    ShakeActivity shake = (ShakeActivity) mContext;
                    if (!shake.isFinishing()) {
                        shake.unAward();
                    }
                }
            }
        });

        private BridgeHandler mHandler;
        private String name;

        JsNode(String name,BridgeHandler handler){
            this.name = name;
            mHandler = handler;
        }

        public BridgeHandler GetHandler() {
            // Returns mHandler unchanged; setWebview skips null results.
            return mHandler!= null?mHandler:null;
        }
    }

}
