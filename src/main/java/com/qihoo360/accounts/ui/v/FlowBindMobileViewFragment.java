package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter;
import com.qihoo360.accounts.ui.base.v.ILoadingEmptyView;

/**
 * First page of binding a mobile number: it shows that work is going on while its presenter looks
 * up the account's security ways.
 */
@ViewPresenter(FlowBindMobilePresenter.class)
public class FlowBindMobileViewFragment extends ViewFragment implements ILoadingEmptyView {

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_fragment_loading_empty, container, false);
    }
}
