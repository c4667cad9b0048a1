/*
 * Shared base for every request here. It sends the given body through Volley's JsonRequest, passes
 * HTTP 200 replies to the subclass parser, and forwards results and errors to one
 * ResponseListener. Each callback is tagged with the concrete class's simple name, so a single
 * listener can tell the requests apart.
 */
package com.dorrorel.sc.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.dorrorel.sc.interfaces.ResponseListener;

public abstract class BaseRequest<T> extends JsonRequest<T> {
    private ResponseListener lisener;

    public BaseRequest(int method, String url, String requestBody,
                       ResponseListener lisener) {
        // Volley's own response and error listeners are passed as null; delivery goes through the
        // overrides below instead.
        super(method, url, requestBody, null, null);
        this.lisener = lisener;
        if (lisener != null) {
            lisener.onPreExecute(getClass().getSimpleName());
        }
    }

    protected abstract Response<T> parseData(String data);

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Any status other than 200 yields null; the body bytes are decoded with the platform
        // default charset.
        return response.statusCode == 200 ? parseData(new String(response.data)) : null;
    }

    @Override
    public void deliverError(VolleyError error) {
        if (lisener != null) {
            lisener.onErrorResponse(error, getClass().getSimpleName());
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (lisener != null) {
            lisener.onSucceedResponse(response, getClass().getSimpleName());
        }
    }

}
