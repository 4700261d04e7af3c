/*
 * Builds a search bar from an inflated layout: an input field plus clean, cancel, voice and search
 * buttons, whose clicks are routed to listeners the host supplies through setters. Each button's
 * internal click handler forwards to the matching stored listener, so a click does nothing until a
 * setter has supplied one. A text watcher on the field switches which buttons are visible as the
 * input turns blank or non-blank, and passes every change on to an optional outside watcher. The
 * view registers with the app event bus while attached to a window and unregisters on detach.
 */
package com.qihoo.souplugin.view.searchview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.theme.ui.ChangeSkinRelativeLayout;
import com.qihoo.haosou.core.view.EditViewWithPasteAction;
import com.qihoo.souplugin.R;

@SuppressLint("NewApi")
public class BrowserSearchViewEdit extends ChangeSkinRelativeLayout {
    private EditViewWithPasteAction mEditText;
    private ImageView mCleanButton;
    private TextView mCancelButton;
    private ImageView mVoiceImageView;
    private TextView mSearchTextView;
    /**
     * Outside click handlers, each filled by its setter; a null entry means the matching button's
     * click is ignored.
     */
    private OnClickListener mSearchBtnClickListener;
    private OnClickListener mVoiceBtnClickListener;
    private OnClickListener mCancelBtnClickListener;
    private OnClickListener mCleanBtnClickListener;
    /**
     * Optional outside watcher that receives every callback of the internal watcher, so callers
     * see the same edits that drive button visibility.
     */
    private TextWatcher mEditTextWatcher;
    private OnEnterKeyClickListener mEnterKeyClickListener;
    private boolean mIsSearchButtonVisiable = false;
    private boolean mIsForceVoiceButtonVisiable = false;
    private final int EVENT_SEARCH_BTN_RELEASE = 1;

    public BrowserSearchViewEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public BrowserSearchViewEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public BrowserSearchViewEdit(Context context) {
        super(context);
        initViews(context);
    }

