/*
 * Describes one passive-login option for the account UI: its platform key, color, icons and labels
 * as resource ids, and how to build its auth listener. getProcessor returns a new
 * SampleAuthProcessor on each call. That processor's createAuthListener wraps the context, bundle
 * and login listener in a CmAuthListener.
 */
package com.qihoo.msearch.quc;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.quick.login.CmAuthListener;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.SampleAuthProcessor;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;

public class CmLoginShowItem implements PassiveShowItem {

    @Override
    public String getPlatformName() {
        return "cm_login";
    }

    @Override
    public IAuthListenerProcessor getProcessor() {
        return new SampleAuthProcessor() {
            @Override
            public AuthListener createAuthListener(Context context, Bundle bundle, AuthLoginListener authLoginListener) {
                return new CmAuthListener(context, bundle, authLoginListener);
            }
        };
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_main;
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_chinamobile;
    }

    @Override
    public int getMainShowNameRes() {
        return R.string.qihoo_accounts_auth_cm_login;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_chinamobile;
    }

    /**
     * Uses the same string resource as getMainShowNameRes; only the main and secondary icons
     * differ.
     */
    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_auth_cm_login;
    }

}
