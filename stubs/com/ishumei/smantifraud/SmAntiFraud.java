// Stand-in for the anti-fraud SDK, which is not served here: one random device id for the
// process, and tracked events written to the log under the tag "SmAntiFraud".
package com.ishumei.smantifraud;

import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class SmAntiFraud {

    private static final String DEVICE_ID = UUID.randomUUID().toString();

    public interface IDeviceIdCallback {
        void onResult(String deviceId);
    }

    public static void getDeviceId(IDeviceIdCallback callback) {
        callback.onResult(DEVICE_ID);
    }

    public static void track(String eventId, String viewId, Map<String, Object> extra) {
        Log.i("SmAntiFraud", "track eventId=" + eventId + " viewId=" + viewId + " extra=" + extra);
    }
}
