/*
 * Shows a volume bar for five seconds whenever volumeChanged is called. It picks the Bluetooth bar
 * or the phone bar by the voice selector's rule: Bluetooth connected and "navi_voice_bluetooth" at
 * 0. One delayed message hides both bars, and NavigateVoiceSelectController calls setVolumeGone to
 * clear them when its panel opens.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;

import java.lang.reflect.Method;

public class NavigateVolumeController extends ViewController<RelativeLayout> implements View.OnClickListener {

    private RelativeLayout rl_bluetooth_volume;
    private RelativeLayout ll_phone_voice_volume;
    private ProgressBar pb_bluetooth_volume;
    private ProgressBar pb_phone_volume;
    private TextView tv_find_slient;
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public NavigateVolumeController() {

    }

    @Override
    protected void initAfterSetMainView(RelativeLayout mainView) {
        rl_bluetooth_volume = (RelativeLayout) mainView.findViewById(R.id.rl_bluetooth_voice_volume);
        // The container is made visible while both bars start INVISIBLE, so nothing shows until
        // the first volume change.
        mainView.setVisibility(View.VISIBLE);
        rl_bluetooth_volume.setVisibility(View.INVISIBLE);
        tv_find_slient = (TextView) mainView.findViewById(R.id.tv_find_slient);
        tv_find_slient.setOnClickListener(this);
        ll_phone_voice_volume = (RelativeLayout) mainView.findViewById(R.id.rl_phone_voice_volume);
        ll_phone_voice_volume.setVisibility(View.INVISIBLE);
        pb_bluetooth_volume = (ProgressBar) mainView.findViewById(R.id.pb_bluetooth_volume);
        pb_phone_volume = (ProgressBar) mainView.findViewById(R.id.pb_phone_volume);

    }

    @Override
    public void onClick(View v) {
        // The text under the bar opens the Bluetooth voice choice through the map manager and logs
        // a click event.
        if (v.getId() == R.id.tv_find_slient) {
            mapMediator.getMapManager().go2BluetoothVoiceChoose();
            DotUtils.onEvent("cl_bluetooth_pop");

        }
    }

    /**
     * Same reflective check as in the voice selector: true only for STATE_CONNECTED, false on any
     * exception.
     */
    private boolean getBlueToothConnected() {
        Method method = null;
        try {
            method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            int state = (Integer) method.invoke(mBluetoothAdapter);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                NavigateLogUtil.log("bluetoothSound", "BluetoothAdapter.STATE_CONNECTED");
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * volume goes straight into the chosen bar's progress. Each call shows one bar, hides the
     * other and restarts the five-second timer, so repeated changes keep the bar visible.
     */
    public void volumeChanged(int volume) {
        int voice_bluetooth = SettingManager.getInstance().getInt("navi_voice_bluetooth", 0);

        // Example: connected with the setting at 1 (phone chosen) takes the else branch and shows
        // the phone bar.
        if (getBlueToothConnected() && voice_bluetooth == 0) {
            DotUtils.onEvent("sh_bluetooth_pop");

            pb_bluetooth_volume.setProgress(volume);
            rl_bluetooth_volume.setVisibility(View.VISIBLE);
            ll_phone_voice_volume.setVisibility(View.GONE);
        } else {
            pb_phone_volume.setProgress(volume);
            ll_phone_voice_volume.setVisibility(View.VISIBLE);
            rl_bluetooth_volume.setVisibility(View.GONE);
        }
        // Removing first ensures that only the latest change's timer runs.
        secondHandler.removeMessages(MSG_PB_MISS);
        secondHandler.sendEmptyMessageDelayed(MSG_PB_MISS, 5000);
    }

    final int MSG_PB_MISS = 11;

    @SuppressLint("HandlerLeak")
    private Handler secondHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == MSG_PB_MISS) {
                    rl_bluetooth_volume.setVisibility(View.GONE);
                    ll_phone_voice_volume.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides both bars at once; a queued MSG_PB_MISS still fires later but only hides them again.
     */
    public void setVolumeGone() {
        rl_bluetooth_volume.setVisibility(View.GONE);
        ll_phone_voice_volume.setVisibility(View.GONE);
    }
}
