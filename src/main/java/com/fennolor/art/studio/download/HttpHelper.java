/*
 * Wraps one shared AsyncHttpClient so requests started with a context can later be cancelled
 * together through that same context. get recreates the client if it is null and skips the
 * request, with no handler call, when context is null.
 */
package com.fennolor.art.studio.download;

import android.content.Context;

import com.fennolor.art.studio.data.UnityHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpHelper {

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context context, String url, RequestParams params,
                           ResponseHandlerInterface responseHandler) {
        if (client == null) {
            client = new AsyncHttpClient();

            UnityHelper.logMessage("null client");
        }

        if (context != null) {
            client.get(context, url, params, responseHandler);
        }
    }

    public static void cancel(Context context) {
        client.cancelRequests(context, true);
    }
}
