/*
 * Builds the portrait navigation bottom bar's remaining-distance and remaining-time text and
 * recolors the bar's views for day or night. displayTimeAndDistance rejects negative values or a
 * missing mainView. It then posts the work to that view, where it stores the values as the last
 * ones shown, clears the calculating flag, builds a styled string and applies the palette.
 * onLightChangedInternal replays the stored values so a theme change redraws the same numbers in
 * the new colors. The views, mapMediator and isDark come from DistTimeController.
 */
package com.qihoo.msearch.base.control;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;

import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortraitDistTimeController extends DistTimeController
{
	/**
	 * Matches one digit per find, so a number like "12" gets two separate spans; compiled once and
	 * shared by every redraw.
	 */
	private static Pattern sPattern = Pattern.compile("[0-9]");

	public PortraitDistTimeController()
	{

	}

	@Override
	public void onLightChangedInternal(boolean isDark)
	{
		// Redraws with the values stored by the last posted task; if they are negative, the guard
		// in displayTimeAndDistance makes this do nothing.
		displayTimeAndDistance(oldTime, oldDistance);
	}

	@Override
	public void displayTimeAndDistance(final int time, final int distance)
	{
		// A negative time or distance draws nothing and leaves the stored values unchanged.
		if (time >= 0 && distance >= 0 && mainView != null)
		{
			// Posting runs every view update on the thread that owns mainView, whatever thread
			// calls this method.
			mainView.post(new Runnable()
			{
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void run()
				{
					// These are stored first so that a later light change can redraw the same
					// numbers.
					setOldTime(time);
					setOldDistance(distance);
					setCalculating(false);
					String strDist = MapUtil.getDistInstr3(distance);
					String strTime = MapUtil.getTimeInstr(time);
					LogUtils.d("displayTimeAndDist " + time + ", distance "
							+ distance);
					try
					{
						// The bottom_bar_middle format gets the distance string first and the time
						// string second.
						String desc = mainView.getContext().getResources()
								.getString(R.string.bottom_bar_middle, strDist, strTime);
						ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(isDark() ? Color.WHITE : 0xff333333);
						SpannableString spannableString = new SpannableString(desc);
						Matcher matcher = sPattern.matcher(spannableString);
						while (matcher.find())
						{
							// 取得匹配字数的开始与结束位置
							int start = matcher.start();
							int end = matcher.end();
							// A new span is made per match because setting the same span object
							// again would move it instead of adding a second range.
							TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(mainView.getContext(), R.style.style_size);
							spannableString.setSpan(textAppearanceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						// The color span covers the whole text, from 0 to desc.length(), on top of
						// the per-digit size spans.
						spannableString.setSpan(colorSpan1, 0, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						autoResizeTextView.setText(spannableString);
						if (tv_arrival_time != null)
						{
							tv_arrival_time.setText(MapUtil.getCarNaviArrivalTime(time));
						}

						// 更改控件颜色
						if (isDark() && !mapMediator.getFlyNaviState()) {
							// The night palette is used only when it is dark and fly-navi is off;
							// in fly-navi the day palette below applies even at night.
							if (tv_bottom_bar_left != null) {
								tv_bottom_bar_left.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
							}
							if (tv_arrival_time != null) {
								tv_arrival_time.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
							}
							if (tv_bottom_bar_right != null) {
								tv_bottom_bar_right.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
							}
							if (tv_seeallway != null) {
								tv_seeallway.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
							}
							if (bottombar != null) {
								bottombar.setBackground(mainView.getContext().getResources().getDrawable(R.drawable.ic_bottom_bar_night_bg));
							}
							if (navi_close != null) {
								navi_close.setTextColor(mainView.getContext().getResources().getColor(R.color.google_red));
							}

							if (btn_close_dialog != null) {
								btn_close_dialog.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
							}
						}else {
							if (tv_bottom_bar_left != null) {
								tv_bottom_bar_left.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
							}
							if (tv_arrival_time != null) {
								tv_arrival_time.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
							}
							if (tv_bottom_bar_right != null) {
								tv_bottom_bar_right.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
								// In fly-navi the right label's day color is overwritten with
								// default_map_color.
								if (mapMediator.getFlyNaviState()){
									tv_bottom_bar_right.setTextColor(mainView.getContext().getResources().getColor(R.color.default_map_color));
								}
							}
							if (tv_seeallway != null) {
								tv_seeallway.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
							}
							if (bottombar != null) {
								bottombar.setBackground(mainView.getContext().getResources().getDrawable(R.drawable.ic_bottom_bar_bg));
							}
							if (navi_close != null) {
								navi_close.setTextColor(mainView.getContext().getResources().getColor(R.color.google_red));
							}

							if (btn_close_dialog != null) {
								btn_close_dialog.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
							}
						}
					} catch (Exception e) {
            			// Any failure while reading resources or setting views is printed and
            			// swallowed, so some views may keep the old colors.
            			e.printStackTrace();
					}

				}
			});


		}
	}

}
