package com.qihoo360.accounts.ui.tools;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.accounts.ui.widget.InputLayout;

/**
 * Helpers of the account pages' input fields.
 */
public class EditTextUtil {

    /** What the Enter key of a field does. */
    public interface Action {
        void execute();
    }

    /** Enter (or the keyboard's done/go key) in any of the fields runs the action. */
    public static void setKeyEnter(Context context, final Action action, InputLayout... inputs) {
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (enter || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    action.execute();
                    return true;
                }
                return false;
            }
        };
        for (InputLayout input : inputs) {
            if (input != null) {
                input.getInputEditText().setOnEditorActionListener(listener);
            }
        }
    }

    /** Puts the cursor after the text. */
    public static void selectionEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /** Gives the field the focus and opens the keyboard on it. */
    public static void setViewFocus(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The delete view shows while the field holds text and empties it when tapped. */
    public static void setEditTextDelEvent(Context context, final EditText editText, final View delView) {
        if (delView == null) {
            return;
        }
        delView.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                delView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
