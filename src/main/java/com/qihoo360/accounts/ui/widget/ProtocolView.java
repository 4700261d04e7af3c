package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;

/**
 * The agreement row: the box the user ticks to accept the licence and privacy policy, and the
 * links that open them in the web page of the account screens.
 */
public class ProtocolView {

    private final CheckBox mCheckBox;

    public ProtocolView(final ViewFragment viewFragment, View rootView, final String licenseUrl,
                        final String privacyUrl) {
        mCheckBox = (CheckBox) rootView.findViewById(R.id.qihoo_accounts_protocol_checkbox);
        bindLink(viewFragment, (TextView) rootView.findViewById(R.id.qihoo_accounts_license), licenseUrl);
        bindLink(viewFragment, (TextView) rootView.findViewById(R.id.qihoo_accounts_privacy), privacyUrl);
    }

    private static void bindLink(final ViewFragment viewFragment, final TextView link, final String url) {
        if (TextUtils.isEmpty(url)) {
            link.setVisibility(View.GONE);
            return;
        }
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("title", link.getText().toString());
                args.putString("url", url);
                viewFragment.showView("qihoo_account_web_view", args);
            }
        });
    }

    public boolean isProtocolChecked() {
        return mCheckBox.isChecked();
    }
}
