/*
 * Loads a typed server config and sends server requests for its subclasses. The constructor reads
 * the config saved under a per-class key. checkConfigUpdate() POSTs getRequestAction() with
 * getRequestParams(). On a code "0" answer it replaces config and saves it through
 * onUpdateConfigSuccess(). post() does the HTTP work on a shared pool of daemon threads, reads the
 * answer's code there, and hands each result to the RequestHandler on the main thread. Config
 * updates and a subclass's own postRequest() calls share this path; only the answer type differs,
 * taken from the service's or the handler's type argument.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A service with a config from the server. T is the answer type of getRequestAction(). The
 * service starts from the config it saved last time; checkConfigUpdate() fetches a new one.
 * Requests are POSTed as JSON off the main thread and answered on the main thread.
 */
public abstract class BaseService<T> {
    private static final String TAG = "BaseService";
    private static final String KEY_CONFIG = "SERVICE_CONFIG_";
    /**
     * Code of onPostRequestFail when no answer came.
     */
    private static final int CODE_NETWORK_ERROR = -1;
    /**
     * Code of onPostRequestFail when the answer could not be read.
     */
    private static final int CODE_DATA_ERROR = -2;
    private static final int TIMEOUT = 15 * 1000;

    /**
     * One pool serves every service. Its daemon threads do not keep the process alive, and a
     * cached pool runs concurrent requests side by side rather than queueing them.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "xsbusi-request");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Null until a saved config is read or an update succeeds. After construction it is replaced
     * only in checkConfigUpdate's success callback, which runs on the main thread.
     */
    protected T config;

    private final Type configType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on the caller's thread when an update starts and cleared on the main thread when it
     * ends, hence volatile.
     */
    private volatile boolean updating;

