/*
 * Shows the user-experience-plan opt-in screen with a checkbox image. The box's state is stored as
 * a boolean under key_short_cut in the prefs_user_exper preferences through SpUtils, defaulting to
 * true. The image and the row around it both toggle bConfirm, the image and the stored value
 * together. The underlined title opens a bundled HTML page in the app's webview. The back button
 * and the back key both return to AboutMapFragment.
 */
package com.qihoo.msearch.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.map.R;

/**
 * Description: 用户体验计划
 */

public class UserExperiencePlanFragment extends BaseFragment implements View.OnClickListener {
    public final static String Tag = "UserExperiencePlanFragment";
    private ImageView back;
    private ImageView user_exper_confirm;
    private RelativeLayout ll_protocal;
    private TextView tv_user_expr;

    /**
     * Mirrors the stored preference and is overwritten from it in onCreateView, before any click
     * can reach onClick.
     */
    private boolean bConfirm = true;

    public static UserExperiencePlanFragment newInstance(String fromTag) {
        UserExperiencePlanFragment f = new UserExperiencePlanFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromTag", fromTag);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup vg, Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.fragment_user_experience_protocol, null);

        View tint = view.findViewById(R.id.tint_view);
        ImmersionBar.with(this).statusBarColor(android.os.Build.VERSION.SDK_INT >= 23?R.color.transparent:R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tint).init();


        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);

        ll_protocal = (RelativeLayout) view.findViewById(R.id.ll_protocal);
        ll_protocal.setOnClickListener(this);

        tv_user_expr = (TextView) view.findViewById(R.id.tv_user_expr);
        // The underline comes from an HTML u tag, so the title reads like a link.
        tv_user_expr.setText(Html.fromHtml("<u>用户体验计划</u>"));
        tv_user_expr.setOnClickListener(this);

        user_exper_confirm = (ImageView) view.findViewById(R.id.user_exper_confirm);
        // The default is true, so with no stored value the plan counts as agreed and the box shows
        // checked.
        boolean isAgree = SpUtils.getBoolean("prefs_user_exper","key_short_cut",true);
        // keep the toggle state in step with the stored choice
        bConfirm = isAgree;
        if(isAgree){
            user_exper_confirm.setImageResource(R.drawable.agree_checked);
        }else{
            user_exper_confirm.setImageResource(R.drawable.agree_unchecked);
        }
        user_exper_confirm.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackClicked();
        } else if (v.getId() == R.id.user_exper_confirm || v.getId() == R.id.ll_protocal) {
            // Each tap flips the state: checked becomes unchecked and stores false, and the
            // reverse, so the image, the field and the preference always agree afterwards.
            if (bConfirm) {
                bConfirm = false;
                user_exper_confirm.setImageResource(R.drawable.agree_unchecked);
                SpUtils.setBoolean("prefs_user_exper","key_short_cut",false);
            } else {
                bConfirm = true;
                user_exper_confirm.setImageResource(R.drawable.agree_checked);
                SpUtils.setBoolean("prefs_user_exper","key_short_cut",true);
            }
        }else if(v.getId() == R.id.tv_user_expr){
            // An android_asset URL loads the page from the assets packed in the APK, not from the
            // network.
            String url = "file:///android_asset/protocol/user_improvement_plan.html";
            if (mapManager != null) {
                // This fragment's Tag is passed as the origin of the webview page; nothing happens
                // without a mapManager.
                mapManager.go2Webview(Tag,url, true, "用户体验计划", true);
            }
        }
    }

    private void onBackClicked() {
        if (mapManager != null) {
            // Goes back to AboutMapFragment by tag, rather than just popping the previous entry.
            mapManager.back2Tag("AboutMapFragment");
        }
    }

    @SuppressWarnings("deprecation")
    private boolean getPrfs(String key) {
        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences(IS_AGREE_SPFS,
                Context.MODE_PRIVATE);
        return settings.getBoolean(IS_AGREE_KEY, false);
    }

    @Override
    public void onBackKey() {
        if (mapManager != null) {
            mapManager.back2Tag("AboutMapFragment");
        }
    }

    private static final String IS_AGREE_SPFS = "agree_spfs";
    private static final String IS_AGREE_KEY = "agree_key";
}
