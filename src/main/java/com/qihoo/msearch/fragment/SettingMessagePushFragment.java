/*
 * Shows four push-notification switches and stores each one's state. onCreateView fills
 * cb_close_push together with two maps: idmap goes from view id to array index, and strmap goes
 * from index to preference key. onCheckedChanged relies on both maps, so it must not run before
 * onCreateView. Turning a switch on stores it at once, and turning one off needs confirmation in a
 * dialog. For indexes 0 to 2, uploadEvent logs an event and sends the new state with the device id
 * in a GET request. Index 3 (parking) is only stored locally.
 */
package com.qihoo.msearch.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.dialog.VersionLatestDialog;
import com.qihoo.msearch.base.utils.Constant;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.QSRNetConnection;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ToastLogs;
import com.qihoo.msearch.map.R;
import com.qihoo.pushsdk.cx.PushClientConfig;

import java.util.HashMap;
import java.util.Map;

public class SettingMessagePushFragment extends  BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String Tag = "SettingMessagePushFragment";
    /**
     * The size 4 matches the four ids put into idmap; slots are addressed by the index idmap
     * returns.
     */
    CheckBox[] cb_close_push = new CheckBox[4];


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view =inflater.inflate(R.layout.fragment_setting_messagepush,null);
        view.findViewById(R.id.back).setOnClickListener(this);
        TextView title=(TextView)view.findViewById(R.id.tv_title);
        title.setText("推送消息设置");
        View tintView=view.findViewById(R.id.tint_view);
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M?R.color.transparent:R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tintView).init();
        cb_close_push[0] = (CheckBox) view.findViewById(R.id.cb_weather_push);
        cb_close_push[1] = (CheckBox) view.findViewById(R.id.cb_trafficcon_push);
        cb_close_push[2] = (CheckBox) view.findViewById(R.id.cb_around_push);
        cb_close_push[3] = (CheckBox) view.findViewById(R.id.cb_parking_push);
        // Both maps are built here and declared as fields further down, because the listeners use
        // them after this method returns.
        idmap = new HashMap<>();
        idmap.put(R.id.cb_weather_push, 0);
        idmap.put(R.id.cb_trafficcon_push, 1);
        idmap.put(R.id.cb_around_push, 2);
        idmap.put(R.id.cb_parking_push, 3);
        strmap = new HashMap<>();
        // Keys are filed through idmap so each index lines up with its key, for example
        // cb_trafficcon_push → 1 → "cb_trafficcon_push_open".
        strmap.put(idmap.get(R.id.cb_weather_push), "cb_weather_push_open");
        strmap.put(idmap.get(R.id.cb_trafficcon_push), "cb_trafficcon_push_open");
        strmap.put(idmap.get(R.id.cb_around_push), "cb_around_push_open");
        strmap.put(idmap.get(R.id.cb_parking_push), "cb_parking_push_open");

        // HashMap order is unspecified, but each pass touches a different box, so order does not
        // matter. The listener is set after setChecked so restoring a value does not upload it.
        for (int id : idmap.keySet()) {
            int index = idmap.get(id);
            cb_close_push[index].setChecked(SettingManager.getInstance().getBoolean(strmap.get(index), true));
            cb_close_push[index].setOnCheckedChangeListener(this);
        }
        return view;
    }

    private void onBackClicked() {
        if (mapManager != null)
            mapManager.back();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            onBackClicked();
        }
    }

    Map<Integer, Integer> idmap;
    Map<Integer, String> strmap;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean is) {
        final int id = compoundButton.getId();
        // This guard keeps idmap.get from returning null for an unknown id, which would throw when
        // unboxed to int.
        if (id == R.id.cb_weather_push || id == R.id.cb_trafficcon_push || id == R.id.cb_around_push
                || id == R.id.cb_parking_push) {
            if (is) {
                cb_close_push[idmap.get(id)].setChecked(true);
                SettingManager.getInstance().putBoolean(strmap.get(idmap.get(id)), true);
                uploadEvent(idmap.get(id), true);
            } else {
                // While the dialog is open, the box is already unchecked but the stored value is
                // still true.
                VersionLatestDialog dialog = new VersionLatestDialog(getActivity());
                dialog.setTitleText("关闭之后就收不到通知了，确定关闭嘛？");
                dialog.setRightListenner("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming stores false and uploads. The box is already unchecked, so
                        // setChecked(false) fires no callback.
                        cb_close_push[idmap.get(id)].setChecked(false);
                        SettingManager.getInstance().putBoolean(strmap.get(idmap.get(id)), false);
                        uploadEvent(idmap.get(id), false);
                    }
                });
                dialog.setLeftListenner("再看看", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing to keep the switch re-checks the box. That re-enters this
                        // method with is true, which also stores true and uploads an open event.
                        cb_close_push[idmap.get(id)].setChecked(true);
                        SettingManager.getInstance().putBoolean(strmap.get(idmap.get(id)), true);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Here id is the array index from idmap, not a view id: 0 is weather, 1 is traffic, 2 is
     * around. Any other index, including 3 for parking, returns before a URL is built.
     */
    private void uploadEvent(int id, boolean isOpen) {
        try {
            StringBuilder url = new StringBuilder();
            String par = "";
            switch (id) {
                case 0:
                    par = "isweather";
                    DotUtils.onEvent(isOpen?"sh_set_weather_open":"sh_set_weather_close");
                    break;
                case 1:
                    par = "istraffic";
                    DotUtils.onEvent(isOpen ? "sh_set_end_open" : "sh_set_end_close");
                    break;
                case 2:
                    par = "isaround";
                    DotUtils.onEvent(isOpen ? "sh_set_hotpoi_open" : "sh_set_hotpoi_close");
                    break;
                default:
                    return;
            }
            // The URL is QSR_UPLOAD_URL followed directly by par=1 or par=0, then &m2= and the
            // device id, for example "…isweather=1&m2=…". So QSR_UPLOAD_URL must end where a query
            // parameter can start.
            url.append(Constant.QSR_UPLOAD_URL);
            url.append(par);
            url.append("=");
            url.append(isOpen ? "1" : "0");
            url.append("&");
            url.append("m2=");
            url.append(PushClientConfig.getDeviceId(mContext));
            NavigateLogUtil.log("urllog",url.toString());
            // Both success and failure only show the response through ToastLogs; the stored flag
            // is not changed either way.
            QSRNetConnection.get(url.toString(), null, new QSRNetConnection.OnCallback() {
                @Override
                public void onSuccess(String s) {
                    ToastLogs.show("uploadEvent" + s);
                }

                @Override
                public void onFailure(String s) {
                    ToastLogs.show("uploadEvent" + s);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackKey() {
        // The hardware back key goes through the same null-checked mapManager.back() as the
        // title-bar button.
        onBackClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
