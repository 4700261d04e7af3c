/*
 * Holds one installed app's package name, label and version details.
 */
package com.qihoo.haosou.common.jump;

public class OpenInAppBean {
    public String packageName;
    public String appName;
    public int versionCode;
    public String versionName;
}
