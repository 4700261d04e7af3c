/*
 * Shows a full-screen loading dialog with a rotating icon and hint text while a route is computed.
 * A refresh icon, hidden at first, re-runs the search on the RoutineResultFragment found by tag,
 * picking drive, walk or cycle from the saved "routetype" setting. Back and search keys dismiss
 * the dialog, and only back also notifies the OnBackListener.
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

public class NaviRoutineLoadingDialog extends FullScreenDialog {

    private NavigationActivity mContext;
    Animation rotate;
    private OnBackListener onBackListener;
    /**
     * Holds the radio-button id last derived from the saved route type, or -1 until the refresh
     * icon is tapped.
     */
    private int currentRouteType = -1;
    private ImageView iv_loading_icon;
    private ImageView iv_refresh_icon;
    private TextView tv_hint_text;

    public NaviRoutineLoadingDialog(NavigationActivity context) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_navi_routine_loading);

        iv_loading_icon = (ImageView) findViewById(R.id.iv_loading_icon);

        // The rotation is set and started at once, so the dialog spins from construction;
        // startAnim restarts it later.
        rotate = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_loading);
        iv_loading_icon.setAnimation(rotate);
        iv_loading_icon.startAnimation(rotate);

        iv_refresh_icon = (ImageView) findViewById(R.id.iv_refresh_icon);
        iv_refresh_icon.setVisibility(View.GONE);
        tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);

        tv_hint_text.setVisibility(View.VISIBLE);

        iv_refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved route type defaults to 1 and is mapped by MapUtil.getRouteUIID to a
                // radio-button id; an id matching none of the three branches does nothing.
                int traModeID = SettingManager.getInstance().getInt("routetype", 1);
                currentRouteType = MapUtil.getRouteUIID(traModeID);
                if (currentRouteType == R.id.rb_jiache) {
                    getRoutineResultFragment().routineDrive();
                } else if (currentRouteType == R.id.rb_buxing) {
                    getRoutineResultFragment().onBuXing();
                } else if (currentRouteType == R.id.rb_qixing) {
                    getRoutineResultFragment().onQiXing();
                }
            }
        });


        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both keys so the dialog's default key handling does not
                // also run; the search key closes the dialog without calling the listener.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    dismiss();
                    if (keyCode == KeyEvent.KEYCODE_BACK && onBackListener != null) {
                        onBackListener.onBack();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Looks up the fragment by its "RoutineResultFragment" tag in the activity's support fragment
     * manager, so it depends on that tag being used when the fragment is added.
     */
    private RoutineResultFragment getRoutineResultFragment() {
        RoutineResultFragment routineFragment = (RoutineResultFragment) mContext.getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
        return routineFragment;
    }

    public void setHintText(String text){
        tv_hint_text.setText(text);
    }

    public void startAnim() {
        iv_loading_icon.startAnimation(rotate);
    }

    public OnBackListener getOnBackListener() {
        return onBackListener;
    }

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
