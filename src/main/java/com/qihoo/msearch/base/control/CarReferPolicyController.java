/*
 * Manages the driving-route preference control. A click on the host view opens a dialog with three
 * toggle items: avoid jams, avoid highways and avoid toll stations. Their states are combined into
 * a bit mask stored under the "carpolicy114" setting. Opening the dialog takes a snapshot of the
 * stored mask, and the item listeners toggle entries in the checks map. Confirming or cancelling
 * the dialog both run onConfirm, which saves the new mask and notifies the registered listener.
 * The caller then reports the replanning result through showSuccessHint or showFailureHint, which
 * clear the waiting flag that needHint exposes.
 */
package com.qihoo.msearch.base.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.dialog.CarReferPolicyDialog;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;

public class CarReferPolicyController extends ViewController<View> implements View.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * policy_ids, policy_descs, values and policy_drawable_ids are parallel arrays: index i
     * describes the same option in each, so reordering one requires reordering all four.
     */
    int[] policy_ids = new int[]{R.id.rl_policy_avoidjam, R.id.rl_policy_avoidhighway, R.id.rl_policy_avoidfee};
    String[] policy_descs = new String[]{"躲避拥堵", "不走高速", "避开收费站",};
    /**
     * Each option owns a distinct bit (1 jam, 2 highway, 4 fee), so a stored policy is any OR of
     * these, from 0 (no preference) to 7 (all three).
     */
    int[] values = new int[]{1, 2, 4};
    int[] policy_drawable_ids = new int[]{
            R.drawable.selector_car_policy_jam_indicator_bg,
            R.drawable.selector_car_policy_highway_indicator_bg,
            R.drawable.selector_car_policy_fee_indicator_bg
    };
    /**
     * Created anew on every onReferClicked and stays non-null afterwards, which onClick and
     * onScreenChanged check before using it.
     */
    private CarReferPolicyDialog carReferPolicyDialog;
    /**
     * Maps each option item's view id to its checked state; rebuilt every time the dialog opens
     * and read by onConfirm, so onConfirm needs onReferClicked to have run first.
     */
    private SparseArray<Boolean> checks;
    private boolean isDark;
    private boolean isVisible;
    /**
     * Set just before the confirm listener is notified and cleared by either hint method, so the
     * host can ask needHint whether a replanning result is still owed to the user.
     */
    private boolean isWaitingHint;
    /**
     * Policy stored when the dialog was opened; onConfirm compares the new mask against it to skip
     * saving and notifying when nothing changed.
     */
    private int policyOld;
    private onCarReferPolicyOnConfirmLister carReferPolicyOnConfirmLister;

    @Override
    protected void initAfterSetMainView(View mainView) {
        mainView.setOnClickListener(this);
        updateCarReferIfNeed(mainView);
    }

    /**
     * Swaps in a new host view, restores the visibility recorded by setIconHide/setIconShow, and
     * reattaches this controller as its click listener.
     */
    public void reInit(View mainView) {
        this.mainView = mainView;
        this.mainView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        initAfterSetMainView(this.mainView);
    }

    /**
     * The flag is stored first so that isDark already reports the new mode while
     * onLightChangedInternal runs.
     */
    public void onLightChanged(boolean isDark) {
        setDark(isDark);
        onLightChangedInternal(isDark);
    }

    public void onLightChangedInternal(boolean isDark) {
        if (mainView instanceof TextView) {
            int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
            String desc = "";
            for (int i = 0; i < values.length; i++) {
                if ((values[i] & policy) > 0) {
                    desc = policy_descs[i];
                    break;
                }
            }
        }

    }

    public boolean isDark() {
        return isDark;
    }

    public void setDark(boolean isDark) {
        this.isDark = isDark;
    }

    private void updateCarReferIfNeed(View mainView) {
        if (mainView instanceof TextView) {
            int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
            String desc = "";
            for (int i = 0; i < values.length; i++) {
                if ((values[i] & policy) > 0) {
                    desc = policy_descs[i];
                    break;
                }
            }
        }
    }

    /**
     * Builds the hint from the stored mask in array order, joined by a full-width comma. For
     * example, policy 3 gives "躲避拥堵，不走高速" and policy 0 gives an empty string.
     */
    public String getReferHint() {
        StringBuilder sb = new StringBuilder();
        int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
        for (int i = 0; i < values.length; i++) {
            if ((values[i] & policy) > 0) {
                if (sb.length() > 0) {
                    sb.append('，');
                }
                sb.append(policy_descs[i]);
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        // The host view and container open the dialog, the ll_bus_route_type view dismisses it
        // without saving, and tv_confirm commits the selection.
        if (v.getId() == R.id.car_refer || v.getId() == R.id.car_policy_container) {
            DotUtils.onEvent("pianhao_driving_route");
            onReferClicked();
        } else if (v.getId() == R.id.ll_bus_route_type) {
            if (carReferPolicyDialog != null) {
                carReferPolicyDialog.dismiss();
            }
        } else if (v.getId() == R.id.tv_confirm) {
            onConfirm();
        }
    }

    /**
     * Dismisses the dialog first, then rebuilds the mask from the checks map.
     */
    private void onConfirm() {
        if (carReferPolicyDialog != null) {
            carReferPolicyDialog.dismiss();
        }
        // Maps each option's view id to its bit so the checked ids can be turned back into a mask.
        SparseIntArray sparseIntArray = new SparseIntArray();
        for (int i = 0; i < values.length; i++) {
            sparseIntArray.put(policy_ids[i], values[i]);
        }

        // Since each bit is distinct, summing equals OR. For example, jam and fee checked gives 1
        // + 4 = 5.
        int policy = 0;
        for (int i = 0; i < checks.size(); i++) {
            int key = checks.keyAt(i);
            Boolean check = checks.get(key, false);
            if (check) {
                policy += sparseIntArray.get(key);
            }
        }
        //如果policy没变，就不用提示了，
        if (policy != policyOld || (!(mainView instanceof TextView) && !(mainView instanceof ImageView))) {
            SettingManager.getInstance().putInt("carpolicy114", policy);
            updateCarReferIfNeed(mainView);
            if (null != carReferPolicyOnConfirmLister) {
                // The flag must be set before the callback so that a result reported synchronously
                // by the listener clears it rather than being overwritten.
                isWaitingHint = true;
                carReferPolicyOnConfirmLister.onConfirm();
            }
        }
    }

    public boolean needHint() {
        return isWaitingHint;
    }

    public void showSuccessHint() {
        isWaitingHint = false;
        ToastUtils.show(mainView.getContext(), "偏好设置已修改，路线重新规划成功");
    }

    public void showFailureHint() {
        isWaitingHint = false;
        ToastUtils.show(mainView.getContext(), "路线重新规划失败，请检查网络后重试");
    }

    /**
     * Builds the popup from scratch each time, seeding the toggles from the stored mask.
     */
    private void onReferClicked() {
        Context context = mainView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.popupmenu_bus_policy, new LinearLayout(mainView.getContext()), false);
        checks = new SparseArray<Boolean>(3);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state for the tapped item and mirrors it in the item's selected
                // state. Every item id is put into checks below, so the lookup never finds a
                // missing key.
                checks.put(v.getId(), onChoice((RelativeLayout) v, !checks.get(v.getId())));
            }
        };
        int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
        // Taken before any toggling so that onConfirm can tell whether the user actually changed
        // anything.
        this.policyOld = policy;
        // Each option's bit is tested separately; policy 5 gives avoidJam and avoidfee true and
        // avoidhighway false.
        boolean avoidJam = (policy & 1) > 0 ? true : false;
        boolean avoidhighway = (policy & 2) > 0 ? true : false;
        boolean avoidfee = (policy & 4) > 0 ? true : false;
        checks.put(R.id.rl_policy_avoidjam, avoidJam);
        checks.put(R.id.rl_policy_avoidfee, avoidfee);
        checks.put(R.id.rl_policy_avoidhighway, avoidhighway);

        LinearLayout policy_container = (LinearLayout) popupView.findViewById(R.id.policy_container);
        LayoutInflater layoutInflater = LayoutInflater.from(mainView.getContext());
        // Width 0 with weight 1 splits the container into equal columns; every item except the
        // first gets a left gap.
        for (int i = 0; i < policy_ids.length; i++) {
            View car_policy_item = layoutInflater.inflate(R.layout.car_policy_item, policy_container, false);
            car_policy_item.setId(policy_ids[i]);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) car_policy_item.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1;
            if (i != 0) {
                layoutParams.leftMargin = DisplayUtils.toPixel(10);
            }
            TextView tv_desc = (TextView) car_policy_item.findViewById(R.id.car_policy_description);
            tv_desc.setText(policy_descs[i]);
            ImageView iv_car_policy = (ImageView) car_policy_item.findViewById(R.id.car_policy_indicator);
            Drawable drawable = context.getResources().getDrawable(policy_drawable_ids[i]);
            iv_car_policy.setBackgroundDrawable(drawable);
            // The item's selected state starts from the mask read above, so reopened dialogs show
            // the saved choices.
            car_policy_item.setSelected(checks.get(car_policy_item.getId()));
            policy_container.addView(car_policy_item);
            car_policy_item.setOnClickListener(onClickListener);
        }
        // Both the confirm button and the popup root report clicks to this controller's onClick,
        // which tells them apart by id.
        popupView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        popupView.setOnClickListener(this);

        carReferPolicyDialog = new CarReferPolicyDialog();
        // The cancel listener is attached only after buildAndShow, so it relies on getDialog
        // returning the dialog just shown.
        carReferPolicyDialog.buildAndShow(mapMediator.getHostActivity(), popupView);
        carReferPolicyDialog.getDialog().setOnCancelListener(this);
    }

    /**
     * Applies a toggle to the item view and returns the new state for storage in checks.
     */
    protected boolean onChoice(RelativeLayout choice, boolean check) {
        choice.setSelected(check);
        return check;
    }

    public onCarReferPolicyOnConfirmLister getCarReferPolicyOnConfirmLister() {
        return carReferPolicyOnConfirmLister;
    }

    public void setCarReferPolicyOnConfirmLister(onCarReferPolicyOnConfirmLister carReferPolicyOnConfirmLister) {
        this.carReferPolicyOnConfirmLister = carReferPolicyOnConfirmLister;
    }

    /**
     * Cancelling the dialog commits the current toggles exactly like the confirm button does,
     * rather than discarding them.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        onConfirm();
    }

    //隐藏按钮
    public void setIconHide() {
        // Does nothing while no host view is set; otherwise it also records the hidden state for
        // reInit.
        if (mainView != null) {
            mainView.setVisibility(View.GONE);
            isVisible = false;
        }
    }

    //显示按钮
    public void setIconShow() {
        // The view is set only when it is not shown (isShown is also false when an ancestor is
        // hidden), but isVisible is kept either way so reInit restores the shown state.
        if (!mainView.isShown()) {
            mainView.setVisibility(View.VISIBLE);
        }
        isVisible = true;
    }

    /**
     * A map tap brings the control back if it was hidden.
     */
    public void onMapClick() {
        setIconShow();
    }

    public void onScreenChanged(Activity activity) {
        // Forwards screen changes only while a dialog exists and is showing.
        if (null != carReferPolicyDialog && carReferPolicyDialog.isShowing()) {
            carReferPolicyDialog.onScreenChanged(activity);
        }
    }

    /**
     * 选择完偏好之后的回调
     */
    public interface onCarReferPolicyOnConfirmLister {
        public void onConfirm();
    }
}
