/*
 * Dialog that lets the user pick reasons for disliking one news item and then reports the choice
 * to a server. The constructor copies at most six reasons from the bean into parallel name and id
 * lists, which the grid adapter shows two per row, tagging each cell with its id. Tapping a cell
 * toggles it, keeps the selected ids and a running count, and refreshes the header text. show()
 * places the window above or below the given y position. The submit button dismisses the dialog,
 * notifies the listener with the item's position, posts the selected ids, and logs an event.
 */
package com.qihoo.souplugin.tabhome.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.json.ChannelNewsBean;
import com.qihoo.souplugin.properties.UrlConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeNewsDislikeDialog extends Dialog {

    private ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Number of reasons currently selected; the cell click handler raises and lowers it, and
     * updateView reads it.
     */
    private int disLikeCount = 0;
    /**
     * Reason ids, kept index-aligned with arrayList so that a cell's tag matches its label.
     */
    private ArrayList<String> delList = new ArrayList<>();
    /**
     * Ids of the selected cells, in tap order; ReportServer sends them as the dis_reason array.
     */
    private ArrayList<String> selectedReason = new ArrayList<>();
    private PopAdapter mAdapter;
    /**
     * List position of the news item, handed back unchanged to the listener on submit.
     */
    private int position = 0;

    private DisLikeBtnClickListener disLikeBtnClickListener;

    public void setListener(DisLikeBtnClickListener disLikeBtnListener) {
        this.disLikeBtnClickListener = disLikeBtnListener;
    }

    public interface DisLikeBtnClickListener {
        void onDislikeClick(int position);
    }

    private TextView dislikeReason;
    private TextView dislikeBtn;
    /**
     * Screen y the dialog is anchored to; show() uses it to choose between placing the dialog
     * above or below.
     */
    private int yPos;
    ChannelNewsBean bean;

    private View rootView;

    public HomeNewsDislikeDialog(Context mContext, int y, int position, ChannelNewsBean homeNewsBean) {
        super(mContext, R.style.dislikedialog);
         yPos = y;
        this.position = position;
        bean = homeNewsBean;

        initData(homeNewsBean);
        initView();
    }


    private void initData(ChannelNewsBean bean) {
        AppGlobal.getBaseApplication().getResources();

        arrayList.clear();
        delList.clear();
        ArrayList<ChannelNewsBean.ChannelDisReasonBean> disReasonList = bean.getDis_reason();
        // Only the first six reasons are kept; with an empty reason list both lists stay empty and
        // the grid shows no cells.
        for (int i = 0; i < disReasonList.size(); i++) {
            if (i < 6) {
                arrayList.add(disReasonList.get(i).getName());
                delList.add(disReasonList.get(i).getId());
            }
        }
    }

    private void initView() {
        setContentView(R.layout.tab_home_news_dislike_popup);
        rootView = findViewById(R.id.root_layout);

        dislikeReason = (TextView) findViewById(R.id.dislike_reason);
        dislikeBtn = (TextView) findViewById(R.id.news_dislike);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.home_news_dislike_recycler);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PopAdapter();
        recyclerView.setAdapter(mAdapter);

        dislikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the listener runs; setListener must have been
                // called before this click.
                disLikeBtnClickListener.onDislikeClick(position);

                ReportServer();
                QdasManager.getInstance().onEvent("home_dislike_submit");
            }
        });
    }

    @Override
    public void show() {
        super.show();
        Log.i("jdoe", "ypos = " + yPos + ", size=" + arrayList.size() + ",h=" + getWindow().getDecorView().getMeasuredHeight());
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // If less than 260dp is left below yPos, anchor to the bottom with a margin equal to that
        // remaining space. For example, h=1920 and yPos=1700 leave 220px, which is under 780px at
        // density 3, so verticalMargin = 220/1920 ≈ 0.115 and the dialog's bottom sits near yPos.
        if (h - yPos < ResolutionUtil.dip2px(getContext(), 260)) {
            layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
            layoutParams.verticalMargin = (float) (h - yPos) / h;
            rootView.setBackgroundResource(R.drawable.home_news_dislike_bg_top);
            rootView.setPadding(ResolutionUtil.dip2px(getContext(), 18), ResolutionUtil.dip2px(getContext(), 18),
                    ResolutionUtil.dip2px(getContext(), 18), ResolutionUtil.dip2px(getContext(), 27));
        } else {
            // Enough room below: pin the top edge 8dp above yPos, and put the deeper 27dp padding
            // on the top side instead of the bottom.
            layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            layoutParams.y = yPos - ResolutionUtil.dip2px(getContext(), 8);
            rootView.setBackgroundResource(R.drawable.home_news_dislike_bg);
            rootView.setPadding(ResolutionUtil.dip2px(getContext(), 18), ResolutionUtil.dip2px(getContext(), 27),
                    ResolutionUtil.dip2px(getContext(), 18), ResolutionUtil.dip2px(getContext(), 18));
        }
        getWindow().getDecorView().setPadding(ResolutionUtil.dip2px(getContext(), 6), 0,
                ResolutionUtil.dip2px(getContext(), 6), 0);
        // Full screen width, with the 6dp decor padding above keeping the content off the edges.
        layoutParams.width = w;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

    }

    private void updateView() {
        // With nothing selected, show the default title and button text; otherwise the title
        // carries the count and the button becomes submit.
        if (disLikeCount <= 0) {
            dislikeReason.setText(getContext().getString(R.string.home_news_dislike_title));
            dislikeBtn.setText(getContext().getString(R.string.home_news_dislike));
        } else {
            SpannableString ss = new SpannableString(String.format(getContext().getString(R.string.home_news_dislike_count), disLikeCount));
            // Colors just one character green, at index 3 of the formatted text; the span needs
            // that text to be at least four characters long.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#19b955")), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dislikeReason.setText(ss);
            dislikeBtn.setText(getContext().getString(R.string.home_news_dislike_submit));
        }
    }


    private void ReportServer() {
        String u = bean.getU();
        try {
            // Percent-encodes the item URL as UTF-8; if encoding fails, the raw value is used.
            u = URLEncoder.encode(u, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e);
        }
        String qid = "";
        StringBuilder ext = new StringBuilder();
        ext.append("[");
        // Builds a JSON-style array of quoted ids: ids 12 and 34 give ["12","34"], and no
        // selection gives [].
        for (int i = 0; i < selectedReason.size(); i++) {
            ext.append("\"").append(selectedReason.get(i)).append("\"");
            if (i != selectedReason.size() - 1) {
                ext.append(",");
            }
        }
        ext.append("]");

        Log.i("jdoe", "dislike ext =" + ext);
        String url = UrlConfig.HomeNewsDislikeReport(u, qid, bean.getApp_channel(), bean.getS());
        Log.i("jdoe", "report url =" + url);
        // Request a string response from the provided URL.
        final String finalExtStr = ext.toString();
        // POST with no response or error listener, so the reply is not read here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                null,
                null
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("d_i", bean.getD_i());
                params.put("dis_reason", finalExtStr);
                return params;
            }
        };
        //发起请求
        HttpManager.getInstance().addToRequestQueue(stringRequest);
    }


    private class PopAdapter extends RecyclerView.Adapter {

        public PopAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_home_news_dislike_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).textView.setText(arrayList.get(position));
            ((ViewHolder) holder).textView.setTag(delList.get(position));
        }

        @Override
        public int getItemCount() {
            // delList has the same length, so the bind lookup by position stays in range.
            return arrayList.size();
        }
    }


    //创建ViewHolder类方法
    private class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            selectedReason.clear();
            textView = (TextView) itemView.findViewById(R.id.search_title_text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle: a selected cell removes its id and lowers the count, while an
                    // unselected one adds its id and raises it; a cell without a tag still changes
                    // the count.
                    if (v.isSelected()) {
                        if (v.getTag() != null) {
                            selectedReason.remove(v.getTag().toString());
                        }
                        v.setSelected(false);
                        disLikeCount--;
                    } else {
                        if (v.getTag() != null) {
                            selectedReason.add(v.getTag().toString());
                        }
                        v.setSelected(true);
                        disLikeCount++;
                    }
                    // Refresh the header and button text after every toggle.
                    updateView();
                }
            });
        }
    }


}
