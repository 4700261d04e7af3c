package com.qihoo.sdk.report;

/**
 * Servers that QHConfig.setReportServer points the SDK at: the report server, the config (cloud
 * control) server, the A/B-test server and the activation server.
 */
public class ReportServerAddress {
    public String serverUrl;
    public String configServerUrl;
    public String abtestServerUrl;
    public String appActiveUrl;

    @Override
    public String toString() {
        return "serverUrl=" + serverUrl + ", configServerUrl=" + configServerUrl
                + ", abtestServerUrl=" + abtestServerUrl + ", appActiveUrl=" + appActiveUrl;
    }
}
