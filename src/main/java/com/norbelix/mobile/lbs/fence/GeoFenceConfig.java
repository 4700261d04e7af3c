/*
 * Keeps a list of geofences (circles, polygons, circles centred on a searched POI, and
 * multi-polygon districts) and turns location fixes into enter, leave and stay broadcasts. Public
 * add and control calls pack their arguments into Bundles and post numbered commands to
 * CommandHandler, which runs on a private HandlerThread. Results and broadcasts go back through
 * ResultHandler, whose looper also receives location fixes. Each fix goes to setLocation, which
 * posts a fence check (4) and an interval adjustment (10). The interval adjustment switches
 * between continuous and delayed single fixes by distance to the nearest fence. The fences list is
 * shared by the handler thread, the district download thread and caller threads; the code guards
 * it by synchronizing on the list itself.
 */
package com.norbelix.mobile.lbs.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

final class GeoFenceConfig implements GeoFenceManagerBase {
	private Object pendingIntentLock = new Object();
	private Object commandHandlerLock = new Object();
	private Object resultHandlerLock = new Object();
	/**
	 * Set by pauseGeoFence; while true, requestSingleLocation and startContinuousLocation do
	 * nothing.
	 */
	private boolean paused = false;
	/**
	 * Iterations and duplicate-check-then-add sequences run inside synchronized (fences), because
	 * district fences are added from a RequestThread rather than the handler thread.
	 */
	private ArrayList<Geo_Fence> fences = new ArrayList<Geo_Fence>();
	/**
	 * Written on the result looper by setLocation and read on the command thread, hence volatile;
	 * it only moves when setLocation counts the fix as a change.
	 */
	private volatile QHLocation lastLocation = null;
	private QHLocationClientOption locationOption = null;
	private QHLocationManager locationManager = null;
	private GeoFenceListener listener = null;
	private volatile boolean initialized = false;
	private FenceHandlerThread handlerThread = null;
	private CommandHandler commandHandler = null;
	private ResultHandler resultHandler = null;
	private PendingIntent pendingIntent = null;
	private String action = null;
	private Context context;
	private Search search = null;
	/**
	 * Bit mask tested in updateFenceStatus: 1 reports entering, 2 reports leaving, 4 reports
	 * staying; the default 1 reports entries only.
	 */
	private volatile int activateAction = 1;
	/**
	 * Filled by command 13 just before handlePoiResult reads it, both on the command thread.
	 */
	SearchResult poiResult;
	/**
	 * Pending POI and district requests, matched by keyword when a search result arrives; a
	 * matched entry is removed so each result serves one request.
	 */
	private ArrayList<Bundle> poiRequests = new ArrayList<Bundle>();
	private ArrayList<Bundle> districtRequests = new ArrayList<Bundle>();

	/**
	 * Runs every command on the fence handler thread, so fence creation, checks and location
	 * switching are serialized with each other.
	 */
	final class CommandHandler extends Handler {
		private GeoFenceConfig owner = null;

		public CommandHandler(Looper looper) {
			super(looper);
			this.owner = GeoFenceConfig.this;
		}

