package com.belnera;

/**
 * The host's answer to MainConnector.requestObj: a code (0 = ok), a message and a value whose
 * type depends on the method asked for.
 */
public interface ObjectResultListener {

    void onResult(int code, String msg, Object value);
}
