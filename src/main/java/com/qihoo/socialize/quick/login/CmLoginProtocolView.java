/*
 * Binds the login agreement area inside a given root view. The license string is parsed as HTML
 * through QihooCmHtmlTagHandler, so its quc-tagged text becomes coloured and clickable. A tip line
 * is built from start text, the app's label and end text. A click on tagged text calls onClick
 * here, which opens CmProtocolActivity. All of this work runs in the constructor, so the root view
 * must already contain both text views.
 */
package com.qihoo.socialize.quick.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.qihoo.socialize.quick.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

public class CmLoginProtocolView implements QihooCmHtmlTagHandler.SpanClickListener {

    /**
     * 用户协议内容框
     */
    private TextView mProtocolInfo;
    private TextView mProtocolTips;

    private Context mContext;
    private View mRootView;

    public CmLoginProtocolView(Context context, View rootView) {
        mContext = context;
        mRootView = rootView;

        mProtocolInfo = (TextView) mRootView.findViewById(R.id.protocol_content);
        mProtocolTips = (TextView) mRootView.findViewById(R.id.umc_login_protocol_tips);

        // Passing true registers this object as the click listener; without that the tagged text
        // is still coloured, but a click does nothing.
        initHtmlTag(mProtocolInfo, ResourceReadUtils.getString(mContext, R.string.qihoo_umc_login_license), true);

        mProtocolTips.setText(getProtocolTips());
    }


    private void initHtmlTag(TextView protocolView, String info, boolean isLink) {
        QihooCmHtmlTagHandler qucHandler = new QihooCmHtmlTagHandler();
        // The raw string is set on the view and read back, and Html.fromHtml then parses that
        // text.
        protocolView.setText(info);
        if (isLink) {
            qucHandler.setSpanClickListener(this);
        }
        int qucColor = ResourceReadUtils.getColor(mContext, com.qihoo360.accounts.ui.R.color.qihoo_accounts_protocol_color);
        qucHandler.setColor(qucColor);
        protocolView.setText(Html.fromHtml(protocolView.getText().toString(), null, qucHandler));
        // LinkMovementMethod routes touches to the ClickableSpans, and the transparent highlight
        // hides the selection colour when a span is tapped.
        protocolView.setMovementMethod(new LinkMovementMethod());
        protocolView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 用户协议被点击
     */
    @Override
    public void onClick(View view, int tagIndex) {
        // tagIndex is ignored, so every tagged span opens the same agreement page.
        Intent protocol = new Intent(mContext,CmProtocolActivity.class);
        mContext.startActivity(protocol);
    }

    private String getProtocolTips() {
        // For example: the start text, a space, the app label, a space, then the end text.
        return ResourceReadUtils.getString(mContext, R.string.qihoo_umc_login_license_tips_start)
                + " " + getApplicationLabel() + " "
                + ResourceReadUtils.getString(mContext, R.string.qihoo_umc_login_license_tips_end);
    }

    /**
     * 获取app 应用的名称
     */
    private String getApplicationLabel() {

        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(mContext.getApplicationContext()
                                                                 .getPackageName(),
                    0);
            return info.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package lookup fails, the tips_middle string is used in place of the label.
            return ResourceReadUtils.getString(mContext, R.string.qihoo_umc_login_license_tips_middle);
        }

    }
}
