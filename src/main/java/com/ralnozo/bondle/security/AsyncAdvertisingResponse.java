/*
 * Receives an advertising id string after a caller has retrieved it.
 */
package com.ralnozo.bondle.security;

public interface AsyncAdvertisingResponse {
    void retrievedAdvertisingId(String advertisingId);
}
