/*
 * Callbacks a network request reports through, each given the request's tag so callers can tell
 * requests apart.
 */
package com.dorrorel.sc.interfaces;

import com.android.volley.VolleyError;

public interface ResponseLisener {

    public void onPreExecute(String tag);

    public void onSucceedResponse(Object result, String tag);

    public void onErrorResponse(VolleyError error, String tag);
}
