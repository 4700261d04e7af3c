package com.norbelix.mobile.lbs.location.beacon;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads beacons out of a Bluetooth LE advertisement by a layout such as iBeacon's
 * "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24": byte ranges of the manufacturer data (counted from
 * its company id) for the matching code (m, with its hex value), the identifiers (i) and the
 * transmit power (p).
 */
public class BeaconParser {
	private static final int TYPE_MANUFACTURER_DATA = 0xFF;

	private final String name;
	private int matchStart = -1;
	private int matchEnd = -1;
	private byte[] matchValue;
	private final List<int[]> identifierRanges = new ArrayList<int[]>();
	private int powerStart = -1;
	private int powerEnd = -1;

	public BeaconParser(String name) {
		this.name = name;
	}

	/**
	 * @throws IllegalArgumentException for a term that is not of the forms above
	 */
	public BeaconParser setLayout(String layout) {
		identifierRanges.clear();
		for (String term : layout.split(",")) {
			String[] kv = term.trim().split(":", 2);
			if (kv.length != 2) {
				throw new IllegalArgumentException("bad layout term: " + term);
			}
			String range = kv[1];
			String value = null;
			int eq = range.indexOf('=');
			if (eq >= 0) {
				value = range.substring(eq + 1);
				range = range.substring(0, eq);
			}
			String[] ends = range.split("-");
			int start = Integer.parseInt(ends[0]);
			int end = Integer.parseInt(ends[ends.length - 1]);
			if (end < start) {
				throw new IllegalArgumentException("bad layout range: " + term);
			}
			if ("m".equals(kv[0])) {
				if (value == null || value.length() != 2 * (end - start + 1)) {
					throw new IllegalArgumentException("bad match value: " + term);
				}
				matchStart = start;
				matchEnd = end;
				matchValue = new byte[end - start + 1];
				for (int i = 0; i < matchValue.length; i++) {
					matchValue[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
				}
			} else if ("i".equals(kv[0])) {
				identifierRanges.add(new int[] { start, end });
			} else if ("p".equals(kv[0])) {
				powerStart = start;
				powerEnd = end;
			} else {
				throw new IllegalArgumentException("unknown layout term: " + term);
			}
		}
		return this;
	}

	/**
	 * @return the beacon, or null when no manufacturer data of the advertisement fits the layout
	 */
	public QBeacon parse(byte[] scanRecord, int rssi, BluetoothDevice device) {
		if (scanRecord == null || matchValue == null) {
			return null;
		}
		int pos = 0;
		while (pos < scanRecord.length) {
			int length = scanRecord[pos] & 0xFF;
			if (length == 0 || pos + length >= scanRecord.length) {
				break;
			}
			int type = scanRecord[pos + 1] & 0xFF;
			if (type == TYPE_MANUFACTURER_DATA) {
				QBeacon beacon = parseData(scanRecord, pos + 2, pos + 1 + length, rssi, device);
				if (beacon != null) {
					return beacon;
				}
			}
			pos += length + 1;
		}
		return null;
	}

	private QBeacon parseData(byte[] record, int from, int to, int rssi, BluetoothDevice device) {
		int last = Math.max(matchEnd, powerEnd);
		for (int[] range : identifierRanges) {
			last = Math.max(last, range[1]);
		}
		if (from + last >= to) {
			return null;
		}
		for (int i = matchStart; i <= matchEnd; i++) {
			if (record[from + i] != matchValue[i - matchStart]) {
				return null;
			}
		}
		List<String> ids = new ArrayList<String>();
		for (int[] range : identifierRanges) {
			ids.add(identifier(record, from + range[0], from + range[1]));
		}
		int txPower = powerStart >= 0 ? record[from + powerStart] : 0;
		return new QBeacon(ids, txPower, rssi, device == null ? null : device.getAddress());
	}

	/** 16 bytes read as a UUID, 1 or 2 bytes as an unsigned number, anything else as hex. */
	private static String identifier(byte[] record, int start, int end) {
		int len = end - start + 1;
		if (len <= 2) {
			int value = 0;
			for (int i = start; i <= end; i++) {
				value = (value << 8) | (record[i] & 0xFF);
			}
			return String.valueOf(value);
		}
		StringBuilder hex = new StringBuilder();
		for (int i = start; i <= end; i++) {
			hex.append(String.format(Locale.US, "%02x", record[i] & 0xFF));
		}
		if (len == 16) {
			hex.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-');
		}
		return hex.toString();
	}

	@Override
	public String toString() {
		return name;
	}
}
