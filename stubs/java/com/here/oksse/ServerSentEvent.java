// Stand-in for the OkSse library (com.here.oksse), which is not served.
package com.here.oksse;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Only signatures of an OkSse event stream handle and its callbacks.
 */
public interface ServerSentEvent {

    Request request();

    void close();

    interface Listener {

        void onOpen(ServerSentEvent sse, Response response);

        void onMessage(ServerSentEvent sse, String id, String event, String message);

        void onComment(ServerSentEvent sse, String comment);

        boolean onRetryTime(ServerSentEvent sse, long milliseconds);

        boolean onRetryError(ServerSentEvent sse, Throwable throwable, Response response);

        void onClosed(ServerSentEvent sse);

        Request onPreRetry(ServerSentEvent sse, Request originalRequest);
    }
}
