/*
 * Callback contract for code that must react to a network status change.
 */
package com.qihoo.haosou.common.network;

public interface _INetworkChange {
	public void onNetworkChanged(int networkStatus);
}
