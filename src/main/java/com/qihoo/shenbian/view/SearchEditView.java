/*
 * Wraps a paste-aware edit field, a clear button and a left search icon, all inflated from
 * search_edit_view, into one search box. Text changes pass through an inner TextWatcher that shows
 * the clear button only while there is text, then forwards to an optional outside watcher. Enter
 * key-up, touches and clear-button clicks call listeners the host sets, and focus changes swap the
 * hint between blank and the stored mHintString. The Enter and touch listeners are called without
 * a null check, so the host sets them before the user can type or tap.
 */
package com.qihoo.shenbian.view;

import com.qihoo.haosou.core.view.EditViewWithPasteAction;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.shenbian.util.SoftKeyBoardUtil;

public class SearchEditView extends RelativeLayout {

	private EditViewWithPasteAction mEditText;
	private OnEnterKeyClickListener mEnterKeyClickListener;
	private ImageView mLeftSearchImage;
	private ImageView mCleanButton;
	private View.OnClickListener mCleanBtnClickListener;
	private View.OnClickListener mSearchBtnClickListener;
	private View.OnClickListener mMenuBtnClickListener;
	private View.OnTouchListener mEditTextListener;
	private TextWatcher mEditTextWatcher;
	private final int EVENT_SEARCH_BTN_RELEASE = 1;
	private boolean isShowLogoBg = true;
	/**
	 * Last hint given to setHint, kept so the focus listener can put it back when the field loses
	 * focus.
	 */
	private String mHintString;

	public SearchEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initviews(context);
	}

	public SearchEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initviews(context);
	}
	
	public SearchEditView(Context context) {
		super(context);
		initviews(context);
	}
	
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

	private void initviews(Context context) {

		inflate(context, R.layout.search_edit_view, this);
		// In the layout editor preview only the inflated layout is shown; no views are looked up
		// and no listeners are attached.
		if (isInEditMode())
			return;
		mEditText = (EditViewWithPasteAction) this
				.findViewById(R.id.search_view_edit);
		mCleanButton = (ImageView) this.findViewById(R.id.search_view_clean);
		mLeftSearchImage = (ImageView) this.findViewById(R.id.search_left_btn);
		mEditText.setFocusable(false);
		// Setting focusable in touch mode to true also makes the view focusable, so a tap can
		// focus the field.
		mEditText.setFocusableInTouchMode(true);

		mCleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // A host listener fully replaces the default action. Otherwise the field is
                // emptied, which hides the clear button through the text watcher. An unfocused
                // field is then focused and SoftKeyBoardUtil.switchSoftInputFromWindow is called
                // with true.
                if (mCleanBtnClickListener != null) {
                    mCleanBtnClickListener.onClick(v);
                } else {
                    mEditText.setText("");
                    if (!mEditText.isFocused()) {
                        mEditText.requestFocus();
                        SoftKeyBoardUtil.switchSoftInputFromWindow(QihooApplication.getInstance(), mEditText, true);
                    }
                }
			}
		});

		mEditText.addTextChangedListener(new SearchViewTextWatcher());
		
		mEditText.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Both ENTER key down and key up are consumed, but the listener runs only on key up.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						mEnterKeyClickListener.InputEnterKeyClick();
					}
					consumed = true;
				}
				return consumed;
			}
		});
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss the stored hint comes back only if it is non-empty, so an empty
				// mHintString leaves the field without a hint.
				if (hasFocus) {

					mEditText.setHint("");
				}

				else if (! TextUtils.isEmpty(mHintString)) {
                    mEditText.setHint(mHintString);
				}
			}
		});
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A null view is consumed without forwarding. Otherwise the host listener sees
				// every event, and false is returned so the edit field still handles the touch
				// itself.
				boolean consumed = true;
				if (v == null)
					return consumed;
				mEditTextListener.onTouch(v, event);
				consumed = false;
				return consumed;
			}
		});

	}
	
	/**
	 * Installed once in initviews; mEditTextWatcher can be swapped at any time, and null simply
	 * stops forwarding.
	 */
	public class SearchViewTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (mEditTextWatcher != null) {
				mEditTextWatcher.afterTextChanged(s);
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
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String content = s.toString();
			// For example, after one letter is typed the clear button is VISIBLE, and it turns
			// GONE again as soon as the text is empty.
			if (content.length() != 0) {
				mCleanButton.setVisibility(View.VISIBLE);
			} else {
				mCleanButton.setVisibility(View.GONE);
			}
			if (mEditTextWatcher != null) {
				mEditTextWatcher.onTextChanged(s, start, before, count);
			}
		}

	}

	public interface OnEnterKeyClickListener {
		void InputEnterKeyClick();
	}

	public void setCleanButtonOnClickListener(
			View.OnClickListener cleanBtnClickListener) {
		this.mCleanBtnClickListener = cleanBtnClickListener;
	}

	public void setSearchButtonOnClickListener(
			View.OnClickListener searchBtnClickListener) {
		this.mSearchBtnClickListener = searchBtnClickListener;

	}

	public void setSearchEditTextOnTouchListener(
			View.OnTouchListener searchEditTextClickListener) {
		this.mEditTextListener = searchEditTextClickListener;

	}

	public void setMenuButtonOnClickListener(
			View.OnClickListener menuBtnClickListener) {
		this.mMenuBtnClickListener = menuBtnClickListener;
	}

	public void setEditTextWatcher(TextWatcher editTextWatcher) {
		this.mEditTextWatcher = editTextWatcher;
	}

	public void requestEditorFocus() {
		mEditText.requestFocus();
	}
	
	public void setText(String text){
		// Moves the cursor to the end of the new text, so setText("coffee") leaves the selection
		// at 6.
		mEditText.setText(text);
		Editable etext = mEditText.getText();
		 int position = etext.length(); 
		 mEditText.setSelection(position);
	}
	
	public String getText(){
		Editable etext = mEditText.getText();
		// Never returns null: a null or empty Editable gives the empty string.
		if(etext!=null && etext.length()>0){
			return etext.toString();
		}
		return "";
	}
	
	public EditText getEditText(){
		return mEditText;
	}
	
	public Editable getEditable(){
		
		return mEditText.getText();
	}
	@Override
	public void setEnabled(boolean enabled) {

		// Only the inner field is enabled or disabled; super is not called, so the layout's own
		// enabled state stays as it was.
		mEditText.setEnabled(enabled);
	}
	
	public void setEditable(boolean editable){
		// Only false has an effect, setting TYPE_NULL; passing true leaves the current input type
		// unchanged.
		if(!editable)
		mEditText.setInputType(InputType.TYPE_NULL);
	}

	@SuppressLint("ResourceAsColor")
	public void setHint(int resid) {
		// The resolved string is stored for the focus listener, and this overload also applies the
		// hintcolor resource.
		mHintString = getResources().getString(resid);
		mEditText.setHint(resid);
		mEditText.setHintTextColor(getResources().getColor(R.color.hintcolor));
	}

	public void setHint(String hint) {
		mHintString = hint;
		mEditText.setHint(hint);
		// An empty or null hint sets isShowLogoBg to true and any other hint sets it to false;
		// unlike setHint(int), this overload leaves the hint colour unchanged.
		if (TextUtils.isEmpty(hint))
			isShowLogoBg = true;
		else
			isShowLogoBg = false;
	}

	public void SetOnEnterKeyClickListener(OnEnterKeyClickListener l) {
		mEnterKeyClickListener = l;
	}

}
