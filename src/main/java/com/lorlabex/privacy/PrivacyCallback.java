/*
 * Receives the player's privacy answers as JSON text.
 */
package com.lorlabex.privacy;

public interface PrivacyCallback {

    /** result: JSON such as {"code":0,"type":"action","message":"allowed!"} */
    void onPrivacyCallback(String result);
}
