/*
 * Callbacks for one tagged request: before it starts, on a Volley error, or on success.
 */
package com.dorrorel.sc.interfaces;

import com.android.volley.VolleyError;

public interface ResponseListener {

    void onPreExecute(String tag);

    void onErrorResponse(VolleyError error, String tag);

    void onSucceedResponse(Object response, String tag);
}
