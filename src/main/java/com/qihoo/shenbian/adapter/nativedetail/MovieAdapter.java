/*
 * Shows a movie's showtimes as a grid of cells with start time, version and price, and opens a
 * ticket page when a bookable cell is tapped. A show is bookable only when it is online and its
 * price is non-zero; those cells get orange styling and all others are greyed. Taps post a
 * BrowserEvents.LoadUrl on the event bus. For ticket URLs on one partner host, the URL becomes the
 * url parameter of a fixed service URL that also carries login cookie values, guid values, a
 * device id and an sn value from CookieMgr. Otherwise UrlConfig builds the URL from the show URL
 * and the stored coordinates.
 */
package com.qihoo.shenbian.adapter.nativedetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.shenbian._public.http.CookieMgr;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.view.detail.HotMovieView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovieAdapter extends BaseAdapter {

    private List<HotMovieView.HotMovie.TimeLine.Show> shows = new ArrayList<HotMovieView.HotMovie.TimeLine.Show>();
    private Context context;
    private int greyColor;
    private int orangeColor;
    private Drawable greyBoarder;
    private Drawable orangeBoarder;
    private final String latitude;
    private final String longtitude;

    /**
     * The shows list is kept by reference, so later changes to it appear after
     * notifyDataSetChanged. The colors and border drawables are read once here and reused for
     * every cell, and latitude and longitude only feed UrlConfig.getMovieTicketUrl.
     */
    public MovieAdapter(Context context, List<HotMovieView.HotMovie.TimeLine.Show> shows , String latitude , String longtitude) {
        this.context = context;
        this.shows = shows;
        this.greyColor = context.getResources().getColor(R.color.detail_movie_tab_bg);
        this.greyBoarder = context.getResources().getDrawable(R.drawable.movie_ticket_boarder_grey);
        this.orangeBoarder = context.getResources().getDrawable(R.drawable.movie_ticket_boarder);
        this.orangeColor = context.getResources().getColor(R.color.detail_movie_price_bg);
        this.latitude = latitude;
        this.longtitude = longtitude;
    }

    @Override
    public Object getItem(int i) {
        return shows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return shows.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        GridItemHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.detail_movie_grid_item, null);
            holder = new GridItemHolder();
            holder.time = (TextView)convertView.findViewById(R.id.movie_time);
            holder.type = (TextView)convertView.findViewById(R.id.movie_type);
            holder.price = (TextView)convertView.findViewById(R.id.movie_price);
            holder.priceLayout = (LinearLayout)convertView.findViewById(R.id.movie_price_layout);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder)convertView.getTag();
        }
        // A null entry is allowed; the else branch below blanks its cell and removes its click
        // listener.
        final HotMovieView.HotMovie.TimeLine.Show show = shows.get(i);

        if (null != show) {
            holder.time.setText(show.getStart_time());
            holder.type.setText(show.getVer());
            // Non-bookable means offline or priced at zero; offline takes precedence, so an
            // offline show with price 0 shows the closed label.
            if (!(show.isOnline() && show.getPrice() != 0)) {
                holder.time.setTextColor(Color.GRAY);
                convertView.setBackgroundDrawable(greyBoarder);
                holder.priceLayout.setBackgroundColor(Color.GRAY);

                if (!show.isOnline()) {
                    holder.price.setText(context.getResources().getString(R.string.detail_movie_closed));
                } else {
                    // An online show can only reach this branch with a zero price, so this check
                    // always holds here.
                    if (show.getPrice() == 0) {
                        holder.price.setText(context.getResources().getString(R.string.detail_movie_none));
                    }
                }
            } else {
                holder.time.setTextColor(Color.BLACK);
                convertView.setBackgroundDrawable(orangeBoarder);
                holder.priceLayout.setBackgroundColor(orangeColor);
                holder.price.setText(context.getResources().getString(R.string.price_unit) + String.valueOf(show.getPrice()));
            }

            // The listener captures this cell's show and checks bookability again on click, so
            // greyed cells ignore taps even though they still get a listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (show.isOnline() && show.getPrice() != 0) {

                        String ticketUrl = show.getUrl();
                        // An empty ticket URL makes the tap do nothing, not even the usage count
                        // below.
                        if (!TextUtils.isEmpty(ticketUrl)) {
                            UrlCount.functionCount(UrlCount.FunctionCount.DetailMovieTicket);
                            // A plain substring test on the whole URL decides which of the two
                            // paths is taken.
                            if(ticketUrl.contains("m.maoyan.com")) {
                                StringBuffer url = new StringBuffer("https://shenbian.example/order/getQtoken?origin=xq&");
                                Map<String,String> cookieMap = new HashMap<String,String>();
                                Map<String,String> paramMap = new HashMap<String,String>();
                            	Map<String,String> guidMap = new HashMap<String,String>();
                                // Q and T values come from CookieMgr.getQTCookie, and each is
                                // passed on as q or t only when non-empty.
                                cookieMap.putAll(CookieMgr.getQTCookie(QihooApplication.getInstance()));

                                if (!TextUtils.isEmpty(cookieMap.get("Q"))) {
                                    String deQ = cookieMap.get("Q");
                                    paramMap.put("q", deQ);
                                }
                                if (!TextUtils.isEmpty(cookieMap.get("T"))) {
                                    String deT = cookieMap.get("T");
                                    paramMap.put("t",deT);
                                }

                                guidMap.putAll(CookieMgr.getGuidCookie(QihooApplication.getInstance()));
                                // All guid cookie entries are merged into paramMap, so the sn
                                // computed below covers them together with q, t and wid.
                                paramMap.putAll(guidMap);
                                paramMap.put("wid", DeviceUtils.getVerifyId(QihooApplication.getInstance()));
                                // Parameters are appended in the fixed order guid, q, t, wid, and
                                // every key is always present; a missing or empty value leaves the
                                // key with nothing after it, as in "guid=&q=".
                                url.append("guid=");
                                if(!TextUtils.isEmpty(paramMap.get("guid"))) {
                                    url.append(paramMap.get("guid"));
                                }
                                url.append("&q=");
                                if(!TextUtils.isEmpty(paramMap.get("q"))) {
                                    url.append(paramMap.get("q"));
                                }
                                url.append("&t=");
                                if(!TextUtils.isEmpty(paramMap.get("t"))) {
                                    url.append(paramMap.get("t"));
                                }
                                url.append("&wid=");
                                if(!TextUtils.isEmpty(paramMap.get("wid"))) {
                                    url.append(paramMap.get("wid"));
                                }
                                // The sn is computed from paramMap and not from the built URL, so
                                // extra guid cookie entries affect it even though only guid itself
                                // is appended.
                                String keyStr = CookieMgr.getMaoyanSn(paramMap);
                                url.append("&sn=").append(keyStr);
                                ticketUrl += "%26appbanner%3dfalse";

                                try {
                                    // The whole ticket URL is URL-encoded so that it travels as a
                                    // single url value; if UTF-8 were unsupported, the exception
                                    // would only be logged and the raw URL appended.
                                    ticketUrl = URLEncoder.encode(ticketUrl, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    LogUtils.d(e.getMessage());
                                }

                                // pid, src and url always come last, after sn.
                                url.append("&pid=60&src=maoyan&url=").append(ticketUrl);
                                QEventBus.getEventBus().post(
                                        new BrowserEvents.LoadUrl(url.toString(), false, null, false));

                            } else {
                            // Any other host gets its ticket URL from UrlConfig, using the stored
                            // latitude and longitude.
                            ticketUrl = UrlConfig.getMovieTicketUrl(show.getUrl(), latitude, longtitude);
                                QEventBus.getEventBus().post(
                                        new BrowserEvents.LoadUrl(ticketUrl, false, null, false));
                            }
                        }
                    }
                }
            });
        } else {
            // A null show clears the texts and the click listener but keeps the colors and
            // background from the cell's previous binding.
            holder.time.setText("");
            holder.type.setText("");
            holder.price.setText("");
            convertView.setOnClickListener(null);
        }

        return convertView;
    }


    /**
     * Child views of one grid cell, stored as the cell's tag so that recycled cells skip
     * findViewById.
     */
    private class GridItemHolder {
        TextView time;
        TextView type;
        TextView price;
        LinearLayout priceLayout;
    }
}
