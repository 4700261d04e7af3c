/*
 * Builds and shows a full-screen drop-down PopupWindow under an anchor view. It holds either a
 * flat list of option rows or category headers, each followed by a wrapping grid of tag chips. The
 * constructor inflates and shows the popup first, then fills the ll_popup container through
 * initView; setData and setCategogyData replace the data and call initView again. Every row or
 * chip dismisses the popup when clicked and then reports its choice through ClickOk. A non-empty
 * flat list takes precedence over category data.
 */
package com.qihoo.msearch.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.ClassifyFilterBean;

import java.util.ArrayList;
import java.util.List;

public class CustomDropDownWindow implements OnTouchListener {

    private Context mContext;

    /**
     * Receives the chosen option. Flat rows pass their row index, their label as key and an empty
     * value. Tag chips pass their category index, the category name as key and the tag text as
     * value.
     */
    public interface ClickOk {
        void onClick(int type, String key, String value);
    }

    private ClickOk mClickOk;

    // 显示内容的View
    private View mContentView;

    // PopupWindow对象
    private PopupWindow mPopupWindow;

    private int numColumns = 3;
    /**
     * These margins are pixel values converted once at construction. leftMargin also serves as the
     * top and bottom padding of the category layout.
     */
    private int leftMargin = DisplayUtils.toPixel(20);
    private int rightMargin = DisplayUtils.toPixel(20);
    private int spaceMargin = DisplayUtils.toPixel(10);

    private List<String> mValues = new ArrayList<>();

    private List<ClassifyFilterBean.catBean> mCatValues = new ArrayList<>();

    /**
     * initPopupWindow only needs the passed context, so it can run before the fields are assigned.
     * initView comes last because it builds views with mContext.
     */
    public CustomDropDownWindow(Context context, View anchor, ClickOk clickOk) {
        initPopupWindow(context, anchor);

        mContext = context;
        mClickOk = clickOk;
        initView();
    }

    public void setData(List<String> values) {
        mValues = values;
        initView();
    }

    public void setCategogyData(List<ClassifyFilterBean.catBean> catValues) {
        mCatValues = catValues;
        initView();
    }

    /**
     * This value feeds the chip width in addTag, so it only affects chips built by a later setData
     * or setCategogyData call.
     */
    public void setNumColumns(int num) {
        numColumns = num;
    }

    /**
     * PopupWindow初始化
     */
    private void initPopupWindow(Context context, View anchor) {
        // 获得布局文件
        mContentView = LayoutInflater.from(context).inflate(R.layout.item_dropdown_view, null, false);

        // Full width and height, with focusable true. The translucent black background set below
        // dims the screen, and together with outside touch it lets the popup dismiss on touches
        // outside its content.
        mPopupWindow = new SFPopupWindow(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // 设置触摸外部区域消失
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));
        // 显示在父视图的下边
        mPopupWindow.showAsDropDown(anchor);
    }

    /**
     * Flat-list mode adds one full-width button per value, each followed by a separator of
     * toPixel(1) height, with no padding. Category mode pads top and bottom and adds a header and
     * a chip grid per category. index counts rows or categories from 0, so a category with no name
     * or no tags still uses up its number.
     */
    private void initView() {

        LinearLayout group = (LinearLayout) mContentView.findViewById(R.id.ll_popup);
        int index = 0;

        if (!mValues.isEmpty()) {
            group.setPadding(0, 0, 0, 0);
            for (int count = 0; count < mValues.size(); count++) {
                String label = mValues.get(count);
                addButton(group, label, index++);

                addSeparate(group);
            }
        } else {
            group.setPadding(0, leftMargin, 0, leftMargin);
            for (int i = 0; i < mCatValues.size(); i++) {

                ClassifyFilterBean.catBean catvalue = mCatValues.get(i);

                addCategory(group, catvalue.name);

                addFlowlayout(group, catvalue, index++);
            }
        }

    }

    private void addCategory(LinearLayout group, String catvalue) {

        // A null or empty name adds no header, but addFlowlayout still adds the category's chips.
        if (TextUtils.isEmpty(catvalue)) return;

        TextView button = new TextView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, DisplayUtils.toPixel(55));

        lp.leftMargin = leftMargin;
        button.setLayoutParams(lp);
        button.setText(catvalue);
        button.setTextSize(16);
        button.setTextColor(0xff585858);
        button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        group.addView(button);
    }

    private void addFlowlayout(LinearLayout group, ClassifyFilterBean.catBean catvalue, int index) {

        final String key = catvalue.name;
        List<String> tags = catvalue.child;

        // A null or empty child list adds nothing, not even an empty flow layout.
        if (tags != null && tags.size() > 0) {
            FlowLayout1 flowlayout = new FlowLayout1(mContext);

            for (int j = 0; j < tags.size(); j++) {
                final String tag = tags.get(j);

                flowlayout.addView(addTag(key, tag, index));
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = leftMargin;
            layoutParams.rightMargin = rightMargin;
            flowlayout.setLayoutParams(layoutParams);
            flowlayout.setLineSpacing(DisplayUtils.toPixel(10));

            group.addView(flowlayout);
        }
    }

    private TextView addTag(final String key, final String tag, final int index) {

        // Chip width splits the space left after the side margins and one spacing per column. With
        // a 1080 px screen, 60 px margins, 30 px spacing and 3 columns it is (1080-60-60-90)/3 =
        // 290 px, and three chips plus their 30 px right margins fill exactly 960 px.
        int width = (DisplayUtils.screenWidth() - leftMargin - rightMargin - numColumns * spaceMargin) / numColumns;

        int padding = DisplayUtils.toPixel(8);

        TextView textView = new TextView(mContext);
        textView.setText(tag);
        textView.setTextColor(mContext.getResources().getColor(R.color.fontblackcolor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setBackgroundResource(R.drawable.selector_gray_color_round);
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback runs. index, key and tag are the
                // final values captured when the chip was built.
                mPopupWindow.dismiss();
                if (mClickOk != null) {
                    mClickOk.onClick(index, key, tag);
                }
            }
        });

        MarginLayoutParams layoutParams = new MarginLayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = spaceMargin;
        textView.setLayoutParams(layoutParams);

        return textView;
    }

    private void addButton(LinearLayout group, final String label, final int type) {
        // 添加行数据
        Button button = new Button(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(55));

        button.setLayoutParams(lp);
        button.setPadding(leftMargin, 0, rightMargin, 0);
        button.setText(label);
        button.setTextSize(16);
        button.setTextColor(0xff585858);
        button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        button.setBackgroundResource(R.drawable.selector_routine_history);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (mClickOk != null) {
                    // Flat rows have no separate value, so the label serves as key and the value
                    // is empty.
                    mClickOk.onClick(type, label, "");
                }
            }
        });

        group.addView(button);

    }

    private void addSeparate(LinearLayout group) {
        // 添加分隔线
        View view = new View(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtils.toPixel(1));
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(0xffe7e7e7);

        group.addView(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch delivered here closes the popup. Returning false leaves the event unconsumed,
        // so the touched view still handles it.
        mPopupWindow.dismiss();
        return false;
    }
}
