package com.qihoo360.accounts.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Host of the account pages: it shows one ViewFragment at a time (looked up by its page key),
 * keeps the pages opened before it for Back, drives their presenters, and ends with a result for
 * the app (result codes and the signed-in account in the data Intent).
 */
public class AppViewActivity extends Activity {

    private static final String TAG = "ACCOUNT.AppViewActivity";

    /** Bundle key of the app's IAccountListener. */
    public static final String KEY_LISTENER = "qihoo_account_callback_listener";

    /** Result data key of the signed-in account (a QihooAccount). */
    public static final String KEY_USER_INFO = "qihoo_account_user_info";

    /** Page key -> ViewFragment class, filled by the screens that show them. */
    private static final Map<String, Class<? extends ViewFragment>> sViews =
            new HashMap<String, Class<? extends ViewFragment>>();

    private final LinkedList<Page> mPages = new LinkedList<Page>();

    private FrameLayout mContainer;

    private boolean mResumed;

    /** The screen's arguments (the starting Intent's extras), read once and shared by its pages. */
    private Bundle mArgsBundle;

    private static final class Page {
        ViewFragment fragment;
        View view;
        List<AbsBasePresenter> presenters = new ArrayList<AbsBasePresenter>();
        int requestCode = -1;
    }

    public static void registerView(String viewKey, Class<? extends ViewFragment> fragmentClass) {
        sViews.put(viewKey, fragmentClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        setContentView(mContainer);
    }

    public void showView(String viewKey, Bundle args) {
        showView(viewKey, args, false);
    }

    /** Opens the page of that key; finishCurrent first closes the page on top. */
    public void showView(String viewKey, Bundle args, boolean finishCurrent) {
        if (finishCurrent && !mPages.isEmpty()) {
            destroyPage(mPages.removeLast());
        }
        openPage(viewKey, args, -1);
    }

    /** Opens a page whose result (setPageResult) comes back to onActivityResult with requestCode. */
    public void showViewWithResult(String viewKey, Bundle args, int requestCode) {
        openPage(viewKey, args, requestCode);
    }

    private void openPage(String viewKey, Bundle args, int requestCode) {
        Class<? extends ViewFragment> fragmentClass = sViews.get(viewKey);
        if (fragmentClass == null) {
            Log.e(TAG, "no page for " + viewKey);
            return;
        }
        Bundle arguments = args == null ? new Bundle() : args;
        Page page = new Page();
        page.requestCode = requestCode;
        try {
            page.fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            Log.e(TAG, "cannot create page " + fragmentClass, e);
            return;
        }
        page.fragment.attach(this, arguments);
        page.view = page.fragment.onCreateView(getLayoutInflater(), mContainer, arguments);
        ViewPresenter annotation = page.fragment.getClass().getAnnotation(ViewPresenter.class);
        if (annotation != null) {
            for (Class<? extends AbsBasePresenter> presenterClass : annotation.value()) {
                try {
                    AbsBasePresenter presenter = presenterClass.newInstance();
                    presenter.attach(this, page.fragment);
                    page.presenters.add(presenter);
                } catch (Exception e) {
                    Log.e(TAG, "cannot create presenter " + presenterClass, e);
                }
            }
        }
        if (!mPages.isEmpty()) {
            pausePage(mPages.getLast());
            mPages.getLast().view.setVisibility(View.GONE);
        }
        mPages.add(page);
        mContainer.addView(page.view);
        for (AbsBasePresenter presenter : page.presenters) {
            presenter.onCreate(arguments);
        }
        if (mResumed) {
            resumePage(page);
        }
    }

    /** Closes the page on top and hands its result to the page that asked for it. */
    public void setPageResult(int resultCode, Intent data) {
        if (mPages.isEmpty()) {
            return;
        }
        Page page = mPages.getLast();
        closeTopPage();
        if (page.requestCode >= 0) {
            if (!mPages.isEmpty()) {
                for (AbsBasePresenter presenter : mPages.getLast().presenters) {
                    presenter.onActivityResult(page.requestCode, resultCode, data);
                }
            }
            onActivityResult(page.requestCode, resultCode, data);
        }
    }

    private void closeTopPage() {
        Page page = mPages.removeLast();
        pausePage(page);
        destroyPage(page);
        if (mPages.isEmpty()) {
            finish();
        } else {
            mPages.getLast().view.setVisibility(View.VISIBLE);
            if (mResumed) {
                resumePage(mPages.getLast());
            }
        }
    }

    private void resumePage(Page page) {
        for (AbsBasePresenter presenter : page.presenters) {
            presenter.onResume();
        }
    }

    private void pausePage(Page page) {
        for (AbsBasePresenter presenter : page.presenters) {
            presenter.onPause();
        }
    }

    private void destroyPage(Page page) {
        mContainer.removeView(page.view);
        for (AbsBasePresenter presenter : page.presenters) {
            presenter.onDestroy();
        }
        page.fragment.onDestroy();
    }

    public Bundle getArgsBundle() {
        if (mArgsBundle == null) {
            Bundle extras = getIntent().getExtras();
            mArgsBundle = extras == null ? new Bundle() : extras;
        }
        return mArgsBundle;
    }

    /** The app's listener, from the screen's arguments; null when the app gave none. */
    public IAccountListener getAccountListener() {
        return (IAccountListener) getArgsBundle().getSerializable(KEY_LISTENER);
    }

    /**
     * A sign-in succeeded: the app's listener gets it first; unless it handles it, the screen
     * ends with RESULT_OK and the account under KEY_USER_INFO.
     */
    public void handleLoginSuccess(UserTokenInfo userTokenInfo) {
        IAccountListener listener = getAccountListener();
        if (listener == null || !listener.handleLoginSuccess(this, userTokenInfo)) {
            Intent data = new Intent();
            data.putExtra(KEY_USER_INFO, userTokenInfo.toQihooAccount());
            existForBack(RESULT_OK, data);
        }
    }

    /** A sign-in failed: the app's listener gets it; true when it has handled it. */
    public boolean handleLoginError(int errType, int errCode, String errMsg) {
        IAccountListener listener = getAccountListener();
        return listener != null && listener.handleLoginError(errType, errCode, errMsg);
    }

    /** Ends the screen with this result. */
    public void existForBack(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mPages.size() > 1) {
            closeTopPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (!mPages.isEmpty()) {
            resumePage(mPages.getLast());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        if (!mPages.isEmpty()) {
            pausePage(mPages.getLast());
        }
    }

    @Override
    protected void onDestroy() {
        while (!mPages.isEmpty()) {
            destroyPage(mPages.removeLast());
        }
        super.onDestroy();
    }
}
