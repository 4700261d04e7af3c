/*
 * Abstract RecyclerView adapter base for channel news lists. It supplies placeholder defaults (no
 * holders, type -1, zero items) for subclasses to override. It keeps the visible-item range and
 * the scroll states that the owning list pushes in, and declares hooks for loading mode, footer
 * state and errors. Its inner NewsLoadingViewHolder loops two mask views horizontally across the
 * screen, with the second one starting half a second after the first. onViewRecycled stops that
 * loop whenever such a holder is recycled.
 */
package com.qihoo.souplugin.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.souplugin.R;

public abstract class ChannelBaseAdapter  extends  RecyclerView.Adapter {

    /**
     * Backing fields for the loading-mode and loading-animation flags whose accessors subclasses
     * must implement.
     */
    protected boolean isLoadingMode;
    protected boolean loadingAnimation;
    /*当前页面显示的第一条和最后一条列表item的position*/
    protected int mFirstVisibleItem;
    protected int mLastVisibleItem;
    protected  Context mContext;
    /*上一个滚动状态*/
    protected int mPreScrollState;
    /*当前滚动状态*/
    protected int mScrollState;

    public  ChannelBaseAdapter(Context c){
        mContext=c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // These defaults create no holders and report no items, so a subclass that shows rows must
        // override them.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    public int getItemCount() {
        return 0;
    }

    public long getItemId(int position) {
        return position;
    }

    public abstract void clearData();

    public abstract void setLoadingMode(boolean isLoadingMode);

    public abstract boolean isLoadingMode();

    public abstract boolean isLoadingAnimation();

    public abstract void setLoadingAnimation(boolean loadingAnimation);


    /**
     * Stored as given, with no checks, for subclasses to read when they decide what is on screen.
     */
    public void setVisibleItem(int firstVisibleItem,int lastVisibleItem){
        mFirstVisibleItem = firstVisibleItem;
        mLastVisibleItem = lastVisibleItem;
    }

    /**
     * The current state shifts into the previous one: calling with 1 and then 0 leaves
     * mPreScrollState at 1 and mScrollState at 0.
     */
    public void setScrollState(int scrollState){
        mPreScrollState = mScrollState;
        mScrollState  = scrollState;
    }

    //更新FooterView状态-子类实现
    public abstract void  setFooterState(int footerState);

    /**
     * Stops a recycled loading row's infinite animators and its pending delayed start before the
     * holder is reused.
     */
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if(holder instanceof NewsLoadingViewHolder){
            ((NewsLoadingViewHolder)holder).stopAnimation();
        }
        super.onViewRecycled(holder);
    }

    public abstract void showError();

    /**
     * Inner (non-static) class because it reads the adapter's mContext to measure the screen.
     */
    public class NewsLoadingViewHolder extends RecyclerView.ViewHolder{
        private ObjectAnimator transAnim1;
        private ObjectAnimator transAnim2;
        private int distance1,distance2;
        private View mask1,mask2;
        private boolean stopAnimation;

        public NewsLoadingViewHolder(View itemView) {
            super(itemView);
            mask1= itemView.findViewById(R.id.news_loading_mask1);
            mask2= itemView.findViewById(R.id.news_loading_mask2);

            // Each mask travels past the right edge, e.g. on a 1080 px wide screen where 119 dp is
            // 357 px at density 3, mask1 ends at 1437 px.
            WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
            DisplayMetrics dm=new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            //为了保证loading在整个页面都出现
            distance1=dm.widthPixels+ ResolutionUtil.dip2px(mContext, 119);
            distance2=dm.widthPixels+ ResolutionUtil.dip2px(mContext, 98);
        }

        public void refreshData(boolean startAnimation) {
            // Clearing the flag first lets the delayed start of mask2 go ahead; false routes to
            // stopAnimation.
            if(startAnimation){
                stopAnimation=false;
                startAnimation();
            }else {
                stopAnimation();
            }
        }


        public void startAnimation(){
            // A mask that is GONE counts as not running, so calling this again while the masks are
            // visible does not restart them.
            if(mask1.getVisibility()==View.GONE){
                if(transAnim1 ==null){
                    // Built once from the translation at first start to the travel distance; later
                    // starts reuse the same animator and values.
                    transAnim1 = ObjectAnimator.ofFloat(mask1,"translationX",mask1.getTranslationX(),distance1);
                }
                transAnim1.setDuration(1200);
                transAnim1.setInterpolator(new LinearInterpolator());
                // Repeats with no end, so only stopAnimation or recycling ends the loop.
                transAnim1.setRepeatCount(ValueAnimator.INFINITE);
                transAnim1.start();
                mask1.setVisibility(View.VISIBLE);
                }

            if(mask2.getVisibility()==View.GONE){
                if(transAnim2 ==null){
                    transAnim2 = ObjectAnimator.ofFloat(mask2,"translationX",mask2.getTranslationX(),distance2);
                }
                transAnim2.setDuration(1200);
                transAnim2.setInterpolator(new LinearInterpolator());
                transAnim2.setRepeatCount(ValueAnimator.INFINITE);
                // mask2 starts 500 ms after mask1 to stagger the two; the Handler posts to the
                // looper of the thread calling startAnimation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //有可能已经消失了
                        if(!stopAnimation){
                            transAnim2.start();
                            mask2.setVisibility(View.VISIBLE);
                        }

                    }
                },500);

            }

        }

        public void stopAnimation(){
            // The flag is set first so a pending delayed start sees it. Hiding each mask re-arms
            // the GONE check in startAnimation, and each animator that exists is cancelled.
            stopAnimation=true;
            if(null != mask1){
                mask1.clearAnimation();
                mask1.setTranslationY(0);
                mask1.setVisibility(View.GONE);
                if(null != transAnim1){
                    transAnim1.cancel();
                }
            }
            if(null != mask2){
                mask2.clearAnimation();
                mask2.setTranslationY(0);
                mask2.setVisibility(View.GONE);
                if(null != transAnim2){
                    transAnim2.cancel();
                }
            }
        }
    }
}
