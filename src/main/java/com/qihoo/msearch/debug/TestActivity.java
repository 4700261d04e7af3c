/*
 * Builds a developer-options screen that mirrors boolean switches kept in the TestValue singleton,
 * shows build, root and device identifiers that copy to the clipboard on tap, and offers buttons
 * that reset or seed local data. onCreate reads each TestValue flag into a CheckedTextView, and
 * the toggles and buttons send their clicks to the activity's onClick. onClick toggles the view
 * and writes the new state back, for some flags also passing it to an SDK, preferences, a
 * broadcast or a service. The other buttons clear history, favorites, parking records,
 * notifications or map data, or open test screens. addTestParking builds a fake parked-car place,
 * stores it in QSRSelfHistory and broadcasts it.
 */
package com.qihoo.msearch.debug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenberix.grantedutils.PermissionMgr;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.base.utils.FileUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.QSRSelfHistory;
import com.qihoo.msearch.base.utils.QSRSelfTrafficActivity;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.SharedPreferenceUtils;
import com.qihoo.msearch.base.utils.ShellUtils;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.SystemUtils;
import com.qihoo.msearch.base.utils.ToastLogs;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory;
import com.norbelix.mobile.lbs.search.Search;

/**
 * Acts as the shared click listener for every toggle and action button, so onClick tells them
 * apart by view id.
 */
