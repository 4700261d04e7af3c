/*
 * Turns horizontal flings on the browser flipper into back and forward navigation. Each down
 * resets the fling state, stores the start point and snapshots the current web view's scroll state
 * through reflection on View's protected scroll metrics. The gesture detector's onFling records a
 * direction, and the same event then posts GoForward or GoBack on the default bus only when the
 * page can't scroll further that way. Vertical drags toggle canPost around a 60 pixel upward drag
 * and the page top. All of this runs only while gesture navigation is on in Config.
 */
package com.qihoo.souplugin.view.viewflipper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.browser.feature.Feature_NewsImmerse.Feature_TouchMode;
import com.qihoo.souplugin.browser.foundation.WebViewEx;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewController;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;
import com.qihoo.souplugin.properties.Config;
import com.qihoo.souplugin.util.SystemInfo;
import com.qihoo.souplugin.view.webview.PageScrollState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ViewFlipper的触摸监听，处理左右滑动前进后退
 */
@SuppressLint("ClickableViewAccessibility")
public class ViewFlipperTouchListener implements View.OnTouchListener {
    // fling的状态定义
    private static final int FLING_STATE_NO_FLING = 0;
    private static final int FLING_STATE_FLING_LEFT = 1;
    private static final int FLING_STATE_FLING_RIGHT = 2;
    private static final int FLING_STATE_FLING_UP = 3;
    private static final int FLING_STATE_FLING_DOWN = 4;
    private static final int SHOW_HIDE_MENUBAR_LIMIT = 60;// webview显示header的阈值

    /**
     * Set by onFling and reset to no fling on each down; any other value lets the following events
     * navigate.
     */
    private int mFlingState = FLING_STATE_NO_FLING;// 当前fling的状态

    /**
     * Static, so each new listener overwrites them for all instances; both stay 0 until a listener
     * is built.
     */
    private static int mHorizontalFlingThreshold = 0;
    private static int mVerticalFlingThreshold = 0;

    private GestureDetector gestureListener;// 手势检测
    /**
     * Snapshot taken on each down; null only before the first down.
     */
    private PageScrollState mCurrentPageScrollState; // 当前网页滚动状态

    /**
     * Down position, truncated to whole pixels; the move check compares against its y.
     */
    private Point point = new Point();
    /**
     * Raised on down and up; cleared by a long upward drag, or by reaching the page top while
     * dragging down.
     */
    private boolean canPost = false;
    private Point lastCriticalPoint = new Point();

