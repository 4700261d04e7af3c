/*
 * Full-screen dialog for editing a driving route's start, end and up to three pass points, opened
 * from either the route-planning or the route-result fragment named by fromTag. Its rows are built
 * from the static pass-point list in RoutineResultFragment and tracked twice: passPoints in
 * display order, and conditions keyed by a running itemId. Tapping start, end, add or a row hands
 * off to a search screen through MapManager, raises the caller's static adding flag and dismisses.
 * Back, the search key or OK clears that flag and, once both ends are set, asks the caller's
 * fragment to recompute the route. A swap exchanges the ends and mirrors the pass rows while the
 * dialog stays open.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AddRoutinePassPointsDialog extends FullScreenDialog implements View.OnClickListener {

    public static final int TYPE_SEARCH_NORMAL = 0;
    private Activity mContext;
    /**
     * Holds the same row objects as passPoints, keyed by the itemId stored on each row's delete
     * button, so a delete can drop its entry directly.
     */
    private HashMap<Integer, LinearLayout> conditions = new HashMap<Integer, LinearLayout>();
    /**
     * Rows in the order they appear in ll_itemContainer; changePassPointItem relies on this order
     * to pick the first and last rows.
     */
    private ArrayList<LinearLayout> passPoints = new ArrayList<LinearLayout>();
    private ImageView routineBack;
    private TextView tv_start, tv_end;
    /**
     * Static, so it outlives any one dialog. It holds the POI of the row the user tapped to
     * replace, or null when a new pass point is being added, and modifyPassPointItem matches rows
     * against it by identity.
     */
    public static SearchResult.PoiInfo tempPoiInfo = null;

    private LinearLayout ll_itemContainer;
    private ImageView huhuan;
    private TextView tv_ok;
    private MapManager mapManager;
    /**
     * Grows by one for each row ever added and is not reset on rebuild, so keys stay unique after
     * deletes: after adding 0, 1 and 2 and deleting 1, the next row gets 3.
     */
    private int itemId = 0;
    private SearchResult.PoiInfo start_poi;

    private SearchResult.PoiInfo end_poi;
    /**
     * Only the two fragment tags change behaviour; with any other value the search hand-offs do
     * nothing and neither adding flag is touched.
     */
    private String fromTag;

    /**
     * Opens the start-point search with a different numeric code per caller tag, 1 for the
     * planning fragment and 21 for the result fragment; nothing happens without a manager.
     */
    private void onQidianClicked() {
        if (mapManager != null) {
            if (TextUtils.equals(fromTag, "RoutineFragment")) {
                mapManager.go2SearchOftenWithHint("请输入起点", null, "RoutineFragment", 1, 0);
            } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
                mapManager.go2SearchOftenWithHint("请输入起点", null, "RoutineResultFragment", 21, 0);
            }
        }

    }

    private void onZhongdianClicked() {
        if (mapManager != null) {
            if (TextUtils.equals(fromTag, "RoutineFragment")) {
                mapManager.go2SearchOftenWithHint("请输入终点", null, "RoutineFragment", 2, 0);
            } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
                mapManager.go2SearchOftenWithHint("请输入终点", null, "RoutineResultFragment", 22, 0);
            }
        }
    }

    /**
     * Shared by the add button and by row taps, which differ only in what they leave in
     * tempPoiInfo beforehand; codes 15 and 23 follow the same per-tag split as the start and end
     * searches.
     */
    private void onAddPassPointsClicked() {
        if (mapManager != null) {
            if (TextUtils.equals(fromTag, "RoutineFragment")) {
                mapManager.go2SearchOftenWithHint("请输入途经点", null, "RoutineFragment", 15, 0);
            } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
                mapManager.go2SearchOftenWithHint("请输入途经点", null, "RoutineResultFragment", 23, 0);
            }
        }
    }

    /**
     * Swaps the two ends locally, redraws both labels and mirrors the pass rows, then asks
     * RoutineResultFragment to apply the swap to its own state and refresh. For start A, end B and
     * rows P1, P2, P3 the result is start B, end A and rows P3, P2, P1; a null end simply moves to
     * the other side.
     */
    private void onHuhuanClicked() {
        final SearchResult.PoiInfo start_t = start_poi;
        final SearchResult.PoiInfo end_t = end_poi;
        end_poi = start_t;
        start_poi = end_t;
        refreshStartPoiTv();
        refreshEndPoiTv();
        changePassPointItem();
        RoutineResultFragment.onHuhuanClicked();
        RoutineResultFragment.setPassPointsContent();
        RoutineResultFragment.setWayPoints();
    }

    /**
     * A missing start clears the label but leaves its current text colour unchanged.
     */
    private void refreshStartPoiTv() {
        if (start_poi != null) {
            tv_start.setText(start_poi.name);
            tv_start.setTextColor(Color.parseColor("#ffffff"));
        } else {
            tv_start.setText("");
        }
    }

    private void refreshEndPoiTv() {
        if (end_poi != null) {
            tv_end.setText(end_poi.name);
            tv_end.setTextColor(Color.parseColor("#ffffff"));
        } else {
            tv_end.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        // Back and OK clear the caller's adding flag and commit, while the start, end, add and row
        // actions set it to true just before dismissing for a search.
        if (view.getId() == R.id.routine_back) {
            if (TextUtils.equals(fromTag, "RoutineFragment")) {
                RoutineFragment.addingPassPointsOpt = false;
            } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
                RoutineResultFragment.addingPassPointsFlag = false;
            }
            dealPassPoints();
        } else if (view.getId() == R.id.ibtn_add_pass_point) {
            // The limit is read from the shared RoutineResultFragment list whatever the caller
            // tag, matching setAddBtnVisible; at exactly three the search is not opened and the
            // dialog stays.
            if (RoutineResultFragment.passPointsPoiInfo.size() == 3) {
                ToastUtils.show(mContext.getApplicationContext(), "最多设置3个途经点~");
            } else {
                onAddPassPointsClicked();
                // Cleared so that no existing row is taken as the one to replace.
                tempPoiInfo = null;
                if (TextUtils.equals(fromTag, "RoutineFragment")) {
                    RoutineFragment.addingPassPointsOpt = true;
                } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
                    RoutineResultFragment.addingPassPointsFlag = true;
                }
                dismiss();
            }
        } else if (view.getId() == R.id.tv_qidian) {
            DotUtils.onEvent("pointstart_driving_route");
            onQidianClicked();
            if (TextUtils.equals(fromTag, "RoutineFragment")) {
                RoutineFragment.addingPassPointsOpt = true;
            } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
                RoutineResultFragment.addingPassPointsFlag = true;
            }
            dismiss();
        } else if (view.getId() == R.id.tv_zhongdian) {
            DotUtils.onEvent("pointend_driving_route");
            onZhongdianClicked();
            if (TextUtils.equals(fromTag, "RoutineFragment")) {
                RoutineFragment.addingPassPointsOpt = true;
            } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
                RoutineResultFragment.addingPassPointsFlag = true;
            }
            dismiss();
        } else if (view.getId() == R.id.iv_huhuan) {
            DotUtils.onEvent("pointchange_busing_route");
            // Unlike the other actions the swap does not dismiss, so the mirrored rows show at
            // once.
            onHuhuanClicked();
        } else if (view.getId() == R.id.tv_add_pass_points_ok) {
            DotUtils.onEvent("pointend_add_pass_points_ok");
            if (TextUtils.equals(fromTag, "RoutineFragment")) {
                RoutineFragment.addingPassPointsOpt = false;
            } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
                RoutineResultFragment.addingPassPointsFlag = false;
            }
            dealPassPoints();
        }
    }

    /**
     * Commits the edit. With both ends set it starts a new route query in the caller's fragment,
     * found by tag through the host activity; with either end missing it shows a prompt and only
     * refreshes the pass-point text. The dialog is dismissed in every case, and a fragment that
     * cannot be found is skipped.
     */
    private void dealPassPoints() {
        if (end_poi != null && start_poi != null) {
            if (TextUtils.equals(fromTag, "RoutineFragment")) {
                RoutineFragment mRoutineFragment = (RoutineFragment) mapManager.getMapMediator().getHostActivity()
                        .getSupportFragmentManager().findFragmentByTag("RoutineFragment");
                if (mRoutineFragment != null) {
                    mRoutineFragment.preChaxunClicked();
                }
            } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
                RoutineResultFragment mRoutineFragment = getRoutineResultFragment();
                if (mRoutineFragment != null) {
                    mRoutineFragment.routineDrive();
                }
            }
        } else {
            ToastUtils.show(mContext, "请输入起终点");
            if (TextUtils.equals(fromTag, "RoutineFragment")) {
                RoutineFragment mRoutineFragment = (RoutineFragment) mapManager.getMapMediator().getHostActivity()
                        .getSupportFragmentManager().findFragmentByTag("RoutineFragment");
                if (mRoutineFragment != null) {
                    mRoutineFragment.setPassPointsContent();
                }
            } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
                RoutineResultFragment mRoutineFragment = getRoutineResultFragment();
                if (mRoutineFragment != null) {
                    // Static call; the fragment lookup above only decides whether it runs.
                    RoutineResultFragment.setPassPointsContent();
                }
            }

        }
        dismiss();
    }

    /**
     * Returns null when no fragment with that tag is attached to the host activity.
     */
    private RoutineResultFragment getRoutineResultFragment() {
        RoutineResultFragment mRoutineFragment = (RoutineResultFragment) mapManager.getMapMediator().getHostActivity()
                .getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
        return mRoutineFragment;
    }

    /**
     * The manager must be non-null, since it switches the location mode to normal and the map to
     * full view before the layout is inflated; either end may be null and then leaves its label
     * empty.
     */
    public AddRoutinePassPointsDialog(Activity context, SearchResult.PoiInfo start_poi, SearchResult.PoiInfo end_poi,
                                      MapManager manager, String fromTag) {
        super(context);
        mContext = context;
        mapManager = manager;
        this.start_poi = start_poi;
        this.end_poi = end_poi;
        this.fromTag = fromTag;

        mapManager.getMapMediator().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
        mapManager.getMapMediator().getMapViewController().setFullView(true);

        setContentView(R.layout.dialog_add_pass_points);

        ll_itemContainer = (LinearLayout) findViewById(R.id.ll_add_pass_points_view);
        routineBack = (ImageView) findViewById(R.id.routine_back);
        routineBack.setOnClickListener(this);
        btnAddPassPoint = (ImageButton) findViewById(R.id.ibtn_add_pass_point);
        btnAddPassPoint.setOnClickListener(this);
        tv_start = (TextView) findViewById(R.id.tv_qidian);
        if (start_poi != null) {
            tv_start.setText(start_poi.name);
        }
        tv_start.setOnClickListener(this);
        tv_end = (TextView) findViewById(R.id.tv_zhongdian);
        if (end_poi != null) {
            tv_end.setText(end_poi.name);
        }

        tv_end.setOnClickListener(this);
        tv_ok = (TextView) findViewById(R.id.tv_add_pass_points_ok);
        tv_ok.setOnClickListener(this);
        huhuan = (ImageView) findViewById(R.id.iv_huhuan);
        huhuan.setOnClickListener(this);

        // Rows are then rebuilt from the shared list, so a new dialog shows whatever pass points
        // RoutineResultFragment holds.
        if (ll_itemContainer.getChildCount() > 0) {
            ll_itemContainer.removeAllViews();
        }
        resetPassPointViewItem();

        // Back and the search key both commit through onBackClicked and report the key as
        // consumed, which keeps the default back handling from cancelling the dialog.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                boolean isConsumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    onBackClicked();
                    isConsumed = true;
                }
                return isConsumed;
            }
        });

    }

    /**
     * Clears the rows and both collections only when the container has children, then adds one row
     * per entry of the shared list and updates the add button; itemId keeps counting, so rebuilt
     * rows get fresh keys.
     */
    public void resetPassPointViewItem() {
        if (ll_itemContainer != null && ll_itemContainer.getChildCount() > 0) {
            ll_itemContainer.removeAllViews();
            passPoints.clear();
            conditions.clear();
        }
        for (int i = 0; i < RoutineResultFragment.passPointsPoiInfo.size(); i++) {
            addPassPointViewItem(RoutineResultFragment.passPointsPoiInfo.get(i));
        }
        setAddBtnVisible();

    }

    public void addPassPointViewItem(SearchResult.PoiInfo poiInfo) {
        try {
            // Caps the visible rows at three by child count, independent of the shared list; an
            // extra POI is dropped with a toast.
            if (ll_itemContainer != null && ll_itemContainer.getChildCount() >= 3)
                ToastUtils.show(mContext, "支持添加三个途经点哦~");
            else {
                final LinearLayout ll_passPoints = (LinearLayout) mContext.getLayoutInflater().inflate(
                        R.layout.add_pass_points_item, null);
                // The row's tag is the POI it shows; row taps, replacement and the swap all read
                // or move this tag, not the text.
                ll_passPoints.setTag(poiInfo);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, DisplayUtils.toPixel(5.0F));
                ll_passPoints.setLayoutParams(params);
                final TextView tv_passpoints = (TextView) ll_passPoints.findViewById(R.id.tv_pass_points);
                tv_passpoints.setText(poiInfo.name);
                tv_passpoints.setBackgroundColor(mContext.getResources().getColor(R.color.pass_points_tv_color));
                tv_passpoints.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records which POI is being replaced before leaving for the search;
                        // modifyPassPointItem later finds this row by that same object.
                        tempPoiInfo = (SearchResult.PoiInfo) ll_passPoints.getTag();
                        onAddPassPointsClicked();
                        if (TextUtils.equals(fromTag, "RoutineFragment")) {
                            RoutineFragment.addingPassPointsOpt = true;
                        } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
                            RoutineResultFragment.addingPassPointsFlag = true;
                        }
                        dismiss();
                    }
                });
                ImageButton btn_remove = (ImageButton) ll_passPoints.findViewById(R.id.ibn_del_points);
                // The delete button carries the row's key so its click can remove the matching
                // conditions entry.
                btn_remove.setTag(itemId);
                btn_remove.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Entries are removed from the shared lists by the name on screen, so
                        // after a rename or a swap it is the displayed name that decides what is
                        // deleted.
                        RoutineResultFragment.delPassPointsPoiInfo(tv_passpoints.getText().toString());
                        RoutineResultFragment.delPassPointsName(tv_passpoints.getText().toString());
                        if (TextUtils.equals(fromTag, "RoutineFragment")) {
                            RoutineFragment routineFragment = (RoutineFragment) mapManager.getMapMediator().getHostActivity()
                                    .getSupportFragmentManager().findFragmentByTag("RoutineFragment");
                            routineFragment.setPassPointsContent();
                        }
                        ll_itemContainer.removeView(ll_passPoints);
                        passPoints.remove(ll_passPoints);
                        // Visibility is re-read from the shared list after the deletes above.
                        setAddBtnVisible();
                        int itemId = (Integer) arg0.getTag();
                        conditions.remove(itemId);
                    }

                });

                conditions.put(itemId, ll_passPoints);
                passPoints.add(ll_passPoints);
                ll_itemContainer.addView(ll_passPoints);
                itemId++;

            }
        } catch (Exception e) {
            // A failure while inflating or wiring a row is printed; it happens before the row is
            // stored or attached, so the row is not added.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the tapped row with poiInfo: the row whose tag is the very object in tempPoiInfo
     * (identity, not equality) gets the new name and tag, and the shared lists are updated by the
     * old name. tempPoiInfo is then cleared, so at most one row changes per call, a call with
     * tempPoiInfo already null changes nothing, and poiInfo must be non-null.
     */
    public void modifyPassPointItem(SearchResult.PoiInfo poiInfo) {
        Set<Map.Entry<Integer, LinearLayout>> items = conditions.entrySet();
        Iterator<Map.Entry<Integer, LinearLayout>> iter = items.iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, LinearLayout> entry = iter.next();
            LinearLayout val = entry.getValue();
            if (val.getTag() == tempPoiInfo) {
                TextView modified = (TextView) val.findViewById(R.id.tv_pass_points);
                modified.setText(poiInfo.name);
                // Both updates are keyed by the old name, so they must run before tempPoiInfo is
                // cleared below.
                RoutineResultFragment.updatePassPointsPoiInfo(tempPoiInfo.name, poiInfo);
                RoutineResultFragment.updatePassPointsName(tempPoiInfo.name, poiInfo);
                val.setTag(poiInfo);
                tempPoiInfo = null;
            }
        }
    }

    /**
     * Reverses the visible order to follow a start/end swap. With three rows the middle one stays
     * put; with zero or one nothing changes. The text and the row tags are swapped together.
     */
    public void changePassPointItem() {
        // Only the text and tags move while the row objects stay in place, so conditions and the
        // delete-button keys still point at the same rows.
        if (passPoints.size() == 2) {
            LinearLayout ll_0 = passPoints.get(0);
            LinearLayout ll_1 = passPoints.get(1);
            TextView tv_0 = (TextView) ll_0.findViewById(R.id.tv_pass_points);
            TextView tv_1 = (TextView) ll_1.findViewById(R.id.tv_pass_points);
            String temp = tv_0.getText().toString();
            tv_0.setText(tv_1.getText().toString());
            tv_1.setText(temp);
            Object tag = ll_0.getTag();
            ll_0.setTag(ll_1.getTag());
            ll_1.setTag(tag);
        } else if (passPoints.size() == 3) {
            LinearLayout ll_0 = passPoints.get(0);
            LinearLayout ll_2 = passPoints.get(2);
            TextView tv_0 = (TextView) ll_0.findViewById(R.id.tv_pass_points);
            TextView tv_2 = (TextView) ll_2.findViewById(R.id.tv_pass_points);
            String temp = tv_0.getText().toString();
            String temp2 = tv_2.getText().toString();
            tv_0.setText(temp2);
            tv_2.setText(temp);
            Object tag = ll_0.getTag();
            ll_0.setTag(ll_2.getTag());
            ll_2.setTag(tag);
        }

    }

    /**
     * Runs for the back and search keys: clears the caller's flag and commits like the OK button.
     */
    private void onBackClicked() {
        if (TextUtils.equals(fromTag, "RoutineFragment")) {
            RoutineFragment.addingPassPointsOpt = false;
        } else if (TextUtils.equals(fromTag, "RoutineResultFragment")) {
            RoutineResultFragment.addingPassPointsFlag = false;
        }
        dealPassPoints();
        dismiss();
    }

    private ImageButton btnAddPassPoint;

    /**
     * At exactly three entries in the shared list the add button is removed from the layout; any
     * other count shows it.
     */
    private void setAddBtnVisible() {
        if (RoutineResultFragment.passPointsPoiInfo.size() == 3) {
            btnAddPassPoint.setVisibility(View.GONE);
        } else {
            btnAddPassPoint.setVisibility(View.VISIBLE);
        }
    }

    public interface OnBackListener {
        void onBack();
    }

    /**
     * Expects a non-null POI, since its name is read at once; unlike refreshEndPoiTv it leaves the
     * text colour as it is.
     */
    public void setEndPoi(SearchResult.PoiInfo end_poi) {
        this.end_poi = end_poi;
        tv_end.setText(end_poi.name);
    }

    /**
     * Same rule as setEndPoi: a null POI cannot be passed here.
     */
    public void setStartPoi(SearchResult.PoiInfo start_poi) {
        this.start_poi = start_poi;
        tv_start.setText(start_poi.name);
    }

    // //////////////////////////////////////////////////
    // < getter and setter functions >
    // //////////////////////////////////////////////////
    @SuppressWarnings("unused")
    private OnBackListener onBackListener;

    @SuppressWarnings("unused")
    public OnBackListener getOnBackListener() {
        return onBackListener;
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    /**
     * Adds nothing to the base dismissal; every close path in this dialog goes through it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