public class TestActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Start of a 3000 ms window in which toggling ctv_map_test_url skips the service switch. It
	 * stays 0 until that branch assigns it.
	 */
	private long lastBackTime;

	/**
	 * Wraps all view lookups in one try block. A failure at any lookup is printed and swallowed,
	 * so the views after that point keep no listener or value.
	 */
	@SuppressLint({ "ClickableViewAccessibility", "DefaultLocale" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_ui);

		try {
			TextView mTitle = (TextView) findViewById(R.id.title);
			mTitle.setText("开发者选项");

			findViewById(R.id.backlayout).setOnClickListener(this);
			findViewById(R.id.cancellayout).setOnClickListener(this);

			View gpsSave = findViewById(R.id.ctv_enable_gps_save);
			initCheckTextView(gpsSave, TestValue.getInstance().isGPSroutineSaved());

			View voice = findViewById(R.id.ctv_enable_voice);
			initCheckTextView(voice, TestValue.getInstance().isVoiceOff());

			View simu = findViewById(R.id.ctv_simu);
			initCheckTextView(simu, TestValue.getInstance().isSimu());

			View mapTestUrl = findViewById(R.id.ctv_map_test_url);
			initCheckTextView(mapTestUrl, TestValue.getInstance().isDituTest());

			View searchTestUrl = findViewById(R.id.ctv_search_test_url);
			initCheckTextView(searchTestUrl, TestValue.getInstance().isSearchTest());

			View naviTestUrl = findViewById(R.id.ctv_navi_test_url);
			initCheckTextView(naviTestUrl, TestValue.getInstance().isNaviTest());

			View trackFile = findViewById(R.id.ctv_using_track_file);
			initCheckTextView(trackFile, TestValue.getInstance().isUsingTrackFile());

			View avoidJam = findViewById(R.id.ctv_avoid_jam);
			initCheckTextView(avoidJam, TestValue.getInstance().isAvoidJam());

			View ctv_gongjiao = findViewById(R.id.ctv_gongjiao);
			initCheckTextView(ctv_gongjiao, TestValue.getInstance().isGongjiaoTest());

			View ctv_snapshot = findViewById(R.id.ctv_snapshot);
			initCheckTextView(ctv_snapshot, TestValue.getInstance().isSnapShot());

			View ctv_place = findViewById(R.id.ctv_place);
			initCheckTextView(ctv_place, TestValue.getInstance().isAllPlace());

			View ctv_print_log = findViewById(R.id.ctv_print_log);
			initCheckTextView(ctv_print_log, TestValue.getInstance().isPrintLog());

			View ctv_sdk_debug = findViewById(R.id.ctv_sdk_debug);
			initCheckTextView(ctv_sdk_debug, TestValue.getInstance().isSdkDebug());

			View ctv_jiache_gps_debug = findViewById(R.id.ctv_jiache_gps);
			initCheckTextView(ctv_jiache_gps_debug, TestValue.getInstance().isJiacheGPS());

			TextView build_version = (TextView) findViewById(R.id.build_version);
			String buildtime = FileUtils.getFromAssets(TestActivity.this, "buildtime");
			String type = "Release";
			// Shows the fixed label, the version string and the buildtime asset text, for example
			// "Release 1.0 <buildtime>".
			build_version.setText(String.format("%s %s %s", type, getString(R.string.version_name), buildtime));

			TextView qpush_version = (TextView) findViewById(R.id.qpush_version);
			// Reports "Root" only when both ShellUtils checks return true. Either one failing
			// gives "No Root", and the line reads like "[No Root] Hour: 9".
			String rootState = (!ShellUtils.checkRoot() || !ShellUtils.isRoot()) ? "No Root" : "Root";
			qpush_version.setText(String.format("[%s] Hour: %d", rootState, MapUtil.getHour()));

			String m2Text = "";
			PermissionMgr manager = new PermissionMgr(this);
			// Prepends the device M2 value and a CRLF only when READ_PHONE_STATE is granted.
			// Without it the field shows just the verify id.
			if (manager.isGranted("android.permission.READ_PHONE_STATE")) {
				m2Text = m2Text + DeviceUtils.getDeviceM2(this);
				m2Text = m2Text + "\r\n";
			}
			final String sVerifyid = DeviceUtils.getVerifyId(this);
			EditText verifyid = (EditText) findViewById(R.id.verifyid);
			verifyid.setText(m2Text + sVerifyid);
			// Copies only the verify id captured above, not the field's text, so the M2 prefix and
			// any user edits are never copied.
			verifyid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapUtil.copyClipboard(TestActivity.this, sVerifyid);
					ToastUtils.show("verifyid已经复制到剪贴板");
				}
			});

			// Each identifier field below copies the string captured here on tap. Editing the
			// field's text does not change what reaches the clipboard.
			final String sM2id = QHStatAgent.getM2(TestActivity.this);
			EditText m2id = (EditText) findViewById(R.id.m2id);
			m2id.setText(sM2id);
			m2id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapUtil.copyClipboard(TestActivity.this, sM2id);
					ToastUtils.show("m2已经复制到剪贴板");
				}
			});

			// Strips colons and lowercases the fingerprint, so "AB:CD:EF" becomes "abcdef". The
			// SHA1 field below does the same.
			final String sMd5id = DeviceUtils.getCertificateMD5(TestActivity.this).replace(":", "").toLowerCase();
			EditText md5id = (EditText) findViewById(R.id.md5id);
			md5id.setText(sMd5id);
			md5id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapUtil.copyClipboard(TestActivity.this, sMd5id);
					ToastUtils.show("md5已经复制到剪贴板");
				}
			});

			final String sSha1id = DeviceUtils.getCertificateSHA1(TestActivity.this).replace(":", "").toLowerCase();
			EditText sha1id = (EditText) findViewById(R.id.sha1id);
			sha1id.setText(sSha1id);
			sha1id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapUtil.copyClipboard(TestActivity.this, sSha1id);
					ToastUtils.show("sha1已经复制到剪贴板");
				}
			});

			final String sOAID = QHAppFactory.getOAID();
			EditText oaid = (EditText) findViewById(R.id.OAID);
			oaid.setText(sOAID);
			oaid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapUtil.copyClipboard(TestActivity.this, sOAID);
					ToastUtils.show("oaid已经复制到剪贴板");
				}
			});

			// These action buttons are handled by id in onClick rather than by their own
			// listeners.
			findViewById(R.id.reset_main_tips).setOnClickListener(this);
			findViewById(R.id.clear_verifyid).setOnClickListener(this);
			findViewById(R.id.test_notify).setOnClickListener(this);
			findViewById(R.id.test_indoor).setOnClickListener(this);
			findViewById(R.id.add_outdoor_parkings_null).setOnClickListener(this);
			findViewById(R.id.add_outdoor_parkings).setOnClickListener(this);
			findViewById(R.id.add_indoor_parkings).setOnClickListener(this);
			findViewById(R.id.clear_parkings).setOnClickListener(this);
			findViewById(R.id.reset_parkings).setOnClickListener(this);
			findViewById(R.id.reset_oftens).setOnClickListener(this);
			findViewById(R.id.clear_oftenloc).setOnClickListener(this);
			findViewById(R.id.clear_favorites).setOnClickListener(this);
			findViewById(R.id.clear_mapdata).setOnClickListener(this);
			findViewById(R.id.clear_notify).setOnClickListener(this);
			findViewById(R.id.start_test_url).setOnClickListener(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a CheckedTextView gets its initial state and the click listener. Any other view is left
	 * untouched, so changing a toggle's type in the layout silently disables it.
	 */
	private void initCheckTextView(View view, boolean isChecked) {
		if (view instanceof CheckedTextView) {
			CheckedTextView checkedTextView = (CheckedTextView) view;
			checkedTextView.setChecked(isChecked);
			checkedTextView.setOnClickListener(this);
		}
	}

	/**
	 * Toggles are matched by type first. A CheckedTextView whose id matches none of the branches
	 * is still toggled, but nothing is stored.
	 */
	@Override
	public void onClick(View view) {
		try {
			if (view instanceof CheckedTextView) {
				CheckedTextView ctv = (CheckedTextView) view;
				// Toggles before reading, so each setter receives the state the user now sees.
				ctv.toggle();
				if (view.getId() == R.id.ctv_enable_gps_save) {
					TestValue.getInstance().setGPSroutineSaved(ctv.isChecked());
				} else if (view.getId() == R.id.ctv_enable_voice) {
					TestValue.getInstance().setVoiceOff(ctv.isChecked());
				} else if (view.getId() == R.id.ctv_simu) {
					TestValue.getInstance().setSimu(ctv.isChecked());
				} else if (view.getId() == R.id.ctv_map_test_url) {
					TestValue.getInstance().setDituTest(ctv.isChecked());
					// A tap within 3000 ms of lastBackTime restarts the window and returns before
					// the switch. The flag above is already saved, so the data service then
					// disagrees with it until a later tap.
					if (SystemClock.elapsedRealtime() - lastBackTime < 3000) {
						lastBackTime = SystemClock.elapsedRealtime();
						return;
					}
					// Passes the inverse of the flag, so checking the test option calls
					// switchService(false).
					QHDataFactory.getSingletonInstance().switchService(!TestValue.getInstance().isDituTest());
				} else if (view.getId() == R.id.ctv_search_test_url) {
					TestValue.getInstance().setSearchTest(ctv.isChecked());
					// Reads the value back from TestValue instead of the view, so the search SDK
					// follows whatever the store holds.
					Search.setTestServer(TestValue.getInstance().isSearchTest());
				} else if (view.getId() == R.id.ctv_navi_test_url) {
					TestValue.getInstance().setNaviTest(ctv.isChecked());
				} else if (view.getId() == R.id.ctv_using_track_file) {
					TestValue.getInstance().setUsingTrackFile(ctv.isChecked());
				} else if (view.getId() == R.id.ctv_avoid_jam) {
					TestValue.getInstance().setAvoidJam(ctv.isChecked());
				} else if (view.getId() == R.id.ctv_print_log) {
					// Applies the print-log choice to three loggers at once and persists it as
					// APP_DEBUG in the "QSRSelf" preferences. It then broadcasts an action with no
					// extras, so receivers must read the stored value themselves.
					TestValue.getInstance().setPrintLog(ctv.isChecked());
					LogUtils.setDebug(ctv.isChecked());
					ToastLogs.setDebug(ctv.isChecked());
					NavigateLogUtil.setDebug(ctv.isChecked());

					SharedPreferenceUtils preferences = new SharedPreferenceUtils(this, "QSRSelf");
					preferences.putBoolean("APP_DEBUG", ctv.isChecked());

					Intent intent = new Intent("com.qihoo.msearch.service_debug_action");
					this.sendBroadcast(intent);

				} else if (view.getId() == R.id.ctv_gongjiao) {
					TestValue.getInstance().setGongjiaoTest(ctv.isChecked());
				} else if (view.getId() == R.id.ctv_snapshot) {
					TestValue.getInstance().setSnapShot(ctv.isChecked());
				} else if (view.getId() == R.id.ctv_place) {
					TestValue.getInstance().setAllPlace(ctv.isChecked());
				} else if (view.getId() == R.id.ctv_sdk_debug) {
					TestValue.getInstance().setSdkDebug(ctv.isChecked());
					QHAppFactory.setDebugMode(ctv.isChecked());
				} else if (view.getId() == R.id.ctv_jiache_gps) {
					TestValue.getInstance().setJiacheGPS(ctv.isChecked());
					// Starts the service by explicit package and class name and passes the new
					// flag in the need_gps extra. The service only learns the state through this
					// start intent.
					Intent intent = new Intent();
					intent.setAction("com.qihoo.srautosdk.QSRAutoService");
					intent.setClassName("com.qihoo.msearch.qmap", "com.qihoo.srautosdk.QSRAutoService");
					intent.putExtra("com.qihoo.srautosdk.need_gps", ctv.isChecked());
					startService(intent);
				}
			} else if (view.getId() == R.id.backlayout || view.getId() == R.id.cancellayout) {
				finish();
			} else if (view.getId() == R.id.test_notify) {
				// Opens the traffic screen with sample content and flag false.
				// FLAG_ACTIVITY_NEW_TASK puts it in a new task.
				Bundle bundle = new Bundle();
				bundle.putString("content", "示例大楼B座F13工位");
				bundle.putBoolean("flag", false);
				Intent intent = new Intent(this, QSRSelfTrafficActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (view.getId() == R.id.test_indoor) {
				// Uses the same build id, floor and x/y values that addTestParking writes into its
				// indoor location.
				FavoritesItem.QParkPlace result = MapMediator.User2Park(42.685f, -26.508f, "860100010030500028", "F13");
				MapUtil.startRTMapActivity(this, result);
			} else if (view.getId() == R.id.add_outdoor_parkings_null) {
				// The three parking buttons differ only in the two flags: a place without aoi or
				// description, a full outdoor address, and a full address with indoor data.
				addTestParking(true, false);
			} else if (view.getId() == R.id.add_outdoor_parkings) {
				addTestParking(false, false);
			} else if (view.getId() == R.id.add_indoor_parkings) {
				addTestParking(false, true);
			} else if (view.getId() == R.id.clear_parkings) {
				// Clears the stored place records, the synced parking and the history parking
				// items in turn, all on the calling thread before the toast.
				QSRSelfHistory historyRecords = QSRSelfHistory.getInstance(AppGlobal.getBaseApplication());
				historyRecords.delAllRecord();
				MapMediator.delSyncParking();
				HistoryManager.getHistoryManager().clearParkingItem();
				ToastUtils.show(getApplicationContext(), "清除成功");
			} else if (view.getId() == R.id.reset_parkings) {
				// Unlike clear_parkings, this clears only the history parking item, inside a
				// runnable handed to setThreadLooper. The toast is posted through setMainLooper
				// from that runnable, so it appears after the clear finishes.
				DataMgrUtils.setThreadLooper(new Runnable() {
					@Override
					public void run() {
						HistoryManager.getHistoryManager().clearParkingItem();
						DataMgrUtils.setMainLooper(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(getApplicationContext(), "重置成功，请重启App查看结果");
							}
						});
					}
				});
			} else if (view.getId() == R.id.reset_main_tips) {
				// Sets both introduction flags back to false so the guide and tips count as not
				// yet shown.
				SettingManager.getInstance().putBoolean("introduction_guide", false);
				SettingManager.getInstance().putBoolean("introduction_tips", false);
				ToastUtils.show(getApplicationContext(), "重置成功");
			} else if (view.getId() == R.id.clear_verifyid) {
				DeviceUtils.clearVerifyId(getApplicationContext());
				ToastUtils.show(getApplicationContext(), "清除成功");
			} else if (view.getId() == R.id.reset_oftens) {
				HistoryManager.getHistoryManager().resetOftenVisisble(true);
				ToastUtils.show(getApplicationContext(), "重置成功");
			} else if (view.getId() == R.id.clear_oftenloc) {
				HistoryManager.getHistoryManager().clearShortCutItem();
				ToastUtils.show(getApplicationContext(), "清除成功");
			} else if (view.getId() == R.id.clear_favorites) {
				HistoryManager.getHistoryManager().clearFavoritesItem();
				ToastUtils.show(getApplicationContext(), "清除成功");
			} else if (view.getId() == R.id.clear_mapdata) {
				// Builds the file path from the SDK's custom path, so the deleted file moves if
				// that root changes.
				String filePath = QHAppFactory.getCustPath() + "/vpdmap/vipd.dat";
				FileUtils.deleteFromSdCard(filePath);
				ToastUtils.show(getApplicationContext(), "清除成功");
			} else if (view.getId() == R.id.clear_notify) {
				SystemUtils.cancelAllNotify(getApplicationContext());
				ToastUtils.show(getApplicationContext(), "清除成功");
			} else if (view.getId() == R.id.start_test_url) {
				EditText editText = (EditText) findViewById(R.id.test_url);
				// TextUtils.isEmpty treats both null and zero-length text as empty, so only a
				// non-empty URL reaches the web screen.
				if (TextUtils.isEmpty(editText.getText())) {
					ToastUtils.show(getApplicationContext(), "还没有填写地址");
				} else {
					MapUtil.startWebActivity(this, editText.getText().toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handler() binds to the calling thread's looper, so this must run on a looper thread such as
	 * the UI thread that delivers onClick. The zero delay still defers the work until after the
	 * current click returns.
	 */
	protected void addTestParking(final boolean isNullAdress, final boolean isIndoor) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Uses an empty provider name. Only the fixed longitude and latitude set below are
				// meaningful.
				Location loc = new Location("");
				loc.setLongitude(116.490821);
				loc.setLatitude(39.983215);
				long timestamp = StringUtils.getCurrentTimeMillis();
				String address;
				// The null-address variant leaves aoi and addr_desc empty. The other variant fills
				// them and starts with a space before the JSON.
				if (isNullAdress) {
					address = "{\"country\":\"中国\",\"country_code\":\"CN\",\"province\":\"北京市\",\"city\":\"北京市\",\"district\":\"朝阳区\",\"township\":\"示例镇\",\"village\":\"示例社区\",\"street\":\"示例路\",\"street_number\":\"\",\"area\":\"示例片区\",\"aoi\":\"\",\"aoi_category\":\"0\",\"building\":\"\",\"addr_desc\":\"\",\"adcode\":\"110105\"}";
				} else {
					address = " {\"country\":\"中国\",\"country_code\":\"CN\",\"province\":\"北京市\",\"city\":\"北京市\",\"district\":\"朝阳区\",\"township\":\"示例镇\",\"village\":\"示例社区\",\"street\":\"示例路\",\"street_number\":\"\",\"area\":\"示例片区\",\"aoi\":\"示例大楼\",\"aoi_category\":\"0\",\"building\":\"\",\"addr_desc\":\"北京市朝阳区示例片区示例大楼\",\"adcode\":\"110105\"}";
				}

				String indoorLoc = "{\"buildid\":\"860100010030500028\",\"build_name\":\"示例大楼\",\"floor\":\"F13\",\"x\":\"42.685\",\"y\":\"-26.508\",\"CSYS\":\"gcj-02\",\"latitude\":\"39.98288986034539\",\"longitude\":\"116.49109052331059\"}";
				String indoorPOI = "[{\"build_name\":\"示例大楼\",\"poi_id\":\"369\",\"poi_name\":\"工位\",\"is_inside\":\"0\",\"floor\":\"F13\"},{\"build_name\":\"示例大楼\",\"poi_id\":\"347\",\"poi_name\":\"书架\",\"is_inside\":\"0\",\"floor\":\"F13\"},{\"build_name\":\"示例大楼\",\"poi_id\":\"343\",\"poi_name\":\"中会议室2\",\"is_inside\":\"0\",\"floor\":\"F13\"}]";

				// Creates the record as a parked-car place, stamped with the current time from
				// StringUtils, not the location fix.
				QUserPlace result = new QUserPlace(QUserPlace.kPlaceParkedCar, 95, timestamp, loc);
				result.setAddress(address);

				// Indoor location and POI list are attached only for the indoor button. Outdoor
				// records carry just the address.
				if (isIndoor) {
					result.setIndoorLocation(indoorLoc);
					result.setIndoorPOI(indoorPOI);
				}

				QSRSelfHistory historyRecords = QSRSelfHistory.getInstance(AppGlobal.getBaseApplication());
				// Stores the record before broadcasting, so receivers that reload history already
				// see it.
				historyRecords.addRecord(result);

				Intent intent = new Intent();
				// Broadcasts the place object itself in the user_place extra on the update action,
				// alongside the stored copy.
				intent.setAction("com.qihoo.msearch.intent.USER_PLACE_UPDATE");
				intent.putExtra("com.qihoo.msearch.user_place", result);
				sendBroadcast(intent);

				ToastUtils.show(getApplicationContext(), "增加了一个停车记录");
			}
		}, 0);
	}
}
