/*
 * Shows a small draggable overlay window above other apps with the stations left and the next
 * station, and asks for the overlay permission it needs. The constructor only prepares layout
 * params; show() inflates and adds the window, update(...) pushes texts and position, and hide()
 * removes it. A Handler countdown, restarted by touches, toggles the content panel after a quiet
 * period. Both touch listeners drag the window through the shared wmParams. Static helpers check
 * the overlay permission by reflection and confirm with a dialog before requesting it.
 */
package com.qihoo.msearch.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.dialog.FloatPermissionDialog;
import com.qihoo.msearch.base.permission.PermissionsManager;
import com.qihoo.msearch.base.rom.HuaweiUtils;
import com.qihoo.msearch.base.rom.MeizuUtils;
import com.qihoo.msearch.base.rom.MiuiUtils;
import com.qihoo.msearch.base.rom.QikuUtils;
import com.qihoo.msearch.base.rom.RomUtils;
import com.qihoo.msearch.base.utils.AnimUtils;
import com.qihoo.msearch.map.R;

import java.lang.reflect.Method;

public class BusNaviFloatView extends FrameLayout {
    public static final String TAG = BusNaviFloatView.class.getSimpleName();
    private WindowManager wm;
    /**
     * Shared by the constructor, both drag listeners and update(); a change reaches the screen
     * only through updateViewLayout.
     */
    private WindowManager.LayoutParams wmParams;
    /**
     * Set false on each ACTION_DOWN and true once a drag passes the threshold; ACTION_UP uses it
     * to tell a tap from a drag.
     */
    private boolean isTouchMove = false;
    private boolean isHintTouchMove = false;
    /**
     * Non-null from show() inflating the layout until hide() clears it; show() only inflates while
     * it is null.
     */
    private ViewGroup mView = null;
    private Context mContext;
    private ImageView iv_icon = null;
    private ImageView iv_icon_op = null;
    private TextView tv_left_station = null;
    private TextView tv_next_station = null;
    private RelativeLayout rl_content;
    private View ll_small;
    private int mHintTouchStartX;
    private int mHintTouchStartY;
    private IFloatViewClick listener;
    private AnimTimmerController mAnimTimmerController;

    private final int FLOAT_ANIM_TIMER = 1;
    private final int DELAY_CANCEL_TIME = 1000;

