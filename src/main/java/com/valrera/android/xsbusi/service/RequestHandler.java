package com.valrera.android.xsbusi.service;

/**
 * Receives the answer of one server request on the main thread. T is the type the whole answer
 * {"code":..,"msg":..,"data":..} is parsed into.
 */
public interface RequestHandler<T> {
    /**
     * The server answered with code "0"; body is the answer as it came.
     */
    void onPostRequestSuccess(String action, T response, String body);

    /**
     * No answer, or one that could not be read.
     */
    void onPostRequestFail(String action, int code, String msg);

    /**
     * The server answered with a code other than "0".
     */
    void onPostRequestServerError(String action, String code, String msg);
}
