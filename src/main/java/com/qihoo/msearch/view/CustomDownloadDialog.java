/*
 * Shows a full-screen dialog anchored at the top that lists map region downloads and keeps each
 * row's download state in step with an outside download engine reached through OnTaskListener. The
 * outer dialog forwards progress, capacity and add/remove calls to its inner
 * RegionDownloadAdapter. That adapter holds four lists indexed by row: the regions, their task
 * states, their completed fractions and their per-row free-space flags. After each change the
 * adapter recomputes the aggregate state mTask with checkMainState and then calls
 * updateBottomText, which reports to the listener, closes the dialog once the list is empty and
 * redraws the rows. The forwarding methods do nothing until onCreate has built the adapter, so
 * calls made before then are dropped.
 */
package com.qihoo.msearch.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.base.utils.FileUtils;
import com.qihoo.msearch.base.utils.NetworkListener;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.fragment.SettingDownloadFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.norbelix.mobile.lbs.datafactory.RegionData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CustomDownloadDialog extends Dialog implements View.OnClickListener {

    /**
     * Task state codes shared by the rows, the main button and the listener callbacks;
     * checkMainState and setBottonText treat PLAY and WAIT as active, and PAUSE and STOP as idle.
     */
    public static final int TASK_PAUSE = 2;
    public static final int TASK_PLAY = 1;
    public static final int TASK_STOP = 3;
    public static final int TASK_WAIT = 4;

    /**
     * Receives every remove, play and bar callback; each use checks it for null, so a null
     * listener only silences them.
     */
    private OnTaskListener mListener;
    private Context mContext;

    private ListView detail_listView01;
    private TextView tv_bottom;
    private RegionDownloadAdapter adapter;
    /**
     * Initial list handed to the adapter in initView; setItems keeps this reference, so later adds
     * and removes change this same list.
     */
    private List<RegionData> mValues = new ArrayList<>();
    /**
     * Aggregate state of all rows, recomputed by checkMainState after each change and starting at
     * TASK_STOP; onProcessed reads it to decide whether a progress report marks its row as
     * playing.
     */
    private int mTask = TASK_STOP; //TASK_PAUSE, TASK_PLAY, TASK_STOP, TASK_WAIT
    /**
     * Progress of the whole list as an integer percent string such as "42%", reset to "0%" in
     * onCreate and rewritten by calTotalPercent and onProcessed.
     */
    private String totalPercent;
    private TextView tv_showText;

    /**
     * Keeps the activity as the context for toasts, resources and the nested confirmation dialog;
     * the views and the adapter are built later, in onCreate.
     */
    public CustomDownloadDialog(Activity context, OnTaskListener listener) {
        super(context, R.style.mystyle);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView creates the adapter that every forwarding method needs, and
        // setStyle edits the window only after the content view is set.
        super.onCreate(savedInstanceState);
        initView();
        initTotalPercent();
        setStyle();
    }

    private void initView() {
        setContentView(R.layout.item_downloadwindows);
        findViewById(R.id.iv_setting).setOnClickListener(this);
        tv_showText = (TextView) findViewById(R.id.tv_showText);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        tv_bottom.setOnClickListener(this);

        // The adapter is created here and not in the constructor, which is why every forwarding
        // method checks it for null.
        adapter = new RegionDownloadAdapter();
        adapter.setItems(mValues);

        detail_listView01 = (ListView) findViewById(R.id.detail_listView01);
        detail_listView01.setAdapter(adapter);

    }

    /**
     * Stretches the dialog to fill the screen from the top edge. On API 19 and later the status
     * bar is made translucent, so the decor view is padded by the status bar height to keep
     * content below it and gets a solid color to fill that strip.
     */
    private void setStyle() {
        Window win = getWindow();
        win.setGravity(Gravity.TOP);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= 19) {
            lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

            int statusBar = DeviceUtils.getStatusBarHeight(mContext);
            win.getDecorView().setPadding(0, statusBar, 0, 0);

            win.getDecorView().setBackgroundColor(mContext.getResources().getColor(R.color.status_bar_color_nomap));
        }
        // The edited layout params take effect only once they are written back to the window here.
        win.setAttributes(lp);
        //Animation
        win.setWindowAnimations(R.style.dialogPopupAnim);
    }

    /**
     * Sets the network tip only if the view exists, then relabels the bottom button from the
     * current mTask.
     */
    public void setNetText(String showTips) {
        if (tv_showText != null) {
            tv_showText.setText(showTips);
        }
        setBottonText(mTask);
    }

    public int getTask() {
        return mTask;
    }

    private void initTotalPercent() {
        totalPercent = "0%";
    }

    public String getTotalPercent() {
        return totalPercent;
    }

    /**
     * Recomputes the size-weighted total and passes the string to the listener; before onCreate
     * this does nothing and the listener is not called.
     */
    public void calTotalPercent(OnPercentListener listener) {
        if (adapter != null) {
            adapter.calTotalPercent(listener);
        }
    }

    /**
     * Forwards one region's progress report; the adapter stores it, updates the total and redraws
     * that row.
     */
    public void onProcessed(int regionID, float percent, OnPercentListener listener) {
        if (adapter != null) {
            adapter.onProcessed(regionID, percent, listener);
        }
    }

    public void onFreeCapacity(boolean isFree) {
        if (adapter != null) {
            adapter.onFreeCapacity(isFree);
        }
    }

    /**
     * Sets the free-space flag of a single row; an unknown region id is ignored.
     */
    public void onFreeCapacity(int regionID, boolean isFree) {
        if (adapter != null) {
            adapter.onFreeCapacity(regionID, isFree);
        }
    }

    public void clear() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Appends rows built from the parameter list; see the adapter's addItems for how statuses
     * become row states.
     */
    public void addItems(LinkedList<SettingDownloadFragment.RegionParam> itemList, boolean flag, boolean hasBase) {
        if (adapter != null) {
            adapter.addItems(itemList, flag, hasBase);
        }
    }

    public void addItem(RegionData region, boolean flag) {
        if (adapter != null) {
            adapter.addItem(region, flag);
        }
    }

    public void removeItem(int regionID) {
        if (adapter != null) {
            adapter.removeItem(regionID);
        }
    }

    /**
     * Returns false both when the region is absent and when the adapter does not exist yet.
     */
    public boolean hasItem(int regionID) {
        boolean flag = false;
        if (adapter != null) {
            flag = adapter.hasItem(regionID);
        }
        return flag;
    }

    /**
     * Runs the adapter's updateBottomText, which sends both bar callbacks, closes the dialog when
     * empty and redraws the rows.
     */
    public void checkBottonText() {
        if (adapter != null) {
            adapter.updateBottomText();
        }
    }

    /**
     * Maps the current network value and the stored "downloadtype" setting (default 0) to a mode:
     * network 1 gives mode 1; network 2 gives mode 2 when the setting is 0 and mode 1 otherwise;
     * any other network value leaves mode 0.
     */
    public int checkNetwork() {
        int mode = 0;
        int networkState = SettingManager.getInstance().getInt("downloadtype", 0);
        int netWork = NetworkListener.Instance().getNetwork();
        switch (netWork) {
            case 1:
                mode = 1;
                break;
            case 2:
                mode = networkState == 0 ? 2 : 1;
                break;
        }
        return mode;
    }

    /**
     * Returns true only for mode 1; modes 0 and 2 each show a toast explaining why downloading
     * cannot proceed and return false.
     */
    public boolean checkNetworkState() {
        boolean isOK = false;
        int mode = checkNetwork();
        switch (mode) {
            case 0:
                ToastUtils.show(mContext, "当前没有网络，请打开网络设置");
                break;
            case 1:
                isOK = true;
                break;
            case 2:
                ToastUtils.show(mContext, "当前为仅连接WIFI后下载，请在设置中更改");
                break;
        }
        return isOK;
    }

    /**
     * Closes the dialog once no rows remain; it reads adapter directly, so it must run only after
     * onCreate.
     */
    public void checkDismiss() {
        if (adapter.getCount() == 0) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_setting) {
            dismiss();
        } else if (v.getId() == R.id.tv_bottom) {
            boolean isOK = checkNetworkState();
            if (isOK) {
                if (adapter.getFreeCapacity()) {
                    if (adapter.getCount() == 0) {
                        ToastUtils.show(mContext, "没有可以下载的任务");
                    } else {
                        int task = TASK_WAIT;
                        switch (mTask) {
                            case TASK_PAUSE:
                            case TASK_STOP:
                                task = TASK_WAIT;
                                break;
                            case TASK_PLAY:
                            case TASK_WAIT:
                                task = TASK_PAUSE;
                                break;
                        }
                        // With reinstate false, every row takes the new state and a single
                        // onPlayAll is sent instead of one onPlay per row.
                        updateItems(task, false);
                    }
                } else {
                    ToastUtils.show(mContext, "空间不足");
                }
            }
        }
    }

    /**
     * Active states label the button as pause-all and idle states as start-all; any other value
     * leaves the label unchanged.
     */
    public void setBottonText(int state) {
        switch (state) {
            case TASK_PLAY:
            case TASK_WAIT:
                if (tv_bottom != null) {
                    tv_bottom.setText("全部暂停");
                }
                break;
            case TASK_PAUSE:
            case TASK_STOP:
                if (tv_bottom != null) {
                    tv_bottom.setText("全部开始");
                }
                break;
        }
    }

    public void updateItems(int state, boolean reinstate) {
        if (adapter != null) {
            adapter.updateItems(state, reinstate);
        }
    }

    /**
     * Keeps lPercent, lDownState and lFreeState in step with items: every add, remove, clear and
     * setItems changes all four at the same index, and the row-drawing code reads them by
     * position, so they must stay the same length.
     */
    public class RegionDownloadAdapter extends BaseListAdapter<RegionData> {
        /**
         * Completed fraction per row, from 0 to 1, taken from calPercent or from the value passed
         * to onProcessed.
         */
        public List<Float> lPercent = new ArrayList<Float>();
        public List<Integer> lDownState = new ArrayList<Integer>();
        /**
         * Per-row free-space flag, set by the per-region onFreeCapacity and reset to true when a
         * row is added or gets progress while active.
         */
        public List<Boolean> lFreeState = new ArrayList<Boolean>();
        /**
         * Free-space flag for the whole adapter; when it is false, every row shows the
         * out-of-space text in red and the play and pause toggles are refused.
         */
        public boolean isFree = true;

        public boolean getFreeCapacity() {
            return isFree;
        }

        /**
         * Scans the rows in order by regionID and returns the first match, or -1 when there is
         * none.
         */
        public int findIndex(int regionId) {
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                RegionData region = items.get(i);
                if (region.regionID == regionId) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        /**
         * Completed fraction mapDataRange / mapDataSize; for example, 30 of 120 gives 0.25. A zero
         * size returns 0 instead of dividing by zero.
         */
        protected float calPercent(RegionData region) {
            float percent = 0;
            if (region.mapDataSize != 0) {
                percent = (float) region.mapDataRange / region.mapDataSize;
            }
            return percent;
        }

        /**
         * Weights each row's fraction by its size: rows of 100 at 0.5 and 300 at 0.1 give (50 +
         * 30) / 400 = 0.2, stored as "20%". An empty list or sizes that add up to zero use a
         * divisor of 1 and give "0%". The int cast truncates, so 19.9 shows as 19.
         */
        protected void calTotalPercent() {
            float total_size = 0;
            float total_size_percent = 0;
            for (int i = 0; i < items.size(); i++) {
                RegionData region = items.get(i);
                total_size += region.mapDataSize;
                total_size_percent += lPercent.get(i) * region.mapDataSize;
            }
            if (total_size == 0) {
                total_size = 1;
            }
            totalPercent = (int) Math.abs((total_size_percent / total_size) * 100) + "%";
        }

        @Override
        public void clear() {
            items.clear();
            lDownState.clear();
            lPercent.clear();
            lFreeState.clear();
        }

        /**
         * Adopts the given list itself and rebuilds the other three lists from it, with every row
         * set to STOP, marked free and given its calPercent fraction.
         */
        @Override
        public void setItems(List<RegionData> list) {
            items = list;
            lDownState.clear();
            lPercent.clear();
            lFreeState.clear();
            for (int i = 0; i < items.size(); i++) {
                RegionData region = items.get(i);
                float percent = calPercent(region);
                lDownState.add(TASK_STOP);
                lPercent.add(percent);
                lFreeState.add(true);
            }
        }

        public boolean hasItem(int regionId) {
            boolean flag = false;
            for (int i = 0; i < items.size(); i++) {
                RegionData region = items.get(i);
                if (region.regionID == regionId) {
                    flag = true;
                    break;
                }
            }
            return flag;
        }

        /**
         * Refreshes everything that depends on the set of rows. It enables the listener's bar only
         * when rows exist, reports mTask, closes the dialog if the list is empty and redraws only
         * while the dialog is shown. Callers set mTask first so the listener sees the new state.
         */
        public void updateBottomText() {
            if (mListener != null) {
                if (adapter.getCount() == 0) {
                    mListener.onBarEnabled(false);
                } else {
                    mListener.onBarEnabled(true);
                }
            }

            if (mListener != null) {
                mListener.onBarNetText(mTask);
            }

            checkDismiss();
            if (isShowing()) {
                notifyDataSetChanged();
            }
        }

        /**
         * Does nothing when space is short. With reinstate, STOP moves only active rows (PLAY or
         * WAIT) to STOP, and WAIT moves only STOP rows to WAIT, each with its own onPlay; paused
         * rows are left alone, and any other state changes no row. Without reinstate, all rows
         * take the state and one onPlayAll is sent.
         */
        public void updateItems(int state, boolean reinstate) {
            if (getFreeCapacity()) {
                if (reinstate) {
                    switch (state) {
                        case TASK_STOP:
                            for (int i = 0; i < items.size(); i++) {
                                int s = lDownState.get(i);
                                if (s == TASK_PLAY || s == TASK_WAIT) {
                                    lDownState.set(i, state);
                                    RegionData region = items.get(i);
                                    if (mListener != null) {
                                        mListener.onPlay(region, state);
                                    }
                                }
                            }
                            break;
                        case TASK_WAIT:
                            for (int i = 0; i < items.size(); i++) {
                                int s = lDownState.get(i);
                                if (s == TASK_STOP) {
                                    lDownState.set(i, state);
                                    RegionData region = items.get(i);
                                    if (mListener != null) {
                                        mListener.onPlay(region, state);
                                    }
                                }
                            }
                            break;
                    }
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        lDownState.set(i, state);
                    }
                    if (mListener != null) {
                        mListener.onPlayAll(state);
                    }
                }
                // Recomputed after the rows change so that the bar and the button match the new
                // row states.
                mTask = checkMainState();
                updateBottomText();
            }
        }

        /**
         * With hasBase, the first entry is skipped. When flag is true, the status values listed in
         * the first switch become WAIT, 4 becomes PAUSE and all others STOP; when flag is false,
         * only 4 becomes PAUSE and everything else STOP. Each row also gets a free flag and its
         * calPercent fraction, so the four lists grow together.
         */
        public void addItems(LinkedList<SettingDownloadFragment.RegionParam> itemList, boolean flag, boolean hasBase) {
            for (int j = 0; j < itemList.size(); j++) {
                RegionData region = itemList.get(j).region;
                if (j == 0 && hasBase) {
                    continue;
                }
                // map the region's task status to the list state
                if (flag) {
                    switch (region.mapTaskStatus) {
                        case 0:
                        case 1:
                        case 2:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            lDownState.add(TASK_WAIT);
                            break;
                        case 4:
                            lDownState.add(TASK_PAUSE);
                            break;
                        default:
                            lDownState.add(TASK_STOP);
                            break;
                    }
                } else {
                    switch (region.mapTaskStatus) {
                        case 4:
                            lDownState.add(TASK_PAUSE);
                            break;
                        default:
                            lDownState.add(TASK_STOP);
                            break;
                    }
                }
                lFreeState.add(true);
                lPercent.add(calPercent(region));
                items.add(region);
            }
            mTask = checkMainState();
            updateBottomText();
        }

        /**
         * Applies the same status mapping as addItems to a single region, followed by the same
         * state recompute and refresh.
         */
        public void addItem(RegionData region, boolean flag) {
            // map the region's task status to the list state
            if (flag) {
                switch (region.mapTaskStatus) {
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        lDownState.add(TASK_WAIT);
                        break;
                    case 4:
                        lDownState.add(TASK_PAUSE);
                        break;
                    default:
                        lDownState.add(TASK_STOP);
                        break;
                }
            } else {
                switch (region.mapTaskStatus) {
                    case 4:
                        lDownState.add(TASK_PAUSE);
                        break;
                    default:
                        lDownState.add(TASK_STOP);
                        break;
                }
            }
            lFreeState.add(true);
            lPercent.add(calPercent(region));
            items.add(region);
            mTask = checkMainState();
            updateBottomText();
        }

        /**
         * Any PLAY or WAIT row makes the result PLAY; otherwise any PAUSE row gives PAUSE;
         * otherwise the result is STOP, which covers an empty list. The total percent is
         * recomputed only in the PAUSE and STOP branches; while rows are active, onProcessed
         * rewrites it on each report.
         */
        public int checkMainState() {
            //主按钮状态
            //{1:PLAY, 2:PAUSE, 3:STOP, 4:WAIT}
            int play_task = 0;
            int pause_task = 0;
            for (int i = 0; i < lDownState.size(); i++) {
                int downState = lDownState.get(i);
                switch (downState) {
                    case TASK_PLAY:
                    case TASK_WAIT:
                        play_task++;
                        break;
                    case TASK_PAUSE:
                        pause_task++;
                        break;
                }
            }
            int state = TASK_PLAY;
            if (play_task > 0) {
                state = TASK_PLAY;
            } else {
                if (pause_task > 0) {
                    state = TASK_PAUSE;
                    calTotalPercent();
                } else {
                    state = TASK_STOP;
                    calTotalPercent();
                }
            }
            return state;
        }

        @Override
        public void removeItem(int regionId) {
            int index = findIndex(regionId);
            if (index != -1) {
                lFreeState.remove(index);
                lDownState.remove(index);
                lPercent.remove(index);
                items.remove(index);
            }

            mTask = checkMainState();
            updateBottomText();
        }

        /**
         * Stores the reported fraction for the matching row and, only while mTask is PLAY or WAIT,
         * marks that row PLAY and free. The same pass sums the size-weighted total as
         * calTotalPercent does, reports it and redraws that single row. If no row matches, index
         * stays 0 and row 0 is the one redrawn. mTask itself is not recomputed here.
         */
        public void onProcessed(int regionId, float percent, OnPercentListener listener) {
            float total_size = 0;
            float total_size_percent = 0;
            int index = 0;
            for (int i = 0; i < items.size(); i++) {
                RegionData region = items.get(i);
                if (region.regionID == regionId) {
                    index = i;
                    lPercent.set(i, percent);
                    if (mTask == TASK_PLAY || mTask == TASK_WAIT) {
                        //处于正在下载状态
                        lDownState.set(i, TASK_PLAY);
                        lFreeState.set(i, true);
                    }
                }
                total_size += region.mapDataSize;
                total_size_percent += lPercent.get(i) * region.mapDataSize;
            }
            if (total_size == 0) {
                total_size = 1;
            }
            totalPercent = (int) Math.abs((total_size_percent / total_size) * 100) + "%";
            if (listener != null) {
                listener.onPercent(totalPercent);
            }

            if (isShowing()) {
                updateItemView(detail_listView01, index);
            }
        }

        public void calTotalPercent(OnPercentListener listener) {
            calTotalPercent();
            if (listener != null) {
                listener.onPercent(totalPercent);
            }
        }

        /**
         * While the dialog is shown, redraws the list only when the flag actually changes, so
         * repeated identical reports cost nothing; while it is hidden, it only stores the flag for
         * the next draw.
         */
        public void onFreeCapacity(boolean isFree) {
            if (isShowing()) {
                boolean flag = this.isFree != isFree;
                this.isFree = isFree;
                if (flag) {
                    notifyDataSetChanged();
                }
            } else {
                this.isFree = isFree;
            }
        }

        /**
         * Updates one row's flag by region id and redraws just that row if the dialog is visible;
         * unknown ids are ignored.
         */
        public void onFreeCapacity(int regionId, boolean isFree) {
            int index = findIndex(regionId);
            if (index != -1) {
                lFreeState.set(index, isFree);
                if (isShowing()) {
                    updateItemView(detail_listView01, index);
                }
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_download_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                viewHolder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
                viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            setItemData(viewHolder, position);
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final RegionData pressed = (RegionData) getItem(position);
                    CustomDialog dialog = new CustomDialog(mContext, "确定要删除下载任务吗？", new CustomDialog.OnCallback() {
                        @Override
                        public void onClick(boolean flag) {
                            if (flag) {
                                // The row is taken at the long press, so the region confirmed is
                                // the one that was pressed.
                                RegionData param = pressed;
                                if (mListener != null) {
                                    // Only the listener is told here; the row stays in the lists
                                    // until removeItem is called for it.
                                    mListener.onRemove(param);
                                }
                                checkDismiss();
                            }
                        }
                    });
                    dialog.show();
                    // Returning false leaves the long press unconsumed, so other long-press
                    // handling on the row can still run.
                    return false;
                }
            });
            return convertView;
        }

        /**
         * Converts the adapter position to a child index by subtracting the first visible
         * position; for example, position 7 with first visible 5 is child 2. Rows above the screen
         * give a negative index and rows below give a null child; both are skipped and left to
         * getView when scrolled into view.
         */
        public void updateItemView(ListView listView, int position) {
            //得到第一个可显示控件的位置,
            int visiblePosition = listView.getFirstVisiblePosition();
            //只有在可见区域才更新。因为getView()已经在调用了
            int pos = position - visiblePosition;
            if (pos >= 0) {
                //得到要更新的item的view
                View view = listView.getChildAt(pos);
                if (view != null) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (holder != null) {
                        setItemData(holder, position);
                    }
                }

            }
        }

        /**
         * Builds the row text from the per-row lists, where iPercent is the fraction times 100,
         * truncated; for example, 0.456 gives 45. A PLAY row at 100 or more reads as downloaded
         * rather than downloading. When space is short, the status text set by the switch is
         * replaced and shown in red.
         */
        public void setItemData(ViewHolder holder, int position) {
            RegionData param = (RegionData) getItem(position);
            if (param != null) {
                float percent = lPercent.get(position);
                String strTotal = FileUtils.getDataSize(param.mapDataSize);
                // The downloaded size is estimated as total size times fraction; for example, 200
                // at 0.25 gives 50.
                String strDownload = FileUtils.getDataSize(param.mapDataSize * percent);
                int iPercent = (int) Math.abs(percent * 100);
                int task = lDownState.get(position);
                switch (task) {
                    case TASK_PLAY:
                        if (iPercent < 100) {
                            holder.tv_percent.setText("正在下载 - " + iPercent + "%");
                        } else {
                            holder.tv_percent.setText("已下载 - " + iPercent + "%");
                        }
                        holder.iv_icon.setBackgroundResource(R.drawable.ic_pause);
                        break;
                    case TASK_PAUSE:
                        holder.tv_percent.setText("已暂停 - " + iPercent + "%");
                        holder.iv_icon.setBackgroundResource(R.drawable.ic_download);
                        break;
                    case TASK_STOP:
                        holder.tv_percent.setText("已停止 - " + iPercent + "%");
                        holder.iv_icon.setBackgroundResource(R.drawable.ic_download);
                        break;
                    case TASK_WAIT:
                        holder.tv_percent.setText("正在排队 - " + iPercent + "%");
                        holder.iv_icon.setBackgroundResource(R.drawable.ic_pause);
                        break;
                }

                if (!isFree) {
                    holder.tv_percent.setText("空间不足");
                    holder.tv_percent.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    holder.tv_percent.setTextColor(Color.parseColor("#999999"));
                }
                holder.tv_city.setText(param.regionName);
                holder.tv_value.setText(strDownload + "/" + strTotal);

                // A new click listener is set on every bind so that it captures this row's current
                // position and region.
                holder.iv_icon.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isOK = checkNetworkState();
                        //没有网络时不能操作
                        if (isOK) {
                            if (getFreeCapacity()) {
                                // Pausing writes PAUSE to the row and sends PAUSE. Starting writes
                                // WAIT to the row but sends PLAY, so the row shows as queued until
                                // onProcessed marks it PLAY. Any other value sends PLAY without
                                // changing the row.
                                int state = lDownState.get(position);
                                switch (state) {
                                    case TASK_PLAY:
                                    case TASK_WAIT:
                                        state = TASK_PAUSE;
                                        lDownState.set(position, state);
                                        break;
                                    case TASK_PAUSE:
                                    case TASK_STOP:
                                        state = TASK_PLAY;
                                        lDownState.set(position, TASK_WAIT);
                                        break;
                                    default:
                                        state = TASK_PLAY;
                                        break;
                                }
                                if (mListener != null) {
                                    mListener.onPlay(param, state);
                                }
                                // Only onBarNetText is sent, not the full updateBottomText, so
                                // only this row is redrawn below and the dialog is not checked for
                                // closing.
                                mTask = checkMainState();
                                if (mListener != null) {
                                    mListener.onBarNetText(mTask);
                                }
                                updateItemView(detail_listView01, position);
                            } else {
                                ToastUtils.show(mContext, "空间不足");
                            }
                        }
                    }
                });

            }
        }

        /**
         * Stores a row's child views in the row's tag so that recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            TextView tv_city;
            TextView tv_percent;
            TextView tv_value;

            ImageView iv_icon;

        }

    }


    /**
     * Receives the total progress string, such as "20%".
     */
    public interface OnPercentListener {
        public void onPercent(String percent);
    }


    /**
     * The dialog reports the user's choices through this interface and does not start, pause or
     * delete downloads itself; every state argument is one of the TASK_ constants.
     */
    public interface OnTaskListener {
        //删除
        public void onRemove(RegionData region);

        //开始、暂停
        public void onPlay(RegionData region, int state);

        //全部开始、全部暂停
        public void onPlayAll(int state);

        /**
         * Receives the aggregate mTask after rows change or a row is toggled.
         */
        public void onBarNetText(int state);

        /**
         * Receives true when at least one row exists and false when the list is empty.
         */
        public void onBarEnabled(boolean isOk);
    }

}