    public BaseService() {
        // The concrete class must extend BaseService directly with a concrete type argument, as
        // InitConfigService does with InitConfig; a subclass of such a subclass has no
        // ParameterizedType superclass, and the cast fails.
        configType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The key holds the class's simple name, so renaming a subclass makes it start without its
        // saved config.
        String saved = DataCenter.getString(getConfigKey(), "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                config = JSON.parseObject(saved, configType);
            } catch (Exception e) {
                // An unreadable saved config leaves config null, as on a first start; the stored
                // text stays until an update is saved over it.
                Log.w(TAG, "saved config of " + getClass().getSimpleName() + " unreadable", e);
            }
        }
    }

    protected abstract boolean isExpired();

    protected abstract String getRequestAction();

    protected Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    /**
     * True keeps a second update from starting while one is in flight.
     */
    protected boolean isUpdateBlocked() {
        return false;
    }

    /**
     * Called on the main thread once a new config is set; saves it.
     */
    protected void onUpdateConfigSuccess() {
        restoreConfig();
    }

    /**
     * Called on the main thread when an update got no usable config; the old one stays.
     */
    protected void onUpdateConfigFailOver() {
        Log.w(TAG, "config update of " + getClass().getSimpleName() + " failed");
    }

    /**
     * Fetches the config and ends in onUpdateConfigSuccess or onUpdateConfigFailOver.
     */
    public void checkConfigUpdate() {
        // Only subclasses that block get one update at a time. For the others each call sends its
        // own request, and whichever answer arrives last sets config.
        if (isUpdateBlocked() && updating) {
            return;
        }
        updating = true;
        // configType is passed directly because this anonymous handler's type argument is the
        // variable T, which getHandlerType would skip.
        post(getRequestAction(), getRequestParams(), configType, new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String action, T response, String body) {
                updating = false;
                // The whole answer, code and msg included, becomes the config; subclasses read
                // their values from its fields.
                config = response;
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                updating = false;
                onUpdateConfigFailOver();
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                updating = false;
                onUpdateConfigFailOver();
            }
        });
    }

    /**
     * Saves the current config, so the next start begins with it.
     */
    protected void restoreConfig() {
        // A null config is not written, so the last saved one stays.
        if (config != null) {
            DataCenter.putString(getConfigKey(), JSON.toJSONString(config));
        }
    }

    protected void reportConfigError() {
        UnityNative.OnEvent("CONFIG_ERROR_" + getClass().getSimpleName());
    }

    /**
     * POSTs params as JSON to the server address + action. The answer is parsed into the type
     * argument of the handler's RequestHandler interface.
     */
    protected <V> void postRequest(String action, Map<String, Object> params, RequestHandler<V> handler) {
        // For an anonymous handler such as new RequestHandler<LuckDraw>() {...} the answer is
        // parsed into LuckDraw. A handler whose class gets the interface only through a
        // superclass, or names a type variable, falls back to JSONObject.
        post(action, params, getHandlerType(handler), handler);
    }

    private String getConfigKey() {
        return KEY_CONFIG + getClass().getSimpleName();
    }

    private static Type getHandlerType(RequestHandler<?> handler) {
        // Only the interfaces the handler's own class declares are checked, not those of its
        // superclasses.
        for (Type type : handler.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == RequestHandler.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                // A type variable or wildcard argument is skipped, since nothing can be parsed
                // into it.
                if (argument instanceof Class || argument instanceof ParameterizedType) {
                    return argument;
                }
            }
        }
        return JSONObject.class;
    }

    private <V> void post(final String action, Map<String, Object> params, final Type type, final RequestHandler<V> handler) {
        final String url = ValreRaApplication.mApplication.getString(R.string.server_url)
                + (action.startsWith("/") ? action.substring(1) : action);
        // The JSON is built on the calling thread, so later changes to the map do not reach the
        // request; null params send {}.
        final String request = JSON.toJSONString(params != null ? params : new HashMap<String, Object>());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    // Connecting and each read may each take up to 15 s; a timeout surfaces as
                    // CODE_NETWORK_ERROR.
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.getBytes(StandardCharsets.UTF_8));
                    }
                    int status = connection.getResponseCode();
                    // Any status but 200 is reported as a fail whose code is the HTTP status, e.g.
                    // 500 with msg "HTTP 500", and the body is not read; the finally block still
                    // disconnects.
                    if (status != HttpURLConnection.HTTP_OK) {
                        deliverFail(handler, action, status, "HTTP " + status);
                        return;
                    }
                    try (InputStream in = connection.getInputStream()) {
                        body = readAll(in);
                    }
                } catch (Exception e) {
                    // This covers connect, write and read errors as well as timeouts.
                    deliverFail(handler, action, CODE_NETWORK_ERROR, "network error: " + e.getMessage());
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                final String code;
                final String msg;
                V response = null;
                try {
                    // Any failure from here to the conversion ends as CODE_DATA_ERROR. That
                    // includes a body that is not a JSON object, for which the next line throws.
                    JSONObject answer = JSON.parseObject(body);
                    // getString turns a numeric 0 into "0" too, so both forms count as success.
                    code = answer.getString("code");
                    msg = answer.getString("msg");
                    if (code == null) {
                        throw new IllegalArgumentException("no code");
                    }
                    if ("0".equals(code)) {
                        // Only a code "0" answer is converted; a server error passes on just code
                        // and msg, and msg may be null.
                        response = answer.toJavaObject(type);
                    }
                } catch (Exception e) {
                    deliverFail(handler, action, CODE_DATA_ERROR, "unreadable answer: " + e.getMessage());
                    return;
                }

                final String finalBody = body;
                final V finalResponse = response;
                // Parsing stays on the worker thread; only the callback runs on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(code)) {
                            handler.onPostRequestSuccess(action, finalResponse, finalBody);
                        } else {
                            handler.onPostRequestServerError(action, code, msg);
                        }
                    }
                });
            }
        });
    }

    private void deliverFail(final RequestHandler<?> handler, final String action, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // code here is an HTTP status, CODE_NETWORK_ERROR or CODE_DATA_ERROR.
                handler.onPostRequestFail(action, code, msg);
            }
        });
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Bytes are gathered first and decoded once, so a UTF-8 character split across two reads
        // stays whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
