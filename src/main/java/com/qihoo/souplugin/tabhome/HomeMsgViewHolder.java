/*
 * Binds a home-tab message card to its views and turns taps into navigation. refreshData fills the
 * title, description, image, system text and relative time from a HomeMsgBean, then stores the
 * bean and position as view tags. The card and its up-to-two menu buttons read the bean back from
 * those tags and pass link fields to PerformClick. PerformClick either notifies the listener for
 * the login or span_screen templates, or tries an app component or a plugin URI before falling
 * back to the click URL. The close icon reads the stored position and opens a delete popup
 * anchored to itself. refreshData must run before any click, since every handler reads tags that
 * refreshData sets.
 */
package com.qihoo.souplugin.tabhome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.tabhome.json.HomeMsgBean;
import com.qihoo.souplugin.tabhome.json.HomeNewsBean;
import com.qihoo.souplugin.tabhome.touch.ItemTouchHelperForViewHolder;
import com.qihoo.souplugin.tabhome.view.HomeMsgPopup;
import com.qihoo.souplugin.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class HomeMsgViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperForViewHolder {
    private Context mContext;
    private TextView titleText;
    private TextView systemText;
    private TextView subTitleText;
    private TextView timeText;
    private TextView action1Text;
    private TextView action2Text;
    private ImageView msgImg;
    private ViewStub menuStub;
    private ImageView closePopImg;
    private View itemView;
    /**
     * Holds three non-breaking spaces once the constructor runs; it is appended to the system name
     * so that text keeps a trailing gap.
     */
    private String scoreDivider = "";
    HomeMsgAdapter.OnMsgItemClickListener msgItemClickListener;
    /**
     * Handed to the popup only when the popup is first created in showMsgPop, so assigning this
     * field later does not reach a popup that already exists.
     */
    public HomeMsgPopup.OnDelBtnClickListener onDelBtnClickListener ;
     public HomeMsgViewHolder(View itemView, Context context, HomeMsgAdapter.OnMsgItemClickListener msgItemClickListener,HomeMsgPopup.OnDelBtnClickListener onDelBtnClickListener) {
        super(itemView);
        this.itemView=itemView;
         this.onDelBtnClickListener=onDelBtnClickListener;
        this.msgItemClickListener = msgItemClickListener;
        mContext = context;

        msgImg = (ImageView) itemView.findViewById(R.id.msg_item_img);
        titleText = (TextView) itemView.findViewById(R.id.msg_item_title);
        subTitleText = (TextView) itemView.findViewById(R.id.msg_item_subtitle);
        systemText = (TextView) itemView.findViewById(R.id.msg_item_system);
        timeText = (TextView) itemView.findViewById(R.id.msg_item_time);
        // Decoding the entities yields three U+00A0 non-breaking space characters rather than
        // ordinary spaces.
        scoreDivider = Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
         closePopImg=(ImageView) itemView.findViewById(R.id.msg_close_img);

        closePopImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The position comes back from the view tag as a String, so it must have been
                // stored by refreshData before any click; a missing tag ignores the click.
                Object positionTag = view.getTag(R.id.tag_msg_position);
                if (positionTag == null) {
                    return;
                }
                showMsgPop(view, Integer.parseInt((String) positionTag));
            }
        });
        // The menu layout stays uninflated until ShowMenuView first needs it, so cards without
        // menus never create it.
        menuStub= (ViewStub) itemView.findViewById(R.id.action_view_stub);

        itemView.setOnClickListener(itemViewClick);
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    /**
     * The bean is read from the tag set in refreshData, so a click on a card never bound has a
     * null bean and is ignored. Menu index "0" marks a tap on the card itself.
     */
    View.OnClickListener itemViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                HomeMsgBean bean = (HomeMsgBean) view.getTag(R.id.tag_msg_bean);
                if (bean == null) {
                    return;
                }

                // A card tap uses the card's own activity, plugin and click links, and reports the
                // menu size, or 0 when the bean has no menu.
                PerformClick(bean.getTemplate(), bean.getLink_id(), bean.getActivity_link(), bean.getPlugin_link(),
                        bean.getTitle(), bean.getClick_link(), bean.getRead_link(),
                        bean.getSystem(),bean.getMenu() == null ? 0 : bean.getMenu().size(),"0");

        }
    };

    /**
     * Set only on the first menu button, which exists only after a bean with a non-empty menu was
     * bound. It swaps in the first menu entry's activity, plugin and click links but keeps the
     * card's title, read link and system, and reports menu index "1".
     */
    View.OnClickListener action1OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                HomeMsgBean bean = (HomeMsgBean) view.getTag(R.id.tag_msg_bean);

                PerformClick(bean.getTemplate(), bean.getLink_id(), bean.getMenu().get(0).getActivity_link(),
                        bean.getMenu().get(0).getPlugin_link(),
                        bean.getTitle(), bean.getMenu().get(0).getClick_link(), bean.getRead_link(),
                        bean.getSystem(),bean.getMenu().size(),"1");
        }
    };

    /**
     * Same as the first button but for the second menu entry, reporting index "2"; ShowMenuView
     * shows this button only when the menu has at least two entries.
     */
    View.OnClickListener action2OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HomeMsgBean bean = (HomeMsgBean) view.getTag(R.id.tag_msg_bean);

            PerformClick(bean.getTemplate(), bean.getLink_id(),bean.getMenu().get(1).getActivity_link(),
                    bean.getMenu().get(1).getPlugin_link(),bean.getTitle(),bean.getMenu().get(1).getClick_link(),
                    bean.getRead_link(),bean.getSystem(),bean.getMenu().size(),"2");

        }
    };

    /**
     * The tags are set last, so a non-HomeMsgBean argument or a non-numeric timestamp throws
     * before them; the exception is logged, the views stay partly updated, and the tags still hold
     * the previous binding.
     */
    public void refreshData(HomeNewsBean newsBean, int position) {
        try {
            HomeMsgBean baseBean = (HomeMsgBean) newsBean;
            titleText.setText(baseBean.getTitle());
            String subString=baseBean.getDesc();
             if(TextUtils.isEmpty(subString)){
                subTitleText.setVisibility(View.GONE);
              }else{
                subTitleText.setVisibility(View.VISIBLE);
                subTitleText.setText(subString);

             }
            if(TextUtils.isEmpty((baseBean).getImg())){
                msgImg.setVisibility(View.GONE);
            }else{
                Glide.with(mContext).load(baseBean.getImg()).crossFade(200).into(msgImg);
                // A scale of "normal", in any case, gives a 50dp tall image; any other value,
                // including null, gives 65dp.
                if(baseBean.getImg_scale()!=null&&baseBean.getImg_scale().equalsIgnoreCase("normal")){
                    RelativeLayout.LayoutParams p= (RelativeLayout.LayoutParams) msgImg.getLayoutParams();
                    p.height= ResolutionUtil.dip2px(mContext,50.0F);
                    msgImg.setLayoutParams(p);
                }else{
                    RelativeLayout.LayoutParams p= (RelativeLayout.LayoutParams) msgImg.getLayoutParams();
                    p.height= ResolutionUtil.dip2px(mContext,65.0F);
                    msgImg.setLayoutParams(p);
                }
                msgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                msgImg.setVisibility(View.VISIBLE);
            }

            systemText.setText(baseBean.getSystem() + scoreDivider);


            // The timestamp is in seconds, and multiplying by 1000 gives the milliseconds Date
            // expects, e.g. "1500000000" becomes 1500000000000 ms.
            timeText.setText(TimeUtils.getTimeText(new Date(Long.parseLong(baseBean.getTimestamp()) * 1000L)));

             if(((HomeMsgBean) newsBean).getMenu()!=null&&((HomeMsgBean) newsBean).getMenu().size()>0){
                 ShowMenuView(true,(HomeMsgBean) newsBean);
            }else{
                 ShowMenuView ( false,null);

             }

             // The position is stored as a String because the close-icon handler parses it back
             // with Integer.parseInt.
             closePopImg.setTag(R.id.tag_msg_position,String.valueOf(position));
             itemView.setTag(R.id.tag_msg_bean, baseBean);
             itemView.setTag(R.id.tag_msg_position,String.valueOf( position));
         } catch (Exception e) {
            Log.e("tabhome", "bindview: " + e);
         }

    }

      /**
       * Null until the first bean with a menu is bound; after that the same inflated view is
       * reused and only shown or hidden.
       */
      View mActionView;
    private void ShowMenuView(boolean show,HomeMsgBean baseBean){
        if(show){
            ArrayList<HomeMsgBean.MsgMenu> menuList=baseBean.getMenu();

            // A ViewStub can be inflated only once because it leaves the hierarchy afterwards, so
            // inflation and listener setup sit behind this null check.
            if(mActionView==null){
                mActionView=menuStub.inflate();
                 action1Text= (TextView) mActionView.findViewById(R.id.msg_menu1);
                 action2Text= (TextView) mActionView.findViewById(R.id.msg_menu2);

                action1Text.setOnClickListener(action1OnClick);
                action2Text.setOnClickListener(action2OnClick);

            }
            // The bean tags are refreshed on every bind because a recycled holder shows different
            // messages with the same buttons.
            action1Text.setTag(R.id.tag_msg_bean,baseBean);
            action2Text.setTag(R.id.tag_msg_bean,baseBean);
             mActionView.setVisibility(View.VISIBLE);
            // A one-entry menu hides the second button, so only action1Text shows that entry's
            // title.
            if(menuList.size()>1){
                action2Text.setVisibility(View.VISIBLE);
                action2Text.setText(menuList.get(1).getTitle());
            }else action2Text.setVisibility(View.GONE);
            action1Text.setText(menuList.get(0).getTitle());

        }else{
            if(mActionView!=null) mActionView.setVisibility(View.GONE);

        }

    }

    /**
     * Created lazily on the first close-icon tap and reused for every later tap on this holder.
     */
    HomeMsgPopup mHomeMsgPopup;
    private void showMsgPop(View view, int position) {
        if (mHomeMsgPopup == null) {
            mHomeMsgPopup = new HomeMsgPopup(view.getContext());
             mHomeMsgPopup.setOnDelBtnClickListener(onDelBtnClickListener );
        }

        // The position is set on every call because the single popup serves whatever message the
        // holder currently shows.
        mHomeMsgPopup.setPosition(position);
        int width= ResolutionUtil.dip2px(view.getContext(),136.0F);
        int height = ResolutionUtil.dip2px(view.getContext(),110.0F);
        int [] location=new int[2];
         view.getLocationOnScreen(location);  //获取在屏幕上的绝对坐标
        int y=location[1];
        // The x offset right-aligns the 136dp popup with the icon, e.g. a 136px popup over a 40px
        // icon shifts left by 96px. If the icon's top is at least 110dp below the screen top, the
        // popup rises by its full height so it ends at the icon's bottom edge. Otherwise it rises
        // only 20dp and hangs below.
        if (y>=height) {
            mHomeMsgPopup.showAsDropDown(view, -(width - view.getWidth()), -height);
        } else {
            mHomeMsgPopup.showAsDropDown(view, -(width - view.getWidth()),
                    -ResolutionUtil.dip2px(view.getContext(),20.0F));

        }

    }




    /**
     * Expects "package/class" and uses the first two parts after splitting on '/', e.g.
     * "com.a/com.a.Main" starts com.a.Main with a link_id extra. It returns false, launching
     * nothing, for a string without '/' or a package with no MAIN activity.
     */
    private boolean openAppByPkg(String appPackageName,String activityParam) {
        boolean found = true;
         Log.i("tabhome","appPackageName="+appPackageName);
         Intent intent = new Intent();

        String[] name = appPackageName.split("/");
         if(name.length >= 2 ){

             if (isPkgAvailable(mContext, name[0])) {
                intent.setClassName(name[0], name[1]);
                intent.putExtra("link_id",activityParam);
                mContext. startActivity(intent);
                 found = true;
            } else {
                found = false;
            }
        }else{
             found = false;
        }

        return found;

    }
    /**
     * Counts the activities in the package that handle ACTION_MAIN; a package with none counts as
     * unavailable.
     */
    public boolean isPkgAvailable(Context context, String pkg) {
        PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.setPackage(pkg);

        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 0);
        return resolveInfo.size() > 0;
    }

    /**
     * Resolves an intent that carries only the parsed URI as data, matching default-category
     * activities. This is the same intent PerformClick later starts for a plugin link.
     */
    public boolean isIntentAvailable(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        Uri calendarCacheUri = CalendarContract.CalendarCache.URI;
        intent.setData(Uri.parse(uri));
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }


    /**
     * For templates other than login and span_screen, an app component is tried first, then a
     * plugin URI, then the click URL; after an app or plugin launch the listener receives an empty
     * URL instead. The read link is requested on that path, and the click statistic is recorded
     * after any branch, but an exception skips everything after it.
     */
    private void PerformClick(String template, String linkedId,String activityPkg,String linkPlugin,String title,
                              String clkUrl,String readLink, String system,int menusize,String clikmenuindex) {

        try {
            if (template != null && template.equalsIgnoreCase("login")) {
                if (msgItemClickListener != null)
                    msgItemClickListener.onLoginItemClick(true);

            } else if (template != null && template.equalsIgnoreCase("span_screen")) {
                if (msgItemClickListener != null)
                   msgItemClickListener.onSpanScreenClick(linkedId);

            }else {
                boolean isLoadUrl = true;
                // When activityPkg is non-empty the plugin link is not tried, even if the app
                // launch fails; the click URL is used instead.
                if (!TextUtils.isEmpty(activityPkg)) {
                    if (openAppByPkg(activityPkg,linkedId)) {
                         isLoadUrl = false;
                    }
                }  else if(!TextUtils.isEmpty(linkPlugin)) {
                     if(isIntentAvailable(mContext,linkPlugin)){
                        if(linkPlugin.contains("novel")){
                            // Only the statistics label depends on the title.
                            if(title.contains("继续")){
                                QdasManager.getInstance().toNovelPlugin("首页提醒继续阅读调起小说插件");
                            }else {
                                QdasManager.getInstance().toNovelPlugin("首页提醒更新提醒调起小说插件");

                            }
                        }
                        Intent pluginIntent = new Intent();
                        pluginIntent.setData(Uri.parse(linkPlugin));
                        mContext.startActivity(pluginIntent);

                         isLoadUrl=false;
                     }
                 }
                if (isLoadUrl) {
                    if (msgItemClickListener != null&& !TextUtils.isEmpty(clkUrl)){
                        msgItemClickListener.onItemClick(clkUrl);
                    }
                } else {
                    msgItemClickListener.onItemClick("");
                }

                // Requested for the read link after every click that is not a login or span_screen
                // template, whichever target opened.
                RequestUrlUtils.RequestUrl(readLink);

            }

            QdasManager.getInstance().HomeMsgClk(system,menusize,clikmenuindex);

         } catch (Exception e) {
            e.printStackTrace();

         }

    }


}
