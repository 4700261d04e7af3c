/*
 * Shows a draggable overlay window through WindowManager, and offers static helpers that ask the
 * user for overlay permission. The constructor prepares layout params anchored top-left at the
 * given x and y. show() inflates and adds the view once, and hide() removes it and clears mView;
 * both update methods act only while mView is set, so calls made before show() or after hide()
 * return false. A touch listener on the inflated view drags the window by changing wmParams and
 * calling update(). It reports a tap to IFloatViewClick only when no drag happened. applyOp starts
 * the permission path: it checks the permission, then routes either to a ROM-specific flow or to a
 * confirmation dialog held in the static dialog field.
 */
package com.qihoo.msearch.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.dialog.FloatPermissionDialog;
import com.qihoo.msearch.base.permission.PermissionsManager;
import com.qihoo.msearch.base.rom.AuthUtils;
import com.qihoo.msearch.base.rom.MeizuUtils;
import com.qihoo.msearch.base.rom.RomUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian._public.util.DeviceUtils;

/**
 * 悬浮窗
 */
public class CustomFloatView extends FrameLayout {
    /**
     * Fired from ACTION_UP only when the gesture never passed the drag threshold.
     */
    public interface IFloatViewClick {
        /**
         * 悬浮窗点击
         */
        void onFloatViewClick();
    }
    /**
     * Set through setFloatViewClickListener. While it is null, taps are ignored but dragging still
     * works.
     */
    private IFloatViewClick listener;

    private Context mContext;
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;
    /**
     * The constructor overwrites this default with the status bar height. It is the smallest y a
     * drag can reach, so the window cannot be pulled under the status bar.
     */
    private int mTopMargin = 72;

    /**
     * Raw screen point the window last moved from. ACTION_DOWN resets it and each accepted move
     * advances it, so dx and dy are step deltas, not totals from the first touch.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    /**
     * Shared across events of one gesture: cleared on ACTION_DOWN, set on the first accepted move,
     * and read on ACTION_UP to tell a drag from a tap.
     */
    private boolean isTouchMove = false;

    /**
     * Null until show() succeeds and again after hide(). Every other method uses it as the "is
     * showing" flag.
     */
    private ViewGroup mView = null;
    private ImageView iv_icon1 = null;
    private TextView tv_title1 = null;
    private TextView tv_title2 = null;

