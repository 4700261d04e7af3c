/*
 * Abstract base for a controller over a LinearLayout that shows remaining time and distance, with
 * a bottom bar and close buttons. The child views are looked up by id in initAfterSetMainView, or
 * again in reinitMainView when the layout is swapped. The last time and distance and a calculating
 * flag are kept so that a rebound layout can be filled in again. initState shows a calculating
 * string while the flag is set, and otherwise replays the stored values through the subclass's
 * displayTimeAndDistance. Light changes store the dark flag and then forward it to the subclass
 * hook.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.AutoResizeTextView;

public abstract class DistTimeController extends ViewController<LinearLayout> {
	public AutoResizeTextView autoResizeTextView;
	public TextView tv_arrival_time;
	public TextView tv_bottom_bar_left;
	public TextView tv_bottom_bar_right;
	public TextView tv_seeallway;
	public TextView navi_close;
	public LinearLayout bottombar;

	public TextView btn_close_dialog;
	/**
	 * Both values stay -1 until setters store real ones, so a replay from initState before that
	 * passes -1 to displayTimeAndDistance.
	 */
	protected int oldTime = -1;
	protected int oldDistance = -1;
	/**
	 * Starts true, so a rebound layout shows the calculating text until setCalculating(false) is
	 * called.
	 */
	protected boolean calculating = true;

	private boolean isDark;

	abstract public void displayTimeAndDistance(final int time,
			final int distance);

	abstract public void onLightChangedInternal( boolean isDark);
	
	
	@Override
	protected void initAfterSetMainView(LinearLayout ll_navi_timeanddist) {
		mainView = ll_navi_timeanddist;
		this.tv_arrival_time = (TextView) ll_navi_timeanddist
				.findViewById(R.id.tv_arrival_time);
		this.autoResizeTextView = (AutoResizeTextView) ll_navi_timeanddist
				.findViewById(R.id.navi_dist_time_displayer);
		// findViewById returns null when the layout lacks this id, so every bound field may be
		// null and is checked before use.
		if (this.autoResizeTextView != null) {
			this.autoResizeTextView.setMaxLines(1);
		}
		this.tv_bottom_bar_left = (TextView) ll_navi_timeanddist
				.findViewById(R.id.tv_bottom_bar_left);

		this.tv_bottom_bar_right = (TextView) ll_navi_timeanddist
				.findViewById(R.id.tv_bottom_bar_right);

		this.tv_seeallway = (TextView) ll_navi_timeanddist
				.findViewById(R.id.tv_seeallway);

		this.bottombar = (LinearLayout) ll_navi_timeanddist
				.findViewById(R.id.bottombar);

		this.navi_close = (TextView) ll_navi_timeanddist
				.findViewById(R.id.navi_close);

		this.btn_close_dialog = (TextView) ll_navi_timeanddist
				.findViewById(R.id.btn_close_dialog);

	}

	public void reinitMainView(LinearLayout view) {
		this.mainView = view;
		this.autoResizeTextView = (AutoResizeTextView) view
				.findViewById(R.id.navi_dist_time_displayer);
		if (this.autoResizeTextView != null) {
			this.autoResizeTextView.setMaxLines(1);
		}

		this.tv_arrival_time = (TextView) view
				.findViewById(R.id.tv_arrival_time);
		// Runs after the resize view and arrival-time view are rebound, since it uses both, but
		// before the bottom-bar views are; a displayTimeAndDistance override called from here
		// still sees the previous layout's bottom-bar fields.
		initState();
		this.tv_bottom_bar_left = (TextView) view
				.findViewById(R.id.tv_bottom_bar_left);

		this.tv_bottom_bar_right = (TextView) view
				.findViewById(R.id.tv_bottom_bar_right);

		this.tv_seeallway = (TextView) view.findViewById(R.id.tv_seeallway);

		this.bottombar = (LinearLayout) view.findViewById(R.id.bottombar);

		this.navi_close = (TextView) view.findViewById(R.id.navi_close);

		this.btn_close_dialog = (TextView) view
				.findViewById(R.id.btn_close_dialog);

	}

	protected void initState() {
		if (isCalculating()) {
			// Any exception from reading the string or setting text is swallowed and leaves the
			// old text shown; the arrival time is hidden only when the resize view exists.
			try {
				String strCalulating = mainView.getContext().getString(
						R.string.calculating);
				if (autoResizeTextView != null) {
					autoResizeTextView.setText(strCalulating);
					if (tv_arrival_time != null)
						tv_arrival_time.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		} else {
			displayTimeAndDistance(oldTime, oldDistance);
		}
	}

	public int getOldTime() {
		return oldTime;
	}

	public void setOldTime(int oldTime) {
		this.oldTime = oldTime;
	}

	public int getOldDistance() {
		return oldDistance;
	}

	public void setOldDistance(int oldDistance) {
		this.oldDistance = oldDistance;
	}

	public boolean isCalculating() {
		return calculating;
	}

	public void setCalculating(boolean calculating) {
		this.calculating = calculating;
	}

	/**
	 * The flag is stored before the hook runs, so an override can already read the new value
	 * through isDark().
	 */
	public void onLightChanged( final boolean isDark) {
		setDark(isDark);
		onLightChangedInternal(isDark);
	}

	public boolean isDark() {
		return isDark;
	}

	public void setDark(boolean isDark) {
		this.isDark = isDark;
	}
}
