// Stand-in for the device fingerprint SDK's callback, which is not served here.
package com.funplus.device.fingerprint;

public interface DeviceFingerCallback {

    void onDeviceId(String deviceId);

    void onDeviceToken(String deviceToken);

    void onError(String message);
}
