/*
 * Static methods mirroring each Interceptor default; the interceptor arrives as _this and, with
 * the chain, is ignored, so results match the interface's own defaults.
 */
package app.intercept;

import chain.Chain;
import okhttp3.Request;
import okhttp3.Response;
import stream.Event;
import stream.Stream;

// Utility class for providing static defaults to methods of Interceptor interface.
public final class InterceptorDefaults {
    public static Request $default$interceptRequest(Interceptor _this, Chain<?> chain, Request request) {
        return request;
    }

    public static Response $default$interceptResponse(Interceptor _this, Chain<?> chain, Response response) {
        return response;
    }

    /**
     * Like the interface default, it ignores the stream and event and has no effect.
     */
    public static void $default$notifyEvent(Interceptor _this, Chain<?> chain, Stream stream, Event event) {
    }
}
