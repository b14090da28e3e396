/*
 * Wraps a single UserDevice; the field stays null until setUserDevice is called.
 */
package com.ralnozo.bondle.model;

public class CreateUserDeviceResponse {

    private UserDevice userDevice;

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }
}
