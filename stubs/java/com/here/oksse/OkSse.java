// Stand-in for the OkSse library (com.here.oksse), which is not served; runs on okhttp-sse.
package com.here.oksse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

/**
 * Opens server-sent event streams through okhttp-sse. okhttp-sse reports neither comments nor
 * retry times, so onComment and onRetryTime are never called. After a failure the stream is
 * opened again only when the listener's onRetryError returns true.
 */
public class OkSse {

    private final EventSource.Factory factory;

    public OkSse(OkHttpClient client) {
        factory = EventSources.createFactory(client);
    }

    public ServerSentEvent newServerSentEvent(Request request, ServerSentEvent.Listener listener) {
        return new Source(request, listener);
    }

    private class Source extends EventSourceListener implements ServerSentEvent {
        private final ServerSentEvent.Listener listener;
        private Request request;
        private EventSource eventSource;
        private boolean closed;

        Source(Request request, ServerSentEvent.Listener listener) {
            this.request = request;
            this.listener = listener;
            eventSource = factory.newEventSource(request, this);
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public synchronized void close() {
            closed = true;
            eventSource.cancel();
        }

        @Override
        public void onOpen(EventSource source, Response response) {
            listener.onOpen(this, response);
        }

        @Override
        public void onEvent(EventSource source, String id, String type, String data) {
            listener.onMessage(this, id, type, data);
        }

        @Override
        public void onClosed(EventSource source) {
            listener.onClosed(this);
        }

        @Override
        public void onFailure(EventSource source, Throwable t, Response response) {
            synchronized (this) {
                if (!closed && listener.onRetryError(this, t, response)) {
                    Request next = listener.onPreRetry(this, request);
                    if (next != null) request = next;
                    eventSource = factory.newEventSource(request, this);
                    return;
                }
            }
            listener.onClosed(this);
        }
    }
}
