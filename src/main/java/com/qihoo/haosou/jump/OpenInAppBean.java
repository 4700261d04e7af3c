/*
 * Plain data holder for an app's name, package and version fields.
 */
package com.qihoo.haosou.jump;

public class OpenInAppBean {

	public String appName;
	public String packageName;
	public int versionCode;
	public String versionName;
}
