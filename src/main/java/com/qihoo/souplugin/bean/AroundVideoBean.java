/*
 * Plain holder for one video entry's definition, play URL and video URL, with a getter and setter
 * for each field.
 */
package com.qihoo.souplugin.bean;

public class AroundVideoBean {
	private String definition;
	private String play_url;
	private String video_url;

	/**
	 * Starts every field as an empty string, so the getters return non-null values until a setter
	 * stores null.
	 */
	public AroundVideoBean() {
		definition = "";
		play_url = "";
		video_url = "";
	}

	public String getPlay_url() {
		return play_url;
	}

	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}
}