		@Override
		public final void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// errorcode values sent with result 1000: 0 added, 1 coordinate out of range, 3
				// customid already used, 4 same shape as an existing fence (IsEqual).
				case 0:// 创建圆
					Bundle commandBundle = msg.getData();
					String customID = null;
					try {
						int errorCode = 0;
						ArrayList<CircleGeoFence> rtnFences = new ArrayList<CircleGeoFence>();
						LatLng center = (LatLng) commandBundle
								.getParcelable("center");
						if (center.latitude < -90 || center.latitude > 90) {
							errorCode = 1;
						} else if (center.longitude > 180) {
							errorCode = 1;
						} else if (center.longitude < -180) {
							errorCode = 1;
						} else {
							float radius = commandBundle.getFloat("radius");
							customID = commandBundle.getString("customid");
							int type = commandBundle.getInt("type");
							CircleGeoFence toAddCircleFence = new CircleGeoFence(
									center, radius, customID, type);
							boolean isInfenceItvl = false;

							// The duplicate scan and the add happen under one lock, so a district
							// fence added concurrently cannot slip in between them.
							synchronized (fences) {
							for (Geo_Fence circleFence : fences) {
								if (customID.equals(circleFence.GetCustomID())) {
									isInfenceItvl = true;
									errorCode = 3;
									break;
								}
								if (toAddCircleFence.IsEqual(circleFence)) {
									isInfenceItvl = true;
									errorCode = 4;
									break;
								}
							}

							if (!isInfenceItvl) {
								rtnFences.add(toAddCircleFence);
								fences.add(toAddCircleFence);
							}
							}
						}

						Bundle addfence_bundle = new Bundle();
						addfence_bundle.putInt("errorcode", errorCode);
						addfence_bundle.putParcelableArrayList("fencelist",
								rtnFences);
						addfence_bundle.putString("customid", customID);

						// Result 1000 is handled by notifyCreateFinished on the result looper,
						// which calls the listener.
						owner.sendResult(1000, addfence_bundle);

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:// 设置圆中心点
					// A POI fence arrives here with its center already resolved by handlePoiResult
					// and is re-posted as command 0, so it gets the same validation and duplicate
					// checks; its type stays 2.
					owner.sendCommandDelayed(0, msg.getData(), 0);
					break;
				case 2:// 创建多边形
					Bundle polygoncommandbundle = msg.getData();
					try {
						// -1 means no error found yet and only becomes 0 after a successful add;
						// later checks overwrite earlier codes, so two points with one out of
						// range reports 2, not 1.
						int errorCode = -1;
						ArrayList<LatLng> latlonlist = polygoncommandbundle
								.getParcelableArrayList("latlonlist");
						customID = polygoncommandbundle.getString("customid");
						int type = polygoncommandbundle.getInt("type");

						ArrayList<PolygonGeoFence> toAddPolygonFences = new ArrayList<PolygonGeoFence>();

						for (LatLng latlon : latlonlist) {
							if (latlon.latitude < -90 || latlon.latitude > 90) {
								errorCode = 1;
								break;
							} else if (latlon.longitude < -180
									|| latlon.longitude > 180) {
								errorCode = 1;
								break;
							}
						}

						if (latlonlist.size() < 3) {
							errorCode = 2;
						}

						// Drops repeated and collinear points; a list of distinct points that
						// simplifies below three vertices reports 6.
						ArrayList<LatLng> insetpoints = simplifyPolygon(latlonlist);

						if (insetpoints.size() < 3) {
							errorCode = 6;
						}
						for (int i = 0; i < insetpoints.size(); i++) {
							String log = customID + ": insetpoints:(";
							FenceLogger.log(log + insetpoints.get(i).latitude
									+ "," + insetpoints.get(i).longitude);
						}

						if (-1 == errorCode) {
							PolygonGeoFence toAddFence = new PolygonGeoFence(
									insetpoints, customID, type);
							boolean isInfenceItvl = false;
							synchronized (fences) {
							for (Geo_Fence polygonFence : fences) {
								if (customID.equals(polygonFence.GetCustomID())) {
									errorCode = 3;
									isInfenceItvl = true;
									break;
								}
								if (toAddFence.IsEqual(polygonFence)) {
									errorCode = 4;
									isInfenceItvl = true;
									break;
								}
							}
							if (!isInfenceItvl) {
								toAddPolygonFences.add(toAddFence);
								fences.add(toAddFence);
								errorCode = 0;
							}
							}
						}

						Bundle addfence_bundle = new Bundle();
						addfence_bundle.putInt("errorcode", errorCode);
						addfence_bundle.putParcelableArrayList("fencelist",
								toAddPolygonFences);
						addfence_bundle.putString("customid", customID);

						owner.sendResult(1000, addfence_bundle);

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:// 创建行政区
					Bundle districtBundle = msg.getData();
					try {
						// The value read from customid travels as the RequestThread's customid,
						// while the adcode ends up in the callback's keyword slot.
						String keyword = districtBundle.getString("customid");
						String adcode = districtBundle.getString("adcode");
						try {
							String requestUrl = "https://map.example/figure/?adcode=%s&source=app_sdk";
							String requestFormatUrl = QHAppFactory.onServer(String.format(
									requestUrl, adcode));
							RequestThread request = owner.new RequestThread(
									requestFormatUrl, owner.callBack);
							request.setRequest(adcode, keyword, 3);
							// The download and callBack both run on this new thread, not on the
							// handler thread.
							request.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					break;
				case 4:// 检查围栏状态
					// Posted by setLocation, checkFencesIfReady and nothing else.
					owner.checkFences();
					break;
				case 5:// poi查询
					Bundle pBundle = msg.getData();
					try {
						String keyword = pBundle.getString("keyword");
						String cityname = pBundle.getString("cityname");
						// Commands 5 and 6 run the same search; which request the result serves is
						// decided later in handlePoiResult by keyword.
						search.setCityName(cityname);
						search.search(keyword);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 6:
					Bundle dBundle = msg.getData();
					try {
						String keyword = dBundle.getString("keyword");
						String cityname = dBundle.getString("cityname");
						search.setCityName(cityname);
						search.search(keyword);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 7:
					owner.requestSingleLocation();
					break;
				case 8:
					owner.startContinuousLocation(msg.getData());
					break;
				case 9:
					owner.stopLocation();
					break;
				case 10:
					owner.adjustLocationInterval();
					break;
				case 11:
					Bundle actionBundle = msg.getData();
					try {
						// An empty bundle keeps the current mask but still triggers a recheck.
						if (actionBundle != null && !actionBundle.isEmpty()) {
							owner.activateAction = actionBundle
									.getInt("activatesAction");
						}
						owner.checkFencesIfReady();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 12:
					Bundle actionbundle = msg.getData();
					try {
						if (actionbundle != null && !actionbundle.isEmpty()) {
							String tmpString = actionbundle
									.getString("customid");
							boolean isable = actionbundle.getBoolean("isabled");
							// Enabled fences hold 1 and disabled ones -1; only fences with 1 are
							// checked in checkFences.
							int abledvalue = isable ? 1 : -1;
							int fenceAbledColuts = 0;
							synchronized (owner.fences) {
							for (Geo_Fence tmpfence : owner.fences) {
								if (tmpString.equals(tmpfence.GetCustomID())) {
									tmpfence.SetAbled(abledvalue);
								}
								if (tmpfence.GetAbled() == -1) {
									tmpfence.resetLocStatus();
									fenceAbledColuts++;
								}
							}
							// When every fence is disabled, location is stopped with command 9.
							if (fenceAbledColuts == owner.fences.size()) {
								owner.sendCommandDelayed(9, null, 0);
							}
							// Restarts continuous location when exactly one fence is enabled after
							// enabling; e.g. three fences with two disabled gives 2 == 3 - 1,
							// posting 8 with no bundle, so the 2000 ms default applies.
							if (fenceAbledColuts == owner.fences.size() - 1
									&& isable) {
								owner.sendCommandDelayed(8, null, 0);
							}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 13:
					// onSearchPoi sends the SearchResult as msg.obj, not in the data Bundle.
					owner.poiResult = (SearchResult) msg.obj;
					owner.handlePoiResult();
					break;
				default:
					break;
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the looper chosen in initLocationAndSearch; location updates are registered on the
	 * same looper.
	 */
	final class ResultHandler extends Handler {
		private GeoFenceConfig owner = null;

		/**
		 * Binds to the calling thread's looper, so results come back on the thread that first
		 * triggered initialization.
		 */
		public ResultHandler() {
			this.owner = GeoFenceConfig.this;
		}

		public ResultHandler(Looper looper) {
			super(looper);
			this.owner = GeoFenceConfig.this;
		}

		@Override
		public final void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1000:// 围栏创建完成
					owner.notifyCreateFinished(msg.getData());
					break;
				case 1001:// 发送启动pendingIntent
					owner.sendPendingIntent(msg.getData());
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 90 when the longitudes match by Geo_Fence.deng, otherwise latitude difference over
	 * longitude difference; e.g. (0,0) to (1,2) gives -1 / -2 = 0.5.
	 */
	private static double calcSlope(LatLng p1, LatLng p2) {
		if (Geo_Fence.deng(p1.longitude, p2.longitude)) {
			return 90;
		}

		return ((p1.latitude - p2.latitude) / (p1.longitude - p2.longitude));
	}

	final class FenceHandlerThread extends HandlerThread {

		public FenceHandlerThread(String name) {
			super(name);
		}

		/**
		 * An exception escaping the looper is printed and the thread ends, instead of reaching the
		 * thread's uncaught handler.
		 */
		@Override
		public final void run() {
			try {
				super.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the application context because the handlers, threads and PendingIntent outlive any
	 * caller; a null context skips initialization here.
	 */
	public GeoFenceConfig(Context context) {
		if (context != null) {
			try {
				this.context = context.getApplicationContext();
				initLocationAndSearch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void setGeoFenceListener(GeoFenceListener listener) {
		try {
			this.listener = listener;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void addCircleGeoFence(LatLng centerLatLng, float radiusfloat,
			String customidString) {
		try {
			initLocationAndSearch();
			Bundle cbundle = new Bundle();
			cbundle.putParcelable("center", centerLatLng);
			cbundle.putFloat("radius", radiusfloat);
			cbundle.putString("customid", customidString);
			cbundle.putInt("type", 0);

			sendCommandDelayed(0, cbundle, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final List<Geo_Fence> getAllGeoFence() {
		// ArrayList.clone is shallow, so callers share the fence objects but not the list.
		return (ArrayList<Geo_Fence>) fences.clone();
	}

	@Override
	public final void addPolygonGeoFence(List<LatLng> latlonlist,
			String customid) {
		try {
			initLocationAndSearch();
			Bundle pbundle = new Bundle();
			// Bundle stores parcelable lists only as ArrayList, so any List is copied.
			pbundle.putParcelableArrayList("latlonlist", new ArrayList<LatLng>(
					latlonlist));
			pbundle.putString("customid", customid);
			pbundle.putInt("type", 1);

			sendCommandDelayed(2, pbundle, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void addPOIGeoFence(String keyword, String cityname,
			String customid, float radius) {
		try {
			initLocationAndSearch();
			Bundle pbundle = new Bundle();
			pbundle.putString("keyword", keyword);
			pbundle.putString("cityname", cityname);
			pbundle.putFloat("radius", radius);
			pbundle.putString("customid", customid);
			pbundle.putInt("type", 2);
			// Kept so handlePoiResult can find the radius and customid once the search answers
			// with this keyword.
			poiRequests.add(pbundle);
			sendCommandDelayed(5, pbundle, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void addDistrictGeoFence(String keyword, String cityname,
			String customid) {
		try {
			initLocationAndSearch();
			Bundle dbundle = new Bundle();
			dbundle.putString("keyword", keyword);
			dbundle.putString("customid", customid);
			dbundle.putInt("type", 3);
			dbundle.putString("cityname", cityname);
			districtRequests.add(dbundle);
			sendCommandDelayed(6, dbundle, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commands are dropped without error while commandHandler is null, i.e. before
	 * initLocationAndSearch has run.
	 */
	final void sendCommandDelayed(int command, Bundle bundle, long delayMills) {
		try {
			synchronized (commandHandlerLock) {
				if (commandHandler != null) {
					Message commandMessage = commandHandler
							.obtainMessage(command);
					commandMessage.setData(bundle);
					commandHandler.sendMessageDelayed(commandMessage,
							delayMills);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same rule as sendCommandDelayed: results are dropped while resultHandler is null.
	 */
	final void sendResult(int event, Bundle bundle) {
		try {
			synchronized (resultHandlerLock) {
				if (resultHandler != null) {
					Message eventMessage = resultHandler.obtainMessage(event);
					eventMessage.setData(bundle);
					resultHandler.sendMessage(eventMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void removeCommand(int what) {
		try {
			synchronized (commandHandlerLock) {
				if (commandHandler != null) {
					commandHandler.removeMessages(what);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs once, guarded by the volatile flag set at the end; each step has its own try, so one
	 * failing step does not stop the rest.
	 */
	private void initLocationAndSearch() {
		if (!initialized) {
			try {
				// A thread without a looper gets the main looper; otherwise results use the
				// caller's looper.
				if (Looper.myLooper() == null) {
					resultHandler = new ResultHandler(this.context
							.getMainLooper());
				} else {
					resultHandler = new ResultHandler();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				handlerThread = new FenceHandlerThread("Fence_HandlerThread");
				handlerThread.setPriority(5);
				// The thread must be started before getLooper, which waits until the looper
				// exists.
				handlerThread.start();
				commandHandler = new CommandHandler(
						handlerThread.getLooper());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				QHLocationManager.init(context);
				locationManager = QHLocationManager.makeInstance(context);
				locationOption = new QHLocationClientOption();
				// Registers with the same -1 interval and address option that
				// requestSingleLocation uses.
				locationOption.setInterval(-1);
				locationOption.setNeedAddress(true);
				locationManager.requestLocationUpdates(locationOption,
						locationListener, resultHandler.getLooper());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				this.search = new Search(context, searchListener);
				// Seeds the search city and position only if a fix arrived before initialization.
				if (lastLocation != null) {
					search.setCityName(lastLocation.getAddress().getCity());
					search.setLocation(lastLocation.getLatitude(),
							lastLocation.getLongitude());
				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}
			this.initialized = true;
		}
	}

	/**
	 * Fixes go straight to setLocation; errors are only logged.
	 */
	private IQHLocationListener locationListener = new IQHLocationListener() {
		@Override
		public final void onStatusChanged(String provider, int status,
				Bundle extras) {
		}

		@Override
		public final void onReceiveLocation(QHLocation location) {
			setLocation(location);
		}

		@Override
		public final void onLocationError(int errorCode) {
			FenceLogger.log("------------------------------------");
			FenceLogger.log("定位失败，错误码:" + errorCode);
		}
	};

	/**
	 * Parses the figure text after the first '|': polygons split by '$', points by ';', each point
	 * as "lat,lng". For example "h|30.1,120.2;30.2,120.3$31,121;31.1,121.1" gives two polygons of
	 * two points each.
	 */
	private CallBack callBack = new CallBack() {
		@Override
		public void call(byte[] result, int code, String keyword,
				String customid, int type) {
			try {
				ArrayList<DistrictGeoFence> reFences = new ArrayList<DistrictGeoFence>();
				// Stays 5 when the HTTP code is not 200, so the listener receives an empty list.
				int errorCode = 5;
				if (code == 200) {
					String jsonString = new String(result, "UTF-8");
					JSONObject jsonObject = new JSONObject(jsonString);
					jsonObject = jsonObject.getJSONObject("content");
					String datastring = (jsonObject.getString("figure"));
					datastring = datastring.split("\\|")[1];
					String[] polygonStringList = datastring.split("\\$");
					ArrayList<ArrayList<LatLng>> polygonPointsList = new ArrayList<ArrayList<LatLng>>();
					for (int i = 0; i < polygonStringList.length; i++) {
						ArrayList<LatLng> points = new ArrayList<LatLng>();
						String[] pointsList = polygonStringList[i].split(";");
						for (int j = 0; j < pointsList.length; j++) {
							String pointString = pointsList[j];
							String[] pointa = pointString.split(",");
							LatLng point = new LatLng(Double.parseDouble(pointa[0]),
									Double.parseDouble(pointa[1]));
							points.add(point);
						}
						polygonPointsList.add(points);
					}

					DistrictGeoFence toAddDitrictFence = new DistrictGeoFence(
							keyword, polygonPointsList, customid, type);
					boolean isInFenceItvl = false;
					synchronized (fences) {
					for (Geo_Fence districtFence : fences) {
						if (customid.equals(districtFence.GetCustomID())) {
							errorCode = 3;
							isInFenceItvl = true;
							break;
						}
						if (toAddDitrictFence.IsEqual(districtFence)) {
							errorCode = 4;
							isInFenceItvl = true;
							break;
						}
					}
					if (!isInFenceItvl) {
						errorCode = 0;
						reFences.add(toAddDitrictFence);
						fences.add(toAddDitrictFence);
					}
					}

				}

				Bundle resultBundle = new Bundle();
				resultBundle.putInt("errorcode", errorCode);
				resultBundle.putParcelableArrayList("fencelist", reFences);
				resultBundle.putString("customid", customid);
				sendResult(1000, resultBundle);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * A fence check is triggered only when the new fix is more than 20 away per
	 * Geo_Fence.getlength, or more than 60000 ms newer than the stored one. An interval update is
	 * triggered on every fix.
	 */
	@Override
	public final void setLocation(QHLocation location) {
		try {
			FenceLogger.log("------------------------------------");
			FenceLogger.log(location.getTime() + "    完成一次定位");
			if (lastLocation != null) {
				if ((Geo_Fence.getlength(
						new LatLng(location.getLatitude(),
								location.getLongitude()), new LatLng(
								lastLocation.getLatitude(),
								lastLocation.getLongitude())) > 20)
						|| (location.getTime() - lastLocation.getTime() > 60000)) {
					// 如果位置发生变化

					FenceLogger.log("位置发生变化，当前位置"
							+ location.getLatitude() + ","
							+ location.getLongitude());
					sendCommandDelayed(4, null, 0);
					sendCommandDelayed(10, null, 0);
					// The anchor only moves on a change, so slow drift still triggers: three fixes
					// 15 apart give 15 from the anchor (no check), then 30 (check).
					lastLocation = location;
				} else {
					// 如果位置没变化
					double sdd = Geo_Fence
							.getlength(
									new LatLng(location.getLatitude(), location
											.getLongitude()),
									new LatLng(lastLocation.getLatitude(),
											lastLocation.getLongitude()));
					FenceLogger.log("位置没有改变，length:" + sdd);
					sendCommandDelayed(10, null, 0);
				}
			} else {
				// The first fix is always treated as a change.
				lastLocation = location;
				FenceLogger.log("位置发生变化，当前位置" + location.getLatitude() + ","
						+ location.getLongitude());
				sendCommandDelayed(4, null, 0);
				sendCommandDelayed(10, null, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First removes consecutive duplicate points, then walks the ring cyclically dropping middle
	 * points whose incoming and outgoing slopes match by Geo_Fence.deng.
	 */
	private ArrayList<LatLng> simplifyPolygon(ArrayList<LatLng> list) {
		LatLng lastPoint = list.get(0);
		ArrayList<LatLng> dereplicate_pointslist = new ArrayList<LatLng>();
		dereplicate_pointslist.add(lastPoint);
		for (int index = 1; index < list.size(); index++) { // 滤去重复的点
			LatLng nextPoint = list.get(index);
			if (!(Geo_Fence.deng(lastPoint.latitude, nextPoint.latitude) && Geo_Fence
					.deng(lastPoint.longitude, nextPoint.longitude))) {
				dereplicate_pointslist.add(nextPoint);
				lastPoint = nextPoint;
			}
		}
		if (dereplicate_pointslist.size() >= 3) { // 滤去在同一直线上的点
			ArrayList<LatLng> insetpoints = new ArrayList<LatLng>();
			LatLng firstPoint = dereplicate_pointslist.get(0);
			lastPoint = dereplicate_pointslist.get(1);
			int index = 2;
			// The anchor firstPoint only advances to kept points. For (lat,lng) A(0,0) B(0,1)
			// C(0,2) D(1,2): B is dropped (slopes 0 and 0), C kept (0 vs 90), D kept (90 vs 0.5),
			// A kept (0.5 vs 0), giving [C, D, A].
			while (true) {
				LatLng nextPoint = dereplicate_pointslist.get(index);
				if (!(Geo_Fence.deng(calcSlope(firstPoint, lastPoint),
						calcSlope(lastPoint, nextPoint) ))) {
					insetpoints.add(lastPoint);
					firstPoint = lastPoint;
				}
				index += 1;
				index %= dereplicate_pointslist.size();
				// Each point is tested once as the middle point; the walk stops when index wraps
				// back to 2.
				if (index == 2) {
					return insetpoints;
				}
				lastPoint = nextPoint;
			}

		}

		// Fewer than three distinct points are returned as they are, and the caller then reports
		// 6.
		return dereplicate_pointslist;
	}

	final void notifyCreateFinished(Bundle resultbundle) {
		try {
			if (listener != null && resultbundle != null
					&& !resultbundle.isEmpty()) {
				ArrayList<Geo_Fence> fencelist = (ArrayList) resultbundle
						.getParcelableArrayList("fencelist");

				if (fencelist == null) {
					fencelist = new ArrayList<Geo_Fence>();
				}
				String customid = resultbundle.getString("customid");
				if (customid == null) {
					// Failure results from the search path carry a null customid, which the
					// listener receives as a single space.
					customid = " ";
				}
				int errorcode = resultbundle.getInt("errorcode");

				listener.onGeoFenceCreateFinished(
						(ArrayList<Geo_Fence>) fencelist.clone(), errorcode,
						customid);
				if (errorcode == 0) {// 创建围栏成功
					// After the first successful fence, updates are re-registered with a fresh
					// option that calls no setInterval.
					if (fences.size() == 1) {
						initLocationAndSearch();
						try {
							locationManager.removeUpdates(locationListener);
							QHLocationManager.init(context);
							locationManager = QHLocationManager
									.makeInstance(context);
							locationOption = new QHLocationClientOption();
							locationOption.setNeedAddress(true);
							locationManager.requestLocationUpdates(
									locationOption, locationListener,
									resultHandler.getLooper());
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					FenceLogger.log(customid + "围栏建立成功");
					checkFencesIfReady();

				} else {
					FenceLogger.log(customid + "围栏建立失败,错误码为：" + errorcode);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only posts a check once the command handler exists and a fix is known.
	 */
	private void checkFencesIfReady() {
		if (commandHandler != null && lastLocation != null) {
			sendCommandDelayed(4, null, 0);
		}
	}

	/**
	 * Returns true only on a status change whose bit is set in activateAction. Status 1 is inside,
	 * 2 outside, 4 stayed over ten minutes, with enter time -1 while outside. Changes are stored
	 * even when not reported: with mask 3 a fence still moves to 4 but sends nothing.
	 */
	private boolean updateFenceStatus(QHLocation location,
			Geo_Fence fence) {
		try {
			if (fence.WithinFence(location) == 0) {
				// WithinFence returning 0 counts as inside; an enter time of -1 marks the first
				// fix seen inside.
				if (fence.GetEnterTime() == -1) {
					if (fence.GetStatus() != 1) {
						fence.SetStatus(1);
						fence.SetEnterTime(SystemClock
								.elapsedRealtime());
						// 进入围栏
						if ((activateAction & 1) == 1) {
							return true;
						}
					}
				} else {
					// 未处于停留状态时，判断停留时间是否大于10分钟，大于则触发"停留"
					if (fence.GetStatus() != 4) {
						if (SystemClock.elapsedRealtime()
								- fence.GetEnterTime() > 10 * 60 * 1000) { // 停留超过10分钟
							fence.SetStatus(4);
							if ((activateAction & 4) == 4) {
								return true;
							}
						}
					}
				}

			} else {
				if (fence.GetStatus() != 2) {
					fence.SetEnterTime(-1);
					fence.SetStatus(2);
					// 离开围栏
					if ((activateAction & 2) == 2) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	final void checkFences() {
		try {
			if (fences == null || fences.isEmpty())
				return;
			if (lastLocation == null)
				return;
			// Until createPendingIntent has been called, no status is updated, so nothing is
			// broadcast or recorded.
			if (pendingIntent == null)
				return;
			synchronized (fences) {
			for (int index = 0; index < fences.size(); index++) {
				if (fences.get(index).GetAbled() == 1
						&& updateFenceStatus(lastLocation, fences.get(index))) {
					Bundle bundle = new Bundle();
					// Casts to the concrete class so the Bundle holds that parcelable; POI fences
					// (type 2) are circles.
					switch (fences.get(index).GetFenceType()) {
					case 0:
						bundle.putParcelable("fence",
								(CircleGeoFence) fences.get(index));
						break;
					case 1:
						bundle.putParcelable("fence",
								(PolygonGeoFence) fences.get(index));
						break;
					case 3:
						bundle.putParcelable("fence",
								(DistrictGeoFence) fences.get(index));
						break;
					case 2:
						bundle.putParcelable("fence",
								(CircleGeoFence) fences.get(index));

					default:
						break;
					}
					bundle.putInt("type", fences.get(index).GetFenceType());
					FenceLogger.log(fences.get(index).GetCustomID()
							+ "   围栏状态改变");
					// Result 1001 reaches sendPendingIntent on the result looper.
					sendResult(1001, bundle);
				}

			}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final PendingIntent createPendingIntent(String actionName) {
		synchronized (pendingIntentLock) {
			try {
				Intent intent = new Intent(actionName);
				action = new String(actionName);
				// Request code 0 with FLAG_UPDATE_CURRENT means repeated calls for the same action
				// return the same PendingIntent with updated extras.
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Fences that already exist are checked at once if a fix is known.
				checkFencesIfReady();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return pendingIntent;
	}

	final void sendPendingIntent(Bundle bundle) {
		try {
			synchronized (pendingIntentLock) {
				// Each broadcast carries the fence's status and customid as extras in the fill-in
				// intent.
				Geo_Fence fence = (Geo_Fence) bundle.getParcelable("fence");
				if (context != null && pendingIntent != null) {
					Intent action_intent = new Intent();
					Bundle b = new Bundle();
					b.putInt("status", fence.GetStatus());
					b.putString("customid", fence.GetCustomID());
					action_intent.putExtras(b);
					if (action != null) {
						action_intent.setAction(action);
					}
					pendingIntent.send(context, 0, action_intent);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void removeAllGeoFence() {
		synchronized (fences) {
			fences.clear();
		}
		// Command 9 stops location updates now that no fences remain.
		sendCommandDelayed(9, null, 0);
	}

	@Override
	public final boolean removeGeoFence(Geo_Fence fence) {
		synchronized (fences) {
		if (fences != null && !fences.isEmpty()) {
			boolean removed = false;
			for (int index = 0; index < fences.size(); index++) {
				// Only the first fence that IsEqual to the argument is removed.
				if (fences.get(index).IsEqual(fence)) {
					fences.remove(index);
					removed = true;
					break;
				}
			}
			if (fences.size() <= 0) {
				// Stops location when the removal empties the list.
				sendCommandDelayed(9, null, 0);
			}
			return removed;
		}
		return false;
		}
	}

	final void handlePoiResult() {
		try {
			// Uses only the first POI; its y is taken as latitude and x as longitude.
			SearchResult.PoiInfo poiinfo = (SearchResult.PoiInfo) poiResult.getList().get(0);
			LatLng center = new LatLng(poiinfo.y, poiinfo.x);
			String keyword = poiResult.getKeyword();
			// POI requests are matched before district requests, and only the first request with
			// this keyword is served.
			for (Bundle bundle : poiRequests) {
				if (bundle.getString("keyword").equals(keyword)) {
					Bundle cbundle = new Bundle();
					cbundle.putString("customid", bundle.getString("customid"));
					cbundle.putParcelable("center", center);
					cbundle.putString("keyword", keyword);
					cbundle.putFloat("radius", bundle.getFloat("radius"));
					cbundle.putInt("type", bundle.getInt("type"));
					sendCommandDelayed(1, cbundle, 0);
					// Removing inside the for-each is followed at once by return, so the iterator
					// is never advanced after the change.
					poiRequests.remove(bundle);
					return;
				}
			}

			for (Bundle dbundle : districtRequests) {
				if (dbundle.getString("keyword").equals(keyword)) {
					// The district path only proceeds when the POI's area equals the keyword, and
					// then uses its adminCode as the adcode for command 3; otherwise error 5 is
					// reported.
					if (keyword.equals(poiinfo.area)) {
						Bundle dbbundle = new Bundle();
						dbbundle.putString("customid", dbundle.getString("customid"));
						dbbundle.putString("keyword", keyword);
						dbbundle.putString("adcode", String.valueOf(poiinfo.adminCode));
						
						sendCommandDelayed(3, dbbundle, 0);
					} else {
						Bundle dbbundle = new Bundle();
						int errorcode = 5;
						dbbundle.putInt("errorcode", errorcode);
						dbbundle.putParcelableArrayList("fencelist", null);
						dbbundle.putString("customid", null);
						sendResult(1000, dbbundle);
					}
					districtRequests.remove(dbundle);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setRequest must be called before start, because run passes adcode, customid and type to the
	 * callback.
	 */
	final class RequestThread extends Thread {
		private String url = null;
		private CallBack callBack = null;
		private String adcode = null;
		private String customid = null;
		private int type;

		public RequestThread(String url, CallBack callBack) {
			this.url = url;
			this.callBack = callBack;
		}

		public final void setRequest(String adcode, String customid,
				int type) {
			this.adcode = new String(adcode);
			this.customid = new String(customid);
			this.type = type;
		}

		@Override
		public final void run() {
			// readEntireBinary writes the response code into slot 0, which callBack tests against
			// 200.
			int[] responseCodeArray = new int[1];
			byte[] result = QHAppFactory.readEntireBinary(responseCodeArray,
					url, false);
			this.callBack.call(result, responseCodeArray[0], adcode, customid,
					type);
			super.run();
		}
	}

	public interface CallBack {
		public void call(byte[] result, int code, String keyword,
				String customid, int type);
	}

	final void stopLocation() {
		try {
			if (locationManager != null) {
				// Pending single and continuous commands are removed so a queued restart cannot
				// undo the stop.
				removeCommand(7);
				removeCommand(8);
				locationManager.removeUpdates(locationListener);
				// A null option forces startContinuousLocation to re-register next time.
				locationOption = null;
				FenceLogger.log("定位停止");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void requestSingleLocation() {
		try {
			if (locationManager != null && !paused) {
				// Cancels queued continuous-start and stop commands so they do not override this
				// single request.
				removeCommand(8);
				removeCommand(9);
				locationManager.removeUpdates(locationListener);
				QHLocationManager.init(context);
				locationManager = QHLocationManager
						.makeInstance(context);
				locationOption = new QHLocationClientOption();
				locationOption.setInterval(-1);
				locationOption.setNeedAddress(true);
				locationManager.requestLocationUpdates(locationOption,
						locationListener, resultHandler.getLooper());
				FenceLogger.log("开始单次定位");
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	final void startContinuousLocation(Bundle actionbundle) {
		try {
			if (locationManager != null && !paused) {
				removeCommand(8);
				removeCommand(9);
				// 2000 ms applies when no bundle is given, as with resumeGeoFence and command 12.
				long interval = 2000;
				if (actionbundle != null && !actionbundle.isEmpty()) {
					interval = actionbundle.getLong("interval");
				}
				// Re-registers only when the interval changes or after stopLocation, so repeated
				// continuous requests at 2000 ms keep the current registration.
				if (locationOption == null || locationOption.getInterval() != interval) {
					locationManager.removeUpdates(locationListener);
					QHLocationManager.init(context);
					locationManager = QHLocationManager
							.makeInstance(context);
					locationOption = new QHLocationClientOption();
					locationOption.setInterval(interval);
					locationOption.setNeedAddress(true);
					locationManager.requestLocationUpdates(locationOption,
							locationListener, resultHandler.getLooper());
				}
				FenceLogger.log("开始连续定位,定位频率为:" + interval);

			}
		} catch (Exception e) {

		}

	}

	final void adjustLocationInterval() {
		try {
			if (lastLocation != null) {
				LatLng latlng = new LatLng(lastLocation.getLatitude(),
						lastLocation.getLongitude());
				if (fences != null && !fences.isEmpty()) {
					// Starts from the largest float, so any fence distance replaces it; disabled
					// fences count too.
					double ministance = 3.4028234663852886E38F;
					synchronized (fences) {
					for (Geo_Fence tmpFence : fences) {
						double tmpDistance = tmpFence.GetMinDistance(lastLocation);
						FenceLogger.log("与" + tmpFence.GetCustomID() + "的距离为:"
								+ tmpDistance);
						ministance = (ministance > tmpDistance) ? tmpDistance
								: ministance;
					}
					}

					// Under 1000 switches to 2000 ms continuous fixes after 500 ms; from 1000 to
					// under 5000 it stops and takes one fix 10 s later.
					if (ministance < 1000) { // 小于1KM,启动连续定位
						removeCommand(7);
						Bundle b = new Bundle();
						b.putLong("interval", 2000);
						sendCommandDelayed(8, b, 500);
					} else if (ministance < 5000) {
						// 如果最小距离小于5KM

						stopLocation();

						sendCommandDelayed(7, null, (long) 10000);

					}

					else { // 更新单次定位时间
						stopLocation();
						// Integer steps: 12000 gives (12000 - 4000) / 100 = 80, so 80000 ms; 5000
						// gives 10, i.e. 10000 ms, matching the middle band at its edge.
						sendCommandDelayed(7, null,
								(long) ((int) (ministance - 4000) / 100 * 1000));

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Search.SearchListener searchListener = new Search.SearchListener() {
		@Override
		public void onSearchSuggestion(SearchResult result) {

		}

		@Override
		public void onSearchResult(SearchResult result) {
			// Status 0 without bus lines counts as a POI result; anything else reports error 5
			// with no customid.
			if (result.getStatus() == 0) {
				if (result.getBuslineList() != null
						&& result.getBuslineList().size() > 0) {
					FenceLogger.log(result.getKeyword()
							+ "   POI查询错误");
					Bundle dbbundle = new Bundle();
					int errorcode = 5;
					dbbundle.putInt("errorcode", errorcode);
					dbbundle.putParcelableArrayList("fencelist", null);
					dbbundle.putString("customid", null);
					sendResult(1000, dbbundle);
				} else {
					onSearchPoi(result);
				}
			} else {
				FenceLogger.log(result.getKeyword()
						+ "   POI查询错误");
				Bundle dbbundle = new Bundle();
				int errorcode = 5;
				dbbundle.putInt("errorcode", errorcode);
				dbbundle.putParcelableArrayList("fencelist", null);
				dbbundle.putString("customid", null);
				sendResult(1000, dbbundle);
			}

		}

		@Override
		public void onSearchPoi(SearchResult result) {

			// Hands the result to the command thread as command 13, so handlePoiResult runs there
			// with the other fence commands.
			synchronized (commandHandlerLock) {
				if (commandHandler != null) {
					commandHandler.sendMessage(commandHandler.obtainMessage(
							13, result));
				}
			}
		}

		@Override
		public void onSearchNearby(SearchResult result) {
		}

		@Override
		public void onSearchMapPoi(SearchResult result) {
		}

		@Override
		public void onSearchMapDti(SearchResult result) {
		}

		@Override
		public void onSearchBus(SearchResult result) {
		}
	};

	@Override
	public final void pauseGeoFence() {
		// Fence statuses are reset and location is stopped; resumeGeoFence restarts continuous
		// fixes at the 2000 ms default.
		paused = true;
		try {
			for (Geo_Fence fenceItem : this.fences) {
				fenceItem.resetLocStatus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendCommandDelayed(9, null, 0);
	}

	@Override
	public final boolean isPause() {
		return this.paused;
	}

	@Override
	public final void resumeGeoFence() {
		paused = false;
		sendCommandDelayed(8, null, 0);
	}

	@Override
	public final void setActivateAction(int activateAction) {
		try {
			initLocationAndSearch();
			// Only masks 1 through 7 are accepted; other values leave the current mask unchanged.
			if (activateAction > 0 && activateAction <= 7) {
				Bundle abundle = new Bundle();
				abundle.putInt("activatesAction", activateAction);
				sendCommandDelayed(11, abundle, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void setGeoFenceAble(String customId, boolean enabled) {
		try {
			// Does not initialize, so before any add or setActivateAction call the command is
			// dropped.
			Bundle actionbundle = new Bundle();
			actionbundle.putString("customid", customId);
			actionbundle.putBoolean("isabled", enabled);
			sendCommandDelayed(12, actionbundle, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
