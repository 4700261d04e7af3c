/*
 * Routes UI requests arriving on QEventBus into fragment switches. init registers this object with
 * the bus and unInit unregisters it, so its handlers receive events only between the two calls;
 * init does not use its activity argument. Each show handler posts a SwitchToFragment event naming
 * the target fragment, and the two search handlers first post a sticky SetQuery so the query stays
 * available to the search fragment once it is shown.
 */
package com.qihoo.souplugin.manager;

import android.util.Log;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin.activity.BaseActivity;
import com.qihoo.souplugin.browser.multitab.ui.BrowserFragment;
import com.qihoo.souplugin.fragment.SearchFloatFragment;
import com.qihoo.souplugin.view.searchview.SearchType;

public class MainUICommandCenter {

    public void init(BaseActivity context) {
        QEventBus.getEventBus().register(this);
    }

    public void unInit() {
        QEventBus.getEventBus().unregister(this);
    }

    public void onEventMainThread(ApplicationEvents.ShowSearchFloatFragment event) {
        Log.d("onEventMainThread","ApplicationEvents.ShowSearchFloatFragment");
        // Posted as a sticky event before the switch so SearchFloatFragment can still receive the
        // query if it subscribes only after it is created; the false flag here differs from the
        // true sent by the recommendation handler.
        QEventBus.getEventBus().postSticky(
                new SearchFloatFragment.SetQuery(event.from, event.query, SearchType.getSearchType(event.searchTypeOrdinal), event.openType, event.backToWhere, false,event.src));
        ApplicationEvents.SwitchToFragment switchEvent = new ApplicationEvents.SwitchToFragment(SearchFloatFragment.class, true);
        QEventBus.getEventBus().post(switchEvent);
    }

    public void onEventMainThread(ApplicationEvents.ShowRecomFloatFragment event) {
            // source code passed to the search fragment: 5 for URL input, 4 otherwise
            int fromType = event.isUrl ? 5 : 4;
            QEventBus.getEventBus().postSticky(new SearchFloatFragment.SetQuery(fromType, event.query, SearchType.getSearchType(event.searchTypeOrdinal), event.openType, event.backToWhere, true,event.src));
            // Adds slide-in and keep-out animations; the two trailing -1 values are passed through
            // unchanged.
            ApplicationEvents.SwitchToFragment switchEvent = new ApplicationEvents.SwitchToFragment(SearchFloatFragment.class, true, R.anim.slide_bottom_in, R.anim.slide_keep_out, -1, -1);
            QEventBus.getEventBus().post(switchEvent);
    }

    public void onEventMainThread(ApplicationEvents.ShowBrowserFragment event) {
        Log.d("test","ApplicationEvents.ShowBrowserFragment");
        ApplicationEvents.SwitchToFragment switchEvent = new ApplicationEvents.SwitchToFragment(BrowserFragment.class, false);
        QEventBus.getEventBus().post(switchEvent);
    }

    public void onEventMainThread(ApplicationEvents.GoHome event) {
        Log.d("test","ApplicationEvents.GoHome");
        if (event.withAnimation) {

        }
    }
}
