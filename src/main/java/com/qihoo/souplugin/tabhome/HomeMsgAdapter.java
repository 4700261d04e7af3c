/*
 * Adapter for the home tab's card list: each HomeNewsBean in mData supplies its own app_view_type,
 * which picks the layout and view holder, and news-like cards get rounded corners based on their
 * neighbours. Message cards can be removed by swipe or by the two popup delete buttons. Either
 * way, the removed bean is kept in backupData and a Snackbar with an undo action appears. The
 * matching ignore or close link is requested through the Handler 3000 ms later unless undo cancels
 * it first. setData must supply the list before RecyclerView asks for view types, because
 * getItemViewType reads mData directly.
 */
package com.qihoo.souplugin.tabhome;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.tabhome.json.HomeMsgBean;
import com.qihoo.souplugin.tabhome.json.HomeNewsBean;
import com.qihoo.souplugin.tabhome.touch.ItemTouchMoveListener;
import com.qihoo.souplugin.tabhome.view.HomeMsgPopup;
import com.qihoo.souplugin.view.news.NewsFooterHolder;

import java.util.ArrayList;

/**
 * 外层：RecyclerView 主页卡片适配器
 */
public class HomeMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchMoveListener {
    /**
     * View-type ids compared against each bean's app_view_type, so server or bean values must
     * match these numbers for onCreateViewHolder to find a branch.
     */
    public static final int TYPE_MSG = 2001;//消息
    public static final int TYPE_QUSHI = 2002;//趋势
    public static final int TYPE_NEWS = 2100;//新闻
    public static final int TYPE_NEWS_ONE_BIG = 2003;//新闻  一张大图
    public static final int TYPE_NEWS_ONE_SMALL = 2004;//新闻  一张小图
    public static final int TYPE_NEWS_THREE = 2005;//新闻 三张图
    public static final int TYPE_NEWS_NO_IMG = 2006;//新闻  无图
    public static final int TYPE_NEWS_FOOTER = 2007;//新闻  底部加载
    public static final int TYPE_NEWS_REFRESH = 2008;//新闻   刷新
    public static final int TYPE_VIDEO = 2009;//视频
    public static final int TYPE_HOTWORD = 2010;//主页热词

    /**
     * Tells ShowSnackBar which wording and which link to use; they share numbers with the BG_
     * constants but the two groups are never compared with each other.
     */
    public static final int MSG_ITEM_IGNORE = 1001;//暂时忽略某通知
    public static final int MSG_ITEM_CLOSE = 1002;//不再提示本功能

    /**
     * 大卡片有四个角的样式的布局
     */
    public static final int BG_TOP_CORNOR = 1000;//上面有圆角
    public static final int BG_BOTTOM_CORNOR = 1001;//下面有圆角
    public static final int BG_NO_CORNOR = 1002;//都没圆角
    public static final int BG_TOP_BOTTOM_CORNOR = 1003;//都有圆角


