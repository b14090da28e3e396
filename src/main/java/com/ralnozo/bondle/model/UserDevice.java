package com.ralnozo.bondle.model;

/**
 * Returned in CreateUserDeviceResponse; no member is read.
 */
public class UserDevice {
}
