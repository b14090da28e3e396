/*
 * Request body registering a device, filled through setters with five strings: the device id, the
 * fcmId value, a device name, the operating system and the app version.
 */
package com.ralnozo.bondle.model;

public class CreateUserDeviceRequest {
    private String deviceId;
    private String fcmId;
    private String deviceName;
    private String os;
    private String appVersion;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
