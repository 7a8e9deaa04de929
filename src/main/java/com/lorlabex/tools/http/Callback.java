/*
 * Two-way result of a KGHttp request, always delivered on the main thread.
 */
package com.lorlabex.tools.http;

public interface Callback {

    /** The server answered, with any status. */
    void onResponse(KGResponse response);

    /** The server could not be reached. */
    void onError(KGResponse response);
}
