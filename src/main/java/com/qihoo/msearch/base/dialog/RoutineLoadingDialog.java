/*
 * Full-screen loading cover for route planning, with a spinning icon that starts as soon as the
 * dialog is built. The refresh icon and the hint text start hidden, and nothing in this class
 * makes them visible. Tapping refresh reads the stored route type and maps it to a route-mode
 * button id. It then reruns the matching drive, walk or ride search on the fragment tagged
 * "RoutineResultFragment" in the host activity. The back key, the search key and cancel all simply
 * dismiss.
 */
package com.qihoo.msearch.base.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.map.R;

public class RoutineLoadingDialog extends FullScreenDialog {
    Animation rotate;
    private NavigationActivity mContext;
    private ImageView iv_loading_icon;
    private OnBackListener onBackListener;
    private ImageView iv_refresh_icon;
    private TextView tv_hint_text;
    /**
     * Stays -1 until the first refresh tap, then holds the mode button id from the most recent
     * tap.
     */
    private int currentRouteType = -1;

    public RoutineLoadingDialog(NavigationActivity context) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_navi_loading);
        iv_loading_icon = (ImageView) findViewById(R.id.iv_loading_icon);
        rotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_loading);
        // Setting and starting the animation here makes the icon spin from construction on, before
        // the dialog is shown.
        iv_loading_icon.setAnimation(rotate);
        iv_loading_icon.startAnimation(rotate);
        iv_refresh_icon = (ImageView) findViewById(R.id.iv_refresh_icon);
        iv_refresh_icon.setVisibility(View.GONE);

        tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
        tv_hint_text.setVisibility(View.GONE); // 未加载到数据 提示消息
        iv_refresh_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads "routetype" from settings, defaulting to 1 when nothing was saved;
                // getRouteUIID turns it into one of the mode button ids compared below.
                int traModeID = SettingManager.getInstance().getInt("routetype", 1);

                currentRouteType = MapUtil.getRouteUIID(traModeID);

                // 如果当前路线路线 ui 是驾车 那么应该执行 驾车查询逻辑
                if (currentRouteType == R.id.rb_jiache) {
                    // The fragment is looked up anew on each tap and must be attached at that
                    // time.
                    getRoutineResultFragment().routineDrive();

                    // 如果是步行
                } else if (currentRouteType == R.id.rb_buxing) {

                    getRoutineResultFragment().onBuXing();

                    // 如果是骑行
                } else if (currentRouteType == R.id.rb_qixing) {
                    // An id matching none of the three branches leaves the tap without effect.
                    getRoutineResultFragment().onQiXing();
                }
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Back and search are consumed and close the dialog; every other key returns false
                // and gets default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK || KeyEvent.KEYCODE_SEARCH == keyCode) {
                    dismiss();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Looks the fragment up by tag in the activity's support fragment manager, returning null when
     * none is attached.
     */
    private RoutineResultFragment getRoutineResultFragment() {
        RoutineResultFragment routineFragment = (RoutineResultFragment) mContext.getSupportFragmentManager()
                .findFragmentByTag("RoutineResultFragment");
        return routineFragment;
    }

    /**
     * Restarts the rotation on the loading icon, for example before the dialog is shown again.
     */
    public void startAnim() {
        iv_loading_icon.startAnimation(rotate);
    }

    public OnBackListener getOnBackListener() {
        return onBackListener;
    }

    /**
     * Only stored and returned here; no code in this class calls onBack.
     */
    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnBackListener {
        public void onBack();
    }
}
