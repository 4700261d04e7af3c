package com.qihoo360.accounts.sso.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;

/**
 * Builds the MaxHeightListView of the account layouts.
 */
public class MaxHeightListViewHelper implements QihooAccountFactory.ViewHelper {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new MaxHeightListView(context, attrs);
    }
}
