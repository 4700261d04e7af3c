/*
 * Supplies a ViewPager's fragments by instantiating classes from a fixed array through reflection,
 * with titles taken from a parallel array; it currently has one page.
 */
package com.qihoo.souplugin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.souplugin.fragment.NewsFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * Position i creates classes[i], and getCount returns this array's length, so a new page needs
     * a class here and a title in TITLE.
     */
    private Class[] classes = {
            NewsFragment.class,
    };

    private final String[] TITLE = {
            "main_tab_1",
    };

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Class cl = classes[position];
        try {
            // Needs a public no-argument constructor; if reflection fails, the error is logged and
            // null is returned.
            fragment = (Fragment) cl.newInstance();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return classes.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any non-negative position inside TITLE even if it has fewer entries
        // than classes.
        return TITLE[position % TITLE.length];
    }

    public String getTitle(int index) {
        // Out-of-range indexes return this fallback and are reported to QdasManager as an error
        // message such as "main_getTitle5".
        String result = "main_tab_err";
        if (index >= 0 && index < TITLE.length) {
            result = TITLE[index];
        } else {
            String etitle = "main_getTitle" + index;
            QdasManager.getInstance().errorMessage(etitle);
        }
        return result;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // A NullPointerException from the superclass is caught and ignored here.
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
        }
    }
}
