/*
 * Receives KGGuard's results as parsed JSON objects.
 */
package com.lorlabex.guard;

import org.json.JSONObject;

public interface OnGuardCallback {

    /** data: {"code":0,"type":...} as built in KGGuard. */
    void onCallback(JSONObject data);
}
