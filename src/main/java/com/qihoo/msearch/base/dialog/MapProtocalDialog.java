/*
 * Consent dialog that shows the map protocol text with tappable links and reports the user's
 * choice through two callbacks. Agree and disagree both dismiss first; agree passes the in-memory
 * shortcut checkbox state, while the user-experience checkbox is written to SpUtils on every
 * toggle. Row visibility is decided in onCreate by three checks in order: the constructor flag,
 * then the version name suffix, then the channel, each able to override the one before.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.activity.ProtocolBrowerActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapProtocalDialog extends Dialog implements View.OnClickListener {

    /**
     * Only picks the initial row; the version and channel checks in onCreate can override it.
     */
    boolean isShowShortcutItem = false;
    private Activity context;
    private Button agree;
    private Button disagree;
    private OnCallback callback;
    private OnCancelBack cancel;
    private LinearLayout ll_user_pro;
    private LinearLayout ll_short_cut;
    private LinearLayout ll_user_experience;
    /**
     * Opens a bundled asset page in ProtocolBrowerActivity with a fixed title. It then makes the
     * highlight transparent so the tapped span is not left highlighted. It reads content, which is
     * assigned only in onCreate, so it works only once the dialog is created.
     */
    View.OnClickListener termsOfServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = "file:///android_asset/protocol/software_statement.html";
            Intent intent = new Intent((context), ProtocolBrowerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "360地图服务条款");
            intent.putExtra("alwaysUseMyTitle", true);
            intent.putExtra("forceUseMyTitle", true);
            (context).startActivity(intent);
            content.setHighlightColor(v.getContext().getResources().getColor(R.color.transparent));
        }
    };
    View.OnClickListener privacyPolicyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = "file:///android_asset/protocol/privacy_statement.html";
            Intent intent = new Intent((context), ProtocolBrowerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "360地图隐私保护说明");
            intent.putExtra("alwaysUseMyTitle", true);
            intent.putExtra("forceUseMyTitle", true);
            (context).startActivity(intent);
            content.setHighlightColor(v.getContext().getResources().getColor(R.color.transparent));
        }
    };
    private TextView content;
    private ImageView shortcut_confirm;
    private ImageView iv_user_agree;
    /**
     * Starts unchecked, changes only through the shortcut_confirm icon, and is handed to
     * OnCallback on agree.
     */
    private boolean bConfirmShortCut = false;
    /**
     * Starts checked, but SpUtils is only written when the icon is toggled, so the initial value
     * is never stored by this class.
     */
    private boolean bConfirmExper = true;
    /**
     * Compiled as a regex; it has no metacharacters, so it matches the text literally.
     */
    private String expression = "查看详情";

    public MapProtocalDialog(Activity context, OnCallback callback, OnCancelBack cancel, boolean isShowShortcutItem) {
        // context is kept as an Activity because the link listeners start activities from it.
        super(context, R.style.shortcutDialog);
        this.context = context;
        this.callback = callback;
        this.cancel = cancel;
        this.isShowShortcutItem = isShowShortcutItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_map_protocol);
        agree = (Button) findViewById(R.id.btn_agree);
        disagree = (Button) findViewById(R.id.btn_disagree);
        agree.setOnClickListener(this);
        disagree.setOnClickListener(this);
        ll_user_pro = (LinearLayout) findViewById(R.id.ll_user_pro);
        ll_short_cut = (LinearLayout) findViewById(R.id.ll_short_cut);
        ll_user_experience = (LinearLayout) findViewById(R.id.ll_user_experience);
        // Exactly one of the shortcut and user-experience rows is visible after this step.
        if (isShowShortcutItem) {
            ll_short_cut.setVisibility(View.VISIBLE);
            ll_user_experience.setVisibility(View.GONE);
        } else {
            ll_short_cut.setVisibility(View.GONE);
            ll_user_experience.setVisibility(View.VISIBLE);
        }
        // A version name containing .1004 or .1005 forces the user-experience row, whatever the
        // flag says.
        if ((context).getResources().getString(R.string.version_name).contains(".1004") ||
                (context).getResources().getString(R.string.version_name).contains(".1005")) {
            ll_short_cut.setVisibility(View.GONE);
            ll_user_experience.setVisibility(View.VISIBLE);
        }
        shortcut_confirm = (ImageView) findViewById(R.id.shortcut_confirm);
        shortcut_confirm.setOnClickListener(this);
        iv_user_agree = (ImageView) findViewById(R.id.iv_user_agree);
        iv_user_agree.setOnClickListener(this);
        String protocolContent;
        // .1004 is tested first, so a version name that contains both suffixes gets
        // user_protocol_content_new2.
        if ((context).getResources().getString(R.string.version_name).contains(".1004")) {
            protocolContent = (context).getResources().getString(R.string.user_protocol_content_new2);
        } else if ((context).getResources().getString(R.string.version_name).contains(".1005")) {
            protocolContent = (context).getResources().getString(R.string.user_protocol_content_new_1);
        } else {
            protocolContent = (context).getResources().getString(R.string.user_protocol_content_new);
        }
        content = (TextView) findViewById(R.id.tv_content);
        // Plain text for now; it is replaced by the spannable version further down.
        content.setText(protocolContent);
        TextView tv_uset_hint = ((TextView) findViewById(R.id.tv_uset_hint));
        tv_uset_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "file:///android_asset/protocol/user_improvement_plan.html";
                Intent intent = new Intent((context), ProtocolBrowerActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "用户体验计划");
                intent.putExtra("alwaysUseMyTitle", true);
                intent.putExtra("forceUseMyTitle", true);
                (context).startActivity(intent);
            }
        });

        // Each match of expression is coloured, and the first and second matches also become
        // links. For example, text with three matches links the first to the terms page and the
        // second to the privacy page, and leaves the third coloured but not clickable. Text with
        // no match gets no links.
        SpannableString spannable = new SpannableString(protocolContent);
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(spannable);
        int count = 0;
        while (matcher.find()) {
            count++;
            int star = matcher.start();
            int end = matcher.end();
            spannable.setSpan(new ForegroundColorSpan((context).getResources().getColor(R.color.default_map_color)), star, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (count == 1) {
                spannable.setSpan(new Clickable(termsOfServiceListener), star, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (count == 2) {
                spannable.setSpan(new Clickable(privacyPolicyListener), star, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        content.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // Final override by channel: 360_voice_helper and 360msearch hide the user-protocol row,
        // and other unlisted channels keep the earlier state. For 360map with a version containing
        // .1001, all three rows are hidden. Its .1004/.1005 branch repeats the earlier row choice
        // and also shows the user-protocol row.
        if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            ll_user_pro.setVisibility(View.GONE);
        } else if ("360msearch".equals(QdasConfig.getInstance().channel_en)) {
            ll_user_pro.setVisibility(View.GONE);
        } else if ("360map".equals(QdasConfig.getInstance().channel_en)) {
            if ((context).getResources().getString(R.string.version_name).contains(".1004") ||
                    (context).getResources().getString(R.string.version_name).contains(".1005")) {
                ll_user_pro.setVisibility(View.VISIBLE);
                ll_short_cut.setVisibility(View.GONE);
                ll_user_experience.setVisibility(View.VISIBLE);
            } else if ((context).getResources().getString(R.string.version_name).contains(".1001")) {
                ll_user_pro.setVisibility(View.GONE);
                ll_short_cut.setVisibility(View.GONE);
                ll_user_experience.setVisibility(View.GONE);
            } else {
                ll_user_pro.setVisibility(View.VISIBLE);
                ll_short_cut.setVisibility(View.VISIBLE);
                ll_user_experience.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_agree) {
            // Both buttons dismiss before calling back. callback and cancel are called without
            // null checks, so the constructor must receive both.
            dismiss();
            callback.onClick(bConfirmShortCut);
        } else if (id == R.id.btn_disagree) {
            dismiss();
            cancel.onCancelClick();
        } else if (id == R.id.iv_user_agree) {
            // Flips the flag and the icon together, and saves the new value under prefs_user_exper
            // / key_short_cut.
            if (bConfirmExper) {
                bConfirmExper = false;
                iv_user_agree.setImageResource(R.drawable.protocal_unchecked);
                SpUtils.setBoolean("prefs_user_exper", "key_short_cut", false);
            } else {
                bConfirmExper = true;
                iv_user_agree.setImageResource(R.drawable.protocal_checked);
                SpUtils.setBoolean("prefs_user_exper", "key_short_cut", true);
            }
        } else if (id == R.id.shortcut_confirm) {
            // Unlike the experience toggle, this state is not saved here; it only reaches the
            // caller through callback.onClick on agree.
            if (bConfirmShortCut) {
                bConfirmShortCut = false;
                shortcut_confirm.setImageResource(R.drawable.protocal_unchecked);
            } else {
                bConfirmShortCut = true;
                shortcut_confirm.setImageResource(R.drawable.protocal_checked);
            }
        }

    }

    /**
     * ClickableSpan that forwards taps to the wrapped listener. updateDrawState keeps the link in
     * the map colour and removes the default underline.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor((context).getResources().getColor(R.color.default_map_color));
            ds.setUnderlineText(false);
        }
    }

    public interface OnCallback {
        /**
         * isConfirmShortcut is the shortcut checkbox state at the moment agree was tapped.
         */
        void onClick(boolean isConfirmShortcut);
    }

    public interface OnCancelBack {
        /**
         * Called after the dialog has been dismissed through the disagree button.
         */
        void onCancelClick();
    }
}
