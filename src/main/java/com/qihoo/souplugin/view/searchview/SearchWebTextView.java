/*
 * Find-in-page bar for the current browser tab's WebView. setmWebview binds the bar to that
 * WebView and installs the result callback that updates the match counter and the arrows; until it
 * runs, typing and the arrows do nothing. Each keystroke cancels any still-pending find task and
 * schedules a new one on a daemon Timer. That task posts back to the UI thread to start the
 * search. The arrows step through matches, and the complete button clears them, hides the keyboard
 * and hides the bar.
 */
package com.qihoo.souplugin.view.searchview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.haosou.core.view.EditViewWithPasteAction;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class SearchWebTextView extends RelativeLayout {

    ImageView mNextItem;
    ImageView mPreItem;
    EditViewWithPasteAction mSearchView;
    TextView mFindResultAndIndex;
    TextView mComplete;
    WebView mWebview;
    /**
     * Holds the last text given to setText; typing does not update it, so getText returns that
     * value, not the box contents.
     */
    String findText;
    /**
     * Receives the total only when setmWebview was called with reportTotal true.
     */
    FindListener findListener;
    OnEnterKeyClickListener mEnterKeyClickListener;
    public interface OnEnterKeyClickListener{
        public void InputEnterKeyClick();
    }
    public interface FindListener {
        public void onComplete(int total);
    };
    public SearchWebTextView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SearchWebTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchWebTextView(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {

        inflate(context, R.layout.search_webtext_view, this);

        mNextItem = (ImageView) findViewById(R.id.arrow_down);
        mPreItem = (ImageView) findViewById(R.id.arrow_up);
        mSearchView = (EditViewWithPasteAction) findViewById(R.id.searchView);
        mFindResultAndIndex = (TextView) findViewById(R.id.find_text_result_and_curr_index);
        mComplete = (TextView) findViewById(R.id.find_text_complete);

        mNextItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mWebview != null) {
                    mWebview.findNext(true);
                }
            }
        });

        mPreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mWebview != null) {
                    mWebview.findNext(false);
                }
            }
        });

        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebview != null) {
                    mWebview.clearMatches();
                }
                switchSoftInputFromWindow(v, false);
                setVisibility(View.GONE);
            }
        });

        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switchSoftInputFromWindow(v, false);
                // Returning false lets the default editor action still run after the keyboard is
                // hidden.
                return false;
            }
        });

        mSearchView.addTextChangedListener(new TextWatcher() {

            // A daemon timer, so its thread does not keep the process alive; one timer serves
            // every keystroke for this view.
            private Timer timer = new Timer(true);
            private TextWatcherTask timerTask = null;

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // With a zero delay, cancel only stops a task the timer thread has not started
                // yet. A task that already ran has posted its search.
                if (timerTask != null) {
                    timerTask.cancel();
                }
                timerTask = new TextWatcherTask(s, System.currentTimeMillis());
                timer.schedule(timerTask, 0);

            }

            class TextWatcherTask extends TimerTask {

                CharSequence query;

                public TextWatcherTask(CharSequence query, long time) {
                    this.query = query;
                }

                @Override
                public void run() {

                    if (mSearchView != null) {
                        // WebView calls belong on the UI thread, so the timer thread only posts
                        // this runnable.
                        mSearchView.post(new Runnable() {
                            @Override
                            public void run() {

                                if (mWebview != null) {
                                    if (!TextUtils.isEmpty(query)) {
                                        // findAllAsync exists from API 16 (JELLY_BEAN); older
                                        // releases use the synchronous findAll.
                                        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
                                            mWebview.findAllAsync(query.toString());
                                            try {
                                                // setFindIsUp is looked up by reflection. If it is
                                                // absent or fails, the throwable is swallowed and
                                                // the search started above still runs.
                                                Method method = WebView.class
                                                        .getMethod(
                                                                "setFindIsUp",
                                                                new Class[]{Boolean.TYPE});
                                                method.invoke(mWebview, true);
                                            } catch (Throwable ex) {
                                            }
                                        } else {
                                            mWebview.findAll(String.valueOf(query));
                                            try {
                                                Method method = WebView.class
                                                        .getMethod(
                                                                "setFindIsUp",
                                                                new Class[]{Boolean.TYPE});
                                                method.invoke(mWebview, true);
                                            } catch (Throwable ex) {
                                            }
                                        }
                                    } else {
                                        // Empty input clears the highlights, disables both arrows
                                        // and resets the counter to 0 of 0.
                                        mWebview.clearMatches();
                                        mNextItem.setEnabled(false);
                                        mPreItem.setEnabled(false);
                                        mFindResultAndIndex.setText(String.format(getContext().getString(R.string.find_text_currIndex_total), 0, 0));
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        mSearchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handle = false;
                // Every Enter key event is consumed, both down and up; the listener fires on the
                // up event only, once per press.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (mEnterKeyClickListener !=null && event.getAction() == KeyEvent.ACTION_UP) mEnterKeyClickListener.InputEnterKeyClick();
                    switchSoftInputFromWindow(mSearchView, false);
                    handle = true;
                }
                return handle;
            }
        });
    }

    /**
     * Every caller in this class passes false, which hides the keyboard by the view's window
     * token; true would toggle it rather than force it on.
     */
    private void switchSoftInputFromWindow(View v, boolean show) {
        if (v != null) {
            Context context = getContext();
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (show) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
    }

    /**
     * An empty string first resets the counter and disables the arrows. With reportTotal, the
     * search runs directly on the WebView and the box is left untouched, so setmWebview must have
     * run. Otherwise the box text is replaced and the text watcher starts the search.
     */
    public void setText(String text, boolean reportTotal) {
        if (text != null) {
            if (text.equals("")) {
                mFindResultAndIndex.setText(String.format(getContext().getString(R.string.find_text_currIndex_total), 0, 0));
                mNextItem.setEnabled(false);
                mPreItem.setEnabled(false);
            }

            findText = text;
            if (reportTotal) {
                mWebview.findAllAsync(text);
            } else {
                if (mSearchView != null) {
                    mSearchView.setText(text);
                }
            }
        }
    }

    public String getText() {
        return findText;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setmWebview(final boolean reportTotal) {

        // Each call rebinds to whichever tab is current and installs a new listener on that
        // WebView. The reportTotal flag captured here is independent of the one passed to setText.
        mWebview = MultitabWebviewManager.getInstance().getCurrentInstance().getWebView();
        mWebview.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int currentIndex,
                                             int currentTotal, boolean complete) {

                // Arrow state changes only on the final result of a search; intermediate results
                // update just the counter.
                if(complete){
                    if(currentTotal <= 0){
                        mNextItem.setEnabled(false);
                        mPreItem.setEnabled(false);
                    } else {
                        mNextItem.setEnabled(true);
                        mPreItem.setEnabled(true);
                    }
                }

                if (complete && reportTotal && findListener != null) {
                    findListener.onComplete(currentTotal);
                }

                // The index is zero-based, so currentIndex 2 of 5 shows as 3 and 5; with no
                // matches it shows 0 and 0.
                mFindResultAndIndex.setText(String.format(
                        getContext().getString(R.string.find_text_currIndex_total),
                        currentTotal == 0 ? 0 : (currentIndex + 1),
                        currentTotal
                ));
            }
        });
    }

    public void setFindListener(FindListener findListener) {
        this.findListener = findListener;
    }

    public void clearMatches() {
        if (mWebview != null) {
            mWebview.clearMatches();
        }
    }

    public EditText getEditText() {
        return mSearchView;
    }
}
