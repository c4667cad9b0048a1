/*
 * Turns Volley request failures into one of three error codes for the caller, and holds a helper
 * that pulls a readable message out of a server error's response body.
 */
package com.dorrorel.sc.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;
import java.util.Map;

public class VolleyErrorHelper {

    public static final int ERROR_TIME_OUT = 0;
    public static final int ERROR_TIME_NO_INTENT = 1;
    public static final int ERROR_TIME_OTHER = 2;

    /**
     * Tests run in order: a TimeoutError gives 0, ServerError or AuthFailureError gives 2,
     * NetworkError or NoConnectionError gives 1, and anything else, including null, gives 2.
     */
    public static int getMessage(Object error, Context context) {
        int message;
        if (error instanceof TimeoutError) {
            message = ERROR_TIME_OUT;
        } else if (isServerProblem(error)) {
            message = ERROR_TIME_OTHER;
        } else if (isNetworkProblem(error)) {
            message = ERROR_TIME_NO_INTENT;
        } else {
            message = ERROR_TIME_OTHER;
        }
        return message;
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Callers must pass a VolleyError, since the cast throws otherwise; with no response, or for a
     * status other than 401, 404 and 422, the result stays "some error".
     */
    private static String handleServerError(Object err, Context context) {

        VolleyError error = (VolleyError) err;

        String message = "some error";
        NetworkResponse response = error.networkResponse;

        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {

                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        @SuppressWarnings("unchecked")
                        Map<String, String> result = null;
                        // The body is decoded with the platform default charset and parsed as a
                        // flat JSON object of string values; a body like {"error":"bad token"}
                        // yields "bad token".
                        String json = new String(response.data);
                        result = (Map<String, String>) NBSGsonInstrumentation.fromJson(gson, json, type);

                        if (result != null && result.containsKey("error")) {
                            message = result.get("error");
                            // This break leaves the switch, so the fallback below is skipped.
                            break;
                        }
                    } catch (Exception e) {
                        // A parse failure is only printed, and then the exception message below is
                        // used.
                        e.printStackTrace();
                    }
                    // no usable "error" field in the body: fall back to the exception message
                    message = error.getMessage();
                    break;

            }
        }
        return message;
    }
}
