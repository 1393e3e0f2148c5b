/*
 * Hooks over a request, response or stream event plus its chain; each default returns its input
 * unchanged or does nothing, so implementers override only what they need.
 */
package app.intercept;

import chain.Chain;
import okhttp3.Request;
import okhttp3.Response;
import stream.Event;
import stream.Stream;

public interface Interceptor
{
    default Request interceptRequest(Chain<?> chain, Request request) {
        return request;
    }

    default Response interceptResponse(Chain<?> chain, Response response) {
        return response;
    }

    default void notifyEvent(Chain<?> chain, Stream stream, Event event) {
    }
}
