/*
 * Base for a scanner that requests platform scans under a throttle and serves a cached, filtered
 * list of CellRecord results. Subclasses supply onStart, onStop, triggerScan and scanHotspots, set
 * current, and call onScanResultReceived when a scan completes. requestScan uses that time to
 * avoid repeat requests, and getScanResults uses it to judge whether a rebuild is worth doing. All
 * timestamps are SystemClock.elapsedRealtime milliseconds.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class HotspotScanner {

	protected CellRecord current;

	protected Context context;

	private List cachedResults;

	private boolean started = false;

	/**
	 * lastResultTime marks the last rebuild of cachedResults, lastReceivedTime the last completed
	 * scan reported by the subclass, and lastRequestTime the last triggerScan call; all start at
	 * 0.
	 */
	private long lastResultTime = 0;
	private long lastReceivedTime = 0;
	private long lastRequestTime = 0;

	/**
	 * Copies up to 50 valid records into list, in CellRecord's compareTo order; an empty map
	 * leaves list unchanged.
	 */
	private static void filterTopResults(Map map, List list) {
		if (map.size() == 0)
			return;

		List hotspots = new ArrayList();
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			CellRecord r = (CellRecord) entry.getValue();
			if (r.isValid()) {
				hotspots.add(r);
			}
		}
		Collections.sort(hotspots);

		if (Logger.isDebugEnabled()) {
			Logger.debug("allCount:" + map.size() + ", validCount:"
					+ hotspots.size());
		}

		int sz = hotspots.size();
		int count = 50;
		if (sz < count)
			count = sz;

		for (int i = 0; i < count; i++) {
			list.add((CellRecord) hotspots.get(i));
		}
	}

	/**
	 * started becomes true even if onStart throws.
	 */
	public final void start() {
		if (!started) {
			if (Logger.isDebugEnabled()) {
				Logger.debug(this + ", start");
			}
			try {
				onStart();
			} catch (Exception e) {
				e.printStackTrace();
			}

			started = true;
		}
	}

	public final void stop() {
		try {
		if (started) {
			started = false;
			if (Logger.isDebugEnabled()) {
				Logger.debug(this + ", stop");
			}
			onStop();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Past cacheTime, if no scan result has arrived since the last rebuild and the cache is under
	 * validTime old and non-empty, the old list is still returned; otherwise scanHotspots rebuilds
	 * it. Example with cacheTime 10000, validTime 60000 and a rebuild at 100000: a call at 115000
	 * with no new result returns the old list, and a call at 170000 rebuilds. If rebuilding
	 * throws, the previous list is returned.
	 */
	public final synchronized List getScanResults(long cacheTime,
			long validTime) {
		long now_suptime = SystemClock.elapsedRealtime();
		boolean needForceRefresh = (now_suptime - lastResultTime >= cacheTime
				|| cachedResults == null || cachedResults.size() <= 0);
		if (!needForceRefresh) {
			// cache is valid
			return cachedResults;
		}

		boolean needTouch = false;
		if (lastReceivedTime < lastResultTime) {
			// not received scan result
			needTouch = now_suptime - lastResultTime < validTime;
			if (!needTouch) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(this + ", forceRefresh timeout");
				}
			} else {
				boolean hasResult = cachedResults != null
						&& cachedResults.size() > 0;
				if (hasResult){
					if (Logger.isDebugEnabled()) {
						Logger.debug(this + ", not received scan result");
					}
					return cachedResults;
				}
				
			}
		} 
		{
			try {
				if (Logger.isDebugEnabled()) {
					Logger.debug(this + ", force updateScanResult");
				}

				Map map = new HashMap();
				scanHotspots(now_suptime, map);
				if (Logger.isDebugEnabled()) {
					Logger.debug(this + ", get hotspot map:" + map.size());
				}
				List list = new ArrayList();
				filterTopResults(map, list);

				cachedResults = list;
				lastResultTime = now_suptime;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return cachedResults;
		}
	}

	/**
	 * A scan is triggered only when both the last request and the last received result are more
	 * than validTime ago, so a recent result also suppresses a new request.
	 */
	public final void requestScan(long validTime) {
		try {
			long now_sup_time = SystemClock.elapsedRealtime();
			boolean needScan = ((now_sup_time - lastRequestTime) > validTime)
					&& (now_sup_time - lastReceivedTime) > validTime;

			if (needScan) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(this + ", startScan");
				}
				lastRequestTime = now_sup_time;
				triggerScan();
			}
			if (Logger.isDebugEnabled()) {
				Logger.debug(this + ", scan limit:" + validTime);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * time is compared with elapsedRealtime, so it must come from that clock; type only chooses
	 * the log label.
	 */
	protected final void onScanResultReceived(long time, int type) {
		lastReceivedTime = time;
		if (Logger.isDebugEnabled()) {
			String typestr = "";
			switch (type) {
			case 0:
				typestr = "*wifi ap*";
				break;
			case 1:
				typestr = "*cell loc*";
				break;
			case 2:
				typestr = "*cell ap*";
				break;
			default:
				typestr = "*other*";
				break;
			}
			Logger.debug("onScanResultReceived Type= " + typestr + " value= "
					+ type);
		}
	}

	public final CellRecord getCurrent() {
		return current;
	}

	protected abstract void onStart();

	protected abstract void onStop();

	protected abstract boolean triggerScan();

	protected abstract boolean scanHotspots(long now_suptime, Map map);

}
