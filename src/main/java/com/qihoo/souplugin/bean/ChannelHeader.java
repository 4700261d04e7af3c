/*
 * Holder pairing a channel's script text with a flag that says whether that script should be used.
 */
package com.qihoo.souplugin.bean;

public class ChannelHeader {
	private String channelJs;
	private boolean useJs;

	public String getChannelJs() {
		return channelJs;
	}

	public void setChannelJs(String channelJs) {
		this.channelJs = channelJs;
	}

	public boolean isUseJs() {
		return useJs;
	}

	public void setUseJs(boolean useJs) {
		this.useJs = useJs;
	}

}
