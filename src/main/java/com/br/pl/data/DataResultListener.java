/*
 * Callback that carries a result code, a message and a typed payload.
 */
package com.br.pl.data;

public interface DataResultListener<T> {
    void onResult(int code, String msg, T data);
}
