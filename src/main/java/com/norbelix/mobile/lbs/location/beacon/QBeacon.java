package com.norbelix.mobile.lbs.location.beacon;

import java.util.List;

/**
 * A beacon seen in a Bluetooth LE scan: its identifiers (for iBeacon: UUID, major, minor), the
 * calibrated transmit power, the received signal strength and the sending device's address.
 */
public class QBeacon {
	private final List<String> identifiers;
	private final int txPower;
	private final int rssi;
	private final String address;

	QBeacon(List<String> identifiers, int txPower, int rssi, String address) {
		this.identifiers = identifiers;
		this.txPower = txPower;
		this.rssi = rssi;
		this.address = address;
	}

	private String id(int index) {
		return index < identifiers.size() ? identifiers.get(index) : null;
	}

	/** The first identifier (an iBeacon's proximity UUID). */
	public String getId1() {
		return id(0);
	}

	/** The second identifier (an iBeacon's major). */
	public String getId2() {
		return id(1);
	}

	/** The third identifier (an iBeacon's minor). */
	public String getId3() {
		return id(2);
	}

	public int getRssi() {
		return rssi;
	}

	public int getTxPower() {
		return txPower;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < identifiers.size(); i++) {
			sb.append(i == 0 ? "" : " ").append("id").append(i + 1).append(": ").append(identifiers.get(i));
		}
		return sb.toString();
	}
}