    private LayoutInflater mInflater;
    private ArrayList<HomeNewsBean> mData;
    /**
     * Passed unchanged to NewsFooterHolder.refreshData on every footer bind; setFooterState
     * replaces it.
     */
    private int mFooterState = 4;
    /**
     * Scratch value recomputed at the start of every onBindViewHolder call, so it never carries
     * one card's corners over to another.
     */
    private int backgroundType = BG_TOP_BOTTOM_CORNOR;       //默认是所有角为圆角
    Context mContext;
    private NewsInfoFlowListener newsInfoFlowListener;
    private HomeMsgBean backupData;//在显示snackbar的时候，当前处理的消息对象
    private OnMsgItemClickListener msgItemClickListener;
    /**
     * Anchor view the undo Snackbar is attached to.
     */
    View rootView;
    /**
     * Handed to every message view holder; the first callback maps to MSG_ITEM_IGNORE and the
     * second to MSG_ITEM_CLOSE.
     */
    HomeMsgPopup.OnDelBtnClickListener onDelBtnClickListener = new HomeMsgPopup.OnDelBtnClickListener() {
        @Override
        public void onTempDelClick(int position) {
            try {
                // For a non-message item this cast throws ClassCastException before anything is
                // removed, and the catch below swallows it.
                backupData = (HomeMsgBean) mData.get(position);
                mData.remove(position);
                notifyItemRemoved(position);
                // Rebinding every remaining row lets holders pick up their new positions and lets
                // the neighbour-based corners be recomputed.
                notifyItemRangeChanged(0, mData.size());
                ShowSnackBar(position, backupData, MSG_ITEM_IGNORE);  //处理第一个点击事件,暂时忽略按钮
            } catch (Exception e) {
            }
        }

        @Override
        public void onDelClick(int position) {
            try {
                backupData = (HomeMsgBean) mData.get(position);
                mData.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(0, mData.size());
                if (backupData != null) {
                    ShowSnackBar(position, backupData, MSG_ITEM_CLOSE);//处理第二个点击事件  不再提示本功能
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Last Snackbar shown, kept so DissmissSnakebar can close it.
     */
    Snackbar snackBar;

    /**
     * 构造方法
     */
    public HomeMsgAdapter(Context c, View inflate, NewsInfoFlowListener newsListener) {
        // Inflater is built once from the given context and reused for every holder.
        this.mContext = c;
        mInflater = LayoutInflater.from(mContext);
        this.rootView = inflate;
        this.newsInfoFlowListener = newsListener;

    }


    /**
     * Each branch inflates its layout with attachToRoot false, since RecyclerView attaches the
     * item view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_MSG) {
            View view = mInflater.inflate(R.layout.tab_home_msg_adatper, parent, false);
            // The holder keeps the click listener held at creation time, so
            // setLoginItemClickListener has to be called before message rows are created.
            holder = new HomeMsgViewHolder(view, mContext, msgItemClickListener, onDelBtnClickListener);
        } else if (viewType == TYPE_QUSHI) {
            View hotView = mInflater.inflate(R.layout.tab_home_list_qushi, parent, false);
            holder = new QushiViewHolder(hotView);
        } else if (viewType == TYPE_NEWS_ONE_BIG) {

            View hotView = mInflater.inflate(R.layout.tab_home_list_img_big, parent, false);
            holder = new HomeImgBigViewHolder(hotView, mContext, newsInfoFlowListener, true);
        } else if (viewType == TYPE_NEWS_NO_IMG) {
            View hotView = mInflater.inflate(R.layout.tab_home_list_img0, parent, false);
            holder = new HomeImg0ViewHolder(hotView, newsInfoFlowListener, true);
        } else if (viewType == TYPE_NEWS_ONE_SMALL) {
            View hotView = mInflater.inflate(R.layout.tab_home_list_img_small, parent, false);
            holder = new HomeImgSmallViewHolder(hotView, mContext, newsInfoFlowListener, true);
        } else if (viewType == TYPE_NEWS_THREE) {
            View hotView = mInflater.inflate(R.layout.tab_home_list_img3, parent, false);
            holder = new HomeImg3ViewHolder(hotView, mContext, newsInfoFlowListener, true);

        } else if (viewType == TYPE_NEWS_FOOTER) {
            View footer = mInflater.inflate(R.layout.news_list_footer, parent, false);
            NewsFooterHolder footerHolder = new NewsFooterHolder(footer);
            footerHolder.setFooterListener(newsInfoFlowListener);
            holder = footerHolder;
        } else if (viewType == TYPE_NEWS_REFRESH) {
            View refreshView = mInflater.inflate(R.layout.tab_home_list_refresh, parent, false);
            holder = new HomeRefreshViewHolder(refreshView, newsInfoFlowListener);
        } else if (viewType == TYPE_VIDEO) {
            View v = mInflater.inflate(R.layout.tab_home_list_video, parent, false);
            holder = new HomeVideoViewHolder(v, mContext, newsInfoFlowListener, true);
        }else if (viewType == TYPE_HOTWORD) {
            View v = mInflater.inflate(R.layout.tab_home_list_hotword, parent, false);
            holder = new HomeHotwordViewHolder(v, mContext);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Corners depend only on the two neighbours, not the card itself: for [MSG, NEWS_THREE,
        // VIDEO, QUSHI], position 1 gets BG_TOP_CORNOR (previous not news, next news) and position
        // 2 gets BG_BOTTOM_CORNOR.
        HomeNewsBean bean = mData.get(position);
        try {
            // The first and last positions have a missing neighbour, so they fall to the else
            // branch and get all four corners rounded.
            if (position > 0 && position < mData.size() - 1) {
                //如果不是第一个，并且前一个不是新闻，后一个是新闻，上面有圆角
                if (!isTypeNews(mData.get(position - 1).getApp_view_type()) && isTypeNews(mData.get(position + 1).getApp_view_type())) {
                    backgroundType = BG_TOP_CORNOR;
                } else if (!isTypeNews(mData.get(position - 1).getApp_view_type()) && !isTypeNews(mData.get(position + 1).getApp_view_type())) {
                    //那一个都不是，都有圆角
                    backgroundType = BG_TOP_BOTTOM_CORNOR;
                } else if (isTypeNews(mData.get(position - 1).getApp_view_type()) && !isTypeNews(mData.get(position + 1).getApp_view_type())) {
                    //如果前一个是新闻，后一个不是，下面有圆角
                    backgroundType = BG_BOTTOM_CORNOR;
                } else {
                    //前后都是新闻，上下都没圆角
                    backgroundType = BG_NO_CORNOR;
                }
            } else {
                //如果是第一个或者最后一个，两个角都是圆角的
                backgroundType = BG_TOP_BOTTOM_CORNOR;
            }
        } catch (Exception e) {
            Log.e("yindan", "msg adapter: e=" + e);
            //出错时默认上下都是圆角
            backgroundType = BG_TOP_BOTTOM_CORNOR;
        }

        Log.i("yindan", "onBindViewHolder position =" + position + ", bg type=" + backgroundType);
        // Only news and video holders receive backgroundType; TYPE_NEWS_REFRESH has no case, so
        // its holder is not refreshed here.
        switch (bean.getApp_view_type()) {
            case TYPE_MSG:
                ((HomeMsgViewHolder) holder).refreshData(bean, position);
                break;
            case TYPE_QUSHI:
                ((QushiViewHolder) holder).refreshData(bean, position, true);
                break;
            case TYPE_NEWS_ONE_BIG:
                ((HomeImgBigViewHolder) holder).refreshData(bean, backgroundType, position);
                break;
            case TYPE_NEWS_ONE_SMALL:
                ((HomeImgSmallViewHolder) holder).refreshData(bean, backgroundType, position);
                break;
            case TYPE_NEWS_THREE:
                ((HomeImg3ViewHolder) holder).refreshData(bean, backgroundType, position);
                break;
            case TYPE_NEWS_NO_IMG:
                ((HomeImg0ViewHolder) holder).refreshData(bean, backgroundType, position);
                break;
            case TYPE_NEWS_FOOTER:
                ((NewsFooterHolder) holder).refreshData(mFooterState);
                break;
            case TYPE_VIDEO:
                ((HomeVideoViewHolder) holder).refreshData(bean, backgroundType, position);
                break;
            case TYPE_HOTWORD:
                ((HomeHotwordViewHolder) holder).refreshData(bean, position, true);
                break;
        }
    }

    /**
     * Decides which neighbours count as news for corner joining; video counts, while footer,
     * refresh, message, trend and hotword do not.
     */
    private boolean isTypeNews(int type) {
        if (type == TYPE_NEWS_NO_IMG || type == TYPE_NEWS_ONE_BIG || type == TYPE_NEWS_ONE_SMALL || type == TYPE_NEWS_THREE || type == TYPE_VIDEO) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The bean's own type is used as the view type, which is why it must equal one of the
        // TYPE_ constants.
        return mData.get(position).getApp_view_type();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the adapter can be attached before setData.
        return mData != null ? mData.size() : 0;
    }

    public void setData(ArrayList<HomeNewsBean> mData) {
        // Keeps the caller's list itself, so later removals and undo insertions change that same
        // list.
        this.mData = mData;
        notifyDataSetChanged();
    }

    public HomeNewsBean getItemBean(int position) {
        // Returns null instead of throwing for a null list or an out-of-range position.
        if (mData != null && position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    public void removeData(int position) {
        try {
            // Errors such as a bad index are swallowed, leaving the list unchanged.
            mData.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(0, mData.size());
        } catch (Exception e) {
        }
    }

    public void setFooterState(int state) {
        mFooterState = state;
        // Skips the full refresh while the list is empty; the new state is still stored for the
        // next footer bind.
        if (mData != null && mData.size() > 0) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Returning false reports that drag reordering is not performed; mData keeps its order.
        return false;
    }


    /**
     * 封装的方法：  adapter 删除一条数据
     *
     * @param position 删除的item
     */
    @Override
    public void onItemRemove(int position) {
        Log.i("yindan", "onItemRemove position=" + position);
        try {
            // The guard only protects the removal; the Snackbar is still shown with whatever
            // backupData currently holds.
            if (mData != null && mData.size() > position) {
                backupData = (HomeMsgBean) mData.get(position);
                mData.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(0, mData.size());
            }
            // Swipe removal always counts as a temporary ignore, never as a permanent close.
            ShowSnackBar(position, backupData, MSG_ITEM_IGNORE);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean canRemove(int position) {
        // Returns true for message cards and also when the list is null or the position is out of
        // range; every other card type returns false.
        if (mData == null || position < 0 || mData.size() <= position || (mData.get(position)).getApp_view_type() == TYPE_MSG) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes only the Snackbar; a pending delayed link request is still sent.
     */
    public void DissmissSnakebar() {
        if (snackBar != null) {
            snackBar.dismiss();
        }
    }

    public void setLoginItemClickListener(OnMsgItemClickListener loginItemClickListener) {
        // Stored listener is passed to message holders as they are created in onCreateViewHolder.
        this.msgItemClickListener = loginItemClickListener;
    }

    public void RemoveItem(int position) {
        // Unlike removeData, an invalid index throws here, and the whole list is refreshed without
        // a removal animation.
        mData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Callbacks for message-card interactions, implemented by the adapter's owner and handed to
     * HomeMsgViewHolder.
     */
    public interface OnMsgItemClickListener {

        void onLoginItemClick(boolean isLogin);

        void onItemClick(String url);

        void onItemClickRemove(int position);

        void onSpanScreenClick(String url);
    }


    /**
     * 显示可撤销的 snackbar，并延迟请求对应的关闭链接
     */
    private void ShowSnackBar(int position, HomeMsgBean backupData, int msgItemtype) {
        // Ignore uses the bean's ignore link with the temporary-close wording; any other type uses
        // the close link with the do-not-remind wording.
        String text = "";
        String delUrl = "";
        if (msgItemtype == MSG_ITEM_IGNORE) {
            text = "已暂时关闭" + backupData.getSystem();
            delUrl = backupData.getIgnore_link();
        } else {
            text = "不再提醒" + backupData.getSystem();
            delUrl = backupData.getClose_link();
        }
        // The undo action captures the position and type now, but reinserts whatever backupData
        // holds when it is tapped.
        snackBar = Snackbar
                .make(rootView, text, Snackbar.LENGTH_LONG)
                .setAction("撤销", new MyOnClickListener(msgItemtype, position));

        // Colours are ARGB ints, so the leading byte sets transparency.
        snackBar.setActionTextColor(0xb3FFFFFF);
        View view = snackBar.getView();
        if (view != null) {
            view.setBackgroundColor(0xe6000000);
        }
        snackBar.show();

        // Message code 0 is the only code the handler acts on and the one undo removes.
        Message msg = new Message();
        msg.what = 0;
        Bundle b = new Bundle();// 存放数据
        b.putString("url", delUrl);
        msg.setData(b);
        // The 3000 ms delay gives the user time to undo before the link is requested.
        handler.sendMessageDelayed(msg, 3000);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the adapter, so
     * handleMessage runs there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String url = msg.getData().getString("url");
                // The link chosen in ShowSnackBar is handed to RequestUrlUtils.RequestUrl.
                RequestUrlUtils.RequestUrl(url);
            }
            super.handleMessage(msg);
        }

    };


    /**
     * Snackbar undo action that restores the last removed message card.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private final int position;
        private int msgItemtype;


        public MyOnClickListener(int msgItemtype, int position) {
            this.position = position;
            this.msgItemtype = msgItemtype;
        }

        @Override
        public void onClick(View v) {
            // Removing every pending code-0 message stops the delayed link request, so the
            // dismissal never reaches the server.
            handler.removeMessages(0);//取消延迟的关闭请求
            // Reinserting at the original index puts the card back where it was; the full refresh
            // also restores neighbouring corners.
            mData.add(position, backupData);
            notifyDataSetChanged();

        }

    }

    /**
     * Maps view types to short label strings; message, footer, refresh and unknown types map to
     * the empty string.
     */
    public String getViewTypeString(int viewtype) {
        String app_type = "";
        switch (viewtype) {
            case TYPE_QUSHI:
                app_type = "now";
                break;
            case TYPE_HOTWORD:
                app_type = "hot";
                break;
            case TYPE_NEWS_NO_IMG:
                app_type = "text";
                break;
            case TYPE_NEWS_ONE_BIG:
                app_type = "largepic";
                break;
            case TYPE_NEWS_ONE_SMALL:
                app_type = "1pic";
                break;
            case TYPE_NEWS_THREE:
                app_type = "3pic";
                break;
            case TYPE_VIDEO:
                app_type = "video";
                break;
            default:
                break;
        }
        return app_type;
    }
}