    /**
     * x and y are offsets from the screen's top-right corner because of the gravity set below;
     * nothing is shown until show().
     */
    public BusNaviFloatView(Context context, int x, int y) {
        super(context);
        mContext = context;
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.gravity = Gravity.TOP|Gravity.RIGHT;
        wmParams.x = x;
        wmParams.y = y;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Below API 23 a TYPE_TOAST window is used; from 23 it is TYPE_SYSTEM_ALERT, which needs
        // the overlay permission that checkOp and applyOp deal with.
        if (sdkVersion < 23) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        wmParams.type = type;
        // RGBA_8888 keeps the layout's transparency; the flags make the overlay non-focusable, so
        // key input stays with the app beneath, and non-touch-modal, so touches outside it reach
        // other windows.
        wmParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setFloatViewClickListener(IFloatViewClick listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when this call inflated and added the window; a call while already shown
     * returns false. Success also starts the countdown.
     */
    public boolean show() {
        try {
            if (mView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                mView = (ViewGroup) layoutInflater.inflate(R.layout.bus_navi_float_window, null);
                rl_content = (RelativeLayout) mView.findViewById(R.id.rl_content);
                rl_content.setVisibility(VISIBLE);
                rl_content.setOnTouchListener(mOnTouchListener);
                iv_icon = (ImageView) mView.findViewById(R.id.iv_icon);
                iv_icon_op = (ImageView) mView.findViewById(R.id.iv_icon_op);
                tv_left_station = (TextView) mView.findViewById(R.id.tv_left_station);
                tv_next_station = (TextView) mView.findViewById(R.id.tv_next_station);
                ll_small = mView.findViewById(R.id.ll_small);
                ll_small.setOnTouchListener(mOnHintTouchListener);
                wm.addView(mView, wmParams);
                initFloatAnimTimmer();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // mView is cleared only if it never got a parent, so a later show() retries inflation
            // while an attached window stays reachable for hide().
            if (mView != null && mView.getParent() == null) {
                mView = null;
            }
        }
        return false;
    }

    /**
     * Cancels pending ticks and drops the handler, which makes resetFloatAnimTimmer a no-op until
     * initFloatAnimTimmer runs again.
     */
    public void removeFloatAnimTimmer(){
        if (mAnimTimmerController !=null){
            mAnimTimmerController.removeCallbacksAndMessages(null);
            mAnimTimmerController =null;
        }
    }

    /**
     * Restarts the countdown from 5 with a fresh tick one interval away, cancelling any queued
     * tick; does nothing before show() or after hide().
     */
    public void resetFloatAnimTimmer(){
        if (mAnimTimmerController !=null){
            mAnimTimmerController.removeCallbacksAndMessages(null);
            Message msg = mAnimTimmerController.obtainMessage(FLOAT_ANIM_TIMER);
            mAnimTimmerController.sendMessageDelayed(msg, DELAY_CANCEL_TIME);
            counter=5;
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on such a
     * thread; removing old messages first keeps a single tick chain.
     */
    public void initFloatAnimTimmer(){
        if (mAnimTimmerController ==null){
            mAnimTimmerController =new AnimTimmerController();
        }
        mAnimTimmerController.removeMessages(FLOAT_ANIM_TIMER);
        Message msg = mAnimTimmerController.obtainMessage(FLOAT_ANIM_TIMER);
        mAnimTimmerController.sendMessageDelayed(msg, DELAY_CANCEL_TIME);
        counter=5;
    }

    /**
     * Starting from 5, ticks at 1 s to 6 s count down to -1, and the tick at 7 s finds -1 and
     * calls animHideFloat, so the panel toggles about 7 s after the last reset.
     */
    private class AnimTimmerController extends Handler{
        public void handleMessage(Message msg){
            switch (msg.what) {
                case FLOAT_ANIM_TIMER:
                    if (counter>=0){
                        counter--;
                        Message message = mAnimTimmerController.obtainMessage(FLOAT_ANIM_TIMER);
                        mAnimTimmerController.sendMessageDelayed(message, DELAY_CANCEL_TIME);
                    }else {
                        // No tick is queued here, so the chain stops unless animHideFloat reopens
                        // the panel and restarts it.
                        animHideFloat(rl_content);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes the window, clears mView so show() can build it again, and stops the countdown;
     * returns false when nothing is shown or removeView throws.
     */
    public boolean hide() {
        try {
            if (mView != null) {
                wm.removeView(mView);
                mView = null;
                removeFloatAnimTimmer();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A visible panel gets the stretch-close animation and back icon; any other visibility gets
     * stretch-open, the go icon and a restarted countdown. A null panel does nothing, and the
     * result is always false.
     */
    public boolean animHideFloat(RelativeLayout rl_content) {
        try {
            if (rl_content!=null&&rl_content.getVisibility() == VISIBLE) {
                AnimUtils.animateStretchClose(rl_content);
                iv_icon_op.setBackground(mContext.getResources().getDrawable(R.drawable.ic_float_back));
            }else if(rl_content!=null&&rl_content.getVisibility() != VISIBLE){
                AnimUtils.animateStretchOpenFolatView(rl_content);
                resetFloatAnimTimmer();
                iv_icon_op.setBackground(mContext.getResources().getDrawable(R.drawable.ic_float_go));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public void setAnim(View view) {
        Animation naviAnim = AnimationUtils.loadAnimation(mContext, R.anim.navi_bottom_left_in);
        if (view != null)
            view.setAnimation(naviAnim);
    }

    /**
     * Pushes the current wmParams after each drag step; false when not shown or when the update
     * throws.
     */
    public boolean update() {
        try {
            if (mView != null) {
                wm.updateViewLayout(mView, wmParams);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     *
     * @param serviceType 1为正常播报
     * @param leftStation 剩余站次
     * @param nextStation 下一站名称
     */
    String tempLeftStation="";
    /**
     * Example: a first "3" is only recorded, since tempLeftStation starts empty. A later "2"
     * differs, so serviceType 1 reopens a collapsed panel while any other type toggles it and
     * vibrates. A repeat "2" only refreshes texts and layout.
     */
    public boolean update(int serviceType, String leftStation, String nextStation) {
        try {
            if (mView != null) {
                tv_left_station.setText(leftStation);
                tv_next_station.setText(nextStation);
                if (!TextUtils.equals(tempLeftStation, leftStation)) {
                    if (!TextUtils.isEmpty(tempLeftStation)) {
                        if (serviceType == 1) {
                            if (rl_content!=null&&rl_content.getVisibility() != VISIBLE) {
                                AnimUtils.animateStretchOpenFolatView(rl_content);
                                resetFloatAnimTimmer();
                                iv_icon_op.setBackground(mContext.getResources().getDrawable(R.drawable.ic_float_go));
                            }
                        } else {
                            animHideFloat(rl_content);
                            vibrite();
                        }
                    }
                    // Recorded after the checks, so the comparison sees the previous value; an
                    // empty leftStation clears it and suppresses the animation on the next change.
                    tempLeftStation=leftStation;
                }
                wm.updateViewLayout(mView, wmParams);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The pattern alternates off and on times in ms: wait 100, buzz 250, three times, about 1.05 s
     * in all; -1 plays it once.
     */
    private void vibrite() {
        Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {100,250,100,250,100,250};
        mVibrator.vibrate(pattern, -1);
    }

    private int mTouchStartX;
    private int mTouchStartY;
    /**
     * Example: down at raw x 500 and a move to 520 gives x = 20, above the threshold, so
     * wmParams.x drops by 20 and the anchor becomes 520. Smaller moves keep the anchor and add up
     * until one passes 10 px.
     */
    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            int x;
            int y;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    isTouchMove = false;
                    resetFloatAnimTimmer();
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = (int) event.getRawX() - mTouchStartX;
                    y = (int) event.getRawY() - mTouchStartY;
                    // 移动距离超过10px才视为移动
                    if (Math.abs(y) > 10 || Math.abs(x) > 10) {
                        mTouchStartX = (int) event.getRawX();
                        mTouchStartY = (int) event.getRawY();
                        // With right gravity wmParams.x counts from the right edge, so moving the
                        // finger right must shrink it; y counts from the top and is added.
                        wmParams.x-=x;
                        wmParams.y+=y;
                        // 刷新
                        update();
                        isTouchMove = true;
                    }
                    resetFloatAnimTimmer();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isTouchMove &&listener!=null) {
                        // A tap calls the listener 1500 ms after the finger lifts, through a
                        // Handler on the current thread; a drag never calls it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFloatViewClick();
                            }
                        }, 1500);
                    }
                    break;
                default:
                    break;
            }
            return isTouchMove;// 未移动时返回false，以便OnClickListener能收到点击
        }
    };

    /**
     * Same drag handling for ll_small with its own anchor and moved flag but the same wmParams; a
     * tap here toggles the content panel instead of calling the listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener mOnHintTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            int x;
            int y;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHintTouchStartX = (int) event.getRawX();
                    mHintTouchStartY = (int) event.getRawY();
                    isHintTouchMove = false;
                    resetFloatAnimTimmer();
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = (int) event.getRawX() - mHintTouchStartX;
                    y = (int) event.getRawY() - mHintTouchStartY;
                    // 移动距离超过10px才视为移动
                    if (Math.abs(y) > 10 || Math.abs(x) > 10) {
                        mHintTouchStartX = (int) event.getRawX();
                        mHintTouchStartY = (int) event.getRawY();
                        wmParams.x-=x;
                        wmParams.y+=y;
                        // 刷新
                        update();
                        isHintTouchMove = true;
                    }
                    resetFloatAnimTimmer();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isHintTouchMove) {
                        animHideFloat(rl_content);
                    }
                    break;
                default:
                    break;
            }
            return isHintTouchMove;// 未移动时返回false，以便OnClickListener能收到点击
        }
    };
    private int counter = 5;


    /**
     * From API 23 it calls Settings.canDrawOverlays by reflection and ignores op. Below 23 it asks
     * AppOpsManager.checkOp about op for the calling uid and this package. Any failure is logged
     * and yields false.
     */
    @SuppressLint("NewApi")
    public static boolean checkOp(Context context, int op) {


        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<Settings> clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                return (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e("", Log.getStackTraceString(e));
            }
        } else {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                return (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
            } catch (Throwable e) {
                Log.e("", Log.getStackTraceString(e));
            }
        }
        return false;
    }

    public static final int OP_SYSTEM_ALERT_WINDOW = 24;
    /**
     * Starts a request only on API 23 and up when checkOp reports no permission; below 23 the
     * result leads to no action.
     */
    public static void applyOp(Activity context) {
        boolean result = checkOp(context, OP_SYSTEM_ALERT_WINDOW);
        if (Build.VERSION.SDK_INT >= 23) {
            if (!result) {
                applyPermission(context);
            }
        }
    }

    /**
     * Each ROM-specific flow below shows the same confirmation dialog and, on confirm, hands off
     * to the matching ROM utility class; a refusal is only logged.
     */
    protected static void ROM360PermissionApply(final Activity context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    QikuUtils.applyPermission(context);
                } else {
                    Log.e("", "ROM:360, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    protected static void huaweiROMPermissionApply(final Activity context){
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm){
                    HuaweiUtils.applyPermission(context);
                }else{
                    Log.e("", "ROM:huawei, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    protected static void miuiROMPermissionApply(final Activity context) {
        showConfirmDialog(context, new BusNaviFloatView.OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    MiuiUtils.applyMiuiPermission(context);
                } else {
                    Log.e("", "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }


    protected static void meizuROMPermissionApply(final Activity context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    MeizuUtils.applyPermission(context);
                } else {
                    Log.e("", "ROM:meizu, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    /**
     * 所有 API >=　 23　的都需要申请
     */
    protected static void applyPermission(final Activity context) {
        // One ROM detected by RomUtils gets its dedicated flow; every other ROM gets the dialog
        // followed by a PermissionsManager request, whose exceptions are printed and not passed
        // back.
        if (RomUtils.checkIsMeizuRom()) {
            meizuROMPermissionApply(context);
        } else {
            showConfirmDialog(context, new OnConfirmResult() {
                @Override
                public void confirmResult(boolean confirm) {
                    if (confirm) {
                        try {
                            PermissionsManager.getInstance().requestPermission(66);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d("", "user manually refuse OVERLAY_PERMISSION");
                    }
                }

            });
        }
    }

    /**
     * Holds the latest dialog so its button callbacks can dismiss it; each showConfirmDialog call
     * replaces it.
     */
    static FloatPermissionDialog dialog = null;

    /**
     * Neither touching outside nor back closes the dialog, so the user leaves through a button,
     * which reports true or false to result and then dismisses it. If building or showing fails,
     * result is never called.
     */
    @SuppressLint("NewApi")
    protected static void showConfirmDialog(final Activity context, final OnConfirmResult result) {
        try {
            dialog = new FloatPermissionDialog(context, new FloatPermissionDialog.OnOkCallback() {
                @Override
                public void onClick() {
                    result.confirmResult(true);
                    dialog.dismiss();
                }
            }, new FloatPermissionDialog.OnCancelBack() {
                @Override
                public void onCancelClick() {
                    result.confirmResult(false);
                    dialog.dismiss();
                }
            });
            dialog.setOnKeyListener(keylistener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch ( Throwable e) {
            e.printStackTrace();
        }
    }



    /**
     * Consumes back events with repeat count 0 so back cannot close the dialog; other keys and
     * repeated back events fall through.
     */
    private static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    private interface OnConfirmResult {
        void confirmResult(boolean confirm);
    }
    public interface IFloatViewClick{
        void onFloatViewClick();
    }
}
