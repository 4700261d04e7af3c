package com.qihoo.pushsdk.model;

/**
 * The login of a device to the push server: the account is the device id, in the domain of the
 * app key ("u" = account@domain in the login frame).
 */
public class BindRequest {
    private String appKey;
    private String deviceId;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccount() {
        return deviceId;
    }

    public String getAccountDomain() {
        return appKey;
    }
}
