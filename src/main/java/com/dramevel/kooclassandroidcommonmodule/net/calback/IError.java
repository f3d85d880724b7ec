package com.dramevel.kooclassandroidcommonmodule.net.calback;

/** A reply with another status: the HTTP status code and its message. */
public interface IError {
    void onError(int code, String msg);
}
