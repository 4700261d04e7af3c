/*
 * Fills a LinearLayout with labels for the car route preferences currently saved and rebuilds them
 * when CarReferPolicyController reports a confirm. Once the main view is set, it adds the labels,
 * hands a new CarReferPolicyController the same view and the mediator, and registers itself as
 * that controller's confirm listener. onConfirm clears the view and rebuilds it from the saved
 * bitmask. When no preference bit is set, a single 点击设置 prompt is shown instead of labels.
 */
package com.qihoo.msearch.base.control;

import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;

public class CarPolicyDisplayer extends ViewController<LinearLayout> implements
		CarReferPolicyController.onCarReferPolicyOnConfirmLister {
	private SparseArray<Boolean> checks;

	@Override
	protected void initAfterSetMainView(LinearLayout mainView) {
		addpolicyitems(mainView);
		CarReferPolicyController carReferPolicyController = new CarReferPolicyController();
		carReferPolicyController.setMainView(mainView);
		carReferPolicyController.setMediator(mapMediator);
		carReferPolicyController.setCarReferPolicyOnConfirmLister(this);
	}

	private void addpolicyitems(LinearLayout mainView) {
		SettingManager manager = SettingManager.getInstance();
		int defaultpolicy = 0;
		// Preferences are read as a bitmask stored under carpolicy114, defaulting to 0. Bit 1 maps
		// to avoidjam, bit 2 to avoidhighway and bit 4 to avoidfee. Example: 5 shows the avoidjam
		// and avoidfee labels.
		int result = manager.getInt("carpolicy114", defaultpolicy);
		// 机动车
		boolean check1 = (result & 1) > 0;
		boolean check2 = (result & 2) > 0;
		boolean check3 = (result & 4) > 0;
		checks = new SparseArray<Boolean>(3);
		int resids[] = { R.id.rl_policy_avoidjam, R.id.rl_policy_avoidhighway,
				R.id.rl_policy_avoidfee };
		String descs[] = { "躲避拥堵", "不走高速", "避开收费站" };
		checks.put(R.id.rl_policy_avoidjam, check1);
		checks.put(R.id.rl_policy_avoidfee, check3);
		checks.put(R.id.rl_policy_avoidhighway, check2);
		mainView.removeAllViews();
		// Labels follow the order of resids, not the order of the put calls. Every id in resids is
		// put above, so get never returns null here.
		for (int i = 0; i < resids.length; i++) {
			Boolean check = checks.get(resids[i]);
			if (check) {
				TextView tempView = getPolicyItem(descs[i]);
				mainView.addView(tempView);
			}
		}
		int count = mainView.getChildCount();
		// When no label was added, the prompt takes the empty view's place.
		if (count == 0) {
			mainView.addView(getSettignItem());
		}
	}

	public TextView getPolicyItem(String desc) {
		// Sets the gravity of the whole container, not just the label. getSettignItem sets it to
		// right, so whichever of the two runs last decides the layout.
		mainView.setGravity(Gravity.LEFT);
		TextView tv = new TextView(mainView.getContext());
		tv.setText(desc);
		tv.setTextColor(mainView.getContext().getResources()
				.getColor(R.color.fontblackcolor));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(R.drawable.policy_item);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = DisplayUtils.toPixel(10.0f);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.width = DisplayUtils.dp2px(70);
		tv.setLayoutParams(layoutParams);
		return tv;
	}

	public TextView getSettignItem() {
		mainView.setGravity(Gravity.RIGHT);
		TextView tv = new TextView(mainView.getContext());
		tv.setText("点击设置");
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.rightMargin = DisplayUtils.toPixel(35.0f);
		tv.setLayoutParams(layoutParams);
		return tv;
	}

	public ImageView getMoreItem() {
		ImageView imageView = new ImageView(mainView.getContext());
		imageView.setImageResource(R.drawable.policy_item_plus);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = DisplayUtils.toPixel(10.0f);
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}

	@Override
	public void onConfirm() {
		LinearLayout container = mainView;
		container.removeAllViews();
		addpolicyitems(container);
	}
}
