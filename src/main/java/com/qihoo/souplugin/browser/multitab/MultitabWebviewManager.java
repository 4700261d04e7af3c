/*
 * Keeps the ordered list of browser tab controllers in use, tracks which one is current, and moves
 * removed controllers through an idle pool for reuse. In loadUrl, makeInstanceByOpenType picks or
 * creates a controller for the open type. AdjustInstanceByBackTo then sets that controller's back
 * target and inserts it into the list, after which it becomes current, loads the URL and a switch
 * event is posted. recycleInstanceByIndex, goBack, BackToStubFragment, tab replacement and
 * eviction over the cap take controllers out of the list, and most of them also drop the tab from
 * the persistent store's queues and post tab-update events. A map remembers, per controller, the
 * stub fragment class on screen when it was added, so closing a tab can return to it.
 */
package com.qihoo.souplugin.browser.multitab;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Pair;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.common.util.Tuple;
import com.qihoo.souplugin.ActivityHandler;
import com.qihoo.souplugin.BrowserActivity;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.activity.BaseActivity;
import com.qihoo.souplugin.browser.factory.WebViewControllerFactory;
import com.qihoo.souplugin.browser.feature.FeatureBase;
import com.qihoo.souplugin.browser.feature.Feature_ErrorPage.Feature_ErrorPage;
import com.qihoo.souplugin.browser.feature.Feature_JsInterface.JsInterfaceManager;
import com.qihoo.souplugin.browser.foundation.WebViewController;
import com.qihoo.souplugin.fragment.BrowserSearchFragment;
import com.qihoo.souplugin.fragment.BrowserWebFragment;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;
import com.qihoo.souplugin.view.verticalsearch.SearchTypeModel;
import com.qihoo.souplugin.view.verticalsearch.VerticalUrlUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultitabWebviewManager {

    /**
     * In-use controllers in tab order; its positions are the indexes used by getIndexOfInstance,
     * getInstanceByPosition and the recycle methods.
     */
    private List<MultitabWebviewController> mWebviewInstanceList = new LinkedList<MultitabWebviewController>();
    /**
     * Controller to the class of the stub fragment that was last shown when the controller was
     * added; recycleToIdleList drops the entry.
     */
    private ArrayMap<MultitabWebviewController, Class<? extends Fragment>> mWebviewStubFragments = new ArrayMap<>();
    /**
     * Null when no tab is in use; setSupportMultipleWindows requires it to be non-null.
     */
    private MultitabWebviewController mCurrentInstance;
    /**
     * Cap on the in-use list, enforced in addToWebviewList.
     */
    private static final int instanceNum = 10;
    /**
     * Controllers taken out of use; makeNewInstance draws from here before creating new ones.
     */
    private MultitabWebviewPool idleWebController = new MultitabWebviewPool();
    private static MultitabWebviewManager instance = null;
    /**
     * Added to a controller only when the factory first creates it, so a feature registered later
     * reaches only controllers created afterwards.
     */
    private List<FeatureBase> additionalFeatures = new ArrayList<FeatureBase>();

    private MultitabHomePage mMultitabHomePage = new MultitabHomePage();

    //类型配置
    private SearchTypeModel mSearchTypeModel;

    public void setSearchTypeModel(SearchTypeModel searchTypeModel) {
        mSearchTypeModel = searchTypeModel;
    }

    public SearchTypeModel getSearchTypeModel() {
        return mSearchTypeModel;
    }

    private MultitabWebviewManager() {

    }

    /**
     * Created on the first call; the same object is returned afterwards, even after destroy, which
     * only empties its collections.
     */
    public static MultitabWebviewManager getInstance() {
        if (null == instance) {
            instance = new MultitabWebviewManager();
        }
        return instance;
    }

    public void addAdditionalFeature(FeatureBase featureObject) {
        additionalFeatures.add(featureObject);
    }

    public List<FeatureBase> getAdditionalFeatures() {
        return additionalFeatures;
    }

    /**
     * Returns true only when a fragment class was found and switched to, after which the current
     * controller is recycled; any exception is logged and yields false.
     */
    public boolean BackToStubFragment() {
        try {
            Class<? extends Fragment> stubFragment = null;
            if (mWebviewStubFragments != null)
                stubFragment = mWebviewStubFragments.get(mCurrentInstance);
            BrowserActivity activity = ActivityHandler.getMainActivity();
            if (activity != null) {
                if (activity.getFragmentHandler() != null) {
                    // Fallback when no class was recorded for the current controller: the fragment
                    // handler's last stub fragment.
                    if (stubFragment == null && activity.getFragmentHandler().getStubLastFragment() != null)
                        stubFragment = (Class<? extends Fragment>) activity.getFragmentHandler().getStubLastFragment().getClass();

                    if (stubFragment != null) {
                        activity.getFragmentHandler().switchToFragment(stubFragment, false, R.anim.left_in, R.anim.right_out, R.anim.fade_in, R.anim.fade_out,activity);
                        // recycleInstanceByIndex picks the new current tab; with no current
                        // controller the index is -1 and the call does nothing.
                        int index = getIndexOfCurrentInstance();
                        recycleInstanceByIndex(index);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    /**
     * Tabs are saved first so the persistent store sees the list before it is emptied; then idle
     * and in-use controllers are destroyed and every collection is cleared.
     */
    public void destroy() {
        MultitabPersistentStore.getInstance().saveTabs();
        idleWebController.destroy();
        mCurrentInstance = null;
        for (MultitabWebviewController webviewInstance : mWebviewInstanceList) {
            if (webviewInstance != null)
                webviewInstance.destroy();
        }
        mWebviewInstanceList.clear();
        mWebviewStubFragments.clear();
        additionalFeatures.clear();
        JsInterfaceManager.getInstance().destory();
    }

    private MultitabWebviewController makeNewInstance(Context context) {
        return makeNewInstance(context, false, null);
    }

    /**
     * loadUrlOnResume and uuid reach only controllers newly built by the factory; a controller
     * taken from the pool ignores them.
     */
    private MultitabWebviewController makeNewInstance(Context context, boolean loadUrlOnResume, String uuid) {
        MultitabWebviewController webviewInstance = idleWebController.getOneIdleInstance();
        if (null == webviewInstance) {   //如果空闲池中没有webcontroller，则新建一个
            if (!loadUrlOnResume)
                webviewInstance = (MultitabWebviewController) WebViewControllerFactory.createMultiTabController(context);
            else
                webviewInstance = (MultitabWebviewController) WebViewControllerFactory.createMultiTabController(context, loadUrlOnResume, uuid);
            for (FeatureBase featureObject : additionalFeatures) {
                webviewInstance.addFeature(featureObject, WebViewController.FeaturePriority.PRIORITY_FIRST());
            }
        } else {   //如果空闲池中有webcontroller，则从空闲池中拿出一个
            if (!webviewInstance.isIdle())   //如果拿出来的instance上还有内容，则清空
                webviewInstance.clearContent();
        }

        return webviewInstance;
    }

    /**
     * Reuses the current controller when one exists and the list is non-empty, clearing its
     * load-on-resume flag if no URL has been loaded yet. Otherwise it returns a fresh controller
     * that is not listed yet; AdjustInstanceByBackTo inserts it.
     */
    private MultitabWebviewController makeCurInstance(Context context) {
        if (mCurrentInstance != null && getAllInstances().size() > 0) {
            if (!mCurrentInstance.isUrlLoaded())
                mCurrentInstance.clearLoadUrlOnResumeFlag();
            return mCurrentInstance;
        }
        return makeNewInstance(context);
    }

    /**
     * The new controller takes the current one's slot. Example: list [A,B,C] with B current at 1,
     * B is recycled giving [A,C], new N is inserted at 1 giving [A,N,C], and N becomes current. If
     * the current controller is not in the list, N goes in at 0. With no current controller, N is
     * returned unlisted.
     */
    private MultitabWebviewController makeReplaceInstance(Context context) {
        MultitabWebviewController newInstance = null;
        if (mCurrentInstance == null) {
            newInstance = makeNewInstance(context);
        } else {
            MultitabPersistentStore.getInstance().removeTabFromQueues(mCurrentInstance);
            // Taken from the pool before the old controller is recycled, so an empty pool cannot
            // hand back the controller being replaced.
            newInstance = makeNewInstance(context);
            int currIndex = getIndexOfCurrentInstance();
            if (currIndex >= 0) {
                recycleToIdleList(currIndex);
            } else {
                currIndex = 0;
            }

            addToWebviewList(newInstance, currIndex);
            mCurrentInstance = newInstance;
        }

        return newInstance;
    }

    /**
     * A null open type is treated as newTab, and only newTab passes loadUrlOnResume and uuid on.
     * An explicit params.viewStub wins. Otherwise a URL matching a vertical search type gets
     * BrowserSearchFragment's simple name and any other URL gets BrowserWebFragment's. The search
     * type set to Others here is overwritten by loadUrl.
     */
    private MultitabWebviewController makeInstanceByOpenType(Context context, UrlParams params, boolean loadUrlOnResume, String uuid) {

        MultitabWebviewController webviewInstance = null;

        UrlParams.OpenType openType = params.openType;
        if (null == openType) {
            openType = UrlParams.OpenType.newTab;
        }

        switch (openType) {
            case newTab:
                webviewInstance = makeNewInstance(context, loadUrlOnResume, uuid);
                break;
            case currTab:
                webviewInstance = makeCurInstance(context);
                break;
            case replace:
                webviewInstance = makeReplaceInstance(context);
                break;
            default:
                webviewInstance = makeNewInstance(context);
                break;
        }
        webviewInstance.setSearchType(SearchType.Others);
        webviewInstance.setUrl(params.url);
        if (TextUtils.isEmpty(params.viewStub)) {
            Pair<Integer, String> pair = VerticalUrlUtil.findMatchedVerticalUrl(mSearchTypeModel, params.url);
            int searchType = pair.first;
            // -1 in the pair's first value means no vertical search type matched the URL.
            if (searchType != -1) {
                webviewInstance.setViewStub(BrowserSearchFragment.class.getSimpleName());
            } else {
                webviewInstance.setViewStub(BrowserWebFragment.class.getSimpleName());
            }
        } else {
            webviewInstance.setViewStub(params.viewStub);
        }
        return webviewInstance;
    }

    /**
     * Runs the first table entry whose open type and back-to value both match. Unmatched pairs
     * fall back to the home back target and an insert at 0 if the controller is not already
     * listed. params.openType is read raw here, so a null open type, which makeInstanceByOpenType
     * treated as newTab, matches no entry and takes the fallback.
     */
    private void AdjustInstanceByBackTo(final MultitabWebviewController webviewInstance, UrlParams params) {
        if (webviewInstance != null) {
            UrlParams.OpenType openType = params.openType;
            UrlParams.BackTo backTo = params.backTo;
            Tuple<UrlParams.OpenType, UrlParams.BackTo, Runnable>[] combines = new Tuple[] {
                    new Tuple<UrlParams.OpenType, UrlParams.BackTo, Runnable>(UrlParams.OpenType.currTab, UrlParams.BackTo.home, new Runnable() {
                        @Override
                        public void run() {
                            webviewInstance.setBackTo(MultitabWebviewController.getHomeUuid());
                            // With no current controller or an empty list, the controller came
                            // from makeNewInstance and is not listed yet; otherwise it is the
                            // current one and already in the list.
                            if(mCurrentInstance==null || getAllInstances().size()==0) {
                                addToWebviewList(webviewInstance, 0);
                            }
                        }
                    }),
                    new Tuple<UrlParams.OpenType, UrlParams.BackTo, Runnable>(UrlParams.OpenType.currTab, UrlParams.BackTo.keep, new Runnable() {
                        @Override
                        public void run() {
                            if(mCurrentInstance==null || getAllInstances().size()==0) {
                                addToWebviewList(webviewInstance, 0);
                            }
                            // keep preserves an existing back target and only defaults it to home.
                            if(webviewInstance.getBackTo()==null){
                                webviewInstance.setBackTo(MultitabWebviewController.getHomeUuid());
                            }
                        }
                    }),
                    new Tuple<UrlParams.OpenType, UrlParams.BackTo, Runnable>(UrlParams.OpenType.newTab, UrlParams.BackTo.home, new Runnable() {
                        @Override
                        public void run() {
                            webviewInstance.setBackTo(MultitabWebviewController.getHomeUuid());
                            // Appended after the last tab.
                            addToWebviewList(webviewInstance, mWebviewInstanceList.size());
                        }
                    }),
                    new Tuple<UrlParams.OpenType, UrlParams.BackTo, Runnable>(UrlParams.OpenType.newTab, UrlParams.BackTo.current, new Runnable() {
                        @Override
                        public void run() {
                            // mCurrentInstance still refers to the previous tab here, because
                            // loadUrl reassigns it only after this method returns.
                            if (mCurrentInstance != null) {
                                webviewInstance.setBackTo(mCurrentInstance.getUuid());
                            } else {
                                webviewInstance.setBackTo(MultitabWebviewController.getHomeUuid());
                            }
                            // Inserted right after the current tab: current at index 2 gives 3. A
                            // current tab missing from the list gives indexOf -1 + 1 = 0.
                            int insertIndex = 0;
                            if (mCurrentInstance != null)
                                insertIndex = mWebviewInstanceList.indexOf(mCurrentInstance) + 1;

                            addToWebviewList(webviewInstance, insertIndex);

                            // The previous tab's URL is stored and later sent as the Referer
                            // header by loadUrl.
                            if (params.setReferer && mCurrentInstance != null) {
                                String referer = mCurrentInstance.getUrl();
                                webviewInstance.setReferer(referer);
                            }
                        }
                    }),
                    new Tuple<>(UrlParams.OpenType.replace, UrlParams.BackTo.home, new Runnable() {
                        @Override
                        public void run() {
                            webviewInstance.setBackTo(MultitabWebviewController.getHomeUuid());
                            // makeReplaceInstance already inserted the controller when a current
                            // one existed, so only the no-current case needs an insert.
                            if(mCurrentInstance==null || getAllInstances().size()==0) {
                                addToWebviewList(webviewInstance, 0);
                            }
                        }
                    })
            };

            boolean validTypeCombine = false;
            for (Tuple<UrlParams.OpenType, UrlParams.BackTo, Runnable> combine : combines) {
                if (combine.getFirst() == openType && combine.getSecond() == backTo) {
                    validTypeCombine = true;
                    combine.getThird().run();
                    break;
                }
            }

            if (!validTypeCombine) {
                webviewInstance.setBackTo(MultitabWebviewController.getHomeUuid());
                if(!getAllInstances().contains(webviewInstance)) {
                    addToWebviewList(webviewInstance, 0);
                }
            }
        }
    }

    /**
     * Records the stub fragment for the controller, inserts it at position, enforces the cap and
     * posts onTabUpdate. Exceptions are printed and swallowed; a position beyond the list size
     * makes LinkedList.add throw, leaving the list unchanged and no event posted.
     */
    private void addToWebviewList(MultitabWebviewController webviewInstance, int position) {
        try {
            Activity activity = ActivityHandler.currentActivity();
            if (activity != null && activity instanceof BaseActivity) {
                if (((BaseActivity) activity).getFragmentHandler() != null) {
                    Fragment stubFragment = ((BaseActivity) activity).getFragmentHandler().getStubLastFragment();
                    if (stubFragment != null)
                        mWebviewStubFragments.put(webviewInstance, stubFragment.getClass());
                }
            }
            // Below the cap no candidate is taken, so the list can grow to exactly instanceNum
            // before any eviction.
            MultitabWebviewController latestInstance = mWebviewInstanceList.size() >= instanceNum ? getLatestInstance() : null;
            mWebviewInstanceList.add(position, webviewInstance);
            // The in-use list is capped at instanceNum controllers. Adding an 11th evicts the
            // least recently visited one to the idle pool without clearing it. That controller is
            // chosen from the ones listed before the add, so it is never the one just added.
            if (mWebviewInstanceList.size() > instanceNum) { //超过10个webcontroller后，从队列中取出最少使用的一个回收到空闲池中
                if (latestInstance != null) {
                    MultitabPersistentStore.getInstance().removeTabFromQueues(latestInstance);
                    mWebviewInstanceList.remove(latestInstance);
                    idleWebController.add(latestInstance);
                }
            }
            QEventBus.getEventBus().post(new SearchBrowserEvents.onTabUpdate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MultitabWebviewController recycleToIdleList(int idx) {
        return recycleToIdleList(idx, true);
    }

    /**
     * Removes by index, optionally clears content, drops the stub-fragment entry, appends the
     * controller to the idle pool and posts onTabUpdate. It leaves mCurrentInstance and the
     * persistent store to the callers, and an out-of-range idx throws.
     */
    private MultitabWebviewController recycleToIdleList(int idx, boolean clear) {
        MultitabWebviewController webviewInstance = mWebviewInstanceList.remove(idx);
        if (clear == true) {
            webviewInstance.clearContent();
        }
        if (mWebviewStubFragments.containsKey(webviewInstance))
            mWebviewStubFragments.remove(webviewInstance);
        idleWebController.add(webviewInstance);

        QEventBus.getEventBus().post(new SearchBrowserEvents.onTabUpdate());
        return webviewInstance;
    }


    /**
     * 根据webviewController返回其所在队列中的索引值
     *
     * @param instance 需要返回索引值的webviewController
     * @return webviewController对象所在队列中的索引值
     */
    public int getIndexOfInstance(MultitabWebviewController instance) {
        return mWebviewInstanceList.indexOf(instance);
    }

    /**
     * 根据位置信息获取某个MultitabWebviewController对象
     *
     * @param position 位置索引
     * @return MultitabWebviewController对象
     */
    public MultitabWebviewController getInstanceByPosition(int position) {
        return mWebviewInstanceList.get(position);
    }

    /**
     * 根据uuid获取MultitabWebviewController对象
     *
     * @param uuid 某个MultitabWebviewController对象的uuid
     * @return MultitabWebviewController对象
     */
    public MultitabWebviewController getInstanceByUuid(String uuid) {
        // uuid must be non-null because equals is called on it; returns the first match in tab
        // order, or null.
        for (MultitabWebviewController webviewInstance : mWebviewInstanceList) {
            if (webviewInstance != null)
                if (uuid.equals(webviewInstance.getUuid()))
                    return webviewInstance;
        }
        return null;
    }

    /**
     * 获取使用中webcontroller集合
     *
     * @return 使用中的webcontroller的集合
     */
    public List<MultitabWebviewController> getAllInstances() {
        // Returns the live list itself, so changes made by a caller alter the manager's tabs.
        return mWebviewInstanceList;
    }

    /**
     * 获取空闲中的webcontroller集合
     *
     * @return 空闲中的webcontroller的集合
     */
    public List<MultitabWebviewController> getIdleInstances() {
        // The pool's live list, returned directly.
        if (idleWebController != null)
            if (idleWebController.getIdleInstances() != null)
                return idleWebController.getIdleInstances();
        return null;
    }

    /**
     * 获取当前浏览页面对应的MultitabWebviewController对象
     *
     * @return 当前浏览页面对应的MultitabWebviewController对象
     */
    public MultitabWebviewController getCurrentInstance() {
        return mCurrentInstance;
    }

    /**
     * Returns the controller with the smallest last-visit time, i.e. the least recently visited;
     * times 100, 50 and 80 select the one at 50. The scan starts from now, so only times earlier
     * than now qualify, and it returns null if none do.
     */
    private MultitabWebviewController getLatestInstance() {
        MultitabWebviewController latestInstance = null;
        long visitTime = System.currentTimeMillis();
        for (MultitabWebviewController webviewInstance : mWebviewInstanceList) {
            if (webviewInstance.getLastVisitTime() < visitTime) {
                visitTime = webviewInstance.getLastVisitTime();
                latestInstance = webviewInstance;
            }
        }
        return latestInstance;
    }

    /**
     * 获取当前浏览页面对应的MultitabWebviewController对象的索引值
     *
     * @return 当前浏览页面对应的MultitabWebviewController队列的索引值
     */
    public int getIndexOfCurrentInstance() {
        // -1 when there is no current controller or it is not in the list.
        return mCurrentInstance == null ? -1 : getIndexOfInstance(mCurrentInstance);
    }

    public void setSupportMultipleWindows(boolean flag) {
        getCurrentInstance().getWebView().getSettings().setSupportMultipleWindows(flag);
    }


    /**
     * Out-of-range indexes are ignored. If the removed controller was current, the previous
     * neighbour becomes current, or the new first one when index was 0, and a switch event is
     * posted. Example: [A,B,C] removing current B at 1 makes A current; removing current A at 0
     * makes B current. An emptied list sets current to null.
     */
    public void recycleInstanceByIndex(int index) {
        if (index < mWebviewInstanceList.size() && index >= 0) {
            MultitabPersistentStore.getInstance().removeTabFromQueues(mWebviewInstanceList.get(index));
            MultitabWebviewController controller = recycleToIdleList(index, true);
            if (mWebviewInstanceList.size() == 0) {
                mCurrentInstance = null;
                QEventBus.getEventBus().post(new SearchBrowserEvents.onTabUpdate());
            } else {
                if (controller == mCurrentInstance) {
                    if (index == 0) {
                        mCurrentInstance = mWebviewInstanceList.get(0);
                    } else {
                        mCurrentInstance = mWebviewInstanceList.get(index - 1);
                    }
                    QEventBus.getEventBus().post(new SearchBrowserEvents.SwitchWebViewUI(mCurrentInstance, SearchBrowserEvents.SwitchAnim.none));
                }
                QEventBus.getEventBus().post(new SearchBrowserEvents.onTabUpdate());
            }
        }
    }

    public void loadUrl(Context context, UrlParams params) {
        loadUrl(context, params, false, null);
    }

    /**
     * Null params are ignored. AdjustInstanceByBackTo runs before mCurrentInstance is reassigned,
     * because the newTab/current case needs the previous tab's uuid, index and URL. The switch
     * event is posted only when the load is not deferred to resume, animating in only for newTab.
     */
    public void loadUrl(Context context, UrlParams params, boolean loadUrlonResume, String uuid) {
        if (params != null) {
            MultitabWebviewController webViewInstance = makeInstanceByOpenType(context, params, loadUrlonResume, uuid);
            // The error-page feature, when the controller has one, takes this request's forceOpen
            // setting.
            Feature_ErrorPage errPage = (Feature_ErrorPage) webViewInstance.getFeature(Feature_ErrorPage.class);
            if (errPage != null)
                errPage.setForceOpen(params.forceOpen);
            AdjustInstanceByBackTo(webViewInstance, params);

            this.mCurrentInstance = webViewInstance;
            mCurrentInstance.setSearchType(params.searchType);

            // A referer is set only by the newTab/current case with setReferer; without one the
            // URL loads with no extra headers.
            if (TextUtils.isEmpty(mCurrentInstance.getReferer())) {
                mCurrentInstance.loadUrl(params.url);
            } else {
                Map<String, String> additionalHttpHeaders = new ArrayMap<>();
                additionalHttpHeaders.put("Referer", mCurrentInstance.getReferer());
                mCurrentInstance.loadUrl(params.url, additionalHttpHeaders);
            }

            if (!loadUrlonResume) {
                SearchBrowserEvents.SwitchAnim anim = params.openType==UrlParams.OpenType.newTab?SearchBrowserEvents.SwitchAnim.in: SearchBrowserEvents.SwitchAnim.none;
                SearchBrowserEvents.SwitchWebViewUI event = new SearchBrowserEvents.SwitchWebViewUI(mCurrentInstance, anim);
                if (params.fromSearch) //标记一下，在翻页之间的切换不应该做出刷新请求的提示
                    event.fromSearch = true;
                QEventBus.getEventBus().postSticky(event);
            }
        }
    }

    /**
     * Navigates back in the page history first. Otherwise, when the back target is not home and
     * the tab is not first, it closes the tab and switches to the back-target tab, or to the
     * previous neighbour if that tab is gone. Example: [A,B,C] with C current and backTo A's uuid
     * leaves A current; if A is no longer listed, B becomes current. Returns false when nothing
     * happened.
     */
    public boolean goBack() {
        if(mCurrentInstance!=null) {
            if (mCurrentInstance.canGoBack()) {
                mCurrentInstance.goBack();
                return true;
            } else {
                if(!MultitabWebviewController.getHomeUuid().equals(mCurrentInstance.getBackTo())) {
                    MultitabWebviewController backToInstance = getInstanceByUuid(mCurrentInstance.getBackTo());
                    int idx = mWebviewInstanceList.indexOf(mCurrentInstance);
                    // idx > 0 keeps idx - 1 valid after removal, so the first tab is never closed
                    // here.
                    if (idx > 0) {
                        MultitabPersistentStore.getInstance().removeTabFromQueues(mCurrentInstance);
                        if (backToInstance != null) {
                            recycleToIdleList(idx, true);
                            mCurrentInstance = backToInstance;
                        } else {
                            recycleToIdleList(idx, true);
                            mCurrentInstance = getInstanceByPosition(idx - 1);
                        }
                        QEventBus.getEventBus().post(new SearchBrowserEvents.SwitchWebViewUI(mCurrentInstance, SearchBrowserEvents.SwitchAnim.out));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only moves forward in the current page history; it never switches tabs.
     */
    public void goForward() {
        if(mCurrentInstance!=null) {
            if (mCurrentInstance.canGoForward()) {
                mCurrentInstance.goForward();
            }
        }
    }
}
