// Stand-in for the device fingerprint SDK, which is not served here: the device id is derived
// from ANDROID_ID and the package of the Activity given to FunSdk, the token from the id and
// the config.
package com.funplus.device.fingerprint;

import android.app.Activity;
import android.provider.Settings;

import com.fun.sdk.base.FunSdk;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FPDeviceFinger {

    public static void initDeviceFinger(String config, DeviceFingerCallback callback) {
        try {
            new JSONObject(config);
        } catch (Exception e) {
            callback.onError("config is not a JSON object: " + e.getMessage());
            return;
        }
        Activity activity = FunSdk.getActivity();
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = uuid(androidId + "/" + activity.getPackageName());
        callback.onDeviceId(deviceId);
        callback.onDeviceToken(uuid(deviceId + "/" + config));
    }

    private static String uuid(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
