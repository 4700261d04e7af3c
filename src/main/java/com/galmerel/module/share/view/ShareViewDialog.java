/*
 * Shows a bottom-anchored share menu as a grid of share ways and runs the chosen way. The caller
 * sets the payload template, and optionally the share type, before the dialog is first shown.
 * onCreate then builds the grid from ShareManager's ways for that type. A tap on a grid cell uses
 * the same position in the template's payload list, so both lists must be in matching order. The
 * last chosen way is kept so the host activity can forward onActivityResult to it through
 * setOnActivityResult.
 */
package com.galmerel.module.share.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmerel.module.share.R;
import com.galmerel.module.share.ShareManager;
import com.galmerel.module.share.info.IShareInfo;
import com.galmerel.module.share.info.ShareEntity;
import com.galmerel.module.share.templet.AbsWarpTemplateShare;
import com.galmerel.module.share.way.BaseShareWay;

import java.util.List;

public class ShareViewDialog extends Dialog implements View.OnClickListener,
        View.OnTouchListener {

    private LinearLayout llContent;
    private TextView mTvTitle;
    private TextView mTvClose;
    private ViewStub mViewStub;
    private GridView mGirdView;
    private Activity mContext;
    private BaseShareWay share;
    /**
     * A color resource id rather than a color value; the adapter resolves it for every cell.
     */
    private int mShareItemTextColor = R.color.black;

    /**
     * An empty title hides the title view when onCreate applies it.
     */
    private String mTitle = "";
    private ShareEntity.SHARE_TYPE mShareType = ShareEntity.SHARE_TYPE.WEBPAGE;

    /**
     * Must be set before the first show, because onCreate calls getListInfo on it without a null
     * check.
     */
    private AbsWarpTemplateShare<?> mShareInfo;

    public ShareViewDialog(Activity context) {
        super(context, R.style.sharePopupStyle);
        mContext = context;
    }


    public ShareViewDialog(Activity context, String title) {
        this(context);
        mTitle = title;
    }


    /**
     * Pins the window to the bottom at full width and content height. Clearing the decor view's
     * padding lets MATCH_PARENT reach the screen edges.
     */
    private void setStyle() {
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        View view = win.getDecorView();
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setWindowAnimations(R.style.sharePopupAnim);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_share_dialog);
        // Runs after setContentView, since the window attributes apply to the window that now
        // holds the layout.
        setStyle();
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        // The stub is inflated before the lookups below so that their views can be found.
        mViewStub.inflate();
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        mGirdView = (GridView) findViewById(R.id.gv_share);
        mTvTitle = (TextView) findViewById(R.id.tv_share_title);
        mTvClose = (TextView) findViewById(R.id.tv_close);

        llContent.setOnTouchListener(this);
        mTvClose.setOnClickListener(this);
        // onCreate runs once, on the first show, so a later setShareType or setShareInfo does not
        // rebuild the grid.
        setShareInfo();
        setTitle(mTitle);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touches on the content area are not consumed and still reach child
        // views.
        return false;
    }

    /**
     * Needs mTvTitle, which is only set in onCreate, so calling this before the first show throws.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
        mTvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTitleColor(int titleColor) {
        // Takes a color resource id and resolves it through the title view's resources.
        mTvTitle.setTextColor(mTvTitle.getResources().getColor(titleColor));
    }


    public void setShareInfo(AbsWarpTemplateShare<?> shareInfo) {
        this.mShareInfo = shareInfo;
    }

    public void setShareType(ShareEntity.SHARE_TYPE type) {
        this.mShareType = type;
    }

    /**
     * Picks image-capable ways for IMAGE and the general list for every other type. A click at
     * position p shares listInfo[p] through ways[p]. For example, ways [WeChat, QQ] with media
     * [WEICHAT, QQ] send warpQQInfo() to the QQ way at p = 1. If listInfo is shorter than ways, a
     * click past its end throws.
     */
    protected void setShareInfo() {
        final List<IShareInfo> listInfo = mShareInfo.getListInfo();
        List<BaseShareWay> shareWays;
        switch (mShareType) {
            case IMAGE:
                shareWays = ShareManager.getImageWay(mContext);
                break;
            default:
                shareWays = ShareManager.getShareWay(mContext);
                break;
        }
        mGirdView.setAdapter(new ShareAdapter(mContext, shareWays));
        final List<BaseShareWay> ways  = shareWays;
        mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // Dismisses before sharing, so the menu closes even if the way launches another
                // activity.
                dismiss();
                // Kept so that results arriving later can be routed to this way.
                share = ways.get(position);
                share.onShare(listInfo.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_close) {
            // Only hides the dialog, so the views built in onCreate stay and a later show reuses
            // them.
            hide();
        }
    }


    /**
     * Does nothing until a grid item has been clicked, and afterwards always targets the most
     * recently chosen way.
     */
    public void setOnActivityResult(int requestCode, int resultCode, Intent data){
        if(share != null) {
            share.onActivityResult(requestCode, resultCode, data);
        }
    }
    class ShareAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<BaseShareWay> mData;

        public ShareAdapter(Context context, List<BaseShareWay> data) {
            mContext = context;
            mData = data;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseShareWay info = (BaseShareWay) getItem(position);

            // A new cell is inflated for every call; convertView is not reused.
            TextView tView = (TextView) mInflater.inflate(R.layout.share_item, null);
            tView.setText(info.getTitle());
            // Puts the way's icon above its label.
            tView.setCompoundDrawablesWithIntrinsicBounds(0, info.getResIcon(), 0, 0);
            tView.setTextColor(mContext.getResources().getColor(mShareItemTextColor));
            return tView;
        }
    }


}