    /**
     * Because gravity is LEFT|TOP, x and y are the initial top-left position in screen pixels.
     * Nothing appears until show() is called.
     */
    public CustomFloatView(Context context, int x, int y) {
        super(context);
        mContext = context;
        mTopMargin = DeviceUtils.getStatusBarHeight(mContext);
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = x;
        wmParams.y = y;
        // Uses TYPE_TOAST below Android M and TYPE_SYSTEM_ALERT from M on.
        int type =	WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            type =	WindowManager.LayoutParams.TYPE_TOAST;
        }
        wmParams.type = type;
        wmParams.format = 1;
        wmParams.flags = 1900840;
        // WRAP_CONTENT makes the window size follow the inflated layout.
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setFloatViewClickListener(IFloatViewClick listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility") private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (!isTouchMove && listener != null) {
                        listener.onFloatViewClick();
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // A new gesture starts as a possible tap, measured from this raw point.
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    isTouchMove = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int x = (int) event.getRawX();
                    final int y = (int) event.getRawY();
                    final int dx = x - mTouchStartX;
                    final int dy = y - mTouchStartY;
                    // A move of 10 px or less on both axes is ignored, so small jitter does not
                    // turn a tap into a drag. Example: with the start at (100,200), a move to
                    // (105,208) gives dx=5 and dy=8, so nothing happens. A move to (100,215) gives
                    // dy=15, so the window shifts 15 px down and the start becomes (100,215).
                    if (Math.abs(dy) > 10 || Math.abs(dx) > 10) {
                        mTouchStartX = x;
                        mTouchStartY = y;
                        wmParams.x += dx;
                        wmParams.y += dy;
                        // Only y is clamped, at the status bar height; x can go anywhere.
                        if (wmParams.y < mTopMargin) {
                            wmParams.y = mTopMargin;
                        }
                        update();
                        isTouchMove = true;
                    }
                    break;
            }
            // Before any drag the events stay unconsumed. After a drag begins, every later event
            // in the gesture, including ACTION_UP, returns true.
            if (isTouchMove) {
                return true;
            }
            return false;
        }
    };

    /**
     * Inflates and adds the overlay only while it is not shown; a second call while showing
     * returns false and changes nothing. If inflation or addView throws, mView is reset so a later
     * call can try again. wmParams survives hide(), so a re-shown overlay appears where it was
     * last dragged.
     */
    public boolean show() {
        try {
            if (mView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                mView = (ViewGroup) inflater.inflate(R.layout.float_window_view, null);
                mView.setOnTouchListener(mOnTouchListener);

                iv_icon1 = (ImageView) mView.findViewById(R.id.iv_icon1);
                tv_title1 = (TextView) mView.findViewById(R.id.tv_title1);
                tv_title2 = (TextView) mView.findViewById(R.id.tv_title2);
                // Tapping the ll_3 child removes the whole overlay through hide().
                View ll_3 = mView.findViewById(R.id.ll_3);
                ll_3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hide();
                    }
                });

                wm.addView(mView, wmParams);
                return true;
            }
        } catch (Exception e) {
            mView = null;
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears mView only after removeView succeeds. It returns false when nothing is shown or
     * removal throws; in the second case mView is kept.
     */
    public boolean hide() {
        try {
            if (mView != null) {
                wm.removeView(mView);
                mView = null;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pushes the current wmParams, that is the position, to the window. The drag handler calls it
     * after each accepted move.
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
     * Changes only the parts given: an iconId of 0 or an empty or null title leaves that part as
     * it is, so update(0, "A", null) changes only the first title. The icon is applied as the
     * image view's background.
     */
    public boolean update(int iconId, String title1, String title2) {
        try {
            if (mView != null) {
                if (iconId != 0) {
                    iv_icon1.setBackgroundResource(iconId);
                }
                if (!TextUtils.isEmpty(title1)) {
                    tv_title1.setText(title1);
                }
                if (!TextUtils.isEmpty(title2)) {
                    tv_title2.setText(title2);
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
     * 检测FLOAT权限，没有去申请
     * @param context
     */
    public static void applyOp(Context context) {
        // Below Android M no request is made even when the check fails. From M on, a failed check
        // leads to applyPermission.
        boolean result = AuthUtils.checkSysAlert(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !result) {
            applyPermission(context);
        }
    }

    /**
     * 魅族ROM申请悬浮窗权限
     * @param context
     */
    protected static void meizuROMPermissionApply(final Context context){
        // The ROM utility's own permission request runs only on confirm; a refusal is only logged.
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if(confirm){
                    MeizuUtils.applyPermission(context);
                }else{
                    Log.e("", "ROM:meizu, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    /**
     * 申请权限
     * @param context
     */
    protected static void applyPermission(Context context) {
        // 对于部分ROM的特殊处理
        if(RomUtils.checkIsMeizuRom()){
            // The ROM check comes first, so that ROM takes its own branch at any API level. Other
            // ROMs get the dialog only from M on; below M nothing happens.
            meizuROMPermissionApply(context);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 弹出框的回调
            showConfirmDialog(context, new OnConfirmResult() {
                @Override
                public void confirmResult(boolean confirm) {
                    if(confirm){
                        try {
                            // Any exception from the PermissionsManager request is printed and
                            // swallowed, so the caller learns nothing of a failure.
                            PermissionsManager.getInstance().requestPermission(66);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Log.d("", "user manually refuse OVERLAY_PERMISSION");
                    }
                }
            });
        }
    }

    /**
     * Holds the most recently created permission dialog. Both button callbacks dismiss through
     * this field after reporting the choice.
     */
    static FloatPermissionDialog dialog = null;

    /**
     * 弹框询问用户是否开启悬浮窗权限
     */
    @SuppressLint("NewApi")
    protected static void showConfirmDialog(final Context context, final OnConfirmResult result) {
        try {
            // Each button reports its choice to result first, then closes the dialog.
            dialog = new FloatPermissionDialog(context,
                    new FloatPermissionDialog.OnOkCallback() {
                        @Override
                        public void onClick() {
                            result.confirmResult(true);
                            dialog.dismiss();
                        }
                    },
                    new FloatPermissionDialog.OnCancelBack() {
                        @Override
                        public void onCancelClick() {
                            result.confirmResult(false);
                            dialog.dismiss();
                        }
                    });
            // Blocking BACK and outside taps means the dialog can be closed only through its two
            // buttons.
            dialog.setOnKeyListener(keylistener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The content text is set after show(). Any Throwable during creation or showing is
            // printed, and no callback fires.
            dialog.setContent("来电话时看导航，是否开启？");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener(){
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes a BACK press only when its repeat count is 0. Other keys, and repeated BACK
            // events, return false and get default handling.
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                return true;
            }else{
                return false;
            }
        }
    };


    /**
     * Connects the dialog buttons to the follow-up action the caller wants to run.
     */
    private interface OnConfirmResult{
        void confirmResult(boolean confirm);
    }
}
