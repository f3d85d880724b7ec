package com.dramevel.kooclassandroidcommonmodule.net.calback;

/** No reply at all: the request could not be sent or read. */
public interface IFailure {
    void onFailure();
}
