/*
 * Binds a home-feed card that shows search queries from a HomeNewsBean six at a time and turns a
 * tapped query into a search. refreshData stores the bean's list, resets the page index and fills
 * the six title views with the first six queries. The refresh icon spins and advances that index,
 * and changeData copies the matching slice into the same views. A tapped title's current text goes
 * to doQuery, which records a count event and posts events that open the browser fragment and
 * start a web-page search.
 */
package com.qihoo.souplugin.tabhome;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.tabhome.json.HomeNewsBean;
import com.qihoo.souplugin.tabhome.json.HomeQushiBean;
import com.qihoo.souplugin.util.TimeUtils;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;

import java.util.ArrayList;
import java.util.Date;

public class QushiViewHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener {

	LinearLayout[] layout = new LinearLayout[3];
	/**
	 * Six fixed slots, one page of queries: page p shows list items 6p to 6p+5.
	 */
	TextView[] titleText = new TextView[6];
	TextView timeText;
	TextView cardTitle;
	RelativeLayout titleLayout;
	ArrayList<HomeQushiBean> listData;
	private ImageView refreshImg;
	private String scoreDivider = "";
	private HomeNewsBean bean;
	/**
	 * List size captured in refreshData; it bounds how far the refresh button can page.
	 */
	private int listNum = 0;
	/**
	 * Current page index, reset to 0 by refreshData.
	 */
	private int times = 0;

	public QushiViewHolder(View v) {
		super(v);

		timeText = (TextView) v.findViewById(R.id.msg_item_time);
		cardTitle = (TextView) v.findViewById(R.id.msg_item_title);
		scoreDivider = Html.fromHtml("&nbsp;&#8226;&nbsp;").toString();
		titleLayout = (RelativeLayout) v
				.findViewById(R.id.msg_item_title_layout);

		refreshImg = (ImageView) v.findViewById(R.id.hot_refresh);
		refreshImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ObjectAnimator
						.ofFloat(refreshImg, "rotation", 0f, 360f)
						.setDuration(400).start();
				// Advances the page and wraps after page listNum/6: with 13 items, 13/6 = 2, so
				// the pages go 0, 1, 2, 0.
				times++;
				if (times > (listNum / 6)) {
					times = 0;
				}
				changeData(times);
			}
		});

		layout[0] = (LinearLayout) v.findViewById(R.id.layout1);
		layout[1] = (LinearLayout) v.findViewById(R.id.layout2);
		layout[2] = (LinearLayout) v.findViewById(R.id.layout3);

		titleText[0] = (TextView) v.findViewById(R.id.msg_qushi_title1);
		titleText[1] = (TextView) v.findViewById(R.id.msg_qushi_title2);
		titleText[2] = (TextView) v.findViewById(R.id.msg_qushi_title3);
		titleText[3] = (TextView) v.findViewById(R.id.msg_qushi_title4);
		titleText[4] = (TextView) v.findViewById(R.id.msg_qushi_title5);
		titleText[5] = (TextView) v.findViewById(R.id.msg_qushi_title6);

		titleText[0].setOnClickListener(this);
		titleText[1].setOnClickListener(this);
		titleText[2].setOnClickListener(this);
		titleText[3].setOnClickListener(this);
		titleText[4].setOnClickListener(this);
		titleText[5].setOnClickListener(this);
	}

	private void changeData(int times) {

		try {
			 // When more items lie beyond this page, all six slots get new text. Otherwise only
			 // slots that have an item are written, so page 2 of 13 items sets just the first
			 // title.
			 if (listData.size() > (1 + times) * 6) {
				for (int i = 0; i < 6; i++) {

					if ((times * 6 + i) < listData.size()) {
						titleText[i].setText(listData.get(times * 6 + i)
								.getQuery());
					}

				}
			} else {

				for (int i = 0; i < listData.size() - times * 6; i++) {
					if ((times * 6 + i) < listData.size()) {
						titleText[i].setText(listData.get(times * 6 + i)
								.getQuery());
					}
				}

			}
		} catch (Exception e) {

		}
	}

	public void refreshData(HomeNewsBean bean, int position, boolean setbg) {
		try {

			this.bean = bean;
			this.listData = bean.getList();
			times = 0;

			listNum = listData.size();
			if (TextUtils.isEmpty(bean.getSystem())) {
				titleLayout.setVisibility(View.GONE);
			} else {
				titleLayout.setVisibility(View.VISIBLE);
				cardTitle.setText(bean.getSystem());
				// getTime is parsed as seconds and scaled to milliseconds for Date. A non-numeric
				// value throws, and the catch ends the bind there.
				timeText.setText(TimeUtils.getTimeText(new Date(Long
						.parseLong(bean.getTime()) * 1000)));
			}
			// Paging is offered only when there are more than six queries. With fewer than six,
			// the icon's visibility is left as it was.
			if (listData.size() > 6) {
				refreshImg.setVisibility(View.VISIBLE);
			} else if (listData.size() == 6) {
				refreshImg.setVisibility(View.GONE);
			}
			// Expects at least six items. A shorter list throws here, and the catch skips the
			// background step.
			for (int i = 0; i < 6; i++) {
				titleText[i].setText(listData.get(i).getQuery());
			}
			if (setbg) {
				itemView.setBackgroundResource(R.color.white);
			}
		} catch (Exception e) {

		}

	}

	public void doQuery(String str) {

		QdasManager.getInstance().onEvent("qushi_clk");
		QEventBus.getEventBus().post(
				new ApplicationEvents.ShowBrowserFragment());
		QEventBus.getEventBus().postSticky(
				new SearchBrowserEvents.DoSearch(str,
						"mso_app_home_trends_search",
						SearchType.WebPage.ordinal(),
						UrlParams.OpenType.replace, UrlParams.BackTo.home));

	}

	@Override
	public void onClick(View v) {
		String str = "";
		// Maps the tapped view id to its title slot. An unknown id leaves str empty and still
		// calls doQuery.
		int i = v.getId();
		if (i == R.id.msg_qushi_title1) {
			str = (String) titleText[0].getText();

		} else if (i == R.id.msg_qushi_title2) {
			str = (String) titleText[1].getText();

		} else if (i == R.id.msg_qushi_title3) {
			str = (String) titleText[2].getText();

		} else if (i == R.id.msg_qushi_title4) {
			str = (String) titleText[3].getText();

		} else if (i == R.id.msg_qushi_title5) {
			str = (String) titleText[4].getText();

		} else if (i == R.id.msg_qushi_title6) {
			str = (String) titleText[5].getText();

		}
		doQuery(str);
	}

}