    @SuppressLint("NewApi")
    private void initViews(Context context) {
        // Inflation runs even in the layout editor so the preview shows the bar. Everything after
        // it is skipped there, which leaves the view fields null; several setters below check for
        // null for that reason.
        inflate(context, R.layout.browser_search_view_edit, this);

        if (!isInEditMode()) {
            mEditText = (EditViewWithPasteAction) findViewById(R.id.search_view_edit);
            mCleanButton = (ImageView) findViewById(R.id.search_view_clean);
            mCancelButton = (TextView) findViewById(R.id.cancel_btn);
            mVoiceImageView = (ImageView) findViewById(R.id.search_voice_btn);
            mSearchTextView = (TextView) findViewById(R.id.search_btn);

            // Order matters: setFocusable(false) also clears touch-mode focusability, and the
            // later call turns focus back on, so a tap can focus the field.
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(true);

            mCleanButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing and refocusing happen only when a clean listener is set. The
                    // listener runs first, so it still sees the old text, and emptying the field
                    // then fires the watcher, which hides the clean button.
                    if (mCleanBtnClickListener != null) {
                        mCleanBtnClickListener.onClick(view);
                        mEditText.setText("");
                        mEditText.requestFocus();
                    }
                }
            });
            // 设置取消按钮事件
            mCancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCancelBtnClickListener != null) {
                        mCancelBtnClickListener.onClick(view);
                    }
                }
            });

            // 设置搜索按钮事件
            mSearchTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSearchBtnClickListener != null) {
                        mSearchBtnClickListener.onClick(view);
                    }
                }
            });
            // 设置语音事件
            mVoiceImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mVoiceBtnClickListener != null) {
                        mVoiceBtnClickListener.onClick(view);
                    }
                }
            });

            // The internal watcher is the only place where button visibility follows the text, and
            // text set from code passes through it too.
            mEditText.addTextChangedListener(new SearchViewTextWatcher());

            mEditText.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            // Enter is consumed here and never reaches the EditText, so no newline
                            // is inserted. onKey receives both the down and the up event, and the
                            // callback runs only on the up event. A listener must be set through
                            // SetOnEnterKeyClickListener before the field can receive keys.
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                mEnterKeyClickListener.InputEnterKeyClick();
                            }
                            ret = true;
                            break;
                        default:
                            break;
                    }
                    return ret;
                }
            });
        }
    }

    /**
     * Callback run once per Enter key release in the input field.
     */
    public interface OnEnterKeyClickListener {
        public void InputEnterKeyClick();
    }

    /**
     * 监听输入框输入内容变化的类
     */
    public class SearchViewTextWatcher implements TextWatcher {

        /**
         * Runs after onTextChanged for the same edit. Blank means empty once ASCII spaces are
         * removed: "  " counts as blank and shows cancel, while "a b" shows search with its fixed
         * label; tabs and other whitespace count as content.
         */
        @Override
        public void afterTextChanged(Editable text) {
            if (mEditTextWatcher != null) {
                mEditTextWatcher.afterTextChanged(text);
            }

            if (!TextUtils.isEmpty(text.toString()) && !TextUtils.isEmpty(text.toString().replace(" ", ""))) {
                mSearchTextView.setVisibility(View.VISIBLE);
                mSearchTextView.setText("搜索");
                mCancelButton.setVisibility(View.GONE);
            } else {
                mSearchTextView.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (mEditTextWatcher != null) {
                mEditTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputString = s.toString();

            // Same blank test as afterTextChanged. For example, "   " becomes "" once spaces are
            // removed and takes this branch, which also hides the clean button since there is
            // nothing to clear.
            if (TextUtils.isEmpty(inputString) || TextUtils.isEmpty(inputString.replace(" ", ""))) {
                mCleanButton.setVisibility(View.GONE);
                mSearchTextView.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.VISIBLE);
            } else if (inputString.length() != 0) {
                if (mIsSearchButtonVisiable) {
                    mSearchTextView.setVisibility(View.VISIBLE);
                    mCancelButton.setVisibility(View.GONE);
                } else {
                    mSearchTextView.setVisibility(View.GONE);
                    mCancelButton.setVisibility(View.GONE);
                }

                // These two calls run on every non-blank change after the flag branch, so
                // non-blank input ends with search shown, cancel hidden and the clean button
                // shown.
                mSearchTextView.setVisibility(View.VISIBLE);
                mCancelButton.setVisibility(View.GONE);

                if (!mIsForceVoiceButtonVisiable) {
                    mCleanButton.setVisibility(View.VISIBLE);
                } else {
                    mCleanButton.setVisibility(View.VISIBLE);
                }
            }
            // The outside watcher is called after the visibility update here but before it in
            // afterTextChanged. Visibility that the outside watcher sets in its own
            // afterTextChanged is therefore overwritten right after it returns.
            if (mEditTextWatcher != null) {
                mEditTextWatcher.onTextChanged(s, start, before, count);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached. Detaching unregisters before the
        // parent's detach work runs, so the bus stops delivering to a view that has left the
        // window.
        QEventBus.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        QEventBus.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * 设置取消按钮的监听事件
     *
     * @param onClickListener 取消按钮事件的监听器
     */
    public void setCancelButtonOnClickListener(OnClickListener onClickListener) {
        mCancelBtnClickListener = onClickListener;
    }

    /**
     * 设置清除按钮的监听事件
     *
     * @param onClickListener 清除按钮事件的监听器
     */
    public void setCleanButtonOnClickListener(OnClickListener onClickListener) {
        mCleanBtnClickListener = onClickListener;
    }

    /**
     * 设置搜索按钮的监听事件
     *
     * @param onClickListener 搜索按钮事件的监听器
     */
    public void setSearchButtonOnClickListener(OnClickListener onClickListener) {
        mSearchBtnClickListener = onClickListener;
    }

    /**
     * 设置语音按钮的监听事件
     *
     * @param onClickListener 语音按钮事件的监听器
     */
    public void setVoickButtonOnClickListener(OnClickListener onClickListener) {
        mVoiceBtnClickListener = onClickListener;
    }

    /**
     * 菜单按钮的监听事件（不做处理）
     *
     * @param onClickListener 菜单按钮事件的监听器
     */
    public void setMenuButtonOnClickListener(OnClickListener onClickListener) {

    }

    /**
     * 设置文本框文本内容变化的事件处理器
     *
     * @param textWatcher 文本内容变化的监听器
     */
    public void setEditTextWatcher(TextWatcher textWatcher) {
        mEditTextWatcher = textWatcher;
    }

    public void requestEditorFocus() {
        mEditText.requestFocus();
    }

    /**
     * 将从参数中传入的数据显示到输入框中，并将光标置于输入文字的最后
     *
     * @param text 要显示到输入框内的文字
     */
    public void setText(String text) {
        // Setting the text runs the internal watcher, then the cursor goes to the end: for "abc"
        // the selection moves to 3. Any exception is printed and swallowed, so callers get no
        // failure signal.
        try {
            if (mEditText != null) {
                mEditText.setText(text);
                Editable etext = mEditText.getText();
                mEditText.setSelection(etext.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将参数内容添加到输入框中
     *
     * @param text 将参数内容添加到输入框中
     */
    public void addText(String text) {
        String inputString = null;
        // Appends to the current text through setText, so the cursor lands at the end: "foo" plus
        // "bar" gives "foobar" with the cursor at 6. When the field is empty, the argument is set
        // on its own.
        if (!TextUtils.isEmpty(mEditText.getText())) {
            if (mEditText != null) {
                inputString = mEditText.getText() + text;
                setText(inputString);
            }
        } else {
            inputString = text;
            setText(inputString);
        }
    }

    /**
     * 获取输入框中输入的文字
     */
    public String getText() {
        // Returns "" rather than null when the editable is null or empty, so callers can compare
        // or test the result without a null check.
        Editable et = mEditText.getText();
        if (et != null && et.length() > 0) {
            return et.toString();
        } else {
            return "";
        }

    }

    /**
     * Exposes the live field, so edits made through it still pass through the internal watcher and
     * change button visibility.
     */
    public EditText getEditText() {
        return mEditText;
    }

    public Editable getEditable() {
        return mEditText.getText();
    }

    /**
     * 获取语音按钮
     *
     * @return mVoiceImageView 语音控件
     */
    public View getVoiceImageView() {
        return this.mVoiceImageView;
    }

    @Override
    public void setEnabled(boolean status) {
        // Only the input field is enabled or disabled; the buttons keep taking clicks.
        mEditText.setEnabled(status);
    }

    /**
     * 设置文本框不可编辑（设置inputType=TYPE_NULL），参数不起作用
     *
     * @param status 未使用
     */
    public void setEditable(boolean status) {
        // Sets the input type to TYPE_NULL whatever the argument is; nothing in this class sets
        // another input type afterwards.
        mEditText.setInputType(InputType.TYPE_NULL);
    }

    /**
     * 从资源文件中获取字符串并设置为文本框的提示文字
     *
     * @param resId 字符串资源ID
     */
    public void setHint(int resId) {
        mEditText.setHint(resId);
    }

    /**
     * 设置参数中传入的字符串为文本框的提示文字
     *
     * @param content 设置的提示文字内容
     */
    public void setHint(String content) {
        mEditText.setHint(content);
    }

    /**
     * 设置语音按钮的可见性
     *
     * @param visiable true：输入框为空时语音按钮可见
     *                 false：语音按钮不可见
     */
    public void setEditStateVoiceVisible(boolean visiable) {
        // Hiding always happens, but showing happens only for an empty field. With text present, a
        // true argument leaves the current visibility as it is.
        if (visiable == false) {
            mVoiceImageView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(getText())) {
                mVoiceImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces any earlier listener, so only the last one set receives Enter releases.
     */
    public void SetOnEnterKeyClickListener(OnEnterKeyClickListener onEnterKeyClickListener) {
        mEnterKeyClickListener = onEnterKeyClickListener;
    }

    /**
     * The watcher recomputes search and cancel visibility on each text change, so a value set here
     * or in setCancelViewVisibility holds only until the next edit.
     */
    public void setSearchViewVisibility(int visibility) {
        if (mSearchTextView != null) {
            mSearchTextView.setVisibility(visibility);
        }
    }

    /**
     * The watcher never changes voice visibility, so a value set here stays until it is set again.
     */
    public void setVoieViewVisibility(int visibility) {
        if (mVoiceImageView != null) {
            mVoiceImageView.setVisibility(visibility);
        }
    }

    public void setCancelViewVisibility(int visibility) {
        if (mCancelButton != null) {
            mCancelButton.setVisibility(visibility);
        }
    }

    /**
     * A null or empty label is ignored and the current one kept. afterTextChanged resets the label
     * to its fixed text whenever input becomes non-blank, which replaces a label set here.
     */
    public void setSearchButtonText(String text) {
        if (mSearchTextView != null && !TextUtils.isEmpty(text)) {
            mSearchTextView.setText(text);
        }
    }

    public void setCancelButtonText(String text) {
        if (mCancelButton != null && !TextUtils.isEmpty(text)) {
            mCancelButton.setText(text);
        }
    }
}
