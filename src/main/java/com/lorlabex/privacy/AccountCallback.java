/*
 * Receives the results of account restore and deletion as JSON text.
 */
package com.lorlabex.privacy;

public interface AccountCallback {

    /** result: JSON shaped like the privacy results, {"code":0,"type":"action","message":...} */
    void onAccountCallback(String result);
}
