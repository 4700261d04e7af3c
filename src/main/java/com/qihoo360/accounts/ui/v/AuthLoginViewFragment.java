package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.AuthLoginPresenter;
import com.qihoo360.accounts.ui.base.v.ILoadingEmptyView;

/**
 * The page of a sign-in through another platform: it shows that work is going on while its
 * presenter runs the platform's sign-in.
 */
@ViewPresenter(AuthLoginPresenter.class)
public class AuthLoginViewFragment extends ViewFragment implements ILoadingEmptyView {

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_fragment_loading_empty, container, false);
    }
}
