/*
 * Shows a dialog listing accounts and reports which one the user taps. showDialog builds the
 * window and, through initView, creates the ListView and adapter. setAccounts and removeAccount
 * depend on those fields, so they only work after showDialog has run. The adapter holds the same
 * list object as mAccounts, so a change made through either side is seen by both. Each row is
 * filled by convertView through a view holder that caches child views it has looked up, and taps
 * go to the listener given to setListener.
 */
package com.qihoo360.accounts.sso;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.tools.DialogWidthTools;

import java.util.ArrayList;
import java.util.List;

public class AccountListDialog {

    private OnAccountClickListener mListener;
    /**
     * Backing list shared by reference with the adapter; setAccounts replaces its contents in
     * place rather than swapping the object, so the adapter keeps seeing it.
     */
    private ArrayList<QihooAccount> mAccounts = new ArrayList<QihooAccount>();
    private AccountsAdapter mAdapter;
    private ListView mListView;
    private Context mContext;

    public AccountListDialog(Context context) {
        mContext = context;
    }

    /**
     * Returns null without showing when the activity is already finishing. The views and adapter
     * are still built in that case, so later setAccounts calls find a list view. The window width
     * comes from DialogWidthTools and the height wraps the content.
     */
    public Dialog showDialog(Activity activity) {
        final Dialog realDialog = new Dialog(activity, com.qihoo360.accounts.ui.base.R.style.qihoo_accounts_dialog_style);
        realDialog.setCanceledOnTouchOutside(false);
        View rootView = LayoutInflater.from(activity).inflate(R.layout.account_list_dialog, null, false);
        initView(rootView, realDialog);
        realDialog.setContentView(rootView);
        realDialog.setCanceledOnTouchOutside(true);
        realDialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity), WindowManager.LayoutParams.WRAP_CONTENT);
        if (!activity.isFinishing()) {
            realDialog.show();
        } else {
            return null;
        }

        return realDialog;
    }

    private void initView(View view, final Dialog dialog) {
        // The other-accounts button only dismisses the dialog; it reports nothing to the listener.
        view.findViewById(R.id.qihoo_accounts_other_accounts_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mListView = (ListView) view.findViewById(R.id.qihoo_accounts_list);
        mAdapter = new AccountsAdapter(mAccounts);
        mListView.setAdapter(mAdapter);
        // The adapter also handles clicks, so a tapped row index maps straight into the shared
        // list.
        mListView.setOnItemClickListener(mAdapter);
    }

    public void setListener(OnAccountClickListener listener) {
        mListener = listener;
    }

    /**
     * Requires showDialog to have run, because mListView and mAdapter are created there. Copies
     * the items into the shared list, then picks the scroll bar style: with 4 accounts the bar is
     * enabled and kept visible, and with 3 or fewer it is hidden.
     */
    public void setAccounts(List<QihooAccount> accounts) {
        mAccounts.clear();
        mAccounts.addAll(accounts);
        //滚动条
        if (mAccounts.size() > 3) {
            mListView.setVerticalScrollBarEnabled(true);
            mListView.setScrollbarFadingEnabled(false);
        } else {
            mListView.setVerticalScrollBarEnabled(false);
            mListView.setScrollbarFadingEnabled(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes by equals from the shared list; an absent account leaves the list unchanged, but the
     * adapter is still told to refresh.
     */
    public void removeAccount(QihooAccount account) {
        mAccounts.remove(account);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fills one row with the account name; subclasses can override it to bind more fields.
     */
    protected void convertView(SelectAccountViewHolder viewholder, QihooAccount account) {
        viewholder.setText(R.id.qihoo_accounts_sso_login_name, account.getAccount());
    }

    interface OnAccountClickListener {
        void onClick(QihooAccount account);
    }

    /**
     * Wraps one row view and caches child lookups by view id, so binding a recycled row again
     * skips findViewById.
     */
    public static final class SelectAccountViewHolder {
        SparseArray<View> mViews = new SparseArray<View>();
        View mRootView;

        public SelectAccountViewHolder(View view) {
            mRootView = view;
        }

        @SuppressWarnings("unchecked")
        public <T> T findView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = mRootView.findViewById(id);
            }
            if (view == null) {
                return null;
            } else {
                mViews.put(id, view);
            }

            return (T) view;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            mRootView.setOnClickListener(listener);
        }

        /**
         * The id must exist in the row layout and name a TextView, otherwise the cast or the
         * setText call fails.
         */
        public void setText(int id, String text) {
            TextView tv = findView(id);
            tv.setText(text);
        }


    }


    /**
     * Inner, not static, so it can inflate with the outer mContext and call the outer convertView
     * and mListener.
     */
    public class AccountsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public ArrayList<QihooAccount> mExistAccounts;

        public AccountsAdapter(ArrayList<QihooAccount> accounts) {
            mExistAccounts = accounts;
        }

        public void removeAccount(QihooAccount account) {
            mExistAccounts.remove(account);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mExistAccounts != null ? mExistAccounts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end give null instead of throwing.
            return mExistAccounts != null && position < mExistAccounts.size() ? mExistAccounts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectAccountViewHolder holder;
            // A recycled row without a holder tag is inflated afresh, so the cast below only runs
            // on rows this adapter tagged.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.account_list_item, parent, false);
                holder = new SelectAccountViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SelectAccountViewHolder) convertView.getTag();
            }
            convertView(holder, mExistAccounts.get(position));
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Reads the shared list at the tapped position; with no listener set, the tap is
            // ignored.
            QihooAccount selectedAccount = mExistAccounts.get(position);
            if (null != mListener) {
                mListener.onClick(selectedAccount);
            }
        }
    }

}
