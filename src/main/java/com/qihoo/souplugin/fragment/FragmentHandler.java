package com.qihoo.souplugin.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.souplugin.browser.multitab.ui.BrowserFragment;

import java.util.List;

/**
 * The pages of an activity in its content area, one on top at a time. A page shown without the
 * back stack, other than the browser, is a stub page: the browser goes back to the last of them
 * when its tabs are done.
 */
public class FragmentHandler {
    public static final FragmentHandler NULL_HANDLER = new FragmentHandler(null);

    private final FragmentManager mFragmentManager;
    private Fragment mCurrentFragment;
    private boolean mCurrentInBackStack;
    private Fragment mStubLastFragment;

    public FragmentHandler(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        if (fragmentManager != null) {
            fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    Fragment top = findTopFragment();
                    if (top != null) {
                        mCurrentFragment = top;
                        mCurrentInBackStack = mFragmentManager.getBackStackEntryCount() > 0;
                    }
                }
            });
        }
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public Fragment getStubLastFragment() {
        return mStubLastFragment;
    }

    /** Shows the page of the class on top, made the first time; -1 leaves an animation unset. */
    public void switchToFragment(Class<? extends Fragment> clazz, boolean addToBackStack, int enterAnim, int exitAnim,
                                 int popEnterAnim, int popExitAnim, Activity activity) {
        if (mFragmentManager == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (!addToBackStack && mFragmentManager.getBackStackEntryCount() > 0) {
            // A page level: the overlays on the back stack close first.
            try {
                mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                LogUtils.e(e);
            }
            mCurrentFragment = findTopFragment();
            mCurrentInBackStack = false;
        }
        String tag = clazz.getName();
        Fragment target = mFragmentManager.findFragmentByTag(tag);
        if (target != null && target == mCurrentFragment && !target.isHidden()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (enterAnim != -1 && exitAnim != -1) {
            if (popEnterAnim != -1 && popExitAnim != -1) {
                transaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
            } else {
                transaction.setCustomAnimations(enterAnim, exitAnim);
            }
        }
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        if (target == null) {
            try {
                target = clazz.newInstance();
            } catch (Exception e) {
                LogUtils.e(e);
                return;
            }
            transaction.add(android.R.id.content, target, tag);
        } else {
            transaction.show(target);
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();

        if (mCurrentFragment != null && !mCurrentInBackStack && !(mCurrentFragment instanceof BrowserFragment)) {
            mStubLastFragment = mCurrentFragment;
        }
        mCurrentFragment = target;
        mCurrentInBackStack = addToBackStack;
    }

    private Fragment findTopFragment() {
        List<Fragment> fragments = mFragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }
}
