package com.qihoo.souplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.haosou.common.anti_fraud.AntiFraud;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.ThisMachine;
import com.qihoo.souplugin.networkdetection.LocalNetworkDetection;
import com.qihoo.souplugin.networkdetection.NetworkDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import servers.Servers;

/**
 * The network diagnosis screen: without any network the check stops at its first step and says why; on this
 * machine's network each check runs against the replacement servers and passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkDiagnosisTest {
    @Test
    public void withoutANetworkTheFirstStepFailsAndTheRestAreMarkedFailed() throws Exception {
        ThisMachine.pointServersHere();
        Application app = RuntimeEnvironment.getApplication();
        AppGlobal.setApp(app);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(null);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    false, NetworkInfo.State.DISCONNECTED));
        }
        // No step past the first may run here: the later ones look up and reach outside hosts.
        assertFalse(LocalNetworkDetection.isWifiAvailable(app) || LocalNetworkDetection.isMobileAvailable(app));

        NetworkDetectionActivity activity = Robolectric.buildActivity(NetworkDetectionActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.detection_list_view);
        NetworkDetection.DetectionItem first = (NetworkDetection.DetectionItem) list.getAdapter().getItem(0);
        for (int i = 0; i < 300 && first.state != NetworkDetection.ABNORMAL; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            first = (NetworkDetection.DetectionItem) list.getAdapter().getItem(0);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NetworkDetection.ABNORMAL, first.state);
        View row = list.getAdapter().getView(0, null, list);
        TextView prompt = (TextView) row.findViewById(R.id.detection_item_prompt);
        assertEquals("请检查网络设置", prompt.getText().toString());
        assertTrue(prompt.getVisibility() == View.VISIBLE);
        // The steps after a failed one are shown as failed too, without running.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            assertEquals(NetworkDetection.ABNORMAL, ((NetworkDetection.DetectionItem) list.getAdapter().getItem(i)).state);
        }
        activity.finish();
    }

    @Test
    public void onThisMachineEachCheckPasses() throws Exception {
        ThisMachine.pointServersHere();
        Application app = RuntimeEnvironment.getApplication();
        AppGlobal.setApp(app);
        try (Servers servers = Servers.start()) {
            // The plug-in's host check asks the address-check service for the search host's addresses, as a network
            // coming up has it do (its first page creates it); the diagnosis trusts only those addresses.
            AntiFraud antiFraud = AntiFraud.getInstance(app);
            antiFraud.onNetworkChanged(ConnectivityManager.TYPE_WIFI);
            for (int i = 0; i < 500 && !antiFraud.isHaosouIp("127.0.0.1"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            NetworkDetectionActivity activity = Robolectric.buildActivity(NetworkDetectionActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.detection_list_view);
            for (int i = 0; i < 6000 && !finished(list); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // name lookup, the route to the search host and its ping (the system's ping at this machine's address),
            // then the speed of the search site's home page
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                NetworkDetection.DetectionItem item = (NetworkDetection.DetectionItem) list.getAdapter().getItem(i);
                assertEquals(item.toString(), NetworkDetection.NORMAL, item.state);
            }
            assertTrue(servers.log.toString(), servers.log.contains("GET search.example/"));
            activity.finish();
        }
    }

    private static boolean finished(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int state = ((NetworkDetection.DetectionItem) list.getAdapter().getItem(i)).state;
            if (state == NetworkDetection.ABNORMAL) {
                return true;
            }
            if (state != NetworkDetection.NORMAL) {
                return false;
            }
        }
        return true;
    }
}