    public ViewFlipperTouchListener(Context context) {
        float density = SystemInfo.getDensity();
        // Thresholds in pixels from dp; at density 2 they are 160 and 100.
        mHorizontalFlingThreshold = (int) (80 * density);
        mVerticalFlingThreshold = (int) (50 * density);
        gestureListener = new GestureDetector(context, new CustomGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When installed on GetTouchEventViewFlipper the return value is discarded, so true or
        // false does not change dispatch there.
        if (Config.getGestureNavigation()) {// 如果开启了左右滑动前进后退功能
            // 判定是webview
            MultitabWebviewController controller = MultitabWebviewManager.getInstance()
                    .getCurrentInstance();
            // Returns before feeding the detector, so a gesture over a tab without a web view is
            // never recorded.
            if (controller == null)
                return false;
            WebViewEx webpage = controller.getWebView();
            if (webpage == null)
                return false;
            // Fed first, so a fling that ends on this up event is already in mFlingState for the
            // check below.
            gestureListener.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mFlingState = FLING_STATE_NO_FLING;// 手势归零
                // Taken once per gesture, so the edge checks use the page position from when the
                // finger landed.
                mCurrentPageScrollState = computePageScrollState(webpage);// 拿到当前网页的滚动状态
                point.set((int) event.getX(), (int) event.getY());
                canPost = true;
            } else if (mFlingState != FLING_STATE_NO_FLING) {
                if (mCurrentPageScrollState == null)
                    return false;
                // 页面不能水平滚，或已滚到水平边缘
                if ((!mCurrentPageScrollState.isHorizontalScrollable
                        || mCurrentPageScrollState.isOverScrollLeft || mCurrentPageScrollState.isOverScrollRight)
                        && !Feature_TouchMode.isHoldByWebview) {
                    // Example: the page is at its right edge and the finger swept leftwards, so
                    // GoForward is posted; a rightward sweep at the left edge posts GoBack.
                    if (mFlingState == FLING_STATE_FLING_LEFT
                            && mCurrentPageScrollState.isOverScrollRight) {
                        QEventBus.getEventBus().post(new SearchBrowserEvents.GoForward());
                    } else if (mFlingState == FLING_STATE_FLING_RIGHT
                            && mCurrentPageScrollState.isOverScrollLeft) {
                        QEventBus.getEventBus().post(new ApplicationEvents.GoBack());
                    }
                }
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int dY = (int) event.getY();
                int dx = (int) event.getX();
                // Example: down at y 500 and a move to y 430 is a 70 pixel upward drag, over the
                // 60 limit, so canPost is cleared; any move below 500 checks the page top.
                if (point.y - dY > SHOW_HIDE_MENUBAR_LIMIT && canPost) {
                    canPost = false;
                } else if (point.y - dY < 0) {
                    scroll2WebViewTop4showHeader();// 监测是否滑倒网页的最上端
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                canPost = true;
            }
            return false;
        }
        return true;
    }

    /**
     * 监测是否滑倒网页的最上端
     */
    private void scroll2WebViewTop4showHeader() {
        if (MultitabWebviewManager.getInstance().getCurrentInstance() == null
                || MultitabWebviewManager.getInstance().getCurrentInstance().getWebView() == null)
            return;
        WebView webView1 = MultitabWebviewManager.getInstance().getCurrentInstance().getWebView();
        // A getScrollY of 0 means the page is at its top.
        if (canPost && webView1.getScrollY() == 0) {
            canPost = false;
        }
    }

    private void sendEventBus2SearchViewResult(MotionEvent e1, MotionEvent e2, float velocityY) {
        float distX = e2.getX() - e1.getX();
        float distY = e2.getY() - e1.getY();
        float absDistX = Math.abs(distX);
        float absDistY = Math.abs(distY);
    }

    /**
     * 在web page上面检查UI的fling状态
     */
    public static int checkFlingStateOnWebPage(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Horizontal is tested first: the distance must pass the threshold, the vertical distance
        // must stay under two thirds of it, and speed and distance must share a sign. Example at
        // density 2: dx -200 and dy 100 give 100 < 133, and a negative velocityX returns left.
        float distX = e2.getX() - e1.getX();
        float distY = e2.getY() - e1.getY();
        float absDistX = Math.abs(distX);
        float absDistY = Math.abs(distY);

        if (absDistX > mHorizontalFlingThreshold && absDistY < 2 * absDistX / 3) {
            if (velocityX > 0 && distX > 0) {
                return FLING_STATE_FLING_RIGHT;
            } else if (velocityX < 0 && distX < 0) {
                return FLING_STATE_FLING_LEFT;
            }
        }
        // Reached when the horizontal test fails; a downward finger motion, distY above 0, returns
        // FLING_STATE_FLING_UP.
        if (absDistY > mVerticalFlingThreshold) {
            if (velocityY > 0 && distY > 0) {
                return FLING_STATE_FLING_UP;
            } else if (velocityY < 0 && distY < 0) {
                return FLING_STATE_FLING_DOWN;
            }
        }
        return FLING_STATE_NO_FLING;
    }

    /**
     * Calls a no-argument int method declared on View itself by reflection, which also reaches
     * protected ones; reflection failures are printed and give 0.
     */
    private int invokeIntNilMethod(Class<View> clazz, Object instance, String methodnane) {
        try {
            Method method = clazz.getDeclaredMethod(methodnane, (Class[]) null);
            method.setAccessible(true);
            Object value = method.invoke(instance, (Object[]) null);
            return (Integer) value;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 计算当前网页的水平滚动和垂直滚动状态
     */
    private PageScrollState computePageScrollState(WebView webView) {
        PageScrollState pss = new PageScrollState();
        int horizontalScrollbarHeight;
        int verticalScrollbarWidth;

        // Overlay scrollbars are drawn over the content and take no space, so nothing is
        // subtracted.
        int scrollbarStyle = webView.getScrollBarStyle();
        if (scrollbarStyle == View.SCROLLBARS_INSIDE_OVERLAY
                || scrollbarStyle == View.SCROLLBARS_OUTSIDE_OVERLAY) {
            horizontalScrollbarHeight = 0;
            verticalScrollbarWidth = 0;
        } else {
            verticalScrollbarWidth = webView.getVerticalScrollbarWidth();
            horizontalScrollbarHeight = invokeIntNilMethod(View.class, webView,
                    "getHorizontalScrollbarHeight");
        }

        int SUBTRACT_HEIGHT = horizontalScrollbarHeight;
        int SUBTRACT_WIDTH = verticalScrollbarWidth;

        int HORIZONTAL_EXTENT_LENGTH = invokeIntNilMethod(View.class, webView,
                "computeHorizontalScrollExtent");
        int VERTICAL_EXTENT_LENGTH = invokeIntNilMethod(View.class, webView,
                "computeVerticalScrollExtent");

        int HORIZONTAL_RANGE_LENGTH = invokeIntNilMethod(View.class, webView,
                "computeHorizontalScrollRange");
        int VERTICAL_RANGE_LENGTH = invokeIntNilMethod(View.class, webView,
                "computeVerticalScrollRange");

        // 计算水平滚动
        if (HORIZONTAL_EXTENT_LENGTH != HORIZONTAL_RANGE_LENGTH) {
            pss.isHorizontalScrollable = true;
            int HORIZONTAL_OFFSET_LENGTH_LEFT = invokeIntNilMethod(View.class, webView,
                    "computeHorizontalScrollOffset");
            int HORIZONTAL_OFFSET_LENGTH_RIGHT = HORIZONTAL_OFFSET_LENGTH_LEFT
                    + (HORIZONTAL_EXTENT_LENGTH - SUBTRACT_WIDTH);
            pss.isOverScrollLeft = HORIZONTAL_OFFSET_LENGTH_LEFT <= 0;
            pss.isOverScrollRight = HORIZONTAL_OFFSET_LENGTH_RIGHT >= HORIZONTAL_RANGE_LENGTH;
        } else {
            // Equal extent and range, including both 0 after reflection failures, mean there is
            // nothing to scroll, so both edges count as reached and either fling may navigate.
            pss.isHorizontalScrollable = false;
            pss.isOverScrollLeft = true;
            pss.isOverScrollRight = true;
        }

        // 计算垂直滚动
        if (VERTICAL_EXTENT_LENGTH != VERTICAL_RANGE_LENGTH) {
            pss.isVerticalScrollable = true;
            int VERTICAL_OFFSET_LENGTH_TOP = invokeIntNilMethod(View.class, webView,
                    "computeVerticalScrollOffset");
            int VERTICAL_OFFSET_LENGTH_BOTTOM = VERTICAL_OFFSET_LENGTH_TOP
                    + (VERTICAL_EXTENT_LENGTH - SUBTRACT_HEIGHT);
            pss.isOverScrollTop = VERTICAL_OFFSET_LENGTH_TOP <= 0;
            pss.isOverScrollBottom = VERTICAL_OFFSET_LENGTH_BOTTOM >= VERTICAL_RANGE_LENGTH;

        } else {
            pss.isVerticalScrollable = false;
            pss.isOverScrollTop = true;
            pss.isOverScrollBottom = true;
        }
        return pss;
    }

    /**
     * Inner class so onFling can write the enclosing listener's mFlingState; other gestures keep
     * the default handling.
     */
    class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only records the fling; navigation is posted from onTouch after the detector has
            // handled the event.
            mFlingState = checkFlingStateOnWebPage(e1, e2, velocityX, velocityY);
            sendEventBus2SearchViewResult(e1, e2, velocityY);
            // The detector's result is not read by onTouch.
            return false;
        }
    }
}
