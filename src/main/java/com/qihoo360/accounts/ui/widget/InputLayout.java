package com.qihoo360.accounts.ui.widget;

import android.view.View;
import android.widget.EditText;

import com.qihoo360.accounts.ui.base.ViewFragment;

/**
 * One input row of an account page: its layout and its text field, found in the page's view by
 * the ids the subclass names.
 */
public abstract class InputLayout {

    protected final ViewFragment mViewFragment;
    protected final View mRootView;
    protected EditText mInputEditText;
    protected View mInputLayout;

    public InputLayout(ViewFragment viewFragment, View rootView) {
        mViewFragment = viewFragment;
        mRootView = rootView;
        initView();
    }

    protected void initView() {
        mInputLayout = mRootView.findViewById(getInputLayoutResId());
        mInputEditText = (EditText) mRootView.findViewById(getInputEditTextResId());
    }

    protected abstract int getInputEditTextResId();

    protected abstract int getInputLayoutResId();

    public EditText getInputEditText() {
        return mInputEditText;
    }

    public String getInputValue() {
        return mInputEditText.getText().toString().trim();
    }

    public void setInputValue(String value) {
        mInputEditText.setText(value);
    }

    public boolean isVisible() {
        return mInputLayout.getVisibility() == View.VISIBLE;
    }

    public void setVisibility(int visibility) {
        mInputLayout.setVisibility(visibility);
    }
}
