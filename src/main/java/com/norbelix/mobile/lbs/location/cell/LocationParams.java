/*
 * Holds one snapshot of location inputs and serialises it as a query string. HotspotLocator fills
 * the instance fields per request. deviceModel, macAddress and sdkVersion are static and are
 * shared by every instance once set. isSimilarTo compares two snapshots by the share of cell and
 * Wi-Fi IDs they have in common.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocationParams {
	public CellRecord currentCell;
	public CellRecord connectedWifi;
	public List wifiList;
	public List cellList;
	public long scanTime;
	public Location gpsLocation;
	public int networkType;
	public String imei;
	public String oaid;
	public String vendorId;
	public String userId;
	public String packageName;
	public String clientIp;
	public boolean carrierFlag = false;
	public String language;

	/**
	 * Static: set once by HotspotLocator.fillLocationParams and written into every later query.
	 */
	public static String deviceModel = null;
	public static String macAddress = null;
	public static String sdkVersion = null;

	/**
	 * Example: IDs A,B,C and B,C,D give 6 entries and 4 distinct IDs, so 2 shared and a score of
	 * 0.5. Two empty or null lists score 1, and exactly one empty list scores 0. A duplicate ID
	 * within one list counts as shared.
	 */
	private static float calcSimilarity(List records, List otherRecords) {
		if (records == otherRecords) // reference identity or both are null
			return 1.0f;
		if (isListEmpty(records) && isListEmpty(otherRecords))
			return 1.0f;
		if (isListEmpty(records) || isListEmpty(otherRecords))
			return 0f;

		Set set = new HashSet();
		for (Iterator iterator = records.iterator(); iterator.hasNext(); set
				.add(((CellRecord) iterator.next()).getId()))
			;
		for (Iterator iterator1 = otherRecords.iterator(); iterator1.hasNext(); set
				.add(((CellRecord) iterator1.next()).getId()))
			;
		int common = (records.size() + otherRecords.size()) - set.size();
		return (float) common / set.size();
	}

	private static boolean isListEmpty(List list) {
		return list == null || list.size() == 0;
	}

	/**
	 * True when there are cells but no Wi-Fi access points.
	 */
	public final boolean hasCellsOnly() {
		return isListEmpty(wifiList) && !isListEmpty(cellList);
	}

	public final boolean isEmpty() {
		return isListEmpty(wifiList) && isListEmpty(cellList);
	}

	/**
	 * True when a connected network is known, even if both lists are empty.
	 */
	public final boolean hasLocationData() {
		return !isListEmpty(wifiList) || !isListEmpty(cellList)
				|| connectedWifi != null;
	}

	/**
	 * Cells are compared against cellThreshold first, and the Wi-Fi lists are compared only if that
	 * passes. Both ratios must reach their threshold.
	 */
	public final boolean isSimilarTo(LocationParams other, float cellThreshold,
			float wifiThreshold) {
		float similarity = calcSimilarity(cellList, other.cellList);
		if (Logger.isDebugEnabled()) {
			Logger.debug("cell like:" + similarity);
		}
		if (similarity < cellThreshold)
			return false;
		similarity = calcSimilarity(wifiList, other.wifiList);
		if (Logger.isDebugEnabled()) {
			Logger.debug("wifi like:" + similarity);
		}
		if (similarity < wifiThreshold)
			return false;
		else
			return true;
	}

	/**
	 * Appends key=value pairs to http_cell_params, starting with version and wall-clock time and
	 * skipping null fields. Returns true only if it wrote at least one cell, a valid connected
	 * network while wifiEnabled, or a Wi-Fi list entry. The other keys are written either way.
	 */
	public final boolean appendParams(StringBuilder http_cell_params,
			boolean needGps, boolean needLocalIp, String SEP1,
			boolean wifiEnabled, boolean isBase64, boolean needIndoor) {
		// assemble cell location
		boolean bsGot = false;
		boolean loc_includes_baser = false;
		boolean wifiap = false;
		long now = System.currentTimeMillis();
		long panabled = SystemClock.elapsedRealtime();
		http_cell_params.append("v=4.1.0");
		http_cell_params.append("&t=").append(now);
		if (clientIp != null)
			http_cell_params.append("&ip=").append(clientIp);
		if (imei != null)
			http_cell_params.append("&md5_ie=").append(
					DeviceIdUtils.md5(imei));

		if (vendorId != null)
			http_cell_params.append("&vid=").append(vendorId);
		if (oaid != null && oaid.length() > 0) {
			http_cell_params.append("&oaid=").append(oaid);
		}

		if (userId != null)
			http_cell_params.append("&uid=").append(userId);
		if (packageName != null)
			http_cell_params.append("&pkg=").append(packageName);
		http_cell_params.append("&net=").append(networkType);

		if (cellList != null && cellList.size() > 0) {
			boolean encodeCell = false;
			long maxCellAge = 0;
			StringBuilder cellppt = new StringBuilder();
			for (int j = 0, cellCount = cellList.size(); j < cellCount; j++) {
				CellRecord record = (CellRecord) cellList.get(j);
				if (j == 0) {
					cellppt.append(record.describe());
				} else {
					cellppt.append(SEP1).append(record.describe());
				}
				// The cell value is Base64-encoded only when isBase64 is set and at least one
				// record carries coordinates.
				if (!encodeCell && record.getCoordinates() != null) {
					encodeCell = true;
				}

				if (maxCellAge < record.getTime()) {
					maxCellAge = record.getTime();
				}
				bsGot = true;
			}

			if (isBase64 && encodeCell) {

				http_cell_params.append("&e_bt=").append(
						(Base64.encodeToString(cellppt.toString().getBytes(),
								Base64.NO_WRAP)));
			} else {

				http_cell_params.append("&bt=").append(cellppt.toString());
			}
			// now - panabled converts a time on the elapsedRealtime clock to wall-clock
			// milliseconds. Example: now 50000, elapsedRealtime 20000 and newest record 15000 give
			// bt_t 45000. A newest time of 0 omits the key.
			if (maxCellAge != 0)
				http_cell_params.append("&bt_t=").append(
						(maxCellAge + (now - panabled)));
		}
		if (Logger.isDebugEnabled()) {
			Logger.debug("location isWifiEnable = " + wifiEnabled);
		}
		// The connected network is sent only while Wi-Fi is enabled and the record is valid.
		if ((connectedWifi != null) && connectedWifi.isValid() && wifiEnabled) {
			http_cell_params.append("&wm=").append(connectedWifi.describe());
			loc_includes_baser = true;
		}
		if (wifiList != null && wifiList.size() > 0) {
			long wifiAp_maxAge = 0;
			// SSIDs are gathered separately, Base64-encoded without padding and comma-joined. This
			// lets them follow wf and wf_t, and they are appended only when needIndoor is set.
			StringBuilder wifi = new StringBuilder("");
			for (int j = 0, wifiCount = wifiList.size(); j < wifiCount; j++) {
				CellRecord record = (CellRecord) wifiList.get(j);
				if (j == 0) {
					http_cell_params.append("&wf=").append(record.describe());
					wifi.append("&wf_ssid=").append(
							(Base64.encodeToString(
									record.getName().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP)));

				} else {
					http_cell_params.append(SEP1).append(record.describe());
					wifi.append(",").append(
							(Base64.encodeToString(
									record.getName().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP)));
				}
				wifiAp_maxAge = wifiAp_maxAge < record.getTime() ? record
						.getTime() : wifiAp_maxAge;
				wifiap = true;
			}
			if (wifiAp_maxAge != 0)
				http_cell_params.append("&wf_t=").append(
						(wifiAp_maxAge + (now - panabled)));
			if (needIndoor) {
				http_cell_params.append(wifi.toString());
				http_cell_params.append("&need_indoor=1");
			}
		}

		if (gpsLocation != null) {
			// 格式为0.000000,0.000000
			try {
				// Locale.US keeps a dot as the decimal separator whatever the device locale,
				// giving values such as 12.500000,-3.250000.
				DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
				String loc = String.format("%s,%s",
						df.format(gpsLocation.getLatitude()),
						df.format(gpsLocation.getLongitude()));

				if (!isBase64) {
					http_cell_params.append("&gps=").append(loc);
				} else {
					loc = Base64.encodeToString(loc.getBytes(), Base64.NO_WRAP);
					http_cell_params.append("&e_gps=").append(loc);
				}

				if (gpsLocation.hasSpeed()) {
					DecimalFormat dfspeed = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					http_cell_params.append("&gps_s=").append(
							dfspeed.format(gpsLocation.getSpeed()));
					if (Logger.isDebugEnabled()) {
						Logger.debug("location gps_s= "
								+ dfspeed.format(gpsLocation.getSpeed()));
					}
				}
				if (Logger.isDebugEnabled()) {
					Logger.debug("location gps = " + df.format(gpsLocation.getLatitude())
							+ " lng = " + df.format(gpsLocation.getLongitude()));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// gps_t and gps_r are written even when formatting the coordinates failed.
			http_cell_params.append("&gps_t=").append(gpsLocation.getTime());
			if (gpsLocation.hasAccuracy())
				http_cell_params.append("&gps_r=").append(
						gpsLocation.getAccuracy());
		}

		if (!TextUtils.isEmpty(deviceModel))
			http_cell_params.append("&md=").append(deviceModel);
		if (!TextUtils.isEmpty(macAddress))
			http_cell_params.append("&sm=").append(macAddress);
		if (!TextUtils.isEmpty(sdkVersion))
			http_cell_params.append("&os=").append(sdkVersion);
		String beacon = null;
		if (!TextUtils.isEmpty(beacon)) {
			http_cell_params.append("&beacon=").append(beacon);
			if (Logger.isDebugEnabled())
				Logger.debug("ibeacon ---- &beacon  ===== " + beacon);
		}
		if (!TextUtils.isEmpty(language)) {
			http_cell_params.append("&language=").append(language);
		}
		// ad, ct and ip_mtd are always present, as 1 or 0.
		http_cell_params.append("&ad=").append(needGps ? 1 : 0);
		http_cell_params.append("&ct=").append(carrierFlag ? 1 : 0);

		http_cell_params.append("&ip_mtd=").append(needLocalIp ? 1 : 0);

		return bsGot || loc_includes_baser || wifiap;
	}
}
