package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Layout factory of the account screens: views with a registered helper are built by it, all
 * others by the factory it wraps (or by the inflater itself).
 */
public class QihooAccountFactory implements LayoutInflater.Factory {

    /** Builds one view class of the account layouts. */
    public interface ViewHelper {
        View createView(Context context, AttributeSet attrs);
    }

    private final LayoutInflater.Factory mFactory;
    private final Map<String, ViewHelper> mHelpers = new HashMap<String, ViewHelper>();

    public QihooAccountFactory(LayoutInflater.Factory factory) {
        mFactory = factory;
    }

    public void addHelper(String viewName, ViewHelper helper) {
        mHelpers.put(viewName, helper);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        ViewHelper helper = mHelpers.get(name);
        if (helper != null) {
            return helper.createView(context, attrs);
        }
        return mFactory == null ? null : mFactory.onCreateView(name, context, attrs);
    }
}
